package com.galdaro.rsslibrary.fetchers;

import android.content.Context;

import com.galdaro.rsslibrary.classes.Channel;
import com.galdaro.rsslibrary.xmlparser.XMLParser;

/**
 * Strategy class that can substitute NewsFetcherStrategy and implements an Rss Strategy.
 */
public class NewsFetcherRssStrategy implements NewsFetcherStrategy {
    @Override
    public int parse(Channel channel, long lastSyncDate, Context context) {
        // A new XMLParser is built for every call, bound to this channel, sync date and context.
        XMLParser xmlParser = new XMLParser(channel, lastSyncDate, context);
        return xmlParser.parse();
    }
}

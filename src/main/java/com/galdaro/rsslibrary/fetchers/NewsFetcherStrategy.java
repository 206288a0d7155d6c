package com.galdaro.rsslibrary.fetchers;

import android.content.Context;

import com.galdaro.rsslibrary.classes.Channel;

/**
 * Interface that defines the methods that can implement differents strategies to extract
 * the news from rss, atom, api or other possible data sources.
 */
public interface NewsFetcherStrategy {
    /**
     * Calls the processing of the Feed
     * @param actualChannel Channel to be processed
     * @param lastSyncDate Date of last synchronization
     * @param context App context
     * @return Result of the processing
     */
    int parse(Channel actualChannel, long lastSyncDate, Context context);
}

/*
 * Implements NewsFetcherStrategy by wrapping another strategy given at construction. parse passes
 * every argument to the wrapped strategy and returns its result unchanged, so callers can switch
 * strategies without changing their own code.
 */
package com.galdaro.rsslibrary.fetchers;

import android.content.Context;

import com.galdaro.rsslibrary.classes.Channel;

/**
 * Class that can substitute NewsFetcherStrategy and receive a general parser.
 */
public class NewsFetcher implements NewsFetcherStrategy {

    private NewsFetcherStrategy mNewsFetcherStrategy;

    public NewsFetcher(NewsFetcherStrategy strategy) {
        mNewsFetcherStrategy = strategy;
    }

    @Override
    public int parse(Channel channel, long lastSyncDate, Context context) {
        return mNewsFetcherStrategy.parse(channel, lastSyncDate, context);
    }
}

/*
 * Receives sync progress: run start, per-channel success or failure, overall error and completion.
 */
package com.galdaro.rsslibrary;

public interface SyncListener {

	public void onStartSyncing();

	public void onErrorSyncing();

	public void onFirstChannelSynchronized();

	public void onChannelSynchronized(int channelId);

	public void onErrorSyncingChannel(int channelId, String channelName);

	public void onFinishSyncing();

}

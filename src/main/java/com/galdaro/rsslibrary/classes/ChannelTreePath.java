/*
 * Plain holder of five int values linking a channel id to an ancestor channel id, with a priority,
 * a synchronization id and a depth. Setters store values unchecked, and every field is 0 until
 * set.
 */
package com.galdaro.rsslibrary.classes;

public class ChannelTreePath {

	private int mChannelId;
	private int mChannelAncestor;
	private int mPriority;
	private int mSynchronizationId;
	private int mDepth;
	
	public int getChannelId() {
		return mChannelId;
	}
	public void setChannelId(int channelId) {
		this.mChannelId = channelId;
	}
	public int getChannelAncestor() {
		return mChannelAncestor;
	}
	public void setChannelAncestor(int channelAncestor) {
		this.mChannelAncestor = channelAncestor;
	}
	public int getPriority() {
		return mPriority;
	}
	public void setPriority(int priority) {
		this.mPriority = priority;
	}
	public int getSynchronizationId() {
		return mSynchronizationId;
	}
	public void setSynchronizationId(int synchronizationId) {
		this.mSynchronizationId = synchronizationId;
	}
	public int getDepth() {
		return mDepth;
	}
	public void setDepth(int depth) {
		this.mDepth = depth;
	}
	
	
}

package com.galdaro.mas.android.library.v3.debugger;

public interface IMASDebugger {
	public enum EVENT_LOG_TYPE {
		SHORT,
		NORMAL
	}
	
	public enum LOG_PHASE {
		ADDED,
		DISCARDED,
		SAVED,
		SENDING,
		SENT,
		SEND_FAILED,
		FAKE_SENT,
	}
	
	/**
	 * Add an event name to the debugger
	 * @param eventId event Id
	 * @param eventName event Name
	 */
	void setEventName(int eventId, String eventName);
	
	/**
	 * Set debugger log type
	 * @param type log type to use
	 */
	void setLogType(EVENT_LOG_TYPE type);

	/**
	 * Set log to a specific event type
	 * @param eventId event Id to set the log
	 * @param log true for enable, false to disable
	 */
	void setEventLog(int eventId, boolean log);
	
	/**
	 * Set log to all the unknown event types
	 * @param log true for enable, false to disable all
	 */
	void setAllEventsLog(boolean log);
}

/*
 * Decides, per event id, whether a lifecycle phase of an event is written to the Android debug log
 * and in which format. Code elsewhere calls the static log(), which looks up the debugger held by
 * MASClient.MAS() and does nothing when none is set. The setters change the shared state that
 * printLog reads on each call.
 */
package com.galdaro.mas.android.library.v3.debugger;

import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.galdaro.mas.android.library.v3.MASClient;

public class MASDebugger implements IMASDebugger {
	private static final String LOG_TAG = "MASClient";

	private EVENT_LOG_TYPE logType;
	private SparseBooleanArray eventLogStates;
	private boolean allEventState;
	private SparseArray<String> nameMapper;
	
	private MASDebugger() {
		this.logType = EVENT_LOG_TYPE.NORMAL;
		this.eventLogStates = new SparseBooleanArray();
		this.allEventState = true;
	}

	public static IMASDebugger createDebugger() {
		return new MASDebugger();
	}

	@Override
	public void setEventName(int eventId, String eventName) {
		if (this.nameMapper == null) {
			this.nameMapper = new SparseArray<String>();
		}
		this.nameMapper.put(eventId, eventName);
	}

	@Override
	public void setLogType(EVENT_LOG_TYPE type) {
		this.logType = type;
	}
	
	public static void logAlways(String message) {
		Log.d(LOG_TAG, message);
	}

	public static void log(LOG_PHASE phase, int eventId, String message) {
		// The cast requires the registered debugger to be a MASDebugger; any other IMASDebugger
		// implementation would throw ClassCastException here.
		MASDebugger debugger = (MASDebugger) MASClient.MAS().getDebugger();
		if (debugger != null) {
			debugger.printLog(phase, eventId, message);
		}
	}
	
	private void printLog(LOG_PHASE phase, int eventId, String message) {
		// A per-event setting overrides the global one: after setAllEventsLog(false) and
		// setEventLog(7, true), event 7 still logs and every other id is skipped.
		if (this.eventLogStates.indexOfKey(eventId) >= 0) {
			if (!this.eventLogStates.get(eventId)) {
				return;
			}
		} else if (!this.allEventState) {
			return;
		}
		
		switch (this.logType) {
			case NORMAL :
				Log.d(LOG_TAG, " \n>>> " + phase.toString() + " " + (this.nameMapper != null ? this.nameMapper.get(eventId) : null) + "\n" + message + "\n");
				break;
			case SHORT :
				Log.d(LOG_TAG, " >>> " + phase.toString() + " : " + this.getShortEventLog(eventId));
				break;
		}
	}

	@Override
	public void setEventLog(int eventId, boolean log) {
		this.eventLogStates.put(eventId, log);
	}

	@Override
	public void setAllEventsLog(boolean log) {
		this.allEventState = log;
	}
	
	private String getShortEventLog(int eventId) {
		// Falls back to the numeric id, so an unnamed event 7 prints as 7.
		return (this.nameMapper != null && this.nameMapper.indexOfKey(eventId) >= 0) ? this.nameMapper.get(eventId) : String.valueOf(eventId);
	}
}

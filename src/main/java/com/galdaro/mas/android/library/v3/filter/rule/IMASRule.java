package com.galdaro.mas.android.library.v3.filter.rule;

import com.galdaro.mas.android.library.v3.model.MASEvent;

public interface IMASRule {
	
	/**
	 * Check the rule for the given event
	 * @param event event to filter
	 * @return true for sending, false to filter out the event
	 */
	boolean isValid(MASEvent event);
}

package com.galdaro.mas.android.library.v3.filter;

import com.galdaro.mas.android.library.v3.filter.rule.IMASRule;

public interface IMASFilter {

	/**
	 * Add a filter rule
	 * @param eventId event to apply the rule
	 * @param rule rule to apply
	 */
	void addRuleForEventId(int eventId, IMASRule rule);

	/**
	 * Remove all filter rules
	 */
	void clear();
	
}

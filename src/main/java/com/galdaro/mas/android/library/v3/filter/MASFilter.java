/*
 * Keeps a list of rules for each event id and answers whether an event may be sent; rules added
 * for the same id accumulate until clear() drops them all.
 */
package com.galdaro.mas.android.library.v3.filter;

import android.util.SparseArray;

import com.galdaro.mas.android.library.v3.filter.rule.IMASRule;
import com.galdaro.mas.android.library.v3.model.MASEvent;

import java.util.ArrayList;

public class MASFilter implements IMASFilter {

	private SparseArray<ArrayList<IMASRule>> filterRules;

	private MASFilter() {
		this.filterRules = new SparseArray<ArrayList<IMASRule>>();
	}

	public static IMASFilter createFilter() {
		return new MASFilter();
	}

	@Override
	public void addRuleForEventId(int eventId, IMASRule rule) {
		ArrayList<IMASRule> rules = this.filterRules.get(eventId);
		if (rules == null) {
			rules = new ArrayList<IMASRule>(1);
			this.filterRules.put(eventId, rules);
		}
		rules.add(rule);
	}

	@Override
	public void clear() {
		this.filterRules.clear();
	}

	/**
	 * Every rule for the event's id must pass, and the first failure stops the loop; an id with no
	 * rules always passes.
	 */
	public boolean canSendEvent(MASEvent event) {
		ArrayList<IMASRule> rules = this.filterRules.get(event.getEventId());
		if (rules != null) {
			for (IMASRule rule : rules) {
				if (!rule.isValid(event)) {
					return false;
				}
			}
		}
		return true;
	}

}

package com.galdaro.mas.android.library.v3.filter.rule;

import com.galdaro.mas.android.library.v3.model.MASEvent;

public class MASRuleNeverValid {
	
	/**
	 * Filter all the incoming events
	 * @return the rule
	 */
	public static IMASRule discardAlways() {
		return new IMASRule() {
			
			@Override
			public boolean isValid(MASEvent event) {
				return false;
			}
		};
	}

}

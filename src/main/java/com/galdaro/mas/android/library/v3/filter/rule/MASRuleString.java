package com.galdaro.mas.android.library.v3.filter.rule;

import com.galdaro.mas.android.library.v3.model.MASEvent;

import java.util.ArrayList;

public class MASRuleString {
	
	/**
	 * Filter the events with the same key and value of a previous event
	 * @param key key to check the rule
	 * @return the rule
	 */
	public static IMASRule unique(final String key) {
		return new IMASRule() {
			private ArrayList<String> previousValues = new ArrayList<String>();
			
			@Override
			public boolean isValid(MASEvent event) {
				String extras = event.getExtraParameter(key);
				if (previousValues.contains(extras)) {
					return false;
				}
				this.previousValues.add(extras);
				return true;
			}
		};
	}

}

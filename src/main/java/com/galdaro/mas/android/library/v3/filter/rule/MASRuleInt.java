package com.galdaro.mas.android.library.v3.filter.rule;

import com.galdaro.mas.android.library.v3.model.MASEvent;

public class MASRuleInt {
	
	/**
	 * Filter the events whose key, if set, has a number lower than a specified number
	 * @param key key to check the rule
	 * @param minNumber minimum required number
	 * @return the rule
	 */
	public static IMASRule ifIsSetEqualOrGreater(final String key, final int minNumber) {
		return new IMASRule() {
			
			@Override
			public boolean isValid(MASEvent event) {
				String extra = event.getExtraParameter(key);
				if ((extra != null) && (extra.length() > 0)) {
					return (Integer.parseInt(extra) >= minNumber);
				}
				return true;
			}
		};
	}
	
	/**
	 * Filter the events with a key and a number equal or higher than a specified number
	 * @param key key to check the rule
	 * @param minNumber minimum required number
	 * @return the rule
	 */
	public static IMASRule equalOrGreater(final String key, final int minNumber) {
		return new IMASRule() {
			
			@Override
			public boolean isValid(MASEvent event) {
				String extra = event.getExtraParameter(key);
				if ((extra != null) && (extra.length() > 0)) {
					return (Integer.parseInt(extra) >= minNumber);
				}
				return false;
			}
		};
	}
	
	/**
	 * Filter the events that has a key with a number inside the specified range
	 * @param key key to check the rule
	 * @param minNumber minimum required number (exclusive)
	 * @param maxNumber maximum required number (exclusive)
	 * @return the rule
	 */
	public static IMASRule ifExistInRange(final String key, final int minNumber, final int maxNumber) {
		return new IMASRule() {
			@Override
			public boolean isValid(MASEvent event) {
				String extra = event.getExtraParameter(key); 
				if ((extra != null) && (extra.length() > 0)) {
					int value = Integer.parseInt(extra);
					return ((value > minNumber) && (value < maxNumber));
				}
				return true;
			}
		};
	}

}

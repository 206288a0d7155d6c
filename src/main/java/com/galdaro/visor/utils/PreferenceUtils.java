/*
 * Sets a list preference's summary to the given text plus the lowercased label of its stored
 * value. For example, "Size" with stored value "2" and label "Large" gives "Size large".
 */
package com.galdaro.visor.utils;

import android.preference.ListPreference;

import java.util.Locale;

public class PreferenceUtils {

	public static void setSummary(ListPreference lista,String summary, String defaultVal){
		String currentSetting = lista.getSharedPreferences().getString(lista.getKey(), defaultVal);
		for(int i=0;i<lista.getEntryValues().length;i++){
			if(lista.getEntryValues()[i].equals(currentSetting)){
				summary += " "+lista.getEntries()[i].toString().toLowerCase(Locale.getDefault());
				break;
			}
		}
		lista.setSummary(summary);
	}
}

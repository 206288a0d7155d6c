/*
 * Builds a list preference that offers five storage options, with labels fetched through
 * ResourceResolver and values from R.array.pref_array_storage_values, paired by position. The
 * constructor loads both arrays before calling init. init picks the default value from an index in
 * the app config, then sets the key, title, lists and persistence. onBindView restyles the row's
 * title and summary. The static helpers read the stored choice, or refresh the summary, through
 * PREF_KEY and the shared DEFAULT_VALUE.
 */
package com.galdaro.visor.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.specs.PreferencesKeys;
import com.galdaro.visor.utils.PreferenceUtils;

public class RssStoragePreference extends ListPreference {
    private String[] mEntries;
    private String[] mValues;
    /**
     * Static and overwritten by every init with the value chosen from config, so the static
     * helpers below use whatever the most recently built instance set; before any instance exists
     * it holds "-1".
     */
    private static String DEFAULT_VALUE = "-1";
    public static final String PREF_KEY = "pref_rss_storage_settings_key";
    
    public RssStoragePreference(Context context) {
        super(context);
        // Both arrays must be filled before init, which indexes mValues for the default and hands
        // both arrays to ListPreference.
        mEntries = entries();
        mValues = context.getResources().getStringArray(R.array.pref_array_storage_values);
        init();
    }
    
    private void init() {
        
		// App config
    	AppConfig config = VisorApp.getInstance().config;
		// The config gives an index into mValues, not a value: index 2 selects the third string of
		// the storage values array. An index outside the array makes the next line throw
		// ArrayIndexOutOfBoundsException.
		int defaultIndex = config.getOptionValueInteger("defaultAutoDeleteRSS",ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
		DEFAULT_VALUE = mValues[defaultIndex];
    	
        this.setKey(PREF_KEY);
        this.setTitle(ResourceResolver.getTextByLevel(PreferencesKeys.KEY_PREF_RSS_STORAGE_SETTINGS_TITLE));
        this.setEntries(mEntries);
        this.setEntryValues(mValues);
        this.setDefaultValue(DEFAULT_VALUE);
        
        // With persistence on and PREF_KEY as the key, the chosen value is saved to shared
        // preferences under that key, where getPersistentValue reads it back.
        this.setPersistent(true);
    }
    
    private String[] entries() {
        // The order here must match the values array, because ListPreference pairs each entry with
        // the entry value at the same position.
        String[] entries = new String[5];
        entries[0] = ResourceResolver.getTextByLevel("storage_option_one_day");
        entries[1] = ResourceResolver.getTextByLevel("storage_option_two_days");
        entries[2] = ResourceResolver.getTextByLevel("storage_option_five_days");
        entries[3] = ResourceResolver.getTextByLevel("storage_option_one_week");
        entries[4] = ResourceResolver.getTextByLevel("storage_option_do_not_delete");
        return entries;
    }
    
    @Override
    protected void onBindView(View view) {
    	// Styling comes after super.onBindView so that it is applied on top of the framework's own
    	// binding of the title and summary views.
    	super.onBindView(view);

    	TextView title = (TextView) view.findViewById(android.R.id.title);
    	ResourceResolver.setStyleToTextViewByLevel(title,
    			"preferencesItemTitleFont", ResourceResolver.Level.GLOBAL_PAYLOAD, false);

    	TextView summary = (TextView) view.findViewById(android.R.id.summary);
    	ResourceResolver.setStyleToTextViewByLevel(summary, "preferencesItemSummaryFont",
    			ResourceResolver.Level.GLOBAL_PAYLOAD, false);

    }
    
    public static String getPersistentValue(Context context) {
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    	// DEFAULT_VALUE is returned only when nothing has been stored under PREF_KEY yet.
    	return preferences.getString(PREF_KEY, DEFAULT_VALUE);
    }
    
    public static void updateSummary(RssStoragePreference preference) {
    	// A colon is appended to the summary text before it is passed, together with the default
    	// value, to PreferenceUtils.setSummary.
    	String title = ResourceResolver.getTextByLevel(PreferencesKeys.KEY_PREF_RSS_STORAGE_SETTINGS_SUMMARY).concat(":");
    	PreferenceUtils.setSummary(preference, title, DEFAULT_VALUE);
    }
}

/*
 * Builds a list preference with six synchronization options, using labels resolved through
 * ResourceResolver and values from R.array.pref_array_synchronization_values, paired by index. The
 * constructor fills both arrays, then init registers the key, title, lists, a fixed default and
 * persistence. onBindView applies the app's title and summary fonts. The static helpers read the
 * saved choice from the default shared preferences, or set the summary text, by way of PREF_KEY.
 */
package com.galdaro.visor.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.specs.PreferencesKeys;
import com.galdaro.visor.utils.PreferenceUtils;

public class RssSyncPreference extends ListPreference {
    private String[] mEntries;
    private String[] mValues;
    /**
     * A fixed literal, unlike the storage preference's default taken from config. ListPreference
     * marks an entry as selected only when the stored string equals one of mValues, so this
     * literal must appear in the synchronization values array.
     */
    private static final String DEFAULT_VALUE = "900000";
    public static final String PREF_KEY = "pref_rss_synchronization_key";
    
    public RssSyncPreference(Context context) {
        super(context);
        // Entries and values are loaded before init, because init passes both to ListPreference.
        mEntries = entries();
        mValues = context.getResources().getStringArray(R.array.pref_array_synchronization_values);
        init();
    }
    
    private void init() {
        this.setKey(PREF_KEY);
        this.setTitle(ResourceResolver.getTextByLevel(PreferencesKeys.KEY_PREF_RSS_SYNC_TITLE));
        this.setEntries(mEntries);
        this.setEntryValues(mValues);
        this.setDefaultValue(DEFAULT_VALUE);
        this.setPersistent(true);
    }
    
    private String[] entries() {
        // The six labels are matched by position to the six-item values array; reordering only one
        // side makes a label save another option's value.
        String[] entries = new String[6];
        entries[0] = ResourceResolver.getTextByLevel("sync_option_five_minutes");
        entries[1] = ResourceResolver.getTextByLevel("sync_option_fifteen_minutes");
        entries[2] = ResourceResolver.getTextByLevel("sync_option_thirty_minutes");
        entries[3] = ResourceResolver.getTextByLevel("sync_option_one_hour");
        entries[4] = ResourceResolver.getTextByLevel("sync_option_five_hours");
        entries[5] = ResourceResolver.getTextByLevel("sync_option_manual");
        return entries;
    }
    
    @Override
    protected void onBindView(View view) {
    	// The super call runs first so the framework has already bound the title and summary
    	// before they are restyled.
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
    	// Returns the saved string, or DEFAULT_VALUE when PREF_KEY has no stored entry.
    	return preferences.getString(PREF_KEY, DEFAULT_VALUE);
    }

    public static void updateSummary(RssSyncPreference preference) {
    	// The sync summary text gets a trailing colon and is then passed with DEFAULT_VALUE to
    	// PreferenceUtils.setSummary.
    	String title = ResourceResolver.getTextByLevel(PreferencesKeys.KEY_PREF_RSS_SYNC_SUMMARY).concat(":");
    	PreferenceUtils.setSummary(preference, title, DEFAULT_VALUE);
    }
}

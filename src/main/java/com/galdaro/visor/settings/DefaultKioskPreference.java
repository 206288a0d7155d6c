/*
 * Provides a persisted list for choosing a default kiosk, with an extra first entry labelled by
 * the "text_all" text. That entry's value is the empty string, which is also the default.
 * updateSummary maps the current value back to its label for display. getPersistedPreference reads
 * the raw stored value from the default shared preferences under the same key.
 */
package com.galdaro.visor.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galdaro.visor.resourcesmanager.ResourceResolver;

public class DefaultKioskPreference extends ListPreference {
    public static final String PREF_KEY = "key_pref_default_kiosk";

    private static final String DEFAULT_VALUE = "";

    public DefaultKioskPreference(Context context, String[] entries, String[] entryValues) {
        super(context);
        init(entries, entryValues);
    }

    public DefaultKioskPreference(Context context, AttributeSet attrs, String[] entries, String[] entryValues) {
        super(context, attrs);
        init(entries, entryValues);
    }

    private void init(String[] entries, String[] entryValues) {

        // Both arrays shift one slot right to make room at index 0. For example, entries {A, B}
        // with values {a, b} become {all text, A, B} and {"", a, b}. The inputs need matching
        // lengths so that labels and values stay paired.
        String[] newEntries = new String[entries.length + 1];
        System.arraycopy(entries, 0, newEntries, 1, entries.length);
        newEntries[0] = ResourceResolver.getTextByLevel("text_all");

        String[] newEntryValues = new String[entryValues.length + 1];
        System.arraycopy(entryValues, 0, newEntryValues, 1, entryValues.length);
        newEntryValues[0] = "";

        setKey(PREF_KEY);
        setTitle(ResourceResolver.getTextByLevel("text_pref_category_kiosk_title"));
        setEntries(newEntries);
        setEntryValues(newEntryValues);
        setDefaultValue(DEFAULT_VALUE);
        setPersistent(true);
    }

    /**
     * An empty or null value shows the first label. Otherwise a linear search finds the matching
     * value and shows the label at the same index; if nothing matches, the summary is left as it
     * was.
     */
    public static void updateSummary(DefaultKioskPreference preference) {
        if (TextUtils.isEmpty(preference.getValue())) {
            preference.setSummary(preference.getEntries()[0]);
        } else {
            for (int i = 0; i < preference.getEntryValues().length; i++) {
                if (preference.getEntryValues()[i].toString().compareTo(preference.getValue()) == 0) {
                    preference.setSummary(preference.getEntries()[i]);
                    break;
                }
            }
        }
    }

    /**
     * Returns null, not the empty default, when nothing has been stored yet.
     */
    public static String getPersistedPreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY, null);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView title = view.findViewById(android.R.id.title);
        ResourceResolver.setStyleToTextViewByLevel(title, "preferencesItemTitleFont", ResourceResolver.Level.GLOBAL_PAYLOAD, false);

        TextView summary = view.findViewById(android.R.id.summary);
        ResourceResolver.setStyleToTextViewByLevel(summary, "preferencesItemSummaryFont",  ResourceResolver.Level.GLOBAL_PAYLOAD, false);
    }
}

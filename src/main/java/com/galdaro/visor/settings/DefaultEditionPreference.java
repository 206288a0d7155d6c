/*
 * Builds a persisted list preference whose key is the prefix joined to the name, whose labels and
 * stored values are the same strings, and whose default is the first string. updateSummary echoes
 * the current value into either the summary or the title, chosen by the showTpu flag. onBindView
 * restyles the title and summary text from the global font settings.
 */
package com.galdaro.visor.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galdaro.visor.resourcesmanager.ResourceResolver;

public class DefaultEditionPreference extends ListPreference {
    private boolean showTpu;

    public boolean showTpu() {
        return showTpu;
    }

    public void setShowTpu(boolean showTpu) {
        this.showTpu = showTpu;
    }

    public DefaultEditionPreference(Context context, String keyPrefix, String name, String title, String[] values) {
        super(context);
        init(keyPrefix + name, values, title);
    }

    public DefaultEditionPreference(Context context, AttributeSet attrs, String keyPrefix, String name, String title, String[] values) {
        super(context, attrs);
        init(keyPrefix + name, values, title);
    }

    /**
     * values must hold at least one string, since values[0] becomes the default; showTpu starts as
     * true.
     */
    private void init(String key, String[] values, String title) {
        showTpu = true;
        setKey(key);
        setEntries(values);
        setTitle(title);
        setEntryValues(values);
        setDefaultValue(values[0]);
        setPersistent(true);
    }

    /**
     * Reads getValue(), so call it after the value is loaded or changed; with showTpu false the
     * title, not the summary, is replaced by the value.
     */
    public static void updateSummary(DefaultEditionPreference preference) {
        if (preference.showTpu()) {
            preference.setSummary(preference.getValue());
        } else {
            preference.setTitle(preference.getValue());
        }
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

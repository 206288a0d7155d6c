/*
 * Provides a persisted on/off switch stored under a fixed key with false as the default, styled
 * from the global font settings when bound. A static reader lets other code get the stored value
 * without an instance.
 */
package com.galdaro.visor.settings;

import android.content.Context;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.TextView;

import com.galdaro.visor.resourcesmanager.ResourceResolver;

public class NetworkPreference extends SwitchPreference {
    private static final String PREF_KEY = "pref_rss_network_only_wifi";
    /**
     * Shared by the switch's default and the static reader so both agree before anything is
     * stored.
     */
    private static final boolean DEFAULT_VALUE = false;

    public NetworkPreference(Context context) {
        super(context);
        init();
    }

    private void init() {
        setKey(PREF_KEY);
        setTitle(ResourceResolver.getTextByLevel("text_pref_network_title"));
        setDefaultValue(DEFAULT_VALUE);
        setPersistent(true);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView title = view.findViewById(android.R.id.title);
        ResourceResolver.setStyleToTextViewByLevel(title, "preferencesItemTitleFont", ResourceResolver.Level.GLOBAL_PAYLOAD, false);

        TextView summary = view.findViewById(android.R.id.summary);
        ResourceResolver.setStyleToTextViewByLevel(summary, "preferencesItemSummaryFont",  ResourceResolver.Level.GLOBAL_PAYLOAD, false);
    }

    /**
     * Uses the same key and default as the switch, so it reports false until the user turns the
     * switch on.
     */
    public static boolean getPersistentValue(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_KEY, DEFAULT_VALUE);
    }
}

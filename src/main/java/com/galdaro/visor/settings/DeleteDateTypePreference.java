/*
 * Offers a persisted two-entry list that selects which date auto delete measures from: "0" for
 * download date or "1" for publication date, defaulting to "0". AutoDeletePreference creates it
 * through the package-private constructor. updateSummary passes a localized summary text and the
 * default to PreferenceUtils, and getPersistedPreference reads the stored value back with the same
 * default. onBindView colors the title and summary so they dim when the preference is disabled.
 */
package com.galdaro.visor.settings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.PreferenceUtils;

public class DeleteDateTypePreference extends ListPreference {

    public final static String PREF_KEY = "key_pref_auto_delete_date_type";
    public static final String DOWNLOAD_DATE_VALUE = "0";
    private static final String PUBLICATION_DATE_VALUE = "1";
    private static final String DEFAULT_VALUE = DOWNLOAD_DATE_VALUE;

    DeleteDateTypePreference(Context context) {
        super(context);
        init();
    }

    public DeleteDateTypePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setKey(PREF_KEY);
        String title = ResourceResolver.getTextByLevel("text_pref_auto_delete_date_type_title");
        setTitle(title);
        setDialogTitle(title);

        // entries() and entryValue() must keep the same order so that each label pairs with its
        // value by index.
        setEntries(entries());
        setEntryValues(entryValue());
        setPersistent(true);
        setDefaultValue(DEFAULT_VALUE);
    }

    public static void updateSummary(ListPreference preference) {
        PreferenceUtils.setSummary(preference, ResourceResolver.getTextByLevel("text_pref_auto_delete_date_type_summary"), DEFAULT_VALUE);
    }

    public static String getPersistedPreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY, DEFAULT_VALUE);
    }

    private String[] entryValue() {
        return new String[]{DOWNLOAD_DATE_VALUE, PUBLICATION_DATE_VALUE};
    }

    private String[] entries() {
        return new String[]{ResourceResolver.getTextByLevel("text_download_date"), ResourceResolver.getTextByLevel("text_publication_date")};
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // The enabled set is listed first. ColorStateList returns the color of the first state set
        // that matches, so the second set applies only when the view is disabled.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled}, // enabled
                new int[] {-android.R.attr.state_enabled}, // disabled
        };

        final AppConfig appConfig = AppConfig.getInstance();
        String textColor = appConfig.getFontValueById("preferencesItemTitleFont", "color", false, ConfigCompacter.Source.PDF, ResourceResolver.Level.GLOBAL_PAYLOAD);
        // When no color is configured, the text keeps its default color; a non-empty string that
        // Color.parseColor cannot read throws IllegalArgumentException.
        if (textColor != null && !textColor.isEmpty()) {
            int color = Color.parseColor(textColor);
            // Keeps the RGB and sets alpha to 128, about half opacity; for example "#FF3366" gives
            // 0xFFFF3366 when enabled and 0x80FF3366 when disabled.
            int disabledColor = Color.argb(128, Color.red(color), Color.green(color), Color.blue(color));
            int[] colors = new int[] {
                    color,
                    disabledColor,
            };

            TextView title = view.findViewById(android.R.id.title);
            title.setTextColor(new ColorStateList(states, colors));
        }

        // Repeats the same steps for the summary, using the summary font's color.
        textColor = appConfig.getFontValueById("preferencesItemSummaryFont", "color", false, ConfigCompacter.Source.PDF, ResourceResolver.Level.GLOBAL_PAYLOAD);
        if (textColor != null && !textColor.isEmpty()) {
            int color = Color.parseColor(textColor);
            int disabledColor = Color.argb(128, Color.red(color), Color.green(color), Color.blue(color));
            int[] colors = new int[] {
                    color,
                    disabledColor,
            };

            TextView summary = view.findViewById(android.R.id.summary);
            summary.setTextColor(new ColorStateList(states, colors));
        }
    }
}

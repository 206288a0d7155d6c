/*
 * Offers a persisted list of auto-delete time lapses; the default value "-1" pairs with the
 * "text_never" label, and AutoDeletePreference.getPersistentValue reads that value as auto delete
 * off. The other values are "5", "15", "31", "93" and "186", each paired with the label at the
 * same index. updateSummary hands the summary text and default to PreferenceUtils, and
 * getPersistentValue reads the stored string. onBindView colors the title and summary so they dim
 * when disabled.
 */
package com.galdaro.visor.settings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.PreferenceUtils;

public class DeleteTimeLapsePreference extends ListPreference {

    public final static String PREF_KEY = "pref_key_auto_delete_time_lapse";

    /**
     * getPersistentValue and entryValue() spell out the same "-1" literal, and
     * AutoDeletePreference compares against "-1" too, so all of these must stay equal.
     */
    static final String DEFAULT_VALUE = "-1";

    DeleteTimeLapsePreference(Context context) {
        super(context);
        init();
    }

    public DeleteTimeLapsePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setKey(PREF_KEY);
        String title = ResourceResolver.getTextByLevel("text_pref_auto_delete_title");
        setTitle(title);
        setDialogTitle(title);

        setEntries(entries());
        setEntryValues(entryValue());
        setPersistent(true);
        setDefaultValue(DEFAULT_VALUE);
    }

    public static void updateSummary(ListPreference preference) {
        PreferenceUtils.setSummary(preference, ResourceResolver.getTextByLevel("text_pref_auto_delete_lapse_summary"), DEFAULT_VALUE);
    }

    @Override
    protected View onCreateDialogView() {
        return super.onCreateDialogView();
    }

    public static String getPersistentValue(Context context) {
        // Falls back to "-1" when nothing is stored, so a fresh install reads as auto delete off.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY, "-1");
    }

    /**
     * Must match entries() in length and order: index 0 is "-1" with "text_never", and index 5 is
     * "186" with "text_six_months".
     */
    private String[] entryValue() {
        return new String[]{"-1", "5", "15", "31", "93", "186"};
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }

    private String[] entries() {
        return new String[]{
                ResourceResolver.getTextByLevel("text_never"), ResourceResolver.getTextByLevel("text_five_days"),
                ResourceResolver.getTextByLevel("text_fifteen"), ResourceResolver.getTextByLevel("text_one_month"),
                ResourceResolver.getTextByLevel("text_three_months"), ResourceResolver.getTextByLevel("text_six_months"),
        };
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // The enabled state set comes first, so the full color wins when the view is enabled; the
        // disabled set then matches only disabled views.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled}, // enabled
                new int[] {-android.R.attr.state_enabled}, // disabled
        };

        final AppConfig appConfig = AppConfig.getInstance();
        String textColor = appConfig.getFontValueById("preferencesItemTitleFont", "color", false, ConfigCompacter.Source.PDF, ResourceResolver.Level.GLOBAL_PAYLOAD);
        // A missing or empty color leaves the default text color; Color.parseColor throws
        // IllegalArgumentException on an unparseable string.
        if (textColor != null && !textColor.isEmpty()) {
            int color = Color.parseColor(textColor);
            // Alpha 128 with the same RGB; for example "#3366CC" becomes 0xFF3366CC when enabled
            // and 0x803366CC when disabled.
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

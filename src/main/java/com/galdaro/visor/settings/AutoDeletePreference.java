/*
 * Acts as the master checkbox for automatic deletion. It adds the time-lapse and date-type list
 * preferences to a category, and it starts the deletion service action when the caller reports a
 * true value. It reports auto delete as on whenever the stored time lapse is anything other than
 * "-1". Its own checked state is not read by getPersistentValue; only the time-lapse setting
 * decides.
 */
package com.galdaro.visor.settings;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.services.AutoDeleteService;

public class AutoDeletePreference extends CheckBoxPreference {
    public AutoDeletePreference(Context context) {
        super(context);
        init();
    }

    public AutoDeletePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoDeletePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    /**
     * Only a true value triggers work; turning the option off starts nothing here.
     */
    public static void onPreferenceValueChanged(Context context, boolean newValue) {
        if (newValue) {
            AutoDeleteService.startActionDeletePublications(context);
        }
    }

    /**
     * Adds the two child list preferences, not this checkbox itself, to the given category.
     */
    public void addToCategory(PreferenceCategory category) {
        category.addPreference(new DeleteTimeLapsePreference(category.getContext()));
        category.addPreference(new DeleteDateTypePreference(category.getContext()));
    }

    /**
     * For example, a stored time lapse of "5" gives true, while "-1" or no stored value gives
     * false.
     */
    public static boolean getPersistentValue(Context context) {
        return !DeleteTimeLapsePreference.getPersistentValue(context).equals("-1");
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

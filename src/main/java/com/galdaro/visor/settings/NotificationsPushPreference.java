/*
 * Shows a settings row that, when tapped, opens the notification settings fragment supplied by
 * MASClient inside the activity's content_frame container. Only the single-argument constructor
 * sets the title and summary texts; the XML constructors leave them to attributes. Title and
 * summary are restyled from the global font settings on each bind.
 */
package com.galdaro.visor.settings;

import android.content.Context;
import android.preference.Preference;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.mas.android.library.v3.MASClient;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.DeviceUtils;

public class NotificationsPushPreference extends Preference{

    public NotificationsPushPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NotificationsPushPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationsPushPreference(Context context) {
        super(context);
        setTitle(ResourceResolver.getTextByLevel("text_pref_configure_push_title"));
        setSummary(ResourceResolver.getTextByLevel("text_pref_configure_push_summary"));
    }

    @Override
    protected void onClick() {
        showDialog();
    }

    /**
     * Does nothing unless the preference's context is a FragmentActivity, because the support
     * fragment manager comes from it. In both branches the fragment is added with tag "Details"
     * and put on the back stack, so Back removes it.
     */
    private void showDialog() {
        if (getContext() instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity)getContext();
            // Large layouts add the fragment without animation. Other layouts add slide animations
            // for enter, exit and the matching pop on Back, plus the open transition.
            if (DeviceUtils.isUsingLargeLayout()) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.content_frame, MASClient.MAS().getNotificationFragmentSupport(), "Details").addToBackStack(null).commit();
            } else {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                // The four arguments are enter, exit, popEnter and popExit, and they are set
                // before add() so they apply to this fragment.
                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                transaction.add(R.id.content_frame, MASClient.MAS().getNotificationFragmentSupport(), "Details");
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();
            }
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

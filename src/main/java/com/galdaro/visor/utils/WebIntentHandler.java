package com.galdaro.visor.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.galdaro.R;
import com.galdaro.visor.activities.WebActivity;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;

/**
 * This class is responsible for opening web urls, either in a Chrome custom tab or in our
 * WebActivity.
 */
public class WebIntentHandler {

    /**
     * Checks if Chrome is installed for current Android flavor and opens it if possible
     * @param activity activity used to look up Chrome and launch the tab
     * @param uriWeb uri with the content to show
     */
    public static void openChromeCustomTab(Activity activity, String uriWeb){
        //For Chrome itself, not shell wrap
        for (ApplicationInfo packageInfo : activity.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            // Only an installed package named exactly com.android.chrome qualifies. Without it
            // nothing opens, and no fallback runs here.
            if (TextUtils.equals("com.android.chrome", packageInfo.packageName)) {
                try {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    setupCustomTabIntentBuilder(activity, builder);
                    CustomTabsIntent customTabsIntent = builder.build();
                    // Pinning the package keeps another browser that handles custom tabs from
                    // taking the URL.
                    customTabsIntent.intent.setPackage("com.android.chrome");
                    customTabsIntent.launchUrl(activity, Uri.parse(uriWeb));
                } catch (ActivityNotFoundException e) {
                    // A failed launch is only logged, and the caller is not told.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets up the {@link CustomTabsIntent.Builder} instance with all the needed settings to be
     * compliant with our app's layout.
     *
     * @param context      Context to resolve resources
     * @param builder      {@link CustomTabsIntent.Builder}instance to set
     */
    private static void setupCustomTabIntentBuilder(Context context, CustomTabsIntent.Builder builder) {
        //Set title visibility to true
        builder.setShowTitle(true);

        //Set URL hiding to true
        builder.enableUrlBarHiding();

        //Add default share menu item
        builder.addDefaultShareMenuItem();

        //Set custom tab color for devices that support it ( Lolipop+ )
        int defaultColor = ContextCompat.getColor(context, R.color.colorPrimary);
        // An empty string means no color is configured for this level.
        String levelColor = AppConfig.getInstance().getColorByLevel(
                "navigationBar",
                ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);

        // The configured color is used only when it is non-empty and the device runs Lollipop or
        // later. Every other case gets colorPrimary.
        if (!levelColor.isEmpty() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            int finalColor = UIUtils.getColorIdentifier(levelColor);
            builder.setToolbarColor(finalColor);
        } else {
            builder.setToolbarColor(defaultColor);
        }
    }

    /**
     * Opens the given url via Intent to WebActivity
     *
     * @param context context used to start the activity
     * @param fromCustomButton whether the request comes from a custom button
     * @param uriWeb uri with the content to show
     * @param autoScale whether the content is scaled automatically
     * @param fullScreen whether the activity is shown full screen
     * @param uriName name of the uri
     * @param customButtonName label of the custom button
     */
    public static void openWebIntent(Context context, boolean fromCustomButton, String uriWeb, boolean autoScale,
                              boolean fullScreen, String uriName, String customButtonName) {
        // FLAG_ACTIVITY_NEW_TASK is not set, so the context must be able to start an activity on
        // its own task, such as an Activity.
        Intent webIntent = new Intent(context, WebActivity.class);
        // The receiving side must use these exact key spellings, including the mixed case of
        // "fullScreen" against "autoscale".
        webIntent.putExtra("fromcustombutton", fromCustomButton)
                .putExtra("uri_web", uriWeb)
                .putExtra("autoscale", autoScale)
                .putExtra("fullScreen", fullScreen)
                .putExtra("uri_name", uriName)
                .putExtra("custombuttonlabel", customButtonName);
        context.startActivity(webIntent);
    }
}

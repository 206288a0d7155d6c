/*
 * Launch screen that loads the app's configuration and sends the user on to the right screen.
 * onCreate starts background services, works out a publication type id from the saved kiosk
 * preference or the launching URI path, and starts the flow manager. The flow manager's callbacks
 * arrive later: the global payload callback configures the RSS library and repaints the splash,
 * and the success callback either opens the multi-header screen or loads publications for one
 * publication type. Every outcome, error included, ends in startNextActivity, which opens the next
 * activity, finishes this one and sends the launch and splash-visit metrics. Notification launches
 * bypass the viewer and go straight to NewsDetailActivity.
 */
package com.galdaro.visor.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.galdaro.R;
import com.galdaro.rsslibrary.RSSLibraryManager;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.flowmanager.IFlowManager;
import com.galdaro.visor.fragments.CabeceraFragment;
import com.galdaro.visor.fragments.MultiCabeceraFragment;
import com.galdaro.visor.fragments.ToolsFragment;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.services.AutoDeleteService;
import com.galdaro.visor.services.CheckPubUpdateService;
import com.galdaro.visor.services.UpdateNewsService;
import com.galdaro.visor.settings.DefaultKioskPreference;
import com.galdaro.visor.utils.ArrayUtils;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.UIUtils;
import com.galdaro.visor.xml.objects.PublicationType;

import io.fabric.sdk.android.Fabric;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SplashActivity extends MetricFragmentActivity {

    private static final String LOG_TAG = SplashActivity.class.getSimpleName();
    /**
     * An empty string marks "no publication type chosen" for the three id fields.
     */
    private static final String NO_SELECTED = "";
    public static final String INTENT_EXTRA_REFERRED = "INTENT_EXTRA_REFERRED";

    private String mIdTpu = NO_SELECTED;
    private String mIdPub = NO_SELECTED;
    private String mIdDummy = NO_SELECTED;
    public static final String EXTRA_WAS_RELOADED = "EXTRA_WAS_RELOADED";


    MetricEvent mVisitSplashMetric;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UIUtils.changeStatusBarColor(this);
        UIUtils.setTaskBarColor(this);

        Fabric.with(this, new Crashlytics());

        // Phones, and tablets up to seven inches, are locked to portrait.
        if (!DeviceUtils.isUsingLargeLayout() || DeviceUtils.isTabletSevenInchOrLower() ) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_splash);
        // Paints the splash from any configuration already present, and it is painted again after
        // the global payload arrives.
        updateViews();

        ToolsFragment.restoreLastKioskURL(this);

        // Created here so that the splash visit metric can be completed when the splash hands off.
        mVisitSplashMetric = MetricManager.getInstance().newEvent(MetricEvent.EventType.VISITSPLASH);

        // Start AutoDeleteService
        AutoDeleteService.startActionDeletePublications(this);

        // The persisted kiosk preference is read first, so a path in the launching URI, handled
        // next, can override it.
        mIdTpu = (mIdTpu.equals(NO_SELECTED)) ? getDefaultTpu() : mIdTpu;
        handleIntent();
        // Initialization runs asynchronously, and navigation happens only in the callbacks.
        VisorApp.getManager().init(new FlowManagerInitCallback());
        checkForPubUpdates();

        UpdateNewsService.createJobService(this, false);
    }


    private void checkForPubUpdates() {
        Intent startIntent = new Intent(getApplicationContext(), CheckPubUpdateService.class);
        startService(startIntent);
    }


    private String getDefaultTpu() {
        String persistedPreference = DefaultKioskPreference.getPersistedPreference(getBaseContext());
        return TextUtils.isEmpty(persistedPreference) ? NO_SELECTED : persistedPreference;
    }

    private void handleIntent() {
        if (getIntent().getData() != null) {
            // The URI path is split into up to three parts: publication type, publication and a
            // third value; for a path "/a/b", substring(1) gives "a/b" and split gives ["a", "b"].
            String[] param = ArrayUtils.clean(splitUri(getIntent().getData()));
            // Any other count of parts leaves the ids as they were.
            if (param.length == 1) {
                mIdTpu= param[0];
                mIdPub= "";
            } else if (param.length == 2) {
                mIdTpu = param[0];
                mIdPub = param[1];
            } else if (param.length == 3) {
                mIdTpu = param[0];
                mIdPub = param[1];
                mIdDummy = param[2];
            }
        }
    }

    private String[] splitUri(Uri uri) {
        String path = uri.getPath();
        // substring(1) drops the leading slash so the first element is the first path segment, and
        // an empty path gives null.
        return TextUtils.isEmpty(path) ? null : path.substring(1).split("/");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void addParametersToMap(HashMap<String, String> parameters) {

        String output_format = AppConfig.getInstance().getCommonStringByLevel("outputDateFormat", ResourceResolver.Level.GLOBAL_PAYLOAD);
        String list_date_format = AppConfig.getInstance().getRSSStringByLevel("list_date_format", ResourceResolver.Level.GLOBAL_PAYLOAD);
        String frontTitle = AppConfig.getInstance().getRSSStringByLevel("frontTitle", ResourceResolver.Level.GLOBAL_PAYLOAD);
        String tag = AppConfig.getInstance().getRSSStringByLevel("tag", ResourceResolver.Level.GLOBAL_PAYLOAD);
        String frontTitleDateFormat = AppConfig.getInstance().getRSSStringByLevel("frontTitleDateFormat", ResourceResolver.Level.GLOBAL_PAYLOAD);

        // Null configuration values become empty strings, so these five map entries are never
        // null.
        output_format = (output_format) == null ? "" : output_format;
        list_date_format = (list_date_format) == null ? "" : list_date_format;
        frontTitle = (frontTitle) == null ? "" : frontTitle;
        tag = (tag) == null ? "" : tag;
        frontTitleDateFormat = (frontTitleDateFormat) == null ? "" : frontTitleDateFormat;

        parameters.put("outputDateFormat", output_format);
        parameters.put("list_date_format", list_date_format);
        parameters.put("frontTitle", frontTitle);
        parameters.put("tag", tag);
        parameters.put("frontTitleDateFormat", frontTitleDateFormat);
        // The YouTube patterns and the payload base are put in as AppConfig returns them, without
        // the null check.
        parameters.put(RSSLibraryManager.YOUTUBE_PATTERN_KEY, AppConfig.getInstance().getRegexForYouTube(this));
        parameters.put(RSSLibraryManager.THUMBNAIL_PATTERN_KEY, AppConfig.getInstance().getThumbnailPatternForYouTube(this));
        parameters.put(RSSLibraryManager.BASE_URL_KEY, AppConfig.getInstance().getPayloadBase());
    }

    // Only called once when we started the app
    private class FlowManagerInitCallback extends IFlowManager.AdapterFlowManagerCallback {


        /**
         * The RSS library is configured only when the application resources hold a
         * sections-and-channels dictionary: parameters first, then the dictionary, then the
         * sections are saved to the database.
         */
        @Override
        public void onGlobalPayloadDownloaded() {
            Dict rssDict = AppConfig.getInstance().getSectionsAndChannels(ResourceResolver.Level.APPLICATION_RESOURCE);
            if (rssDict != null) {
                HashMap<String, String> parameters = new HashMap<>();
                addParametersToMap(parameters);
                RSSLibraryManager.getInstance().setParameters(parameters);
                RSSLibraryManager.getInstance().setRSSDict(rssDict);
                RSSLibraryManager.getInstance().saveSectionsToDatabase(SplashActivity.this);
            }
            // updateViews touches views, and the MAS client needs the main looper, so both are
            // posted to the UI thread, once the global payload's config is loaded.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateViews();
                    VisorApp.getInstance().updateMasClient();
                }
            });
        }

        @Override
        public void onError(Throwable ex) {
            handleError(ex);
        }

        @Override
        public void onSuccess() {
            String payloadBase = VisorApp.getInstance().config.getPayloadBase();

            // Goes to the multi-header screen when a multi-kiosk app has no chosen publication
            // type, or when the payload base is just "/".
            if( ( VisorApp.getManager().isMultiKiosk()  &&  mIdTpu.equals(NO_SELECTED) ) || payloadBase.equalsIgnoreCase("/") ) {

                Intent intent = prepareIntent(MultiCabeceraFragment.class.getSimpleName());
                startNextActivity(intent);

            } else { // this is a KioskApp/SingleApp


                // With nothing chosen, the first publication type from the manager is used, so the
                // list must not be empty here.
                if (mIdTpu.equals(NO_SELECTED)) {
                    List<PublicationType> pubTypes = VisorApp.getManager().getPublicationTypes();
                    PublicationType tpu = pubTypes.get(0);
                    mIdTpu = tpu.getId();
                }

                // Navigation for a single kiosk waits until that type's publications are loaded.
                VisorApp.getManager().getPublicationsForTPU(mIdTpu, new GetPublicationsCallback());
            }
        }
    }

    private class GetPublicationsCallback extends IFlowManager.AdapterFlowManagerCallback {


        @Override
        public void onError(Throwable ex) {
            handleError(ex);
        }

        @Override
        public void onSuccess() {
            Intent intent = prepareIntent(CabeceraFragment.class.getSimpleName());
            startNextActivity(intent);
        }

    }

    private void handleError(Throwable ex) {

        // Any failure still leads on to ViewerPlusActivity, so the user never stays stuck on the
        // splash screen.
        ex.printStackTrace();

        Intent intent = new Intent(SplashActivity.this, ViewerPlusActivity.class);
        startNextActivity(intent);
    }

    private Intent prepareIntent(String className) {
        Intent intent;

        // When launched from a notification, the className argument is ignored and the news reader
        // opens directly on the notified items, starting at position 0.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean(NewsDetailActivity.initBundle.IS_NOTIFICATION)) {

            intent = new Intent(SplashActivity.this, NewsDetailActivity.class)
                    .putExtra(NewsDetailActivity.initBundle.ITEMS, getIntent().getExtras().getIntArray(NewsDetailActivity.initBundle.ITEMS))
                    .putExtra(NewsDetailActivity.initBundle.POSITION, 0)
                    .putExtra(NewsDetailActivity.initBundle.CHANNEL_NAME, getIntent().getExtras().getString(NewsDetailActivity.initBundle.CHANNEL_NAME))
                    .putExtra(NewsDetailActivity.initBundle.CHANNEL_PROPERTIES, getIntent().getExtras().getString(NewsDetailActivity.initBundle.CHANNEL_PROPERTIES))
                    .putExtra(NewsDetailActivity.initBundle.NOTIFICATION_URL, getIntent().getExtras().getString(NewsDetailActivity.initBundle.NOTIFICATION_URL));
        } else {
            intent = new Intent(SplashActivity.this, ViewerPlusActivity.class);
            intent.putExtra(INTENT_EXTRA_REFERRED, className);
            // The "idPub" extra carries mIdTpu, the chosen publication type id.
            intent.putExtra("idPub", mIdTpu);

        }

        return intent;
    }

    private void updateViews() {
        String kSplashBackground =
                AppConfig.getInstance().getColorByLevel("splashBackground", ConfigCompacter.Source.COMMON,
                        ResourceResolver.Level.GLOBAL_PAYLOAD);

        View rootView = findViewById(R.id.splash_root_layout);

        // An empty or missing configured colour falls back to the app's primary colour.
        if (kSplashBackground != null && !kSplashBackground.isEmpty()) {
            rootView.setBackgroundColor(UIUtils.getColorIdentifier(kSplashBackground));
        } else {
            rootView.setBackgroundColor(getResources().getColor(R.color.primary));
        }

        ImageView imageView = ((ImageView) findViewById(R.id.splash_icon));
        // The icon comes from the global payload's splash_icon.png.
        if (imageView != null) {
            imageView.setImageBitmap(ResourceResolver.getImageByLevel(getBaseContext(), "splash_icon.png",
                    ResourceResolver.Level.GLOBAL_PAYLOAD));
        }
    }

    private void startNextActivity(final Intent intent) {
        // FlowManager calls back on its worker threads, so the hand-off is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
                // finish() takes the splash off the back stack, so Back from the next screen does
                // not return here.
                finish();
                sendVisitSplashMetric();
            }
        });
    }

    private void sendVisitSplashMetric() {
        // The app-launch event is sent only if one was created earlier and still exists.
        MetricEvent appLaunchMetric = MetricManager.getInstance().getLazyEvent(MetricEvent.EventType.APPLAUNCH.getLiteral());
        if (appLaunchMetric != null) {
            appLaunchMetric.send();
        }

        // The end time is stamped at hand-off, just before the visit event is sent.
        mVisitSplashMetric.getTimeCtx().setEnd(new Date());
        mVisitSplashMetric.send();
    }
}

package com.galdaro.visor.activities.legacy;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSPluginFragment;
import com.gigya.socialize.android.GSSession;
import com.galdaro.R;
import com.galdaro.visor.activities.MetricFragmentActivity;
import com.galdaro.visor.activities.WebActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.buttonsauto.ShowAutoCustomButtons;
import com.galdaro.visor.config.ConfigCompacter.Source;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.fragments.AboutFragment;
import com.galdaro.visor.fragments.BookstoreFragment;
import com.galdaro.visor.fragments.CustomLoginFragment;
import com.galdaro.visor.fragments.LoggedGigyaFragment;
import com.galdaro.visor.fragments.LoginFragment;
import com.galdaro.visor.fragments.TileMenu;
import com.galdaro.visor.loginmanager.gigya.GigyaAccountsListener;
import com.galdaro.visor.loginmanager.gigya.GigyaPluginListener;
import com.galdaro.visor.loginmanager.gigya.GigyaSocializeListener;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.MetricEvent.EventType;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.resourcesmanager.ResourceResolver.Level;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.utils.SecurePreferences;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * Legacy host activity that shows menu tiles and opens the screen each tile selects. On large
 * layouts it runs in dual-panel mode, with a detail panel tagged "Details"; on other devices it
 * runs in single-panel mode and is locked to portrait.
 */
@Deprecated
public class ProtecFragmentActivity extends MetricFragmentActivity implements ContentMenuTilesFragment.OnSelectedListener, Observer {

    public static final String TAG = "ProtecFragmentActivity";
    public static final String CUSTOM_BUTTON = "customButtonAutoplay";
    public static final String EXTRA_NO_INTERNET_CONNECTION = "noInternetConnection";

    public static final String EXTRA_OLD_VERSION = "oldVersion";
    boolean mIsOpened;

    /**
     * Value is in dp. computeMenuWidth turns it into pixels, e.g. 750 dp at density 2.0 gives 1500
     * px.
     */
    public static final int MENU_WIDTH = 750; // dp

    /**
     * Static, so every instance shares it; each onCreate overwrites it from the current device
     * layout.
     */
    public static boolean mHasDetailFragment;

    private ShowAutoCustomButtons mAutoCustomButton;
    private Menu mMenu;
    private MenuItem mItemMenu;
    private Drawable mPublicacionesOnIcon = null;
    private Drawable mPublicacionesOffIcon = null;

    public interface MenuFragmentVisibilityListener {

        public void onVisibilityChange(boolean isVisible);

    }

    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        // The flow context is restored here and again in onRestoreInstanceState, both from the
        // same saved bundle.
        if (bundle != null) {
            // FlowController restore
            VisorApp.getInstance().manager.restoreFlowContext(bundle);
        }

        // Configure the layout depending on the type of device.
        // Default layout is mobile, if it´s a tablet, then it uses a layout
        // with a detail panel.
        if (!DeviceUtils.isUsingLargeLayout()) {
            // Single-panel devices are locked to portrait; dual-panel devices keep the system
            // orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mHasDetailFragment = false;

        } else {
            mHasDetailFragment = true;

        }

        // Both icons are loaded once here and reused by updateOptionsMenuItems for the open and
        // closed states.
        mPublicacionesOffIcon = ResourceResolver.getDrawableByLevel(this, "actionbar_menu_off.png", Level.PUBLICATION_TYPE);
        mPublicacionesOnIcon = ResourceResolver.getDrawableByLevel(this, "actionbar_menu_on.png", Level.PUBLICATION_TYPE);

    }

    /**
     * Sets up the action bar first. The slide menu content is built only in single-panel mode,
     * because dual panel has no slide menu.
     */
    protected void init() {

        initActionBar();
        if (!mHasDetailFragment) {
            initSlideMenuContentForHandset();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.mMenu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Depending on the size of the device, we return the menu width.
     * <p>
     * Devices under 8 inches get no menu width; larger ones get MENU_WIDTH scaled by the display density.
     * </p>
     * 
     * @return The width of the menu to be used.
     */
    private int computeMenuWidth() {
        // Calculate the menu width dynamically
        int menuWidthInteger = 0;
        // The diagonal is rounded before the comparison, so a 7.6 inch device may count as 8 and
        // get a width.
        if (DeviceUtils.getDiagonalInchesRounded() < 8) {
            // Smaller devices -> no menu width
            menuWidthInteger = 0;
        } else /* 8 inches or more (tablet) */{
            // Calculate menu width
            float menuWidthFactor = MENU_WIDTH;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Converts dp to pixels. The cast truncates, e.g. 750 * 1.33 = 997.5 becomes 997.
            float menuWidthFloat = menuWidthFactor * metrics.density;
            menuWidthInteger = (int) menuWidthFloat;
        }
        return menuWidthInteger;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mAutoCustomButton != null) {
            mAutoCustomButton.onResumeActivity();
        }
        VisorApp.getInstance().registerAppEnterForegroundObserver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAutoCustomButton != null) {
            mAutoCustomButton.onPauseActivity();
        }

    }

    @Override
    protected void onDestroy() {
        // The custom button is torn down before super.onDestroy. The foreground observer is
        // removed after it.
        if (mAutoCustomButton != null) {
            mAutoCustomButton.onDestroyActivity();
        }
        super.onDestroy();
        VisorApp.getInstance().deleteAppEnterForegroundObserver(this);
    }

    /**
     * Only one pending VISITLIBRARYEND event is kept, so repeated calls keep the first event and
     * its start time.
     */
    public static void initEventVisitLibraryEnd() {
        if (MetricManager.getInstance().containtLazyEvent(EventType.VISITLIBRARYEND.getLiteral())) {
            return;
        }
        MetricEvent event = MetricManager.getInstance().newEvent(EventType.VISITLIBRARYEND);
        MetricManager.getInstance().addLazyEvent(EventType.VISITLIBRARYEND.getLiteral(), event);
    }

    /**
     * Does nothing unless initEventVisitLibraryEnd stored an event first. The end time is set
     * before sending, so the event covers the whole visit.
     */
    public static void sendEventVisitLibraryEnd() {
        MetricEvent event = MetricManager.getInstance().getLazyEvent(EventType.VISITLIBRARYEND.getLiteral());
        if (event != null) {
            event.getTimeCtx().setEnd(new Date());
            event.send();
        }

    }

    /**
     * Sends the library interaction event. This method is called when the user interacts with the library
     */
    public static void sendEventLibraryInteraction() {
        MetricEvent event = MetricManager.getInstance().newEvent(EventType.LIBRARYINTERACTION);
        event.send();
    }

    /**
     * An existing details fragment is reattached in preference to the tiles fragment. This keeps
     * the screen that was open when the activity was recreated.
     */
    private void initSlideMenuContentForHandset() {

        Fragment tilesFragment = getSupportFragmentManager().findFragmentByTag(ContentMenuTilesFragment.LOG_TAG);
        Fragment detailsFragment = getSupportFragmentManager().findFragmentByTag("Details");

        if (tilesFragment == null && detailsFragment == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            ContentMenuTilesFragment.newInstance(mHasDetailFragment);
            fragmentTransaction.commit();
        } else if (detailsFragment != null) {
            getSupportFragmentManager().beginTransaction().attach(detailsFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().attach(tilesFragment).commit();
        }

    }

    private void initActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setIcon(ResourceResolver.getDrawableByLevel(this, "actionbar_icon_news_logo.png", Level.PUBLICATION_TYPE));
            actionBar.setBackgroundDrawable(ResourceResolver.getDrawableByLevel(this, "actionbar_header_bg.png", Level.PUBLICATION_TYPE));
        }

    }

    /**
     * open must not be null, because unboxing a null Boolean throws. Nothing happens until
     * mItemMenu is set.
     */
    private void updateOptionsMenuItems(Boolean open) {
        if (open && mItemMenu != null) {
            mItemMenu.setIcon(mPublicacionesOnIcon);
        } else if (!open && mItemMenu != null) {
            mItemMenu.setIcon(mPublicacionesOffIcon);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:

                onBackPressed();
                return true;

        }
        // Returning false leaves unhandled items to normal menu processing.
        return false;
    }

    /**
     * The user has selected a tile from the menu
     */
    @Override
    public void onSelectedItem(TileMenu tile) {
        Fragment fragment = null;
        switch (tile.getType()) {
            // If the link is handled by an external app, this activity does nothing further.
            case WEB_LINK:
                // If it should be opened by a different app than ours

                if (!AppConfig.handledByExternalApp(getApplicationContext(), tile.getUrl())) {
                    // check that we have internet connection
                    if (NetworkUtils.isConnected()) {
                        Intent intent = null;
                        // check if should show the link in an external browser
                        if (tile.openOnBrowser()) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tile.getUrl()));
                        } else {
                            intent = new Intent(this, WebActivity.class);
                            intent.putExtra("fromcustombutton", true);
                            intent.putExtra("uri_web", tile.getUrl());
                            intent.putExtra("autoscale", true);
                            intent.putExtra("uri_name", tile.getDisplayText());
                        }
                        startActivity(intent);
                        // Show the No Internet Connection message dialog box
                    } else {
                        showNoInternetConnectionBox();
                    }
                }
                // Returns instead of breaking, so the detail panel is left unchanged for web
                // links.
                return;
            case REFRESH:
                // resets app
                VisorApp.getInstance().resetApp(this, true);
                return;
            case LOGIN:
                boolean usingGigya = AppConfig.getInstance().hasGigyaData();

                if (usingGigya) {
                    fragment = initLoginGigyaFragment(this);

                    // Check if we could show duplicate fragment in dual panel mode
                    if (mHasDetailFragment) {
                        if (fragment instanceof LoggedGigyaFragment && getDetailFragment() instanceof LoggedGigyaFragment) {
                            return;

                        } else if (fragment instanceof GSPluginFragment && getDetailFragment() instanceof GSPluginFragment) {
                            return;
                        }

                    }
                } else {

                    fragment = initLoginFragment();
                    
                    Bundle bundle = new Bundle();
                    boolean isUsingCustomLogin = AppConfig.getInstance().getOptionValueBoolean("customLogin", Source.COMMON,
                                    Level.GLOBAL_PAYLOAD);

                    // The login fragment always gets IS_DIALOG set to false.
                    bundle.putBoolean("IS_DIALOG", false);
                    fragment.setArguments(bundle);

                }
                break;

            case ABOUT:
                fragment = new AboutFragment();
                break;
            // fragment stays null here, so replaceFragment makes no change.
            case SETTINGS:
            case TOOLS:
                // No fragment is shown for these tiles
                break;
            default:
                // if the tile doesn´t have a section, then a new empty fragment will be shown for our default
                // case we aren´t using sections
                fragment = new BookstoreFragment();
                break;

        }

        // In single-panel mode getDetailFragment returns null, so no old fragment is passed.
        replaceFragment(getDetailFragment(), fragment);
    }

    private Fragment initLoginFragment() {
        // Show the normal login
       Fragment fragment = null;
        boolean isUsingCustomLogin = AppConfig.getInstance().getOptionValueBoolean("customLogin", Source.COMMON,
                        Level.GLOBAL_PAYLOAD);

        if (isUsingCustomLogin) {
            fragment = new CustomLoginFragment();
        } else {
            fragment = new LoginFragment();
        }

        return fragment;
    }

    /**
     * The Gigya account screen for the given activity; the main screen's login item shows it too.
     */
    public static Fragment initLoginGigyaFragment(AppCompatActivity activity) {
        // -- Instantiate the Gigya Socialize module --

        // If there is no gigya listener, set the listener
        if (GSAPI.getInstance().getSocializeEventListener() == null) {
            GSAPI.getInstance().setSocializeEventListener(new GigyaSocializeListener());
        }

        // If there is no gigya listener, set the listener
        if (GSAPI.getInstance().getAccountsEventListener() == null) {
            GSAPI.getInstance().setAccountsEventListener(new GigyaAccountsListener(activity));
        } else {
            // If this is listener is already set, just update the Activity to be updated
            ((GigyaAccountsListener) GSAPI.getInstance().getAccountsEventListener()).updateActivity(activity);
        }

        // If there is a session logged in
        final SecurePreferences preferences = new SecurePreferences(VisorApp.getInstance(), "gigya",
                        GigyaAccountsListener.PREFERENCES_KEY, true);
        String sessionToken = preferences.getString("key_gigya_token");
        String sessionSecret = preferences.getString("key_gigya_secret");
        // A stored session is installed only when both token and secret are present. Otherwise
        // GSAPI keeps whatever session it already has.
        if (sessionToken != null && sessionSecret != null) {
            GSAPI.getInstance().setSession(new GSSession(sessionToken, sessionSecret));
        }

        // A valid session shows the logged-in screen. A missing or invalid session shows the login
        // and registration screen set.
        GSSession gsSession = GSAPI.getInstance().getSession();
        if (gsSession != null && gsSession.isValid()) {
            return new LoggedGigyaFragment();
        } else {
            // -- The Gigya Resource Id is received from the Config module --

            // Show the screen login and registration
            GSObject screenSetParams = new GSObject();
            screenSetParams.put("screenSet", AppConfig.getInstance().getGigyaRegistrationLoginScreen());
            // Session expiration setting passed to the screen set
            screenSetParams.put("sessionExpiration", -2);
            GSPluginFragment gsPluginFragment = GSPluginFragment.newInstance("accounts.screenSet", screenSetParams, false);
            gsPluginFragment.setPluginListener(new GigyaPluginListener());
            gsPluginFragment.setShowLoadingProgress(true);
            return gsPluginFragment;
        }
    }

    /**
     * Depending on the device the slide menu fragment will be replaced (on mobile) or the detail panel fragment will be replaced (on tablets)
     * 
     * @param oldFragment
     *            The old fragment to be replace by the new one
     * @param fragment
     *            The new fragment to show
     */
    private void replaceFragment(Fragment oldFragment, Fragment fragment) {

        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Dual-panel transactions skip the back stack. In single-panel mode each one is
            // pushed, so Back returns to the previous screen.
            if (mHasDetailFragment) {
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();

            } else {

                ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right);
                ft.addToBackStack(null);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                // Commit the transaction
                ft.commit();
            }

        }

        // In dual panel the outgoing detail fragment is told it is hidden before the new one is
        // told it is visible. In single-panel mode only the new fragment is notified.
        if (mHasDetailFragment && fragment != null) {
            if (oldFragment instanceof MenuFragmentVisibilityListener) {
                ((MenuFragmentVisibilityListener) oldFragment).onVisibilityChange(false);
            }

            if (fragment instanceof MenuFragmentVisibilityListener) {
                ((MenuFragmentVisibilityListener) fragment).onVisibilityChange(true);
            }

        } else {
            if (fragment instanceof MenuFragmentVisibilityListener) {
                ((MenuFragmentVisibilityListener) fragment).onVisibilityChange(true);
            }
        }

    }

    /**
     * This callback is responsible for notifying the activity about the results of a runtime permission request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forward results to GSAPI
        if (GSAPI.getInstance().handleAndroidPermissionsResult(requestCode, permissions, grantResults)) {
        }
    }

    /**
     * @return The detail panel fragment on tablets, or null on mobile
     */
    private Fragment getDetailFragment() {

        // If we have a tablet just return the detail panel
        if (mHasDetailFragment) {
            // The tag must match the one used when the detail fragment is added; it is also looked
            // up in initSlideMenuContentForHandset.
            return getSupportFragmentManager().findFragmentByTag("Details");
        } else
        // If it´s a mobile
        {
            return null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (computeMenuWidth() > 0) {
            getSupportActionBar().getHeight();
            DeviceUtils.getStatusBarHeight();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When an auto custom button exists, it alone gets the result and super is not called, so
        // fragments do not receive it.
        if (mAutoCustomButton != null) {
            mAutoCustomButton.onActivityResult();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        VisorApp.getInstance().isShowingNoConnectionMessage();
        // FlowController save
        VisorApp.getInstance().manager.saveFlowContext(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // FlowController restore
            VisorApp.getInstance().manager.restoreFlowContext(savedInstanceState);
        }
    }

    private boolean isFirstFragmentVisible() {
        // Only single-panel transactions are added to the back stack, so in dual panel this is
        // always true.
        return getSupportFragmentManager().getBackStackEntryCount() == 0;
    }

    /**
     * Unlike initActionBar there is no null check, so an action bar is required here.
     */
    private void disableActionBarBackButton() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
    }

    /**
     * Shows the No Internet Connection box
     */
    private void showNoInternetConnectionBox() {

    }

    @Override
    public void update(Observable observable, Object data) {}

}

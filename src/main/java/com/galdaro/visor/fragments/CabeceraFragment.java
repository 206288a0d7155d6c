/*
 * Acts as a kiosk screen that chooses at creation between an error view and the kiosk layout,
 * starts billing from a context menu, and re-runs login when notified as an observer. onCreate
 * registers it with LoginManager and onDestroy unregisters it. update() either rechecks the
 * relogin timeout or handles a login response code. The context menu stores the long-pressed
 * SingleViewPage and its BillingItems tag, which purchase() later reads, so a menu must be built
 * before a purchase. onResume clears the tap flags, and onPause reads them to decide whether to
 * send the kiosk visit-end metric.
 */
package com.galdaro.visor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSSession;
import com.galdaro.R;
import com.galdaro.visor.activities.ViewerPlusActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.billing.BillingItems;
import com.galdaro.visor.billing.VisorBillingService;
import com.galdaro.visor.broadcastreceiver.AppEnterForeground;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.loginmanager.Login;
import com.galdaro.visor.loginmanager.LoginManager;
import com.galdaro.visor.loginmanager.gigya.GigyaAccountsListener;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.utils.MetricUtils;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.utils.SecurePreferences;
import com.galdaro.visor.utils.SharedPreferencesWrapper;
import com.galdaro.visor.utils.UIUtils;
import com.galdaro.visor.views.ErrorCustomView;
import com.galdaro.visor.views.SingleViewPage;
import com.galdaro.visor.xml.objects.Publication;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

public class CabeceraFragment extends KioskFragmentMobile implements Observer {

    private static final String LOG_TAG = "CabeceraFragment";

    private SingleViewPage mSingleViewPage;
    private FragmentManager mFragmentManager;
    private BillingItems mBillingItems;

    public static final String PUBLICATION_SELECTED = "idPub";
    private static final int PERMISSION_REQUEST_LOCATION_FINE = 2;
    /**
     * Set in startActivity and cleared in onResume, so onPause treats leaving for another activity
     * as the end of a visit.
     */
    private boolean mIsOpeningActivity;
    private boolean mBackTapped;
    private boolean mHomeTapped;
    /**
     * Lets showLoginSuccessDialog show its alert at most once between resumes; onResume clears it.
     */
    private boolean dialogVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AsyncTask.init();
        mFragmentManager = getActivity().getSupportFragmentManager();
        LoginManager.getInstance().addObserver(this);

        ImageLoaderWrapper.clearMemoryCache();
        // Loads the publication-type payload level before any view is created, so resources
        // resolved later can use it.
        VisorApp.getInstance().config.loadPayloadInLevel(ResourceResolver.Level.PUBLICATION_TYPE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // The checks run in order: missing kiosk URL, then the forced-update preference, then
        // connectivity. The kiosk layout is inflated only when all three pass, and each failure
        // returns an ErrorCustomView with its own resolved text.
        if (AppConfig.getInstance().getQuioscoUrl() == null) {
            String textError = ResourceResolver.getTextByLevel("error_no_hay_quiosco");
            return new ErrorCustomView(getContext(), container, textError);
        } else if (sharedPreferences.getBoolean("key_must_update_app", false)) {
            // The store page link is built from this app's package name and becomes the action of
            // the update error view.
            String link = "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
            String textUpdate = ResourceResolver.getTextByLevel("text_dialog_update_text");
            String buttonTitle = ResourceResolver.getTextByLevel("text_dialog_update_button");
            return new ErrorCustomView(getContext(), container, textUpdate, link, buttonTitle);
        } else if (!NetworkUtils.isConnected()) {
            String textNoConnection = ResourceResolver.getTextByLevel("text_disconnected_info");
            String buttonTitle = ResourceResolver.getTextByLevel("text_refresh_title");
            // Passes the fixed key "key_restart" where the update case passes its link, paired
            // with the refresh button title.
            return new ErrorCustomView(getContext(), container, textNoConnection, "key_restart", buttonTitle);
        } else {
            return inflater.inflate(R.layout.fragment_cabecera, container, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        dialogVisible = false;
        mHomeTapped = false;
        mIsOpeningActivity = false;
        mBackTapped = false;
        ImageLoaderWrapper.resume();

        MetricUtils.sendEventKioskInteraction(true, "single");
        MetricUtils.initEventVisitKioskEnd();
    }

    @Override
    public void onPause() {
        super.onPause();
        ImageLoaderWrapper.pause();

        if (VisorApp.getManager().isMultiKiosk()) {
            // With several kiosks, the visit-end event is skipped only when back was tapped
            // without a home tap or an activity launch. With a single kiosk it is sent on every
            // pause.
            if (mHomeTapped || mIsOpeningActivity || !mBackTapped) {
                MetricUtils.sendEventVisitKioskEnd("single");
            }
        } else {
            MetricUtils.sendEventVisitKioskEnd("single");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        LoginManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void startActivity(Intent intent) {
        // The flag is set before delegating, so the pause that follows the launch already sees it.
        mIsOpeningActivity = true;
        super.startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // When the view is not a SingleViewPage, mSingleViewPage keeps its earlier value, while
        // mBillingItems is still replaced by this view's tag.
        if (SingleViewPage.class.isInstance(v)) {
            mSingleViewPage = (SingleViewPage) v;
        } else {
            Log.e(LOG_TAG, "La vista no es instancia de SingleViewPage.");
        }
        menu.setHeaderTitle("Compras disponibles");
        mBillingItems = (BillingItems) v.getTag();
        if (mBillingItems != null) {
            List<String> subs = mBillingItems.getOriginalIdForType("subs");
            List<String> inapps = mBillingItems.getOriginalIdForType("inapp");

            if (subs != null) {
                for (int itemId = 0; itemId < subs.size(); itemId++) {
                    String item = subs.get(itemId);
                    // Subscriptions take ids 0 to n-1 with order id+1. With two subscriptions and
                    // three single purchases, the subscriptions get ids 0 and 1 (orders 1 and 2).
                    menu.add(0, itemId, itemId + 1, "Suscripci\u00f3n: " + item);
                }
            }
            if (inapps != null) {
                int diff;
                if (subs != null)
                    diff = subs.size();
                else
                    diff = 0;

                for (int i = 0; i < inapps.size(); i++) {
                    String item = inapps.get(i);
                    // Single purchases continue after the subscriptions. In the two-plus-three
                    // example, i of 0 to 2 plus diff 2 gives ids 2, 3 and 4 with orders 3, 4 and
                    // 5, so ids never clash.
                    int itemId = i + diff;
                    menu.add(0, itemId, itemId + 1, "Compra individual: " + item);
                }
            }
        }
    }

    /**
     * Reads mBillingItems and mSingleViewPage from the last context menu. The SKU is chosen by
     * typePurchase. The loading dialog shown here is dismissed in both callbacks before the page
     * is told the result.
     */
    public void purchase(String typePurchase, String typeButton) {
        final Publication pub = mBillingItems.getPublication();
        final SkuDetails details = mBillingItems.getDetail(typePurchase);
        LoadingDialogFragment.show(mFragmentManager);

        VisorBillingService.getInstance().purchaseSKU(details, pub, new VisorBillingService.AdapterBillingServiceCallback() {
            @Override
            public void onError(IabResult result, String sku, Throwable throwable) {

                LoadingDialogFragment.dismissDialogFragment(mFragmentManager);
                // The error text is formatted with the SKU, or with an empty string when no
                // details were found. The store response code is passed on to the page.
                String errorMessage = String.format(ResourceResolver.getTextByLevel("text_fatal_error_billing"), (details != null ? details.getSku() : ""));
                mSingleViewPage.purchased(false, errorMessage, null, result.getResponse());
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                LoadingDialogFragment.dismissDialogFragment(mFragmentManager);
                PURCHASE_TYPE purchaseType;
                // A "subs" type maps to a store subscription. Otherwise the publication decides
                // between consumable and non-consumable in-app types.
                if (details.getType().equals("subs")) {
                    purchaseType = PURCHASE_TYPE.STORE_SUBSCRIPTION;
                } else if (VisorBillingService.skuIsConsumable(details.getSku(), pub)) {
                    purchaseType = PURCHASE_TYPE.INAPP_CONSUMABLE;
                } else {
                    purchaseType = PURCHASE_TYPE.INAPP_NONCONSUMABLE;
                }
                mSingleViewPage.purchased(true, null, purchaseType, 0);
            }
        }, typeButton);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        MetricUtils.sendEventKioskInteraction(true, "single");
    }

    @Override
    public void update(Observable observable, Object args) {
        if ((observable instanceof CabeceraObservable || observable instanceof AppEnterForeground)) {
            AppConfig appConfig = AppConfig.getInstance();
            // A non-positive reloginTime turns off the timed relogin. It also runs only while a
            // user is logged in.
            int minutes = appConfig.getOptionValueInteger("reloginTime", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
            if (minutes > 0 && (LoginManager.getInstance().isLogged())) {
                long beforeCloseApp = SharedPreferencesWrapper.getTimeUserWentBackground();
                long now = System.currentTimeMillis();
                // Minutes are converted to milliseconds. A reloginTime of 30 gives 1,800,000 ms,
                // so after more than 30 minutes in the background login is run again.
                if ((now - beforeCloseApp) > (minutes * 60 * 1000)) {
                    Login currentLogin = LoginManager.getInstance().getCurrentLogin();
                    // Restores a Gigya session from the stored token and secret, when both exist,
                    // before reading the session back.
                    SecurePreferences mPreferences = new SecurePreferences(VisorApp.getInstance(), "gigya", GigyaAccountsListener.PREFERENCES_KEY, true);
                    String gigya_token = mPreferences.getString("key_gigya_token");
                    String gigya_secret = mPreferences.getString("key_gigya_secret");
                    if (gigya_token != null && gigya_secret != null) {
                        GSSession session = new GSSession(gigya_token, gigya_secret);
                        GSAPI.getInstance().setSession(session);
                    }
                    GSSession session = GSAPI.getInstance().getSession();
                    if (currentLogin != null || session != null) {
                        LoginManager.getInstance().login(currentLogin.getProfileData(), this);
                    }
                }
            }
        } else {
            final LoginManager loginManager = LoginManager.getInstance();
            // Any other observable is treated as LoginManager reporting a login result, with args
            // cast to an Integer response code.
            int responseCode = (Integer) args;

            // Dead login token
            if (responseCode == -2) {
                // Cerramos y limpiamos la sesion en Gigya
                if (AppConfig.getInstance().hasGigyaData()) {
                    GSAPI.getInstance().logout();
                }

                // Cerramos la sesion en el Visor, once its message and action are read: the logout
                // clears them.
                final String message = loginManager.getCurrentLogin().getMessage();
                // Both values are read before logout so they are still there for the toast and the
                // dialog decision.
                final int mAction = loginManager.getCurrentLogin().getmAction();
                loginManager.getCurrentLogin().logout();

                // When the fragment is detached, getActivity() is null, and the logout still
                // happens but no toast or dialog is shown.
                Activity uiActivity = getActivity();
                if (uiActivity != null) {
                    uiActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (message != null && !message.isEmpty()) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            }
                            // An action value of 1 opens the login dialog, which needs a
                            // ViewerPlusActivity host. Any other host makes this Runnable throw on
                            // the UI thread.
                            if (mAction == 1) {
                                if (getActivity() instanceof ViewerPlusActivity) {
                                    ((ViewerPlusActivity) getActivity()).showLoginDialog(getFragmentManager());
                                } else {
                                    throw new RuntimeException("Parent Activity must be ViewerPlusActivity");
                                }
                            }
                        }
                    });
                }
            }
            // The observer is removed after every response code, so no later login results reach
            // this fragment until onCreate registers it again.
            loginManager.deleteObserver(this);
        }
    }

    /**
     * Used only as a marker type for the instanceof check in update().
     */
    private class CabeceraObservable extends Observable {
    }

    /**
     * Returns true when the permission is already granted. Otherwise it requests it with
     * requestCode and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    public boolean checkForPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, requestCode);
            return false;
        }
        return true;
    }

    /**
     * Posts to the main looper so the alert is built on the UI thread. Literal backslash-n
     * sequences in the login message become real line breaks, and dialogVisible stops a second
     * alert before the next resume.
     */
    private void showLoginSuccessDialog() {
        final Login login = LoginManager.getInstance().getCurrentLogin();
        if (login != null) {
            final String message = login.getMessage();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (message != null && !message.isEmpty() && !dialogVisible) {
                        String title = ResourceResolver.getTextByLevel("text_loginfragment_title");
                        final String editedMessage = message.replace("\\n", "\n");
                        UIUtils.showAlertDialog(getActivity(), title, editedMessage);
                        dialogVisible = true;
                    }
                }
            });
        }
    }

    /**
     * purchase() assigns only STORE_SUBSCRIPTION, INAPP_CONSUMABLE or INAPP_NONCONSUMABLE to the
     * page.
     */
    public enum PURCHASE_TYPE {
        STORE_SUBSCRIPTION, INT_SUBSCRIPTION, INAPP_CONSUMABLE, INAPP_NONCONSUMABLE, FREE
    }
}

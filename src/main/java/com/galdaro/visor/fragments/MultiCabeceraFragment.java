/*
 * Shows the multi-header kiosk screen. At view creation it picks one screen: an error view when
 * there is no kiosk URL, when an app update is required, or when the device is offline, or else
 * one of two layouts depending on the web-view setting. Lifecycle callbacks show and hide the
 * kiosk tab bar held by the activity, pause and resume image loading, refresh the toolbar logo and
 * send kiosk visit metrics. As an Observer it handles two kinds of notification: foreground and
 * internal events may trigger a server re-login, and any other observable's notification carries
 * an integer code that shows a success dialog or logs the user out.
 */
package com.galdaro.visor.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSSession;
import com.galdaro.R;
import com.galdaro.visor.activities.ViewerPlusActivity;
import com.galdaro.visor.application.VisorApp;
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

import java.util.Observable;
import java.util.Observer;

public class MultiCabeceraFragment extends Fragment implements Observer {
    private static final String LOG_TAG = MultiCabeceraFragment.class.getSimpleName();

    private LinearLayout mTabBar;
    private ImageView mKioskImageView;
    private TextView mKioskTextView;
    private ImageView mDownloadsImageView;
    private TextView mDownloadsTextView;

    private Toolbar mToolbar;

    /**
     * When true, onPause skips the kiosk visit end event; onResume sets it back to false.
     */
    private boolean mIsOpeningCabecera;

    /**
     * Limits the login success alert to one per resume: it is set after the alert is shown and
     * cleared in onResume.
     */
    private boolean dialogVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar belongs to the host activity's layout, not to this fragment's view, so it is
        // null when the activity has none; onResume checks for that.
        mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Forces the refresh action visible; this callback only runs because onCreateView calls
        // setHasOptionsMenu(true).
        menu.findItem(R.id.item_refresh).setVisible(true);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The tab bar also lives in the activity layout, and its views are resolved only when the
        // kiosk tab is enabled, so the mTabBar null checks in onDetach and onResume skip tab
        // handling otherwise.
        if (AppConfig.getInstance().isKioskTabEnabled()) {
            mTabBar = (LinearLayout) getActivity().findViewById(R.id.kiosk_tab);
            mKioskImageView = (ImageView) mTabBar.findViewById(R.id.kiosk_tab_kiosk_imageView);
            mKioskTextView = (TextView) mTabBar.findViewById(R.id.kiosk_tab_kiosk_textView);
            mDownloadsImageView = (ImageView) mTabBar.findViewById(R.id.kiosk_tab_downloads_imageView);
            mDownloadsTextView = (TextView) mTabBar.findViewById(R.id.kiosk_tab_downloads_textView);
        }

        setHasOptionsMenu(true);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The checks run in a fixed order: a missing kiosk URL wins over a required update, which
        // wins over lost connectivity; only when all three pass is a real layout inflated.
        if (AppConfig.getInstance().getQuioscoUrl() == null) {
            String text = ResourceResolver.getTextByLevel("error_no_hay_quiosco");
            return new ErrorCustomView(getContext(), container, text);
        } else if (preferences.getBoolean("key_must_update_app", false)) {
            // Builds the store page address for this app from its package name, which the update
            // button then opens.
            String link = "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
            String text = ResourceResolver.getTextByLevel("text_dialog_update_text");
            String textButton = ResourceResolver.getTextByLevel("text_dialog_update_button");
            return new ErrorCustomView(getContext(), container, text, link, textButton);
        } else if (!NetworkUtils.isConnected()) {
            String text = ResourceResolver.getTextByLevel("text_disconnected_info");
            String textButton = ResourceResolver.getTextByLevel("text_refresh_title");
            // Passes "key_restart" in the slot where the update branch passes the store link,
            // paired with a refresh button label.
            return new ErrorCustomView(getContext(), container, text, "key_restart", textButton);
        } else {
            if (AppConfig.getInstance().isMulticabeceraWebView()) {
                return inflater.inflate(R.layout.fragment_multicabecera_webview, container, false);
            } else {
                return inflater.inflate(R.layout.fragment_multicabecera, container, false);
            }
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // The tab bar outlives this fragment because the activity owns it, so it is hidden here;
        // onResume shows it again.
        if (mTabBar != null) {
            mTabBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Image loading stays paused while the fragment is not in the foreground and is resumed in
        // onResume.
        ImageLoaderWrapper.pause();
        if (!mIsOpeningCabecera)
            MetricUtils.sendEventVisitKioskEnd("mosaic");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sends the same kiosk interaction event that onResume sends, so a rotation is also
        // counted as an interaction.
        MetricUtils.sendEventKioskInteraction(false, "mosaic");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mTabBar != null) {
            mTabBar.setVisibility(View.VISIBLE);
            // Marks the kiosk tab as selected and the downloads tab as unselected.
            UIUtils.tintSelectedTab(mKioskImageView, mKioskTextView);
            UIUtils.cleanUnselectedTab(mDownloadsImageView, mDownloadsTextView);
        }

        if (mToolbar != null) {
            // Same logo lookup as updateToolbarIcon; if no logo is resolved, the toolbar keeps its
            // current image.
            Drawable logo = UIUtils.getToolbarLogo(getContext(), "toolbar_logo_kiosk", ResourceResolver.Level.GLOBAL_PAYLOAD);
            if (logo != null) {
                ((ImageView) mToolbar.findViewById(R.id.toolbar_logo_imageView)).setImageDrawable(logo);
            }
        }

        // Clears the dialog guard so the next login success notification can show an alert again.
        dialogVisible = false;
        ImageLoaderWrapper.resume();
        mIsOpeningCabecera = false;
        /** Se reinicia el EventManager */
        VisorApp.getInstance().startEventManager();
        MetricUtils.sendEventKioskInteraction(false, "mosaic");
        // Starts the visit that onPause later closes with sendEventVisitKioskEnd, unless
        // mIsOpeningCabecera is set.
        MetricUtils.initEventVisitKioskEnd();

    }


    /**
     * Metodo Observer para observar eventos AppEnterForeground desde la MainActivity y cuando el usuario se loguee
     *
     * @param o
     * @param arg
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof AppEnterForeground || o instanceof MulticabeceraObservable) {
            /** LÓGICA PARA AFRONTAR LA REAUTENTICACION DE USUARIO */
            int timeToClose = AppConfig.getInstance().getOptionValueInteger("reloginTime", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
            // An AppEnterForeground event needs a positive relogin time and a logged-in user,
            // while a MulticabeceraObservable event skips both checks.
            if ((timeToClose > 0 && LoginManager.getInstance().isLogged()) || o instanceof MulticabeceraObservable) {
                long backGroundTime = SharedPreferencesWrapper.getTimeUserWentBackground();
                long currentTime = System.currentTimeMillis();
                // Example: with a background time T and a relogin time of 30, returning at T plus
                // 40 minutes gives 2,400,000 > 1,800,000, so the server login runs.
                if ((currentTime - backGroundTime) > timeToClose * 60 * 1000 || o instanceof MulticabeceraObservable) {
                    /** Se lanza la llamada a servidor si ha pasado el tiempo
                     *  o si se entra por primera vez a la multicabecera (sin llamar a servidor el login es falso)*/
                    LoginManager loginManager = LoginManager.getInstance();
                    Login currentLogin = loginManager.getCurrentLogin();

                    // Loads the stored Gigya token and secret so that a session saved earlier is
                    // put back into the SDK before the session check below.
                    SecurePreferences securePreferences = new SecurePreferences(VisorApp.getInstance(), "gigya", GigyaAccountsListener.PREFERENCES_KEY, true);
                    String gigyaToken = securePreferences.getString("key_gigya_token");
                    String gigyaSecret = securePreferences.getString("key_gigya_secret");

                    // The session is replaced only when both values are stored; otherwise the
                    // session already held by the SDK is checked as it is.
                    if (gigyaToken != null && gigyaSecret != null)
                        GSAPI.getInstance().setSession(new GSSession(gigyaToken, gigyaSecret));
                    GSSession session = GSAPI.getInstance().getSession();

                    // Re-login needs both a current login and a session, and it passes this
                    // fragment as the observer, so the result comes back through the else branch
                    // of update.
                    if (currentLogin != null && session != null) {
                        LoginManager.getInstance().login(currentLogin.getProfileData(), this);
                    }
                }
            }
        } else {
            /** LÓGICA PARA DETECTAR SI SE HA LOGUEADO UN USUARIO */
            final LoginManager loginManager = LoginManager.getInstance();

            // The argument must be an Integer code: 1 shows the success dialog, -2 logs out, and
            // any other value only unregisters the observer.
            int notificatoionType = (int) arg;
            switch (notificatoionType) {
                case 1:
                    showLoginSuccessDialog();
                    break;
                case -2:
                    // Se realiza logout en Gigya si se hizo el Login mediante este
                    if (AppConfig.getInstance().hasGigyaData()) {
                        GSAPI.getInstance().logout();
                    }

                    // Se realiza el logout en el LoginManager
                    LoginManager.getInstance().getCurrentLogin().logout();

                    // The toast and dialog must run on the UI thread, and they are skipped when
                    // the fragment is no longer attached.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Login currentLogin = loginManager.getCurrentLogin();
                                String message = currentLogin.getMessage();
                                int action = currentLogin.getmAction();

                                if (message != null && !message.isEmpty()) {
                                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                                }

                                // Action 1 reopens the login dialog, which only a
                                // ViewerPlusActivity host can show; any other host throws.
                                if (action == 1) {
                                    if (getActivity() instanceof ViewerPlusActivity) {
                                        ((ViewerPlusActivity) getActivity()).showLoginDialog(getFragmentManager());
                                    } else {
                                        throw new RuntimeException("Parent Activity must be ViewerPlusActivity");
                                    }
                                }
                            }
                        });
                    }

                    break;
            }

            // Unregisters after every code, so each login call passes at most one result to this
            // fragment.
            loginManager.deleteObserver(this);
        }

    }

    /**
     * Reads the login message on the calling thread and posts the alert to the main looper; the
     * dialogVisible check and update also run there, and a literal "\n" in the message becomes a
     * line break.
     */
    private void showLoginSuccessDialog() {
        final LoginManager loginManager = LoginManager.getInstance();
        Login currentLogin = loginManager.getCurrentLogin();
        if (currentLogin != null) {
            final String message = currentLogin.getMessage();
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (message != null && !message.isEmpty() && !dialogVisible) {
                        String title = ResourceResolver.getTextByLevel("text_loginfragment_title");
                        String textMessage = message.replace("\\n", "\n");
                        //Show AlertDialog with title and message
                        UIUtils.showAlertDialog(getContext(), title, textMessage );
                        dialogVisible = true;
                    }
                }
            });
        }
    }

    /**
     * Its type is what update checks to force a re-login without the time or logged-in checks.
     */
    private class MulticabeceraObservable extends Observable {
    }

    /**
     * Sets the kiosk logo and shows the refresh action on any toolbar without needing a fragment
     * instance; it does nothing for a null toolbar.
     */
    public static void updateToolbarIcon(Context context, Toolbar toolbar) {
        if (toolbar != null) {
            Drawable logo = UIUtils.getToolbarLogo(context, "toolbar_logo_kiosk", ResourceResolver.Level.GLOBAL_PAYLOAD);
            if (logo != null) {
                ((ImageView) toolbar.findViewById(R.id.toolbar_logo_imageView)).setImageDrawable(logo);
            }
            /** Se muestra el icono de reload en la toolbar */
            ActionMenuItemView menuItem = (ActionMenuItemView) toolbar.findViewById(R.id.item_refresh);
            if (menuItem != null) {
                menuItem.setVisibility(View.VISIBLE);
            }
        }
    }
}

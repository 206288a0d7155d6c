/*
 * Bridges Gigya account events to the app's own login. On a Gigya login it saves the session token
 * and secret in the encrypted "gigya" preferences and copies the account UID and profile fields
 * into shared preferences. It then runs a background backend login through LoginManager, keyed on
 * the UID. LoginManager results reach update as integer codes. Those codes dismiss the loading
 * dialog, swap fragments or show alerts on the current activity's UI thread. A Gigya logout is
 * passed to LoginManager, and its success code clears both stores and puts the Gigya login screen
 * back.
 */
package com.galdaro.visor.loginmanager.gigya;

import android.os.AsyncTask;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.gigya.socialize.GSKeyNotFoundException;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSPluginFragment;
import com.gigya.socialize.android.GSSession;
import com.gigya.socialize.android.event.GSAccountsEventListener;
import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.fragments.LoadingDialogFragment;
import com.galdaro.visor.fragments.LoggedGigyaFragment;
import com.galdaro.visor.loginmanager.Login;
import com.galdaro.visor.loginmanager.LoginManager;
import com.galdaro.visor.loginmanager.profiledata.UserPasswordProfile;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.SecurePreferences;
import com.galdaro.visor.utils.SharedPreferencesWrapper;
import com.galdaro.visor.utils.UIUtils;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class GigyaAccountsListener implements GSAccountsEventListener, Observer {

    private static final String LOG_TAG = GigyaAccountsListener.class.getSimpleName();
    /**
     * The secret of the "gigya" preferences, where the session token is written and read.
     */
    public static final String PREFERENCES_KEY = "SECURE_PREFS_KEY_PLACEHOLDER";

    /**
     * Activity whose fragment manager and UI thread every callback uses; after updateActivity,
     * later callbacks go to the new activity.
     */
    private AppCompatActivity activity;

    public GigyaAccountsListener(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void updateActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLogin(GSObject gsObject, Object o) {
        // The loading dialog shown here stays up until update gets the success, login error or
        // HTTP error code, each of which dismisses it.
        LoadingDialogFragment.show(activity.getSupportFragmentManager());

        // cogemos la session
        GSSession session = GSAPI.getInstance().getSession();

        // y la guardamos para poder usarla posteriormente
        SecurePreferences preferences = new SecurePreferences(VisorApp.getInstance(), "gigya", PREFERENCES_KEY, true);

        // Token and secret are written before the profile parsing, so they are stored even when
        // the try block below stops early.
        preferences.put("key_gigya_token", session.getToken());
        preferences.put("key_gigya_secret", session.getSecret());

        // A missing key or unparsable profile JSON ends this block and leaves the later fields
        // unset, but the backend login below still starts.
        try {
            SharedPreferencesWrapper.setGigyaUID(gsObject.getString("UID"));

            String profileString = gsObject.getString("profile");
            JSONObject profileJson = new JSONObject(profileString);
            SharedPreferencesWrapper.setGigyaEmail(profileJson.optString("email"));
            // optString gives an empty string for absent keys, so firstName "X" with no lastName
            // stores "X " and a profile with neither stores a single space.
            SharedPreferencesWrapper.setGigyaUsername(profileJson.optString("firstName").concat(" ").concat(profileJson.optString("lastName")));
            SharedPreferencesWrapper.setGigyaNickname(profileJson.optString("nickname"));
            SharedPreferencesWrapper.setGigyaPhotoURL(profileJson.optString("photoURL"));
            SharedPreferencesWrapper.setGigyaProfileURL(profileJson.optString("profileURL"));
            SharedPreferencesWrapper.setGigyaThumbnailURL(profileJson.optString("thumbnailURL"));

        } catch (GSKeyNotFoundException | JSONException e) {
            e.printStackTrace();
        }

        // The backend login runs on an AsyncTask so the synchronous LoginManager call stays off
        // the UI thread, and onLogin returns at once.
        new AttachToRegularLoginFlow().execute(gsObject);
    }

    @Override
    public void onLogout(Object o) {
        // Passes this listener to LoginManager; the local cleanup happens in the LOGOUT_SUCCESS
        // branch of update.
        LoginManager.getInstance().logout(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Registers itself as an observer again on every notification, holding the LoginManager
        // monitor while it does so.
        final LoginManager loginManager = LoginManager.getInstance();
        synchronized (loginManager) {
            loginManager.addObserver(this);
        }

        // data must be a boxed Integer status code; codes not listed here are ignored.
        switch ((int) data) {
            case LoginManager.LOGIN_SUCCESS:
                LoadingDialogFragment.dismissDialogFragment(activity.getSupportFragmentManager());

                // View changes are posted through runOnUiThread so they run on the UI thread
                // whichever thread delivers the notification.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.content_frame, new LoggedGigyaFragment(), LoggedGigyaFragment.class.getSimpleName())
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                .commit();
                        // A non-empty login message is shown over the new fragment, with literal
                        // backslash-n sequences in the stored text turned into real line breaks.
                        Login currentLogin = loginManager.getCurrentLogin();
                        if (currentLogin != null) {
                            final String message = currentLogin.getMessage();
                            if (message != null && !message.isEmpty()) {
                                final String dialogTitle = ResourceResolver.getTextByLevel("text_loginfragment_title");
                                final String replacedMessage = message.replace("\\n", "\n");
                                UIUtils.showAlertDialog(activity, dialogTitle, replacedMessage);
                            }
                        }
                    }
                });
                break;
            case LoginManager.LOGIN_ERROR:
                LoadingDialogFragment.dismissDialogFragment(activity.getSupportFragmentManager());
                // Read now, before the Runnable runs; unlike the success branch, this assumes
                // getCurrentLogin is not null.
                final String message = loginManager.getCurrentLogin().getMessage();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null && !message.isEmpty()) {
                            final String dialogTitle = ResourceResolver.getTextByLevel("text_dialog_billing_warning");
                            final String replacedMessage = message.replace("\\n", "\n");
                            UIUtils.showAlertDialog(activity, dialogTitle, replacedMessage);
                        }
                    }
                });

                // Also ends the Gigya session, so a failed backend login does not leave the Gigya
                // side signed in.
                GSAPI.getInstance().logout();

                break;
            case LoginManager.HTTP_ERROR:
                LoadingDialogFragment.dismissDialogFragment(activity.getSupportFragmentManager());

                // por seguridad hacemos logout de Gigya después de tener error por HTTP en el login de sistema
                GSAPI.getInstance().logout();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final String dialogTitle = ResourceResolver.getTextByLevel("text_loginfragment_title");
                        // The HTTP error alert shows a fixed resource text, not a message from the
                        // login.
                        final String replacedMessage = ResourceResolver.getTextByLevel("literal_login_error_http");
                        UIUtils.showAlertDialog(activity, dialogTitle, replacedMessage);
                    }
                });

                break;
            case LoginManager.LOGOUT_SUCCESS:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the UID and profile fields and the stored token and secret, then
                        // adds a fresh login plugin fragment, with no plugin listener, to
                        // content_frame.
                        SharedPreferencesWrapper.clearGigyaData();
                        SecurePreferences securePreferences = new SecurePreferences(VisorApp.getInstance(), "gigya", PREFERENCES_KEY, true);
                        securePreferences.clear();

                        GSObject obj = new GSObject();
                        obj.put("screenSet", AppConfig.getInstance().getGigyaRegistrationLoginScreen());
                        GSPluginFragment fragment = GigyaFragmentChooser.getGigyaLoginFragment(null);
                        activity.getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.content_frame, fragment)
                                .commit();
                    }
                });
                break;
        }
    }

    private class AttachToRegularLoginFlow extends AsyncTask<GSObject, Void, String> {

        @Override
        protected String doInBackground(GSObject... params) {
            // login backend
            GSObject gsObject = params[0];
            try {
                // The backend profile uses the Gigya UID as user and an empty string as password,
                // and this listener goes along with it.
                String uid = gsObject.getString("UID");
                String loginToken = "";
                UserPasswordProfile prof = new UserPasswordProfile(uid, loginToken);
                LoginManager.getInstance().loginSync(prof, GigyaAccountsListener.this);
            } catch (GSKeyNotFoundException e) {
                e.printStackTrace();
            }

            // The String result is not used, and this method always returns null.
            return null;
        }
    }

}

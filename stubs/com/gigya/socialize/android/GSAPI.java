// Stand-in for the Gigya SDK's GSAPI (a sign-in service, not rebuilt here): holds the API key,
// the session and the listeners. There is no session until GSPluginFragment's form signs in;
// logout() drops the session and tells the listeners. No request leaves the device.
package com.gigya.socialize.android;

import android.content.Context;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.event.GSAccountsEventListener;
import com.gigya.socialize.android.event.GSSocializeEventListener;

public class GSAPI {

    public enum LoginBehavior {
        WEBVIEW_DIALOG
    }

    private static final GSAPI sInstance = new GSAPI();

    private String mApiKey;
    private GSSession mSession;
    private GSSocializeEventListener mSocializeEventListener;
    private GSAccountsEventListener mAccountsEventListener;

    public static GSAPI getInstance() {
        return sInstance;
    }

    public void initialize(Context context, String apiKey, String server) {
        mApiKey = apiKey;
    }

    public String getAPIKey() {
        return mApiKey;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
    }

    public GSSession getSession() {
        return mSession;
    }

    public void setSession(GSSession session) {
        mSession = session;
    }

    public GSSocializeEventListener getSocializeEventListener() {
        return mSocializeEventListener;
    }

    public void setSocializeEventListener(GSSocializeEventListener listener) {
        mSocializeEventListener = listener;
    }

    public GSAccountsEventListener getAccountsEventListener() {
        return mAccountsEventListener;
    }

    public void setAccountsEventListener(GSAccountsEventListener listener) {
        mAccountsEventListener = listener;
    }

    public boolean handleAndroidPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    /** Called by GSPluginFragment when its form is submitted. */
    void login(GSSession session, String provider, GSObject user) {
        mSession = session;
        if (mSocializeEventListener != null) {
            mSocializeEventListener.onLogin(provider, user, null);
        }
        if (mAccountsEventListener != null) {
            mAccountsEventListener.onLogin(user, null);
        }
    }

    public void logout() {
        mSession = null;
        if (mSocializeEventListener != null) {
            mSocializeEventListener.onLogout(null);
        }
        if (mAccountsEventListener != null) {
            mAccountsEventListener.onLogout(null);
        }
    }
}

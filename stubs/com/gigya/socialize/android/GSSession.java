// Stand-in for the Gigya SDK's GSSession (the sign-in service can't be had here): a token and
// secret pair, valid when both are non-empty.
package com.gigya.socialize.android;

import android.text.TextUtils;

public class GSSession {

    private final String mToken;
    private final String mSecret;

    public GSSession(String token, String secret) {
        mToken = token;
        mSecret = secret;
    }

    public String getToken() {
        return mToken;
    }

    public String getSecret() {
        return mSecret;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(mToken) && !TextUtils.isEmpty(mSecret);
    }
}

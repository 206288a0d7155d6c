// Stand-in for the Gigya SDK's socialize listener (the sign-in service can't be had here): told
// by GSAPI when a user signs in or out; connections are never added or removed here.
package com.gigya.socialize.android.event;

import com.gigya.socialize.GSObject;

public interface GSSocializeEventListener {

    void onLogin(String provider, GSObject user, Object context);

    void onLogout(Object context);

    void onConnectionAdded(String provider, GSObject user, Object context);

    void onConnectionRemoved(String provider, Object context);
}

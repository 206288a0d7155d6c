// Stand-in for the Gigya SDK's accounts listener (the sign-in service can't be had here): told by
// GSAPI when a user signs in or out.
package com.gigya.socialize.android.event;

import com.gigya.socialize.GSObject;

public interface GSAccountsEventListener {

    void onLogin(GSObject user, Object context);

    void onLogout(Object context);
}

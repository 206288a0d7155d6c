// Stand-in for the Facebook SDK (ad measurement, a service that is not rebuilt here):
// initializing it does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}

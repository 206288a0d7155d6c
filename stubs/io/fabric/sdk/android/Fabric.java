// Stand-in for Fabric (a crash-reporting service that is not rebuilt here): starting it with
// kits does nothing, so no crash is ever uploaded.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric sInstance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric();
        }
        return sInstance;
    }
}

// Stand-in for Crashlytics (a crash-reporting service that is not rebuilt here): a Fabric kit
// that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}

// Stand-in for Fabric's own AsyncTask (part of a crash-reporting service that is not rebuilt
// here): the app only calls init(), which has nothing to set up here.
package io.fabric.sdk.android.services.concurrency;

public abstract class AsyncTask {

    public static void init() {
    }
}

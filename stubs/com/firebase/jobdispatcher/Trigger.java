// Stand-in for the Firebase JobDispatcher (its Play services scheduler can't be had here): when a
// job runs. GooglePlayDriver runs it at the start of its execution window.
package com.firebase.jobdispatcher;

public final class Trigger {

    final int windowStartSeconds;

    private Trigger(int windowStartSeconds) {
        this.windowStartSeconds = windowStartSeconds;
    }

    public static Trigger executionWindow(int windowStartSeconds, int windowEndSeconds) {
        return new Trigger(windowStartSeconds);
    }
}

// Stand-in for the Firebase JobDispatcher (its Play services scheduler can't be had here): how long
// a job should stay scheduled. Jobs scheduled here live as long as the process.
package com.firebase.jobdispatcher;

public final class Lifetime {

    public static final int FOREVER = 2;

    private Lifetime() {
    }
}

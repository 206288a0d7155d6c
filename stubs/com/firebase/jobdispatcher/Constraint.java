// Stand-in for the Firebase JobDispatcher (its Play services scheduler can't be had here): the
// network a job needs, checked by GooglePlayDriver when the job is due.
package com.firebase.jobdispatcher;

public final class Constraint {

    public static final int ON_UNMETERED_NETWORK = 1;
    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {
    }
}

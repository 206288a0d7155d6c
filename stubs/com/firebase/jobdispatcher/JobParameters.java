// Stand-in for the Firebase JobDispatcher (its Play services scheduler can't be had here): the run
// a JobService is asked to do; the app only passes it on.
package com.firebase.jobdispatcher;

public final class JobParameters {

    JobParameters() {
    }
}

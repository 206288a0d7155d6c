// Stand-in for the Firebase JobDispatcher (its Play services scheduler can't be had here): builds
// jobs and hands them to a Driver, which schedules them for real.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {

    private final Driver mDriver;

    public FirebaseJobDispatcher(Driver driver) {
        mDriver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void schedule(Job job) {
        mDriver.schedule(job);
    }

    public void cancel(String tag) {
        mDriver.cancel(tag);
    }
}

// Stand-in for the Firebase JobDispatcher (its Play services scheduler can't be had here): the
// part that puts a job into a scheduler; GooglePlayDriver is the one here.
package com.firebase.jobdispatcher;

public interface Driver {

    void schedule(Job job);

    void cancel(String tag);
}

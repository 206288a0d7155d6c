// Stand-in for the Firebase JobDispatcher's Google Play driver (Play services' scheduler can't be
// had here): schedules on a Handler of the main looper. At the start of a job's execution window it
// starts the job's service with JobService.ACTION_EXECUTE, if the job's network constraint holds
// then, and while the job is recurring it does so again every window start. A job with the tag of
// a scheduled one replaces it only when it is set to replace the current one; cancel drops the job
// of a tag. Jobs do not outlive the process. Jobs are scheduled from the main thread.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class GooglePlayDriver implements Driver {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> SCHEDULED = new HashMap<String, Runnable>();

    private final Context mContext;

    public GooglePlayDriver(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void schedule(final Job job) {
        Runnable current = SCHEDULED.get(job.tag);
        if (current != null) {
            if (!job.replaceCurrent) {
                return;
            }
            HANDLER.removeCallbacks(current);
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (constraintsHold(job)) {
                    mContext.startService(new Intent(JobService.ACTION_EXECUTE).setClass(mContext, job.service));
                }
                if (job.recurring) {
                    HANDLER.postDelayed(this, job.trigger.windowStartSeconds * 1000L);
                } else {
                    SCHEDULED.remove(job.tag);
                }
            }
        };
        SCHEDULED.put(job.tag, run);
        HANDLER.postDelayed(run, job.trigger.windowStartSeconds * 1000L);
    }

    @Override
    public void cancel(String tag) {
        Runnable current = SCHEDULED.remove(tag);
        if (current != null) {
            HANDLER.removeCallbacks(current);
        }
    }

    private boolean constraintsHold(Job job) {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        boolean connected = network != null && network.isConnected();
        for (int constraint : job.constraints) {
            if (constraint == Constraint.ON_ANY_NETWORK && !connected) {
                return false;
            }
            if (constraint == Constraint.ON_UNMETERED_NETWORK && (!connected || manager.isActiveNetworkMetered())) {
                return false;
            }
        }
        return true;
    }
}

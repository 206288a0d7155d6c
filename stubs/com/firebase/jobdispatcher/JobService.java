// Stand-in for the Firebase JobDispatcher (its Play services scheduler can't be had here): a
// Service that, each time GooglePlayDriver starts it with ACTION_EXECUTE, calls onStartJob. When
// onStartJob returns false the run is over and the service stops; when true, the work goes on and
// the service stays started until the job calls jobFinished. Nothing here stops a running job, so
// onStopJob is not called.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !ACTION_EXECUTE.equals(intent.getAction())
                || !onStartJob(new JobParameters())) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /** The job's work is done; the run ends and the service stops. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package com.galdaro.visor.services;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.Driver;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;
import com.galdaro.rsslibrary.RSSLibraryManager;
import com.galdaro.rsslibrary.database.DBContract;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.settings.NetworkPreference;
import com.galdaro.visor.settings.RssSyncPreference;

import java.util.List;

/**
 * Job that refreshes RSS channels in the background. It loads the enabled channels through a
 * CursorLoader and syncs them, but skips the run while the app is in the foreground.
 */
public class UpdateNewsService extends JobService implements Loader.OnLoadCompleteListener<Cursor>{

    /**
     * Reminder interval in seconds.
     */
    private static int REMINDER_INTERVAL_SECONDS;

    /**
     * Flex time of the execution window, in seconds.
     */
    private static int SYNC_FLEXTIME_SECONDS;

    /**
     * Used to set the job tag
     */
    private static String SCHEDULER_JOB_TAG;


    private static boolean sInitialized;

    private static final int LOADER_UPDATE_RSS_SERVICE = 122;

    private CursorLoader mLoader;
    private JobParameters mJob;

    public static void init(Context context){
        // The stored sync preference is in milliseconds, so it is divided by 1000 to get seconds;
        // for example "3600000" gives 3600. A non-numeric value throws NumberFormatException.
        REMINDER_INTERVAL_SECONDS = Integer.parseInt(RssSyncPreference.getPersistentValue(context)) / 1000;
        // The window ends 20% after it starts; for example 3600 gives 4320, so each run falls
        // between 3600 and 4320 seconds.
        SYNC_FLEXTIME_SECONDS = (int) (REMINDER_INTERVAL_SECONDS * 1.2f);

        // The package name is appended so each package schedules under its own tag.
        SCHEDULER_JOB_TAG = "com.galdaro.viewerplus.sync_rss_news" + context.getPackageName();
    }

    synchronized public static void createJobService(@NonNull final Context context, final boolean forceForRestart){

        // Scheduling happens once per process, unless forceForRestart is set. Nothing is scheduled
        // until sections and channels exist.
        if (AppConfig.getInstance().hasSectionsAndChannels() && (!sInitialized || forceForRestart)){
            init(context);
            Driver driver = new GooglePlayDriver(context);
            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(driver);

            // Reading the network preference here means a change only applies once the job is
            // scheduled again.
            int network = NetworkPreference.getPersistentValue(context) ? Constraint.ON_UNMETERED_NETWORK : Constraint.ON_ANY_NETWORK;

            Job myJob = dispatcher.newJobBuilder()
                    .setService(UpdateNewsService.class)
                    .setTag(SCHEDULER_JOB_TAG)
                    .setLifetime(Lifetime.FOREVER)
                    .setRecurring(true)
                    .setTrigger(Trigger.executionWindow(REMINDER_INTERVAL_SECONDS, SYNC_FLEXTIME_SECONDS))
                    .setReplaceCurrent(true)
                    .setConstraints(network)
                    .build();

            // "Manual" is stored as -1 ms: with no positive interval there is no background update.
            if (REMINDER_INTERVAL_SECONDS > 0) {
                dispatcher.schedule(myJob);
            } else {
                dispatcher.cancel(SCHEDULER_JOB_TAG);
            }
            sInitialized = true;
        }
    }

    @Override
    public boolean onStartJob(JobParameters job) {

        // Returning false while in the foreground tells the dispatcher no work is pending for this
        // run.
        if (!isAppOnForeground(getApplicationContext())){
            Log.d("JOBDISPATCHER", "Starting job");
            mJob = job;

            mLoader = new CursorLoader(
                    getApplicationContext(),
                    DBContract.ChannelEntry.CONTENT_URI,
                    null,
                    "enabled=1 AND (feedType=0 OR feedType=6)",
                    null,
                    "_id ASC"
            );

            mLoader.registerListener(LOADER_UPDATE_RSS_SERVICE, this);
            mLoader.startLoading();
            // True signals that work continues asynchronously in the loader.
            return true;
        }else{
            Log.d("JOBDISPATCHER", "Not executing job");
            return false;
        }

    }

    @Override
    public void onLoadComplete(Loader<Cursor> loader, Cursor data) {
        // The cursor is closed only after the sync has read it.
        RSSLibraryManager.getInstance(getApplicationContext()).syncChannelsFromCursor(null, data);
        data.close();
        // The channels' syncs go on in the library's own thread.
        jobFinished(mJob, false);
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        if (mLoader != null){
            mLoader.cancelLoad();
        }
        // True asks the dispatcher to retry the interrupted job.
        return true;
    }

    @SuppressWarnings("deprecation")
    private static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}

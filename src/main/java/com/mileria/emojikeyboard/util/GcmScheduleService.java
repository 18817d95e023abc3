/*
 * Runs a periodic daily job that needs some network and fetches the action keywords and then the
 * analytics config into shared preferences. scheduleAllTasks registers it under REFRESH_JOB_ID;
 * the system later calls onStartJob, which does both fetches on a new thread and reports the end
 * with jobFinished.
 */
package com.mileria.emojikeyboard.util;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

/**
 * Refreshes the remote data once a day, when a network is there.
 */
public class GcmScheduleService extends JobService {

    public static final int REFRESH_JOB_ID = 1;

    public static void scheduleAllTasks(Context context) {
        JobScheduler scheduler = (JobScheduler) context
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling again would restart the day's wait, so a job already pending is kept.
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getId() == REFRESH_JOB_ID) {
                return;
            }
        }
        scheduler.schedule(new JobInfo.Builder(REFRESH_JOB_ID,
                new ComponentName(context, GcmScheduleService.class))
                .setPeriodic(AlarmManager.INTERVAL_DAY)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build());
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // The fetches do network work, so they run off the main thread; the job stays open until
        // they end.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both fetches share one try block, so if the keywords fetch fails, the config
                // fetch is skipped for this run.
                try {
                    RemoteDataClient.fetchActionKeywords(getApplicationContext());
                    RemoteDataClient.fetchAnalyticsConfig(getApplicationContext());
                } catch (Throwable throwable) {
                    DebugLog.logDebug("refresh failed: " + throwable);
                }
                // Called whether the fetches succeeded or not; false asks for no retry, and the
                // next daily run tries again.
                jobFinished(params, false);
            }
        }).start();
        // True tells the scheduler the work goes on after this method returns, until jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // True asks the system to reschedule a job that is stopped early; the worker thread is not
        // interrupted and still runs to its end.
        return true;
    }
}

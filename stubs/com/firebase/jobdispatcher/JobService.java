// Stand-in for Firebase JobDispatcher's JobService: a Service that FirebaseJobDispatcher starts with
// the job's tag; onStartCommand hands the job to onStartJob, and jobFinished stops the service.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    /** Returns true while work goes on elsewhere; jobFinished must then be called when it ends. */
    public abstract boolean onStartJob(JobParameters job);

    /** Returns true if the job should be run again. */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String tag = intent != null ? intent.getStringExtra(FirebaseJobDispatcher.EXTRA_TAG) : null;
        JobParameters job = new JobParameters(tag, startId);
        if (!onStartJob(job)) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /** The job has ended; a retry is not run by the stand-in. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        stopSelf(job.startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

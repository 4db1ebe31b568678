// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher: keeps the scheduled jobs by tag and,
// when a job's window opens, starts its JobService through the Android host (startService with the
// tag). A job runs when its window opens (Trigger); a recurring one again each time it reopens.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseJobDispatcher {

    public static final int CANCEL_RESULT_SUCCESS = 0;

    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";

    private static final String TAG = "FirebaseJobDispatcher";
    private static final Map<String, Scheduled> SCHEDULED = new LinkedHashMap<>();

    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        context = driver.context;
    }

    /** Stand-in hook: drops every scheduled job. */
    public static void reset() {
        synchronized (SCHEDULED) {
            for (Scheduled scheduled : SCHEDULED.values()) {
                scheduled.handler.removeCallbacks(scheduled);
            }
            SCHEDULED.clear();
        }
    }

    /** Stand-in hook: the tags of the jobs scheduled now. */
    public static Set<String> getScheduledTags() {
        synchronized (SCHEDULED) {
            return new TreeSet<>(SCHEDULED.keySet());
        }
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** A job under a tag already taken replaces the old one only if it asks to. */
    public void mustSchedule(Job job) {
        synchronized (SCHEDULED) {
            Scheduled old = SCHEDULED.get(job.tag);
            if (old != null) {
                if (!job.replaceCurrent) {
                    return;
                }
                old.handler.removeCallbacks(old);
            }
            Scheduled scheduled = new Scheduled(context, job);
            SCHEDULED.put(job.tag, scheduled);
            scheduled.handler.postDelayed(scheduled, job.trigger.windowStart * 1000L);
        }
        Log.i(TAG, "mustSchedule: " + job.tag);
    }

    public int cancel(String tag) {
        synchronized (SCHEDULED) {
            Scheduled scheduled = SCHEDULED.remove(tag);
            if (scheduled != null) {
                scheduled.handler.removeCallbacks(scheduled);
            }
        }
        Log.i(TAG, "cancel: " + tag);
        return CANCEL_RESULT_SUCCESS;
    }

    private static class Scheduled implements Runnable {

        final Handler handler = new Handler(Looper.getMainLooper());
        final Context context;
        final Job job;

        Scheduled(Context context, Job job) {
            this.context = context;
            this.job = job;
        }

        @Override
        public void run() {
            synchronized (SCHEDULED) {
                if (SCHEDULED.get(job.tag) != this) {
                    return;
                }
                if (job.recurring) {
                    handler.postDelayed(this, Math.max(job.trigger.windowStart, 1) * 1000L);
                } else {
                    SCHEDULED.remove(job.tag);
                }
            }
            Intent intent = new Intent(context, job.service);
            intent.putExtra(EXTRA_TAG, job.tag);
            Log.i(TAG, "run: " + job.tag);
            context.startService(intent);
        }
    }
}

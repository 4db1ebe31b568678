package com.drarora.clashfox.utils;

import android.content.Context;

import com.drarora.clashfox.service.ClashJobService;
import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;

/**
 * Schedules ClashJobService, which listens for new chats and messages while ClashService is not
 * running. ClashService schedules it when it stops with an account and cancels it when it starts.
 */
public final class FirebaseUtils {

    private static final String JOB_TAG = "clash-job-service";
    /** The job runs again every 15 to 30 minutes (seconds). */
    private static final int JOB_WINDOW_START = 15 * 60;
    private static final int JOB_WINDOW_END = 30 * 60;

    private FirebaseUtils() {
        throw new AssertionError();
    }

    public static void scheduleJob(Context context) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        Job job = dispatcher.newJobBuilder()
                .setService(ClashJobService.class)
                .setTag(JOB_TAG)
                .setRecurring(true)
                // Kept over a reboot; the manifest holds RECEIVE_BOOT_COMPLETED.
                .setLifetime(Lifetime.FOREVER)
                .setTrigger(Trigger.executionWindow(JOB_WINDOW_START, JOB_WINDOW_END))
                .setReplaceCurrent(true)
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .build();
        dispatcher.mustSchedule(job);
    }

    public static void cancelJob(Context context) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        dispatcher.cancel(JOB_TAG);
    }
}

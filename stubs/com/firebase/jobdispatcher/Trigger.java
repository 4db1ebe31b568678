// Stand-in for Firebase JobDispatcher's Trigger: makes JobTriggers.
package com.firebase.jobdispatcher;

public final class Trigger {

    private Trigger() {
    }

    /** Runs the job between windowStart and windowEnd seconds from now (the stand-in takes the start). */
    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0 || windowEnd < windowStart) {
            throw new IllegalArgumentException("Bad execution window: " + windowStart + ", " + windowEnd);
        }
        return new JobTrigger(windowStart, windowEnd);
    }
}

// Stand-in for Firebase JobDispatcher's JobTrigger: when a job runs, as a window of seconds after
// it is scheduled.
package com.firebase.jobdispatcher;

public class JobTrigger {

    final int windowStart;
    final int windowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }
}

// Stand-in for Firebase JobDispatcher's JobParameters: the job a JobService is started for.
package com.firebase.jobdispatcher;

public class JobParameters {

    private final String tag;
    final int startId;

    JobParameters(String tag, int startId) {
        this.tag = tag;
        this.startId = startId;
    }

    public String getTag() {
        return tag;
    }
}

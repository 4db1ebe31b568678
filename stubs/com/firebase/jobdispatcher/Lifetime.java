// Stand-in for Firebase JobDispatcher's Lifetime: how long a scheduled job is kept. The stand-in has
// no reboots, so a job is kept until it is cancelled or has run.
package com.firebase.jobdispatcher;

public final class Lifetime {

    public static final int FOREVER = 2;

    private Lifetime() {
    }
}

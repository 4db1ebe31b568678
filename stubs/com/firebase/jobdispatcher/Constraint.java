// Stand-in for Firebase JobDispatcher's Constraint: device conditions a job asks for. The stand-in
// runs the job regardless.
package com.firebase.jobdispatcher;

public final class Constraint {

    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {
    }
}

// Stand-in for Firebase JobDispatcher's GooglePlayDriver: the driver that holds the app's Context,
// through which FirebaseJobDispatcher starts the scheduled JobServices.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {

    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}

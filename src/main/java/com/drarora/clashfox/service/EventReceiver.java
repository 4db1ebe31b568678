/*
 * Forwards each broadcast it receives to ClashService, keeping the broadcast's action. It does so
 * only when the action is "ui" or PreferenceBackend reports an active user.
 */
package com.drarora.clashfox.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.drarora.clashfox.persistence.PreferenceBackend;

/**
 * Starts the clash service when a broadcast arrives.
 */
public class EventReceiver  extends BroadcastReceiver {

private static final String TAG = EventReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e(TAG, "onReceive");
        Intent startServiceIntent = new Intent(context, ClashService.class);
        // A null action becomes "other", so the service always gets a non-null action.
        startServiceIntent.setAction(intent.getAction()!=null?intent.getAction():"other");

        if("ui".equals(intent.getAction()) || PreferenceBackend.hasActiveUser(context)){
            // From Android O on, background service starts need startForegroundService, and the
            // started service must then promote itself to the foreground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(startServiceIntent);
            } else {
                context.startService(startServiceIntent);
            }
        }

    }
}

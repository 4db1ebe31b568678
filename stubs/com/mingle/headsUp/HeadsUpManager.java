// Stand-in for com.mingle.headsUp.HeadsUpManager (the HeadsUp notification library, not served by
// the registry): posts a HeadsUp through the system NotificationManager.
package com.mingle.headsUp;

import android.app.NotificationManager;
import android.content.Context;

public class HeadsUpManager {

    private final NotificationManager notificationManager;

    private HeadsUpManager(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static HeadsUpManager getInstant(Context context) {
        return new HeadsUpManager(context.getApplicationContext());
    }

    public void notify(int id, HeadsUp headsUp) {
        notificationManager.notify(id, headsUp.getNotification());
    }
}

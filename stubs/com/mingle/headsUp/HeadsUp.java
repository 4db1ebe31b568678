// Stand-in for com.mingle.headsUp.HeadsUp (the HeadsUp notification library, not served by the
// registry): a notification built with high priority so the system shows it as a heads-up
// notification; HeadsUpManager posts it through the NotificationManager.
package com.mingle.headsUp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class HeadsUp {

    /** Channel the heads-up notifications are posted on (Android 8 and later). */
    static final String CHANNEL_ID = "heads_up";

    private final Notification notification;
    private boolean sticky;

    HeadsUp(Notification notification) {
        this.notification = notification;
    }

    /** A sticky heads-up is not removed by "clear all"; it stays until it is opened. */
    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    Notification getNotification() {
        if (sticky) {
            notification.flags |= Notification.FLAG_NO_CLEAR;
        } else {
            notification.flags &= ~Notification.FLAG_NO_CLEAR;
        }
        return notification;
    }

    public static class Builder extends NotificationCompat.Builder {

        public Builder(Context context) {
            super(context, CHANNEL_ID);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                            "Heads-up", NotificationManager.IMPORTANCE_HIGH));
                }
            }
            setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        public HeadsUp buildHeadUp() {
            return new HeadsUp(build());
        }
    }
}

/*
 * Feeds data messages straight into FirebaseMessagingClashService.onMessageReceived and checks
 * three results: storage through Steps.storedNotifications, the tray through the shadow
 * NotificationManager, and the list of a notification centre that is already open. Turning
 * notifications off in settings removes only the tray entry. An unrecognised notification_type is
 * neither stored nor shown, and a token refresh updates the account held by the host's service.
 * The last test covers the launcher intent a tray tap brings, first on a fresh start and then
 * delivered to the running app.
 */
package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.ClashNotification;
import com.drarora.clashfox.service.FirebaseInstanceIDClashService;
import com.drarora.clashfox.service.FirebaseMessagingClashService;
import com.drarora.clashfox.ui.activity.HomeActivity;
import com.drarora.clashfox.ui.activity.NotificationCenterActivity;
import com.drarora.clashfox.ui.activity.PendingRequestActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A push message is stored, shown and listed in the open notification centre; a new token reaches ClashService. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void pushIsStoredAndShownAndTokenReachesService() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        // The centre is started before the push so the test can check that an open list picks up
        // the new entry.
        Activity center = host.start(new Intent(AppHost.context(), NotificationCenterActivity.class));

        RemoteMessage message = push();
        host.settle();
        List<ClashNotification> stored = Steps.storedNotifications();
        assertEquals(1, stored.size());
        // The stored uid is the RemoteMessage's message id, which is why push returns the message
        // it sent.
        assertEquals(message.getMessageId(), stored.get(0).getUid());
        assertEquals(ClashNotification.NotificationType.PENDING_REQUEST_ARRIVED, stored.get(0).getType());

        // 201 is the id under which this notification is posted; its extras carry the data
        // message's title and body, and its content intent opens PendingRequestActivity.
        Notification shown = shadowOf(notifications()).getNotification(201);
        assertEquals("New join request", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Cato wants to join", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(PendingRequestActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("[New join request]", NotificationCenterTest.titles((RecyclerView) center.findViewById(R.id.rv_ac_notification_center)).toString());

        // onTokenRefresh is called on a freshly created service; afterwards getFcmToken on the
        // service's account must equal the token FirebaseInstanceId reports.
        Robolectric.buildService(FirebaseInstanceIDClashService.class).create().get().onTokenRefresh();
        host.settle();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), host.service().getAccount().getFcmToken());
    }

    @Test
    public void pushIsStoredButNotShownWhenNotificationsAreOff() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        // commit writes synchronously, so the flag is in place before the message arrives.
        PreferenceManager.getDefaultSharedPreferences(AppHost.context()).edit().putBoolean("show_notification", false).commit();
        host.service();
        push();
        host.settle();
        assertEquals(1, Steps.storedNotifications().size());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void pushOfUnknownTypeIsDropped() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        host.service();
        Map<String, String> data = new HashMap<>();
        // The type is not one the app recognises, and the message carries no title or body either.
        data.put("notification_type", "CLAN_GAMES_STARTED");
        Robolectric.buildService(FirebaseMessagingClashService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("clashfox").setData(data).build());
        host.settle();
        assertTrue(Steps.storedNotifications().isEmpty());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    /** A tapped tray notification opens the launcher with the push's data: an unknown type is ignored, a new tap is read. */
    @Test
    public void trayTapIsReadByTheRunningHome() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        Intent tap = AppHost.context().getPackageManager().getLaunchIntentForPackage(AppHost.context().getPackageName());
        // Both intents copy the launch intent, so they differ only in the extra; the second is
        // handed through deliver to the app that is already running.
        Activity home = host.start(new Intent(tap).putExtra("notification_type", "CLAN_GAMES_STARTED"));
        assertTrue(home instanceof HomeActivity);
        Activity front = host.deliver(new Intent(tap).putExtra("notification_type", "PENDING_REQUEST_ARRIVED"));
        assertTrue(front instanceof PendingRequestActivity);
    }

    /**
     * Builds a PENDING_REQUEST_ARRIVED data message with a title and body, passes it to a newly
     * created messaging service, and returns it so callers can compare its message id.
     */
    private static RemoteMessage push() {
        Map<String, String> data = new HashMap<>();
        data.put("notification_type", "PENDING_REQUEST_ARRIVED");
        data.put("title", "New join request");
        data.put("body", "Cato wants to join");
        RemoteMessage message = new RemoteMessage.Builder("clashfox").setData(data).build();
        Robolectric.buildService(FirebaseMessagingClashService.class).create().get().onMessageReceived(message);
        return message;
    }

    /**
     * The system NotificationManager; tests wrap it with shadowOf to read the notifications that
     * were posted.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) AppHost.context().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}

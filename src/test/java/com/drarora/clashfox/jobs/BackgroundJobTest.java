/*
 * Checks that, after the app's task is removed and its home screen is finished, new chatroom and
 * inbox documents written to Firestore produce notifications only once the scheduled job's window
 * has passed. The test writes one chat and one message, confirms that settling alone posts
 * nothing, then advances the main looper fifteen minutes and polls until both notifications
 * appear. It checks each notification's title, its text and the activity its tap opens.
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
import android.os.Looper;

import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.ui.activity.ChatRoomActivity;
import com.drarora.clashfox.ui.activity.MessageActivity;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

/** Once the app is swiped away, the scheduled background job notifies new chats and inbox messages. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobTest {

    @Test
    public void jobNotifiesNewChatsAndMessagesWhileAppIsClosed() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        Activity home = host.launch();
        // Called directly, as Android would when the task is swiped away; finish and settle then
        // pop the home screen off the host's stack.
        host.service().onTaskRemoved(new Intent());
        home.finish();
        host.settle();

        DocumentReference clan = FirebaseFirestore.getInstance().collection("all_clans").document("PQ8VLL2Y");
        clan.collection("chatroom").document("common").collection("chats").document("c1").set(Steps.chat("c1", "War in an hour"));
        clan.collection("message_box").document("101").collection("inbox").document("m1")
                .set(Steps.message(102L, "#8LQ2PJRV", "m1", "Donate please", "#2GRJ9QYC"));

        ShadowNotificationManager notifications = shadowOf((NotificationManager) AppHost.context().getSystemService(Context.NOTIFICATION_SERVICE));
        host.settle();
        // Nothing is posted yet, so the notifications that follow come from the job and not from a
        // screen's listeners.
        assertTrue(notifications.getAllNotifications().isEmpty());

        // The job's window opens; the job attaches its listeners on a thread of its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        // Polled, because the listeners deliver from another thread and the two notifications may
        // come in either order.
        Steps.waitFor(host, 1000, 10, () -> notifications.getAllNotifications().size() >= 2);
        Notification chatNote = notifications.getNotification(601);
        assertEquals("Borin wrote in the chatroom", chatNote.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("War in an hour", chatNote.extras.getString(Notification.EXTRA_TEXT));
        // The pending intent's saved intent shows which screen a tap on the notification opens.
        assertEquals(ChatRoomActivity.class.getName(), shadowOf(chatNote.contentIntent).getSavedIntent().getComponent().getClassName());
        Notification messageNote = notifications.getNotification(501);
        assertEquals("Borin Sends A Message", messageNote.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Donate please", messageNote.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MessageActivity.class.getName(), shadowOf(messageNote.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}

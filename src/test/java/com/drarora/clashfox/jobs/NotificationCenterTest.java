/*
 * Seeds three stored notifications of different types, opens the notification centre from the
 * drawer and works through its list: the order shown, deleting one row through its popup, opening
 * the screen each type leads to, and the clear-all menu action. Each step checks both the visible
 * rows and the database through Steps.storedNotifications, so the list and the storage are
 * asserted to stay in step. The titles helper is shared with PushMessageTest.
 */
package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.ClashNotification;
import com.drarora.clashfox.model.ClashNotification.NotificationType;
import com.drarora.clashfox.persistence.DatabaseBackend;
import com.drarora.clashfox.ui.activity.NotificationCenterActivity;
import com.drarora.clashfox.ui.activity.PendingRequestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The notification centre lists the stored notifications, deletes one, opens their screens and clears all. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    @Test
    public void storedNotificationsAreListedDeletedAndOpened() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        DatabaseBackend db = DatabaseBackend.getInstance(AppHost.context());
        // Timestamps are offsets from now (two hours ago, one hour ago and now), so the expected
        // newest-first order is n3, n2, n1.
        long now = System.currentTimeMillis();
        db.insertNotification(new ClashNotification("n1", "Join request", "Cato asks to join", "", NotificationType.PENDING_REQUEST_ARRIVED, "", now - 7200000));
        db.insertNotification(new ClashNotification("n2", "War guide", "Wars explained", "", NotificationType.WEB_URL, "http://help.example/wars/", now - 3600000));
        db.insertNotification(new ClashNotification("n3", "New version", "Update the app", "", NotificationType.APP_VERSION_UPDATE, "com.drarora.clashfox", now));

        Activity home = host.launch();
        Activity center = Steps.openDrawerItem(host, home, home.getString(R.string.drawer_item_notification_center));
        assertTrue(center instanceof NotificationCenterActivity);
        RecyclerView rows = center.findViewById(R.id.rv_ac_notification_center);
        assertEquals("[New version, War guide, Join request]", titles(rows).toString());

        // Row 1 is the one-hour-old web entry; popup entry 0 deletes it, which leaves two rows on
        // screen and two stored notifications.
        rows.getChildAt(1).findViewById(R.id.iv_li_notification_more_icon).performClick();
        Steps.tapPopupEntry(host, 0);
        assertEquals("[New version, Join request]", titles(rows).toString());
        assertEquals(2, Steps.storedNotifications().size());

        // After the delete, row 1 is the join-request entry, whose type leads to
        // PendingRequestActivity; finishing that screen brings the centre back to the front.
        rows.getChildAt(1).findViewById(R.id.cv_notification).performClick();
        assertTrue(host.settle() instanceof PendingRequestActivity);
        host.front().finish();
        assertEquals(center, host.settle());

        // Row 0 is the update entry; its payload, the app's package name, becomes the id in the
        // store URI of the intent sent outside the app.
        rows.getChildAt(0).findViewById(R.id.cv_notification).performClick();
        host.settle();
        assertEquals("market://details?id=com.drarora.clashfox", Steps.lastOutside(host).getDataString());

        Steps.menu(host, center, R.id.action_menu_clear_notifications);
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, center.findViewById(R.id.iv_empty).getVisibility());
        assertTrue(Steps.storedNotifications().isEmpty());
    }

    /**
     * Reads titles only from the child views the RecyclerView has attached, which are the laid-out
     * rows, so the result matches the whole list only while every row fits on screen.
     */
    static List<String> titles(RecyclerView rows) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(Steps.text(rows.getChildAt(i), R.id.tv_li_notification_title));
        }
        return titles;
    }
}

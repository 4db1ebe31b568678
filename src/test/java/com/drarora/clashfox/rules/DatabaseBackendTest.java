/*
 * Runs DatabaseBackend's inserts, queries and deletes on the recent activity and notification
 * tables. Before each test, a new host drops the previous database so the singleton opens an empty
 * one. The tests insert rows and read them back through raw SQL with bound arguments. They check
 * ordering and filtering, and that a notification's uid serves as both its duplicate key and its
 * delete key.
 */
package com.drarora.clashfox.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.model.ClashNotification;
import com.drarora.clashfox.model.ClashNotification.NotificationType;
import com.drarora.clashfox.model.RecentActivity;
import com.drarora.clashfox.model.RecentActivity.ActivityType;
import com.drarora.clashfox.persistence.DatabaseBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The local tables with the queries the screens run on them. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseBackendTest {

    private DatabaseBackend db;

    @Before
    public void freshDatabase() throws Exception {
        new AppHost(null); // drops the singleton that still holds the previous test's database
        db = DatabaseBackend.getInstance(AppHost.context());
    }

    @Test
    public void recentActivityIsReadByTypeAndByMemberNewestFirst() {
        // The five rows pair a tag, type and time by index, and each amount is the index minus 2,
        // so amounts run from -2 to 2.
        String[] tags = {"2GRJ9QYC", "8LQ2PJRV", "8LQ2PJRV", "2GRJ9QYC", "2GRJ9QYC"};
        ActivityType[] types = {ActivityType.DONATED, ActivityType.DONATED, ActivityType.RECEIVED,
                ActivityType.TROPHY_CHANGED, ActivityType.VERSUS_TROPHY_CHANGED};
        int[] times = {100, 300, 200, 400, 500};
        for (int i = 0; i < 5; i++) db.insertRecentActivity(new RecentActivity("v", tags[i], i - 2, types[i], times[i]));

        List<RecentActivity> donated = db.getRecentActivities("select * from recent_activity where activity_type = ? order by timestamp desc",
                new String[]{ActivityType.DONATED.toString()});
        assertEquals(2, donated.size());
        // Of the two donations, Borin's at time 300 comes before Aria's at 100, and its amount is
        // 1 - 2 = -1.
        assertEquals("8LQ2PJRV", donated.get(0).getUserTag());
        assertEquals(-1, donated.get(0).getAmount());
        List<RecentActivity> trophies = db.getRecentActivities(
                "select * from recent_activity where activity_type = ? or activity_type = ? order by timestamp desc",
                new String[]{ActivityType.TROPHY_CHANGED.toString(), ActivityType.VERSUS_TROPHY_CHANGED.toString()});
        assertEquals(ActivityType.VERSUS_TROPHY_CHANGED, trophies.get(0).getType());
        // Row 3, at time 400, is the older of the two trophy changes, with amount 3 - 2 = 1.
        assertEquals(1, trophies.get(1).getAmount());
        List<RecentActivity> borin = db.getRecentActivities("select * from recent_activity where user_tag = ? order by timestamp desc",
                new String[]{"8LQ2PJRV"});
        // Borin's rows are the donation at 300 and the receipt at 200, newest first.
        assertEquals(300L, borin.get(0).getTimestamp());
        assertEquals(ActivityType.RECEIVED, borin.get(1).getType());

        assertTrue(db.hasRecentActivity());
        db.deleteAllRecentActivity();
        assertFalse(db.hasRecentActivity());
    }

    @Test
    public void notificationsAreStoredOncePerUidAndDeletedByUid() {
        ClashNotification chat = new ClashNotification("msg-1", "Borin", "Hi", "Hi all", NotificationType.NEW_CHAT, "common", 200L);
        // The second insert reuses uid msg-1 and is not stored. The kept row still has body "Hi"
        // and action data "common" from the first insert.
        db.safeInsertNotification(chat);
        db.safeInsertNotification(new ClashNotification("msg-1", "Borin", "Again", "", NotificationType.NEW_CHAT, "", 300L));
        db.safeInsertNotification(new ClashNotification("war-9", "War", "Declared", "", NotificationType.WAR_DECLARE, "9", 900L));

        List<ClashNotification> rows = db.getNotifications("select * from notifiaction order by sent_time desc", null);
        assertEquals(2, rows.size());
        assertEquals(NotificationType.WAR_DECLARE, rows.get(0).getType());
        assertEquals("Hi", rows.get(1).getBody());
        assertEquals("common", rows.get(1).getActionData());

        // Deletes by the chat's uid, leaving only the war notification.
        db.deleteNotifiation(chat);
        rows = db.getNotifications("select * from notifiaction order by sent_time desc", null);
        assertEquals(1, rows.size());
        assertEquals("war-9", rows.get(0).getUid());
    }
}

/*
 * Checks DisplayUtils' time and text formatting against the device clock and the app's strings.
 * Expected values are built from System.currentTimeMillis(). Where a countdown is shown, an extra
 * 30 seconds is added so that the time passing during the test does not change the minute shown.
 */
package com.drarora.clashfox.rules;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.model.Feed;
import com.drarora.clashfox.utils.DisplayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The time and text rules the lists and details screens show. */
@RunWith(RobolectricTestRunner.class)
public class DisplayUtilsTest {

    /**
     * Both constants are in milliseconds: one minute and one day.
     */
    private static final long MIN = 60_000L;
    private static final long DAY = 86_400_000L;

    private final Context context = AppHost.context();

    @Test
    public void shortDateKeyIsTheUtcDayOfTheTimestamp() {
        // The key is midnight UTC of the given day. Both times on May 3 map to it, and the next
        // midnight is exactly one DAY later.
        long may3 = 1556841600000L;
        assertEquals(may3, DisplayUtils.getShortDateTime("2019-05-03 00:00:00"));
        assertEquals(may3, DisplayUtils.getShortDateTime("2019-05-03 23:59:59"));
        assertEquals(may3 + DAY, DisplayUtils.getShortDateTime("2019-05-04 00:00:00"));
        // A date string in another format yields 0.
        assertEquals(0, DisplayUtils.getShortDateTime("03/05/2019"));
    }

    @Test
    public void relativeTimesStepFromJustNowToMinutes() {
        long now = System.currentTimeMillis();
        // A zero timestamp also reads "Just now".
        assertEquals("Just now", DisplayUtils.readableTimeDifference(context, 0, true));
        assertEquals("Just now", DisplayUtils.readableTimeDifference(context, now - 30_000, true));
        assertEquals("A minute ago", DisplayUtils.readableTimeDifference(context, now - 90_000, true));
        assertEquals("10 minutes ago", DisplayUtils.readableTimeDifference(context, now - 10 * MIN, true));
        assertEquals("A moment ago", DisplayUtils.recentActivityTime(context, 0));

        // A zero timestamp means the member has never been seen.
        assertEquals("Not seen yet", DisplayUtils.lastOnlineStatus(context, 0));
        assertEquals("Online just now", DisplayUtils.lastOnlineStatus(context, now - 30_000));
        assertEquals("Last seen 20 minutes ago", DisplayUtils.lastOnlineStatus(context, now - 20 * MIN));
    }

    @Test
    public void sectionHeadersNameTodayAndYesterday() {
        long now = System.currentTimeMillis();
        // A zero timestamp gives an empty header.
        assertEquals("", DisplayUtils.getHeaderSectionDate(context, 0));
        assertEquals("Today", DisplayUtils.getHeaderSectionDate(context, now));
        assertEquals("Yesterday", DisplayUtils.getHeaderSectionDate(context, now - DAY));
        long old = now - 40 * DAY;
        // Anything older than yesterday is formatted as dd/MM/yyyy in the default time zone.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date(old)), DisplayUtils.getHeaderSectionDate(context, old));
    }

    @Test
    public void countdownsShowDaysHoursMinutesLeft() {
        long now = System.currentTimeMillis();
        // start is now - 30 m + 30 s, so a 3 h booking ends at now + 2 h 30 m 30 s and shows "2h
        // 30m". With 51 h, it ends 48 h later, shown as "2d 2h 30m".
        long start = now - 60 * MIN + 30 * MIN + 30_000; // 3 h booking, 2 h 30 m 30 s left
        assertEquals("2h 30m left to attack", DisplayUtils.getBookingExpTime(context, start, 3));
        assertEquals("2d 2h 30m left to attack", DisplayUtils.getBookingExpTime(context, start, 51));
        assertEquals("10m left to attack", DisplayUtils.getBookingExpTime(context, now - 50 * MIN + 30_000, 1));
        // Booked 5 h ago for 3 h, this booking ended 2 h ago.
        assertEquals("Attack time is over", DisplayUtils.getBookingExpTime(context, now - 5 * 60 * MIN, 3));
        // Whole hours or days left are still time left (these read "over" before the mend).
        assertEquals("2h 0m left to attack", DisplayUtils.getBookingExpTime(context, now - 60 * MIN + 30_000, 3));
        // Starting 30 m 30 s from now, a 24 h booking ends in 24 h 30 m 30 s, which reads 1d 0h
        // 30m.
        assertEquals("1d 0h 30m left to attack", DisplayUtils.getBookingExpTime(context, now + 30 * MIN + 30_000, 24));
        assertEquals("War ends in 13h 0m", DisplayUtils.getWarEndTime(context, now + 13 * 60 * MIN + 30_000));
        // The expected text implies preparation ends 23 hours after the given start: now - 10 h +
        // 30 s + 23 h leaves 13 h 0 m 30 s.
        assertEquals("Preparation ends in 13h 0m", DisplayUtils.getPreparationEndTime(context, now - 10 * 60 * MIN + 30_000));
    }

    @Test
    public void feedTextsUseTheLocalRoleNames() {
        // Role "admin" shows as Elder and "coLeader" as Co-leader; the previous role in each feed
        // does not appear in the message.
        assertEquals("is now Elder", DisplayUtils.getFeedMessage(context,
                new Feed("Role", "8LQ2PJRV", Feed.FeedType.ROLE_CHANGED_UP, "admin", "member", 1L)));
        assertEquals("is now Co-leader", DisplayUtils.getFeedMessage(context,
                new Feed("Role", "8LQ2PJRV", Feed.FeedType.ROLE_CHANGED_DOWN, "coLeader", "leader", 1L)));
    }
}

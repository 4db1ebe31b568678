/*
 * Three tests of the clan feed screen: stored rows are listed without any request and a refresh
 * sends a failing QueryClanFeed; an empty store requests on open; and a spectator's access follows
 * the clan's recent_activity_visibility setting. Rows are written to the local database before
 * launch so the screen reads them when it opens. Each test builds its own host from the same seed.
 */
package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import android.preference.PreferenceManager;

import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Feed;
import com.drarora.clashfox.persistence.DatabaseBackend;
import com.drarora.clashfox.ui.activity.ClanFeedActivity;
import com.drarora.clashfox.utils.HttpUtils;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The clan feed lists the stored clan_feed rows, newest first; refresh sends QueryClanFeed, which fails here. */
@RunWith(RobolectricTestRunner.class)
public class ClanFeedTest {

    @Test
    public void storedFeedIsListedAndRefreshReportsTheFailedRequest() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        DatabaseBackend db = DatabaseBackend.getInstance(AppHost.context());
        // The second row has the later timestamp (1765100000000 is greater than 1765000000000), so
        // it is expected at position 0.
        db.insertClanFeed(new Feed("Cato", "9YPC0QGL", Feed.FeedType.MEMBER_LEFT, "", "", 1765000000000L));
        db.insertClanFeed(new Feed("Borin", "8LQ2PJRV", Feed.FeedType.MEMBER_JOINED, "", "", 1765100000000L));
        Activity home = host.launch();

        Activity feed = Steps.openDrawerItem(host, home, home.getString(R.string.drawer_item_clan_feed));
        assertTrue(feed instanceof ClanFeedActivity);
        RecyclerView list = feed.findViewById(R.id.rv_ac_clan_feeds);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Borin", Steps.text(list.getChildAt(0), R.id.tv_li_feed_subject));
        assertEquals("joined the clan", Steps.text(list.getChildAt(0), R.id.tv_li_feed_message));
        assertEquals("left the clan", Steps.text(list.getChildAt(1), R.id.tv_li_feed_message));
        // With stored rows present, opening the feed sends no request.
        assertTrue(host.requests().isEmpty());

        // The Refresh control is found by its text.
        Steps.find(feed.getWindow().getDecorView(), "Refresh").performClick();
        host.settle();
        // The first request must be QueryClanFeed, with the clan tag sent without '#'.
        AppHost.Request request = Steps.request(host, 0, HttpUtils.HttpQueryType.QueryClanFeed);
        assertEquals("PQ8VLL2Y", request.json.getString("clan_tag"));
        assertTrue(host.describe().contains(feed.getString(R.string.dialog_error_content)));
        // The failed refresh leaves the two stored rows in place.
        assertEquals(2, list.getAdapter().getItemCount());

        feed.onBackPressed();
        assertSame(home, host.settle());
    }

    @Test
    public void emptyFeedIsRequestedOnOpen() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        Activity home = host.launch();
        Activity feed = Steps.openDrawerItem(host, home, home.getString(R.string.drawer_item_clan_feed));

        // With nothing stored, opening the feed requests it at once; the failure shows the error
        // dialog and the empty image has a drawable.
        assertEquals(HttpUtils.HttpQueryType.QueryClanFeed, host.requests().get(0).type);
        assertTrue(host.describe().contains(feed.getString(R.string.dialog_error_title)));
        assertNotNull(((android.widget.ImageView) feed.findViewById(R.id.iv_empty)).getDrawable());
    }

    @Test
    public void spectatorOpensTheFeedOnlyWhenTheClanSharesActivity() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        // The spectator role is set both in preferences and in the user's auth_users document so
        // both sources agree.
        PreferenceManager.getDefaultSharedPreferences(AppHost.context()).edit().putString("user_role", "spectator").commit();
        FirebaseFirestore.getInstance().collection("auth_users").document("uid-aria").update("user_role", "spectator");
        Map<String, Object> settings = new HashMap<>();
        // A value of 2 keeps a spectator out; 1 lets them in, as the two halves of this test show.
        settings.put("recent_activity_visibility", 2L);
        FirebaseFirestore.getInstance().collection("all_clans").document("PQ8VLL2Y").collection("clan").document("settings").set(settings);
        Activity home = host.launch();

        // The drawer item leaves home in front and shows the unauthorized dialog instead.
        assertSame(home, Steps.openDrawerItem(host, home, home.getString(R.string.drawer_item_clan_feed)));
        assertTrue(host.describe().contains(home.getString(R.string.dialog_member_unauthorized_content)));

        settings.put("recent_activity_visibility", 1L);
        FirebaseFirestore.getInstance().collection("all_clans").document("PQ8VLL2Y").collection("clan").document("settings").set(settings);
        // Settling lets the settings listener pick up the new value before the drawer item is
        // tried again.
        host.settle();
        assertTrue(Steps.openDrawerItem(host, home, home.getString(R.string.drawer_item_clan_feed)) instanceof ClanFeedActivity);
    }
}

package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Feed;
import com.drarora.clashfox.persistence.DatabaseBackend;
import com.drarora.clashfox.ui.activity.ClanFeedActivity;
import com.drarora.clashfox.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With no ad filled, the banner stays empty, the native ad row stays hidden and the interstitial is not shown. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void screensRunWithNoAdFilled() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        PreferenceManager.getDefaultSharedPreferences(AppHost.context()).edit().putInt("ad_show_count", 4).commit();
        for (int i = 0; i < 5; i++) {
            DatabaseBackend.getInstance(AppHost.context()).insertClanFeed(
                    new Feed("Member " + i, "8LQ2PJRV", Feed.FeedType.MEMBER_JOINED, "", "", 1765000000000L + i));
        }
        Activity home = host.launch();
        Activity feed = Steps.openDrawerItem(host, home, home.getString(R.string.drawer_item_clan_feed));
        assertTrue(feed instanceof ClanFeedActivity);
        assertEquals(0, ((ClanFeedActivity) feed).mBannerAd.getChildCount());

        // Five feeds and one ad slot after the fourth; the slot stays hidden with no ad.
        RecyclerView rows = feed.findViewById(R.id.rv_ac_clan_feeds);
        assertEquals(6, rows.getAdapter().getItemCount());
        rows.scrollToPosition(5);
        host.settle();
        assertEquals(View.GONE, rows.findViewHolderForAdapterPosition(4).itemView.getVisibility());
        View last = rows.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("Member 0", Steps.text(last, R.id.tv_li_feed_subject));

        // Back on home the counter has reached the interval: an interstitial is asked for, none fills.
        feed.onBackPressed();
        assertTrue(host.settle() instanceof HomeActivity);
        assertNotNull(((HomeActivity) home).mInterstitialAdView);
        assertFalse(((HomeActivity) home).mInterstitialAdView.isLoaded());
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(AppHost.context()).getInt("ad_show_count", 0));
    }
}

/*
 * Drives the recruitment browser two ways and inspects the backend requests the host records.
 * Opened from the drawer, the first request carries the user's tag and its failed reply shows an
 * alert, then the All posts and Refresh buttons each send one more request without a tag. Opened
 * directly with the tag option off, the search box refuses an empty tag and an offline device
 * without sending anything.
 */
package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.activity.BrowseClanActivity;
import com.drarora.clashfox.utils.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Browsing recruiting clans sends QueryFindUserRecruitments for the chosen tag; the failed reply shows its alert. */
@RunWith(RobolectricTestRunner.class)
public class BrowseClanTest {

    @Test
    public void drawerOpensOwnPostsThenAllPosts() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        Activity home = host.launch();

        Activity screen = Steps.openDrawerItem(host, home, home.getString(R.string.drawer_item_browse_clan));
        assertTrue(screen instanceof BrowseClanActivity);
        AppHost.Request own = Steps.request(host, 0, HttpUtils.HttpQueryType.QueryFindUserRecruitments);
        assertEquals("2GRJ9QYC", own.json.getString("user_tag"));
        // The reply is a failure, so the alert with the error content is among the shown texts.
        assertTrue(host.describe().contains(screen.getString(R.string.pro_dialog_browse_clan_error_content)));

        Steps.find(screen.getWindow().getDecorView(), "All posts").performClick();
        host.settle();
        Steps.find(screen.getWindow().getDecorView(), "Refresh").performClick();
        host.settle();
        // One request from opening the screen plus one per click: 1 + 1 + 1 = 3.
        assertEquals(3, host.requests().size());
        assertFalse(host.requests().get(1).json.has("user_tag"));
        assertFalse(host.requests().get(2).json.has("user_tag"));
    }

    @Test
    public void searchBoxChecksTheTagAndConnectivity() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        Intent intent = new Intent(AppHost.context(), BrowseClanActivity.class).putExtra("BROWSE_CLAN_WITH_TAG", false);
        Activity screen = host.start(intent);
        // The extra set to false makes even the first request go out without a tag.
        assertFalse(host.requests().get(0).json.has("user_tag"));

        screen.findViewById(R.id.btn_recruitment_search).performClick();
        assertEquals("Provide your user tag please!", ShadowToast.getTextOfLatestToast());
        // The toast came without a request, so the count stays at the single request from opening.
        assertEquals(1, host.requests().size());

        ((EditText) screen.findViewById(R.id.et_recruitment_user_tag)).setText("8LQ2PJRV");
        screen.findViewById(R.id.btn_recruitment_search).performClick();
        host.settle();
        assertEquals("8LQ2PJRV", host.requests().get(1).json.getString("user_tag"));

        Steps.offline(screen);
        screen.findViewById(R.id.btn_recruitment_search).performClick();
        assertEquals(screen.getString(R.string.toast_network_disabled_text), ShadowToast.getTextOfLatestToast());
        // Offline, the click only toasts, so the count stays at two.
        assertEquals(2, host.requests().size());
    }
}

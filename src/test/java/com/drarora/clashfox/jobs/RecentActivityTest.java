/*
 * Stores four recent-activity rows, one of each type, opens the recent-activity screen from the
 * drawer and finds each tab's view by its fragment class. The donate and receive tabs each show
 * only their own type, while the trophy tab shows both the trophy and versus-trophy rows. When
 * rows are stored, opening the screen sends nothing. Refresh, or opening with nothing stored,
 * sends QueryRecentActivity, and its failure brings up the error dialog.
 */
package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.RecentActivity;
import com.drarora.clashfox.model.RecentActivity.ActivityType;
import com.drarora.clashfox.persistence.DatabaseBackend;
import com.drarora.clashfox.ui.activity.RecentActivityActivity;
import com.drarora.clashfox.ui.fragment.TroopsDonateFragment;
import com.drarora.clashfox.ui.fragment.TroopsReceiveFragment;
import com.drarora.clashfox.ui.fragment.TrophyChangedFragment;
import com.drarora.clashfox.utils.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recent-activity tabs list the stored rows of their types; refresh sends QueryRecentActivity, which fails here. */
@RunWith(RobolectricTestRunner.class)
public class RecentActivityTest {

    @Test
    public void eachTabListsItsStoredTypeAndRefreshReportsTheFailedRequest() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        DatabaseBackend db = DatabaseBackend.getInstance(AppHost.context());
        // All rows share one timestamp; the names and amounts are what the tabs are searched for,
        // with -12 as a negative trophy change.
        db.insertRecentActivity(new RecentActivity("Borin", "8LQ2PJRV", 120, ActivityType.DONATED, 1765000000000L));
        db.insertRecentActivity(new RecentActivity("Cato", "9YPC0QGL", 45, ActivityType.RECEIVED, 1765000000000L));
        db.insertRecentActivity(new RecentActivity("Aria", "2GRJ9QYC", -12, ActivityType.TROPHY_CHANGED, 1765000000000L));
        db.insertRecentActivity(new RecentActivity("Dax", "Q0V8LLJ2", 30, ActivityType.VERSUS_TROPHY_CHANGED, 1765000000000L));
        Activity home = host.launch();

        Activity screen = Steps.openDrawerItem(host, home, home.getString(R.string.drawer_item_activity));
        assertTrue(screen instanceof RecentActivityActivity);
        View donated = null, received = null, trophies = null;
        // A view stays null for any tab class that is not among the fragment manager's fragments.
        for (Fragment tab : screen.getFragmentManager().getFragments()) {
            if (tab instanceof TroopsDonateFragment) donated = tab.getView();
            if (tab instanceof TroopsReceiveFragment) received = tab.getView();
            if (tab instanceof TrophyChangedFragment) trophies = tab.getView();
        }
        assertNotNull(Steps.find(donated, "Borin"));
        assertNotNull(Steps.find(donated, "donated"));
        assertNull(Steps.find(donated, "Cato"));
        assertNotNull(Steps.find(received, "Cato"));
        assertNull(Steps.find(received, "Borin"));
        assertNotNull(Steps.find(trophies, "-12"));
        // The versus row lands in the same tab as the plain trophy row, shown with a Versus
        // trophies label.
        assertNotNull(Steps.find(trophies, "Versus trophies"));
        assertNull(Steps.find(trophies, "Borin"));
        // No request has been made yet, because the stored rows are enough to fill the tabs on
        // open.
        assertTrue(host.requests().isEmpty());

        Steps.find(screen.getWindow().getDecorView(), "Refresh").performClick();
        host.settle();
        AppHost.Request request = Steps.request(host, 0, HttpUtils.HttpQueryType.QueryRecentActivity);
        // The clan tag is sent without a leading hash.
        assertEquals("PQ8VLL2Y", request.json.getString("clan_tag"));
        assertTrue(host.describe().contains(screen.getString(R.string.dialog_error_content)));
    }

    @Test
    public void noStoredActivityIsRequestedOnOpen() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        Activity home = host.launch();
        Activity screen = Steps.openDrawerItem(host, home, home.getString(R.string.drawer_item_activity));

        // With nothing stored, opening the screen alone makes QueryRecentActivity the first
        // request, and its failure shows the error dialog title.
        assertEquals(HttpUtils.HttpQueryType.QueryRecentActivity, host.requests().get(0).type);
        assertTrue(host.describe().contains(screen.getString(R.string.dialog_error_title)));
    }
}

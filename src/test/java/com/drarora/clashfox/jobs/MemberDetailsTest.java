/*
 * Opens a member's details from the home list. It checks the profile, presence and stored recent
 * activity shown there, then the kick, role-change and refresh requests from the toolbar menu.
 * Profile data goes into the realtime database, and activity rows into the app database, before
 * launch, so the details screen can read both when it opens. tapMemberRow is shared with the chart
 * test and needs the home list laid out, because it only looks at attached children. The user's
 * own village must hide the member actions.
 */
package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.RecentActivity;
import com.drarora.clashfox.persistence.DatabaseBackend;
import com.drarora.clashfox.ui.activity.VillageDetailsActivity;
import com.drarora.clashfox.utils.HttpUtils;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** A member row opens the member's profile, presence and stored activity; kick and role change go out. */
@RunWith(RobolectricTestRunner.class)
public class MemberDetailsTest {

    /** Taps the member row that shows the given village name, as a finger on the home list would. */
    static void tapMemberRow(Activity home, String name) {
        RecyclerView list = home.findViewById(R.id.rv_ac_home_members);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView shown = row.findViewById(R.id.tv_li_member_name);
            // Rows without a name view are skipped; contentEquals compares with the shown
            // CharSequence directly.
            if (shown == null || !name.contentEquals(shown.getText())) continue;
            // The touch point is the row's centre in list coordinates; a row at top 200 with
            // height 100 gives y = 200 + 50 = 250.
            float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            // A down and then an up 50 ms later at the same point go through the list's own touch
            // handling, so the tap reaches the row the way a finger would.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            return;
        }
        // Only attached children are searched, so a row outside the laid-out area fails here.
        throw new AssertionError("no member row " + name);
    }

    @Test
    public void memberRowShowsProfileActivityAndSendsKickAndRoleChange() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        Map<String, Object> profile = new HashMap<>();
        // Integers are boxed as Long, the type the realtime database returns for whole numbers.
        profile.put("user_id", 102L);
        profile.put("user_tag", "#8LQ2PJRV");
        profile.put("mode", "Farming gold");
        profile.put("avatar_type", 1L);
        profile.put("avatar_name", "pro_default");
        // The path puts the profile under user id 102, which the kick and role requests later
        // send.
        FirebaseDatabase.getInstance().getReference("all_clans/PQ8VLL2Y/profiles/102").setValue(profile);
        long now = System.currentTimeMillis();
        DatabaseBackend db = DatabaseBackend.getInstance(AppHost.context());
        // Two rows belong to the member, the older one a minute back, and one row belongs to
        // another member so that the filtering by tag is tested.
        db.insertRecentActivity(new RecentActivity("Borin", "8LQ2PJRV", 120, RecentActivity.ActivityType.DONATED, now - 60000));
        db.insertRecentActivity(new RecentActivity("Borin", "8LQ2PJRV", 31, RecentActivity.ActivityType.TROPHY_CHANGED, now));
        db.insertRecentActivity(new RecentActivity("Aria", "2GRJ9QYC", 9, RecentActivity.ActivityType.RECEIVED, now));

        tapMemberRow(host.launch(), "Borin");
        Activity details = host.settle();
        assertTrue(details instanceof VillageDetailsActivity);
        assertEquals("Borin", Steps.text(details, R.id.tv_mda_header_name));
        assertEquals("#8LQ2PJRV", Steps.text(details, R.id.tv_mda_header_tag));
        assertEquals("coLeader", Steps.text(details, R.id.tv_mda_header_role));
        assertEquals("98", Steps.text(details, R.id.tv_mda_header_exp_level));
        assertEquals("2800", Steps.text(details, R.id.tv_mda_content_trophies));
        assertEquals("Farming gold", Steps.text(details, R.id.tv_mda_header_mode));
        assertEquals(details.getString(R.string.vill_det_online), Steps.text(details, R.id.tv_mda_header_online_status));
        // Stored activity of this member only, newest first.
        LinearLayout rows = details.findViewById(R.id.ll_mda_activity_container);
        // Two rows remain after the other member's entry is filtered out. The newer trophy row
        // comes first and the donation second.
        assertEquals(2, rows.getChildCount());
        assertEquals(details.getString(R.string.vill_det_trophy_won), Steps.text(rows.getChildAt(0), R.id.tv_li_vill_rec_act_type));
        assertEquals("120", Steps.text(rows.getChildAt(1), R.id.tv_li_vill_rec_act_amount));
        // Opening the details screen must not send any request.
        assertTrue(host.requests().isEmpty());

        Steps.menu(host, details, R.id.action_menu_kickout);
        // Confirming the kick sends QueryUserKickout as request 0, with the profile's user_id as
        // the target.
        Steps.press(host, DialogAction.POSITIVE);
        AppHost.Request request = Steps.request(host, 0, HttpUtils.HttpQueryType.QueryUserKickout);
        assertEquals(102, request.json.getLong("victim_user_id"));
        // No server answers: the app's generic error shows.
        assertTrue(host.describe().contains(details.getString(R.string.dialog_error_content)));

        Steps.menu(host, details, R.id.action_menu_change_role);
        MaterialDialog roles = Steps.dialog();
        // The role list item at position 1 is picked; the request below shows it maps to elder.
        roles.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        roles.getActionButton(DialogAction.POSITIVE).performClick();
        host.settle();
        request = Steps.request(host, 1, HttpUtils.HttpQueryType.QueryUserRoleChange);
        assertEquals(102, request.json.getLong("target_user_id"));
        assertEquals("elder", request.json.getString("new_role"));

        // Refresh sends QueryRecentActivity for the clan tag, and it must be the third and last
        // request.
        Steps.menu(host, details, R.id.action_menu_refresh);
        request = host.requests().get(2);
        assertEquals(HttpUtils.HttpQueryType.QueryRecentActivity, request.type);
        assertEquals("PQ8VLL2Y", request.json.getString("clan_tag"));
        assertEquals(3, host.requests().size());
    }

    @Test
    public void ownVillageOffersNoMemberActions() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        tapMemberRow(host.launch(), "Aria");
        Activity details = host.settle();
        assertEquals("#2GRJ9QYC", Steps.text(details, R.id.tv_mda_header_tag));
        // The member actions are read from the toolbar menu, where all three must be hidden for
        // the user's own village.
        Menu menu = ((Toolbar) details.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.action_menu_kickout).isVisible());
        assertFalse(menu.findItem(R.id.action_menu_change_role).isVisible());
        assertFalse(menu.findItem(R.id.action_menu_message).isVisible());
    }
}

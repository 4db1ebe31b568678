/*
 * Drives the pending-request screen from both sides of a join request, using the seeded clan data.
 * The leader test shows that accept is refused until a role is chosen, then checks the JSON of the
 * accept and delete requests that AppHost records; with no server answering, each progress dialog
 * closes and the single request stays listed. The requester test sets up a spectator account in
 * preferences and Firestore; for that account accept is hidden, and cancel asks for confirmation
 * before sending.
 */
package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.activity.PendingRequestActivity;
import com.drarora.clashfox.utils.HttpUtils;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** The leader lists the clan's join requests, picks a role, accepts and deletes; requests go to the backend. */
@RunWith(RobolectricTestRunner.class)
public class PendingRequestsTest {

    @Test
    public void leaderAcceptsWithRoleAndDeletes() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        Activity home = host.launch();
        Steps.menu(host, home, R.id.action_menu_pending_request);
        Activity screen = host.front();
        assertTrue(screen instanceof PendingRequestActivity);

        // Only the first row is used; the name and the request message, which is found in the
        // host's description of what is showing, come from the seed file.
        View row = ((ListView) screen.findViewById(R.id.lv_ac_pending_request)).getChildAt(0);
        assertEquals("Cato", Steps.text(row, R.id.tv_li_pr_name));
        assertTrue(host.describe().contains("Please let me in"));

        // Accept before a role is picked: the app asks for a role and sends nothing.
        row.findViewById(R.id.btn_li_pr_accept).performClick();
        assertTrue(host.describe().contains(screen.getString(R.string.dialog_role_select_error_title)));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(host.requests().isEmpty());

        // Tapping the role container opens a list dialog; position 0 is chosen and confirmed with
        // the positive button, and settle lets the list redraw.
        row.findViewById(R.id.ll_li_pr_role_selection_container).performClick();
        MaterialDialog roles = Steps.dialog();
        host.settle();
        roles.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        roles.getActionButton(DialogAction.POSITIVE).performClick();
        host.settle();
        // The first row is fetched again after settle so the label is read from the view now
        // shown; the chosen entry displays as Co-leader, while the request below sends coleader.
        row = ((ListView) screen.findViewById(R.id.lv_ac_pending_request)).getChildAt(0);
        assertEquals("Co-leader", Steps.text(row, R.id.tv_li_pr_select_role));

        row.findViewById(R.id.btn_li_pr_accept).performClick();
        host.settle();
        // Index 0 is the first recorded request, because the earlier accept without a role sent
        // nothing; the delete that follows is index 1.
        AppHost.Request accept = Steps.request(host, 0, HttpUtils.HttpQueryType.QueryPendingRequestAccept);
        assertEquals(501, accept.json.getLong("pending_request_id"));
        assertEquals("coleader", accept.json.getString("user_role"));
        // No server answers: the progress dialog closes and the request stays listed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        row.findViewById(R.id.btn_li_pr_delete).performClick();
        host.settle();
        AppHost.Request delete = Steps.request(host, 1, HttpUtils.HttpQueryType.QueryPendingRequestDelete);
        assertEquals(501, delete.json.getLong("pending_request_id"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A count of 1 shows that the failed accept and delete both left the request in the
        // adapter.
        assertEquals(1, ((ListView) screen.findViewById(R.id.lv_ac_pending_request)).getAdapter().getCount());
    }

    @Test
    public void requesterCancelsOwnRequest() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        // The one who asked to join: a spectator (option 4) whose request is listed to them alone.
        PreferenceManager.getDefaultSharedPreferences(AppHost.context()).edit().putInt("options", 19)
                .putLong("user_id", 103).putString("user_tag", "9YPC0QGL").putString("user_role", "spectator").commit();
        // The same account is written to the auth_users collection; the preferences hold the tags
        // without the leading hash that the Firestore copy carries.
        Map<String, Object> account = new HashMap<>();
        account.put("clan_id", 7L);
        account.put("clan_tag", "#PQ8VLL2Y");
        account.put("user_id", 103L);
        account.put("user_tag", "#9YPC0QGL");
        account.put("user_role", "spectator");
        FirebaseFirestore.getInstance().collection("auth_users").document("uid-aria").set(account);
        Activity home = host.launch();
        Steps.menu(host, home, R.id.action_menu_pending_request);
        Activity screen = host.front();

        View row = ((ListView) screen.findViewById(R.id.lv_ac_pending_request)).getChildAt(0);
        // For the requester the accept button is gone, and cancel goes through a confirmation
        // dialog whose text is checked before the positive button sends QueryPendingRequestCancel
        // for the same request id.
        assertEquals(View.GONE, row.findViewById(R.id.btn_li_pr_accept).getVisibility());
        row.findViewById(R.id.btn_li_pr_cancel).performClick();
        MaterialDialog confirm = Steps.dialog();
        assertEquals(screen.getString(R.string.dialog_pending_request_cancel_content), confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        host.settle();
        AppHost.Request cancel = Steps.request(host, 0, HttpUtils.HttpQueryType.QueryPendingRequestCancel);
        assertEquals(501, cancel.json.getLong("pending_request_id"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

/*
 * Signs in from a seed with a Google account but no clan, which opens FindClanActivity. The first
 * test checks that a blank tag is refused locally with a toast, and that a padded tag is trimmed,
 * prefixed with '#' and sent once as QueryFindClan with an Authorization header naming the user.
 * The failed reply then shows an error dialog over the same fragment. The second test marks the
 * service as not live and expects the maintenance dialog with no request sent.
 */
package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.activity.FindClanActivity;
import com.drarora.clashfox.ui.fragment.FindClanFragment;
import com.drarora.clashfox.utils.HttpUtils;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * A signed-in user with no clan lands on FindClanActivity and looks a clan up by tag. The village choice and
 * the join-as-spectator request come only after the backend's reply to QueryFindClan, which no server gives here.
 */
@RunWith(RobolectricTestRunner.class)
public class FindClanTest {

    @Test
    public void clanTagIsCompletedAndSentThenTheFailureShows() throws Exception {
        AppHost host = new AppHost("src/test/resources/seeds/a_google_no_clan.json");
        Activity screen = host.launch();
        assertTrue(screen instanceof FindClanActivity);
        // The silent sign-in fills the account from the Firebase user.
        assertEquals("player@example.com", host.service().getAccount().getEmail());
        assertEquals("Aria", host.service().getAccount().getName());

        EditText tag = screen.findViewById(R.id.et_fca_clan_tag);
        // A tag of only spaces counts as empty: a toast, and no request.
        tag.setText("   ");
        screen.findViewById(R.id.btn_reg_find_clan).performClick();
        host.settle();
        assertEquals(screen.getString(R.string.toast_valid_clan_tag_error_text), ShadowToast.getTextOfLatestToast());
        assertTrue(host.requests().isEmpty());

        // Surrounding spaces are trimmed and '#' is added, giving #PQ8VLL2Y in the request.
        tag.setText(" PQ8VLL2Y ");
        screen.findViewById(R.id.btn_reg_find_clan).performClick();
        host.settle();

        assertEquals(1, host.requests().size());
        AppHost.Request request = Steps.request(host, 0, HttpUtils.HttpQueryType.QueryFindClan);
        assertEquals("#PQ8VLL2Y", request.json.getString("clan_tag"));
        // GuestSignInTest.claims reads the token's claims from the header; user_id must be the
        // signed-in user's id.
        assertEquals("uid-aria", GuestSignInTest.claims(request.headers.get("Authorization")).getString("user_id"));

        Steps.assertDialog(screen, R.string.dialog_find_clan_error_title, R.string.dialog_find_clan_error_content);
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.find_clan_fragment_container) instanceof FindClanFragment);
    }

    @Test
    public void maintenanceStopsTheLookUp() throws Exception {
        AppHost host = new AppHost("src/test/resources/seeds/a_google_no_clan.json");
        Map<String, Object> status = new HashMap<>();
        status.put("is_live", false);
        // service_returns_at is 0 in the status document written here.
        status.put("service_returns_at", 0L);
        FirebaseFirestore.getInstance().collection("server_status").document("service_status").set(status);
        Activity screen = host.launch();

        ((EditText) screen.findViewById(R.id.et_fca_clan_tag)).setText("#PQ8VLL2Y");
        screen.findViewById(R.id.btn_reg_find_clan).performClick();
        host.settle();

        Steps.assertDialog(screen, R.string.dialog_app_maintenance_break_title,
                R.string.dialog_app_maintenance_break_common_content);
        // The maintenance check runs before any request is built.
        assertTrue(host.requests().isEmpty());
    }
}

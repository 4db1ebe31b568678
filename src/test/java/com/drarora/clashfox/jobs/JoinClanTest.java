/*
 * Follows a guest spectator seed from the home drawer to the join-clan screen and its send button.
 * An empty message is refused with a toast and sends no request. A filled message yields one join
 * request, whose fields come from the seeded clan, village and account. With no reply, the error
 * dialog shows, the screen stays in front and the stored options value is kept.
 */
package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.ui.activity.HomeActivity;
import com.drarora.clashfox.ui.activity.JoinClanActivity;
import com.drarora.clashfox.utils.HttpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A guest spectator asks from the drawer of the clan home to join the clan as a member. */
@RunWith(RobolectricTestRunner.class)
public class JoinClanTest {

    @Test
    public void spectatorSendsJoinRequestAndSeesTheFailure() throws Exception {
        AppHost host = new AppHost("src/test/resources/seeds/a_guest_spectator.json");
        Activity home = host.launch();
        assertTrue(home instanceof HomeActivity);
        // Passing false opens the drawer without animation, so the join frame can be shown after a
        // single settle; isShown below fails while the drawer is still closed.
        Steps.find(home.getWindow().getDecorView(), DrawerLayout.class).openDrawer(Gravity.START, false);
        host.settle();
        View join = home.findViewById(R.id.cus_sdf_bottom_frame_join);
        assertTrue(join.isShown());
        join.performClick();
        Activity screen = host.settle();
        assertTrue(screen instanceof JoinClanActivity);
        // Name and tag on the join screen are taken from the clan in the seed.
        assertEquals("Red Foxes", Steps.text(screen, R.id.tv_ac_join_clan_name));
        assertEquals("#PQ8VLL2Y", Steps.text(screen, R.id.tv_ac_join_clan_tag));

        // The first send happens with the message field still empty, so the validation toast must
        // show and no request may be recorded.
        screen.findViewById(R.id.btn_join_clan_send).performClick();
        host.settle();
        assertEquals(screen.getString(R.string.toast_valid_message_to_leader_error_text), ShadowToast.getTextOfLatestToast());
        assertTrue(host.requests().isEmpty());

        ((EditText) screen.findViewById(R.id.et_join_clan_msg)).setText("Please make me a member");
        screen.findViewById(R.id.btn_join_clan_send).performClick();
        host.settle();

        assertEquals(1, host.requests().size());
        AppHost.Request request = Steps.request(host, 0, HttpUtils.HttpQueryType.QueryJoinClan);
        JSONObject json = request.json;
        // getLong reads the number whatever boxed type the JSON parser produced, so 7 compares
        // equal whether it was parsed as Integer or Long.
        assertEquals(7, json.getLong("clan_id"));
        assertEquals("#PQ8VLL2Y", json.getString("clan_tag"));
        assertEquals("#9YPC0QGL", json.getString("user_tag"));
        assertEquals("Cato", json.getString("village_name"));
        assertEquals("Please make me a member", json.getString("message_to_leader"));
        // The user_id in the account's ID token identifies who the join request is sent for.
        Account account = host.service().getAccount();
        assertEquals("uid-cato", GuestSignInTest.claims(account.getIdToken()).getString("user_id"));

        // No backend answers: the error dialog shows, the screen stays and the account stays a spectator.
        Steps.assertDialog(screen, R.string.dialog_error_title, R.string.dialog_error_content);
        assertTrue(host.front() instanceof JoinClanActivity);
        // options must still read 21. The -1 default tells a missing key apart from a changed
        // value, so the failed request neither removed nor rewrote it.
        assertEquals(21, PreferenceManager.getDefaultSharedPreferences(screen).getInt("options", -1));
    }
}

package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.activity.ZombieActivity;
import com.drarora.clashfox.utils.HttpUtils;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Job 12: members with no village left in the clan are listed as inactive; the leader kicks one out. */
@RunWith(RobolectricTestRunner.class)
public class ZombiesTest {

    @Test
    public void inactiveMemberListedAndKicked() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        Activity screen = openZombies(host);
        ListView list = screen.findViewById(R.id.lv_ac_zombie);
        // Aria and Borin have villages in the clan; only Dara is listed.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Dara", PendingRequestsTest.text(row, R.id.tv_li_zombie_name));
        assertEquals("#QJ8V2L0C", PendingRequestsTest.text(row, R.id.tv_li_zombie_tag));
        assertEquals("member", PendingRequestsTest.text(row, R.id.tv_li_zombie_role));

        kickFirstRow(host, screen);
        AppHost.Request kick = host.requests().get(0);
        assertEquals(HttpUtils.HttpQueryType.QueryUserKickout, kick.type);
        assertEquals(104, kick.json.getLong("victim_user_id"));
        assertEquals(host.service().getAccount().getIdToken(), kick.headers.get("Authorization"));
        // No server answers: the app's generic error shows.
        assertTrue(host.describe().contains(screen.getString(R.string.dialog_error_content)));
    }

    @Test
    public void kickWithoutConnectivityOnlyTells() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        Activity screen = openZombies(host);
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        kickFirstRow(host, screen);
        assertEquals(screen.getString(R.string.toast_network_disabled_text), ShadowToast.getTextOfLatestToast());
        assertTrue(host.requests().isEmpty());
    }

    /** Adds a user of the clan whose village is no longer among the clan's villages, then opens the screen from home. */
    private static Activity openZombies(AppHost host) {
        Map<String, Object> user = new HashMap<>();
        user.put("clan_id", 7L);
        user.put("clan_tag", "#PQ8VLL2Y");
        user.put("user_id", 104L);
        user.put("user_tag", "#QJ8V2L0C");
        user.put("village_name", "Dara");
        user.put("user_role", "member");
        FirebaseFirestore.getInstance().collection("all_clans").document("PQ8VLL2Y").collection("users").document("104").set(user);
        Activity home = host.launch();
        home.onOptionsItemSelected(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_menu_zombies));
        Activity screen = host.settle();
        assertTrue(screen instanceof ZombieActivity);
        return screen;
    }

    /** The row's more icon, "Kick out" in its popup menu, then the confirm dialog's kick button. */
    private static void kickFirstRow(AppHost host, Activity screen) {
        ((ListView) screen.findViewById(R.id.lv_ac_zombie)).getChildAt(0).findViewById(R.id.iv_li_zombie_more_icon).performClick();
        host.settle();
        ListView menu = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        assertEquals("Kick out", menu.getAdapter().getItem(0).toString());
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        host.settle();
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            ListView found = listIn(group.getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}

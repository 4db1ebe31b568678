package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.activity.ZombieActivity;
import com.drarora.clashfox.utils.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Members with no village left in the clan are listed as inactive; the leader kicks one out. */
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
        assertEquals("Dara", Steps.text(row, R.id.tv_li_zombie_name));
        assertEquals("#QJ8V2L0C", Steps.text(row, R.id.tv_li_zombie_tag));
        assertEquals("member", Steps.text(row, R.id.tv_li_zombie_role));

        kickFirstRow(host, screen);
        AppHost.Request kick = Steps.request(host, 0, HttpUtils.HttpQueryType.QueryUserKickout);
        assertEquals(104, kick.json.getLong("victim_user_id"));
        // No server answers: the app's generic error shows.
        assertTrue(host.describe().contains(screen.getString(R.string.dialog_error_content)));
    }

    @Test
    public void kickWithoutConnectivityOnlyTells() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        Activity screen = openZombies(host);
        Steps.offline(screen);
        kickFirstRow(host, screen);
        assertEquals(screen.getString(R.string.toast_network_disabled_text), ShadowToast.getTextOfLatestToast());
        assertTrue(host.requests().isEmpty());
    }

    /** Adds a user of the clan whose village is no longer among the clan's villages, then opens the screen from home. */
    private static Activity openZombies(AppHost host) {
        Steps.addMember(104L, "#QJ8V2L0C", "Dara");
        Activity home = host.launch();
        Steps.menu(host, home, R.id.action_menu_zombies);
        Activity screen = host.front();
        assertTrue(screen instanceof ZombieActivity);
        return screen;
    }

    /** The row's more icon, "Kick out" in its popup menu, then the confirm dialog's kick button. */
    private static void kickFirstRow(AppHost host, Activity screen) {
        ((ListView) screen.findViewById(R.id.lv_ac_zombie)).getChildAt(0).findViewById(R.id.iv_li_zombie_more_icon).performClick();
        assertEquals("Kick out", Steps.popupList(host).getAdapter().getItem(0).toString());
        Steps.tapPopupEntry(host, 0);
        Steps.press(host, DialogAction.POSITIVE);
    }
}

/*
 * Tests the war screen against seeded store data, and provides seedWar and openWarFields, which
 * WarBasesTest calls to reach a war with bases. A host is built from the stub seed and the war
 * screen is opened from the home drawer. Store changes made afterwards reach the open screen once
 * host.settle runs, swapping between the start fragment and the war fields fragment, which are
 * told apart by tag. One test walks a leader through declare, refresh, rules, edit and stop.
 * Another checks that a whole-number destruction value still loads, and the last checks a member's
 * hidden controls and the offline refresh.
 */
package com.drarora.clashfox.jobs;

import static com.drarora.clashfox.jobs.Steps.assertDialog;
import static com.drarora.clashfox.jobs.Steps.dialog;
import static com.drarora.clashfox.jobs.Steps.lastRequest;
import static com.drarora.clashfox.jobs.Steps.menu;
import static com.drarora.clashfox.jobs.Steps.offline;
import static com.drarora.clashfox.jobs.Steps.openDrawerItem;
import static com.drarora.clashfox.jobs.Steps.press;
import static com.drarora.clashfox.jobs.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.activity.WarFieldsActivity;
import com.drarora.clashfox.utils.HttpUtils.HttpQueryType;
import com.google.firebase.StandIns;
import com.google.firebase.firestore.FirebaseFirestore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Declare a war, see the current war from the store, refresh, update its rules and stop it. */
@RunWith(RobolectricTestRunner.class)
public class WarTest {

    /** The current war, its booking and hint, and an archived war, as the server keeps them. */
    static void seedWar() throws Exception {
        // The seed file is read relative to the working directory as UTF-8, parsed, and passed to
        // StandIns.seed; a missing file throws and fails the calling test.
        StandIns.seed(new JSONObject(new String(Files.readAllBytes(Paths.get("src/test/resources/seeds/war.json")), "UTF-8")));
    }

    /** Launches the app and taps the war item (identifier 6) of the home drawer. */
    static Activity openWarFields(AppHost host) {
        // host.launch returns the home activity, and openDrawerItem returns the one in front after
        // the tap; anything but the war screen fails here.
        Activity war = openDrawerItem(host, host.launch(), 6);
        assertTrue(war instanceof WarFieldsActivity);
        return war;
    }

    /**
     * Looks the fragment up by its tag, not by shown text; the cast throws ClassCastException if
     * the activity is not a FragmentActivity.
     */
    private static boolean shows(Activity activity, String fragment) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(fragment) != null;
    }

    @Test
    public void declareShowRefreshUpdateStop() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        Activity war = openWarFields(host);
        // With no war seeded yet, the start fragment is shown.
        assertTrue(shows(war, "StartWarFragment"));

        war.findViewById(R.id.fl_fr_war_start).performClick();
        host.settle();
        // Declaring sends a body with no keys at all.
        assertEquals(0, lastRequest(host, HttpQueryType.QueryWarDeclare).json.length());
        assertDialog(war, R.string.dialog_war_start_error_title);

        // The server starts the war: the screen swaps to the war fields with the current war.
        seedWar();
        // Seeding while the screen is open and then settling delivers the war to it without
        // reopening the screen.
        host.settle();
        assertTrue(shows(war, "WarFieldsFragment"));
        assertEquals("Night Owls", text(war, R.id.tv_fr_war_fields_enemy_clan_name));
        assertEquals("#2YQ0LC8R", text(war, R.id.tv_fr_war_fields_enemy_clan_tag));
        // The expected header pads the war size to two digits on each side.
        assertEquals("02 VS 02", text(war, R.id.tv_war_fields_zoom_headview_warsize));

        menu(host, war, R.id.action_menu_refresh);
        lastRequest(host, HttpQueryType.QueryWarRefresh);
        assertDialog(war, R.string.dialog_war_refresh_error_title);

        menu(host, war, R.id.action_menu_war_rules);
        // Each rule is shown with a "* " prefix, one per line, joined by the platform line
        // separator.
        assertEquals("* Attack your mirror" + System.lineSeparator() + "* Ask before a second hit",
                dialog().getContentView().getText().toString());

        menu(host, war, R.id.action_menu_edit_war);
        MaterialDialog edit = dialog();
        // The note icon opens a second dialog, so dialog() now returns the rules editor. edit
        // keeps the first dialog's reference for use after the editor closes.
        edit.getCustomView().findViewById(R.id.iv_cus_dialog_war_edit_note).performClick();
        ((TextView) dialog().getCustomView().findViewById(R.id.et_cus_dialog_war_rules_2)).setText("  ");
        ((TextView) dialog().getCustomView().findViewById(R.id.et_cus_dialog_war_rules_3)).setText("Hit by the hour");
        press(host, DialogAction.POSITIVE);
        edit.getActionButton(DialogAction.POSITIVE).performClick();
        host.settle();
        // Rule 2, set to blanks, is dropped and the others keep their order: the seeded first rule
        // and "Hit by the hour" from field 3 give a two-entry list.
        assertEquals("[\"Attack your mirror\",\"Hit by the hour\"]", lastRequest(host, HttpQueryType.QueryWarUpdate).json.get("war_rules").toString());
        assertDialog(war, R.string.dialog_war_update_error_title);

        menu(host, war, R.id.action_menu_stop_war);
        press(host, DialogAction.POSITIVE);
        // Stopping asks for confirmation first and sends "deactivated" as the reason.
        assertEquals("deactivated", lastRequest(host, HttpQueryType.QueryWarDeactivate).json.getString("reason"));
        assertDialog(war, R.string.dialog_war_delete_error_title);

        // The server ends the war: the start screen comes back.
        FirebaseFirestore.getInstance().collection("all_clans").document("PQ8VLL2Y").collection("war").document("current").delete();
        // Settling delivers the deletion of the current war document, which brings the start
        // fragment back.
        host.settle();
        assertTrue(shows(war, "StartWarFragment"));
        assertNotNull(war.findViewById(R.id.fl_fr_war_start));
    }

    @Test
    public void wholeNumberDestructionIsRead() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        StandIns.seed(new JSONObject(new String(Files.readAllBytes(Paths.get("src/test/resources/seeds/war.json")), "UTF-8")
                .replace("\"own_total_destruction\": 55.5", "\"own_total_destruction\": 100")));
        // The seed text is altered so own_total_destruction reads 100 instead of 55.5.
        // String.replace leaves the text unchanged if the spacing differs, so the seed must keep
        // exactly that form. Seeing the enemy clan name shows the war was read.
        Activity war = openWarFields(host);
        assertEquals("Night Owls", text(war, R.id.tv_fr_war_fields_enemy_clan_name));
    }

    @Test
    public void memberGetsNoLeaderControlsAndOfflineRefreshAsksForNetwork() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        // The member role goes into both the local preferences and the user's server document, so
        // the two places agree.
        PreferenceManager.getDefaultSharedPreferences(AppHost.context()).edit().putString("user_role", "member").commit();
        FirebaseFirestore.getInstance().collection("auth_users").document("uid-aria").update("user_role", "member");
        Activity war = openWarFields(host);
        // A member with no war gets the start controls hidden and the empty image shown.
        assertEquals(View.GONE, war.findViewById(R.id.ll_fr_start_war_container_top).getVisibility());
        assertEquals(View.VISIBLE, war.findViewById(R.id.iv_empty).getVisibility());

        seedWar();
        host.settle();
        Menu menu = ((Toolbar) war.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_menu_refresh).isVisible() && menu.findItem(R.id.action_menu_war_rules).isVisible());
        // Once a war shows, a member keeps refresh and rules but loses edit and stop.
        assertFalse(menu.findItem(R.id.action_menu_edit_war).isVisible() || menu.findItem(R.id.action_menu_stop_war).isVisible());

        offline(war);
        menu(host, war, R.id.action_menu_refresh);
        // Offline, refresh sends no request and shows the connection dialog instead.
        assertTrue(host.requests().isEmpty());
        assertDialog(war, R.string.dialog_internet_connection_title);
    }
}

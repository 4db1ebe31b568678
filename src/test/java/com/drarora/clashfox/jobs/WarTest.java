package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.activity.WarFieldsActivity;
import com.google.firebase.StandIns;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mikepenz.fastadapter.FastAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Job 23: declare a war, see the current war from the store, refresh, update its rules and stop it. */
@RunWith(RobolectricTestRunner.class)
public class WarTest {

    /** The current war, its booking and hint, and an archived war, as the server keeps them. */
    static void seedWar() throws Exception {
        StandIns.seed(new JSONObject(new String(Files.readAllBytes(Paths.get("src/test/resources/seeds/war.json")), "UTF-8")));
    }

    /** Launches the app and taps the war item (identifier 6) of the home drawer. */
    static Activity openWarFields(AppHost host) {
        Activity home = host.launch();
        RecyclerView list = home.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        int position = ((FastAdapter<?>) list.getAdapter()).getPosition(6);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Activity war = host.settle();
        assertTrue(war instanceof WarFieldsActivity);
        return war;
    }

    /** Selects an item of the screen's toolbar menu as the user does. */
    static void menu(AppHost host, Activity activity, int id) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
        assertTrue(item.isVisible());
        activity.onOptionsItemSelected(item);
        host.settle();
    }

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AppHost host, DialogAction action) {
        dialog().getActionButton(action).performClick();
        host.settle();
    }

    /** The last backend request has this type and carries the account's fresh ID token. */
    static JSONObject lastRequest(AppHost host, String type) {
        AppHost.Request request = host.requests().get(host.requests().size() - 1);
        assertEquals(type, request.type.name());
        assertEquals(host.service().getAccount().getIdToken(), request.headers.get("Authorization"));
        assertTrue(request.headers.get("Authorization").length() > 0);
        return request.json;
    }

    /** The backend cannot be reached, so the app shows its failure dialog with this title. */
    static void assertFailure(Activity activity, int title) {
        assertTrue(dialog().isShowing());
        assertEquals(activity.getString(title), dialog().getTitleView().getText().toString());
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean shows(Activity activity, String fragment) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(fragment) != null;
    }

    @Test
    public void declareShowRefreshUpdateStop() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        Activity war = openWarFields(host);
        assertTrue(shows(war, "StartWarFragment"));

        war.findViewById(R.id.fl_fr_war_start).performClick();
        host.settle();
        assertEquals(0, lastRequest(host, "QueryWarDeclare").length());
        assertFailure(war, R.string.dialog_war_start_error_title);

        // The server starts the war: the screen swaps to the war fields with the current war.
        seedWar();
        host.settle();
        assertTrue(shows(war, "WarFieldsFragment"));
        assertEquals("Night Owls", text(war, R.id.tv_fr_war_fields_enemy_clan_name));
        assertEquals("#2YQ0LC8R", text(war, R.id.tv_fr_war_fields_enemy_clan_tag));
        assertEquals("02 VS 02", text(war, R.id.tv_war_fields_zoom_headview_warsize));

        menu(host, war, R.id.action_menu_refresh);
        lastRequest(host, "QueryWarRefresh");
        assertFailure(war, R.string.dialog_war_refresh_error_title);

        menu(host, war, R.id.action_menu_war_rules);
        assertEquals("* Attack your mirror" + System.lineSeparator() + "* Ask before a second hit",
                dialog().getContentView().getText().toString());

        menu(host, war, R.id.action_menu_edit_war);
        MaterialDialog edit = dialog();
        edit.getCustomView().findViewById(R.id.iv_cus_dialog_war_edit_note).performClick();
        ((TextView) dialog().getCustomView().findViewById(R.id.et_cus_dialog_war_rules_2)).setText("  ");
        ((TextView) dialog().getCustomView().findViewById(R.id.et_cus_dialog_war_rules_3)).setText("Hit by the hour");
        press(host, DialogAction.POSITIVE);
        edit.getActionButton(DialogAction.POSITIVE).performClick();
        host.settle();
        assertEquals("[\"Attack your mirror\",\"Hit by the hour\"]", lastRequest(host, "QueryWarUpdate").get("war_rules").toString());
        assertFailure(war, R.string.dialog_war_update_error_title);

        menu(host, war, R.id.action_menu_stop_war);
        press(host, DialogAction.POSITIVE);
        assertEquals("deactivated", lastRequest(host, "QueryWarDeactivate").getString("reason"));
        assertFailure(war, R.string.dialog_war_delete_error_title);

        // The server ends the war: the start screen comes back.
        FirebaseFirestore.getInstance().collection("all_clans").document("PQ8VLL2Y").collection("war").document("current").delete();
        host.settle();
        assertTrue(shows(war, "StartWarFragment"));
        assertNotNull(war.findViewById(R.id.fl_fr_war_start));
    }

    @Test
    public void memberGetsNoLeaderControlsAndOfflineRefreshAsksForNetwork() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        PreferenceManager.getDefaultSharedPreferences(AppHost.context()).edit().putString("user_role", "member").commit();
        FirebaseFirestore.getInstance().collection("auth_users").document("uid-aria").update("user_role", "member");
        Activity war = openWarFields(host);
        assertEquals(View.GONE, war.findViewById(R.id.ll_fr_start_war_container_top).getVisibility());
        assertEquals(View.VISIBLE, war.findViewById(R.id.iv_empty).getVisibility());

        seedWar();
        host.settle();
        Menu menu = ((Toolbar) war.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_menu_refresh).isVisible() && menu.findItem(R.id.action_menu_war_rules).isVisible());
        assertFalse(menu.findItem(R.id.action_menu_edit_war).isVisible() || menu.findItem(R.id.action_menu_stop_war).isVisible());

        shadowOf((ConnectivityManager) war.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        menu(host, war, R.id.action_menu_refresh);
        assertTrue(host.requests().isEmpty());
        assertFailure(war, R.string.dialog_internet_connection_title);
    }
}

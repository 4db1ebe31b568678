/*
 * Checks the clan home against seeded Firestore data, then writes a new village and a points
 * update and expects both on screen after settling, showing the screen follows live listeners.
 * Navigation goes through drawer positions, menu ids and the chat FAB, going back home after each.
 * A second test sets service_status is_live to false and expects the screens to stay closed behind
 * the maintenance dialog.
 */
package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.CollapsingToolbarLayout;

import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.activity.ChatRoomActivity;
import com.drarora.clashfox.ui.activity.ClanFeedActivity;
import com.drarora.clashfox.ui.activity.HomeActivity;
import com.drarora.clashfox.ui.activity.PendingRequestActivity;
import com.drarora.clashfox.ui.activity.SettingsActivity;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The clan home shows the clan and its members from the Firestore listeners; drawer, menu and FAB open screens. */
@RunWith(RobolectricTestRunner.class)
public class ClanHomeTest {

    /**
     * Builds a document reference inside one subcollection of this clan's document.
     */
    private static DocumentReference clan(String collection, String doc) {
        return FirebaseFirestore.getInstance().collection("all_clans").document("PQ8VLL2Y").collection(collection).document(doc);
    }

    @Test
    public void clanAndMembersFromFirestoreAndNavigation() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        Activity home = host.launch();
        assertTrue(home instanceof HomeActivity);
        assertEquals("Red Foxes", ((CollapsingToolbarLayout) home.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        assertEquals("#PQ8VLL2Y", Steps.text(home, R.id.tv_ac_home_clan_tag));
        assertEquals("Level 9", Steps.text(home, R.id.tv_ac_home_clan_level));
        assertEquals("International", Steps.text(home, R.id.tv_ac_home_clan_location));
        assertEquals("31250", Steps.text(home, R.id.tv_ac_home_clan_points));
        assertEquals("120", Steps.text(home, R.id.tv_ac_home_war_won));
        assertEquals("Aria", Steps.text(home, R.id.material_drawer_account_village_name));
        // Each member row lists name, role and verification state, in this order.
        assertTrue(host.describe().contains("Aria\n  leader\n  Verified as leader\n  Borin\n  coLeader\n  Verified as coleader"));

        // Server changes after launch reach the screen through the listeners.
        Map<String, Object> village = new HashMap<>();
        village.put("clan_tag", "#PQ8VLL2Y");
        village.put("user_tag", "#YV8QL2C0");
        village.put("village_name", "Dora");
        village.put("role_in_coc", "elder");
        village.put("trophies", 5200L);
        // The new village has no verified state, so its row shows Unverified; the description then
        // shows it ahead of the seeded leader.
        clan("villages", "YV8QL2C0").set(village);
        clan("clan", "clan_info").update("clan_points", 33000L);
        host.settle();
        assertEquals("33000", Steps.text(home, R.id.tv_ac_home_clan_points));
        assertTrue(host.describe().contains("Dora\n  elder\n  Unverified\n  Aria"));

        // Drawer positions 3 and 7 open the clan feed and settings; the numbers follow the
        // drawer's item order.
        assertTrue(Steps.openDrawerItem(host, home, 3) instanceof ClanFeedActivity);
        assertTrue(Steps.back(host) instanceof HomeActivity);
        assertTrue(Steps.openDrawerItem(host, home, 7) instanceof SettingsActivity);
        assertTrue(Steps.back(host) instanceof HomeActivity);

        Steps.menu(host, home, R.id.action_menu_pending_request);
        assertTrue(host.front() instanceof PendingRequestActivity);
        assertTrue(Steps.back(host) instanceof HomeActivity);

        home.findViewById(R.id.fab_ac_home_chatroom).performClick();
        assertTrue(host.settle() instanceof ChatRoomActivity);
    }

    @Test
    public void maintenanceKeepsTheScreensClosed() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        // Only is_live is changed on the existing status document.
        FirebaseFirestore.getInstance().collection("server_status").document("service_status").update("is_live", false);
        Activity home = host.launch();
        home.findViewById(R.id.fab_ac_home_chatroom).performClick();
        // Neither the FAB nor drawer position 5 leaves home while the service is down.
        assertTrue(Steps.openDrawerItem(host, home, 5) instanceof HomeActivity);
        // Steps.title returns the title of the dialog now shown.
        assertEquals(home.getString(R.string.dialog_app_maintenance_break_title), Steps.title());
    }
}

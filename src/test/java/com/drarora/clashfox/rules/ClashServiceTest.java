/*
 * Checks how ClashService builds its account and clan model from the seeded store documents and
 * keeps it current as they change. @Before builds the host from the stub seed, takes its service,
 * and settles once so the first snapshots arrive before the clan instance is kept. Each test
 * writes or deletes documents under the seeded clan through doc, settles again, and reads the
 * model. The checks cover the first load and in-place updates. They also cover the server role
 * switching the account to spectator or clearing the clan, and the current war document being read
 * and then cleared.
 */
package com.drarora.clashfox.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.PendingRequest;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.model.War;
import com.drarora.clashfox.persistence.PreferenceBackend;
import com.drarora.clashfox.service.ClashService;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** ClashService turns the stand-in stores' snapshots of the seeded clan into its clan model. */
@RunWith(RobolectricTestRunner.class)
public class ClashServiceTest {

    private AppHost host;
    private ClashService service;
    /**
     * Taken once after the first settle. The update test asserts the service still holds this same
     * object, so changes must be applied to it in place.
     */
    private Clan clan;

    /**
     * Every document sits under all_clans/PQ8VLL2Y, the seeded clan's tag, followed by the given
     * collection and id.
     */
    private static DocumentReference doc(String collection, String id) {
        return FirebaseFirestore.getInstance().collection("all_clans").document("PQ8VLL2Y").collection(collection).document(id);
    }

    /**
     * Reads the arguments as key, value pairs. An odd count throws ArrayIndexOutOfBoundsException,
     * a key that is not a String throws ClassCastException, and a repeated key keeps its last
     * value.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    @Before
    public void startOnTheSeededClan() throws Exception {
        host = new AppHost("stubs/seed.json");
        service = host.service();
        // Settling before reading the clan puts the first snapshots into the model.
        host.settle();
        clan = service.getAccount().getClan();
    }

    @Test
    public void firstSnapshotsFillClanVillagesUsersAndRequests() {
        Account account = service.getAccount();
        assertTrue(account.isOptionSet(Account.OPTION_CLASH_AUTHORIZED));
        assertFalse(account.isOptionSet(Account.OPTION_CLASH_SPECTATOR));
        assertEquals("Red Foxes", clan.getClanName());
        assertEquals("PQ8VLL2Y", clan.getClanTag());
        assertEquals(9, clan.getClanLevel());
        assertEquals(3, clan.getVillagesCount());

        assertEquals(3, clan.getVillages().size());
        Village aria = clan.getVillageByTag("2GRJ9QYC");
        assertTrue(aria.isVerified());
        assertEquals("PQ8VLL2Y", aria.getClanTag());
        assertEquals(101, aria.getUser().getUserId());
        // A village with no user matched to it keeps a null user.
        assertNull(clan.getVillageByTag("9YPC0QGL").getUser());
        assertEquals("coleader", clan.getUserById(102).getUserRole());

        assertEquals(1, clan.countPendingRequest());
        PendingRequest request = clan.getPendingRequests(account).get(0);
        assertEquals("Cato", request.getVillageName());
        assertEquals("Please let me in", request.getMessage());
    }

    @Test
    public void laterChangesUpdateRemoveAndAddInPlace() {
        doc("villages", "8LQ2PJRV").update("trophies", 2950L);
        doc("villages", "9YPC0QGL").delete();
        doc("users", "102").delete();
        // User 104 points at Borin's village with the spectator role. The checks below expect that
        // village to list 104 as a claimed user while its user stays null.
        doc("users", "104").set(map("clan_id", 7L, "clan_tag", "#PQ8VLL2Y", "user_id", 104L, "user_tag", "#8LQ2PJRV",
                "village_name", "Borin", "user_role", "spectator"));
        doc("pending_memberships", "501").delete();
        doc("clan", "clan_info").update("clan_level", 10L);
        doc("clan", "settings").set(map("clan_statistics_visibility", 2L, "recent_activity_visibility", 0L));
        // A single settle applies all seven changes together.
        host.settle();

        assertSame(clan, service.getAccount().getClan());
        assertEquals(10, clan.getClanLevel());
        // Deleting 9YPC0QGL leaves two of the three seeded villages.
        assertEquals(2, clan.getVillages().size());
        Village borin = clan.getVillageByTag("8LQ2PJRV");
        assertEquals(2950, borin.getTrophies());
        assertNull(clan.getUserById(102));
        assertNull(borin.getUser());
        assertNotNull(borin.getClaimedUserById(104));
        assertEquals(0, clan.countPendingRequest());
        assertEquals(2, service.getAppSettings().getStatisticsVisibility());
        assertEquals(0, service.getAppSettings().getActivityVisibility());
    }

    @Test
    public void serverRoleMakesSpectatorOrClearsTheClanWhenGone() {
        DocumentReference me = FirebaseFirestore.getInstance().collection("auth_users").document("uid-aria");
        Account account = service.getAccount();
        me.update("user_role", "spectator");
        host.settle();
        assertTrue(account.isOptionSet(Account.OPTION_CLASH_SPECTATOR));
        assertFalse(account.isOptionSet(Account.OPTION_CLASH_AUTHORIZED));

        // An empty role removes both options, and the options saved in preferences match the
        // account. The clan's villages, users and requests are also emptied.
        me.update("user_role", "");
        host.settle();
        assertFalse(account.isOptionSet(Account.OPTION_CLASH_SPECTATOR) || account.isOptionSet(Account.OPTION_CLASH_AUTHORIZED));
        assertEquals(account.getOption(), PreferenceBackend.getAccountFromPrefs(AppHost.context()).getOption());
        assertTrue(clan.getVillages().isEmpty());
        assertNull(clan.getUserById(101));
        assertEquals(0, clan.countPendingRequest());
    }

    /**
     * base_id is 10 plus the number, and every base has 2 stars and town hall level 12; only the
     * number, tag and destruction vary.
     */
    private static Map<String, Object> base(long number, String tag, double destruction) {
        return map("base_number", number, "base_id", 10 + number, "base_name", "Base " + number, "base_user_tag", tag,
                "base_achieved_star", 2L, "base_achieved_destruction", destruction, "town_hall_level", 12L);
    }

    @Test
    public void currentWarIsReadAndClearedWhenItsDocumentGoes() {
        // The war listeners are attached before the document is written, so the settle below
        // delivers it to them.
        service.addWarFieldListeners();
        Map<String, Object> info = map("preparation_start_time", 1765000000000L, "war_state", "inWar", "war_size", 10L,
                "war_start_time", 1765082800000L, "war_end_time", 1765169200000L, "own_total_stars", 7L,
                "own_total_attacks", 4L, "own_total_destruction", 61.9, "enemy_total_stars", 5L, "enemy_total_attacks", 3L,
                "enemy_total_destruction", 40.0, "enemy_clan_badgeurl", "b", "enemy_clan_name", "Blue Owls",
                "enemy_clan_tag", "#QQ2LJ8", "enemy_clan_level", 8L,
                "own_bases", Arrays.asList(base(1, "#2GRJ9QYC", 100.0)), "enemy_bases", Arrays.asList(base(1, "#ENEMY1", 87.5), base(2, "#ENEMY2", 0.0)));
        doc("war", "current").set(map("war_id", 9L, "declared_by_user", 101L, "war_info", info,
                "war_rules", Arrays.asList("Attack your mirror")));
        host.settle();

        War war = clan.getWar();
        assertEquals(9, war.getWarId());
        assertEquals(101, war.getDeclaredBy());
        assertEquals("inWar", war.getWarState());
        // 61.9 becomes 61 here and 87.5 becomes 87 below, so destruction is truncated, not
        // rounded.
        assertEquals(61, war.getOwnTotalDestruction());
        // The leading "#" is dropped from tags, for the enemy clan and the bases alike.
        assertEquals("QQ2LJ8", war.getEnemyClanTag());
        assertEquals("2GRJ9QYC", war.getOwnWarBaseByNumber(1).getBaseTag());
        assertEquals(2, war.getEnemyWarBases().size());
        assertEquals(87, war.getEnemyWarBaseByNumber(1).getAchievedDestruction());
        assertEquals(Arrays.asList("Attack your mirror"), war.getWarRules());

        // Deleting the document sets the clan's war back to null.
        doc("war", "current").delete();
        host.settle();
        assertNull(clan.getWar());
    }
}

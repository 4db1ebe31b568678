/*
 * Feeds the JSONUtils parsers short hand-written backend replies and checks what they return, what
 * they write into an Account, and what they leave in the database or preferences. Before each test
 * a new AppHost is built and the DatabaseBackend singleton is fetched again, so each test starts
 * with its own database. Replies share an envelope of code and message: OK opens a successful one,
 * and each test closes it after its payload. Several checks read the static
 * JSONUtils.RESPONSE_MSG, which is expected to hold the message of the reply just parsed, so they
 * must come right after that call.
 */
package com.drarora.clashfox.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.ChartData;
import com.drarora.clashfox.model.Feed;
import com.drarora.clashfox.model.RecentActivity;
import com.drarora.clashfox.model.Recruitment;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.persistence.DatabaseBackend;
import com.drarora.clashfox.persistence.PreferenceBackend;
import com.drarora.clashfox.utils.JSONUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The parsers of the backend's replies, fed small replies in the shape they read (org.json takes 'quotes'). */
@RunWith(RobolectricTestRunner.class)
public class JSONUtilsTest {

    /**
     * Days in the chart maps are keyed by this millisecond value; the next day's key is this value
     * plus 86400000, one day of milliseconds.
     */
    private static final long MAY_3 = 1556841600000L; // 2019-05-03 00:00 UTC, the short date key
    /**
     * No closing brace: each reply appends its payload and then the final }.
     */
    private static final String OK = "{code:1,message:'ok',";

    private final Context context = AppHost.context();
    private DatabaseBackend db;

    @Before
    public void freshDatabase() throws Exception {
        new AppHost(null); // drops the singleton that still holds the previous test's database
        // Fetched after the reset, so this is the instance the parsers write to during this test.
        db = DatabaseBackend.getInstance(context);
    }

    private static Account account() {
        // Arguments follow the order seen in PreferenceBackendTest: option bits 11, clan id 0, an
        // empty clan tag, user id 0, and an empty tag and role, so every field a parser sets is
        // visible.
        return new Account("Aria", "a@example.com", "tok", "uid", "fcm", Account.State.ONLINE, 11, 0, "", 0, "", "");
    }

    @Test
    public void envelopeCodeZeroFailsAndKeepsItsMessage() {
        // Code 2 counts as success as well as 1. Code 0 fails and leaves its message in
        // RESPONSE_MSG, and a body that is not JSON also fails.
        assertTrue(JSONUtils.checkResponse("{code:2,message:'Already registered'}"));
        assertFalse(JSONUtils.checkResponse("{code:0,message:'Registration failed'}"));
        assertEquals("Registration failed", JSONUtils.RESPONSE_MSG);
        assertFalse(JSONUtils.checkResponse("<html>502</html>"));
        // getResponseCode returns the number and keeps the message too; with no code field the
        // result is 0.
        assertEquals(3, JSONUtils.getResponseCode("{code:3,message:'War log private'}"));
        assertEquals("War log private", JSONUtils.RESPONSE_MSG);
        assertEquals(0, JSONUtils.getResponseCode("{message:'no code'}"));
    }

    @Test
    public void signInFillsAccountWithBareTagsAndFailureLeavesItAlone() {
        Account account = account();
        // The two closing braces end the user object and the envelope opened by whichever prefix
        // this is appended to.
        String user = "user:{clan_id:7,clan_tag:'#PQ8VLL2Y',user_id:101,user_tag:'#2GRJ9QYC',user_role:'leader'}}";
        assertFalse(JSONUtils.parseSigninOrRegisterJsonResponse(account, "{code:0,message:'no'," + user));
        // The failed reply did not touch the account: the user id is still the 0 it was built
        // with.
        assertEquals(0, account.getUserId());
        assertTrue(JSONUtils.parseSigninOrRegisterJsonResponse(account, OK + user));
        // Clan and user tags are stored without the leading '#'.
        assertEquals("7 PQ8VLL2Y 101 2GRJ9QYC leader", account.getClanId() + " " + account.getClanTag() + " "
                + account.getUserId() + " " + account.getUserTag() + " " + account.getUserRole());

        // The verification code lands where the verification screen reads it.
        assertTrue(JSONUtils.parseClanRegistrationJsonResponse(context, OK + "pending_verification:{verification_code:'CF-4242'}}"));
        assertEquals("CF-4242", PreferenceBackend.getStringValueOf(context, PreferenceBackend.S_KEY_VERIFICATION_CODE, ""));
    }

    private static String village(String tag, String name, int trophies) {
        // The entry is keyed by the bare tag while its tag fields carry '#', so the assertions
        // show the parser strips it.
        return tag + ":{clan_tag:'#PQ8VLL2Y',user_tag:'#" + tag + "',village_name:'" + name + "',role_in_coc:'member',"
                + "exp_level:90,trophies:" + trophies + ",versus_trophies:2000,donations:10,donations_received:20}";
    }

    @Test
    public void clanReplyUpdatesVillagesByTagUnderTheClansTag() {
        String reply = OK + "clan:{clan_info:{clan_id:7,clan_name:'Red Foxes',clan_tag:'#PQ8VLL2Y',description:'d',"
                + "is_registered:true,is_verified:false,clan_type:'open',clan_location:'International',clan_level:9,"
                + "clan_points:31250,total_members:2,war_win_streak:4,war_wins:120,badge_url:'b'},"
                + "villages:{" + village("2GRJ9QYC", "Aria", 3100) + "," + village("8LQ2PJRV", "Borin", 2800) + "},"
                + "users:{u:{clan_id:7,clan_tag:'#PQ8VLL2Y',user_id:101,user_tag:'#2GRJ9QYC',village_name:'Aria',user_role:'leader'}}}}";
        Account account = account();
        // A village already in the clan under the first reply tag, with an outdated name, to show
        // that the reply updates it in place.
        Village old = new Village("PQ8VLL2Y", "2GRJ9QYC", "Old name");
        account.getClan().addToVillagesMap(old);

        assertTrue(JSONUtils.parseClanJsonResponse(account, reply));
        assertEquals("Red Foxes", account.getClan().getClanName());
        assertEquals("PQ8VLL2Y", account.getClan().getClanTag());
        assertEquals(2, account.getClan().getVillages().size());
        // assertSame shows the existing object was updated, not swapped for a new one; its name
        // and trophies now come from the reply.
        assertSame(old, account.getClan().getVillageByTag("2GRJ9QYC"));
        assertEquals("Aria", old.getVillageName());
        assertEquals(3100, old.getTrophies());
        // The village that was new to the map gets the clan tag in bare form.
        assertEquals("PQ8VLL2Y", account.getClan().getVillageByTag("8LQ2PJRV").getClanTag());
        // Users from the reply can be found by their numeric user id.
        assertEquals("2GRJ9QYC", account.getClan().getUserById(101).getUserTag());

        Account fresh = account(); // with no clan yet, the reply's clan becomes the account's
        fresh.setClan(null);
        assertTrue(JSONUtils.parseClanJsonResponse(fresh, reply));
        assertEquals(2, fresh.getClan().getVillages().size());
    }

    private static String activity(String time, String resources) {
        // Quoted resource values such as '1' are mixed with bare numbers, so the parser must read
        // both.
        return "{timestamp:'" + time + "',updates:{resources:{" + resources + "}}}";
    }

    @Test
    public void userActivitySumsEachSeriesPerDay() {
        ChartData data = JSONUtils.parseUserActivityJsonResponse(OK + "activities:["
                + activity("2019-05-03 01:00:00", "townhall_destroyed:'1',gold_loot:100") + ","
                + activity("2019-05-03 22:30:00", "townhall_destroyed:2,gold_loot:'250',cc_donation:5") + ","
                + activity("2019-05-04 08:00:00", "townhall_destroyed:4") + "]}");
        // On the first day, townhall_destroyed is '1' + 2 = 3, gold is 100 + '250' = 350, and
        // cc_donation is 5 from the one row that has it; the row from the following morning goes
        // under the next key.
        assertEquals(3, data.getTownhallDesFromMap(MAY_3));
        assertEquals(4, data.getTownhallDesFromMap(MAY_3 + 86400000L));
        assertEquals(350, data.getGoldLootFromMap(MAY_3));
        assertEquals(5, data.getCcDonationFromMap(MAY_3));
        // An empty activity list gives null, and so does code 0 even when rows come with it.
        assertNull(JSONUtils.parseUserActivityJsonResponse(OK + "activities:[]}"));
        assertNull(JSONUtils.parseUserActivityJsonResponse("{code:0,message:'no',activities:["
                + activity("2019-05-03 01:00:00", "gold_loot:1") + "]}"));
    }

    @Test
    public void recentActivityReplacesStoredRowsOnlyWhenRowsCome() {
        // An old row is stored first, so the test can tell replacement from appending.
        db.insertRecentActivity(new RecentActivity("Gone", "OLD", 1, RecentActivity.ActivityType.DONATED, 1L));
        assertTrue(JSONUtils.parseRecentActivityJsonResponse(context, OK + "recent_activity:[{activities_list:[{village_name:'Borin',"
                + "user_tag:'#8LQ2PJRV',activity_type:'RECEIVED',amount:40,timestamp_epoch:1765000000000}]}]}"));
        List<RecentActivity> rows = db.getRecentActivities("select * from recent_activity", null);
        assertEquals(1, rows.size());
        // Only the reply's row remains: the tag is bare and the type is read from its name.
        assertEquals("8LQ2PJRV RECEIVED 40", rows.get(0).getUserTag() + " " + rows.get(0).getType() + " " + rows.get(0).getAmount());

        // An empty list returns false and keeps the stored row.
        assertFalse(JSONUtils.parseRecentActivityJsonResponse(context, OK + "recent_activity:[]}"));
        assertEquals(1, db.getRecentActivities("select * from recent_activity", null).size());
    }

    @Test
    public void clanFeedReplacesStoredFeedsAndAnEmptyReplyKeepsThem() {
        db.insertClanFeed(new Feed("Name", "OLD", Feed.FeedType.CLAN_INFO, "a", "b", 1L));
        assertTrue(JSONUtils.parseClanFeedJsonResponse(context, OK + "feeds:[{feed_items:[{subject:'Clan Level',tag:'#PQ8VLL2Y',"
                + "item_type:'CLAN_INFO',item_new_value:'10',item_old_value:'9',timestamp_epoch:1765000000000}]}]}"));
        List<Feed> feeds = db.getClanFeeds("select * from clan_feed order by timestamp desc", null);
        assertEquals(1, feeds.size());
        // The tag is bare, the new value is as sent, and timestamp_epoch is stored unchanged as
        // the timestamp.
        assertEquals("PQ8VLL2Y 10 1765000000000", feeds.get(0).getTag() + " " + feeds.get(0).getNewValue() + " " + feeds.get(0).getTimestamp());

        // Unlike recent activity, an empty feed list with code 1 still returns true; its message
        // goes to RESPONSE_MSG and the stored feed stays.
        assertTrue(JSONUtils.parseClanFeedJsonResponse(context, "{code:1,message:'No news',feeds:[]}"));
        assertEquals("No news", JSONUtils.RESPONSE_MSG);
        assertEquals(1, db.getClanFeeds("select * from clan_feed", null).size());
    }

    @Test
    public void clanFeedSkipsAnItemOfUnknownType() {
        // An unknown item_type still returns true, but on this test's fresh database nothing gets
        // stored.
        assertTrue(JSONUtils.parseClanFeedJsonResponse(context, OK + "feeds:[{feed_items:[{subject:'War',tag:'#PQ8VLL2Y',"
                + "item_type:'WAR_LEAGUE_STARTED',item_new_value:'',item_old_value:'',timestamp_epoch:1765000000000}]}]}"));
        assertTrue(db.getClanFeeds("select * from clan_feed", null).isEmpty());
    }

    private static String recruitment(long id) {
        return "{recruitment_id:" + id + ",clan_id:7,badge_url:'b',clan_tag:'#PQ8VLL2Y',clan_name:'Red Foxes',clan_level:9,"
                + "created_by_user:101,th_level:11,league:3,min_exp_level:80,min_war_stars:300,min_clan_games_points:1000,"
                + "min_donation_average:500,offered_position:1,instructions:'Be active',preferred_language:'en',"
                + "preferred_location:'Any',date_added:1765000000000,source:'app'}";
    }

    @Test
    public void recruitmentsAreStoredOpenOrClosedAndFoundWithBareTags() {
        // is_expired is bound as the strings "0" and "1". Rows come newest id first, so get(0) is
        // the highest id on that side.
        String query = "select * from recruitment where is_expired = ? order by recruitment_id desc";
        // available_recruitments are stored as open and past_recruitments as expired.
        assertTrue(JSONUtils.parseRecruitmentsResponse(context, OK + "available_recruitments:[" + recruitment(31)
                + "],past_recruitments:[" + recruitment(12) + "]}"));
        assertTrue(JSONUtils.parseRecruitmentPostResponse(context, OK + "item:" + recruitment(40) + "}"));
        // The posted id 40 is open and above 31, so it heads the open list; the only expired one
        // is 12.
        assertEquals(40, db.getRecruitments(query, new String[]{"0"}).get(0).getRecruitmentId());
        assertEquals(12, db.getRecruitments(query, new String[]{"1"}).get(0).getRecruitmentId());

        // Closing 31 moves it to the expired side: open now holds only 40, and expired holds 31
        // and 12.
        assertTrue(JSONUtils.parseRecruitmentCloseResponse(context, OK + "item:" + recruitment(31) + "}"));
        assertEquals(1, db.getRecruitments(query, new String[]{"0"}).size());
        assertEquals(2, db.getRecruitments(query, new String[]{"1"}).size());

        // The find reply comes back as a list, with the tag bare and the item not expired.
        List<Recruitment> found = JSONUtils.parseFindRecruitmentsResponse(context, OK + "available_recruitments:[" + recruitment(55) + "]}");
        assertEquals("PQ8VLL2Y", found.get(0).getClanTag());
        assertFalse(found.get(0).isExpired());
    }
}

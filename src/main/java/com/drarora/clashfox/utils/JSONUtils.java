/*
 * Converts between the app's model objects and the JSON bodies exchanged with its server. Static
 * builders turn arguments into request JSONObjects, and static parsers read response strings into
 * Account, Clan, Recruitment and ChartData objects, or into Feed, RecentActivity and Recruitment
 * rows written through DatabaseBackend. Most parsers first pass the response through isResponseOK,
 * which copies the numeric "code" and the "message" into the shared static fields RESPONSE_CODE
 * and RESPONSE_MSG. After a call, those fields describe the last response handled. Several parsers
 * strip the leading "#" from tags, and the spectator, join and war-declare builders add it back,
 * so those builders expect tags without it.
 */
package com.drarora.clashfox.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.ChartData;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.Feed;
import com.drarora.clashfox.model.Participant;
import com.drarora.clashfox.model.RecentActivity;
import com.drarora.clashfox.model.Recruitment;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.persistence.DatabaseBackend;
import com.drarora.clashfox.persistence.PreferenceBackend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static. The KEY_ constants name JSON fields in both
 * directions, and some share a string value: KEY_MESSAGE and KEY_RES_MESSAGE are both "message".
 */
@SuppressWarnings("ALL")
public class JSONUtils {

    private static final String TAG = "JSONUtils";
    /**
     * Values of the response "code" field. isResponseOK compares only against REGISTRATION_FAILED,
     * so a code of 0 counts as failure and any other value, 1 and 2 included, counts as success.
     */
    private static final int REGISTRATION_FAILED = 0;
    private static final int REGISTRATION_SUCCESSFUL = 1;
    private static final int ALREADY_REGISTERED = 2;

    /**
     * Top-level reply fields read by isResponseOK, checkResponse and getResponseCode before any
     * payload is looked at.
     */
    private static final String KEY_RES_MESSAGE = "message";
    private static final String KEY_RES_CODE = "code";

    /**
     * Field names used both in request bodies and in response lookups. Renaming a value changes
     * what is sent as well as what the parsers below expect to find, since most constants serve
     * both sides.
     */
    public static final String KEY_CLAN = "clan";
    public static final String KEY_CLAN_ID = "clan_id";
    public static final String KEY_CLAN_TAG = "clan_tag";
    public static final String KEY_ID_TOKEN = "id_token";
    public static final String KEY_FB_UID = "fb_uid";
    public static final String KEY_NOTIFICATION_REG_TOKEN = "notification_registration_token";
    public static final String KEY_ROLE_IN_COC = "role_in_coc";
    public static final String KEY_VILLAGE_NAME = "village_name";
    public static final String KEY_TAG = "tag";
    public static final String KEY_USER_TAG = "user_tag";
    public static final String KEY_VERIFICATION_CODE = "verification_code";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_CLAN_INFO = "clan_info";
    public static final String KEY_VILLAGES = "villages";
    public static final String KEY_USERS = "users";
    public static final String KEY_IS_REGISTERED = "is_registered";
    public static final String KEY_IS_VERIFIED = "is_verified";
    public static final String KEY_CLAN_TYPE = "clan_type";
    public static final String KEY_CLAN_LOCATION = "clan_location";
    public static final String KEY_CLAN_LEVEL = "clan_level";
    public static final String KEY_CLAN_POINTS = "clan_points";
    public static final String KEY_WAR_WIN_STREAK = "war_win_streak";
    public static final String KEY_WAR_WINS = "war_wins";
    public static final String KEY_BADGE_URL = "badge_url";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_CLAN_NAME = "clan_name";
    public static final String KEY_RECENT_ACTIVITY = "recent_activity";
    public static final String KEY_RECENT_ACTIVITIES = "recent_activities";
    public static final String KEY_ACTIVITIES = "activities";
    public static final String KEY_ACTIVITY_TYPE = "activity_type";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_TIMESTAMP_EPOCH = "timestamp_epoch";
    public static final String KEY_ACTIVITIES_LIST = "activities_list";
    public static final String KEY_DATE_ADDED = "date_added";
    public static final String KEY_ALL_CLANS = "all_clans";
    public static final String KEY_RECRUITMENT_ID = "recruitment_id";
    public static final String KEY_CREATED_BY_USER = "created_by_user";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_TH_LEVEL = "th_level";
    public static final String KEY_LEAGUE = "league";
    public static final String KEY_MINIMUM_CLAN_GAMES_POINTS = "min_clan_games_points";
    public static final String KEY_MINIMUM_EXP_LEVEL = "min_exp_level";
    public static final String KEY_MINIMUM_WAR_STARS = "min_war_stars";
    public static final String KEY_MINIMUM_DONATION_AVERAGE = "min_donation_average";
    public static final String KEY_OFFERED_POSITION = "offered_position";
    public static final String KEY_INSTRUCTIONS = "instructions";
    public static final String KEY_PREFERRED_LANGUAGE = "preferred_language";
    public static final String KEY_PREFERRED_LOCATION = "preferred_location";
    public static final String KEY_POSITION = "position";
    public static final String KEY_REQUEST_ID = "request_id";
    public static final String KEY_REQUEST_TIMESTAMP = "request_timestamp";
    public static final String KEY_PENDING_ID = "pending_id";
    public static final String KEY_MESSAGE_TO_LEADER = "message_to_leader";
    public static final String KEY_PROFILES = "profiles";
    public static final String KEY_VICTIM_USER_ID = "victim_user_id";
    public static final String KEY_TARGET_USER_ID = "target_user_id";
    public static final String KEY_USER_ROLE = "user_role";
    public static final String KEY_NEW_ROLE = "new_role";
    public static final String KEY_PRE_CLAN_RANK = "pre_clan_rank";
    public static final String KEY_CLAN_RANK = "clan_rank";
    public static final String KEY_PENDING_MEMBERSHIPS = "pending_memberships";
    public static final String KEY_AVAILABLE_RECRUITMENTS = "available_recruitments";
    public static final String KEY_PAST_RECRUITMENTS = "past_recruitments";
    public static final String KEY_PENDING_VERIFICATION = "pending_verification";
    public static final String KEY_TOTAL_MEMBERS = "total_members";
    public static final String KEY_EXP_LEVEL = "exp_level";
    public static final String KEY_TROPHIES = "trophies";
    public static final String KEY_VERSUS_TROPHIES = "versus_trophies";
    public static final String KEY_DONATIONS = "donations";
    public static final String KEY_DONATIONS_RECEIVED = "donations_received";
    public static final String KEY_USER = "user";
    public static final String KEY_SERVER_STATUS = "server_status";
    public static final String KEY_SERVICE_STATUS = "service_status";
    public static final String KEY_SERVICE_RETURNS_AT = "service_returns_at";
    public static final String KEY_PENDING_REQUEST_ID = "pending_request_id";
    public static final String KEY_FEEDS = "feeds";
    public static final String KEY_FEED_ITEMS = "feed_items";
    public static final String KEY_SUBJECT = "subject";
    public static final String KEY_ITEM = "item";
    public static final String KEY_ITEM_TYPE = "item_type";
    public static final String KEY_ITEM_NEW_VALUE = "item_new_value";
    public static final String KEY_ITEM_OLD_VALUE = "item_old_value";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_INBOX = "inbox";
    public static final String KEY_MESSAGES = "messages";
    public static final String KEY_SENDER_TAG = "sender_tag";
    public static final String KEY_CHATROOM = "chatroom";
    public static final String KEY_CHAT_ID = "chat_id";
    public static final String KEY_CHAT_TYPE = "chat_type";
    public static final String KEY_CHAT_BODY = "chat_body";
    public static final String KEY_ROOM_NAME = "room_name";
    public static final String KEY_CHATS = "chats";
    public static final String KEY_SENDER_ID = "sender_id";
    public static final String KEY_MESSAGE_BODY = "message_body";
    public static final String KEY_PRESENCES = "presences";
    public static final String KEY_IS_ONLINE = "is_online";
    public static final String KEY_OUTBOX = "outbox";
    public static final String KEY_MESSAGE_BOX = "message_box";
    public static final String KEY_MESSAGE_ID = "message_id";
    public static final String KEY_IS_READ = "is_read";
    public static final String KEY_FOLDER_NAME = "folder_name";
    public static final String KEY_FORCE_FEEDBACK = "force_feedback";
    public static final String KEY_HINTS = "hints";
    public static final String KEY_HINT_ID = "hint_id";
    public static final String KEY_HINT_MESSAGE = "hint_message";
    public static final String KEY_HINT_MSG = "hint_msg";
    public static final String KEY_ATTACK_TYPE = "attack_type";
    public static final String KEY_ATTACK_HOUR = "attack_hour";
    public static final String KEY_TARGET_STARS = "target_stars";
    public static final String KEY_RESULT_STARS = "result_stars";
    public static final String KEY_HINT_BY = "hint_by";
    public static final String KEY_HINT_BY_USERTAG = "hint_by_usertag";
    public static final String KEY_STATUS = "status";
    public static final String KEY_EXPIRES_AT = "expires_at";
    public static final String KEY_IS_WAR_ACTIVE = "is_war_active";
    public static final String KEY_DECLARED_BY_USER = "declared_by_user";
    public static final String KEY_WAR = "war";
    public static final String KEY_CURRENT_WAR = "current_war";
    public static final String KEY_WAR_LOGS = "war_logs";
    public static final String KEY_WAR_SIZE = "war_size";
    public static final String KEY_WAR_START_TIME = "war_start_time";
    public static final String KEY_PREPARATION_START_TIME = "preparation_start_time";
    public static final String KEY_ENEMY_CLAN_NAME = "enemy_clan_name";
    public static final String KEY_ENEMY_CLAN_TAG = "enemy_clan_tag";
    public static final String KEY_ENEMY_CLAN_BADGE_URL = "enemy_clan_badgeurl";
    public static final String KEY_ENEMY_CLAN_LEVEL = "enemy_clan_level";
    public static final String KEY_ENEMY_CLAN_INFO = "enemy_clan_info";
    public static final String KEY_ENEMY_BASES = "enemy_bases";
    public static final String KEY_OWN_BASES = "own_bases";
    public static final String KEY_ENEMY_TOTAL_ATTACKS = "enemy_total_attacks";
    public static final String KEY_ENEMY_TOTAL_DESTRUCTION = "enemy_total_destruction";
    public static final String KEY_ENEMY_TOTAL_STARS = "enemy_total_stars";
    public static final String KEY_WON_TOTAL_ATTACKS = "own_total_attacks";
    public static final String KEY_WON_TOTAL_DESTRUCTION = "own_total_destruction";
    public static final String KEY_WON_TOTAL_STARS = "own_total_stars";
    public static final String KEY_WAR_PARTICIPANTS = "war_participants";
    public static final String KEY_WAR_RULES = "war_rules";
    public static final String KEY_WAR_END_TIME = "war_end_time";
    public static final String KEY_REASON = "reason";
    public static final String KEY_AVATAR_TYPE = "avatar_type";
    public static final String KEY_AVATAR_NAME = "avatar_name";
    public static final String KEY_AVATAR_URL = "avatar_url";
    public static final String KEY_CC_DONATION = "cc_donation";
    public static final String KEY_TOWNHALL_DESTROYED = "townhall_destroyed";
    public static final String KEY_TOWN_HALL_LEVEL = "town_hall_level";
    public static final String KEY_WALLS_DESTROYED = "walls_destroyed";
    public static final String KEY_OBSTACLES_CLEANED = "obstacles_cleaned";
    public static final String KEY_XBOWS_DESTROYED = "xbows_destroyed";
    public static final String KEY_INFERNO_TOWER_DESTROYED = "inferno_towers_destroyed";
    public static final String KEY_MULTIPLAYER_BATTLE_WON = "multiplayer_battles_won";
    public static final String KEY_WAR_LOOT_COLLECTED = "war_loot_collected";
    public static final String KEY_GOLD_LOOT = "gold_loot";
    public static final String KEY_ELIXIR_LOOT = "elixir_loot";
    public static final String KEY_DARK_ELIXIR_LOOT = "dark_elixir_loot";
    public static final String KEY_WAR_STARS_ACHIEVED = "war_stars_achieved";
    public static final String KEY_BUILDER_HUT_DESTROYED = "builderhut_destroyed";
    public static final String KEY_DEFENSES_WON = "defenses_won";
    public static final String KEY_MORTERS_DESTROYED = "morters_destroyed";
    public static final String KEY_WAR_INFO = "war_info";
    public static final String KEY_WAR_BASES = "war_bases";
    public static final String KEY_BASE_ID = "base_id";
    public static final String KEY_BASE_NUMBER = "base_number";
    public static final String KEY_BASE_NAME = "base_name";
    public static final String KEY_BASE_TAG = "base_tag";
    public static final String KEY_BASE_ACHIEVED_STAR = "base_achieved_star";
    public static final String KEY_BASE_ACHIEVED_DESTRUCTION = "base_achieved_destruction";
    public static final String KEY_IS_DONE = "is_done";
    public static final String KEY_BOOKED_BY = "booked_by";
    public static final String KEY_BOOKED_BY_USERTAG = "booked_by_usertag";
    public static final String KEY_AUTH_USERS = "auth_users";
    public static final String KEY_APPROVAL_STATUS = "approval_status";
    public static final String KEY_REVIEW_COMMENTS = "review_comments";
    public static final String KEY_REVIEWED_BY_USER = "reviewed_by_user";
    public static final String KEY_BOOKINGS = "bookings";
    public static final String KEY_BOOKING_ID = "booking_id";
    public static final String KEY_BOOKING_STATUS = "booking_status";
    public static final String KEY_STK_TYPE_ID = "stk_type_id";
    public static final String KEY_STK_NAME = "stk_name";
    public static final String KEY_STK_SET_ID = "stk_set_id";
    public static final String KEY_IMG_NAME = "img_name";
    public static final String KEY_IMG_URL = "img_url";
    public static final String KEY_IMG_THUMB_URL = "img_thumb_url";
    public static final String KEY_RECIPIENTS = "recipients";
    public static final String KEY_READERS = "readers";
    public static final String KEY_WAR_STATE = "war_state";
    public static final String KEY_IS_PUBLIC = "is_public";
    public static final String KEY_IS_LIVE = "is_live";
    public static final String KEY_WAR_ID = "war_id";
    public static final String KEY_BASE_USER_TAG = "base_user_tag";

    /**
     * Settings and generic record field names. KEY_UPDATES and KEY_RESOURCES locate the
     * per-activity counters in parseUserActivityJsonResponse, and KEY_SOURCE is read for every
     * recruitment.
     */
    public static final String KEY_SETTINGS = "settings";
    public static final String KEY_ALL = "all";
    public static final String KEY_ARCHIVE = "archive";
    public static final String KEY_COMMON = "common";
    public static final String KEY_SPECIAL = "special";
    public static final String KEY_CURRENT = "current";
    public static final String KEY_UPDATES = "updates";
    public static final String KEY_RESOURCES = "resources";
    public static final String KEY_SETTINGS_CLAN_STATISTICS_VISIBILITY = "clan_statistics_visibility";
    public static final String KEY_SETTINGS_RECENT_ACTIVITY_VISIBILITY = "recent_activity_visibility";
    public static final String KEY_ROLE = "role";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_KEY = "key";
    public static final String KEY_LEVEL = "level";
    public static final String KEY_LOCATION = "location";
    public static final String KEY_MODE = "mode";
    public static final String KEY_NAME = "name";
    public static final String KEY_POINTS = "points";
    public static final String KEY_TEXT = "text";
    public static final String KEY_TYPE = "type";

    /**
     * Code of the response most recently passed through isResponseOK. Only that method assigns it,
     * so getResponseCode leaves it untouched.
     */
    public static int RESPONSE_CODE;
    /**
     * Message of the most recently handled response, starting as "" before any reply is read.
     * isResponseOK, checkResponse, getResponseCode, parseClanFeedJsonResponse and
     * parseClanLeaveJsonResponse overwrite it, so a caller must read it right after the call whose
     * message it wants.
     */
    public static String RESPONSE_MSG = "";



    /**
     * Returns true when resData parses and its code is nonzero, and false when the code is 0 or
     * the text is not valid JSON. For text that is not JSON, the constructor throws before any
     * field is touched, so RESPONSE_MSG and RESPONSE_CODE keep the values from the previous
     * response.
     */
    public static boolean checkResponse(String resData) {

        try {
            JSONObject jsonResponse = new JSONObject(resData);
            boolean regResult = isResponseOK(jsonResponse);

            if (regResult) {
                RESPONSE_MSG = jsonResponse.getString(KEY_RES_MESSAGE);
                return true;
            } else {
                RESPONSE_MSG = jsonResponse.getString(KEY_RES_MESSAGE);

                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;

    }


    /**
     * Requests a clan's feed by clan_tag. The tag is sent exactly as passed, with no "#" added,
     * unlike getJoinClanJsonEntity.
     */
    public static JSONObject getClanFeedJsonEntity(String cl_tag) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_CLAN_TAG, cl_tag);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Most builders log the finished body at info level. The login, logout and registration
        // token builders below skip this step.
        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * Produces the same single-field body, clan_id only, as getClanResetJsonEntity.
     */
    public static JSONObject getClanRegistrationJsonEntity(long cl_id) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_CLAN_ID, cl_id);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * Same body shape as getClanRegistrationJsonEntity: one clan_id field.
     */
    public static JSONObject getClanResetJsonEntity(long cl_id) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_CLAN_ID, cl_id);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * Closing a recruitment needs only its numeric recruitment_id.
     */
    public static JSONObject getCloseRecruitmentsJsonEntity(long rec_id) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_RECRUITMENT_ID, rec_id);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * Builds a new recruitment post. The four minimum thresholds arrive as text and are sent as
     * JSON numbers, so each must hold a decimal integer: "30" becomes 30. An empty string or "3.5"
     * makes Integer.parseInt throw NumberFormatException, which the JSONException catch does not
     * handle, so it reaches the caller.
     */
    public static JSONObject getCreateRecruitmentJsonEntity(int th_level, int league, String min_exp_level,
                                                            String min_war_stars, String min_games_points,
                                                            String min_donations_rec, String language,
                                                            String loc, int offer_position, String instructions) {

        JSONObject cl_items = new JSONObject();

        try {
            // th_level, league and offer_position are forwarded as given, with no range check
            // here. The language, location and instructions strings are also sent unchanged.
            cl_items.put(KEY_TH_LEVEL, th_level);
            cl_items.put(KEY_LEAGUE, league);
            cl_items.put(KEY_MINIMUM_EXP_LEVEL, Integer.parseInt(min_exp_level));
            cl_items.put(KEY_MINIMUM_WAR_STARS, Integer.parseInt(min_war_stars));
            cl_items.put(KEY_MINIMUM_CLAN_GAMES_POINTS, Integer.parseInt(min_games_points));
            cl_items.put(KEY_MINIMUM_DONATION_AVERAGE, Integer.parseInt(min_donations_rec));
            cl_items.put(KEY_PREFERRED_LANGUAGE, language);
            cl_items.put(KEY_PREFERRED_LOCATION, loc);
            cl_items.put(KEY_OFFERED_POSITION, offer_position);
            cl_items.put(KEY_INSTRUCTIONS, instructions);



        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * Returns {} for requests that need a JSON body but carry no fields.
     */
    public static JSONObject getEmptyJsonEntity() {

        JSONObject cl_items = new JSONObject();


        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * The search key is sent under clan_tag exactly as passed.
     */
    public static JSONObject getFindClanJsonEntity(String key) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_CLAN_TAG, key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * Sends the key under user_tag as passed, without the "#" prefix that the join builders add.
     */
    public static JSONObject getFindUserRecruitmentsJsonEntity(String key) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_USER_TAG, key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * Member join body: clan_id plus the village name, with no tag fields.
     */
    public static JSONObject getJoinAsMemberJsonEntity(long cl_id, String village_name) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_CLAN_ID, cl_id);
            cl_items.put(KEY_VILLAGE_NAME, village_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * Tags must be passed without "#" because the method prefixes one. "ABC123" is sent as
     * "#ABC123", while a tag that already holds "#" would go out as "##ABC123".
     */
    public static JSONObject getJoinAsSpectatorJsonEntity(String cl_tag, String village_name,
                                                          String user_tag, String message_to_leader) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_CLAN_TAG, "#" + cl_tag);
            cl_items.put(KEY_VILLAGE_NAME, village_name);
            cl_items.put(KEY_USER_TAG, "#" + user_tag);

            // The leader message is optional here. TextUtils.isEmpty is true for both null and "",
            // so either value omits the message_to_leader key entirely.
            if (!TextUtils.isEmpty(message_to_leader)) {
                cl_items.put(KEY_MESSAGE_TO_LEADER, message_to_leader);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * Full join request that sends clan_id alongside the "#"-prefixed clan and user tags. Unlike
     * getJoinAsSpectatorJsonEntity, message_to_leader is put without any emptiness check.
     */
    public static JSONObject getJoinClanJsonEntity(long cl_id, String cl_tag, String user_tag,
                                                   String village_name, String message_to_leader) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_CLAN_ID, cl_id);
            cl_items.put(KEY_CLAN_TAG, "#" + cl_tag);
            cl_items.put(KEY_USER_TAG, "#" + user_tag);
            cl_items.put(KEY_VILLAGE_NAME, village_name);
            cl_items.put(KEY_MESSAGE_TO_LEADER, message_to_leader);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * Identifies the user to remove by numeric id under victim_user_id.
     */
    public static JSONObject getKickUserJsonEntity(long user_id) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_VICTIM_USER_ID, user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * Maps a list position to a role name: 0 gives "leader", 1 gives "coleader" and 2 gives
     * "elder". Any other value, such as 3 or -1, matches no case and keeps the initial "member".
     */
    public static JSONObject getPendingRequestAcceptJsonEntity(long pending_id, int role_pos) {

        String role = "member";
        JSONObject cl_items = new JSONObject();

        switch (role_pos) {
            case 0:
                role = "leader";
                break;

            case 1:
                role = "coleader";
                break;

            case 2:
                role = "elder";
                break;

        }

        if (role.contains("-")){
            role = role.replace("-", "");
        }

        try {
            cl_items.put(KEY_PENDING_REQUEST_ID, pending_id);
            cl_items.put(KEY_USER_ROLE, role.toLowerCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * Normalises a display role name before sending by removing hyphens and lowercasing the
     * result. "Co-Leader" becomes "CoLeader" and then "coleader". role must not be null, since
     * contains is called on it directly.
     */
    public static JSONObject getPendingRequestAcceptJsonEntity(long pending_id, String role) {

        if (role.contains("-")){
            role = role.replace("-", "");
        }

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_PENDING_REQUEST_ID, pending_id);
            cl_items.put(KEY_USER_ROLE, role.toLowerCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * Cancel and delete bodies are identical, each carrying only pending_request_id.
     */
    public static JSONObject getPendingRequestCancelJsonEntity(long pending_id) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_PENDING_REQUEST_ID, pending_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * Same single-field body as getPendingRequestCancelJsonEntity.
     */
    public static JSONObject getPendingRequestDeleteJsonEntity(long pending_id) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_PENDING_REQUEST_ID, pending_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * Sends the target user's id and new_role unchanged. The hyphen stripping and lowercasing of
     * getPendingRequestAcceptJsonEntity are not applied, so the caller supplies the role in its
     * final form.
     */
    public static JSONObject getPromoteUserJsonEntity(long user_id, String new_role) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_TARGET_USER_ID, user_id);
            cl_items.put(KEY_NEW_ROLE, new_role);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * Requests a clan's recent activity by clan_tag, sent as passed.
     */
    public static JSONObject getRecentActivityJsonEntity(String clan_tag) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_CLAN_TAG, clan_tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * Returns the response's numeric code and stores its message in RESPONSE_MSG, without touching
     * RESPONSE_CODE. Any JSON problem yields 0, including a missing message after the code was
     * read. That is the same value as REGISTRATION_FAILED, so an unreadable reply and an explicit
     * failure code both come back as 0.
     */
    public static int getResponseCode(String response) {

        try {
            JSONObject json = new JSONObject(response);
            int response_code = json.getInt(KEY_RES_CODE);
            RESPONSE_MSG = json.getString(KEY_RES_MESSAGE);
            return response_code;
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Asks for one user's activity history by user_tag, sent as passed.
     */
    public static JSONObject getUserActivityJsonEntity(String userTag) {
        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_USER_TAG, userTag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * Login and logout bodies hold only the notification registration token under
     * notification_registration_token.
     */
    public static JSONObject getUserLoginJsonEntity(String token) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_NOTIFICATION_REG_TOKEN, token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cl_items;
    }

    /**
     * Same body shape as getUserLoginJsonEntity.
     */
    public static JSONObject getUserLogoutJsonEntity(String token) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_NOTIFICATION_REG_TOKEN, token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cl_items;
    }


    /**
     * Registration with an identity token. id_token is sent under the fb_uid key, not id_token,
     * together with the notification token.
     */
    public static JSONObject getUserRegistrationJsonEntity(String id_token, String token) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_FB_UID, id_token);
            cl_items.put(KEY_NOTIFICATION_REG_TOKEN, token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cl_items;
    }

    /**
     * One-argument registration variant that sends only the notification token, with no identity
     * field.
     */
    public static JSONObject getUserRegistrationJsonEntity(String registration_token) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_NOTIFICATION_REG_TOKEN, registration_token);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cl_items;
    }

    /**
     * Identifies the user to reset by numeric id under user_id.
     */
    public static JSONObject getUserResetJsonEntity(long user_id) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_USER_ID, user_id);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * Updates one war base. base_user_tag is sent under base_tag as passed, with no "#" added.
     * base_ach_star goes under base_achieved_star, and no destruction value is included.
     */
    public static JSONObject getWarBaseUpdateJsonEntity(long base_id, String base_name, String base_user_tag,
                                                        int base_ach_star) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_BASE_ID, base_id);
            cl_items.put(KEY_BASE_NAME, base_name);
            cl_items.put(KEY_BASE_TAG, base_user_tag);

            cl_items.put(KEY_BASE_ACHIEVED_STAR, base_ach_star);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * approval_status is forwarded as a raw int and review_comment as given, alongside the booking
     * id.
     */
    public static JSONObject getWarBookApproveJsonEntity(long booking_id, int approval_status,
                                                         String review_comment) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_BOOKING_ID, booking_id);
            cl_items.put(KEY_APPROVAL_STATUS, approval_status);
            cl_items.put(KEY_REVIEW_COMMENTS, review_comment);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * Deletes a booking identified only by booking_id.
     */
    public static JSONObject getWarBookDeleteJsonEntity(long booking_id) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_BOOKING_ID, booking_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * New booking carrying the base number, attack type, planned hour and target stars. No
     * booking_id is sent; getWarBookUpdateJsonEntity adds that and result_stars when an existing
     * booking changes.
     */
    public static JSONObject getWarBookJsonEntity(int base_no, String attack_type,
                                                  int attack_hour, int target_stars) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_BASE_NUMBER, base_no);
            cl_items.put(KEY_ATTACK_TYPE, attack_type);
            cl_items.put(KEY_ATTACK_HOUR, attack_hour);
            cl_items.put(KEY_TARGET_STARS, target_stars);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * Sends every booking field again, including result_stars, so the update body is a full
     * replacement rather than a partial patch.
     */
    public static JSONObject getWarBookUpdateJsonEntity(long booking_id, int base_no, String attack_type,
                                                        int attack_hr, int target_stars, int result_stars) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_BOOKING_ID, booking_id);
            cl_items.put(KEY_BASE_NUMBER, base_no);
            cl_items.put(KEY_ATTACK_TYPE, attack_type);
            cl_items.put(KEY_ATTACK_HOUR, attack_hr);
            cl_items.put(KEY_TARGET_STARS, target_stars);
            cl_items.put(KEY_RESULT_STARS, result_stars);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * Builds a war declaration. Each participant becomes an object with user_tag and position,
     * appended to war_participants in list order, and each rule string is appended to war_rules.
     * Two participants with tags "AAA" and "BBB" produce objects whose user_tag values are "#AAA"
     * and "#BBB", in that order. Both lists are iterated directly, so null for either throws
     * NullPointerException, while empty lists send empty arrays.
     */
    public static JSONObject getWarDeclareJsonEntity(String enemy_clan_tag, int war_size,
                                                     List<Participant> participants,
                                                     List<String> rules, long war_start_time) {

        JSONObject cl_items = new JSONObject();
        JSONArray cl_items_participants = new JSONArray();
        JSONArray cl_items_rules = new JSONArray();

        try {
            cl_items.put(KEY_ENEMY_CLAN_TAG, enemy_clan_tag);
            cl_items.put(KEY_WAR_SIZE, war_size);
            // war_start_time is sent as the long it was given, with no conversion.
            cl_items.put(KEY_WAR_START_TIME, war_start_time);

            for (Participant participant : participants) {
                JSONObject cl_item = new JSONObject();

                cl_item.put(KEY_USER_TAG, "#" + participant.getUserTag());
                cl_item.put(KEY_POSITION, participant.getPosition());
                cl_items_participants.put(cl_item);
            }
            cl_items.put(KEY_WAR_PARTICIPANTS, cl_items_participants);

            for (String rule : rules) {
                cl_items_rules.put(rule);
            }

            cl_items.put(KEY_WAR_RULES, cl_items_rules);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * Creates a hint for a base number. The text goes under hint_msg, not hint_message.
     */
    public static JSONObject getWarHintCreateJsonEntity(int base_no, String hint_msg) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_BASE_NUMBER, base_no);
            cl_items.put(KEY_HINT_MSG, hint_msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * Deleting a hint needs only its hint_id.
     */
    public static JSONObject getWarHintDeleteJsonEntity(long hint_id) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_HINT_ID, hint_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * Full replacement of a hint: id, base number and message are all sent.
     */
    public static JSONObject getWarHintUpdateJsonEntity(long hint_id, int base_no, String hint_msg) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_HINT_ID, hint_id);
            cl_items.put(KEY_BASE_NUMBER, base_no);
            cl_items.put(KEY_HINT_MSG, hint_msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * Overload that sends a user id under victim_user_id. The String overload below sends a reason
     * instead, and the argument's static type alone decides which one runs.
     */
    public static JSONObject getWarStopJsonEntity(long victim_id) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_VICTIM_USER_ID, victim_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * Sends the free-text stop reason under reason.
     */
    public static JSONObject getWarStopJsonEntity(String msg) {

        JSONObject cl_items = new JSONObject();

        try {
            cl_items.put(KEY_REASON, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }

    /**
     * Sends only the rule list. Unlike getWarDeclareJsonEntity, null is accepted here and produces
     * an empty war_rules array, the same as an empty list.
     */
    public static JSONObject getWarUpdateJsonEntity(List<String> rules) {

        JSONObject cl_items = new JSONObject();

        JSONArray cl_items_rules = new JSONArray();

        try {
            if (rules != null) {
                for (String rule : rules) {
                    cl_items_rules.put(rule);
                }
            }

            cl_items.put(KEY_WAR_RULES, cl_items_rules);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "JSON: " + cl_items.toString());

        return cl_items;
    }


    /**
     * Copies code and message into RESPONSE_CODE and RESPONSE_MSG and reports whether the code
     * differs from REGISTRATION_FAILED. A code of 2 returns true, while 0 returns false.
     */
    private static boolean isResponseOK(JSONObject json) {

        try {
            RESPONSE_CODE = json.getInt(KEY_RES_CODE);
            RESPONSE_MSG = json.getString(KEY_RES_MESSAGE);

            if (RESPONSE_CODE == REGISTRATION_FAILED) {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }


    /**
     * Replaces the locally stored clan feed with the one in the response. feeds is an array of
     * groups, each holding a feed_items array, and every item becomes a Feed whose tag is stripped
     * of "#". Existing rows are deleted before any item is read, so a JSON error partway through
     * leaves only the items inserted so far and returns false.
     */
    public static boolean parseClanFeedJsonResponse(Context context, String response) {

        try {
            JSONObject confirmRes = new JSONObject(response);
            boolean regResult = isResponseOK(confirmRes);
            if (regResult) {
                JSONArray jsonFeeds = confirmRes.getJSONArray(KEY_FEEDS);

                if (jsonFeeds != null && jsonFeeds.length() > 0) {

                    DatabaseBackend.getInstance(context).deleteAllClanFeeds();
                    for (int i = 0; i < jsonFeeds.length(); i++) {
                        // Groups are flattened: items are inserted in group order, then item
                        // order, and nothing from the group object itself is kept.
                        JSONArray jsonFeedsItem = jsonFeeds.getJSONObject(i).getJSONArray(KEY_FEED_ITEMS);

                        for (int j = 0; j < jsonFeedsItem.length(); j++) {

                            JSONObject feed = jsonFeedsItem.getJSONObject(j);
                            // All six item fields are required. A missing one throws JSONException
                            // and ends the whole parse, whereas an unknown item_type skips only
                            // that item.
                            String subject = feed.getString(KEY_SUBJECT);
                            String user_tag = feed.getString(KEY_TAG);
                            if (!TextUtils.isEmpty(user_tag)){
                                // replace removes every "#" in the tag, not just a leading one.
                                // "#ABC" becomes "ABC".
                                user_tag = user_tag.replace("#", "");
                            }
                            String item_type = feed.getString(KEY_ITEM_TYPE);
                            String item_new_value = feed.getString(KEY_ITEM_NEW_VALUE);
                            String item_old_value = feed.getString(KEY_ITEM_OLD_VALUE);
                            long timestamp = feed.getLong(KEY_TIMESTAMP_EPOCH);

                            // valueOf needs item_type to match a FeedType constant exactly, case
                            // included. An unknown value throws IllegalArgumentException, and that
                            // item is skipped.
                            Feed.FeedType feedType;
                            try {
                                feedType = Feed.FeedType.valueOf(item_type);
                            } catch (IllegalArgumentException e) {
                                Log.w(TAG, "Unknown feed type: " + item_type);
                                continue;
                            }

                            Feed newFeed = new Feed(subject, user_tag, feedType, item_new_value, item_old_value, timestamp);
                            DatabaseBackend.getInstance(context).insertClanFeed(newFeed);
                        }
                    }


                    return true;
                } else if (jsonFeeds.length() == 0) {
                    RESPONSE_MSG = confirmRes.getString(KEY_RES_MESSAGE);
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Merges a clan response into the account's Clan. clan_info, villages and users are each
     * optional, and a section that is absent or JSON null is skipped. Each present section updates
     * existing model objects in place where it can and creates them otherwise. Returns false when
     * the code is 0 or a required field is missing; changes applied before the failure stay on the
     * Clan.
     */
    public static boolean parseClanJsonResponse(Account account, String clanResp) {

        // May be null. Reading it first lets repeated calls update the same Clan object rather
        // than replacing it.
        Clan clan = account.getClan();

        try {
            JSONObject clanRes = new JSONObject(clanResp);
            boolean regResult = isResponseOK(clanRes);

            if (regResult) {
                JSONObject clanJSON = clanRes.getJSONObject(KEY_CLAN);

                //parse clan info

                if (!clanJSON.isNull(KEY_CLAN_INFO)) {
                    JSONObject clanInfoJSON = clanJSON.getJSONObject(KEY_CLAN_INFO);

                    long clan_id = clanInfoJSON.getLong(KEY_CLAN_ID);
                    String clan_name = clanInfoJSON.getString(KEY_CLAN_NAME);
                    String clan_tag = clanInfoJSON.getString(KEY_CLAN_TAG);
                    // clan_tag is stored without "#", so "#ABC" becomes "ABC"; every "#" in the
                    // string is removed.
                    if (!TextUtils.isEmpty(clan_tag)){
                        clan_tag = clan_tag.replace("#", "");
                    }
                    String description = clanInfoJSON.getString(KEY_DESCRIPTION);

                    boolean isRegistered = clanInfoJSON.getBoolean(KEY_IS_REGISTERED);
                    boolean isVerified = clanInfoJSON.getBoolean(KEY_IS_VERIFIED);

                    String clanType = clanInfoJSON.getString(KEY_CLAN_TYPE);
                    String clanLocation = clanInfoJSON.getString(KEY_CLAN_LOCATION);
                    int clanLevel = clanInfoJSON.getInt(KEY_CLAN_LEVEL);
                    int clanPoints = clanInfoJSON.getInt(KEY_CLAN_POINTS);
                    int totalMembers = clanInfoJSON.getInt(KEY_TOTAL_MEMBERS);
                    int warWinStreak = clanInfoJSON.getInt(KEY_WAR_WIN_STREAK);
                    int warWins = clanInfoJSON.getInt(KEY_WAR_WINS);

                    String bageUrl = clanInfoJSON.getString(KEY_BADGE_URL);

                    // Updating in place keeps the same Clan instance on the account. totalMembers
                    // is stored through setVillagesCount.
                    if (clan != null) {
                        clan.setClanId( clan_id);
                        clan.setClanTag( clan_tag);
                        clan.setClanName( clan_name);
                        clan.setDescription( description);
                        clan.setBadgeUrl( bageUrl);
                        clan.setClanLocation( clanLocation);
                        clan.setClanType( clanType);
                        clan.setClanLevel( clanLevel);
                        clan.setClanPoints( clanPoints);
                        clan.setWarWinStreak( warWinStreak);
                        clan.setWarWins( warWins);
                        clan.setVillagesCount( totalMembers);
                        clan.setRegistered( isRegistered);
                        clan.setVerified( isVerified);

                    }else{
                        // First clan seen for this account. It is created and attached right away,
                        // so the village and user loops below have an object to add to.
                        clan = new Clan(clan_id, clan_tag, clan_name, description, bageUrl,
                                clanLocation, clanType, clanLevel, clanPoints,
                                warWinStreak, warWins, totalMembers, isRegistered, isVerified);
                        account.setClan( clan);

                    }

                }

                if (!clanJSON.isNull(KEY_VILLAGES)) {
                    JSONObject clanVillagesJSON = clanJSON.getJSONObject(KEY_VILLAGES);

                    // villages is a JSON object keyed by some identifier, not an array. Only
                    // values that are themselves objects are read, and the keys are ignored.
                    Iterator<String> keySet = clanVillagesJSON.keys();
                    while (keySet.hasNext()) {
                        String key = keySet.next();
                        if (clanVillagesJSON.get(key) instanceof JSONObject) {

                            JSONObject village = clanVillagesJSON.optJSONObject(key);
                            // Tags, name and role use optString, so a missing one becomes "" and
                            // skips the "#" strip. The five counters use getInt and are required.
                            String user_tag = village.optString(KEY_USER_TAG);
                            if (!TextUtils.isEmpty(user_tag)){
                                user_tag = user_tag.replace("#", "");
                            }
                            String clan_tag = village.optString(KEY_CLAN_TAG);
                            if (!TextUtils.isEmpty(clan_tag)){
                                clan_tag = clan_tag.replace("#", "");
                            }
                            String user_name = village.optString(KEY_VILLAGE_NAME);
                            String role_in_coc = village.optString(KEY_ROLE_IN_COC);
                            int exp_level = village.getInt(KEY_EXP_LEVEL);
                            int trophies = village.getInt(KEY_TROPHIES);
                            int versus_trophies = village.getInt(KEY_VERSUS_TROPHIES);
                            int donations = village.getInt(KEY_DONATIONS);
                            int donation_received = village.getInt(KEY_DONATIONS_RECEIVED);

                            // Lookup uses the stripped tag, so an entry updates the earlier
                            // Village only if its tag is unchanged.
                            Village villageObj = clan.getVillageByTag(user_tag);
                            if (villageObj != null){
                                villageObj.setClanTag(clan_tag);
                                villageObj.setUserTag(user_tag);
                                villageObj.setVillageName(user_name);
                                villageObj.setRoleInCOC(role_in_coc);
                                villageObj.setExpLevel(exp_level);
                                villageObj.setTrophies(trophies);
                                villageObj.setVersusTrophies(versus_trophies);
                                villageObj.setDonation(donations);
                                villageObj.setDonationReceived(donation_received);
                            }else{
                                villageObj = new Village(clan_tag, user_tag, user_name, role_in_coc, exp_level,
                                        trophies, versus_trophies, donations, donation_received);
                            }

                            // Runs for both found and new villages, so every village object in the
                            // response ends up in the clan's map.
                            clan.addToVillagesMap(villageObj);

                        }
                    }
                }

                if (!clanJSON.isNull(KEY_USERS)) {
                    JSONObject clanUsersJSON = clanJSON.getJSONObject(KEY_USERS);

                    // Same walk as for villages, but users are matched by numeric user_id rather
                    // than by tag, and clan_id and user_id are required fields.
                    Iterator<String> keySet = clanUsersJSON.keys();
                    while (keySet.hasNext()) {
                        String key = keySet.next();
                        if (clanUsersJSON.get(key) instanceof JSONObject) {

                            JSONObject user = clanUsersJSON.optJSONObject(key);

                            long clan_id = user.getLong(KEY_CLAN_ID);
                            long user_id = user.getLong(KEY_USER_ID);
                            String user_tag = user.optString(KEY_USER_TAG);
                            if (!TextUtils.isEmpty(user_tag)){
                                user_tag = user_tag.replace("#", "");
                            }
                            String clan_tag = user.optString(KEY_CLAN_TAG);
                            if (!TextUtils.isEmpty(clan_tag)){
                                clan_tag = clan_tag.replace("#", "");
                            }
                            String user_name = user.optString(KEY_VILLAGE_NAME);
                            String user_role = user.optString(KEY_USER_ROLE);

                            // getUserById returns the existing User for this id when there is one.
                            // setUserId on that object reassigns the same value it was found by.
                            User userObj = clan.getUserById(user_id);
                            if (userObj != null){
                                userObj.setClanId(clan_id);
                                userObj.setClanTag(clan_tag);
                                userObj.setUserId(user_id);
                                userObj.setUserTag(user_tag);
                                userObj.setVillageName(user_name);
                                userObj.setUserRole(user_role);
                            }else{
                                userObj = new User(clan_id, clan_tag, user_id, user_tag, user_name, user_role);
                            }
                            clan.addToUsersMap(userObj);
                        }
                    }
                }

                // Stores clan back on the account, whichever path produced it.
                account.setClan(clan);

                return true;
            } else {

                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }


    }


    /**
     * Only the code matters here. On failure, message is read again into RESPONSE_MSG, which
     * isResponseOK has already set from the same field.
     */
    public static boolean parseClanLeaveJsonResponse(String clanResp) {

        try {
            JSONObject clanRes = new JSONObject(clanResp);
            boolean regResult = isResponseOK(clanRes);

            if (regResult) {
                return true;

            } else {
                RESPONSE_MSG = clanRes.getString(KEY_RES_MESSAGE);

                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }


    }


    /**
     * On success, stores pending_verification.verification_code in preferences under the key
     * KEY_VERIFICATION_CODE, replacing any earlier code. A 0 code or a missing field returns false
     * and stores nothing.
     */
    public static boolean parseClanRegistrationJsonResponse(Context context, String clanResp) {

        try {
            JSONObject clanRes = new JSONObject(clanResp);
            boolean regResult = isResponseOK(clanRes);

            if (regResult) {
                JSONObject pendVerJSON = clanRes.getJSONObject(KEY_PENDING_VERIFICATION);
                String verCode = pendVerJSON.getString(KEY_VERIFICATION_CODE);
                PreferenceBackend.storeStringValueTo(context, KEY_VERIFICATION_CODE, verCode);

                return true;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Builds a fresh Clan from an already parsed clan object and sets it on the account. It
     * replaces any existing Clan instead of updating it as parseClanJsonResponse does. No code
     * check is made, and all fields are required; a missing one returns false and leaves the
     * account unchanged, because setClan runs last.
     */
    public static boolean parseFDClanInfoSnapshot(Account account, JSONObject clanObj) {
        try {
            long clan_id = clanObj.getLong(KEY_CLAN_ID);
            String clan_name = clanObj.getString(KEY_CLAN_NAME);
            String clan_tag = clanObj.getString(KEY_CLAN_TAG);
            if (!TextUtils.isEmpty(clan_tag)){
                clan_tag = clan_tag.replace("#", "");
            }
            String description = clanObj.getString(KEY_DESCRIPTION);

            boolean isRegistered = clanObj.getBoolean(KEY_IS_REGISTERED);
            boolean isVerified = clanObj.getBoolean(KEY_IS_VERIFIED);

            String clanType = clanObj.getString(KEY_CLAN_TYPE);
            String clanLocation = clanObj.getString(KEY_CLAN_LOCATION);
            int clanLevel = clanObj.getInt(KEY_CLAN_LEVEL);
            int clanPoints = clanObj.getInt(KEY_CLAN_POINTS);
            int totalMembers = clanObj.getInt(KEY_TOTAL_MEMBERS);
            int warWinStreak = clanObj.getInt(KEY_WAR_WIN_STREAK);
            int warWins = clanObj.getInt(KEY_WAR_WINS);

            String bageUrl = clanObj.getString(KEY_BADGE_URL);

            Clan clan = new Clan(clan_id, clan_tag, clan_name, description, bageUrl,
                    clanLocation, clanType, clanLevel, clanPoints,
                    warWinStreak, warWins, totalMembers, isRegistered, isVerified);
            account.setClan(clan);

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Returns available recruitments as a list without touching the database, each built with its
     * last flag false. The list is empty when the code is 0 or the array is empty. On a JSON error
     * partway, it holds the recruitments parsed before the error.
     */
    public static List<Recruitment> parseFindRecruitmentsResponse(Context context, String unJoinedRecruitResp) {

        List<Recruitment> recruitments = new ArrayList<Recruitment>();

        try {
            JSONObject unJoinedRecruitRes = new JSONObject(unJoinedRecruitResp);
            boolean regResult = isResponseOK(unJoinedRecruitRes);
            if (regResult) {
                JSONArray jsonUnjoinedRecruitmentsArray = unJoinedRecruitRes.getJSONArray(KEY_AVAILABLE_RECRUITMENTS);

                if (jsonUnjoinedRecruitmentsArray != null && jsonUnjoinedRecruitmentsArray.length() > 0) {

                    for (int i = 0; i < jsonUnjoinedRecruitmentsArray.length(); i++) {
                        JSONObject recruitment = jsonUnjoinedRecruitmentsArray.getJSONObject(i);
                        long recruitment_id = recruitment.getLong(KEY_RECRUITMENT_ID);
                        long clan_id = recruitment.getLong(KEY_CLAN_ID);
                        String badge_url = recruitment.getString(KEY_BADGE_URL);
                        String clan_tag = recruitment.getString(KEY_CLAN_TAG);
                        if (!TextUtils.isEmpty(clan_tag)){
                            clan_tag = clan_tag.replace("#", "");
                        }
                        String clan_name = recruitment.getString(KEY_CLAN_NAME);
                        int clan_level = recruitment.getInt(KEY_CLAN_LEVEL);
                        long created_by_user = recruitment.getLong(KEY_CREATED_BY_USER);
                        int th_level = recruitment.getInt(KEY_TH_LEVEL);
                        int league = recruitment.getInt(KEY_LEAGUE);
                        int min_exp_level = recruitment.getInt(KEY_MINIMUM_EXP_LEVEL);
                        int min_war_stars = recruitment.getInt(KEY_MINIMUM_WAR_STARS);
                        int min_clan_games_points = recruitment.getInt(KEY_MINIMUM_CLAN_GAMES_POINTS);
                        int min_don_avg = recruitment.getInt(KEY_MINIMUM_DONATION_AVERAGE);
                        int offered_position = recruitment.getInt(KEY_OFFERED_POSITION);
                        String instructions = recruitment.getString(KEY_INSTRUCTIONS);
                        String preferred_lang = recruitment.getString(KEY_PREFERRED_LANGUAGE);
                        String preferred_loc = recruitment.getString(KEY_PREFERRED_LOCATION);
                        long date_added = recruitment.getLong(KEY_DATE_ADDED);
                        String source = recruitment.getString(KEY_SOURCE);

                        // The constructor takes arguments in a different order from the reads
                        // above: created_by_user comes before clan_id, and clan_name before
                        // clan_tag.
                        recruitments.add(new Recruitment(recruitment_id, created_by_user, clan_id, badge_url,
                                clan_name, clan_tag, clan_level, th_level, league,
                                min_exp_level, min_war_stars, min_clan_games_points, min_don_avg, preferred_lang,
                                preferred_loc, offered_position, instructions, date_added, source, false));


                    }
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return recruitments;
    }


    /**
     * Replaces stored recent activity with the activities_list items of every group in
     * recent_activity. Unlike parseClanFeedJsonResponse, an empty array returns false and keeps
     * the old rows. Deletion happens before parsing, so a JSON error after it leaves only the rows
     * inserted so far.
     */
    public static boolean parseRecentActivityJsonResponse(Context context, String recentActivityResp) {

        try {
            JSONObject confirmRes = new JSONObject(recentActivityResp);
            boolean regResult = isResponseOK(confirmRes);
            if (regResult) {
                JSONArray jsonRecentActivity = confirmRes.getJSONArray(KEY_RECENT_ACTIVITY);

                if (jsonRecentActivity != null && jsonRecentActivity.length() > 0) {

                    DatabaseBackend.getInstance(context).deleteAllRecentActivity();
                    for (int i = 0; i < jsonRecentActivity.length(); i++) {
                        JSONArray jsonRecentActivityItem = jsonRecentActivity.getJSONObject(i).getJSONArray(KEY_ACTIVITIES_LIST);

                        for (int j = 0; j < jsonRecentActivityItem.length(); j++) {
                            JSONObject activity = jsonRecentActivityItem.getJSONObject(j);

                            String village_name = activity.getString(KEY_VILLAGE_NAME);
                            // village_name, user_tag, activity_type, amount and timestamp_epoch
                            // are all required, and a missing one aborts the rest of the parse.
                            String user_tag = activity.getString(KEY_USER_TAG);
                            if (!TextUtils.isEmpty(user_tag)){
                                user_tag = user_tag.replace("#", "");
                            }
                            String activity_type = activity.getString(KEY_ACTIVITY_TYPE);
                            int amount = activity.getInt(KEY_AMOUNT);
                            long timestamp = activity.getLong(KEY_TIMESTAMP_EPOCH);

                            // activity_type must match an ActivityType constant exactly. An
                            // unknown value throws IllegalArgumentException, and that activity is
                            // skipped.
                            RecentActivity.ActivityType activityType;
                            try {
                                activityType = RecentActivity.ActivityType.valueOf(activity_type);
                            } catch (IllegalArgumentException e) {
                                Log.w(TAG, "Unknown activity type: " + activity_type);
                                continue;
                            }

                            RecentActivity newActivity = new RecentActivity(village_name,
                                    user_tag, amount, activityType, timestamp);
                            DatabaseBackend.getInstance(context).insertRecentActivity(newActivity);
                        }
                    }


                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Reads the closed recruitment from item and writes it through updateRecruitment with the last
     * flag true. That is the same flag value parseRecruitmentsResponse uses for past recruitments.
     * clan_tag is stored as received.
     */
    public static boolean parseRecruitmentCloseResponse(Context context, String recruitmentCloseResp) {

        // Starts false so that a response with code 0 returns false without reaching the catch.
        boolean response = false;

        try {
            JSONObject recruitmentCloseRes = new JSONObject(recruitmentCloseResp);
            boolean regResult = isResponseOK(recruitmentCloseRes);
            if (regResult) {
                JSONObject recruitment = recruitmentCloseRes.getJSONObject(KEY_ITEM);

                long recruitment_id = recruitment.getLong(KEY_RECRUITMENT_ID);
                long clan_id = recruitment.getLong(KEY_CLAN_ID);
                String badge_url = recruitment.getString(KEY_BADGE_URL);
                String clan_tag = recruitment.getString(KEY_CLAN_TAG);
                String clan_name = recruitment.getString(KEY_CLAN_NAME);
                int clan_level = recruitment.getInt(KEY_CLAN_LEVEL);
                long created_by_user = recruitment.getLong(KEY_CREATED_BY_USER);
                int th_level = recruitment.getInt(KEY_TH_LEVEL);
                int league = recruitment.getInt(KEY_LEAGUE);
                int min_exp_level = recruitment.getInt(KEY_MINIMUM_EXP_LEVEL);
                int min_war_stars = recruitment.getInt(KEY_MINIMUM_WAR_STARS);
                int min_clan_games_points = recruitment.getInt(KEY_MINIMUM_CLAN_GAMES_POINTS);
                int min_don_avg = recruitment.getInt(KEY_MINIMUM_DONATION_AVERAGE);
                int offered_position = recruitment.getInt(KEY_OFFERED_POSITION);
                String instructions = recruitment.getString(KEY_INSTRUCTIONS);
                String preferred_lang = recruitment.getString(KEY_PREFERRED_LANGUAGE);
                String preferred_loc = recruitment.getString(KEY_PREFERRED_LOCATION);
                long date_added = recruitment.getLong(KEY_DATE_ADDED);
                String source = recruitment.getString(KEY_SOURCE);

                Recruitment newRecruitment = new Recruitment(recruitment_id, created_by_user, clan_id, badge_url, clan_name, clan_tag,
                        clan_level, th_level, league, min_exp_level,
                        min_war_stars, min_clan_games_points, min_don_avg, preferred_lang, preferred_loc,
                        offered_position, instructions, date_added, source, true);

                DatabaseBackend.getInstance(context).updateRecruitment(newRecruitment);

                response = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            response = false;

        }

        return response;
    }


    /**
     * Inserts the newly posted recruitment from item as a new row with the last flag false,
     * without deleting anything first.
     */
    public static boolean parseRecruitmentPostResponse(Context context, String recruitmentResp) {

        boolean response = false;


        try {
            JSONObject recruitmentRes = new JSONObject(recruitmentResp);
            boolean regResult = isResponseOK(recruitmentRes);
            if (regResult) {
                JSONObject recruitment = recruitmentRes.getJSONObject(KEY_ITEM);

                long recruitment_id = recruitment.getLong(KEY_RECRUITMENT_ID);
                long clan_id = recruitment.getLong(KEY_CLAN_ID);
                String badge_url = recruitment.getString(KEY_BADGE_URL);
                String clan_tag = recruitment.getString(KEY_CLAN_TAG);
                String clan_name = recruitment.getString(KEY_CLAN_NAME);
                int clan_level = recruitment.getInt(KEY_CLAN_LEVEL);
                long created_by_user = recruitment.getLong(KEY_CREATED_BY_USER);
                int th_level = recruitment.getInt(KEY_TH_LEVEL);
                int league = recruitment.getInt(KEY_LEAGUE);
                int min_exp_level = recruitment.getInt(KEY_MINIMUM_EXP_LEVEL);
                int min_war_stars = recruitment.getInt(KEY_MINIMUM_WAR_STARS);
                int min_clan_games_points = recruitment.getInt(KEY_MINIMUM_CLAN_GAMES_POINTS);
                int min_don_avg = recruitment.getInt(KEY_MINIMUM_DONATION_AVERAGE);
                int offered_position = recruitment.getInt(KEY_OFFERED_POSITION);
                String instructions = recruitment.getString(KEY_INSTRUCTIONS);
                String preferred_lang = recruitment.getString(KEY_PREFERRED_LANGUAGE);
                String preferred_loc = recruitment.getString(KEY_PREFERRED_LOCATION);
                long date_added = recruitment.getLong(KEY_DATE_ADDED);
                String source = recruitment.getString(KEY_SOURCE);

                Recruitment newRecruitment = new Recruitment(recruitment_id, created_by_user, clan_id, badge_url, clan_name, clan_tag,
                        clan_level, th_level, league, min_exp_level,
                        min_war_stars, min_clan_games_points, min_don_avg, preferred_lang, preferred_loc,
                        offered_position, instructions, date_added, source, false);

                DatabaseBackend.getInstance(context).insertRecruitment(newRecruitment);
                response = true;


            }
        } catch (JSONException e) {
            e.printStackTrace();
            response = false;

        }

        return response;
    }

    /**
     * Refreshes stored recruitments: available ones are inserted with the last flag false and past
     * ones with true. Existing rows are cleared only when available_recruitments is non-empty, so
     * with an empty list the old rows stay and past ones are inserted beside them.
     * past_recruitments must be present; if it is missing, the method returns false after the
     * available rows were already written.
     */
    public static boolean parseRecruitmentsResponse(Context context, String recruitmentResp) {

        boolean response = false;

        try {
            JSONObject recruitmentRes = new JSONObject(recruitmentResp);
            boolean regResult = isResponseOK(recruitmentRes);
            if (regResult) {
                JSONArray jsonAvailableRecruitments = recruitmentRes.getJSONArray(KEY_AVAILABLE_RECRUITMENTS);

                if (jsonAvailableRecruitments != null && jsonAvailableRecruitments.length() > 0) {

                    // Clearing happens before parsing, so an error in any available entry leaves
                    // the table holding only the entries inserted before it.
                    DatabaseBackend.getInstance(context).deleteAllRecruitments();
                    for (int i = 0; i < jsonAvailableRecruitments.length(); i++) {
                        JSONObject recruitment = jsonAvailableRecruitments.getJSONObject(i);

                        long recruitment_id = recruitment.getLong(KEY_RECRUITMENT_ID);
                        long clan_id = recruitment.getLong(KEY_CLAN_ID);
                        String badge_url = recruitment.getString(KEY_BADGE_URL);
                        String clan_tag = recruitment.getString(KEY_CLAN_TAG);
                        String clan_name = recruitment.getString(KEY_CLAN_NAME);
                        int clan_level = recruitment.getInt(KEY_CLAN_LEVEL);
                        long created_by_user = recruitment.getLong(KEY_CREATED_BY_USER);
                        int th_level = recruitment.getInt(KEY_TH_LEVEL);
                        int league = recruitment.getInt(KEY_LEAGUE);
                        int min_exp_level = recruitment.getInt(KEY_MINIMUM_EXP_LEVEL);
                        int min_war_stars = recruitment.getInt(KEY_MINIMUM_WAR_STARS);
                        int min_clan_games_points = recruitment.getInt(KEY_MINIMUM_CLAN_GAMES_POINTS);
                        int min_don_avg = recruitment.getInt(KEY_MINIMUM_DONATION_AVERAGE);
                        int offered_position = recruitment.getInt(KEY_OFFERED_POSITION);
                        String instructions = recruitment.getString(KEY_INSTRUCTIONS);
                        String preferred_lang = recruitment.getString(KEY_PREFERRED_LANGUAGE);
                        String preferred_loc = recruitment.getString(KEY_PREFERRED_LOCATION);
                        long date_added = recruitment.getLong(KEY_DATE_ADDED);
                        String source = recruitment.getString(KEY_SOURCE);

                        Recruitment newRecruitment = new Recruitment(recruitment_id, created_by_user, clan_id, badge_url, clan_name, clan_tag,
                                clan_level, th_level, league, min_exp_level,
                                min_war_stars, min_clan_games_points, min_don_avg, preferred_lang, preferred_loc,
                                offered_position, instructions, date_added, source, false);

                        DatabaseBackend.getInstance(context).insertRecruitment(newRecruitment);

                    }
                }

                // No second delete runs for past recruitments; the clear above is the only one.
                JSONArray jsonPastRecruitments = recruitmentRes.getJSONArray(KEY_PAST_RECRUITMENTS);

                if (jsonPastRecruitments != null){
                    for (int i = 0; i < jsonPastRecruitments.length(); i++) {
                        JSONObject recruitment = jsonPastRecruitments.getJSONObject(i);

                        long recruitment_id = recruitment.getLong(KEY_RECRUITMENT_ID);
                        long clan_id = recruitment.getLong(KEY_CLAN_ID);
                        String badge_url = recruitment.getString(KEY_BADGE_URL);
                        String clan_tag = recruitment.getString(KEY_CLAN_TAG);
                        String clan_name = recruitment.getString(KEY_CLAN_NAME);
                        int clan_level = recruitment.getInt(KEY_CLAN_LEVEL);
                        long created_by_user = recruitment.getLong(KEY_CREATED_BY_USER);
                        int th_level = recruitment.getInt(KEY_TH_LEVEL);
                        int league = recruitment.getInt(KEY_LEAGUE);
                        int min_exp_level = recruitment.getInt(KEY_MINIMUM_EXP_LEVEL);
                        int min_war_stars = recruitment.getInt(KEY_MINIMUM_WAR_STARS);
                        int min_clan_games_points = recruitment.getInt(KEY_MINIMUM_CLAN_GAMES_POINTS);
                        int min_don_avg = recruitment.getInt(KEY_MINIMUM_DONATION_AVERAGE);
                        int offered_position = recruitment.getInt(KEY_OFFERED_POSITION);
                        String instructions = recruitment.getString(KEY_INSTRUCTIONS);
                        String preferred_lang = recruitment.getString(KEY_PREFERRED_LANGUAGE);
                        String preferred_loc = recruitment.getString(KEY_PREFERRED_LOCATION);
                        long date_added = recruitment.getLong(KEY_DATE_ADDED);
                        String source = recruitment.getString(KEY_SOURCE);

                        Recruitment newRecruitment = new Recruitment(recruitment_id, created_by_user, clan_id, badge_url, clan_name, clan_tag,
                                clan_level, th_level, league, min_exp_level,
                                min_war_stars, min_clan_games_points, min_don_avg, preferred_lang, preferred_loc,
                                offered_position, instructions, date_added, source, true);

                        DatabaseBackend.getInstance(context).insertRecruitment(newRecruitment);

                    }
                }
                response = true;

            }
        } catch (JSONException e) {
            e.printStackTrace();
            response = false;

        }

        return response;
    }


    /**
     * Copies the signed-in user's clan id, clan tag, user id, user tag and role onto account, with
     * tags stripped of "#". The setters run only after all five fields are read, so a missing
     * field returns false and leaves account unchanged.
     */
    public static boolean parseSigninOrRegisterJsonResponse(Account account, String clanResp) {


        try {
            JSONObject clanRes = new JSONObject(clanResp);
            boolean regResult = isResponseOK(clanRes);

            if (regResult) {
                JSONObject userJSON = clanRes.getJSONObject(KEY_USER);


                long clan_id = userJSON.getLong(KEY_CLAN_ID);
                String clan_tag = userJSON.getString(KEY_CLAN_TAG);
                if (!TextUtils.isEmpty(clan_tag)){
                    clan_tag = clan_tag.replace("#", "");
                }
                long user_id = userJSON.getLong(KEY_USER_ID);
                String user_tag = userJSON.getString(KEY_USER_TAG);
                if (!TextUtils.isEmpty(user_tag)){
                    user_tag = user_tag.replace("#", "");
                }
                String user_role = userJSON.getString(KEY_USER_ROLE);


                account.setClanId(clan_id);
                account.setClanTag(clan_tag);
                account.setUserId(user_id);
                account.setUserTag(user_tag);
                account.setUserRole(user_role);

                return true;
            } else {

                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }


    }


    /**
     * Aggregates a user's activity entries into ChartData, summing each counter per short-date
     * key. Returns null when the code is 0, the activities array is empty, or the JSON is
     * malformed. A counter whose value is not an integer string makes Integer.parseInt throw
     * NumberFormatException, which escapes the method.
     */
    public static ChartData parseUserActivityJsonResponse(String userActivityResp){

        try {
            JSONObject confirmRes = new JSONObject(userActivityResp);
            boolean regResult = isResponseOK(confirmRes);
            if (regResult) {
                JSONArray userJsonAct = confirmRes.getJSONArray(KEY_ACTIVITIES);

                if (userJsonAct != null && userJsonAct.length() > 0) {

                    ChartData jsonCD = new ChartData();
                    // These locals hold only the value for the entry being processed. Every branch
                    // overwrites its local before use, so the initial 0s never carry between
                    // entries.
                    int wallsDes = 0, obDes = 0;
                    String timestamp;
                    int cc_donation = 0, th_dest = 0, bh_dest = 0, innferno_dest = 0,
                            mortar_dest = 0, xbows_dest = 0, gold_loot = 0, el_loot = 0,
                            delixir_loot = 0, def_num = 0, matches_num = 0, war_loot = 0, war_star = 0;


                    // sums each resource per short date across all activity entries
                    for (int i = 0; i < userJsonAct.length(); i++) {
                        JSONObject jsonUserActObj = userJsonAct.getJSONObject(i);

                        // The timestamp is passed to DisplayUtils.getShortDateTime. Entries with
                        // the same short form share one map slot, which is what groups them.
                        timestamp = jsonUserActObj.getString(KEY_TIMESTAMP);

                            // Every entry must contain updates.resources. A missing level throws,
                            // discards everything aggregated so far, and returns null.
                            JSONObject jsonUpdate = jsonUserActObj.getJSONObject(KEY_UPDATES);
                            JSONObject jsonRes = jsonUpdate.getJSONObject(KEY_RESOURCES);

                        // Counters are read with getString and then parsed, so a value sent as a
                        // JSON number is turned into text first. An absent key leaves that date's
                        // total unchanged.
                        if (jsonRes.has(KEY_CC_DONATION)){
                            cc_donation = Integer.parseInt(jsonRes.getString(KEY_CC_DONATION));

                            // Read-add-write. With 100 already stored for a date, a later entry of
                            // that date with cc_donation "40" reads back 100 and stores 140.
                            cc_donation = jsonCD.getCcDonationFromMap(DisplayUtils.getShortDateTime(timestamp)) + cc_donation;

                            jsonCD.addCcDonationToMap(DisplayUtils.getShortDateTime(timestamp), cc_donation);
                            }

                        // Each remaining counter repeats the same read-add-write pattern against
                        // its own getter and adder pair on ChartData.
                        if (jsonRes.has(KEY_TOWNHALL_DESTROYED)){
                            th_dest = Integer.parseInt(jsonRes.getString(KEY_TOWNHALL_DESTROYED));
                            Log.e(TAG, "timestamp : " + timestamp + " thDestroyed : " + String.valueOf(th_dest));

                            th_dest = jsonCD.getTownhallDesFromMap(DisplayUtils.getShortDateTime(timestamp)) + th_dest;
                            jsonCD.addTownhallDesToMap(DisplayUtils.getShortDateTime(timestamp), th_dest);
                        }

                        if (jsonRes.has(KEY_BUILDER_HUT_DESTROYED)){
                            bh_dest = Integer.parseInt(jsonRes.getString(KEY_BUILDER_HUT_DESTROYED));
                            Log.e(TAG, "timestamp : " + timestamp + " bhDestroyed : " + String.valueOf(bh_dest));

                            bh_dest = jsonCD.getBuiderhutDesFromMap(DisplayUtils.getShortDateTime(timestamp)) + bh_dest;

                            jsonCD.addBuiderhutDesToMap(DisplayUtils.getShortDateTime(timestamp), bh_dest);
                        }

                        if (jsonRes.has(KEY_INFERNO_TOWER_DESTROYED)){
                            innferno_dest = Integer.parseInt(jsonRes.getString(KEY_INFERNO_TOWER_DESTROYED));
                            Log.e(TAG, "timestamp : " + timestamp + " towerDestroyed : " + String.valueOf(innferno_dest));
                            innferno_dest = jsonCD.getTowerDesFromMap(DisplayUtils.getShortDateTime(timestamp)) + innferno_dest;

                            jsonCD.addTowerDesToMap(DisplayUtils.getShortDateTime(timestamp), innferno_dest);
                        }

                            if (jsonRes.has(KEY_MORTERS_DESTROYED)) {
                                mortar_dest = Integer.parseInt(jsonRes.getString(KEY_MORTERS_DESTROYED));
                                Log.e(TAG, "timestamp : " + timestamp + " morterDestroyed : " + String.valueOf(mortar_dest));

                                mortar_dest = jsonCD.getMorterDesFromMap(DisplayUtils.getShortDateTime(timestamp)) + mortar_dest;
                                jsonCD.addMorterDesToMap(DisplayUtils.getShortDateTime(timestamp), mortar_dest);
                            }

                            if (jsonRes.has(KEY_WALLS_DESTROYED)) {
                                wallsDes = Integer.parseInt(jsonRes.getString(KEY_WALLS_DESTROYED));
                                Log.e(TAG, "timestamp : " + timestamp + " wallDestroyed : " + String.valueOf(wallsDes));
                                wallsDes = jsonCD.getWallDesFromMap(DisplayUtils.getShortDateTime(timestamp)) + wallsDes;

                                jsonCD.addWallDesToMap(DisplayUtils.getShortDateTime(timestamp), wallsDes);
                            }

                            if (jsonRes.has(KEY_XBOWS_DESTROYED)) {
                                xbows_dest = Integer.parseInt(jsonRes.getString(KEY_XBOWS_DESTROYED));
                                Log.e(TAG, "timestamp : " + timestamp + " xbowsDestroyed : " + String.valueOf(xbows_dest));

                                xbows_dest = jsonCD.getXbowsrDesFromMap(DisplayUtils.getShortDateTime(timestamp)) + xbows_dest;
                                jsonCD.addXbowsrDesToMap(DisplayUtils.getShortDateTime(timestamp), xbows_dest);
                            }

                            // Two entries sharing a short date with gold_loot "100" and "250": if
                            // 0 is stored when the first arrives, the first stores 100, and the
                            // second reads 100 back and stores 350.
                            if (jsonRes.has(KEY_GOLD_LOOT)) {
                                gold_loot = Integer.parseInt(jsonRes.getString(KEY_GOLD_LOOT));
                                Log.e(TAG, "timestamp : " + timestamp + " goldLoot : " + String.valueOf(gold_loot));

                                gold_loot = jsonCD.getGoldLootFromMap(DisplayUtils.getShortDateTime(timestamp)) + gold_loot;
                                jsonCD.addGoldLootToMap(DisplayUtils.getShortDateTime(timestamp), gold_loot);
                            }

                            if (jsonRes.has(KEY_ELIXIR_LOOT)) {
                                el_loot = Integer.parseInt(jsonRes.getString(KEY_ELIXIR_LOOT));
                                Log.e(TAG, "timestamp : " + timestamp + " elixirLoot : " + String.valueOf(el_loot));

                                el_loot = jsonCD.getElixirLootFromMap(DisplayUtils.getShortDateTime(timestamp)) + el_loot;
                                jsonCD.addElixirLootToMap(DisplayUtils.getShortDateTime(timestamp), el_loot);
                            }

                            if (jsonRes.has(KEY_DARK_ELIXIR_LOOT)) {
                                delixir_loot = Integer.parseInt(jsonRes.getString(KEY_DARK_ELIXIR_LOOT));
                                Log.e(TAG, "timestamp : " + timestamp + " darkElixirLoot : " + String.valueOf(delixir_loot));

                                delixir_loot = jsonCD.getDarkElixirLootFromMap(DisplayUtils.getShortDateTime(timestamp)) + delixir_loot;
                                jsonCD.addDarkElixirLootToMap(DisplayUtils.getShortDateTime(timestamp), delixir_loot);
                            }

                            if (jsonRes.has(KEY_DEFENSES_WON)) {
                                def_num = Integer.parseInt(jsonRes.getString(KEY_DEFENSES_WON));
                                Log.e(TAG, "timestamp : " + timestamp + " defenseWon : " + String.valueOf(def_num));

                                def_num = jsonCD.getDefenseWonFromMap(DisplayUtils.getShortDateTime(timestamp)) + def_num;
                                jsonCD.addDefenseWonToMap(DisplayUtils.getShortDateTime(timestamp), def_num);
                            }

                            if (jsonRes.has(KEY_MULTIPLAYER_BATTLE_WON)) {
                                matches_num = Integer.parseInt(jsonRes.getString(KEY_MULTIPLAYER_BATTLE_WON));
                                Log.e(TAG, "timestamp : " + timestamp + " battleWon : " + String.valueOf(matches_num));

                                matches_num = jsonCD.getBattleWonFromMap(DisplayUtils.getShortDateTime(timestamp)) + matches_num;
                                jsonCD.addBattleWonToMap(DisplayUtils.getShortDateTime(timestamp), matches_num);
                            }

                            if (jsonRes.has(KEY_OBSTACLES_CLEANED)) {
                                obDes = Integer.parseInt(jsonRes.getString(KEY_OBSTACLES_CLEANED));
                                Log.e(TAG, "timestamp : " + timestamp + " obstacleCleaned : " + String.valueOf(obDes));

                                obDes = jsonCD.getObstacleCleanedFromMap(DisplayUtils.getShortDateTime(timestamp)) + obDes;
                                jsonCD.addObstacleCleanedToMap(DisplayUtils.getShortDateTime(timestamp), obDes);
                            }

                            if (jsonRes.has(KEY_WAR_LOOT_COLLECTED)) {
                                war_loot = Integer.parseInt(jsonRes.getString(KEY_WAR_LOOT_COLLECTED));
                                Log.e(TAG, "timestamp : " + timestamp + " warLoot : " + String.valueOf(war_loot));

                                war_loot = jsonCD.getWarLootFromMap(DisplayUtils.getShortDateTime(timestamp)) + war_loot;
                                jsonCD.addWarLootToMap(DisplayUtils.getShortDateTime(timestamp), war_loot);
                            }

                            if (jsonRes.has(KEY_WAR_STARS_ACHIEVED)) {
                                war_star = Integer.parseInt(jsonRes.getString(KEY_WAR_STARS_ACHIEVED));
                                Log.e(TAG, "timestamp : " + timestamp + " warStar : " + String.valueOf(war_star));

                                war_star = jsonCD.getWarStarFromMap(DisplayUtils.getShortDateTime(timestamp)) + war_star;
                                jsonCD.addWarStarToMap(DisplayUtils.getShortDateTime(timestamp), war_star);
                            }
                    }


                    // Returned even when no entry held any known counter; in that case nothing was
                    // added to any map.
                    return jsonCD;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

}

/*
 * Wraps the app's default SharedPreferences with typed get and store helpers keyed by the
 * constants below, and converts the account to and from a fixed set of those keys.
 * storeAccountInPrefs writes every account field in a single commit. getAccountFromPrefs reads
 * them back, with empty strings, zero ids and OFFLINE state for keys never written. hasActiveUser
 * builds on that read to decide whether a usable user is present. Every store goes through commit,
 * which writes to disk synchronously and blocks the calling thread until done.
 */
package com.drarora.clashfox.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.drarora.clashfox.model.Account;

public class PreferenceBackend {

    private static final String TAG = "PreferenceBackend";

    /**
     * For the keys the account methods use, the prefix matches the stored type: S_ for strings, I_
     * for ints, L_ for longs. Reading a key with a getter of a different type makes
     * SharedPreferences throw ClassCastException.
     */
    public static final String S_KEY_ACC_NAME = "acc_name";
    public static final String S_KEY_ACC_EMAIL = "acc_email";
    public static final String S_KEY_ACC_ID_TOKEN = "acc_id_token";
    public static final String S_KEY_ACC_FB_UID = "acc_fb_uid";
    public static final String S_KEY_ACC_FCM_TOKEN = "acc_fcm_token";

    public static final String S_KEY_USER_ROLE = "user_role";
    public static final String S_KEY_USER_TAG = "user_tag";
    public static final String S_KEY_VILLAGE_NAME = "village_name";
    public static final String S_KEY_ASOF = "asof";
    public static final String S_KEY_STATE = "state";
    public static final String S_KEY_VERIFICATION_CODE = "verification_code";
    public static final String S_KEY_CLAN_TAG = "clan_tag";
    public static final String S_KEY_CURRENT_APP_VERSION = "current_app_version";
    public static final String S_KEY_RECENT_ACTIVITY = "recent_activity";
    public static final String S_KEY_CLAN_STATISTICS = "clan_statistics";

    public static final String I_KEY_APP_LAUNCH_COUNT = "app_launch_count";
    public static final String I_KEY_APP_UPDATE_LAUNCH_COUNT = "app_update_launch_count";
    public static final String I_KEY_UNREAD_MSG_COUNT = "unread_msg_count";
    public static final String I_KEY_REVISION = "revision";
    public static final String I_KEY_OPTIONS = "options";
    public static final String I_KEY_TROPHIES = "trophies";
    public static final String I_KEY_DONATIONS = "donations";
    public static final String I_KEY_DONATIONS_RECEIVED = "donations_received";
    public static final String I_KEY_EXP_LEVEL = "exp_level";
    public static final String I_KEY_AD_SHOW_COUNT = "ad_show_count";

    public static final String L_KEY_APP_FIRST_LAUNCH_DATE = "app_first_launch_date";
    public static final String L_KEY_APP_UPDATE_FIRST_LAUNCH_DATE = "app_update_first_launch_date";
    public static final String L_KEY_LAST_MESSAGE_TIME = "last_message_time";
    public static final String L_KEY_LAST_CHAT_TIME = "last_chat_time";
    public static final String L_KEY_LAST_REQUEST_TIME = "last_request_time";
    public static final String L_KEY_CLAN_ID = "clan_id";
    public static final String L_KEY_USER_ID = "user_id";

    public static final String B_KEY_NO_THANKS = "no_thanks";
    public static final String B_KEY_ENTER_IS_SEND = "enter_is_send";
    public static final String B_KEY_SHOW_NOTIFICATION = "show_notification";
    public static final String B_KEY_NOTIFICATION_RINGTONE = "notification_ringtone";
    public static final String B_KEY_VIBRATE_ON_NOTIFICATION = "vibrate_on_notification";
    public static final String B_KEY_IS_WAR_PARTICIPANT_NOTIFIED = "is_participant_notified";
    public static final String B_KEY_SHARE_ONLINE_STATUS = "share_online_status";


    /**
     * Rebuilds the account from preferences on every call. Returns true only when
     * OPTION_GOOGLE_AUTHORIZED is set together with OPTION_CLASH_SPECTATOR or OPTION_CLASH_AUTHORIZED.
     */
    public static boolean hasActiveUser(Context context) {
        // Each call re-reads and logs every account key, so repeated checks pay that cost each
        // time.
        Account account = getAccountFromPrefs(context);
        return account.isOptionSet(Account.OPTION_GOOGLE_AUTHORIZED) &&
                (account.isOptionSet(Account.OPTION_CLASH_SPECTATOR) || account.isOptionSet(Account.OPTION_CLASH_AUTHORIZED));

    }

    /**
     * The lock covers only the lookup of the default preferences. Reads and edits made later on
     * the returned object are outside it.
     */
    public static SharedPreferences getPreferences(Context context) {
        synchronized (PreferenceBackend.class) {
            return PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    /**
     * Returns defaultValue when the key was never stored.
     */
    public static int getIntValueOf(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    /**
     * commit blocks until the value is written to disk, and its success flag is dropped. The other
     * store helpers behave the same way.
     */
    public static void storeIntValueTo(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static long getLongValueOf(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static void storeLongValueTo(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).commit();
    }

    public static String getStringValueOf(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void storeStringValueTo(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static boolean getBooleanValueOf(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);

    }

    public static void storeBooleanValueTo(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Keys never written fall back to empty strings, option 0, ids 0 and state OFFLINE, so a fresh
     * install yields an account with every option clear.
     */
    public static Account getAccountFromPrefs(Context context) {
        Log.e(TAG, "getAccountFromPrefs : called ");

        SharedPreferences preferences = getPreferences(context);

        String accName = preferences.getString(S_KEY_ACC_NAME, "");
        String accEmail = preferences.getString(S_KEY_ACC_EMAIL, "");
        String accIdToken = preferences.getString(S_KEY_ACC_ID_TOKEN, "");
        String accFbUID = preferences.getString(S_KEY_ACC_FB_UID, "");
        String accFcmToken = preferences.getString(S_KEY_ACC_FCM_TOKEN, "");
        // Account.State.valueOf needs the exact constant name. Any other stored string throws
        // IllegalArgumentException and the whole read fails.
        Account.State state = Account.State.valueOf(preferences.getString(S_KEY_STATE, "OFFLINE"));
        int option = preferences.getInt(I_KEY_OPTIONS, 0);
        long clanId = preferences.getLong(L_KEY_CLAN_ID, 0);
        String clanTag = preferences.getString(S_KEY_CLAN_TAG, "");
        long userId = preferences.getLong(L_KEY_USER_ID, 0);
        String userTag = preferences.getString(S_KEY_USER_TAG, "");
        String userRole = preferences.getString(S_KEY_USER_ROLE, "");

        Log.d(TAG, "getAccountFromPrefs : accName : " + accName);
        Log.d(TAG, "getAccountFromPrefs : accEmail : " + accEmail);
        Log.d(TAG, "getAccountFromPrefs : status : " + state);
        Log.d(TAG, "getAccountFromPrefs : option : " + option);
        Log.d(TAG, "getAccountFromPrefs : clanId : " + clanId);
        Log.d(TAG, "getAccountFromPrefs : clanTag : " + clanTag);
        Log.d(TAG, "getAccountFromPrefs : userId : " + userId);
        Log.d(TAG, "getAccountFromPrefs : userTag : " + userTag);
        Log.d(TAG, "getAccountFromPrefs : userRole : " + userRole);
        Log.d(TAG, "getAccountFromPrefs : accFbUID : " + accFbUID);

        return new Account(accName, accEmail, accIdToken, accFbUID, accFcmToken, state, option, clanId, clanTag, userId, userTag, userRole);

    }

    /**
     * All fields go into one editor and land together in a single commit, so a later read sees
     * either all of this account or none of it. Passing null to putString removes that key, so a
     * null name reads back as an empty string. The state is saved with toString, and
     * getAccountFromPrefs parses it with valueOf, so the two must agree.
     */
    public static void storeAccountInPrefs(Context context, Account account) {
        Log.e(TAG, "storeAccountInPrefs : called ");
        SharedPreferences.Editor editor = getPreferences(context).edit();

        editor.putString(S_KEY_ACC_NAME, account.getName());
        editor.putString(S_KEY_ACC_EMAIL, account.getEmail());
        editor.putString(S_KEY_ACC_ID_TOKEN, account.getIdToken());
        editor.putString(S_KEY_ACC_FB_UID, account.getFbUID());
        editor.putString(S_KEY_ACC_FCM_TOKEN, account.getFcmToken());
        editor.putString(S_KEY_STATE, account.getStatus().toString());
        editor.putInt(I_KEY_OPTIONS, account.getOption());
        editor.putLong(L_KEY_CLAN_ID, account.getClanId());
        editor.putString(S_KEY_CLAN_TAG, account.getClanTag());
        editor.putLong(L_KEY_USER_ID, account.getUserId());
        editor.putString(S_KEY_USER_TAG, account.getUserTag());
        editor.putString(S_KEY_USER_ROLE, account.getUserRole());

        editor.commit();

    }


}

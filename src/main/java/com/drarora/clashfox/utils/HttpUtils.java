/*
 * Supplies the pieces a caller needs to describe an HTTP call: a header map built per call, query
 * strings produced by getters, a list of host and path strings, and enums naming each kind of
 * query and each HTTP verb. getHeaders always adds a language header, and adds one or two auth
 * headers depending on how many tokens are passed. Each query getter builds its string on demand
 * by joining two results of EncryptionUtils.getDecryptedData, so nothing is cached between calls.
 * The only shared state is the public static allURLArray, which has no final modifier, so any
 * caller can replace or edit it.
 */
package com.drarora.clashfox.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HttpUtils {

    /**
     * Clan related queries
     */
    private static final String CLAN_FEED_QUERY = "";
    private static final String CLAN_VERIFICATION_QUERY = "";
    private static final String CLAN_REGISTRATION_QUERY = "";
    private static final String FIND_CLAN_QUERY = "";
    private static final String CLAN_RESET_QUERY = "";
    private static final String CLAN_SYNC_QUERY = "";
    private static final String RECLAIM_QUERY = "";
    private static final String RECLAIM_VERIFICATION_QUERY = "";


    /**
     * User related queries
     */
    private static final String USER_REGISTRATION_QUERY = "";
    private static final String USER_RESET_QUERY = "";
    private static final String USER_LOGIN_QUERY = "";
    private static final String USER_LOGOUT_QUERY = "";
    private static final String JOIN_AS_SPECTATOR_QUERY = "";
    private static final String JOIN_AS_MEMBER_QUERY = "";
    private static final String LEAVE_CLAN_QUERY = "";
    private static final String JOIN_CLAN_QUERY = "";
    private static final String PROMOTE_USER_QUERY = "";
    private static final String KICK_USER_QUERY = "";
    private static final String PENDING_REQUEST_ACCEPT_QUERY = "";
    private static final String PENDING_REQUEST_CANCEL_QUERY = "";
    private static final String PENDING_REQUEST_DELETE_QUERY = "";


    /**
     * Recruitment related queries
     */
    private static final String FIND_USER_RECRUITMENTS_QUERY = "";
    private static final String OWN_RECRUITMENTS_QUERY = "";
    private static final String CREATE_RECRUITMENT_QUERY = "";
    private static final String CLOSE_RECRUITMENT_QUERY = "";


    /**
     * Activity related queries
     */
    private static final String USER_ACTIVITY_QUERY = "";
    private static final String RECENT_ACTIVITY_QUERY = "";


    /**
     * War related queries
     */
    private static final String WAR_REFRESH = "";
    private static final String WAR_DECLARE_QUERY= "";
    private static final String WAR_DECLARE_MANUAL_QUERY= "";
    private static final String WAR_UPDATE_QUERY = "";
    private static final String WAR_STOP_QUERY = "";
    private static final String WAR_BOOK_QUERY = "";
    private static final String WAR_BOOK_REVIEW_QUERY = "";
    private static final String WAR_BOOK_UPDATE_QUERY = "";
    private static final String WAR_BOOK_DELETE_QUERY = "";
    private static final String WAR_HINT_QUERY = "";
    private static final String WAR_HINT_UPDATE_QUERY = "";
    private static final String WAR_HINT_DELETE_QUERY = "";
    private static final String WAR_BASE_UPDATE_QUERY = "";


    /**
     * Firebase query
     */
    private static final String SYNC_FIREBASE_QUERY = "";


    /**
     * URLs
     */
    private static final String BASE_URL = "";

    /**
     * Holds relative paths such as "clan/war/book" alongside absolute host roots. Any lookup by
     * index depends on this order: inserting an entry before position k moves every later entry up
     * by one. Some host entries end with a slash and one does not, so joining a host with a path
     * such as "clan/sync" gives a single separating slash only for those that do. The array is
     * public and not final, so both the reference and its entries can change at run time, and
     * every reader sees the change.
     */
    public static String[] allURLArray = {
            "clan/recruitment/list",
            "clan/recruitment/find",
            "clan/recruitment/create",
            "clan/recruitment/close",
            "http://local-test.example/",
            "http://ec2-1.example/",
            "http://apis.example/",
            "http://backup.example/",
            "https://api.example",
            "user/registration",
            "user/login",
            "user/logout",
            "clan/find",
            "clan/join/spectator",
            "clan/join/member",
            "activity/clan/recent",
            "activity/clan/feed",
            "clan/registration",
            "clan/registration/verify",
            "clan/leave",
            "clan/join/member",
            "clan/reclaim",
            "clan/reclaim/verify",
            "clan/manage/kickuser",
            "clan/war/refresh",
            "clan/war/declare",
            "clan/war/declare/manual",
            "clan/war/stop",
            "clan/war/update",
            "clan/war/base/update",
            "clan/war/book",
            "clan/war/hint",
            "clan/war/hint/update",
            "clan/war/book/update",
            "clan/war/book/delete",
            "clan/war/hint/delete",
            "clan/war/book/review",
            "clan/manage/approve",
            "clan/CancelMembershipRequest",
            "clan/manage/DeclineRequest",
            "clan/manage/setuserrole",
            "clan/sync",
            "activity/user"
    };

    /**
     * Builds a fresh, mutable HashMap on every call, so a caller may add or remove entries without
     * affecting other requests. The number of tokens decides the auth headers: none gives only
     * Accept-Language, one adds Authorization, two add Authorization plus FirebaseAuth, and three
     * or more add no auth header at all. For example, getHeaders("abc", "xyz") yields three
     * entries: Accept-Language, Authorization=abc and FirebaseAuth=xyz.
     */
    public static Map<String, String> getHeaders(String... authTokens) {
        Map<String, String> headers = new HashMap<>();
        // Uses the toString form of the JVM default locale, which joins language and country with
        // an underscore, for example "en_US" for US English, rather than a hyphenated language
        // tag. The locale is read on every call, so a change to it takes effect on the next
        // request.
        headers.put("Accept-Language", Locale.getDefault().toString());
        // Covers both a call with no arguments, where Java passes an empty array, and an explicit
        // (String[]) null. A single null String argument instead arrives as a one-element array
        // and is stored as a null Authorization value, which HashMap accepts.
        if (authTokens != null && authTokens.length > 0) {
            if (authTokens.length == 1) {
                headers.put("Authorization", authTokens[0]);
            } else if (authTokens.length == 2) {
                headers.put("Authorization", authTokens[0]);
                headers.put("FirebaseAuth", authTokens[1]);
            }
        }
        return headers;
    }

    /**
     * Each query getter follows this same shape: two getDecryptedData results are joined with +
     * into one string. The work runs again on every call and nothing is stored, so a caller that
     * needs the value repeatedly can keep the result itself. Any exception thrown by
     * EncryptionUtils passes straight through to the caller, and string concatenation turns a null
     * part into the text "null".
     */
    public static String getClaimLeadershipQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getClaimedLeadershipVerificationQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getClanFeedQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getClanRegistrationQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getClanResetQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getClanSyncQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getClanVerificationQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getCloseRecruitmentQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getCreateRecruitmentQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getFindClanQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getFindUserRecruitmentsQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }
    /**
     * Matches QuerySyncFirebase in the enum below only by name. Nothing in this class maps an
     * HttpQueryType constant to its getter, so a new query needs its enum constant and its getter
     * added separately.
     */
    public static String getFirebaseSyncQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getJoinAsMemberQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getJoinAsSpectatorQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getJoinClanQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getKickUserQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getLeaveClanQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getOwnRecruitmentsQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getPendingRequestAcceptQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getPendingRequestCancelQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getPendingRequestDeleteQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getPromoteUserQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getRecentActivityQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getUserActivityQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getUserLogoutQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getUserRegistrationQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getUserResetQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getWarBaseUpdateQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getWarBookDeleteQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getWarBookQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getWarBookReviewQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getWarBookUpdateQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getWarDeclareManualQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getWarDeclareQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getWarHintDeleteQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getWarHintQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getWarHintUpdateQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getWarRefreshQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    public static String getWarStopQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    /**
     * Takes no arguments, so the string it returns cannot depend on a particular clan, user or
     * war; any such values have to come from the caller.
     */
    public static String getWarUpdateQuery() {
        return EncryptionUtils.getDecryptedData("")
                + EncryptionUtils.getDecryptedData("");
    }

    /**
     * Nested public enum, implicitly static, naming each kind of request, grouped by its comments
     * into user, clan, war and admin queries. Its constants carry no data of their own. ordinal()
     * and the order of values() follow the declaration order, so reordering or inserting constants
     * changes those numbers for any code that stores or compares them.
     */
    public enum HttpQueryType {
        /**
         * User api definitions
         */
        QueryUserRegistration,
        QueryGuestUserRegistration,
        QueryUserLogin,
        QueryUserLogout,

        /**
         * Clan api definitions
         */
        QueryClanRegistration,
        QueryClanVerification,
        QueryClanFeed,

        /**
         * Clan to user related
         */
        QueryFindClan,
        QueryClaimLeadership,
        QueryClaimedLeadershipVerification,
        QueryJoinAsSpectator,
        QueryJoinAsMember,
        QueryRecentActivity,
        QueryOwnRecruitments,
        QueryFindUserRecruitments,
        QueryCreateRecruitment,
        QueryCloseRecruitment,
        QueryLeaveClan,
        QueryJoinClan,
        QueryPendingRequestAccept,
        QueryPendingRequestCancel,
        QueryPendingRequestDelete,
        QueryUserRoleChange,
        QueryUserKickout,
        QueryUserActivity,

        /**
         * War related queries
         */
        QueryWarRefresh,
        QueryWarDeclare,
        QueryWarDeclareManual,
        QueryWarDeactivate,
        QueryWarArchive,
        QueryWarUpdate,
        QueryWarBook,
        QueryWarBookReview,
        QueryWarHint,
        QueryWarBookUpdate,
        QueryWarHintUpdate,
        QueryWarBookDelete,
        QueryWarHintDelete,
        QueryWarBaseUpdate,

        /**
         * Queries for admins
         */
        QueryClanSync,
        QueryResetClan,
        QueryResetUser,
        QuerySyncFirebase
    }

    /**
     * Lists four HTTP verbs, and name() gives each one's exact uppercase text, for example "POST".
     * Nothing in this file links an HttpQueryType to one of these methods.
     */
    public enum HttpQueryMethod {
        GET,
        POST,
        PUT,
        DELETE
    }
}

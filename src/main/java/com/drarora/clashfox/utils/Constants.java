/*
 * Holds string constants shared across the app, grouped by purpose: native ad placement IDs, intro
 * identifiers, an event name, keys for per-screen ad frequency, size and request counts, app-level
 * settings keys, and message field names. Each is a public static final literal, so any class can
 * read it without an instance.
 */
package com.drarora.clashfox.utils;

public class Constants {

    /**
     * The four ad constants name one screen each; being compile-time constant strings, their
     * values are copied into the classes that read them, so changing one means rebuilding those
     * classes.
     */
    public static final String NATIVE_AD_PLACEMENT_CLAN_FEED = "YOUR_APP_ID_YOUR_CLAN_FEED_PLACEMENT_ID";
    public static final String NATIVE_AD_PLACEMENT_BROWSE_CLAN = "YOUR_APP_ID_YOUR_BROWSE_CLAN_PLACEMENT_ID";
    public static final String NATIVE_AD_PLACEMENT_RECENT_ACTIVITY = "YOUR_APP_ID_YOUR_RECENT_ACTIVITY_PLACEMENT_ID";
    public static final String NATIVE_AD_PLACEMENT_RECRUITMENT_CENTER = "YOUR_APP_ID_YOUR_RECRUITMENT_CENTER_PLACEMENT_ID";

    /**
     * All seven intro IDs are distinct strings, so each can identify its own intro.
     */
    public static final String INTRO_ID_CLAN_VERIFICATION_DRAWER = "intro_clan_verification_drawer";
    public static final String INTRO_ID_CLAN_VERIFICATION = "intro_clan_verification";
    public static final String INTRO_ID_NAVIGATION_DRAWER = "intro_navigation_drawer";
    public static final String INTRO_ID_SELECT_VILLAGE = "intro_select_village";
    public static final String INTRO_ID_UPDATE_LAYOUT = "intro_update_layout";
    public static final String INTRO_ID_FIND_CLAN = "intro_find_clan";
    public static final String INTRO_ID_USER_ACTIVITY_CHART = "intro_user_activity_chart";

    public static final String EVENT_CLICK_VIEW = "click_view";
    public static final String EVENT_ = "intro_update_layout";

    /**
     * Frequency, size and unique-request keys each come as one per screen, covering the same four
     * screens as the ad placements; a new screen needs one key in each group.
     */
    public static final String KEY_AD_FREQUENCY_CLAN_FEED = "ad_frequency_clan_feed";
    public static final String KEY_AD_FREQUENCY_RECENT_ACTIVITY = "ad_frequency_recent_activity";
    public static final String KEY_AD_FREQUENCY_BROWSE_CLAN = "ad_frequency_browse_clan";
    public static final String KEY_AD_FREQUENCY_RECRUITMENT = "ad_frequency_recruitment";
    public static final String KEY_AD_SIZE_CLAN_FEED = "ad_size_clan_feed";
    public static final String KEY_AD_SIZE_RECENT_ACTIVITY = "ad_size_recent_activity";
    public static final String KEY_AD_SIZE_BROWSE_CLAN = "ad_size_browse_clan";
    public static final String KEY_AD_SIZE_RECRUITMENT = "ad_size_recruitment";

    public static final String KEY_UNIQUE_AD_REQUESTS_CLAN_FEED = "unique_ad_requests_clan_feed";
    public static final String KEY_UNIQUE_AD_REQUESTS_RECENT_ACTIVITY = "unique_ad_requests_recent_activity";
    public static final String KEY_UNIQUE_AD_REQUESTS_BROWSE_CLAN = "unique_ad_requests_browse_clan";
    public static final String KEY_UNIQUE_AD_REQUESTS_RECRUITMENT = "unique_ad_requests_recruitment";

    /**
     * App-level keys, unlike the per-screen ones, carry no screen suffix.
     */
    public static final String KEY_APP_VERSION_CODE = "app_version_code";
    public static final String KEY_APP_FORCE_UPGRADE = "app_force_upgrade";
    public static final String KEY_APP_ADS_INTERVAL = "app_ads_interval";
    public static final String KEY_APP_RATER_ENABLED = "app_rater_enabled";

    public static final String KEY_FCM_TOKEN = "fcm_token";

    public static final String UID = "uid";
    public static final String TITLE = "title";
    public static final String BODY = "body";
    public static final String BIG_BODY = "big_body";
    public static final String SENT_TIME = "sent_time";
    public static final String NOTIFICATION_TYPE = "notification_type";
    public static final String ACTION_DATA = "action_data";

    /**
     * These two keys use a dotted prefix, unlike the plain field names above.
     */
    public static final String GOOGLE_MESSAGE_ID = "google.message_id";
    public static final String GOOGLE_SENT_TIME = "google.sent_time";

}

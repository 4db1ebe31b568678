/*
 * Column-name constants for the local tables, grouped per table in interfaces that extend
 * BaseColumns, so each group also carries the _ID name used as the autoincrement key.
 * DatabaseBackend builds its CREATE statements and where clauses from these names, so the strings
 * must match the columns on disk.
 */
package com.drarora.clashfox.persistence;

import android.provider.BaseColumns;

public final class TableColumns {
    /**
     * Private constructor, so the class serves only as a holder for the nested interfaces.
     */
    private TableColumns() {
    }

    /**
     * Editing a value changes the SQL column name. Existing databases keep the old column until
     * DATABASE_VERSION is raised and the tables are rebuilt.
     */
    public interface RecentActivityColumns extends BaseColumns {
        String VILLAGE_NAME = "village_name";
        String USER_TAG = "user_tag";
        String ACTIVITY_TYPE = "activity_type";
        String AMOUNT = "amount";
        String TIMESTAMP = "timestamp";
    }

    public interface HistoryColumns extends BaseColumns {
        String USER_TAG = "user_tag";
        String TOWNHALL_DESTROYED = "townhall_destroyed";
        String BUILDER_HUT_DESTROYED = "builderhut_destroyed";
        String XBOWS_DESTROYED = "xbows_destroyed";
        String INFERNO_TOWER_DESTROYED = "inferno_towers_destroyed";
        String MORTERS_DESTROYED = "morters_destroyed";
        String WALLS_DESTROYED = "walls_destroyed";
        String OBSTACLES_CLEANED = "obstacles_cleaned";
        String MULTIPLAYER_BATTLE_WON = "multiplayer_battles_won";
        String DEFENSES_WON = "defenses_won";
        String CC_DONATION = "cc_donation";
        String WAR_LOOT_COLLECTED = "war_loot_collected";
        String WAR_STARS_ACHIEVED = "war_stars_achieved";
        String GOLD_LOOT = "gold_loot";
        String ELIXIR_LOOT = "elixir_loot";
        String DARK_ELIXIR_LOOT = "dark_elixir_loot";
    }

    public interface ClanFeedColumns extends BaseColumns {
        String SUBJECT = "subject";
        String SUB_TAG = "sub_tag";
        String FEED_TYPE = "feed_type";
        String ITEM_NEW_VALUE = "item_new_value";
        String ITEM_OLD_VALUE = "item_old_value";
        String TIMESTAMP = "timestamp";
    }

    /**
     * UID is the column safeInsertNotification and deleteNotifiation match on; the table does not
     * declare it unique.
     */
    public interface NotificationColumns extends BaseColumns {
        String UID = "uid";
        String TITLE = "title";
        String BODY = "body";
        String BIG_BODY = "big_body";
        String TYPE = "type";
        String ACTION_DATA = "action_data";
        String SENT_TIME = "sent_time";
    }

    /**
     * RECRUITMENT_ID is what updates and deletes match, separate from the local _ID that SQLite
     * assigns on insert.
     */
    public interface RecruitmentColumns extends BaseColumns {
        String RECRUITMENT_ID = "recruitment_id";
        String CREATED_BY_USER = "created_by_user";
        String CLAN_ID = "clan_id";
        String CLAN_BADGE_URL = "clan_badge_url";
        String CLAN_NAME = "clan_name";
        String CLAN_TAG = "clan_tag";
        String CLAN_LEVEL = "clan_level";
        String TH_LEVEL = "th_level";
        String LEAGUE = "league";
        String MIN_EXP_LEVEL = "min_exp_level";
        String MIN_WAR_STARS = "min_war_stars";
        String MIN_CLAN_GAMES_POINTS = "min_clan_games_points";
        String MIN_DONATION_AVERAGE = "min_donation_average";
        String OFFERED_POSITION = "offered_position";
        String INSTRUCTIONS = "instructions";
        String PREFERRED_LANGUAGE = "preferred_language";
        String PREFERRED_LOCATION = "preferred_location";
        String DATE_ADDED = "date_added";
        String SOURCE = "source";
        String IS_EXPIRED = "is_expired";

    }

}

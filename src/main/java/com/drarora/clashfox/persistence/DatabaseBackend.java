/*
 * Keeps a local SQLite store of recent activity, clan feed entries, notifications and recruitment
 * posts behind one shared helper obtained through getInstance. SQLiteOpenHelper calls onCreate to
 * build the four tables on first open. It calls onUpgrade when the stored schema version is below
 * DATABASE_VERSION, and that path drops and rebuilds every table, so all stored rows are lost.
 * Writes turn a model into ContentValues through its getContentValues. List reads run
 * caller-supplied SQL and map each cursor row back with the model's fromCursor. Notifications can
 * also be inserted only when their UID is new, and recruitments are updated or deleted by their
 * recruitment id.
 */
package com.drarora.clashfox.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.drarora.clashfox.model.ClashNotification;
import com.drarora.clashfox.model.Feed;
import com.drarora.clashfox.model.RecentActivity;
import com.drarora.clashfox.model.Recruitment;
import com.drarora.clashfox.persistence.TableColumns.ClanFeedColumns;
import com.drarora.clashfox.persistence.TableColumns.NotificationColumns;
import com.drarora.clashfox.persistence.TableColumns.RecentActivityColumns;
import com.drarora.clashfox.persistence.TableColumns.RecruitmentColumns;

import java.util.ArrayList;
import java.util.List;

public class DatabaseBackend extends SQLiteOpenHelper {

    private static String TAG = "DatabaseBackend";
    /**
     * Built lazily by getInstance and kept for the life of the process, so every caller shares one
     * helper and the open database it caches.
     */
    private static DatabaseBackend instance;

    private Context mContext;
    public static final String DATABASE_NAME = "clashfox.db";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on installed databases, which here
     * empties all four tables.
     */
    private static final int DATABASE_VERSION = 4;
    public static final String DATABASE_PATH = "/data/com.clash.clashofrivals/databases/";

    /**
     * These strings are the table names stored on disk. onCreate runs only when the database file
     * is first made, so renaming one without raising DATABASE_VERSION leaves existing installs
     * without a table of the new name.
     */
    public static final String TABLE_RECENT_ACTIVITY = "recent_activity";
    public static final String TABLE_CLAN_FEED = "clan_feed";
    public static final String TABLE_USER_ACTIVITY = "user_activity";
    public static final String TABLE_NOTIFICATION = "notifiaction";
    public static final String TABLE_RECRUITMENT = "recruitment";

    /**
     * NUMBER is not one of SQLite's named types, so the timestamp column gets NUMERIC affinity and
     * a long millisecond value is stored as an integer.
     */
    private static final String CREATE_TABLE_RECENT_ACTIVITY_STATEMENT = "CREATE TABLE "
            + TABLE_RECENT_ACTIVITY + " ( "
            + RecentActivityColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + RecentActivityColumns.VILLAGE_NAME + " TEXT, "
            + RecentActivityColumns.USER_TAG + " TEXT, "
            + RecentActivityColumns.ACTIVITY_TYPE + " TEXT, "
            + RecentActivityColumns.AMOUNT + " INTEGER, "
            + RecentActivityColumns.TIMESTAMP + " NUMBER"
            + " );";

    private static final String CREATE_TABLE_CLAN_FEED_STATEMENT = "CREATE TABLE "
            + TABLE_CLAN_FEED + " ( "
            + ClanFeedColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ClanFeedColumns.SUBJECT + " TEXT, "
            + ClanFeedColumns.SUB_TAG + " TEXT, "
            + ClanFeedColumns.FEED_TYPE + " TEXT, "
            + ClanFeedColumns.ITEM_NEW_VALUE + " TEXT, "
            + ClanFeedColumns.ITEM_OLD_VALUE + " TEXT, "
            + ClanFeedColumns.TIMESTAMP + " NUMBER"
            + " );";


    private static final String CREATE_TABLE_NOTIFICATION_STATEMENT = "CREATE TABLE "
            + TABLE_NOTIFICATION + " ( "
            + NotificationColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + NotificationColumns.UID + " TEXT, "
            + NotificationColumns.TITLE + " TEXT, "
            + NotificationColumns.BODY + " TEXT, "
            + NotificationColumns.BIG_BODY + " TEXT, "
            + NotificationColumns.TYPE + " INTEGER, "
            + NotificationColumns.ACTION_DATA + " TEXT, "
            + NotificationColumns.SENT_TIME + " NUMBER"
            + " );";

    /**
     * No column here is UNIQUE, so inserting the same recruitment twice creates two rows, and both
     * then match the recruitment_id lookups in deleteRecruitmentById and updateRecruitment.
     */
    private static final String CREATE_TABLE_RECRUITMENT_STATEMENT = "CREATE TABLE "
            + TABLE_RECRUITMENT + " ( "
            + RecruitmentColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + RecruitmentColumns.RECRUITMENT_ID + " NUMBER, "
            + RecruitmentColumns.CREATED_BY_USER + " NUMBER, "
            + RecruitmentColumns.CLAN_ID + " NUMBER, "
            + RecruitmentColumns.CLAN_BADGE_URL + " TEXT, "
            + RecruitmentColumns.CLAN_NAME + " TEXT, "
            + RecruitmentColumns.CLAN_TAG + " TEXT, "
            + RecruitmentColumns.CLAN_LEVEL + " INTEGER, "
            + RecruitmentColumns.TH_LEVEL + " INTEGER, "
            + RecruitmentColumns.LEAGUE + " INTEGER, "
            + RecruitmentColumns.MIN_EXP_LEVEL + " INTEGER, "
            + RecruitmentColumns.MIN_WAR_STARS + " INTEGER, "
            + RecruitmentColumns.MIN_CLAN_GAMES_POINTS + " INTEGER, "
            + RecruitmentColumns.MIN_DONATION_AVERAGE + " INTEGER, "
            + RecruitmentColumns.OFFERED_POSITION + " INTEGER, "
            + RecruitmentColumns.INSTRUCTIONS + " TEXT, "
            + RecruitmentColumns.PREFERRED_LANGUAGE + " TEXT, "
            + RecruitmentColumns.PREFERRED_LOCATION + " TEXT, "
            + RecruitmentColumns.DATE_ADDED + " NUMBER, "
            + RecruitmentColumns.SOURCE + " TEXT, "
            + RecruitmentColumns.IS_EXPIRED + " TEXT"
            + " );";

    /**
     * Synchronized so two threads racing on first use cannot build two helpers. Only the first
     * Context passed is used; later calls ignore their argument.
     */
    public static synchronized DatabaseBackend getInstance(Context c) {
        if (instance == null) instance = new DatabaseBackend(c);
        return instance;
    }


    /**
     * Private so that getInstance is the only way to obtain the helper.
     */
    private DatabaseBackend(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    /**
     * Runs only when no database file exists yet, creating the four tables in the order of the
     * statements above.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e(TAG, "onCreate : called");
        db.execSQL(CREATE_TABLE_RECENT_ACTIVITY_STATEMENT);
        db.execSQL(CREATE_TABLE_CLAN_FEED_STATEMENT);
        db.execSQL(CREATE_TABLE_NOTIFICATION_STATEMENT);
        db.execSQL(CREATE_TABLE_RECRUITMENT_STATEMENT);
    }

    /**
     * Upgrades by discarding data: whatever oldVersion is, every table is dropped and recreated
     * empty. For example, going from 3 to 4 loses all stored feeds and notifications. IF EXISTS
     * keeps the drops from failing when a table was never created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e(TAG, "onUpgrade : oldVersion:" + oldVersion + " newVersion:" + newVersion);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT_ACTIVITY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CLAN_FEED);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECRUITMENT);
        onCreate(db);
    }

    /**
     * Returns the superclass result unchanged. The helper caches the open database, so the
     * repeated calls in the methods below reuse one connection.
     */
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    /**
     * Loads the whole table into a cursor only to check getCount; the result is true when at least
     * one row exists.
     */
    public boolean hasRecentActivity() {
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.rawQuery("select * from " + DatabaseBackend.TABLE_RECENT_ACTIVITY, null);
        boolean hasRecentActivity = false;
        if (c != null) {
            if (c.getCount() > 0) hasRecentActivity = true;
            c.close();
        }
        return hasRecentActivity;
    }

    /**
     * SQLiteDatabase.insert reports failure by returning -1 rather than throwing, and that value
     * is not checked here.
     */
    public void insertRecentActivity(RecentActivity recentActivity) {
        Log.d(TAG, "insertRecentActivity: layout inserted in db");
        SQLiteDatabase database = getWritableDatabase();
        database.insert(DatabaseBackend.TABLE_RECENT_ACTIVITY, null, recentActivity.getContentValues());
    }

    /**
     * A null where clause deletes every row. AUTOINCREMENT ids do not restart, so later rows
     * continue numbering after the deleted ones.
     */
    public void deleteAllRecentActivity() {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(DatabaseBackend.TABLE_RECENT_ACTIVITY, null, null);
    }

    /**
     * Runs whatever SQL the caller passes, binding params to its ? placeholders in order. The
     * selected columns must include those RecentActivity.fromCursor reads. Returns an empty list
     * when no row matches.
     */
    public List<RecentActivity> getRecentActivities(String query, String[] params) {
        List<RecentActivity> decentActivities = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery(query, params);
        while (cursor.moveToNext()) {
            decentActivities.add(RecentActivity.fromCursor(cursor));
        }
        cursor.close();
        return decentActivities;
    }


    /**
     * Same row check as hasRecentActivity, applied to the clan feed table.
     */
    public boolean hasClanFeed() {
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.rawQuery("select * from " + DatabaseBackend.TABLE_CLAN_FEED, null);
        boolean hasRecentActivity = false;
        if (c != null) {
            if (c.getCount() > 0) hasRecentActivity = true;
            c.close();
        }
        return hasRecentActivity;
    }

    public void insertClanFeed(Feed feed) {
        Log.d(TAG, "insertClanFeed: feed inserted in db");
        SQLiteDatabase database = getWritableDatabase();
        database.insert(DatabaseBackend.TABLE_CLAN_FEED, null, feed.getContentValues());
    }

    public void deleteAllClanFeeds() {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(DatabaseBackend.TABLE_CLAN_FEED, null, null);
    }

    /**
     * Same pattern as getRecentActivities, with each row mapped by Feed.fromCursor.
     */
    public List<Feed> getClanFeeds(String query, String[] params) {
        List<Feed> clanFeeds = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery(query, params);
        while (cursor.moveToNext()) {
            clanFeeds.add(Feed.fromCursor(cursor));
        }
        cursor.close();
        return clanFeeds;
    }


    public void deleteAllNotifications() {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(DatabaseBackend.TABLE_NOTIFICATION, null, null);
    }

    /**
     * Removes every row carrying this notification's UID, because the UID column is not unique.
     */
    public void deleteNotifiation(ClashNotification notification) {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(DatabaseBackend.TABLE_NOTIFICATION,
                NotificationColumns.UID + "=?",
                new String[]{notification.getUid()});
    }

    /**
     * Does not look at the UID first, so unlike safeInsertNotification it can add a second row for
     * a UID already stored.
     */
    public void insertNotification(ClashNotification clashNotification) {
        Log.d(TAG, "insertNotification: Notification inserted in db");
        SQLiteDatabase database = getWritableDatabase();
        database.insert(DatabaseBackend.TABLE_NOTIFICATION, null, clashNotification.getContentValues());
    }

    /**
     * Same pattern as getRecentActivities, with each row mapped by ClashNotification.fromCursor.
     */
    public List<ClashNotification> getNotifications(String query, String[] params) {
        List<ClashNotification> notifications = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery(query, params);
        while (cursor.moveToNext()) {
            notifications.add(ClashNotification.fromCursor(cursor));
        }
        cursor.close();
        return notifications;
    }

    /**
     * Inserts only when no stored row has this notification's UID. The method is synchronized on
     * the shared instance, so two callers of this method cannot both pass the check and insert the
     * same UID. insertNotification does not take this lock. A null cursor counts as no match, and
     * the insert still happens.
     */
    public synchronized void safeInsertNotification(ClashNotification notification) {
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from " + DatabaseBackend.TABLE_NOTIFICATION + " where " +
                NotificationColumns.UID + " = ?", new String[]{notification.getUid()});
        ContentValues contentValues;
        if (cursor != null) {
            Log.d(TAG, "safeInsertNotification: cursor : NOT NULL");
            // One matching row is enough to end the call without writing; the cursor is closed
            // before returning.
            if (cursor.moveToNext()) {
                cursor.close();
                return;
            }
            cursor.close();
            Log.d(TAG, "safeInsertNotification: layout : INSERTED");
            contentValues = notification.getContentValues();
        } else {
            Log.e(TAG, "safeInsertBaseLayout: cursor : NULL");
            contentValues = notification.getContentValues();
        }
        database.insert(TABLE_NOTIFICATION, null, contentValues);
    }

    /**
     * The long is bound as a string. SQLite applies the NUMBER column's numeric affinity before
     * comparing, so, for example, 42 matches a row stored with recruitment_id 42.
     */
    public void deleteRecruitmentById(long recruitmentId) {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_RECRUITMENT,
                RecruitmentColumns.RECRUITMENT_ID + " = ?",
                new String[]{Long.toString(recruitmentId)});
    }

    /**
     * Same row check as hasRecentActivity, applied to the recruitment table.
     */
    public boolean hasRecruitment() {
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.rawQuery("select * from " + DatabaseBackend.TABLE_RECRUITMENT, null);
        boolean hasRecentActivity = false;
        if (c != null) {
            if (c.getCount() > 0) hasRecentActivity = true;
            c.close();
        }
        return hasRecentActivity;
    }

    public void insertRecruitment(Recruitment recruitment) {
        Log.d(TAG, "insertRecruitment: Recruitment inserted in db");
        SQLiteDatabase database = getWritableDatabase();
        database.insert(DatabaseBackend.TABLE_RECRUITMENT, null, recruitment.getContentValues());
    }

    public void deleteAllRecruitments() {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(DatabaseBackend.TABLE_RECRUITMENT, null, null);
    }

    /**
     * Same pattern as getRecentActivities, with each row mapped by Recruitment.fromCursor.
     */
    public List<Recruitment> getRecruitments(String query, String[] params) {
        List<Recruitment> recruitments = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery(query, params);
        while (cursor.moveToNext()) {
            recruitments.add(Recruitment.fromCursor(cursor));
        }
        cursor.close();
        return recruitments;
    }

    /**
     * Binds type as the only parameter and sorts by timestamp descending, so the first element is
     * the newest activity of that type.
     */
    public List<RecentActivity> getRecentActivityByType(String type) {
        List<RecentActivity> decentActivities = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from " + TABLE_RECENT_ACTIVITY + " where " +
                RecentActivityColumns.ACTIVITY_TYPE + " = ?" + " order by " + RecentActivityColumns.TIMESTAMP + " desc", new String[]{type});
        while (cursor.moveToNext()) {
            decentActivities.add(RecentActivity.fromCursor(cursor));
        }
        cursor.close();
        return decentActivities;
    }

    /**
     * Overwrites the columns present in the model's ContentValues on every row with this
     * recruitment id. When no row matches, nothing is written and no row is added.
     */
    public void updateRecruitment(Recruitment recruitment) {
        SQLiteDatabase database = getWritableDatabase();
        database.update(TABLE_RECRUITMENT, recruitment.getContentValues(),
                RecruitmentColumns.RECRUITMENT_ID + " = ?",
                new String[]{Long.toString(recruitment.getRecruitmentId())});
    }
}

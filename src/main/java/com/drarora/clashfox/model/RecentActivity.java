/*
 * Records one change to a player's stats (its kind, amount and time) and moves it between an
 * Android SQLite row and a map. getContentValues and fromCursor use the same five column names.
 * The enum is kept as its name text so that it reads back through valueOf. toFDMap writes the same
 * keys and values as the row.
 */
package com.drarora.clashfox.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public class RecentActivity {

    public enum ActivityType {
        RECEIVED, DONATED, TROPHY_CHANGED, VERSUS_TROPHY_CHANGED
    }

    private String villageName;
    private String userTag;
    private int amount;
    private ActivityType type;
    private long timestamp;

    public RecentActivity(
            String villageName, String userTag, int amount, ActivityType type, long timestamp) {
        this.villageName = villageName;
        this.userTag = userTag;
        this.amount = amount;
        this.type = type;
        this.timestamp = timestamp;
    }

    /**
     * Reads the cursor's current row, so the caller must first move the cursor onto a row. If
     * activity_type holds a name that is not one of the four constants, valueOf throws
     * IllegalArgumentException.
     */
    public static RecentActivity fromCursor(Cursor cursor) {
        return new RecentActivity(
                cursor.getString(cursor.getColumnIndex("village_name")),
                cursor.getString(cursor.getColumnIndex("user_tag")),
                cursor.getInt(cursor.getColumnIndex("amount")),
                ActivityType.valueOf(cursor.getString(cursor.getColumnIndex("activity_type"))),
                cursor.getLong(cursor.getColumnIndex("timestamp"))
        );
    }

    public int getAmount() {
        return amount;
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("village_name", villageName);
        cv.put("user_tag", userTag);
        // Stores the constant's name, for example TROPHY_CHANGED, which is the form fromCursor's
        // valueOf expects back. A null type throws NullPointerException here.
        cv.put("activity_type", type.toString());
        cv.put("amount", amount);
        cv.put("timestamp", timestamp);
        return cv;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ActivityType getType() {
        return type;
    }

    public String getUserTag() {
        return userTag;
    }

    public String getVillageName() {
        return villageName;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(ActivityType type) {
        this.type = type;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    public void setVillageName(String villageName) {
        this.villageName = villageName;
    }

    public Map<String, Object> toFDMap() {
        Map<String, Object> values = new HashMap<>();
        values.put("village_name", villageName);
        values.put("user_tag", userTag);
        values.put("amount", amount);
        // The timestamp here is the stored field value, not a server time as in Message and
        // Presence.
        values.put("activity_type", type.toString());
        values.put("timestamp", timestamp);

        return values;
    }

}

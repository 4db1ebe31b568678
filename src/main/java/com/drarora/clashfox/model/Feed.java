/*
 * Holds one feed entry, a subject, tag, new and old value, timestamp and FeedType, and converts it
 * to and from a database row. getContentValues and fromCursor share column names: the tag goes to
 * sub_tag, the values to item_new_value and item_old_value, and the type is stored by its enum
 * name.
 */
package com.drarora.clashfox.model;

import android.content.ContentValues;
import android.database.Cursor;

public class Feed {

    private String      tag;
    private String      subject;
    private String      newValue;
    private String      oldValue;
    private long        timestamp;
    private FeedType    feedType;

    /**
     * Persisted by name through toString and read back with valueOf, so renaming a constant makes
     * older rows fail to load.
     */
    public enum FeedType {
        LEAGUE_CHANGED_UP,
        LEAGUE_CHANGED_DOWN,
        ROLE_CHANGED_UP,
        ROLE_CHANGED_DOWN,
        MEMBER_JOINED,
        MEMBER_LEFT,
        CLAN_INFO,
    }

    /**
     * Arguments come subject first and tag second, unlike the field order; fromCursor passes them
     * in this order.
     */
    public Feed( String subject, String tag, FeedType feedType,
                 String newValue, String oldValue, long timestamp ) {
        this.subject = subject;
        this.tag = tag;
        this.feedType = feedType;
        this.newValue = newValue;
        this.oldValue = oldValue;
        this.timestamp = timestamp;
    }

    /**
     * Reads the cursor's current row; a feed_type value matching no constant throws
     * IllegalArgumentException.
     */
    public static Feed fromCursor ( Cursor cursor ) {
        return new Feed(
            cursor.getString( cursor.getColumnIndex( "subject" ) ),
            cursor.getString( cursor.getColumnIndex( "sub_tag" ) ),
            FeedType.valueOf( cursor.getString( cursor.getColumnIndex( "feed_type" ) ) ),
            cursor.getString( cursor.getColumnIndex( "item_new_value" ) ),
            cursor.getString( cursor.getColumnIndex( "item_old_value" ) ),
            cursor.getLong( cursor.getColumnIndex( "timestamp" ) )
        );
    }

    /**
     * A null feedType throws here when toString is called; other fields may be null and are stored
     * as nulls.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put( "subject", this.subject );
        values.put( "sub_tag", this.tag );
        values.put( "feed_type", this.feedType.toString() );
        values.put( "item_new_value", this.newValue );
        values.put( "item_old_value", this.oldValue );
        values.put( "timestamp", this.timestamp );

        return values;
    }

    public FeedType getFeedType() {
        return feedType;
    }

    public String getNewValue() {
        return newValue;
    }

    public String getOldValue() {
        return oldValue;
    }

    public String getSubject() {
        return subject;
    }

    public String getTag() {
        return tag;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setFeedType(FeedType feedType) {
        this.feedType = feedType;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}

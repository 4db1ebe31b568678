/*
 * Holds one notification and converts it to and from a database row: getContentValues writes its
 * seven fields under snake_case column names, and fromCursor reads the same names back from the
 * cursor's current row. The type is stored as the enum constant's name and restored with valueOf,
 * so both methods must keep matching column names, and enum constants must keep their names while
 * rows written with those names remain.
 */
package com.drarora.clashfox.model;

import android.content.ContentValues;
import android.database.Cursor;

public class ClashNotification {

    /**
     * These defaults are replaced by the constructor, which assigns every field, null arguments
     * included.
     */
    private String          uid             = "";
    private String          title           = "";
    private String          body            = "";
    private String          bigBody         = "";
    private String          actionData      = "";
    private long            sentTime        = 0;
    private NotificationType type;

    /**
     * Persisted by name, so adding constants leaves old rows readable, but renaming or removing
     * one makes valueOf throw IllegalArgumentException for rows holding the old name.
     */
    public enum NotificationType {
        CLAN_VERIFIED,
        PENDING_REQUEST_ARRIVED,
        PENDING_REQUEST_ACCEPTED,
        MEMBER_KICKED_OUT,
        WAR_DECLARE,
        WAR_BASE_BOOKING,
        NEW_MESSAGE,
        NEW_CHAT,
        APP_VERSION_UPDATE,
        NEW_APP_RELEASE,
        YOUTUBE_VIDEO,
        FACEBOOK_PAGE,
        WEB_URL,
    }

    public ClashNotification( String uid, String title, String body, String bigBody,
                              NotificationType type, String actionData, long sentTime ) {

        this.uid = uid;
        this.title = title;
        this.body = body;
        this.bigBody = bigBody;
        this.type = type;
        this.actionData = actionData;
        this.sentTime = sentTime;
    }

    /**
     * Reads the row the cursor currently points at, so the caller must have moved it onto a row
     * first. A null type column makes valueOf throw NullPointerException.
     */
    public static ClashNotification fromCursor( Cursor cursor ) {
        return new ClashNotification(
                cursor.getString( cursor.getColumnIndex( "uid" ) ),
                cursor.getString( cursor.getColumnIndex( "title" ) ),
                cursor.getString( cursor.getColumnIndex( "body" ) ),
                cursor.getString( cursor.getColumnIndex( "big_body" ) ),
                NotificationType.valueOf( cursor.getString( cursor.getColumnIndex( "type" ) ) ),
                cursor.getString( cursor.getColumnIndex( "action_data" ) ),
                cursor.getLong( cursor.getColumnIndex( "sent_time" ) )
        );
    }

    public String getActionData() {
        return actionData;
    }

    public String getBigBody() {
        return bigBody;
    }

    public String getBody() {
        return body;
    }

    /**
     * Keys must match the columns read in fromCursor; a null type throws here when toString is
     * called.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put( "uid", this.uid );
        contentValues.put( "title", this.title );
        contentValues.put( "body", this.body );
        contentValues.put( "big_body", this.bigBody );
        contentValues.put( "type", this.type.toString() );
        contentValues.put( "action_data", this.actionData );
        contentValues.put( "sent_time", this.sentTime );

        return contentValues;
    }

    public long getSentTime() {
        return sentTime;
    }

    public String getTitle() {
        return title;
    }

    public NotificationType getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public void setActionData( String actionData ) {
        this.actionData = actionData;
    }

    public void setBigBody( String bigBody ) {
        this.bigBody = bigBody;
    }

    public void setBody( String body ) {
        this.body = body;
    }

    public void setSentTime( long sentTime ) {
        this.sentTime = sentTime;
    }

    public void setTitle( String title ) {
        this.title = title;
    }

    public void setType( NotificationType type ) {
        this.type = type;
    }

    public void setUid( String uid ) {
        this.uid = uid;
    }
}

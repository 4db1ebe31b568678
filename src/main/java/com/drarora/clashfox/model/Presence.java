/*
 * Describes one user's online state and visibility and turns it into a map for the Firebase
 * Realtime Database. toFDMap sends the server's time instead of the timestamp field and puts #
 * before the tag. The two constructors differ only in whether a timestamp is given.
 */
package com.drarora.clashfox.model;

import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

public class Presence {

    private long userId;
    private String userTag;
    private boolean isOnline = false;
    private boolean isPublic = true;
    private long timestamp;

    /**
     * These six int levels, from CHAT at -1 to OFFLINE at 4, are not read by any method here.
     * Presence itself is kept only as the isOnline boolean.
     */
    public static final int CHAT = -1;
    public static final int ONLINE = 0;
    public static final int AWAY = 1;
    public static final int XA = 2;
    public static final int DND = 3;
    public static final int OFFLINE = 4;

    /**
     * Leaves timestamp at 0. toFDMap does not read that field, so this form is enough for writes.
     */
    public Presence(long userId, String userTag, boolean isOnline, boolean isPublic) {
        this.userId = userId;
        this.userTag = userTag;
        this.isOnline = isOnline;
        this.isPublic = isPublic;
    }

    public Presence(long userId, String userTag, boolean isOnline, boolean isPublic, long timestamp) {
        this.userId = userId;
        this.userTag = userTag;
        this.isOnline = isOnline;
        this.isPublic = isPublic;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserTag() {
        return userTag;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public void setPublic(boolean p) {
        isPublic = p;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    public Map<String, Object> toFDMap() {
        Map<String, Object> values = new HashMap<>();
        values.put("user_id", userId);
        // Adds # on every call, so a stored tag of ABC is written as #ABC, while getUserTag still
        // returns ABC.
        values.put("user_tag", "#" + userTag);
        values.put("is_online", isOnline);
        // The Realtime Database swaps this placeholder for its own clock, in milliseconds, when
        // the value is written.
        values.put("timestamp", ServerValue.TIMESTAMP);
        values.put("is_public", isPublic);

        return values;
    }

}

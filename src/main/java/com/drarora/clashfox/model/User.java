/*
 * Models one app user tied to a clan, with an inbox and an outbox of messages. Messages go in
 * through the add methods under a caller-supplied key. They come out singly by key or as a list
 * with the newest first, and leave by key or all at once. Each box is guarded by locking on its
 * own map, so box calls may come from several threads, while the identity, profile and presence
 * fields are read and written without locks. toFDMap flattens the identity fields into a map with
 * string keys.
 */
package com.drarora.clashfox.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Basic definition of user.
 */

public class User {

    private static final String TAG = "User";

    /**
     * Lowercase role names; userRole holds any string and the code never checks it against these
     * values.
     */
    public static final String uSPECTATOR = "spectator";
    public static final String uMEMBER = "member";
    public static final String uELDER = "elder";
    public static final String uCOLEADER = "coleader";
    public static final String uLEADER = "leader";

    /**
     * Leaves villageName at its empty-string default; profile and presence stay null until their
     * setters run.
     */
    public User(long clanId, String clanTag, long userId, String userTag, String userRole) {
        this.clanId = clanId;
        this.clanTag = clanTag;
        this.userId = userId;
        this.userTag = userTag;
        this.userRole = userRole;
    }

    public User(long clanId, String clanTag, long userId, String userTag, String villageName, String userRole) {
        this.clanId = clanId;
        this.clanTag = clanTag;
        this.userId = userId;
        this.userTag = userTag;
        this.villageName = villageName;
        this.userRole = userRole;
    }

    /**
     * Builds a user with no clan: clanId stays 0, and clanTag, villageName and userRole stay empty
     * strings.
     */
    public User(long userId, String userTag) {
        this.userId = userId;
        this.userTag = userTag;

    }

    /**
     * Field initializers run before each constructor body, so a constructor overwrites the
     * empty-string defaults only for the fields it assigns.
     */
    private long userId;
    private String clanTag = "";
    private String userTag = "";
    private String villageName = "";
    private String userRole = "";

    private long clanId;

    private Profile profile;
    private Presence presence;

    /**
     * Maps a message key to its message; a second put with the same key replaces the earlier
     * message, so each key holds at most one.
     */
    private HashMap<String, Message> inboxMap = new HashMap<>();
    private HashMap<String, Message> outboxMap = new HashMap<>();


    /**
     * The first argument is the map key, the same key that getInboxMessageByKey and
     * deleteInboxMessageByKey take later.
     */
    public void addMessageToInboxMap(String userTag, Message message) {
        synchronized (inboxMap) {
            Log.i(TAG, "addMessageToInboxMap : called");
            inboxMap.put(userTag, message);
        }
    }

    public void addMessageToOutboxMap(String userTag, Message message) {
        synchronized (outboxMap) {
            Log.i(TAG, "addMessageToOutboxMap : called");
            outboxMap.put(userTag, message);
        }
    }

    /**
     * A key that is not present leaves the map unchanged; the containsKey check and the remove run
     * under one lock, so no other box call runs between them.
     */
    public void deleteInboxMessageByKey(String messageKey) {
        synchronized (inboxMap) {
            if (inboxMap.containsKey(messageKey)) {
                inboxMap.remove(messageKey);
            }
        }

    }

    public void deleteInboxMessages() {
        synchronized (inboxMap) {
            inboxMap.clear();
        }

    }

    public void deleteOutboxMessageByKey(String messageKey) {
        synchronized (outboxMap) {
            if (outboxMap.containsKey(messageKey)) {
                outboxMap.remove(messageKey);
            }
        }

    }

    public void deleteOutboxMessages() {
        synchronized (outboxMap) {
            outboxMap.clear();
        }

    }

    public long getClanId() {
        return clanId;
    }

    public String getClanTag() {
        return clanTag;
    }

    public Message getInboxMessageByKey(String key) {
        synchronized (inboxMap) {
            return inboxMap.get(key);
        }
    }

    /**
     * Copies the values into a new list under the lock, so the caller can reorder or change the
     * list without touching the map, and messages added later do not appear in it.
     */
    public List<Message> getInboxMessages() {
        synchronized (inboxMap) {
            List<Message> messageList = new ArrayList<>(inboxMap.values());
            // Sorts by timestamp, largest first: timestamps 100, 300 and 200 come back as 300,
            // 200, 100. Equal timestamps compare as 0, and the map yields values in no fixed
            // order, so ties have no set order.
            Collections.sort(messageList, new Comparator<Message>() {
                @Override
                public int compare(Message x, Message y) {
                    if (x.getTimestamp() > y.getTimestamp()) {
                        return -1;
                    }
                    if (x.getTimestamp() < y.getTimestamp()) {
                        return 1;
                    }
                    return 0;
                }
            });

            return messageList;
        }

    }

    public Message getOutboxMessageByKey(String key) {
        synchronized (outboxMap) {
            return outboxMap.get(key);
        }
    }

    /**
     * Same copy and newest-first sort as getInboxMessages, applied to the outbox map under that
     * map's own lock.
     */
    public List<Message> getOutboxMessages() {
        synchronized (outboxMap) {
            List<Message> messageList = new ArrayList<>(outboxMap.values());
            Collections.sort(messageList, new Comparator<Message>() {
                @Override
                public int compare(Message x, Message y) {
                    if (x.getTimestamp() > y.getTimestamp()) {
                        return -1;
                    }
                    if (x.getTimestamp() < y.getTimestamp()) {
                        return 1;
                    }
                    return 0;
                }
            });

            return messageList;
        }
    }

    public Presence getPresence() {
        return presence;
    }

    public Profile getProfile() {
        return profile;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserRole() {
        return userRole;
    }

    public String getUserTag() {
        return userTag;
    }

    public String getVillageName() {
        return villageName;
    }

    public void setClanId(long clanId) {
        this.clanId = clanId;
    }

    public void setClanTag(String clanTag) {
        this.clanTag = clanTag;
    }

    public void setPresence(Presence presence) {
        this.presence = presence;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    public void setVillageName(String villageName) {
        this.villageName = villageName;
    }

    /**
     * Builds a fresh map on each call with snake_case keys; clanId and userId are autoboxed to
     * Long, and profile, presence and both message boxes are left out.
     */
    public Map<String, Object> toFDMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("user_tag", userTag);
        map.put("village_name", villageName);
        map.put("user_role", userRole);
        map.put("clan_id", clanId);
        map.put("clan_tag", clanTag);
        map.put("user_id", userId);
        return map;
    }

}

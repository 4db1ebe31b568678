/*
 * Holds a user's profile (id, tag, mode text and avatar) and turns it into a map with toFDMap.
 * Avatar type, name and url are kept side by side. The public constants give default values that
 * callers can pass to the constructor.
 */
package com.drarora.clashfox.model;

import java.util.HashMap;
import java.util.Map;

public class Profile {

    public static final int DEFAULT_AVATAR_TYPE = 1;
    public static final String DEFAULT_AVATAR_NAME = "pro_default";
    public static final String DEFAULT_MODE = "I am angry now.";

    private long userId;
    private String userTag;
    /**
     * The one constructor assigns all six fields, so these starting values never survive
     * construction. A caller who wants the defaults must pass the DEFAULT_ constants itself.
     */
    private String mode = DEFAULT_MODE;
    private int avatarType = DEFAULT_AVATAR_TYPE;
    private String avatarName = DEFAULT_AVATAR_NAME;
    private String avatarUrl = "";

    public Profile(long userId, String userTag, String mode, int avatarType, String avatarName, String avatarUrl) {
        this.userId = userId;
        this.userTag = userTag;
        this.mode = mode;
        this.avatarType = avatarType;
        this.avatarName = avatarName;
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarName() {
        return avatarName;
    }

    public int getAvatarType() {
        return avatarType;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getMode() {
        return mode;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserTag() {
        return userTag;
    }

    public void setAvatarName(String avatarName) {
        this.avatarName = avatarName;
    }

    public void setAvatarType(int avatarType) {
        this.avatarType = avatarType;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setMode(String mode) {
        this.mode = mode;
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
        // The # is added only here, so getUserTag returns the tag without it; for example, ABC is
        // written as #ABC.
        values.put("user_tag", "#" + userTag);
        values.put("mode", mode);
        values.put("avatar_type", avatarType);
        values.put("avatar_name", avatarName);
        values.put("avatar_url", avatarUrl);

        return values;
    }

}

/*
 * Pairs an int position with a user tag string. The one constructor sets both and setters can
 * change them; neither value is checked.
 */
package com.drarora.clashfox.model;

public class Participant {
    int position;
    String userTag;

    public Participant(int position, String userTag) {
        this.position = position;
        this.userTag = userTag;
    }

    public int getPosition() {
        return position;
    }

    public String getUserTag() {
        return userTag;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }
}

/*
 * Pairs an int position with a selected flag, both mutable; with no constructor to set them,
 * position starts at 0 and isSelected at false.
 */
package com.drarora.clashfox.model;

public class Item {
    int position;
    boolean isSelected;

    public int getPosition() {
        return position;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}

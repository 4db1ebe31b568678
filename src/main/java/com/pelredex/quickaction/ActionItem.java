package com.pelredex.quickaction;

/**
 * One entry of a QuickAction popup: an id chosen by the caller and the title shown.
 */
public class ActionItem {

    private int actionId;
    private String title;

    public ActionItem(int actionId, String title) {
        this.actionId = actionId;
        this.title = title;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }
}

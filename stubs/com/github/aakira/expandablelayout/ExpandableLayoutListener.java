// Stand-in for com.github.aakira.expandablelayout.ExpandableLayoutListener (ExpandableLayout, not
// served by the registry).
package com.github.aakira.expandablelayout;

public interface ExpandableLayoutListener {

    /** Called just before the layout starts to open. */
    void onPreOpen();

    /** Called just before the layout starts to close. */
    void onPreClose();
}

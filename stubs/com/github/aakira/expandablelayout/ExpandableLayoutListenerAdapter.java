// Stand-in for com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter (ExpandableLayout,
// not served by the registry): a listener with empty callbacks to override.
package com.github.aakira.expandablelayout;

public abstract class ExpandableLayoutListenerAdapter implements ExpandableLayoutListener {

    @Override
    public void onPreOpen() {
    }

    @Override
    public void onPreClose() {
    }
}

package com.drarora.clashfox.listener;

/**
 * Receives taps on the tabs of a SegmentTabLayout: onTabSelect for a tab that was not selected,
 * onTabReselect for the one already selected.
 */
public interface OnTabSelectListener {

    void onTabSelect(int position);

    void onTabReselect(int position);
}

/*
 * Builds a row of equally weighted text tabs inside an outlined frame and tracks which one is
 * selected. setTabData replaces all tabs and restyles them; each tab's click handler either
 * reports a reselect or moves currentTab, restyles every tab and reports the new selection to the
 * listener. The selected index survives a new setTabData call unless the new list is too short for
 * it.
 */
package com.drarora.clashfox.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarora.clashfox.R;
import com.drarora.clashfox.listener.OnTabSelectListener;

/**
 * A segmented control: equal tabs side by side in an accent-coloured frame. The selected tab is
 * filled with the accent colour and shows white text; the others show accent text on the plain
 * background. Tab 0 is selected at start, without a callback. Tapping another tab selects it and
 * calls onTabSelect; tapping the selected tab calls onTabReselect.
 */
public class SegmentTabLayout extends LinearLayout {

    private final int accentColor;
    /**
     * Used to turn dp into pixels: a 1 dp stroke and inset, 4 dp corners and 6 dp tab padding.
     */
    private final float density;
    private OnTabSelectListener listener;
    private int currentTab = 0;

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        density = getResources().getDisplayMetrics().density;

        TypedValue value = new TypedValue();
        int accent = 0xFF424242;
        if (context.getTheme().resolveAttribute(R.attr.colorAccent, value, true)) {
            accent = value.data;
        }
        accentColor = accent;

        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.TRANSPARENT);
        // The stroke width is truncated to whole pixels, so a density of 1.5 gives a 1 px outline.
        frame.setStroke((int) density, accentColor);
        frame.setCornerRadius(4 * density);
        setBackground(frame);
        // Insetting by the stroke width keeps the selected tab's fill inside the outline instead
        // of covering it.
        int inset = (int) density;
        setPadding(inset, inset, inset, inset);
    }

    public void setTabData(String[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            // A final copy of the index, captured by this tab's click handler.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            int padding = (int) (6 * density);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == currentTab) {
                        if (listener != null) listener.onTabReselect(position);
                    } else {
                        currentTab = position;
                        updateTabStyles();
                        if (listener != null) listener.onTabSelect(position);
                    }
                }
            });
            // Width 0 with weight 1 splits the inner width equally: 3 tabs in 300 px get 100 px
            // each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // A selection beyond the new list falls back to tab 0, with no callback.
        if (currentTab >= titles.length) {
            currentTab = 0;
        }
        updateTabStyles();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Every tab is restyled, because this also runs after a rebuild; the cast relies on every
     * child being a TextView added by setTabData.
     */
    private void updateTabStyles() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == currentTab;
            tab.setSelected(selected);
            tab.setTextColor(selected ? Color.WHITE : accentColor);
            tab.setBackgroundColor(selected ? accentColor : Color.TRANSPARENT);
        }
    }
}

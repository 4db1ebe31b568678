/*
 * Builds a popup window whose content is an inflated layout holding a scrollable LinearLayout
 * track. The constructor sets the track's direction and the window flags, addActionItem inflates
 * one TextView per item into the track, and show measures the whole content to place it beside the
 * anchor. Items should be added before show, because the height used for placement comes from
 * measuring the content at that moment.
 */
package com.pelredex.quickaction;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drarora.clashfox.R;

/**
 * A small popup listing action items next to an anchor view, stacked (orientation 1, vertical)
 * or side by side (0, horizontal). It opens below the anchor, or above it when there is more
 * room there, and closes on a touch outside.
 */
public class QuickAction extends PopupWindow {

    /**
     * Only the value 1 gives a vertical track with a scroll bar; 0 and any other value give a
     * horizontal track.
     */
    private static final int VERTICAL = 1;

    private final Context context;
    private final LinearLayout track;

    public QuickAction(Context context, int orientation) {
        super(context);
        this.context = context;

        View root = LayoutInflater.from(context).inflate(R.layout.quickaction_popup, null);
        track = root.findViewById(R.id.quickaction_track);
        track.setOrientation(orientation == VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        ((ScrollView) root.findViewById(R.id.quickaction_scroller)).setVerticalScrollBarEnabled(orientation == VERTICAL);

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.quickaction_background));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void addActionItem(ActionItem action) {
        // Inflating with the track as parent, but not attached to it, gives the row LinearLayout
        // layout params from its XML before addView adds it.
        TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.quickaction_item, track, false);
        item.setText(action.getTitle());
        item.setTag(action.getActionId());
        track.addView(item);
    }

    public void show(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        View root = getContentView();
        // Measuring without bounds gives the full height of all rows, before any clamp to the
        // screen.
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = root.getMeasuredHeight();
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());

        int roomAbove = anchorRect.top;
        int roomBelow = screenHeight - anchorRect.bottom;
        int y;
        // Resets a height clamped by an earlier show of the same popup.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Below wins when the popup plus margin fits there, or when below is at least as roomy as
        // above. For example, with a 1920 px screen, an anchor from 1600 to 1700, a 400 px popup
        // and a 12 px margin, 412 > 220 and 220 < 1600, so the popup opens above at y = 1600 - 400
        // - 12 = 1188.
        if (popupHeight + margin <= roomBelow || roomBelow >= roomAbove) {
            y = anchorRect.bottom + margin;
            if (popupHeight > roomBelow) {
                setHeight(Math.max(0, roomBelow - margin));
            }
        } else {
            y = Math.max(0, anchorRect.top - popupHeight - margin);
            if (popupHeight > roomAbove) {
                setHeight(Math.max(0, roomAbove - margin));
            }
        }

        showAtLocation(anchor, Gravity.NO_GRAVITY, anchorRect.left, y);
    }
}

// Stand-in for com.liucanwen.app.headerfooterrecyclerview.ExStaggeredGridLayoutManager (not served
// by the registry): a StaggeredGridLayoutManager that takes a span size lookup; an item whose span
// size fills every column is laid out full width.
package com.liucanwen.app.headerfooterrecyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

public class ExStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    private GridLayoutManager.SpanSizeLookup mSpanSizeLookup;

    public ExStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        mSpanSizeLookup = spanSizeLookup;
    }

    /**
     * Marks the item view full span or not, from the lookup. Called while the item is bound, before
     * it is laid out.
     */
    void applySpan(View itemView, int position) {
        if (mSpanSizeLookup == null) {
            return;
        }
        boolean fullSpan = mSpanSizeLookup.getSpanSize(position) >= getSpanCount();
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        StaggeredGridLayoutManager.LayoutParams sglp;
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            sglp = (StaggeredGridLayoutManager.LayoutParams) lp;
        } else if (lp != null) {
            sglp = new StaggeredGridLayoutManager.LayoutParams(lp);
        } else {
            sglp = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (sglp.isFullSpan() != fullSpan || sglp != lp) {
            sglp.setFullSpan(fullSpan);
            itemView.setLayoutParams(sglp);
        }
    }
}

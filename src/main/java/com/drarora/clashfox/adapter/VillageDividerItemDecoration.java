package com.drarora.clashfox.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the given divider drawable under each member cell of the clan's member grid. Position 0
 * is the list header (HeaderAndFooterRecyclerViewAdapter), so it gets no divider.
 */
public class VillageDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public VillageDividerItemDecoration(Context context, @DrawableRes int dividerRes) {
        mDivider = ContextCompat.getDrawable(context, dividerRes);
    }

    private int getDividerHeight() {
        // A drawable without an intrinsic height (e.g. a plain colour) is drawn 1px high.
        return Math.max(1, mDivider.getIntrinsicHeight());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.set(0, 0, 0, getDividerHeight());
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int dividerHeight = getDividerHeight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) <= 0) continue;

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            mDivider.setBounds(child.getLeft(), top, child.getRight(), top + dividerHeight);
            mDivider.draw(c);
        }
    }
}

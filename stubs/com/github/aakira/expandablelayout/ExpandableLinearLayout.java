// Stand-in for com.github.aakira.expandablelayout.ExpandableLinearLayout (ExpandableLayout, not
// served by the registry): a LinearLayout that opens to the full height of its children or closes
// to no height, animated with the given interpolator.
package com.github.aakira.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

public class ExpandableLinearLayout extends LinearLayout {

    private static final long DURATION = 300;

    private boolean mExpanded;
    private boolean mInRecyclerView;
    private TimeInterpolator mInterpolator = new LinearInterpolator();
    private ExpandableLayoutListener mListener;
    private ValueAnimator mAnimator;
    /** Height while animating, or -1. */
    private int mAnimatedHeight = -1;
    /** Height the children need, from the last measure. */
    private int mFullHeight;

    public ExpandableLinearLayout(Context context) {
        this(context, null);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Whether the layout is a RecyclerView row. Its open height is measured afresh from its
     * children every time in any case, so rebinding a row with other content needs no more.
     */
    public void setInRecyclerView(boolean inRecyclerView) {
        mInRecyclerView = inRecyclerView;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setListener(ExpandableLayoutListener listener) {
        mListener = listener;
    }

    /** Opens or closes at once, without animation or callbacks. */
    public void setExpanded(boolean expanded) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mExpanded = expanded;
        requestLayout();
    }

    public void toggle() {
        if (mExpanded) {
            if (mListener != null) {
                mListener.onPreClose();
            }
            animateHeight(mFullHeight, 0);
        } else {
            if (mListener != null) {
                mListener.onPreOpen();
            }
            animateHeight(0, mFullHeight);
        }
        mExpanded = !mExpanded;
    }

    private void animateHeight(int from, int to) {
        if (mAnimator != null) {
            mAnimator.cancel();
            from = getHeight();
        }
        mAnimator = ValueAnimator.ofInt(from, to);
        mAnimator.setDuration(DURATION);
        mAnimator.setInterpolator(mInterpolator);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAnimatedHeight = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimatedHeight = -1;
                mAnimator = null;
                requestLayout();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mFullHeight = getMeasuredHeight();
        if (mAnimatedHeight >= 0) {
            setMeasuredDimension(getMeasuredWidth(), mAnimatedHeight);
        } else if (!mExpanded) {
            setMeasuredDimension(getMeasuredWidth(), 0);
        }
    }
}

// Stand-in for com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout (not served by the registry): a
// pull-to-refresh container. Pulling its content down from the top shows a spinner header; the
// listener hears the pull distance, whether letting go now would refresh, and onRefresh when the
// pull is let go far enough. setRefreshing(false) closes the header.
package com.github.nuptboyzhb.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SuperSwipeRefreshLayout extends FrameLayout {

    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int distance);

        void onPullEnable(boolean enable);
    }

    private final ProgressBar mHeader;
    private final int mTouchSlop;
    private final int mRefreshDistance;
    private OnPullRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private boolean mPullEnabled;
    private float mDownY;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshDistance = Math.round(64 * getResources().getDisplayMetrics().density);
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        mHeader = new ProgressBar(context);
        mHeader.setIndeterminate(true);
        mHeader.setVisibility(View.GONE);
        LayoutParams lp = new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        lp.topMargin = (mRefreshDistance - size) / 2;
        addView(mHeader, lp);
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mHeader.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        moveContent(refreshing ? mRefreshDistance : 0);
    }

    /** The scrolling content: the first child that is not the header. */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mHeader) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void moveContent(float offset) {
        View target = getTarget();
        if (target != null) {
            target.setTranslationY(offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = getTarget();
        if (!isEnabled() || mRefreshing || target == null || target.canScrollVertically(-1)) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - mDownY > mTouchSlop) {
                    mBeingDragged = true;
                }
                break;
            default:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return !mRefreshing;
            case MotionEvent.ACTION_MOVE: {
                // The content follows the finger at half speed.
                int distance = (int) Math.max(0, (ev.getY() - mDownY) / 2);
                moveContent(distance);
                mHeader.setVisibility(distance > 0 ? View.VISIBLE : View.GONE);
                if (mListener != null) {
                    mListener.onPullDistance(distance);
                }
                boolean enable = distance >= mRefreshDistance;
                if (enable != mPullEnabled) {
                    mPullEnabled = enable;
                    if (mListener != null) {
                        mListener.onPullEnable(enable);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean refresh = mPullEnabled && ev.getActionMasked() == MotionEvent.ACTION_UP;
                mBeingDragged = false;
                mPullEnabled = false;
                if (refresh) {
                    setRefreshing(true);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else {
                    setRefreshing(false);
                }
                return true;
            }
            default:
                return true;
        }
    }
}

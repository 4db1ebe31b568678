package com.pelredex.emoticonskeyboard.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that watches its window for the soft keyboard: the part of the window hidden
 * below the visible frame, when taller than KEYBOARD_MIN_HEIGHT_RATIO of the window, is the
 * keyboard. The listener hears when it pops up, changes height and closes, with its height in px.
 */
public class ResizeLayout extends RelativeLayout {

    private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;

    private OnResizeListener mListener;
    /** Height of the open soft keyboard, 0 while it is closed. */
    private int mKeyboardHeight = 0;
    private final Rect mVisibleFrame = new Rect();

    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View rootView = getRootView();
            int windowHeight = rootView.getHeight();
            if (windowHeight <= 0) {
                return;
            }
            rootView.getWindowVisibleDisplayFrame(mVisibleFrame);
            int hiddenHeight = windowHeight - mVisibleFrame.bottom;
            int keyboardHeight = hiddenHeight > windowHeight * KEYBOARD_MIN_HEIGHT_RATIO ? hiddenHeight : 0;

            if (keyboardHeight == mKeyboardHeight) {
                return;
            }
            int oldHeight = mKeyboardHeight;
            mKeyboardHeight = keyboardHeight;
            if (mListener == null) {
                return;
            }

            if (oldHeight == 0) {
                mListener.OnSoftPop(keyboardHeight);
            } else if (keyboardHeight == 0) {
                mListener.OnSoftClose(oldHeight);
            } else {
                mListener.OnSoftChanegHeight(keyboardHeight);
            }
        }
    };

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        super.onDetachedFromWindow();
    }

    public interface OnResizeListener {

        void OnSoftPop(int height);

        void OnSoftClose(int height);

        void OnSoftChanegHeight(int height);
    }
}

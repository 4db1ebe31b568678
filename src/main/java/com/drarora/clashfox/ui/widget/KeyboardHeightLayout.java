/*
 * Hooks into its own ResizeLayout base to record the soft keyboard's height. Only the pop callback
 * acts: it converts the pixel height with Utils.px2dip and saves it through
 * Utils.setDefKeyboardHeight when it is positive and new; the other callbacks only log.
 */
package com.drarora.clashfox.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.pelredex.emoticonskeyboard.utils.Utils;
import com.pelredex.emoticonskeyboard.view.ResizeLayout;

/**
 * 自定义布局，记录软键盘弹出后的键盘高度
 */

public class KeyboardHeightLayout extends ResizeLayout implements ResizeLayout.OnResizeListener {
    private static final String TAG = KeyboardHeightLayout.class.getSimpleName();
    /**
     * Starts at 0 and holds the last saved height, so repeated pops of the same height are not
     * saved again.
     */
    protected int mAutoViewHeight;
    protected Context mContext;

    public KeyboardHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Registers this instance so the base layout's resize callbacks reach the methods below.
        setOnResizeListener(this);
    }

    @Override
    public void OnSoftChanegHeight(int height) {
        Log.i(TAG, "OnSoftChanegHeight : height = " + height);
    }

    @Override
    public void OnSoftClose(int height) {
        Log.i(TAG, "OnSoftClose : height = " + height);
    }

    @Override
    public void OnSoftPop(int height) {
        int heightDp = Utils.px2dip(mContext, height);
        Log.i(TAG, "OnSoftPop :heightDp = " + heightDp +" height = "+height);
        // For example, a second pop with the same converted height is skipped, as is a result of
        // 0.
        if (heightDp > 0 && heightDp != mAutoViewHeight) {
            Log.e(TAG, "OnSoftPop :heightDp = " + heightDp +" height = "+height);
            mAutoViewHeight = heightDp;
            Utils.setDefKeyboardHeight(mContext, mAutoViewHeight);
        }
    }
}

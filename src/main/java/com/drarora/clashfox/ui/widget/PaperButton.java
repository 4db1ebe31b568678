package com.drarora.clashfox.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Material button used by the forms (find clan, join clan, verification, compose, search). It keeps
 * the text, background states and click handling of the AppCompat button it extends, so layouts can
 * set android:text and screens attach a click listener.
 */
public class PaperButton extends AppCompatButton {

    public PaperButton(Context context) {
        super(context);
    }

    public PaperButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaperButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

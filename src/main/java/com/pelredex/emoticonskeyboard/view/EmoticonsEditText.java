/*
 * Text field that shows emoticon text as images after each change and reports typing, deletions,
 * and Enter or Tab presses to one KeyboardListener. A TextWatcher tracks typing: inserted text
 * starts it, each later change restarts an 8-second timer, and the shared typingStopped runnable
 * ends it when the timer fires or the text becomes empty. Key presses go to the listener before
 * the default handling.
 */
package com.pelredex.emoticonskeyboard.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.pelredex.emoticonskeyboard.utils.EmoticonsRexgexUtils;

/**
 * Text field that shows the emoticons in its text as images and tells a KeyboardListener when
 * typing starts and stops, when text is deleted, and when Enter or Tab is pressed.
 */
public class EmoticonsEditText extends AppCompatEditText {

    /** Typing counts as stopped after this long (ms) without a change. */
    private static final long TYPING_TIMEOUT = 8000;

    private KeyboardListener mKeyboardListener;
    /**
     * Shared by the watcher and typingStopped, so each start is followed by at most one stop.
     */
    private boolean isTyping = false;

    private final Runnable typingStopped = new Runnable() {
        @Override
        public void run() {
            // Prevents a stop report when typing never started or has already stopped, for example
            // when the text is cleared twice.
            if (isTyping) {
                isTyping = false;
                if (mKeyboardListener != null) {
                    mKeyboardListener.onTypingStopped();
                }
            }
        }
    };

    public EmoticonsEditText(Context context) {
        super(context);
        init();
    }

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmoticonsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        mKeyboardListener = keyboardListener;
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mKeyboardListener == null) {
                    return;
                }
                // A change that removes more characters than it inserts counts as a deletion: a
                // backspace gives before 1 and count 0. Equal counts, such as replacing one
                // character, report nothing.
                if (count < before) {
                    mKeyboardListener.onTextDeleted();
                } else if (count > before && !isTyping) {
                    isTyping = true;
                    mKeyboardListener.onTypingStarted();
                }

                // Drops any pending stop, so the timeout counts from the latest change.
                removeCallbacks(typingStopped);
                if (s.length() == 0) {
                    // Cleared (sent): typing is over now.
                    typingStopped.run();
                } else if (isTyping) {
                    // Deletions during typing also restart the timer; while isTyping is false,
                    // nothing is posted.
                    postDelayed(typingStopped, TYPING_TIMEOUT);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setTextFace gets the live buffer itself rather than a copy; other Editable types
                // are left as they are.
                if (s instanceof SpannableStringBuilder) {
                    EmoticonsRexgexUtils.setTextFace(getContext(), EmoticonsEditText.this, s.toString(),
                            (SpannableStringBuilder) s, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mKeyboardListener != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    // When the listener returns true, the key is consumed and no new line is
                    // inserted; false falls through to super.
                    if (mKeyboardListener.onEnterPressed()) {
                        return true;
                    }
                    break;

                case KeyEvent.KEYCODE_TAB:
                    // The Shift state lets the listener tell Tab from Shift+Tab.
                    if (mKeyboardListener.onTabPressed(event.isShiftPressed())) {
                        return true;
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops any pending stop, so it cannot run after the view has left the window.
        removeCallbacks(typingStopped);
        super.onDetachedFromWindow();
    }

    public interface KeyboardListener {

        void onTypingStarted();

        void onTextDeleted();

        void onTypingStopped();

        /**
         * True when the press was handled (the message sent) and no new line must be added.
         */
        boolean onEnterPressed();

        boolean onTabPressed(boolean shift);
    }
}

/*
 * Drives the input bar through three states kept in mKeyboardState. The buttons and touches on the
 * field move between the soft keyboard and one of two panels inside lyFootFunc. Every change goes
 * through setKeyboardState, so the listener hears each new state with its height. The OnSoft*
 * overrides hide the panel when the soft keyboard rises, and a soft-keyboard close resets the
 * state only when the soft keyboard was the open one. showFunc closes the soft keyboard before it
 * sizes and shows the panel at the default keyboard height, so the two are not shown together.
 */
package com.pelredex.emoticonskeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.widget.KeyboardHeightLayout;
import com.pelredex.emoticonskeyboard.bean.Bean;
import com.pelredex.emoticonskeyboard.bean.EmoticonBean;
import com.pelredex.emoticonskeyboard.utils.EmoticonsKeyboardBuilder;
import com.pelredex.emoticonskeyboard.utils.Utils;
import com.pelredex.emoticonskeyboard.view.EmoticonsEditText;
import com.pelredex.emoticonskeyboard.view.EmoticonsPageView;
import com.pelredex.emoticonskeyboard.view.EmoticonsToolBarView;
import com.pelredex.emoticonskeyboard.view.I.IView;

/**
 * Chat input bar: the emoticon button, the text field, the button of the added panels ("+") and
 * the send button, over a panel as tall as the soft keyboard that shows either the emoticon and
 * sticker keyboard or the views given to add(). A tapped emoticon is typed into the field; every
 * tap also goes to the listeners of the page view. The panel and the soft keyboard take turns.
 */
public class EmoticonsKeyBoardBar extends KeyboardHeightLayout {

    /** Keyboard states: nothing open, the soft keyboard open, the panel open. */
    private static final int KEYBOARD_STATE_NONE = 100;
    private static final int KEYBOARD_STATE_SOFT = 101;
    private static final int KEYBOARD_STATE_FUNC = 102;

    /**
     * Emoticons are typed into this field, and the send button hands its text to the listener.
     */
    private final EmoticonsEditText etChat;
    private final TextView btnMultimedia;
    /**
     * Holds both panels. Its height is set to the default keyboard height each time a panel opens,
     * and it is hidden while the soft keyboard is open.
     */
    private final FrameLayout lyFootFunc;
    /**
     * showFunc makes exactly one of lyEmoticons and lyMedia visible; lyMedia holds the views
     * passed to add().
     */
    private final View lyEmoticons;
    private final FrameLayout lyMedia;
    private final EmoticonsPageView emoticonsPageView;
    private final EmoticonsToolBarView emoticonsToolBarView;

    /**
     * May be null; every call to it is guarded.
     */
    private KeyBoardBarViewListener mKeyBoardBarViewListener;
    /**
     * Starts at none and is written only by setKeyboardState.
     */
    private int mKeyboardState = KEYBOARD_STATE_NONE;

    public EmoticonsKeyBoardBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout's children to the bar, which the
        // findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.emoticons_keyboard_bar, this);

        etChat = findViewById(R.id.emoticons_bar_et_chat);
        TextView btnFace = findViewById(R.id.emoticons_bar_btn_face);
        btnMultimedia = findViewById(R.id.emoticons_bar_btn_multimedia);
        View btnSend = findViewById(R.id.emoticons_bar_btn_send);
        lyFootFunc = findViewById(R.id.emoticons_bar_foot);
        lyEmoticons = findViewById(R.id.emoticons_bar_emoticons);
        lyMedia = findViewById(R.id.emoticons_bar_media);
        emoticonsPageView = findViewById(R.id.emoticons_page_view);
        emoticonsToolBarView = findViewById(R.id.emoticons_toolbar_view);

        // Binding lets the toolbar switch pages of emoticonsPageView; the sets both show come
        // later from setBuilder.
        emoticonsToolBarView.bindPageView(emoticonsPageView);
        emoticonsPageView.addIViewListener(new IView() {
            @Override
            public void onItemClick(Bean bean) {
                // Only emoticon beans are typed into the field; other bean kinds are ignored here.
                if (bean instanceof EmoticonBean) {
                    insertText(((EmoticonBean) bean).getContent());
                }
            }

            @Override
            public void onItemDisplay(Bean bean) {
            }

            @Override
            public void onPageChangeTo(int position) {
            }
        });

        btnFace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while the emoticon panel is open goes back to the soft keyboard.
                // From any other state, the media panel included, the tap opens the emoticon
                // panel.
                if (mKeyboardState == KEYBOARD_STATE_FUNC && lyEmoticons.getVisibility() == VISIBLE) {
                    openSoftKeyboard();
                } else {
                    showFunc(lyEmoticons);
                }
            }
        });

        btnMultimedia.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears the tap before the panel toggles, whichever way it goes.
                if (mKeyBoardBarViewListener != null) {
                    mKeyBoardBarViewListener.OnMultimediaBtnClick();
                }
                if (mKeyboardState == KEYBOARD_STATE_FUNC && lyMedia.getVisibility() == VISIBLE) {
                    openSoftKeyboard();
                } else {
                    showFunc(lyMedia);
                }
            }
        });

        btnSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mKeyBoardBarViewListener != null) {
                    // The text is passed as it is, even when empty; the field is not cleared here,
                    // so the host calls clearEditText.
                    mKeyBoardBarViewListener.OnSendBtnClick(etChat.getText().toString());
                }
            }
        });

        // Touching the field brings the soft keyboard back in place of the panel.
        etChat.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on ACTION_DOWN with a panel open. Returning false lets the field go on
                // handling the touch as usual.
                if (event.getAction() == MotionEvent.ACTION_DOWN && mKeyboardState == KEYBOARD_STATE_FUNC) {
                    hideFunc();
                }
                return false;
            }
        });
    }

    /**
     * Both views get the same builder, so the toolbar's sets match the pages' sets in order.
     */
    public void setBuilder(EmoticonsKeyboardBuilder builder) {
        emoticonsPageView.setBuilder(builder);
        emoticonsToolBarView.setBuilder(builder);
    }

    public EmoticonsEditText getEt_chat() {
        return etChat;
    }

    /**
     * Adds a panel shown by the "+" button.
     */
    public void add(View view) {
        // Each added view fills lyMedia; several added views stack in the same FrameLayout.
        lyMedia.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        btnMultimedia.setVisibility(VISIBLE);
    }

    public EmoticonsToolBarView getEmoticonsToolBarView() {
        return emoticonsToolBarView;
    }

    public EmoticonsPageView getEmoticonsPageView() {
        return emoticonsPageView;
    }

    public void setOnKeyBoardBarViewListener(KeyBoardBarViewListener listener) {
        mKeyBoardBarViewListener = listener;
    }

    public void clearEditText() {
        etChat.setText("");
    }

    @Override
    public void OnSoftPop(int height) {
        // Hides any open panel so it never sits under the soft keyboard, then reports the soft
        // state with the keyboard's height.
        super.OnSoftPop(height);
        lyFootFunc.setVisibility(GONE);
        setKeyboardState(KEYBOARD_STATE_SOFT, height);
    }

    @Override
    public void OnSoftClose(int height) {
        super.OnSoftClose(height);
        // Only a close of the soft keyboard itself resets the state. When showFunc closed it to
        // open a panel, the state is already FUNC and stays so.
        if (mKeyboardState == KEYBOARD_STATE_SOFT) {
            setKeyboardState(KEYBOARD_STATE_NONE, 0);
        }
    }

    @Override
    public void OnSoftChanegHeight(int height) {
        super.OnSoftChanegHeight(height);
        // Height changes are forwarded only while the soft keyboard is the open one; with a panel
        // open, the panel's height stands.
        if (mKeyboardState == KEYBOARD_STATE_SOFT) {
            setKeyboardState(KEYBOARD_STATE_SOFT, height);
        }
    }

    /**
     * Back closes the open panel before it reaches the activity.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and the up event are consumed, so the activity never sees this Back, but
        // the panel closes only on ACTION_UP, once per press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mKeyboardState == KEYBOARD_STATE_FUNC) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                hideFunc();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void showFunc(View panel) {
        // Closing the soft keyboard first keeps it and the panel from showing together; the
        // OnSoftClose that follows leaves the FUNC state in place.
        closeSoftKeyboard();
        lyEmoticons.setVisibility(panel == lyEmoticons ? VISIBLE : GONE);
        lyMedia.setVisibility(panel == lyMedia ? VISIBLE : GONE);

        // The default keyboard height is taken in dp and turned into px; the same px value goes to
        // the listener.
        int height = Utils.dip2px(getContext(), Utils.getDefKeyboardHeight(getContext()));
        ViewGroup.LayoutParams params = lyFootFunc.getLayoutParams();
        params.height = height;
        lyFootFunc.setLayoutParams(params);
        lyFootFunc.setVisibility(VISIBLE);
        setKeyboardState(KEYBOARD_STATE_FUNC, height);
    }

    private void hideFunc() {
        // Only the container is hidden, so the inner panels keep their visibility until showFunc
        // sets them again.
        lyFootFunc.setVisibility(GONE);
        setKeyboardState(KEYBOARD_STATE_NONE, 0);
    }

    private void openSoftKeyboard() {
        // The panel is hidden and the state set to none before the keyboard is requested;
        // OnSoftPop moves the state to SOFT when it runs.
        hideFunc();
        etChat.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The field is focused first because showSoftInput acts on the view given to it, which
            // should hold focus.
            imm.showSoftInput(etChat, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void closeSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etChat.getWindowToken(), 0);
        }
    }

    /**
     * Without a selection getSelectionStart gives -1, so both ends are clamped to 0, and min and
     * max order a backwards selection. Example: a selection 5..2 has chars 2 to 5 replaced by the
     * emoticon, and with no selection the emoticon is inserted at 0.
     */
    private void insertText(String text) {
        int start = Math.max(etChat.getSelectionStart(), 0);
        int end = Math.max(etChat.getSelectionEnd(), 0);
        etChat.getText().replace(Math.min(start, end), Math.max(start, end), text);
    }

    private void setKeyboardState(int state, int height) {
        // Every state change goes through here, so the listener is told of each one, even a repeat
        // of the same state with a new soft-keyboard height.
        mKeyboardState = state;
        if (mKeyBoardBarViewListener != null) {
            mKeyBoardBarViewListener.OnKeyBoardStateChange(state, height);
        }
    }

    /**
     * Implemented by the screen that hosts the bar and set with setOnKeyBoardBarViewListener.
     */
    public interface KeyBoardBarViewListener {

        /**
         * state: 100 nothing open, 101 the soft keyboard open, 102 the panel open; height is that
         * of the soft keyboard or panel shown (0 when none is).
         */
        void OnKeyBoardStateChange(int state, int height);

        /**
         * Receives the field's full text as the message.
         */
        void OnSendBtnClick(String msg);

        void OnVideoBtnClick();

        /**
         * Called on every "+" tap, before the media panel opens or closes.
         */
        void OnMultimediaBtnClick();
    }
}

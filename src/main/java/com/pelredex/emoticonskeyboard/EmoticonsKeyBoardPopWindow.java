/*
 * Hosts the emoticon pages and toolbar in a full-width popup as tall as the default keyboard
 * height. setBuilder fills it, and setEditText chooses which field taps are typed into.
 * showPopupWindow closes the soft keyboard and shows the popup at the bottom of the activity's
 * decor view, only when it is not already showing.
 */
package com.pelredex.emoticonskeyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.drarora.clashfox.R;
import com.pelredex.emoticonskeyboard.bean.Bean;
import com.pelredex.emoticonskeyboard.bean.EmoticonBean;
import com.pelredex.emoticonskeyboard.utils.EmoticonsKeyboardBuilder;
import com.pelredex.emoticonskeyboard.utils.Utils;
import com.pelredex.emoticonskeyboard.view.EmoticonsEditText;
import com.pelredex.emoticonskeyboard.view.EmoticonsPageView;
import com.pelredex.emoticonskeyboard.view.EmoticonsToolBarView;
import com.pelredex.emoticonskeyboard.view.I.IView;

/**
 * The emoticon keyboard as a popup at the bottom of an activity, in place of the soft keyboard.
 * A tapped emoticon is typed into the text field given by setEditText.
 */
public class EmoticonsKeyBoardPopWindow extends PopupWindow {

    /**
     * Kept to reach the window's decor view and the input method service at show time.
     */
    private final Activity mActivity;
    private final EmoticonsPageView emoticonsPageView;
    private final EmoticonsToolBarView emoticonsToolBarView;
    /**
     * Null until setEditText is called; taps before then change no text.
     */
    private EmoticonsEditText mEditText;

    public EmoticonsKeyBoardPopWindow(Activity activity) {
        super(activity);
        mActivity = activity;

        // Inflated without a parent because the popup owns the view through setContentView.
        View view = LayoutInflater.from(activity).inflate(R.layout.emoticons_keyboard_panel, null);
        emoticonsPageView = view.findViewById(R.id.emoticons_page_view);
        emoticonsToolBarView = view.findViewById(R.id.emoticons_toolbar_view);
        emoticonsToolBarView.bindPageView(emoticonsPageView);
        emoticonsPageView.addIViewListener(new IView() {
            @Override
            public void onItemClick(Bean bean) {
                if (mEditText != null && bean instanceof EmoticonBean) {
                    // Clamped as in the bar: -1 without a selection becomes 0, and a backwards
                    // selection 6..3 still replaces chars 3 to 6.
                    int start = Math.max(mEditText.getSelectionStart(), 0);
                    int end = Math.max(mEditText.getSelectionEnd(), 0);
                    mEditText.getText().replace(Math.min(start, end), Math.max(start, end),
                            ((EmoticonBean) bean).getContent());
                }
            }

            @Override
            public void onItemDisplay(Bean bean) {
            }

            @Override
            public void onPageChangeTo(int position) {
            }
        });

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The height is fixed at construction, from the default keyboard height in dp turned into
        // px.
        setHeight(Utils.dip2px(activity, Utils.getDefKeyboardHeight(activity)));
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.emoticons_keyboard_background)));
    }

    public void setBuilder(EmoticonsKeyboardBuilder builder) {
        emoticonsPageView.setBuilder(builder);
        emoticonsToolBarView.setBuilder(builder);
    }

    public void setEditText(EmoticonsEditText editText) {
        mEditText = editText;
    }

    /**
     * Closes the soft keyboard and shows the popup at the bottom of the activity.
     */
    public void showPopupWindow() {
        View rootView = mActivity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the decor view's window token, so no reference to the focused field is needed.
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
        // Repeated calls while the popup is showing only close the soft keyboard again.
        if (!isShowing()) {
            showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
    }
}

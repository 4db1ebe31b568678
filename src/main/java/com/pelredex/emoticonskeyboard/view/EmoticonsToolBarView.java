/*
 * Horizontal strip of set buttons, one for each set of the builder in list order, so a button's
 * index matches its page index in EmoticonsPageView. setBuilder rebuilds the buttons. A tap
 * selects that page in the bound page view, moves the highlight and reports the position to the
 * OnToolBarItemClickListener. bindPageView registers an IView on the page view so that swiping
 * between pages moves the highlight too. setToolBtnSelect colours the chosen button and scrolls it
 * toward the centre.
 */
package com.pelredex.emoticonskeyboard.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarora.clashfox.R;
import com.pelredex.emoticonskeyboard.bean.Bean;
import com.pelredex.emoticonskeyboard.bean.EmoticonBean;
import com.pelredex.emoticonskeyboard.bean.EmoticonSetBean;
import com.pelredex.emoticonskeyboard.utils.EmoticonsKeyboardBuilder;
import com.pelredex.emoticonskeyboard.utils.imageloader.ImageLoader;
import com.pelredex.emoticonskeyboard.view.I.IView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of buttons, one per set of the builder (its icon). A tap shows that set's page in the
 * bound page view and is passed to the OnToolBarItemClickListener; the button of the page shown
 * is highlighted.
 */
public class EmoticonsToolBarView extends HorizontalScrollView {

    /**
     * A HorizontalScrollView takes only one child, so the buttons sit in this row.
     */
    private final LinearLayout mItemContainer;
    /**
     * Buttons in set order: index i is the button for set and page i.
     */
    private final List<View> mItems = new ArrayList<>();
    private OnToolBarItemClickListener mItemClickListener;
    private EmoticonsPageView mPageView;

    public EmoticonsToolBarView(Context context) {
        this(context, null);
    }

    public EmoticonsToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mItemContainer = new LinearLayout(context);
        mItemContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mItemContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnToolBarItemClickListener(OnToolBarItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Ties the buttons to the pages of pageView: a tap shows the page, a page change moves the
     * highlight.
     */
    public void bindPageView(EmoticonsPageView pageView) {
        mPageView = pageView;
        // Only page changes matter here, so the item callbacks are left empty.
        pageView.addIViewListener(new IView() {
            @Override
            public void onItemClick(Bean bean) {
            }

            @Override
            public void onItemDisplay(Bean bean) {
            }

            @Override
            public void onPageChangeTo(int position) {
                setToolBtnSelect(position);
            }
        });
    }

    public void setBuilder(EmoticonsKeyboardBuilder builder) {
        // Removes the old buttons and clears mItems so that indices restart at 0 and match the new
        // set list.
        mItemContainer.removeAllViews();
        mItems.clear();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.emoticons_toolbar_item_width);
        ImageLoader imageLoader = ImageLoader.getInstance(getContext());
        List<EmoticonSetBean> sets = builder.getEmoticonSetBeanList();
        for (int i = 0; i < sets.size(); i++) {
            EmoticonSetBean set = sets.get(i);
            View item = inflater.inflate(R.layout.emoticons_item, mItemContainer, false);
            ImageView image = item.findViewById(R.id.emoticons_item_image);
            TextView text = item.findViewById(R.id.emoticons_item_text);

            // Without a readable icon, the button shows the fallback label instead; exactly one of
            // image and text is visible.
            Drawable icon = imageLoader.getDrawable(set.getIconUri());
            image.setImageDrawable(icon);
            image.setVisibility(icon != null ? View.VISIBLE : View.GONE);
            text.setText(getFallbackLabel(set));
            text.setVisibility(icon != null ? View.GONE : View.VISIBLE);

            // Copied to a final local so each click listener keeps its own index.
            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPageView != null) {
                        mPageView.setPageSelect(position);
                    }
                    // Highlights directly as well, because a ViewPager does not report a page
                    // change when the tapped page is already shown, and there may be no bound page
                    // view.
                    setToolBtnSelect(position);
                    if (mItemClickListener != null) {
                        mItemClickListener.onToolBarItemClick(position);
                    }
                }
            });

            mItemContainer.addView(item, new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            mItems.add(item);
        }
        // Starts with the first button highlighted; with no sets, nothing is highlighted.
        setToolBtnSelect(0);
    }

    private void setToolBtnSelect(int position) {
        for (int i = 0; i < mItems.size(); i++) {
            View item = mItems.get(i);
            // Every other button is cleared, and all of them are cleared when position is out of
            // range.
            if (i == position) {
                item.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.emoticons_toolbar_selected));
                // Centres the button, clamped at 0: a button at left 300 and width 100 in a 400 px
                // strip gives 300 - (400 - 100) / 2 = 150.
                smoothScrollTo(Math.max(0, item.getLeft() - (getWidth() - item.getWidth()) / 2), 0);
            } else {
                item.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            }
        }
    }

    /**
     * Shown when the set icon cannot be read: the first emoticon of the set, else its name.
     */
    private static String getFallbackLabel(EmoticonSetBean set) {
        // Only an emoticon bean has text to show; sticker sets and sets with an empty or missing
        // bean list fall back to the set name.
        if (set.getBeanList() != null && !set.getBeanList().isEmpty() && set.getBeanList().get(0) instanceof EmoticonBean) {
            return ((EmoticonBean) set.getBeanList().get(0)).getContent();
        }
        return set.getSetName();
    }

    public interface OnToolBarItemClickListener {

        void onToolBarItemClick(int position);
    }
}

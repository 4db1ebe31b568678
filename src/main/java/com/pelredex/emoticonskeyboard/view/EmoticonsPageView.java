/*
 * ViewPager that shows one grid page for each set of an EmoticonsKeyboardBuilder, in the builder's
 * list order, so the page index equals the set position. setBuilder stores the list and installs a
 * new SetPagerAdapter, which builds one GridView per page backed by a BeanGridAdapter. Events go
 * to every registered IView listener: item taps from the grids, each cell bound in getView, and
 * page selections from the ViewPager. EmoticonsToolBarView registers one such listener to follow
 * the current page.
 */
package com.pelredex.emoticonskeyboard.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarora.clashfox.R;
import com.pelredex.emoticonskeyboard.bean.Bean;
import com.pelredex.emoticonskeyboard.bean.EmoticonBean;
import com.pelredex.emoticonskeyboard.bean.EmoticonSetBean;
import com.pelredex.emoticonskeyboard.bean.StickerBean;
import com.pelredex.emoticonskeyboard.utils.EmoticonsKeyboardBuilder;
import com.pelredex.emoticonskeyboard.utils.imageloader.ImageLoader;
import com.pelredex.emoticonskeyboard.view.I.IView;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per set of the builder, in the same order as the toolbar: a scrolling grid of its
 * emoticons or stickers. Taps, shown items and page changes go to the IView listeners.
 */
public class EmoticonsPageView extends ViewPager {

    /**
     * Emoticon grids are 7 columns wide and sticker grids 4; BeanGridAdapter takes the row heights
     * from matching dimens.
     */
    private static final int EMOTICON_COLUMNS = 7;
    private static final int STICKER_COLUMNS = 4;

    /**
     * Holds no duplicates and no nulls; addIViewListener enforces both.
     */
    private final List<IView> mIViewListeners = new ArrayList<>();
    private List<EmoticonSetBean> mSetList = new ArrayList<>();

    public EmoticonsPageView(Context context) {
        this(context, null);
    }

    public EmoticonsPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Iterates over a copy, so a listener can add listeners during the callback
                // without a ConcurrentModificationException.
                for (IView listener : new ArrayList<>(mIViewListeners)) {
                    listener.onPageChangeTo(position);
                }
            }
        });
    }

    public void setBuilder(EmoticonsKeyboardBuilder builder) {
        // A new adapter replaces the old one, so each page is built from the new list.
        mSetList = builder.getEmoticonSetBeanList();
        setAdapter(new SetPagerAdapter());
    }

    public void addIViewListener(IView listener) {
        if (listener != null && !mIViewListeners.contains(listener)) {
            mIViewListeners.add(listener);
        }
    }

    /**
     * Shows the page of the set at position; other positions are ignored.
     */
    public void setPageSelect(int position) {
        // Positions outside 0 to count-1, and calls made before setBuilder, do nothing. false
        // jumps to the page without the scroll animation.
        if (getAdapter() != null && position >= 0 && position < getAdapter().getCount()) {
            setCurrentItem(position, false);
        }
    }

    private class SetPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mSetList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            EmoticonSetBean set = mSetList.get(position);
            // Sets are told apart by setTypeId: the sticker bean type value selects the sticker
            // layout, and any other value selects the emoticon layout.
            final boolean isSticker = set.getSetTypeId() == Bean.BeanType.STICKER.getValue();
            // A set with no bean list shows an empty grid.
            final List<Bean> beans = set.getBeanList() != null ? set.getBeanList() : new ArrayList<Bean>();

            GridView grid = new GridView(getContext());
            grid.setNumColumns(isSticker ? STICKER_COLUMNS : EMOTICON_COLUMNS);
            grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            // The transparent selector removes the default press highlight from cells.
            grid.setSelector(android.R.color.transparent);
            grid.setAdapter(new BeanGridAdapter(beans, isSticker));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    for (IView listener : new ArrayList<>(mIViewListeners)) {
                        // The grid position indexes the same beans list that its adapter shows, so
                        // the tapped bean is the one drawn in that cell.
                        listener.onItemClick(beans.get(position));
                    }
                }
            });

            container.addView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The grid itself is the page key: isViewFromObject compares it by identity, and
            // destroyItem removes it.
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private class BeanGridAdapter extends BaseAdapter {

        private final List<Bean> beans;
        private final int itemHeight;

        BeanGridAdapter(List<Bean> beans, boolean isSticker) {
            this.beans = beans;
            // Resolved once per grid, in px, so every cell of a page has the same height.
            this.itemHeight = getResources().getDimensionPixelSize(isSticker
                    ? R.dimen.emoticons_item_sticker_height : R.dimen.emoticons_item_emoticon_height);
        }

        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public Object getItem(int position) {
            return beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.emoticons_item, parent, false);
                // Layout params are set only when a view is inflated; a recycled view already has
                // them.
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            }
            ImageView image = convertView.findViewById(R.id.emoticons_item_image);
            TextView text = convertView.findViewById(R.id.emoticons_item_text);

            Bean bean = beans.get(position);
            ImageLoader imageLoader = ImageLoader.getInstance(getContext());
            Drawable drawable = null;
            String label = "";
            if (bean instanceof EmoticonBean) {
                drawable = imageLoader.getDrawable(((EmoticonBean) bean).getIconUri());
                // An emoji without its image is shown as the character itself.
                label = ((EmoticonBean) bean).getContent();
            } else if (bean instanceof StickerBean) {
                StickerBean sticker = (StickerBean) bean;
                // Stickers try the small uri first and fall back to the large one. Their label
                // stays empty, so a sticker with no image shows blank text.
                drawable = imageLoader.getDrawable(sticker.getStickerUriSmall());
                if (drawable == null) {
                    drawable = imageLoader.getDrawable(sticker.getStickerUriLarge());
                }
            }

            image.setImageDrawable(drawable);
            // Exactly one of image and text is visible: the image when a drawable was found,
            // otherwise the label.
            image.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
            text.setText(label);
            text.setVisibility(drawable != null ? View.GONE : View.VISIBLE);

            // Runs on every bind, so scrolling a cell back into view reports its bean again.
            for (IView listener : new ArrayList<>(mIViewListeners)) {
                listener.onItemDisplay(bean);
            }
            return convertView;
        }
    }
}

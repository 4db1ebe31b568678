/*
 * Builds a horizontally scrolling row of tabs from a ViewPager's adapter and keeps it in step with
 * the pager. setViewPager moves the internal pagerWatcher listener onto the new pager and rebuilds
 * the tabs, so setCustomTabView and setDistributeEvenly only affect tabs built after they are
 * called. pagerWatcher moves the IndicatorRow strip and scrolls the row as pages scroll, updates
 * each tab's selected state and passes every event on to pageListener. IndicatorRow holds the
 * strip's position and colours and draws the strip itself.
 */
package com.drarora.clashfox.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarora.clashfox.R;

/**
 * Tab strip for a ViewPager: one tab per page, titled with the adapter's page title. The selected
 * tab is underlined with a strip that follows the pager while it scrolls, and a tapped tab selects
 * its page. Page change events are passed on to the listener set with setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final IndicatorRow indicatorRow;
    private final float density;

    /**
     * 0 means no custom layout, and each tab is the bold, all-caps TextView from newTitleView.
     */
    private int tabLayoutId;
    private int tabClickViewId;
    private int tabTitleViewId;
    private boolean distributeEvenly;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the row to the full width when the tabs are narrower, which lets
        // evenly distributed tabs share that width.
        setFillViewport(true);
        density = getResources().getDisplayMetrics().density;
        indicatorRow = new IndicatorRow(context);
        // The scroll view's only child; every tab is added to this row.
        addView(indicatorRow, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Sets the layout inflated for each tab.
     *
     * @param layoutResId layout of one tab
     * @param tabViewId   id of the view inside that layout that takes the taps, or 0 for the whole tab
     * @param textViewId  id of the TextView inside that layout that shows the page title
     */
    public void setCustomTabView(int layoutResId, int tabViewId, int textViewId) {
        tabLayoutId = layoutResId;
        tabClickViewId = tabViewId;
        tabTitleViewId = textViewId;
    }

    /**
     * Colours are picked by tab index and cycle; a single colour is used for every tab.
     */
    public void setSelectedIndicatorColors(int... colors) {
        indicatorRow.indicatorColors = colors;
        indicatorRow.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // The old tabs are removed even when the new pager is null, which leaves the row empty.
        indicatorRow.removeAllViews();
        if (this.viewPager != null) {
            // Detaching from the previous pager stops its events from moving this strip.
            this.viewPager.removeOnPageChangeListener(pagerWatcher);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pagerWatcher);
            buildTabs();
        }
    }

    private void buildTabs() {
        final PagerAdapter adapter = viewPager.getAdapter();
        // Only setViewPager builds tabs, so with no adapter the row stays empty until setViewPager
        // is called again.
        if (adapter == null) return;

        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tabView;
            TextView tabTitleView;

            // The layout is inflated with the row as parent but not attached, so it gets
            // LinearLayout params; if the title id is not found, the title is left unset.
            if (tabLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabLayoutId, indicatorRow, false);
                tabTitleView = tabView.findViewById(tabTitleViewId);
            } else {
                tabTitleView = newTitleView();
                tabView = tabTitleView;
            }

            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(i));
            }

            if (distributeEvenly) {
                // The cast holds because inflating against the row yields LinearLayout params,
                // while the built-in title view has none and gets new ones.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                if (lp == null) {
                    lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                }
                lp.width = 0;
                lp.weight = 1;
                tabView.setLayoutParams(lp);
            }

            // Taps go to the named view when the tab contains it, otherwise to the whole tab.
            View clickView = tabClickViewId != 0 ? tabView.findViewById(tabClickViewId) : null;
            (clickView != null ? clickView : tabView).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pager then reports onPageSelected, which moves the strip because no drag
                    // is in progress.
                    viewPager.setCurrentItem(position);
                }
            });

            // Marks the tab of the pager's current page as selected from the start.
            tabView.setSelected(i == viewPager.getCurrentItem());
            indicatorRow.addView(tabView);
        }
        // Places the strip under the current page at once instead of waiting for the first pager
        // event.
        indicatorRow.selectedPosition = viewPager.getCurrentItem();
        indicatorRow.selectionOffset = 0f;
    }

    private TextView newTitleView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);
        int padding = (int) (16 * density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void revealTab(int tabIndex, int positionOffset) {
        if (tabIndex < 0 || tabIndex >= indicatorRow.getChildCount()) return;
        // positionOffset is in pixels. Example: a tab at left 300 px on density 2 scrolls the row
        // to 300 - 48 = 252; Math.max keeps the first tab at 0.
        View selectedChild = indicatorRow.getChildAt(tabIndex);
        // Keeps the selected tab a little in from the left edge.
        scrollTo(Math.max(0, selectedChild.getLeft() + positionOffset - (int) (24 * density)), 0);
    }

    private final ViewPager.OnPageChangeListener pagerWatcher = new ViewPager.OnPageChangeListener() {
        // Last state reported by the pager; its default 0 is SCROLL_STATE_IDLE, read by
        // onPageSelected.
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int indicatorRowChildCount = indicatorRow.getChildCount();
            // The range check skips pages that have no tab, for example when the adapter's count
            // grew after the tabs were built.
            if (position >= 0 && position < indicatorRowChildCount) {
                indicatorRow.moveTo(position, positionOffset);
                View selectedTitle = indicatorRow.getChildAt(position);
                // Pixels scrolled across the current tab: halfway across a 200 px tab gives 100,
                // so the row scrolls along with the strip.
                int extraOffset = (int) (positionOffset * selectedTitle.getWidth());
                revealTab(position, extraOffset);
            }
            if (pageListener != null) {
                pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // When the page was changed without a drag (tab tap, setCurrentItem), the strip jumps
            // straight to the new tab.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                indicatorRow.moveTo(position, 0f);
                revealTab(position, 0);
            }
            // Every tab is updated, so exactly the new page's tab stays selected.
            for (int i = 0; i < indicatorRow.getChildCount(); i++) {
                indicatorRow.getChildAt(i).setSelected(i == position);
            }
            if (pageListener != null) {
                pageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Stored before passing it on, so the next onPageSelected sees whether a drag is under
            // way.
            scrollState = state;
            if (pageListener != null) {
                pageListener.onPageScrollStateChanged(state);
            }
        }
    };

    /**
     * Row of tabs that draws the selection strip under the selected tab. While the pager scrolls,
     * the strip slides between two tabs and its colour blends between their colours.
     */
    private static class IndicatorRow extends LinearLayout {

        /**
         * selectedPosition and selectionOffset are written only through moveTo and buildTabs and
         * read by onDraw.
         */
        private final Paint indicatorPaint = new Paint();
        private final int indicatorThickness;
        private int[] indicatorColors;
        private int selectedPosition;
        private float selectionOffset;

        IndicatorRow(Context context) {
            super(context);
            // A LinearLayout without a background skips onDraw, so drawing must be switched on for
            // the strip to appear.
            setWillNotDraw(false);
            // Until colours are set, the strip uses the theme's accent colour.
            TypedValue value = new TypedValue();
            int accent = 0xFF424242;
            if (context.getTheme().resolveAttribute(R.attr.colorAccent, value, true)) {
                accent = value.data;
            }
            indicatorColors = new int[]{accent};
            // The strip is 3 dp thick.
            indicatorThickness = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void moveTo(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        private int colorAt(int position) {
            // Cycles through the colours: with 2 colours, tab 3 uses index 1.
            return indicatorColors[position % indicatorColors.length];
        }

        /**
         * Blends each ARGB channel linearly: ratio 0 gives color1 and 1 gives color2; at 0.25 a
         * channel going from 0 to 200 becomes 50.
         */
        private static int mix(int color1, int color2, float ratio) {
            float inverse = 1f - ratio;
            int a = (int) (((color1 >>> 24) & 0xFF) * inverse + ((color2 >>> 24) & 0xFF) * ratio);
            int r = (int) (((color1 >> 16) & 0xFF) * inverse + ((color2 >> 16) & 0xFF) * ratio);
            int g = (int) (((color1 >> 8) & 0xFF) * inverse + ((color2 >> 8) & 0xFF) * ratio);
            int b = (int) ((color1 & 0xFF) * inverse + (color2 & 0xFF) * ratio);
            return (a << 24) | (r << 16) | (g << 8) | b;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int childCount = getChildCount();
            // Nothing is drawn when the row is empty or the stored position has no tab.
            if (childCount == 0 || selectedPosition >= childCount) return;

            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = colorAt(selectedPosition);

            // Example: at offset 0.5, tab 1 spanning 0–100 and tab 2 spanning 100–300 give a strip
            // from 50 to 200.
            if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                View nextTitle = getChildAt(selectedPosition + 1);
                color = mix(color, colorAt(selectedPosition + 1), selectionOffset);
                left = (int) (selectionOffset * nextTitle.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() + (1f - selectionOffset) * right);
            }

            indicatorPaint.setColor(color);
            int height = getHeight();
            // The strip sits along the bottom edge of the row.
            canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
        }
    }
}

/*
 * Draws page dots for a ViewPager and moves a filled dot as the pager scrolls. setViewPager
 * registers this view as one of the pager's page-change listeners; onPageScrolled and
 * onPageSelected store the page and fraction that onDraw uses to place the filled dot, and each
 * event is passed on to the optional listener. The dot count is read from the adapter at every
 * measure and draw, so notifyDataSetChanged only has to request a new layout and a redraw.
 */
package com.drarora.clashfox.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.drarora.clashfox.R;

/**
 * A row of dots, one per page of the bound ViewPager. The dot of the current page is filled with
 * the theme's accent colour and follows the finger while the pager scrolls; the other dots are a
 * faded accent.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private float pageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp: on a density of 2 the radius is 8 px and the gap 16 px.
        radius = 4 * density;
        gap = 8 * density;

        TypedValue value = new TypedValue();
        // Fallback colour used when the theme does not resolve colorAccent.
        int accent = 0xFF424242;
        if (context.getTheme().resolveAttribute(R.attr.colorAccent, value, true)) {
            accent = value.data;
        }
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(accent);
        pagePaint.setStyle(Paint.Style.FILL);
        // Keeps the accent's RGB and replaces its alpha with 0x55, about a third opaque.
        pagePaint.setColor((accent & 0x00FFFFFF) | 0x55000000);
    }

    private int getPageCount() {
        // With no pager or no adapter the count is 0, so the view measures to its padding plus 1
        // and draws nothing.
        if (viewPager == null) return 0;
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Example: 3 pages at density 2 with no padding gives 3*16 + 2*16 + 1 = 81 px; the +1
        // covers the cast's truncation, and resolveSize lets the parent's limits win.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * gap + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) return;

        // The dots are centred in the view.
        float step = 2 * radius + gap;
        float rowWidth = count * 2 * radius + (count - 1) * gap;
        // left is the centre of the first dot: padding, then half the spare width, then one
        // radius.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, radius, pagePaint);
        }
        // Drawn after the faded dots so it lies on top. Example: step 48 px, page 1 at offset 0.5
        // puts it at left + 72, halfway between dots 1 and 2.
        canvas.drawCircle(left + (currentPage + pageOffset) * step, cy, radius, fillPaint);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // The same pager again returns early, so this listener is never added to it twice.
        if (viewPager == view) return;
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        // Added, not set, so the pager's other listeners keep working.
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // currentPage is also set here, so the redraw does not depend on the pager's callbacks.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left of the visible area and positionOffset the fraction, 0
        // up to 1, scrolled toward the next one.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // Clears any leftover fraction so the filled dot rests exactly on the selected page.
        pageOffset = 0;
        invalidate();
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The scroll state does not change the drawing; it is only passed on.
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}

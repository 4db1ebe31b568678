/*
 * Package-private contract for indicators bound to a ViewPager; extending OnPageChangeListener
 * makes every implementation also receive page-change callbacks.
 */
package com.drarora.clashfox.ui.widget;

import android.support.v4.view.ViewPager;

interface PageIndicator extends ViewPager.OnPageChangeListener {

    public void setViewPager(ViewPager view);

    public void setViewPager(ViewPager view, int initialPosition);

    public void setCurrentItem(int item);

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    public void notifyDataSetChanged();


}

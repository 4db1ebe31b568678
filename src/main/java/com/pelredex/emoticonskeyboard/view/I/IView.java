package com.pelredex.emoticonskeyboard.view.I;

import com.pelredex.emoticonskeyboard.bean.Bean;

/**
 * Listener of an emoticon page view: an item tapped, an item shown, the page of another set
 * selected (position of the set).
 */
public interface IView {

    void onItemClick(Bean bean);

    void onItemDisplay(Bean bean);

    void onPageChangeTo(int position);
}

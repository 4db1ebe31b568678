// Stand-in for com.facebook.ads.NativeAdViewAttributes (Facebook Audience Network).
package com.facebook.ads;

public class NativeAdViewAttributes {

    /**
     * Stored only: this stub's NativeAdView.render ignores the attributes, so these colours never
     * reach a view.
     */
    private int buttonTextColor;
    private int buttonBorderColor;

    public NativeAdViewAttributes setButtonTextColor(int color) {
        buttonTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setButtonBorderColor(int color) {
        buttonBorderColor = color;
        return this;
    }
}

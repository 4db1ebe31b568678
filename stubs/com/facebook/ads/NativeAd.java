// Stand-in for com.facebook.ads.NativeAd (Facebook Audience Network). Ads are not rebuilt and no
// ad is ever handed out, so nothing makes one.
package com.facebook.ads;

public class NativeAd extends NativeAdBase {

    private NativeAd() {
    }
}

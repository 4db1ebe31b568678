// Stand-in for com.facebook.ads.NativeAdBase (Facebook Audience Network). Ads are not rebuilt.
package com.facebook.ads;

public abstract class NativeAdBase {

    public enum MediaCacheFlag {
        NONE, ALL
    }

    /** Releases the views an ad was shown in. */
    public void unregisterView() {
    }
}

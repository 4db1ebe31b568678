// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads). Ads are not rebuilt.
package com.google.android.gms.ads;

public final class AdRequest {

    /** Error code of a request that got no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

/*
 * Base for RecyclerView adapters that mix Facebook Audience Network native ads into a content
 * list, placing one ad after every mAdFrequency content rows. Subclasses size the list with
 * getItemCount(Collection), map list positions to their own data with
 * convertAdPosition2OrgPosition, and create and bind the content rows. Ads are not bound in
 * onBindViewHolder. Instead, each time an ad row is attached to the window, it pulls the next ad
 * from a manager that setupNativeAdsManager creates and starts loading.
 */
package com.drarora.clashfox.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeAdsManager;
import com.drarora.clashfox.R;

import java.util.Collection;

public abstract class NativeAdsRecyclerAdapter extends RecyclerView.Adapter {

    private static final String TAG = NativeAdsRecyclerAdapter.class.getSimpleName();
    /**
     * onBindAdViewHolder casts holders of this type to NativeAdTemplateViewHolder, so for this
     * view type onCreateViewHolder must return what onCreateAdViewHolder builds.
     */
    public static final int TYPE_FB_NATIVE_ADS = 100;

    public Context mContext;
    /**
     * Static, so setupNativeAdsManager on any instance changes the spacing for every instance. It
     * must be positive, because getItemCount divides by it.
     */
    private static int mAdFrequency = 4;
    private NativeAdsManager mAdsManager;
    private NativeAdView.Type mAdViewType = NativeAdView.Type.HEIGHT_300;

    public NativeAdsRecyclerAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * With frequency 4 the offset is 5, so positions 4, 9 and 14 are ads: four content rows, then
     * one ad.
     */
    private boolean isAdPosition(int position) {
        int offset = mAdFrequency + 1;
        return (position + 1) % offset == 0;
    }

    protected int convertAdPosition2OrgPosition(int position) {
        int offset = mAdFrequency + 1;
        // Subtracts the ads placed before this position. With frequency 4, position 6 gives 6 -
        // 7/5 = 5, and position 10 gives 10 - 11/5 = 8.
        return position - (position + 1) / offset;
    }

    public final int getItemCount(Collection mData) {
        int type = mData.size();
        // Adds one ad slot per full group of content items. With frequency 4, 10 items give 10 + 2
        // = 12 rows with ads at 4 and 9, while 3 items give 3 rows and no ad.
        return type + type / mAdFrequency;
    }

    @Override
    public final int getItemViewType(int position) {
        if (isAdPosition(position)) {
            return TYPE_FB_NATIVE_ADS;
        }
        // Content rows get the base adapter's type, which is 0 by default. The method is final, so
        // subclasses tell rows apart only by this value versus TYPE_FB_NATIVE_ADS.
        return super.getItemViewType(convertAdPosition2OrgPosition(position));
    }

    public void onBindAdViewHolder(@NonNull final RecyclerView.ViewHolder holder, Context context) {
        NativeAdTemplateViewHolder adViewHolder = (NativeAdTemplateViewHolder) holder;
        // Releases the ad this recycled holder showed before binding a new one.
        if(adViewHolder.ad != null)
        {
            adViewHolder.ad.unregisterView();
            adViewHolder.ad = null;
        }
        // Before setupNativeAdsManager has run, or when the manager returns no ad, the ad row is
        // hidden instead of left blank.
        if(mAdsManager == null)
        {
            Log.e(TAG, "adManager is null during onBind call, late initializing..");
            adViewHolder.nativeAdContainer.setVisibility(View.GONE);
            return;
        }
        NativeAd ad = mAdsManager.nextNativeAd();
        if(ad == null)
        {
            Log.e(TAG, "ad is null");
            adViewHolder.nativeAdContainer.setVisibility(View.GONE);
            return;
        }

        Log.e(TAG, "ad is available!!");
        adViewHolder.nativeAdContainer.setVisibility(View.VISIBLE);
        adViewHolder.ad = ad;
        NativeAdViewAttributes attributes = new NativeAdViewAttributes().setButtonTextColor(context.getResources()
                .getColor(R.color.app_accent)).setButtonBorderColor(context.getResources().getColor(R.color.app_accent));
        // Renders with the template type stored by setupNativeAdsManager and accent-coloured
        // button text and border. removeAllViews then drops any earlier ad's view so only one is
        // shown.
        View adView = NativeAdView.render(context, ad, mAdViewType, attributes);
        adViewHolder.nativeAdContainer.removeAllViews();
        adViewHolder.nativeAdContainer.addView(adView);
    }

    @Override
    abstract public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder onCreateAdViewHolder(@NonNull ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_native_ad_format_template, parent, false);
        return new NativeAdTemplateViewHolder(itemView);
    }

    @Override
    @NonNull
    abstract public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType);

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() == TYPE_FB_NATIVE_ADS) {
            onBindAdViewHolder(holder, mContext);
        } else {
            super.onViewAttachedToWindow(holder);
        }
    }

    protected void setupNativeAdsManager(Context context, NativeAdView.Type type, String placementId, int frequency, int adsToLoad) {
        // Also resets the static spacing shared by all instances. Positions asked for after this
        // call use the new value.
        mAdFrequency = frequency;
        mAdsManager = new NativeAdsManager(context, placementId, adsToLoad);
        mAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdError(AdError adError) {
                Log.e(TAG, "ad loading FAILED!! Error is: " + adError.getErrorMessage());
            }

            @Override
            public void onAdsLoaded() {
                Log.e(TAG, "ad is LOADED!!");
                // Requests a full list refresh once the requested ads have loaded.
                notifyDataSetChanged();
            }
        });
        mAdsManager.loadAds(NativeAdBase.MediaCacheFlag.ALL);
        // Stored after loading starts; onBindAdViewHolder reads it at render time.
        mAdViewType = type;
    }

    /**
     * Keeps the ad rendered in the row so the next bind can unregister it.
     */
    class NativeAdTemplateViewHolder extends RecyclerView.ViewHolder{
        public NativeAd ad;
        public LinearLayout nativeAdContainer;

        public NativeAdTemplateViewHolder(View itemView) {
            super(itemView);
            nativeAdContainer = itemView.findViewById(R.id.native_ad_container);
        }
    }
}

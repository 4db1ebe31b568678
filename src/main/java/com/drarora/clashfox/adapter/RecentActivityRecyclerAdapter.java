/*
 * Feeds a RecyclerView of recent clan activity, with native ad rows mixed in through the
 * NativeAdsRecyclerAdapter base. The constructor configures ads from Firebase Remote Config
 * values. onCreateViewHolder and onBindViewHolder split on view type: ad rows go to the base
 * class, and activity rows are filled from mActivityList at the index returned by
 * convertAdPosition2OrgPosition. The optional Clan set through setClan supplies avatars by
 * matching each activity's user tag to a village. addAll and clear change the list in place, and
 * neither they nor setClan notify the RecyclerView.
 */
package com.drarora.clashfox.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.NativeAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mikepenz.materialdrawer.view.BezelImageView;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.Profile;
import com.drarora.clashfox.model.RecentActivity;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.utils.DisplayUtils;
import com.squareup.picasso.Picasso;

import java.util.Collection;
import java.util.List;

public class RecentActivityRecyclerAdapter extends NativeAdsRecyclerAdapter {

    /**
     * Holds only activity entries; getItemCount passes it to the base class, which sizes the
     * adapter from it.
     */
    private List<RecentActivity> mActivityList;
    /**
     * Null until setClan is called; while it is null, no avatar is loaded for activity rows.
     */
    private Clan mClan;

    /**
     * Holds the views of one activity row; ad rows use the holder made by onCreateAdViewHolder
     * instead.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public BezelImageView avatar;
        public TextView name;
        public TextView tag;
        public TextView amount;
        public TextView typeTxt;
        public TextView type;
        public TextView timestamp;

        public ViewHolder(View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.iv_li_recent_act_avatar);
            name = itemView.findViewById(R.id.tv_li_recent_act_name);
            tag = itemView.findViewById(R.id.tv_li_recent_act_tag);
            amount = itemView.findViewById(R.id.tv_li_recent_act_amount);
            typeTxt = itemView.findViewById(R.id.tv_li_recent_act_type_txt);
            type = itemView.findViewById(R.id.tv_li_recent_act_type);
            timestamp = itemView.findViewById(R.id.tv_li_recent_act_timestamp);
        }
    }

    public RecentActivityRecyclerAdapter(Context context, List<RecentActivity> activityList) {
        super(context);

        // The list is kept by reference, so addAll and clear act on the caller's list.
        // NativeAdView.Type.valueOf throws IllegalArgumentException if the remote value for the ad
        // size key names no Type constant, and the casts narrow the two remote long values to int.
        mActivityList = activityList;

        // setup native ads manager
        setupNativeAdsManager(context,
                NativeAdView.Type.valueOf(FirebaseRemoteConfig.getInstance()
                        .getString("ad_size_recent_activity")),
                "YOUR_PLACEMENT_ID",
                (int)FirebaseRemoteConfig.getInstance()
                        .getLong("ad_frequency_recent_activity"),
                (int)FirebaseRemoteConfig.getInstance()
                        .getLong("unique_ad_requests_recent_activity"));
    }

    /**
     * Neither this nor clear notifies the RecyclerView, so the caller must call a notify method
     * afterwards.
     */
    public synchronized void addAll(Collection<? extends RecentActivity> collection) {
        mActivityList.addAll(collection);
    }

    public synchronized void clear() {
        mActivityList.clear();
    }

    @Override
    public int getItemCount() {
        // Delegates to the base class's getItemCount(List), so the count it returns can cover ad
        // rows as well as activities.
        return getItemCount(mActivityList);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType = holder.getItemViewType();

        // view type 100 is an ad row
        if (viewType != TYPE_FB_NATIVE_ADS) {

            ViewHolder viewHolder = (ViewHolder) holder;
            // The adapter position counts ad rows too, so it is mapped through
            // convertAdPosition2OrgPosition to an index in mActivityList before the entry is read.
            RecentActivity activity = mActivityList.get(convertAdPosition2OrgPosition(position));
            String name = activity.getVillageName();
            String tag = activity.getUserTag();
            int amount = activity.getAmount();
            long timestamp = activity.getTimestamp();

            viewHolder.name.setText(name);
            viewHolder.tag.setText("#" + tag);
            viewHolder.timestamp.setText("" + DisplayUtils.recentActivityTime(mContext, timestamp));
            // Integer.toString keeps the sign, so an amount of -12 shows as "-12".
            viewHolder.amount.setText(Integer.toString(amount));

            // Received and donated rows get fixed blue and orange badges. Both trophy cases colour
            // the badge by sign: an amount of 30 gets green, while 0 and -12 both get red.
            switch (activity.getType()) {

                case RECEIVED:
                    viewHolder.typeTxt.setText(mContext.getString(R.string.rec_act_text_troops));
                    viewHolder.type.setText(mContext.getString(R.string.rec_act_text_received));
                    viewHolder.amount.setBackgroundResource(R.drawable.bg_recent_activity_count_blue);
                    break;

                case DONATED:
                    viewHolder.typeTxt.setText(mContext.getString(R.string.rec_act_text_troops));
                    viewHolder.type.setText(mContext.getString(R.string.rec_act_text_donated));
                    viewHolder.amount.setBackgroundResource(R.drawable.bg_recent_activity_count_orange);
                    break;

                case TROPHY_CHANGED:
                    viewHolder.typeTxt.setText(mContext.getString(R.string.rec_act_text_trophy));
                    viewHolder.type.setText(mContext.getString(R.string.rec_act_text_changed));

                    if (amount > 0) {
                        viewHolder.amount.setBackgroundResource(R.drawable.bg_recent_activity_count_green);
                    } else {
                        viewHolder.amount.setBackgroundResource(R.drawable.bg_recent_activity_count_red);
                    }
                    break;

                case VERSUS_TROPHY_CHANGED:
                    viewHolder.typeTxt.setText(mContext.getString(R.string.rec_act_text_versus_trophy));
                    viewHolder.type.setText(mContext.getString(R.string.rec_act_text_changed));

                    if (amount > 0) {
                        viewHolder.amount.setBackgroundResource(R.drawable.bg_recent_activity_count_green);
                    } else {
                        viewHolder.amount.setBackgroundResource(R.drawable.bg_recent_activity_count_red);
                    }
                    break;
            }

            // The avatar is reloaded only if a clan is set and a village matches the activity's
            // tag. A matching village with no user gets the default avatar, and pro_default shows
            // while Picasso loads.
            if (mClan != null) {
                Village activeVillage = mClan.getVillageByTag(activity.getUserTag());
                if (activeVillage != null) {

                    User activeUser = activeVillage.getUser();
                    Uri uri;
                    if (activeUser != null) {
                        Profile profile = activeUser.getProfile();
                        uri = DisplayUtils.getAvatarUri(mContext, profile);
                    } else {
                        uri = DisplayUtils.getDefaultAvatarUri(mContext);
                    }

                    Picasso.get()
                            .load(uri)
                            .placeholder(R.drawable.pro_default)
                            .fit()
                            .centerCrop()
                            .into(viewHolder.avatar);
                }
            }
        } else {
            onBindAdViewHolder(holder, mContext);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Builds a row holder for activity view types and defers to onCreateAdViewHolder for ad
        // rows, matching the split in onBindViewHolder.
        if (viewType != TYPE_FB_NATIVE_ADS) {
            View row = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_recent_activity, parent, false);
            return new ViewHolder(row);
        } else {
            return onCreateAdViewHolder(parent);
        }
    }

    /**
     * Synchronized like addAll and clear; rows already bound keep their avatars until they are
     * bound again.
     */
    public synchronized void setClan(Clan clan) {
        this.mClan = clan;
    }
}

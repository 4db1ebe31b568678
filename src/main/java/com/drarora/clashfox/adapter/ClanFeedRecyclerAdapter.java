/*
 * Binds a clan activity feed into a RecyclerView, mixing feed rows with native ad rows handled by
 * the NativeAdsRecyclerAdapter base class. The constructor reads the ad size, the ad frequency and
 * the unique request count from Firebase Remote Config and passes them to the base class's ad
 * setup. Each bind checks the holder's view type: ad rows are filled by the base class, while feed
 * rows turn the adapter position into an index in the feed list and then fill in the subject,
 * message, time and an avatar chosen by feed type. The avatar is the clan badge for clan info and
 * the member's profile picture for membership, role and league events.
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
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.Feed;
import com.drarora.clashfox.model.Profile;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.utils.DisplayUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Collection;
import java.util.List;

public class ClanFeedRecyclerAdapter extends NativeAdsRecyclerAdapter {

    private static final String TAG = ClanFeedRecyclerAdapter.class.getSimpleName();

    /**
     * Read for the clan badge and the clan's members; while it is null, feed rows show their text
     * but no avatar.
     */
    public Account account;
    private List<Feed> items;

    class FeedViewHolder extends RecyclerView.ViewHolder {
        public BezelImageView avatar;
        public TextView subject;
        public TextView message;
        public TextView time;

        public FeedViewHolder(View view) {
            super(view);
            this.avatar = view.findViewById(R.id.iv_li_feed_user_photo);
            this.subject = view.findViewById(R.id.tv_li_feed_subject);
            this.message = view.findViewById(R.id.tv_li_feed_message);
            this.time = view.findViewById(R.id.tv_li_feed_time);
        }
    }

    public ClanFeedRecyclerAdapter(Context context, List<Feed> items) {
        super(context);
        this.items = items;

        // The remote ad size string must exactly match a NativeAdView.Type constant name or
        // valueOf throws IllegalArgumentException, and both counts are narrowed from long to int.
        String strAdType = FirebaseRemoteConfig.getInstance().getString("ad_size_clan_feed");
        long adFrequency = FirebaseRemoteConfig.getInstance().getLong("ad_frequency_clan_feed");
        long requestCount = FirebaseRemoteConfig.getInstance().getLong("unique_ad_requests_clan_feed");

        this.setupNativeAdsManager(
                context,
                NativeAdView.Type.valueOf(strAdType),
                "YOUR_PLACEMENT_ID",
                (int) adFrequency,
                (int) requestCount
        );
    }

    /**
     * Only addItem notifies the RecyclerView; after addAll, clearItems or remove, the caller must
     * call notifyDataSetChanged.
     */
    public synchronized void addAll(Collection<? extends Feed> collections) {
        items.addAll(collections);
    }

    public synchronized void addItem(Feed chat) {
        items.add(chat);
        notifyDataSetChanged();
    }

    public synchronized void clearItems() {
        items.clear();
    }

    public Account getAccount() {
        return account;
    }

    @Override
    public int getItemCount() {
        // The base class computes the count from the feed list.
        return getItemCount(items);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // view type 100 is a native ad
        if (holder.getItemViewType() != TYPE_FB_NATIVE_ADS) {
            FeedViewHolder feedHolder = (FeedViewHolder) holder;

            // The base class converts the adapter position before it is used as an index into the
            // feed list.
            Feed feed = items.get(this.convertAdPosition2OrgPosition(position));
            // Concatenating with "" turns any value into text, so a null subject shows as "null".
            feedHolder.subject.setText("" + feed.getSubject());
            feedHolder.message.setText("" + DisplayUtils.getFeedMessage(this.mContext, feed));
            feedHolder.time.setText("" + DisplayUtils.recentActivityTime(this.mContext, feed.getTimestamp()));

            RequestCreator requestCreator;
            int placeholderResId;
            // Any pending avatar load is cancelled and the image cleared first, because several
            // branches below return without loading, and a recycled row would otherwise keep or
            // later receive another feed's avatar.
            Picasso.get().cancelRequest(feedHolder.avatar);
            feedHolder.avatar.setImageDrawable(null);
            switch (feed.getFeedType()) {
                case CLAN_INFO:
                    // Clan info rows replace the subject set above with a localized name and show
                    // the clan badge.
                    feedHolder.subject.setText("" + DisplayUtils.getLocalizedSubjectName(this.mContext, feed));
                    if (account != null) {
                        Clan clan = account.getClan();
                        if (clan != null) {
                            requestCreator = Picasso.get().load(clan.getBadgeUrl());
                            placeholderResId = R.drawable.badge_default;
                        } else {
                            // The early returns in this switch skip the avatar load, so the avatar
                            // stays cleared.
                            return;
                        }
                    } else {
                        return;
                    }
                    break;

                case LEAGUE_CHANGED_UP:
                case LEAGUE_CHANGED_DOWN:

                case ROLE_CHANGED_UP:
                case ROLE_CHANGED_DOWN:

                case MEMBER_JOINED:
                case MEMBER_LEFT:
                    // These events show the member's avatar, found through the village with the
                    // feed's tag and then that village's user profile; a missing village or user
                    // gives the default avatar.
                    if (account != null) {
                        Clan clan = account.getClan();
                        Uri userAvatarUri;

                        // Without a clan, no village is found and the default avatar is used.
                        Village village = clan != null ? clan.getVillageByTag(feed.getTag()) : null;
                        if (village != null) {
                            User user = village.getUser();
                            if (user != null) {
                                Profile profile = user.getProfile();
                                userAvatarUri = DisplayUtils.getAvatarUri(this.mContext, profile);
                            } else {
                                userAvatarUri = DisplayUtils.getDefaultAvatarUri(this.mContext);
                            }
                        } else {
                            userAvatarUri = DisplayUtils.getDefaultAvatarUri(this.mContext);
                        }

                        requestCreator = Picasso.get().load(userAvatarUri);
                        placeholderResId = R.drawable.pro_default;
                    } else {
                        return;
                    }
                    break;

                default:
                    // Any other feed type keeps the cleared avatar.
                    return;
            }

            // The placeholder depends on the branch: badge_default for the clan and pro_default
            // for members.
            requestCreator
                    .placeholder(placeholderResId)
                    .fit()
                    .centerCrop()
                    .into(feedHolder.avatar);

        } else {
            // Ad rows are bound entirely by the base class.
            onBindAdViewHolder(holder, this.mContext);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Ad holders come from the base class, and every other view type gets a feed row.
        if (viewType != TYPE_FB_NATIVE_ADS) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_clan_feed, parent, false);
            return new FeedViewHolder(view);
        } else {
            return onCreateAdViewHolder(parent);
        }
    }

    public synchronized void remove(Feed chat) {
        items.remove(chat);
    }

    public void setAccount(Account account) {
        this.account = account;
    }

}

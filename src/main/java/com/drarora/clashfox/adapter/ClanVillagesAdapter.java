/*
 * Binds a list of Village rows for a RecyclerView; each row shows the village name, its role, a
 * verification line with a coloured dot, an online-status icon and an avatar. The list given to
 * the constructor is kept by reference and changed in place by the synchronized add, addAll and
 * clear methods. None of these notify the RecyclerView, so callers must refresh it themselves.
 * onBindViewHolder picks what to show from three things: whether the village has a linked User,
 * how many users have claimed it, and whether the current Account is online. setAccount can swap
 * the Account later, and the new one is read on the next bind.
 */
package com.drarora.clashfox.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.view.BezelImageView;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Presence;
import com.drarora.clashfox.model.Profile;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.typeface.ClashFont;
import com.drarora.clashfox.utils.DisplayUtils;
import com.squareup.picasso.Picasso;

import java.util.Collection;
import java.util.List;

/**
 * Villages adapter of members.
 */

public class ClanVillagesAdapter extends RecyclerView.Adapter<ClanVillagesAdapter.ViewHolder> {

    private static final String TAG = ClanVillagesAdapter.class.getSimpleName();
    /**
     * Scratch holder for the theme lookup in the constructor; only its resourceId is kept, in
     * mBackground.
     */
    private final TypedValue mTypedValue = new TypedValue();
    private Context mContext;
    private List<Village> mMemberList;
    private int mBackground;
    private Account mAccount;

    public ClanVillagesAdapter(Context context, List<Village> items, Account account) {
        // The theme's selectableItemBackground is resolved once here, and its resource id is
        // applied to every row view in onCreateViewHolder so rows show touch feedback.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
        mContext = context;
        mMemberList = items;
        mAccount = account;
    }

    /**
     * Appends to the shared list without notifying the RecyclerView, so the caller must call a
     * notify method afterwards before the new row appears.
     */
    public synchronized void add(Village item) {
        mMemberList.add(item);
    }

    public synchronized void addAll(Collection<? extends Village> collection) {
        mMemberList.addAll(collection);
    }

    /**
     * Empties the list in place, which also empties the caller's list because both refer to the
     * same object.
     */
    public synchronized void clear() {
        mMemberList.clear();
    }

    /**
     * Positions outside 0 to getItemCount() - 1 throw IndexOutOfBoundsException, as List.get does.
     */
    public synchronized Village getItemAt(int position){
        return mMemberList.get(position);
    }

    @Override
    public synchronized int getItemCount() {
        return mMemberList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Uri uri;
        Village item = mMemberList.get(position);
        // Concatenating with "" turns each getter's result into a String before setText, so a null
        // value is shown as the text null.
        holder.mName.setText(item.getVillageName() + "");
        holder.mRole.setText(item.getRoleInCOC() + "");

        // Logic for user avatar
        User user = item.getUser();
        // A linked User marks the village as verified: the row shows its profile avatar, the
        // verified label and dot, and its presence decides the online icon.
        if (user != null) {
            Log.e(TAG, "TAG : " + user.getUserTag() + " ROLE : " + user.getUserRole() + " ID : " + user.getUserId());
            Profile profile = user.getProfile();
            uri = DisplayUtils.getAvatarUri(mContext,profile);

            // Show is user is verified or not
            holder.mUserRole.setText(String.format(mContext.getString(R.string.member_verified_as_text),user.getUserRole()));
            holder.mDotImg.setImageDrawable(new IconicsDrawable(mContext)
                    .icon(ClashFont.Icon.cff_circle)
                    .color(mContext.getResources().getColor(R.color.app_member_as_verified))
                    .sizeDp(6));

            // The online icon is accent-coloured only when all of these hold: an account is set,
            // it is ONLINE, the user has a Presence, that presence is public, and it reports
            // online. Every other branch draws the same grey icon; for example, an online user
            // whose presence is not public still shows grey.
            if (mAccount != null && mAccount.getStatus() == Account.State.ONLINE) {
                Presence presence = user.getPresence();
                if (presence != null) {
                    if (presence.isPublic()) {
                        if (presence.isOnline()) {
                            holder.mOnlineIcon.setImageDrawable(new IconicsDrawable(mContext)
                                    .icon(ClashFont.Icon.cff_dot_circle)
                                    .color(mContext.getResources().getColor(R.color.colorAccent))
                                    .sizeDp(16));
                        } else {
                            holder.mOnlineIcon.setImageDrawable(new IconicsDrawable(mContext)
                                    .icon(ClashFont.Icon.cff_dot_circle)
                                    .color(mContext.getResources().getColor(R.color.grey500))
                                    .sizeDp(16));
                        }
                    } else {
                        holder.mOnlineIcon.setImageDrawable(new IconicsDrawable(mContext)
                                .icon(ClashFont.Icon.cff_dot_circle)
                                .color(mContext.getResources().getColor(R.color.grey500))
                                .sizeDp(16));
                    }
                } else {
                    holder.mOnlineIcon.setImageDrawable(new IconicsDrawable(mContext)
                            .icon(ClashFont.Icon.cff_dot_circle)
                            .color(mContext.getResources().getColor(R.color.grey500))
                            .sizeDp(16));
                }
            } else {
                holder.mOnlineIcon.setImageDrawable(new IconicsDrawable(mContext)
                        .icon(ClashFont.Icon.cff_dot_circle)
                        .color(mContext.getResources().getColor(R.color.grey500))
                        .sizeDp(16));
            }

            // Claims are shown as an extra line and dot only when at least one claimed id exists;
            // with two ids, the spectator string is formatted with 2. Otherwise both views are
            // hidden explicitly, because a recycled row may still show a previous village's
            // extras.
            if (item.getClaimedUserIds().size() < 1){
                holder.mExtraUserRole.setVisibility(View.GONE);
                holder.mExtraDotImg.setVisibility(View.GONE);
            } else {
                holder.mExtraUserRole.setVisibility(View.VISIBLE);
                holder.mExtraDotImg.setVisibility(View.VISIBLE);
                holder.mExtraUserRole.setText(String.format(mContext.getString(R.string.member_plus_spectator_text),item.getClaimedUserIds().size()));
                holder.mExtraDotImg.setImageDrawable(new IconicsDrawable(mContext)
                        .icon(ClashFont.Icon.cff_circle)
                        .color(mContext.getResources().getColor(R.color.app_member_as_spectator))
                        .sizeDp(6));

            }
        } else {
            // Without a linked User the extra line is always hidden, and the main line reports
            // either unverified (no claims) or the claim count instead.
            Log.e(TAG, "Presence : 00 UserTag: " + item.getUserTag());
            holder.mExtraUserRole.setVisibility(View.GONE);
            holder.mExtraDotImg.setVisibility(View.GONE);
            if (item.getClaimedUserIds().size() == 0) {
                // Show if not verified by anyone else
                holder.mUserRole.setText(mContext.getString(R.string.member_unverified_text));
                holder.mDotImg.setImageDrawable(new IconicsDrawable(mContext)
                        .icon(ClashFont.Icon.cff_circle)
                        .color(mContext.getResources().getColor(R.color.app_member_as_unverified))
                        .sizeDp(6));
            } else {
                // Show how many users claimed this village
                holder.mUserRole.setText(String.format(mContext.getString(R.string.member_plus_spectator_text),item.getClaimedUserIds().size()));
                holder.mDotImg.setImageDrawable(new IconicsDrawable(mContext)
                        .icon(ClashFont.Icon.cff_circle)
                        .color(mContext.getResources().getColor(R.color.app_member_as_spectator))
                        .sizeDp(6));
            }
            // Set Offline
            uri = DisplayUtils.getDefaultAvatarUri(mContext);
            // An unlinked village always gets the default avatar and the grey online icon,
            // whatever the account state.
            holder.mOnlineIcon.setImageDrawable(new IconicsDrawable(mContext)
                    .icon(ClashFont.Icon.cff_dot_circle)
                    .color(mContext.getResources().getColor(R.color.grey500))
                    .sizeDp(16));
        }
        // Logic for user avatar ends

        // Picasso pulling image from avatar uri
        Picasso
                .get()
                .load(uri)
                .placeholder(R.drawable.pro_default)
                .fit()
                .centerCrop()
                .into(holder.mAvatar);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching it to the parent, so the RecyclerView can add it
        // itself; it then gets the selectable background resolved in the constructor.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_member, parent, false);
        view.setBackgroundResource(mBackground);
        return new ViewHolder(view);
    }

    /**
     * Changes only which account the next bind reads; rows already on screen keep their online
     * icons until they are rebound.
     */
    public synchronized void setAccount(Account account) {
        mAccount = account;
    }

    /**
     * Holds the row's child views, looked up once per inflated row so that binding does not search
     * the view hierarchy again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final BezelImageView mAvatar;
        public final TextView mName;
        public final TextView mRole;
        public final TextView mUserRole;
        public final ImageView mOnlineIcon;
        public final ImageView mDotImg;
        public final ImageView mExtraDotImg;
        public final TextView mExtraUserRole;
        public String mBoundString;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mAvatar = view.findViewById(R.id.iv_li_member_avatar);
            mName = view.findViewById(R.id.tv_li_member_name);
            mRole = view.findViewById(R.id.tv_li_member_role);
            mUserRole = view.findViewById(R.id.tv_li_user_role);
            mOnlineIcon = view.findViewById(R.id.iv_li_member_online_status);
            mDotImg = view.findViewById(R.id.iv_li_member_dot);
            mExtraDotImg = view.findViewById(R.id.iv_li_member_extra_dot);
            mExtraUserRole = view.findViewById(R.id.tv_li_user_extra_role);
        }

    }
}

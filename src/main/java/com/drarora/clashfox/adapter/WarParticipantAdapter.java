/*
 * Binds war participants, held as Base entries, into RecyclerView rows showing name, tag, town
 * hall level and an avatar. For each row, onBindViewHolder looks up the base's tag in the
 * account's clan to find the matching village and its user. It then loads that user's profile
 * avatar with Picasso, falling back to the default avatar when no user is found.
 * onCreateViewHolder inflates the row, and the nested ViewHolder caches its views once per row.
 */
package com.drarora.clashfox.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mikepenz.materialdrawer.view.BezelImageView;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Base;
import com.drarora.clashfox.model.Profile;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.utils.DisplayUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class WarParticipantAdapter extends RecyclerView.Adapter<WarParticipantAdapter.ViewHolder> {
    private static final String TAG = WarParticipantAdapter.class.getSimpleName();

    private Context mContext;
    private List<Base> mParticipantList;
    /**
     * May be null; binding then skips the clan lookup, and every row gets the default avatar.
     */
    private Account mAccount;

    public WarParticipantAdapter(Context context, List<Base> data, Account account) {
        this.mContext       = context;
        this.mParticipantList = data;
        this.mAccount = account;
    }

    @Override
    public int getItemCount() {
        return mParticipantList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Base base = mParticipantList.get(position);

        Village village = null;
        User user = null;
        // A null account, a missing clan, an unmatched tag or a village without a user all leave
        // user null and lead to the default avatar.
        if (mAccount != null && mAccount.getClan() != null) {
            village = mAccount.getClan().getVillageByTag(base.getBaseTag());
            if (village != null) user = village.getUser();
        }

        Uri avatarUri;
        if(user != null) {
            Profile profile = user.getProfile();
            avatarUri = DisplayUtils.getAvatarUri(mContext, profile);
            // The profile may still yield a null URI here, which is passed on to Picasso as is.
            if (avatarUri != null) Log.e(TAG, "avatarUri : " + avatarUri.toString());
        }
        else {
            avatarUri = DisplayUtils.getDefaultAvatarUri(mContext);
        }

        holder.tvParticipantName.setText("" + base.getBaseName());
        // The "#" prefix is added unconditionally, and the level shows as "TH-9" for town hall 9.
        holder.tvParticipantTag.setText("#" + base.getBaseTag());
        holder.tvParticipantTownhall.setText("TH-" + base.getTownhallLevel());
        // pro_default shows while the image loads; fit() sizes the image to the view's measured
        // bounds and centerCrop() fills them, cropping the excess.
        Picasso.get().load(avatarUri).placeholder(R.drawable.pro_default).fit().centerCrop().into(holder.ivParticipantAvatar);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // params while leaving attachment to the RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_war_participant, parent, false);

        return new ViewHolder(itemView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected BezelImageView ivParticipantAvatar;
        protected TextView tvParticipantName;
        protected TextView tvParticipantTag;
        protected TextView tvParticipantTownhall;

        public ViewHolder(View itemView) {
            super(itemView);
            ivParticipantAvatar = itemView.findViewById(R.id.iv_li_participant_avatar);
            tvParticipantName = itemView.findViewById(R.id.tv_li_participant_name);
            tvParticipantTag = itemView.findViewById(R.id.tv_li_participant_tag);
            tvParticipantTownhall = itemView.findViewById(R.id.tv_li_participant_townhall);
        }
    }
}

/*
 * Shows a set of avatar names as images, each loaded through DisplayUtils.getAvatarUri and
 * Picasso, with a tick icon over the one that matches selectedAvatar. Tapping an avatar reads its
 * name from the view tag set during binding, makes it the selection and rebinds every row so the
 * tick moves. getSelectedAvatar then returns the choice.
 */
package com.drarora.clashfox.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.view.BezelImageView;
import com.drarora.clashfox.R;
import com.drarora.clashfox.typeface.ClashFont;
import com.drarora.clashfox.utils.DisplayUtils;
import com.squareup.picasso.Picasso;

public class AvatarChooseRecyclerAdapter extends RecyclerView.Adapter<AvatarChooseRecyclerAdapter.MyViewHolder> {
    private static final String TAG = AvatarChooseRecyclerAdapter.class.getSimpleName();
    private Context mContext;

    /**
     * Inner rather than static so its click handler can write selectedAvatar and call
     * notifyDataSetChanged on the enclosing adapter.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public BezelImageView avatar, icon;
        public RelativeLayout rlContainer;

        public MyViewHolder(View view) {
            super(view);

            rlContainer = view.findViewById(R.id.rl_li_avatar_container);
            Log.e(TAG, "Container Width : " + rlContainer.getWidth() + " Diasplay Width : " + DisplayUtils.getDeviceScreenWidth(mContext));

            avatar = view.findViewById(R.id.iv_li_avatar);
            icon = view.findViewById(R.id.iv_li_avatar_icon);
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String avatarName = (String) view.getTag();
                    selectedAvatar = avatarName;
                    // A full refresh is needed because the previously ticked row, wherever it is,
                    // must hide its icon too.
                    notifyDataSetChanged();
                }
            });
        }
    }

    private String[] mAvatarArray;
    private String selectedAvatar;

    public AvatarChooseRecyclerAdapter(Context context, String[] avatarArray, String selectedAvatar) {
        mContext = context;
        mAvatarArray = avatarArray;
        this.selectedAvatar = selectedAvatar;
    }

    @Override
    public int getItemCount() {
        // One row per entry in the array passed to the constructor, duplicates included.
        return mAvatarArray.length;
    }

    public String getSelectedAvatar() {
        return selectedAvatar;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String avtName = mAvatarArray[position];
        Uri avtUri = DisplayUtils.getAvatarUri(mContext, avtName);

        Picasso.get().load(avtUri).into(holder.avatar);
        holder.icon.setImageDrawable(new IconicsDrawable(mContext).icon(ClashFont.Icon.cff_tick_circle).color(mContext.getResources().getColor(R.color.colorAccent)).sizeDp(24));

        // Matching ignores case, and a null selection matches no avatar, so no tick is shown.
        if (avtName.equalsIgnoreCase(selectedAvatar)) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        // Stores the name that the click handler reads back as the new selection.
        holder.avatar.setTag(avtName);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_avatar_choose, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * Does not refresh rows; call notifyDataSetChanged afterwards for the tick to move.
     */
    public void setSelectedAvatar(String selectedAvatar) {
        this.selectedAvatar = selectedAvatar;
    }

    public interface AvatarClickListener {
        void onAvatarClicked(String avatarName);
    }
}

/*
 * Binds each Village in the caller's list to a chip row inflated from list_item_selected_member.
 * The holder finds the avatar and name views once per row, so binding only sets the text and
 * starts a Picasso load. Positions map straight onto the list held in mVillages, so getItem and
 * getItemCount always reflect its current contents.
 */
package com.drarora.clashfox.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarora.clashfox.R;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.utils.DisplayUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Chips of the recipients chosen on the compose screen: avatar and village name. The list is the
 * caller's own; the caller changes it and notifies this adapter.
 */
public class SelectedMembersRecyclerAdapter extends RecyclerView.Adapter<SelectedMembersRecyclerAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Held by reference, not copied, so positions here are indices into the caller's list.
     */
    private ArrayList<Village> mVillages;

    public SelectedMembersRecyclerAdapter(Context context, ArrayList<Village> villages) {
        mContext = context;
        mVillages = villages;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0..size-1, as ArrayList.get does.
     */
    public Village getItem(int position) {
        return mVillages.get(position);
    }

    @Override
    public int getItemCount() {
        return mVillages.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Village village = mVillages.get(position);
        holder.name.setText(village.getVillageName());

        // Same avatar rule as the member chooser: the user's profile avatar, else the default.
        Uri uri;
        User user = village.getUser();
        if (user != null) {
            uri = DisplayUtils.getAvatarUri(mContext, user.getProfile());
        } else {
            uri = DisplayUtils.getDefaultAvatarUri(mContext);
        }
        // fit() and centerCrop() scale the image to the ImageView's laid-out size and crop the
        // excess. fit() also defers the load until the view has been measured.
        Picasso.get()
                .load(uri)
                .fit()
                .centerCrop()
                .into(holder.avatar);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_selected_member, parent, false);
        return new MyViewHolder(view);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        final ImageView avatar;
        final TextView name;

        public MyViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.iv_li_selected_member_avatar);
            name = view.findViewById(R.id.tv_li_selected_member_name);
        }
    }
}

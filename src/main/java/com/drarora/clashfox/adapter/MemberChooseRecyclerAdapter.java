/*
 * Lists villages in a dialog, where tapping a row tags or untags it. The adapter keeps the
 * caller's list and reads each Village's tagged flag to show or hide a tick icon, so the selection
 * state lives in the Village objects themselves. A tap flips that flag, reports the position and
 * village to the MemberChooseCallback, then redraws every row. Rows with a linked User show its
 * profile avatar; all others show a default one.
 */
package com.drarora.clashfox.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.view.BezelImageView;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Profile;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.typeface.ClashFont;
import com.drarora.clashfox.utils.DisplayUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Member Choose from Custom Dialog Information Recycler Adapter
 */

public class MemberChooseRecyclerAdapter extends RecyclerView.Adapter<MemberChooseRecyclerAdapter.MyViewHolder> {

    private static final String TAG = MemberChooseRecyclerAdapter.class.getSimpleName();

    private List<Village> mVillages;
    private Context mContext;
    private MemberChooseCallback mCallback;

    public MemberChooseRecyclerAdapter(Context ctx, List<Village> villages) {
        mContext = ctx;
        mVillages = villages;
    }

    public Village getItem(int position) {
        return mVillages.get(position);
    }

    @Override
    public int getItemCount() {
        return mVillages.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Uri uri;
        Village village = mVillages.get(position);

        holder.name.setText(village.getVillageName());
        holder.role.setText(village.getRoleInCOC());
        // The tick drawable is rebuilt on every bind, and only its visibility follows the tagged
        // flag. INVISIBLE keeps the tick's space, so the row layout does not shift when it is
        // toggled.
        holder.tick.setImageDrawable(new IconicsDrawable(mContext)
                .icon(ClashFont.Icon.cff_tick_circle)
                .color(mContext.getResources().getColor(R.color.colorAccent))
                .sizeDp(18));

        if (village.isTagged()) holder.tick.setVisibility(View.VISIBLE);
        else holder.tick.setVisibility(View.INVISIBLE);

        // Logic for profile images of user
        User user = village.getUser();
        if (user != null) {
            Profile profile = user.getProfile();
            uri = DisplayUtils.getAvatarUri(mContext,profile);
        } else {
            uri = DisplayUtils.getDefaultAvatarUri(mContext);
        }
        Picasso
                .get()
                .load(uri)
                .fit()
                .centerCrop()
                .into(holder.avatar);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_custom_dialog_member_choose, parent, false);
        return new MyViewHolder(view, this);
    }

    /**
     * The holder is static, so it reaches the adapter through the reference passed in at creation;
     * as a nested class it can still read the adapter's private mCallback.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final MemberChooseRecyclerAdapter adapter;
        final BezelImageView avatar;
        final TextView name;
        final TextView role;
        final ImageView tick;

        public MyViewHolder(View view, MemberChooseRecyclerAdapter adapter) {
            super(view);
            avatar = view.findViewById(R.id.iv_li_member_choose_avatar);
            name = view.findViewById(R.id.tv_li_member_choose_name);
            role = view.findViewById(R.id.tv_li_member_choose_role);
            tick = view.findViewById(R.id.iv_li_member_choose_tick);
            this.adapter = adapter;

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick : called");
            // If no callback is registered, taps are ignored entirely and the tagged flag is not
            // flipped.
            if (adapter.mCallback == null) return;

            Village village = adapter.getItem(getAdapterPosition());
            // The flag is flipped before the callback so the receiver sees the new state;
            // notifyDataSetChanged then rebinds all rows so the tick follows it.
            village.setTagged(!village.isTagged());
            adapter.mCallback.onItemClicked(getAdapterPosition(), village);
            adapter.notifyDataSetChanged();
        }
    }

    public void setCallback(MemberChooseCallback callback) {
        mCallback = callback;
    }

    public interface MemberChooseCallback {
        void onItemClicked(int index, Village village);
    }
}

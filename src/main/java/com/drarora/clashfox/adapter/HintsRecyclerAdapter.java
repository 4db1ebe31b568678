/*
 * Shows hints in a RecyclerView; each row has the poster's village name and tag, a relative
 * timestamp, an expandable message and a more icon. The poster's name and tag come from the clan
 * of the Account set through setAccount; without an account both stay empty. Tapping the more icon
 * opens a popup menu. Its delete and edit items are forwarded to the HintCallback registered with
 * setListener, together with the Hint stored on the icon when the row was bound.
 */
package com.drarora.clashfox.adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.Hint;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.utils.DisplayUtils;

import java.util.List;

public class HintsRecyclerAdapter extends RecyclerView.Adapter<HintsRecyclerAdapter.MyViewHolder> {

    private static final String TAG = HintsRecyclerAdapter.class.getSimpleName();

    private List<Hint> mHintList;
    private Context mContext;
    private HintCallback mListener;
    /**
     * Set once in the constructor. When true, every row's more icon is shown and given its hint;
     * when false, every row's icon is hidden.
     */
    private boolean abVisibility = false;
    private Account mAccount;

    public HintsRecyclerAdapter(Context ctx, List<Hint> list, boolean abInfo) {
        mContext = ctx;
        mHintList = list;
        abVisibility = abInfo;
    }

    @Override
    public int getItemCount() {
        return mHintList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Hint hint = mHintList.get(position);

        // Get the hint-by details
        String sName = "";
        String sTag = "";
        // Name and tag stay empty unless the account's clan has a user with the hint's poster id;
        // a found user's tag gets a # prefix.
        if (mAccount != null) {
            Clan clan = mAccount.getClan();
            if (clan != null) {
                User user = clan.getUserById(hint.getHintBy()); // could return null
                if (user != null) {
                    sName = user.getVillageName();
                    sTag = "#" + user.getUserTag();
                }
            }
            // This owner check runs before the abVisibility branch below, and that branch sets the
            // icon's visibility again, so the flag decides on every bind whether the icon is
            // finally shown.
            if (hint.getHintBy() == mAccount.getUserId()) holder.moreIcon.setVisibility(View.VISIBLE);
            else holder.moreIcon.setVisibility(View.INVISIBLE);
        }
        holder.userName.setText(sName);
        holder.userTag.setText(sTag);

        // Populate timestamp
        holder.timestamp.setText(DisplayUtils.readableTimeDifference(mContext,hint.getTimestamp(),true));
        holder.hintMessage.setText(hint.getHintMessage());

        if (abVisibility) {
            // Show the more option as active and pass it the hint
            holder.moreIcon.setVisibility(View.VISIBLE);
            // The click listener reads the hint from this tag at click time, so a recycled holder
            // always acts on the hint it currently shows.
            holder.moreIcon.setTag(hint);
        } else {
            // Hide the more option
            holder.moreIcon.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_hints, parent, false);
        return new MyViewHolder(view);
    }

    public void setAccount(Account account) {
        mAccount = account;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView userName;
        public TextView userTag;
        public TextView timestamp;
        public ExpandableTextView hintMessage;
        public ImageView moreIcon;

        public MyViewHolder(View view) {
            super(view);
            userName = view.findViewById(R.id.tv_li_hint_user_name);
            userTag = view.findViewById(R.id.tv_li_hint_user_tag);
            timestamp = view.findViewById(R.id.tv_li_hint_timestamp);
            hintMessage = view.findViewById(R.id.exp_tv_li_hint_message);
            moreIcon = view.findViewById(R.id.iv_li_hint_more_icon);
            // One listener is created per holder when the row is inflated; it holds no position
            // and takes the hint from the icon's tag instead.
            moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Get the hint
                    final Hint hint = (Hint)v.getTag();

                    //creating a popup menu
                    PopupMenu popup = new PopupMenu(mContext, v);
                    //inflating menu from xml resource
                    popup.getMenuInflater().inflate(R.menu.menu_list_item_hint, popup.getMenu());
                    //adding click listener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Every menu choice returns true, which marks the click as handled; if
                            // no listener is set, the choice does nothing.
                            switch (item.getItemId()) {
                                case R.id.menu_li_hint_delete:
                                    if (mListener != null) mListener.onItemDeleteClicked(hint);
                                    break;
                                case R.id.menu_li_hint_edit:
                                    if (mListener != null) mListener.onItemEditClicked(hint);
                                    break;
                            }
                            return true;
                        }
                    });
                    //displaying the popup
                    popup.show();
                }
            });
        }
    }

    public void setListener(HintCallback listener) {
        mListener = listener;
    }

    /**
     * Implemented by the owner of the list to act on a hint chosen from a row's popup menu.
     */
    public interface HintCallback {
        void onItemDeleteClicked(Hint hint);
        void onItemEditClicked(Hint hint);
    }
}

/*
 * Shows inbox messages in a RecyclerView and resolves each sender against the Clan set through
 * setClan. The lookup tries a member user by sender id, then a clan village by sender tag, and
 * otherwise marks the sender as anonymous. Message text goes through setContent, which passes it
 * to the emoticon library before display, and the status label is coloured by read state. Each
 * row's more icon carries its Message as a view tag, and its popup forwards delete and mark-read
 * choices to the OnChildItemClickListener. The list passed in is kept by reference and changed in
 * place by addAll and clear, which do not notify the RecyclerView.
 */
package com.drarora.clashfox.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.materialdrawer.view.BezelImageView;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.pelredex.emoticonskeyboard.utils.EmoticonsRexgexUtils;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.Message;
import com.drarora.clashfox.model.Profile;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.utils.DisplayUtils;
import com.squareup.picasso.Picasso;

import java.util.Collection;
import java.util.List;

/**
 * Message Inbox Recycler Adapter
 */

public class MessageInboxRecyclerAdapter extends RecyclerView.Adapter<MessageInboxRecyclerAdapter.InboxViewHolder> {

    private static final String TAG = MessageInboxRecyclerAdapter.class.getSimpleName();
    private Context mContext;
    private List<Message> mMessageList;
    private Clan mClan;
    private OnChildItemClickListener listener;

    public MessageInboxRecyclerAdapter(Context ctx, List<Message> messages) {
        mContext = ctx;
        mMessageList = messages;
    }

    /**
     * Changes the caller's list without any notify call, so the caller must refresh the
     * RecyclerView afterwards.
     */
    public synchronized void addAll(Collection<? extends Message> collection) {
        mMessageList.addAll(collection);
    }

    public synchronized void clear() {
        mMessageList.clear();
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    @Override
    public void onBindViewHolder(InboxViewHolder holder, int position) {
        Message message = mMessageList.get(position);
        // Nothing in the row is bound until a clan has been set, because every setter below sits
        // inside this block.
        if (mClan != null) {
            User user = mClan.getUserById(message.getSenderId());
            String name = null;
            String tag = null;
            Uri uri = null;
            // A member user supplies the name, #tag and profile avatar; only this case gets a
            // non-default avatar.
            if (user != null) {
                name = user.getVillageName();
                tag = "#" + user.getUserTag();
                Profile profile = user.getProfile();
                uri = DisplayUtils.getAvatarUri(mContext,profile);
            } else {
                // Falls back to a village found by the sender's tag. Failing that, it uses the
                // anonymous label with a fixed tag of eight # characters. Both fallbacks use the
                // default avatar.
                Village village = mClan.getVillageByTag(message.getSenderTag());
                if (village != null) {
                    name = village.getVillageName();
                    tag = "#" + village.getUserTag();
                } else {
                    name = mContext.getString(R.string.member_anonymous_text);
                    tag = "########";
                }
                uri = DisplayUtils.getDefaultAvatarUri(mContext);
            }
            Picasso
                    .get()
                    .load(uri)
                    .fit()
                    .centerCrop()
                    .into(holder.avatar);
            holder.name.setText(name);
            holder.tag.setText(tag);
            holder.time.setText(DisplayUtils.readableTimeDifference(mContext, message.getTimestamp(), true));

            setContent(holder.message, message.getMessageBody());
            // Unread messages get the accent colour on the status label; read ones get grey700.
            if (!message.isRead()) holder.status.setTextColor(mContext.getResources().getColor(R.color.app_accent));
            else holder.status.setTextColor(mContext.getResources().getColor(R.color.grey700));

            // Set message object as tag
            holder.moreIcon.setTag(message);
        }
    }

    @Override
    public InboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_message_inbox, parent, false);
        return new InboxViewHolder(view);
    }

    public void setClan(Clan clan) {
        mClan = clan;
    }

    /**
     * Sets the plain text first, copies the view's text into a builder and clears any spans it
     * carried. The emoticon utility then works on that builder, using the inner text view with id
     * expandable_text and wrap-content size hints. The resulting builder is set last and replaces
     * the plain text.
     */
    public void setContent(ExpandableTextView mContentTv, String content) {

        mContentTv.setText(content);
        SpannableStringBuilder builder = new SpannableStringBuilder(mContentTv.getText());
        builder.clearSpans();//must use

        EmoticonsRexgexUtils.setTextFace(mContext, mContentTv.findViewById(R.id.expandable_text), content,
                builder, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mContentTv.setText(builder);
    }

    public void setListener(OnChildItemClickListener l) {
        listener = l;
    }

    /**
     * Callbacks for the row popup: delete receives only the message id, while mark-read receives
     * the whole Message.
     */
    public interface OnChildItemClickListener {
        void onStatusClicked(Message message);
        void onDeleteClicked(String id);
    }

    class InboxViewHolder extends RecyclerView.ViewHolder {
        public BezelImageView avatar;
        public TextView name;
        public TextView tag;
        public TextView time;
        public ExpandableTextView message;
        public TextView status;
        public ImageView moreIcon;

        public InboxViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.iv_li_mi_avatar);
            name = view.findViewById(R.id.tv_li_mi_name);
            tag = view.findViewById(R.id.tv_li_mi_tag);
            time = view.findViewById(R.id.tv_li_mi_timestamp);
            message = view.findViewById(R.id.exp_tv_li_mi_message);
            status = view.findViewById(R.id.tv_li_mi_status);
            moreIcon = view.findViewById(R.id.iv_li_mi_more_icon);

            // The listener is created once per holder and reads the Message from the icon's tag at
            // click time, so a recycled row acts on the message it currently shows.
            moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Get the message
                    final Message message = (Message)v.getTag();

                    //creating a popup menu
                    PopupMenu popup = new PopupMenu(mContext, v);
                    //inflating menu from xml resource
                    popup.getMenuInflater().inflate(R.menu.menu_list_item_message_inbox, popup.getMenu());
                    //adding click listener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Every menu choice returns true as handled; if no listener is set,
                            // the choice has no effect.
                            switch (item.getItemId()) {
                                case R.id.menu_li_msg_inbox_delete:
                                    if (listener != null) listener.onDeleteClicked(message.getMessageId());
                                    break;
                                case R.id.menu_li_msg_inbox_mark_read:
                                    if (listener != null) listener.onStatusClicked(message);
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
}

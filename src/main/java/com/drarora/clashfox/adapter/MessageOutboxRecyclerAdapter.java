/*
 * Shows sent messages in a RecyclerView, each row with the sender's name, tag, avatar, relative
 * send time and message body, plus a popup menu on a small icon. Sender details come from the clan
 * given by setClan. If the sender id is not found, the adapter falls back to a village record
 * found by tag, and then to an anonymous label. During binding the row's message is stored as the
 * icon's view tag, so the popup can report delete or recipients clicks for that message to the
 * listener set by setListener.
 */
package com.drarora.clashfox.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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

public class MessageOutboxRecyclerAdapter extends RecyclerView.Adapter<MessageOutboxRecyclerAdapter.OutboxViewHolder>  {

    private static final String TAG = MessageOutboxRecyclerAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Backing list shared with the caller. addAll and clear change it in place without notifying
     * the RecyclerView, so the caller must call a notify method afterwards.
     */
    private List<Message> mMessageList;
    private OnChildItemClickListener listener;
    private Clan mClan;

    public MessageOutboxRecyclerAdapter(Context mContext, List<Message> mMessageList) {
        this.mContext = mContext;
        this.mMessageList = mMessageList;
    }

    public synchronized void addAll(Collection<? extends Message> messages){
        mMessageList.addAll(messages);
    }

    public synchronized void clear(){
        mMessageList.clear();
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    @Override
    public void onBindViewHolder(OutboxViewHolder holder, int position) {
        Message message = mMessageList.get(position);
        // Rows are filled only after setClan has supplied a clan. Without one, the holder's views
        // stay as inflated or as last bound.
        if (mClan != null) {
            // The sender is looked up by id first. A null result is handled as a deleted member,
            // and the message's sender tag is tried against the clan's villages instead.
            User user = mClan.getUserById(message.getSenderId());
            Uri avatarUri;
            if (user != null) {
                holder.name.setText(user.getVillageName());
                // The tag is shown with a leading '#', so a user tag ABC123 appears as #ABC123.
                holder.tag.setText("#" + user.getUserTag());
                Profile profile = user.getProfile();
                avatarUri = DisplayUtils.getAvatarUri(mContext, profile);
            } else {
                // Deleted User
                Village village = mClan.getVillageByTag(message.getSenderTag());
                if (village != null) {
                    holder.name.setText(village.getVillageName());
                    holder.tag.setText("#" + village.getUserTag());
                } else {
                    holder.name.setText(mContext.getString(R.string.member_anonymous_text));
                    holder.tag.setText("########");
                }
                // Both fallback cases use the default avatar, since there is no profile to build
                // one from.
                avatarUri = DisplayUtils.getDefaultAvatarUri(mContext);
            }
            Picasso.get()
                    .load(avatarUri)
                    .fit().centerCrop()
                    .into(holder.avatar);
            holder.time.setText(DisplayUtils.readableTimeDifference(mContext, message.getTimestamp(), true));
            setContent(holder.message, message.getMessageBody());

            // Stored on the icon so the click listener in OutboxViewHolder reads the message of
            // the row as currently bound, not the one bound when the holder was created.
            holder.moreIcon.setTag(message);
        }
    }

    @Override
    public OutboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_message_outbox, parent, false);
        return new OutboxViewHolder(view);
    }

    public void setClan(Clan clan) {
        mClan = clan;
    }

    /**
     * Sets the text once so getText returns what the view holds, then copies it into a builder
     * with all spans cleared. The builder goes to EmoticonsRexgexUtils.setTextFace together with
     * the inner expandable_text view, and the builder as left by that call becomes the shown text.
     */
    public void setContent(ExpandableTextView mTextView, String content) {
        mTextView.setText(content);
        CharSequence text = mTextView.getText();
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ssb.clearSpans();
        EmoticonsRexgexUtils.setTextFace(mContext, mTextView.findViewById(R.id.expandable_text), content, ssb, -2, -2);
        mTextView.setText(ssb);
    }

    /**
     * Non-static inner class, so its click listener can reach the adapter's mContext and listener
     * fields.
     */
    class OutboxViewHolder extends RecyclerView.ViewHolder {

        public BezelImageView avatar;
        public TextView name;
        public TextView tag;
        public TextView time;
        public ExpandableTextView message;
        public ImageView moreIcon;

        public OutboxViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.iv_li_msg_out_avatar);
            name = view.findViewById(R.id.tv_li_msg_out_name);
            tag = view.findViewById(R.id.tv_li_msg_out_tag);
            time = view.findViewById(R.id.tv_li_msg_out_timestamp);
            message = view.findViewById(R.id.exp_tv_li_msg_out_message);
            moreIcon = view.findViewById(R.id.iv_li_msg_out_more_icon);

            moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Read at click time from the tag set in onBindViewHolder.
                    final Message message = (Message) v.getTag();
                    PopupMenu popup = new PopupMenu(mContext, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu_list_item_message_outbox, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Every menu item is reported as handled by returning true. Clicks are
                            // dropped while no listener is set.
                            switch (item.getItemId()) {
                                case R.id.menu_li_msg_outbox_delete:
                                    // Delete passes only the id. Recipients also passes the icon
                                    // view, so the receiver has an anchor view.
                                    if (listener != null) listener.onDeleteClicked(message.getMessageId());
                                    break;
                                case R.id.menu_li_msg_outbox_recipients:
                                    if (listener != null) listener.onRecipientsClicked(v, message);
                                    break;
                            }
                            return true;
                        }
                    });
                    popup.show();
                }
            });
        }
    }

    /**
     * Can be called before or after rows are bound, because the click handlers read this field
     * only when clicked.
     */
    public void setListener(OnChildItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnChildItemClickListener {
        public void onDeleteClicked(String messageId);
        public void onRecipientsClicked(View anchor, Message message);
    }
}

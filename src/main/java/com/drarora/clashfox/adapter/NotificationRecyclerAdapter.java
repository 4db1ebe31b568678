/*
 * Lists notifications in a RecyclerView, each row with title, body, relative sent time and an icon
 * chosen by the notification's type. A tap on the card reports onItemClicked, and a popup menu on
 * a small icon reports onDeleteClicked, both to the listener set with setListener. Binding stores
 * the notification as the tag of both the card and the menu icon. The click handlers read it back,
 * so they act on the row as currently bound.
 */
package com.drarora.clashfox.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.ClashNotification;
import com.drarora.clashfox.typeface.ClashFont;
import com.drarora.clashfox.utils.DisplayUtils;

import java.util.Collection;
import java.util.List;

public class NotificationRecyclerAdapter extends RecyclerView.Adapter<NotificationRecyclerAdapter.NotificationViewHolder> {

    private Context mContext;
    /**
     * Backing list shared with the caller. addAll and clear change it in place without notifying
     * the RecyclerView, so the caller must call a notify method afterwards.
     */
    private List<ClashNotification> mNotificationList;
    private OnItemClickListener listener;
    /**
     * Size in dp for the white font icons drawn over bg_icon_img.
     */
    private int iconSize = 24;

    public NotificationRecyclerAdapter(Context mContext, List<ClashNotification> mNotificationList) {
        this.mContext = mContext;
        this.mNotificationList = mNotificationList;
    }

    public synchronized void addAll(Collection<? extends ClashNotification> notifications){
        mNotificationList.addAll(notifications);
    }

    public synchronized void clear(){
        mNotificationList.clear();
    }

    @Override
    public int getItemCount() {
        return mNotificationList.size();
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        ClashNotification notification = mNotificationList.get(position);
        holder.title.setText(notification.getTitle());
        holder.body.setText(notification.getBody());
        // The sent time is turned into display text by DisplayUtils.recentActivityTime.
        holder.time.setText(DisplayUtils.recentActivityTime(mContext, notification.getSentTime()));

        // Recycled views may have had the icon hidden by a CLAN_VERIFIED item
        holder.icon.setVisibility(View.VISIBLE);
        // Types with a dedicated image use a full drawable over bg_icon. Action types use a white
        // font icon over bg_icon_img. CLAN_VERIFIED shows only the launcher image. A type with no
        // case here sets neither image, so the row keeps what the holder last showed.
        switch (notification.getType()) {
            case APP_VERSION_UPDATE:
            // Both app-release types fall through to share the store image.
            case NEW_APP_RELEASE:
                holder.bgIcon.setImageResource(R.drawable.bg_icon);
                holder.icon.setImageResource(R.drawable.google_play_192);
                break;
            case YOUTUBE_VIDEO:
                holder.bgIcon.setImageResource(R.drawable.bg_icon);
                holder.icon.setImageResource(R.drawable.youtube_192);
                break;
            case FACEBOOK_PAGE:
                holder.bgIcon.setImageResource(R.drawable.bg_icon);
                holder.icon.setImageResource(R.drawable.facebook_192);
                break;
            case WEB_URL:
                holder.bgIcon.setImageResource(R.drawable.bg_icon);
                holder.icon.setImageResource(R.drawable.www_192);
                break;
            case WAR_DECLARE:
                    holder.bgIcon.setImageResource(R.drawable.bg_icon);
                    holder.icon.setImageResource(R.drawable.ic_clan_wars);
                break;
            case MEMBER_KICKED_OUT:
                holder.bgIcon.setImageResource(R.drawable.bg_icon_img);
                // A new drawable is built for every bind of these types.
                holder.icon.setImageDrawable(new IconicsDrawable(mContext).icon(ClashFont.Icon.cff_kicked_out)
                    .color(mContext.getResources().getColor(R.color.app_white)).sizeDp(iconSize));
                break;
            case WAR_BASE_BOOKING:
                holder.bgIcon.setImageResource(R.drawable.bg_icon_img);
                holder.icon.setImageDrawable(new IconicsDrawable(mContext).icon(ClashFont.Icon.cff_clip_board)
                    .color(mContext.getResources().getColor(R.color.app_white)).sizeDp(iconSize));
                break;
            case PENDING_REQUEST_ARRIVED:
            case PENDING_REQUEST_ACCEPTED:
                holder.bgIcon.setImageResource(R.drawable.bg_icon_img);
                holder.icon.setImageDrawable(new IconicsDrawable(mContext).icon(ClashFont.Icon.cff_castle2)
                    .color(mContext.getResources().getColor(R.color.app_white)).sizeDp(iconSize));
                break;
            case CLAN_VERIFIED:
                // The launcher image fills the background slot alone, with the foreground icon
                // hidden.
                holder.bgIcon.setImageResource(R.mipmap.ic_launcher);
                holder.icon.setVisibility(View.GONE);
                break;
        }
        // The card tag drives onItemClicked and the icon tag drives the delete menu. Both must be
        // set on every bind, or a recycled row would report an older notification.
        holder.moreIcon.setTag(notification);
        holder.bgCard.setTag(notification);
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_notification, parent, false);
        return new NotificationViewHolder(view);
    }

    /**
     * Non-static inner class, so its click handlers can reach the adapter's mContext and listener
     * fields.
     */
    class NotificationViewHolder extends RecyclerView.ViewHolder {

        public ImageView bgIcon;
        public ImageView icon;
        public TextView title;
        public TextView body;
        public TextView time;
        public ImageView moreIcon;
        public CardView bgCard;

        public NotificationViewHolder(View view) {
            super(view);
            bgIcon = view.findViewById(R.id.iv_li_notification_bg_icon);
            icon = view.findViewById(R.id.iv_li_notification_icon);
            title = view.findViewById(R.id.tv_li_notification_title);
            body = view.findViewById(R.id.tv_li_notification_body);
            time = view.findViewById(R.id.tv_li_notification_time);
            moreIcon = view.findViewById(R.id.iv_li_notification_more_icon);

            moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Read at click time, not captured when the holder was created.
                    final ClashNotification notification = (ClashNotification) v.getTag();
                    PopupMenu popup = new PopupMenu(mContext, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu_list_item_notification, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Only the delete item reaches the listener. Any item id returns true,
                            // marking the click as handled.
                            switch (item.getItemId()) {
                                case R.id.menu_li_notification_delete:
                                    if (listener != null) listener.onDeleteClicked(notification);
                                    break;
                            }
                            return true;
                        }
                    });
                    popup.show();
                }
            });

            bgCard = view.findViewById(R.id.cv_notification);
            // A tap anywhere on the card opens the item, separate from the menu icon.
            bgCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClashNotification notification = (ClashNotification) v.getTag();
                    // Clicks are ignored while no listener is set.
                    if (listener != null) listener.onItemClicked(notification);
                }
            });
        }
    }

    /**
     * Can be set before or after binding, because handlers read the field only when clicked.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClicked(ClashNotification notification);
        public void onDeleteClicked(ClashNotification notification);
    }
}

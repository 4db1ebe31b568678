/*
 * Lists User entries with avatar, village name, tag and role, and gives each row an overflow menu
 * whose one handled entry asks the listener to remove that user. getView reuses rows through a
 * ViewHolder, binds the user at the position, and loads the avatar from the user's profile with
 * Picasso. It also attaches a popup-menu handler to the more icon. The listener is optional: until
 * setListener is called, choosing the menu entry does nothing.
 */
package com.drarora.clashfox.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.materialdrawer.view.BezelImageView;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Profile;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.utils.DisplayUtils;
import com.squareup.picasso.Picasso;

import java.util.Collection;
import java.util.List;

public class ZombieAdapter  extends ArrayAdapter<User> {
    public interface OnChildItemClickListener {
        void onKickoutClicked(User zombie);
    }

    private Context context;
    private LayoutInflater inflater;
    /**
     * The same list is handed to ArrayAdapter; addAll, getCount and getView all read or change it
     * directly.
     */
    private List<User> zombies;

    private OnChildItemClickListener listener;

    class ViewHolder
    {
        BezelImageView avatar;
        TextView name;
        TextView tag;
        TextView role;
        ImageView moreIcon;
    }

    public ZombieAdapter(Context context, List<User> objects) {
        super(context, 0, objects);
        this.context = context;
        this.zombies = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public synchronized void addAll(Collection<? extends User> collection) {
        this.zombies.addAll(collection);
    }
    @Override
    public int getCount() {
        return this.zombies.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.list_item_zombie, parent, false);
            holder.avatar = convertView.findViewById(R.id.iv_li_zombie_avatar);
            holder.name = convertView.findViewById(R.id.tv_li_zombie_name);
            holder.tag = convertView.findViewById(R.id.tv_li_zombie_tag);
            holder.role = convertView.findViewById(R.id.tv_li_zombie_role);
            holder.moreIcon = convertView.findViewById(R.id.iv_li_zombie_more_icon);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        // The user is read from the list directly, because getItem is not overridden here.
        final User zombie = zombies.get(position);

        // Concatenating with "" makes null name or role values show as the text "null" instead of
        // failing.
        holder.name.setText("" + zombie.getVillageName());
        holder.tag.setText("#" + zombie.getUserTag());
        holder.role.setText("" + zombie.getUserRole());

        Profile profile = zombie.getProfile();
        Uri avatarUri = DisplayUtils.getAvatarUri(context, profile);
        // fit() and centerCrop() scale the avatar to fill the view's bounds, cropping the
        // overflow.
        Picasso.get().load(avatarUri).fit().centerCrop().into(holder.avatar);

        // The user is stored on the icon's tag, so the click handler acts on the user last bound
        // to this recycled icon rather than on an earlier one.
        holder.moreIcon.setTag(zombie);
        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final User zombie = (User)view.getTag();
                PopupMenu popup = new PopupMenu(context, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_list_item_zombie, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.menu_li_zombie_delete:
                                if (listener != null)
                                    listener.onKickoutClicked(zombie);
                                break;
                        }
                        // Returning true marks every menu click as handled, even ids other than
                        // the delete entry.
                        return true;
                    }
                });
                popup.show();
            }
        });
        return convertView;
    }
    public void setListener(OnChildItemClickListener listener) {
        this.listener = listener;
    }

}

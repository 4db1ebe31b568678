/*
 * Supplies the rows of the settings list. getCount and getItem read the string array that the
 * constructor loads once. getView inflates a row or reuses one, finds its two views through a
 * ViewHolder kept in the tag, and sets the title and, where one exists, the icon for that
 * position. Titles and icons are paired only by index, so any reordering or lengthening of the
 * array must be matched in ICONS.
 */
package com.drarora.clashfox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.drarora.clashfox.R;
import com.drarora.clashfox.typeface.ClashFont;

/**
 * Rows of the settings screen, in the order SettingsActivity routes them: 0 profile, 1 privacy,
 * 2 chats and messages, 3 notifications, 4 language. Titles come from R.array.settings_items and
 * the icons below follow the same order.
 */
public class SettingsAdapter extends ArrayAdapter<String> {

    /**
     * Indexed by row position, so a title at index 5 or beyond gets no icon set.
     */
    private static final IIcon[] ICONS = {
            ClashFont.Icon.cff_user,
            ClashFont.Icon.cff_lock,
            ClashFont.Icon.cff_chat,
            ClashFont.Icon.cff_notification_settings,
            ClashFont.Icon.cff_globe_1
    };

    private Context context;
    private LayoutInflater inflater;
    private String[] settingsItems;

    static class ViewHolder {
        ImageView icon;
        TextView text;
    }

    public SettingsAdapter(Context context) {
        // getView inflates its own rows, so the superclass list stays empty.
        super(context, 0);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Read once here, so a later change of resources shows only in a new adapter.
        this.settingsItems = context.getResources().getStringArray(R.array.settings_items);
    }

    @Override
    public int getCount() {
        return settingsItems.length;
    }

    @Override
    public String getItem(int position) {
        return settingsItems[position];
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.list_item_settings, parent, false);

            viewHolder.icon = view.findViewById(R.id.iv_li_settings_item_icon);
            viewHolder.text = view.findViewById(R.id.tv_li_settings_item_title);

            // The tag carries the holder, so a reused row skips the findViewById lookups.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.text.setText(settingsItems[position]);
        // Guards against the array having more titles than ICONS has entries. Without it, such a
        // title would throw ArrayIndexOutOfBoundsException.
        if (position < ICONS.length) {
            // A new IconicsDrawable is built on each bind, tinted app_black and sized in dp from
            // settings_list_icon_size.
            viewHolder.icon.setImageDrawable(new IconicsDrawable(context).icon(ICONS[position])
                    .color(context.getResources().getColor(R.color.app_black))
                    .sizeDp(context.getResources().getInteger(R.integer.settings_list_icon_size)));
        }
        return view;
    }
}

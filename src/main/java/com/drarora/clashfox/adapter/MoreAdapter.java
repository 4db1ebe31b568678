/*
 * Fills a settings-style list from the more_items string array, drawing an icon from the app's
 * icon font beside each title. The ArrayAdapter is built with no items and getCount reports the
 * array length instead, so getView indexes the array directly. Row views are recycled through a
 * ViewHolder kept as the view's tag.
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
import com.drarora.clashfox.R;
import com.drarora.clashfox.typeface.ClashFont;

public class MoreAdapter extends ArrayAdapter<String> {

    private Context context;
    private LayoutInflater inflater;
    private String[] moreItems;

    static class ViewHolder {
        ImageView icon;
        TextView text;
    }

    public MoreAdapter(Context context) {
        // Layout id 0 and an empty item list are passed because getView inflates its own layout
        // and the items come from moreItems.
        super(context, 0);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.moreItems = context.getResources().getStringArray(R.array.more_items);
    }

    @Override
    public int getCount() {
        // The row count follows the resource array, so adding an entry there adds a row. The icon
        // switch in getView sets icons only for positions 0 to 5.
        return moreItems.length;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder viewHolder;
        // A null view means there is nothing to recycle: inflate a row and cache its child lookups
        // in a holder on the tag. Otherwise the cached holder is reused.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.list_item_settings, parent, false);

            viewHolder.icon = view.findViewById(R.id.iv_li_settings_item_icon);
            viewHolder.text = view.findViewById(R.id.tv_li_settings_item_title);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.text.setText(moreItems[position]);

        // Icons are tied to position, not to the title text, so reordering more_items means
        // reordering these cases too. Each case builds a new black drawable sized by
        // more_list_icon_size.
        switch (position) {
            case 0:
                viewHolder.icon.setImageDrawable(new IconicsDrawable(context).icon(ClashFont.Icon.cff_share2)
                        .color(context.getResources().getColor(R.color.app_black))
                        .sizeDp(context.getResources().getInteger(R.integer.more_list_icon_size)));
                break;
            case 1:
                viewHolder.icon.setImageDrawable(new IconicsDrawable(context).icon(ClashFont.Icon.cff_star)
                        .color(context.getResources().getColor(R.color.app_black))
                        .sizeDp(context.getResources().getInteger(R.integer.more_list_icon_size)));
                break;
            case 2:
                viewHolder.icon.setImageDrawable(new IconicsDrawable(context).icon(ClashFont.Icon.cff_social_facebook)
                        .color(context.getResources().getColor(R.color.app_black))
                        .sizeDp(context.getResources().getInteger(R.integer.more_list_icon_size)));
                break;
            case 3:
                viewHolder.icon.setImageDrawable(new IconicsDrawable(context).icon(ClashFont.Icon.cff_portfolio)
                        .color(context.getResources().getColor(R.color.app_black))
                        .sizeDp(context.getResources().getInteger(R.integer.more_list_icon_size)));
                break;
            case 4:
                viewHolder.icon.setImageDrawable(new IconicsDrawable(context).icon(ClashFont.Icon.cff_question_circle)
                        .color(context.getResources().getColor(R.color.app_black))
                        .sizeDp(context.getResources().getInteger(R.integer.more_list_icon_size)));
                break;
            case 5:
                viewHolder.icon.setImageDrawable(new IconicsDrawable(context).icon(ClashFont.Icon.cff_info_circle)
                        .color(context.getResources().getColor(R.color.app_black))
                        .sizeDp(context.getResources().getInteger(R.integer.more_list_icon_size)));
                break;
        }
        return view;
    }
}

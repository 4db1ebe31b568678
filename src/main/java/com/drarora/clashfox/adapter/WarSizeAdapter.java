/*
 * Supplies WarSize entries to a list-backed view, showing each entry's name in a single text row.
 * getView inflates list_item_war_size only when no row is available for reuse, and caches its text
 * view in a ViewHolder stored on the row's tag. Reused rows therefore only rebind the name.
 */
package com.drarora.clashfox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drarora.clashfox.R;
import com.drarora.clashfox.model.WarSize;

import java.util.List;

public class WarSizeAdapter extends ArrayAdapter<WarSize> {
    private static final String TAG = WarSizeAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;
    private List<WarSize> warsizeList;

    class ViewHolder
    {
        TextView  name;
    }

    public WarSizeAdapter(Context context, List<WarSize> objects) {
        // Resource id 0 is passed because getView inflates its own layout instead of relying on
        // ArrayAdapter's default binding.
        super(context, 0, objects);
        this.context = context;
        this.warsizeList = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return this.warsizeList.size();
    }
    @Override
    public WarSize getItem(int position) {
        return this.warsizeList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means a fresh row must be inflated; otherwise the holder cached on
        // the reused row is read back.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.list_item_war_size, parent, false);
            holder.name = convertView.findViewById(R.id.tv_li_war_size_name);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        WarSize warsize = getItem(position);

        holder.name.setText(warsize.getName());

        return convertView;
    }

}

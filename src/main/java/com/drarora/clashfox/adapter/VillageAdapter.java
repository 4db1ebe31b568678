package com.drarora.clashfox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Village;

import java.util.List;

/**
 * Drop-down rows of the village spinner: the village name and its role in the game. The text put
 * in the spinner field on selection is Village.toString(), i.e. the village name.
 */
public class VillageAdapter extends ArrayAdapter<Village> {

    public VillageAdapter(Context context, List<Village> villages) {
        super(context, R.layout.list_item_village, R.id.tv_li_village_name, villages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass fills the name from toString(); the role is added here.
        View view = super.getView(position, convertView, parent);
        TextView role = view.findViewById(R.id.tv_li_village_role);
        Village village = getItem(position);
        role.setText(village != null && village.getRoleInCOC() != null ? village.getRoleInCOC() : "");
        return view;
    }
}

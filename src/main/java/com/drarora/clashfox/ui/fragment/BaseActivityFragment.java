/*
 * Holds a list of recent clan activity entries in a vertical RecyclerView and shows a large grey
 * placeholder icon when that list is empty. onCreate caches the host, which must be a
 * RecentActivityActivity, and asks the database whether any recent activity is stored.
 * initResources then binds its views from the view field, so that field has to be assigned first.
 * updateList later replaces the adapter's contents for a given clan and relies on initResources
 * having already created adapter and ivEmpty.
 */
package com.drarora.clashfox.ui.fragment;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mikepenz.iconics.IconicsDrawable;
import com.drarora.clashfox.R;
import com.drarora.clashfox.adapter.RecentActivityRecyclerAdapter;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.RecentActivity;
import com.drarora.clashfox.persistence.DatabaseBackend;
import com.drarora.clashfox.typeface.ClashFont;
import com.drarora.clashfox.ui.activity.RecentActivityActivity;

import java.util.ArrayList;
import java.util.List;

public class BaseActivityFragment extends Fragment {

    public List<RecentActivity> activityList = new ArrayList<>();
    public boolean isRecentActivityAvailable;
    public View view;

    public RecyclerView recyclerView;
    public ImageView ivEmpty;
    public RecentActivityRecyclerAdapter adapter;
    public RecentActivityActivity activity;

    /**
     * Builds the adapter over activityList and picks the empty or filled state once. With no items
     * the placeholder is drawn at 200dp; otherwise it is set INVISIBLE, which keeps its layout
     * space.
     */
    public void initResources() {
        ivEmpty = view.findViewById(R.id.iv_empty);
        recyclerView = view.findViewById(R.id.rv_fr_recent_activity);
        adapter = new RecentActivityRecyclerAdapter(getActivity(), activityList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        if (adapter.getItemCount() == 0) {
            ivEmpty.setVisibility(View.VISIBLE);
            Drawable drawable = new IconicsDrawable(getActivity()).icon(ClashFont.Icon.cff_activity).color(getActivity().getResources().getColor(R.color.grey300)).sizeDp(200);
            ivEmpty.setImageDrawable(drawable);
        } else
            ivEmpty.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        activity = (RecentActivityActivity) getActivity();
        isRecentActivityAvailable = DatabaseBackend.getInstance(getActivity()).hasRecentActivity();
    }

    /**
     * A null clan makes the call a no-op and leaves the previous list on screen. Otherwise the
     * adapter is re-pointed at the clan, emptied, refilled from newList and redrawn, and then the
     * placeholder is checked again against the new count.
     */
    public void updateList(Clan clan, List<RecentActivity> newList) {
        if (clan != null) {
            adapter.setClan(clan);
            adapter.clear();
            adapter.addAll(newList);
            adapter.notifyDataSetChanged();
            if (adapter.getItemCount() == 0) {
                ivEmpty.setVisibility(View.VISIBLE);
                Drawable drawable = new IconicsDrawable(getActivity()).icon(ClashFont.Icon.cff_activity).color(getActivity().getResources().getColor(R.color.grey300)).sizeDp(200);
                ivEmpty.setImageDrawable(drawable);
            } else
                ivEmpty.setVisibility(View.INVISIBLE);
        }
    }
}

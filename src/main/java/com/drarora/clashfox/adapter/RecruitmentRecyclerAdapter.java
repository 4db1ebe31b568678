package com.drarora.clashfox.adapter;

import android.content.Context;

import com.drarora.clashfox.model.Recruitment;

import java.util.List;

/**
 * The recruitment posts of the recruitment screen's tabs: the browse-clan card list under the name
 * its fragments use, with the more icon (the close menu) shown when asked for.
 */
public class RecruitmentRecyclerAdapter extends BrowseClanRecyclerAdapter {

    public RecruitmentRecyclerAdapter(Context context, List<Recruitment> recruitmentList, boolean moreIconVisibility) {
        super(context, recruitmentList, moreIconVisibility);
    }

    public interface OnChildItemClickListener extends BrowseClanRecyclerAdapter.OnChildItemClickListener {
    }
}

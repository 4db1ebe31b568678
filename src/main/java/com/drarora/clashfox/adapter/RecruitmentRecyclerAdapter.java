package com.drarora.clashfox.adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.github.aakira.expandablelayout.Utils;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Recruitment;
import com.drarora.clashfox.utils.DisplayUtils;
import com.squareup.picasso.Picasso;

import java.util.Collection;
import java.util.List;

/**
 * The clan's own recruitment posts, one card each (the same card as the browse-clan list, without
 * ad rows). The more icon, shown only when asked for, opens the delete (close) menu; the game
 * button opens the clan in the game.
 */
public class RecruitmentRecyclerAdapter extends RecyclerView.Adapter<BrowseClanRecyclerAdapter.ViewHolder> {

    private Context mContext;
    private List<Recruitment> mRecruitmentList;
    private boolean moreIconVisibility;
    private OnChildItemClickListener listener;

    // Expanded state of each card by list index, kept because row views are reused.
    private SparseBooleanArray expandState = new SparseBooleanArray();

    public RecruitmentRecyclerAdapter(Context context, List<Recruitment> recruitmentList, boolean moreIconVisibility) {
        this.mContext = context;
        this.mRecruitmentList = recruitmentList;
        this.moreIconVisibility = moreIconVisibility;
    }

    /**
     * These only change the list. Callers notify the adapter themselves and call updateState to
     * reset the expand flags.
     */
    public synchronized void addAll(Collection<? extends Recruitment> list) {
        mRecruitmentList.addAll(list);
    }

    public synchronized void clear() {
        mRecruitmentList.clear();
    }

    @Override
    public int getItemCount() {
        return mRecruitmentList.size();
    }

    @Override
    public void onBindViewHolder(final BrowseClanRecyclerAdapter.ViewHolder vHolder, final int position) {
        final Recruitment recruitment = mRecruitmentList.get(position);

        vHolder.clanName.setText("" + recruitment.getClanName());
        vHolder.clanTag.setText(mContext.getString(R.string.recruitment_clan_tag)
                + ": " + "#" + recruitment.getClanTag());
        vHolder.clanLevel.setText(mContext.getString(R.string.recruitment_clan_level)
                + ": " + recruitment.getClanLevel());
        vHolder.thLevel.setText(mContext.getString(R.string.recruitment_th_level_hint)
                + ": " + recruitment.getThLevel());
        vHolder.league.setText(mContext.getString(R.string.recruitment_league_hint)
                + ": " + recruitment.getLeagueValue());

        vHolder.expLevel.setText(mContext.getString(R.string.recruitment_min_exp_level_hint)
                + ": " + recruitment.getMinExpLevel());
        vHolder.warStars.setText(mContext.getString(R.string.recruitment_min_war_stars_hint)
                + ": " + recruitment.getMinWarStars());
        vHolder.clanGamesPoints.setText(mContext.getString(R.string.recruitment_min_clan_games_points_hint)
                + ": " + recruitment.getMinClanGamesPoints());
        vHolder.minDonationAverage.setText(mContext.getString(R.string.recruitment_min_donation_average_hint)
                + ": " + recruitment.getMinDonationAverage());

        vHolder.preferredLanguage.setText(mContext.getString(R.string.recruitment_language)
                + ": " + DisplayUtils.getLanguageName(String.valueOf(recruitment.getPreferredLanguage())));
        vHolder.preferredLocation.setText(mContext.getString(R.string.recruitment_location)
                + ": " + recruitment.getPreferredLocation());
        vHolder.offeredPosition.setText(": " + Recruitment.Positions.values()[recruitment.getOfferedPosition()]);
        vHolder.instructions.setText(": " + recruitment.getInstructions());
        vHolder.dateAdded.setText(mContext.getString(R.string.recruitment_label_date_posted)
                + ": " + DisplayUtils.recentActivityTime(mContext, recruitment.getDateAdded().longValue()));
        vHolder.source.setText(mContext.getString(R.string.recruitment_label_post_source)
                + ": " + recruitment.getSource());

        Picasso.get()
                .load(recruitment.getClanBadgeUrl())
                .placeholder(R.drawable.badge_default)
                .error(R.drawable.badge_default)
                .fit()
                .centerCrop()
                .into(vHolder.clanBadge);

        vHolder.moreIcon.setVisibility(moreIconVisibility ? View.VISIBLE : View.INVISIBLE);
        vHolder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(mContext, view);
                popupMenu.getMenuInflater().inflate(R.menu.menu_list_item_recruitment, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.menu_li_recruitment_delete && listener != null) {
                            listener.onDeleteClicked(recruitment.getRecruitmentId());
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        vHolder.expandableLayout.setInRecyclerView(true);
        vHolder.expandableLayout.setInterpolator(Utils.createInterpolator(5));
        vHolder.expandableLayout.setExpanded(expandState.get(position));
        vHolder.expandableLayout.setListener(new ExpandableLayoutListenerAdapter() {
            @Override
            public void onPreOpen() {
                expandState.put(position, true);
                vHolder.moreButton.setText(mContext.getResources().getString(R.string.btn_text_less));
            }

            @Override
            public void onPreClose() {
                expandState.put(position, false);
                vHolder.moreButton.setText(mContext.getResources().getString(R.string.btn_text_more));
            }
        });
        vHolder.moreButton.setText(mContext.getResources().getString(
                expandState.get(position) ? R.string.btn_text_less : R.string.btn_text_more));
        vHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vHolder.expandableLayout.toggle();
            }
        });

        vHolder.gameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onViewInGameClicked(recruitment.getClanTag());
            }
        });
    }

    @Override
    public BrowseClanRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_recruitment, viewGroup, false);
        return new BrowseClanRecyclerAdapter.ViewHolder(view);
    }

    public void setListener(OnChildItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Collapses every card: one false flag per list index.
     */
    public synchronized void updateState(List<Recruitment> recruitmentList) {
        expandState.clear();
        for (int i = 0; i < recruitmentList.size(); i++) {
            expandState.append(i, false);
        }
    }

    public interface OnChildItemClickListener {
        void onDeleteClicked(long recruitmentId);

        /**
         * The clan tag is passed as stored, without the "#" that is added only for display.
         */
        void onViewInGameClicked(String clanTag);
    }
}

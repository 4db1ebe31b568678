/*
 * Shows recruitment posts in a RecyclerView with native ad rows mixed in by the
 * NativeAdsRecyclerAdapter base class, whose ad size, frequency and unique request count are read
 * from Firebase Remote Config at construction. RecyclerView positions include the ad rows, so each
 * lookup into mRecruitmentList and into the expandState map goes through
 * convertAdPosition2OrgPosition. Each recruitment row has a collapsible details section whose open
 * or closed state is stored per list index, so recycled views reopen correctly, and updateState
 * resets those states for a new list. The overflow delete option and the in-game button read the
 * bound Recruitment from view tags and pass its id or clan tag to the OnChildItemClickListener.
 */
package com.drarora.clashfox.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAdView;
import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.github.aakira.expandablelayout.Utils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Recruitment;
import com.drarora.clashfox.utils.DisplayUtils;
import com.squareup.picasso.Picasso;

import java.util.Collection;
import java.util.List;

public class BrowseClanRecyclerAdapter extends NativeAdsRecyclerAdapter {

    private static final String TAG = "BrowseClanRecyclerAdapter";

    // list of recruitments loaded by the app
    private List<Recruitment> mRecruitmentList;

    /**
     * Set once in the constructor and applied to each row's overflow icon on every bind.
     */
    private boolean moreIconVisibility = false;

    // listener
    private OnChildItemClickListener listener;

    // this is to handle the expanded state of each item in the recycler view
    // this is to automatically handle collapsing and expansion of all items
    // on scrolling since we have reused all item views, have to retain the
    // state of each item using a sparse array.
    private SparseBooleanArray expandState = new SparseBooleanArray();

    public BrowseClanRecyclerAdapter(
            Context context,
            List<Recruitment> recruitmentList,
            boolean moreIconVisibility
    ) {
        // The base class receives the context; the mContext used while binding is inherited from
        // it.
        super(context);
        this.mRecruitmentList = recruitmentList;
        this.moreIconVisibility = moreIconVisibility;
        // NativeAdView.Type.valueOf throws IllegalArgumentException for any ad_size_browse_clan
        // value that is not exactly a constant name. The two long values are narrowed to int.
        setupNativeAdsManager(
                context,
                NativeAdView.Type.valueOf(FirebaseRemoteConfig.getInstance().getString("ad_size_browse_clan")),
                "YOUR_NATIVE_AD_PLACEMENT_ID",
                (int) FirebaseRemoteConfig.getInstance().getLong("ad_frequency_browse_clan"),
                (int) FirebaseRemoteConfig.getInstance().getLong("unique_ad_requests_browse_clan")
        );
    }

    /**
     * These mutators lock on the adapter and change the shared list without notifying
     * RecyclerView, so the caller must follow with a notify call, and with updateState when
     * indexes shift.
     */
    public synchronized void add(Recruitment recruitment) {
        mRecruitmentList.add(recruitment);
    }

    public synchronized void addAll(Collection<? extends Recruitment> list) {
        mRecruitmentList.addAll(list);
    }

    public synchronized void clear() {
        mRecruitmentList.clear();
    }

    @Override
    public int getItemCount() {
        // The base class computes the count from the recruitment list, so the total includes the
        // ad rows.
        return super.getItemCount(mRecruitmentList);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int i) {
        // view type 100 is the native ad row
        if (holder.getItemViewType() == TYPE_FB_NATIVE_ADS) {
            // Ad rows are bound entirely by the base class and skip all recruitment logic.
            super.onBindAdViewHolder(holder, mContext);
            return;
        }

        // Every other view type was created as a ViewHolder in onCreateViewHolder, so this cast
        // holds.
        final ViewHolder vHolder = (ViewHolder) holder;

        // i counts ad rows too; the converted value is the index into mRecruitmentList.
        final Recruitment recruitment = mRecruitmentList.get(convertAdPosition2OrgPosition(i));

        vHolder.clanName.setText("" + recruitment.getClanName());

        // Each line is a label string, a colon and the value; for example, a clan level of 8 shows
        // as the level label followed by : 8.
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
        // The offered position is used as an ordinal index into Recruitment.Positions, so it must
        // lie between 0 and the number of constants minus one, or the array access throws.
        vHolder.offeredPosition.setText(": " + Recruitment.Positions.values()[recruitment.getOfferedPosition()]);
        vHolder.instructions.setText(": " + recruitment.getInstructions());
        // longValue is called on the returned object, so a null date added throws
        // NullPointerException.
        vHolder.dateAdded.setText(mContext.getString(R.string.recruitment_label_date_posted)
                + ": " + DisplayUtils.recentActivityTime(mContext, recruitment.getDateAdded().longValue()));
        vHolder.source.setText(mContext.getString(R.string.recruitment_label_post_source)
                + ": " + recruitment.getSource());

        // The default badge shows while the image loads and also when the URL fails to load.
        Picasso.get()
                .load(recruitment.getClanBadgeUrl())
                .placeholder(R.drawable.badge_default)
                .error(R.drawable.badge_default)
                .fit()
                .centerCrop()
                .into(vHolder.clanBadge);

        vHolder.moreIcon.setVisibility((moreIconVisibility) ? View.VISIBLE : View.INVISIBLE);
        // A new listener is set on every bind. It reads the Recruitment from the tag set at the
        // end of this method, not from the enclosing variable, so it matches whatever row the
        // holder shows when tapped.
        vHolder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Recruitment recruitment = (Recruitment) view.getTag();
                PopupMenu popupMenu = new PopupMenu(mContext, view);
                popupMenu.getMenuInflater().inflate(R.menu.menu_list_item_recruitment, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_li_recruitment_delete:
                                // Only delete is handled; any other menu id does nothing and still
                                // returns true.
                                if (listener != null)
                                    listener.onDeleteClicked(recruitment.getRecruitmentId());
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        vHolder.expandableLayout.setInRecyclerView(true);
        vHolder.expandableLayout.setInterpolator(Utils.createInterpolator(5));
        // SparseBooleanArray.get returns false for a key never stored, so rows with no saved state
        // start collapsed.
        vHolder.expandableLayout.setExpanded(expandState.get(convertAdPosition2OrgPosition(i)));
        // The listener records open or close for this row's list index and switches the button
        // between the less and more texts. It captures i from this bind, and a fresh listener
        // replaces it on every rebind.
        vHolder.expandableLayout.setListener(new ExpandableLayoutListenerAdapter() {
            @Override
            public void onPreOpen() {
                expandState.put(convertAdPosition2OrgPosition(i), true);
                vHolder.moreButton.setText(mContext.getResources().getString(R.string.btn_text_less));
            }

            @Override
            public void onPreClose() {
                expandState.put(convertAdPosition2OrgPosition(i), false);
                vHolder.moreButton.setText(mContext.getResources().getString(R.string.btn_text_more));
            }
        });
        // The button text is also set from the stored state here, because the listener only runs
        // when the state changes.
        vHolder.moreButton.setText(mContext.getResources().getString(
                expandState.get(convertAdPosition2OrgPosition(i)) ? R.string.btn_text_less : R.string.btn_text_more));
        vHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vHolder.expandableLayout.toggle();
            }
        });

        // Like the overflow icon, this reads the Recruitment from the tag set below and passes its
        // clan tag on.
        vHolder.gameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Recruitment recruitment = (Recruitment) view.getTag();
                if (listener != null)
                    listener.onViewInGameClicked(recruitment.getClanTag());
            }
        });

        // The tags are set after the listeners, which is fine because both listeners read them
        // only at click time.
        vHolder.moreIcon.setTag(recruitment);
        vHolder.gameButton.setTag(recruitment);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Any type other than the ad type gets the recruitment row layout; ad rows are built by
        // the base class.
        if (viewType != TYPE_FB_NATIVE_ADS) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_recruitment, viewGroup, false);
            final ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }
        return super.onCreateAdViewHolder(viewGroup);
    }

    // setter
    public void setListener(OnChildItemClickListener listener) {
        this.listener = listener;
    }

    // updating the state
    public synchronized void updateState(List<Recruitment> recruitmentList) {
        // Discards every stored state and marks indexes 0 through size minus one as collapsed; a
        // list of 3 gives keys 0, 1 and 2, all false. Only the list's size is used, not its
        // contents.
        expandState.clear();
        for (int i = 0; i < recruitmentList.size(); i++) {
            expandState.append(i, false);
        }
    }

    // view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public ImageView clanBadge;
        public TextView clanName;
        public TextView clanTag;
        public TextView clanLevel;
        public TextView thLevel;
        public TextView league;
        public TextView expLevel;
        public TextView warStars;
        public TextView clanGamesPoints;
        public TextView minDonationAverage;
        public TextView preferredLanguage;
        public TextView preferredLocation;
        public TextView offeredPosition;
        public TextView instructions;
        public TextView dateAdded;
        public TextView source;
        public ImageView moreIcon;
        public ExpandableLinearLayout expandableLayout;
        public Button moreButton;
        public Button gameButton;

        /**
         * Each child view is looked up once per holder, so binding never searches the view tree.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            clanBadge = view.findViewById(R.id.iv_li_recruitment_clan_badge);
            clanName = view.findViewById(R.id.tv_li_recruitment_clan_name);
            clanTag = view.findViewById(R.id.tv_li_recruitment_clan_tag);
            clanLevel = view.findViewById(R.id.tv_li_recruitment_clan_level);
            thLevel = view.findViewById(R.id.tv_li_recruitment_th_level);
            league = view.findViewById(R.id.tv_li_recruitment_league);
            expLevel = view.findViewById(R.id.tv_li_recruitment_minimum_exp_level);
            warStars = view.findViewById(R.id.tv_li_recruitment_minimum_war_stars);
            clanGamesPoints = view.findViewById(R.id.tv_li_recruitment_minimum_clan_games_points);
            minDonationAverage = view.findViewById(R.id.tv_li_recruitment_minimum_donation_average);
            preferredLanguage = view.findViewById(R.id.tv_li_recruitment_preferred_language);
            preferredLocation = view.findViewById(R.id.tv_li_recruitment_preferred_location);
            offeredPosition = view.findViewById(R.id.tv_li_recruitment_offered_position);
            instructions = view.findViewById(R.id.tv_li_recruitment_instructions);
            dateAdded = view.findViewById(R.id.tv_li_recruitment_date_added);
            source = view.findViewById(R.id.tv_li_recruitment_source);
            moreIcon = view.findViewById(R.id.iv_li_recruitment_more_icon);
            expandableLayout = view.findViewById(R.id.expl_li_recruitment);
            moreButton = view.findViewById(R.id.btn_li_recruitment_more);
            gameButton = view.findViewById(R.id.btn_li_recruitment_add);
        }
    }

    /**
     * onDeleteClicked receives the recruitment's id, and onViewInGameClicked receives its clan tag
     * as returned by getClanTag, without the # that the row display adds.
     */
    public interface OnChildItemClickListener {
        void onDeleteClicked(long recruitmentId);

        void onViewInGameClicked(String clanTag);
    }
}

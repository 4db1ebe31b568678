/*
 * Shows the current clan war for the account held by the hosting WarFieldsActivity: a zoomable
 * header with both clans' details and the war timing, above a list of war bases that a two-tab
 * segment switches between enemy and own bases. onCreateView inflates the layout, and
 * onActivityCreated then looks up the views, builds the adapter and fills everything through
 * updateFragmentUI. The tab handler and updateFragmentUI read activity → account → clan → war and
 * stop silently at the first null. Row clicks open DialogUtils dialogs, and booking and hint
 * results come back through the perform… methods, which forward each action to the activity as a
 * request.
 */
package com.drarora.clashfox.ui.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ecloud.pulltozoomview.PullToZoomListViewEx;
import com.mikepenz.iconics.IconicsDrawable;
import com.drarora.clashfox.R;
import com.drarora.clashfox.adapter.BookingsRecyclerAdapter;
import com.drarora.clashfox.adapter.WarBaseAdapter;
import com.drarora.clashfox.listener.OnTabSelectListener;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Base;
import com.drarora.clashfox.model.Booking;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.Hint;
import com.drarora.clashfox.model.War;
import com.drarora.clashfox.typeface.ClashFont;
import com.drarora.clashfox.ui.activity.WarFieldsActivity;
import com.drarora.clashfox.ui.widget.SegmentTabLayout;
import com.drarora.clashfox.utils.DialogUtils;
import com.drarora.clashfox.utils.DisplayUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class WarFieldsFragment extends Fragment {

    /**
     * Log tag used by the list-size and activity-check messages below.
     */
    private static final String TAG = "WarFieldsFragment";

    /**
     * Null until setupPullZoomView runs, so changeBaseContentUI and updateContentUI do nothing
     * before then. Its own flag decides which side updateContentUI reloads.
     */
    private WarBaseAdapter adapter;
    /**
     * Captured once in onCreate and read by the tab handler and updateFragmentUI. The click
     * handlers and perform… methods call getActivity() again instead.
     */
    private WarFieldsActivity activity;
    /**
     * Starts empty and is handed to the adapter at creation. Later it is reassigned to one of the
     * war's lists before the adapter is cleared and refilled from it.
     */
    private List<Base> baseList = new ArrayList<>();

    /**
     * Root view from onCreateView. setupPullZoomView finds the list, FAB and tab segment in it, so
     * it must not run before inflation.
     */
    private View view;
    private View headView;
    private View zoomView;
    private FloatingActionButton fab;

    private PullToZoomListViewEx listView;
    ///War Base host views
    private ImageView backdrop;
    private ImageView ivEnemyClanBadge;
    private ImageView ivMyClanBadge;
    private ImageView ivEnemyClanDotTag;
    private ImageView ivEnemyClanDotLevel;
    private ImageView ivEnemyClanDotLocation;
    private ImageView ivMyClanDotTag;
    private ImageView ivMyClanDotLevel;
    private ImageView ivMyClanDotLocation;

    private SegmentTabLayout segmentTabLayout;

    private TextView tvMyClanName;
    private TextView tvMyClanTag;
    private TextView tvMyClanLevel;
    private TextView tvMyClanLocation;
    private TextView tvEnemyClanName;
    private TextView tvEnemyClanTag;
    private TextView tvEnemyClanLevel;
    private TextView tvEnemyClanLocation;
    private TextView tvWarSize;
    private TextView tvWarTime;
    private TextView tvWarEndTime;

    /**
     * Takes no arguments and puts nothing in a Bundle. All data is read from the host activity at
     * setup time.
     */
    public static WarFieldsFragment newInstance() {
        return new WarFieldsFragment();
    }

    /**
     * Binds every header view, creates the adapter, and wires the FAB and the tab segment. It then
     * sizes the header and ends by filling the UI from the current war. It runs once per
     * onActivityCreated.
     */
    private void setupPullZoomView() {

        listView = view.findViewById(R.id.pullzoom_lv_war_fields);

        headView = listView.getHeaderView();
        zoomView = listView.getZoomView();

        backdrop = zoomView.findViewById(R.id.iv_ac_war_fields_zoom_view);
        // fit() scales the backdrop to the ImageView's measured size, so Picasso defers the load
        // until the view has been laid out.
        Picasso.get().load(DisplayUtils.getDetailsBackdropDrawable()).fit().into(backdrop);

        ivMyClanBadge = headView.findViewById(R.id.iv_fr_war_fields_your_clan_badge);
        tvMyClanName = headView.findViewById(R.id.tv_fr_war_fields_your_clan_name);
        tvMyClanTag = headView.findViewById(R.id.tv_fr_war_fields_your_clan_tag);
        tvMyClanLevel = headView.findViewById(R.id.tv_fr_war_fields_your_clan_level);
        tvMyClanLocation = headView.findViewById(R.id.tv_fr_war_fields_your_clan_location);

        ivEnemyClanBadge = headView.findViewById(R.id.iv_fr_war_fields_enemy_clan_badge);
        tvEnemyClanName = headView.findViewById(R.id.tv_fr_war_fields_enemy_clan_name);
        tvEnemyClanTag = headView.findViewById(R.id.tv_fr_war_fields_enemy_clan_tag);
        tvEnemyClanLevel = headView.findViewById(R.id.tv_fr_war_fields_enemy_clan_level);
        tvEnemyClanLocation = headView.findViewById(R.id.tv_fr_war_fields_enemy_clan_location);

        ivMyClanDotTag = headView.findViewById(R.id.iv_fr_war_fields_your_dot_tag);
        ivMyClanDotLevel = headView.findViewById(R.id.iv_fr_war_fields_your_dot_level);
        ivMyClanDotLocation = headView.findViewById(R.id.iv_fr_war_fields_your_dot_location);
        ivEnemyClanDotTag = headView.findViewById(R.id.iv_fr_war_fields_enemy_dot_tag);
        ivEnemyClanDotLevel = headView.findViewById(R.id.iv_fr_war_fields_enemy_dot_level);
        ivEnemyClanDotLocation = headView.findViewById(R.id.iv_fr_war_fields_enemy_dot_location);

        tvWarSize = headView.findViewById(R.id.tv_war_fields_zoom_headview_warsize);
        tvWarTime = headView.findViewById(R.id.tv_war_fields_zoom_headview_wartime);
        tvWarEndTime = headView.findViewById(R.id.tv_war_fields_zoom_headview_endtime);

        // The adapter is created over the current baseList, which is empty on first setup, and
        // every row action goes to baseChildItemClickListener.
        adapter = new WarBaseAdapter(getActivity(), baseList, true);
        adapter.setListener(baseChildItemClickListener);
        listView.setAdapter(adapter);

        fab = view.findViewById(R.id.fab_fr_war_fields);

        // Builds a color list with a single entry so the FAB background is tinted with
        // colorPrimary.
        ColorStateList colorStateList = new ColorStateList(new int[][]{{0}}, new int[]{getResources().getColor(R.color.colorPrimary)});
        fab.setBackgroundTintList(colorStateList);
        fab.setImageResource(R.drawable.ic_paperclip_filled_tool);

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The fragment may already be detached when the click arrives, so the activity is
                // fetched and null-checked here rather than taken from the field.
                WarFieldsActivity activity = (WarFieldsActivity) getActivity();
                if (activity != null) {
                    activity.gotoBookingsScreen();
                }
            }
        });

        ///Setup TabLayout
        segmentTabLayout = view.findViewById(R.id.base_segment);
        // Tab titles come from the string array. Only positions 0 and 1 are handled below, so any
        // further tab selects nothing.
        String[] array = getResources().getStringArray(R.array.war_field_segments);
        segmentTabLayout.setTabData(array);
        segmentTabLayout.setOnTabSelectListener(new OnTabSelectListener() {

            @Override
            public void onTabReselect(int position) {

                // Reselecting the current tab only logs, so the list keeps its contents.
                Log.w("onTabReselect", "position = " + position);
            }

            @Override
            public void onTabSelect(int position) {

                Log.i("onTabSelect", "position = " + position);
                War war;
                // Position 0 shows enemy bases (own = false) and position 1 shows own bases. Both
                // walk the same activity → account → clan → war chain and do nothing if any link
                // is null.
                switch (position) {

                    case 0:
                        if (activity != null) {
                            Account account = activity.getAccount();
                            if (account != null) {
                                Clan clan = account.getClan();
                                if (clan != null) {
                                    war = clan.getWar();
                                    if (war != null) {
                                        changeBaseContentUI(war, false);
                                    }
                                }
                            }
                        }
                        break;
                    case 1:// Your Bases
                        if (activity != null) {
                            Account account = activity.getAccount();
                            if (account != null) {
                                Clan clan = account.getClan();
                                if (clan != null) {
                                    war = clan.getWar();
                                    if (war != null) {
                                        changeBaseContentUI(war, true);
                                    }
                                }
                            }
                        }
                        break;
                }

            }
        });

        // Screen size is read from the default display. Only the width is used for the header.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenHeight = dm.heightPixels;
        int mScreenWidth = dm.widthPixels;
        // Header keeps a 9:5 aspect ratio
        AbsListView.LayoutParams localObject = new AbsListView.LayoutParams(mScreenWidth, (int) (5.0F * (mScreenWidth / 9.0F)));
        // Example: on a 1080-px-wide screen the height is 5 × (1080 / 9) = 600 px. The float
        // division keeps widths not divisible by 9 from losing precision before the int cast.
        listView.setHeaderLayoutParams(localObject);
        ///setup all UI
        updateFragmentUI();
    }

    /**
     * Switches the list to one side of the war. own = true puts the adapter in own mode with the
     * ab views hidden and loads the own bases. false loads the enemy bases with them shown. war
     * must be non-null, and nothing happens while the adapter is null.
     */
    public void changeBaseContentUI(War war, boolean own) {

        if (adapter != null) {
            if (own) {
                adapter.setOwn(true);
                adapter.setAbVisibility(false);
                baseList = war.getOwnWarBases();
                // The war's list must be non-null, since size() is called on it here and addAll
                // reads it below.
                Log.e(TAG, "changeBaseContentUI : Own List size " + baseList.size());
            } else {
                adapter.setOwn(false);
                adapter.setAbVisibility(true);
                baseList = war.getEnemyWarBases();
                Log.e(TAG, "changeBaseContentUI : Enemy List size " + baseList.size());
            }
            // Clearing before addAll keeps repeated tab switches from stacking the two sides
            // together. notifyDataSetChanged redraws the rows.
            adapter.clear();
            adapter.addAll(baseList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup happens here because by now onCreateView has set view and the fragment is
        // attached, so getActivity() and getResources() are usable.
        setupPullZoomView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a WarFieldsActivity, otherwise this cast throws. If getActivity()
        // returns null here, the field stays null and the field-based refreshes skip their work.
        activity = (WarFieldsActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_war_fields, container, false);
        return view;
    }

    /**
     * Handles the four per-row actions raised by WarBaseAdapter: booking, hinting, and viewing
     * booking or hint lists.
     */
    private WarBaseAdapter.OnBaseChildItemClickListener baseChildItemClickListener = new WarBaseAdapter.OnBaseChildItemClickListener() {

        @Override
        public void onBaseBookClicked(final Base base) {

            // Opens the booking dialog for this base with the fragment passed as the dialog's
            // target.
            DialogUtils.showBookingDialog(getActivity(), WarFieldsFragment.this, base);
        }

        @Override
        public void onBookingCountClicked(View iv_count, Base base) {

            WarFieldsActivity activity = (WarFieldsActivity) getActivity();
            if (activity != null) {
                Log.e(TAG, "WarFieldsActivity : NOT NULL ");
                Account account = activity.getAccount();
                if (account != null) {
                    // The bookings dialog opens only when the base reports at least one booking,
                    // otherwise a toast is shown. Its delete, edit and review actions come back
                    // through bookingItemCallback.
                    if (base.getBookingCount() > 0) {
                        DialogUtils.showAllBookingsDialog(getActivity(), bookingItemCallback, base, account, true);
                    } else {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_no_booking_found_error_text), Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }

        @Override
        public void onHintCountClicked(View iv_hint, Base base) {

            WarFieldsActivity activity = (WarFieldsActivity) getActivity();
            if (activity != null) {
                Log.e(TAG, "WarFieldsActivity : NOT NULL ");
                Account account = activity.getAccount();
                if (account != null) {
                    // Same rule as for bookings: a hint count of 0 shows a toast instead. The
                    // hints dialog receives the fragment itself rather than a callback object.
                    if (base.getHintCount() > 0) {
                        DialogUtils.showAllHintsDialog(getActivity(), WarFieldsFragment.this, base, account, true);
                    } else {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_no_hint_found_error_text), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public void onHintMakeClicked(Base base) {

            // Opens the hint-creation dialog for this base with the fragment passed as the target.
            DialogUtils.showHintDialog(getActivity(), WarFieldsFragment.this, base);
        }
    };

    /**
     * Forwards a new booking to the activity as a request. If the fragment is detached, the action
     * is dropped without notice. Each perform… method below follows the same pattern.
     */
    public void performBookingAction(int baseId, String bookingPlan, int starCount, int clanLevel) {

        WarFieldsActivity activity = (WarFieldsActivity) getActivity();
        if (activity != null) {
            Log.e(TAG, "WarFieldsActivity : NOT NULL ");
            activity.sendBookBaseRequest(baseId, bookingPlan, starCount, clanLevel);
        }
    }

    /**
     * Sends the approval decision for an existing booking, identified by its long id.
     */
    public void performBookingApproveAction(long bookingId, int approvalType, String approvalNote) {

        WarFieldsActivity activity = (WarFieldsActivity) getActivity();
        if (activity != null) {
            Log.e(TAG, "WarFieldsActivity : NOT NULL ");
            activity.sendBookApproveRequest(bookingId, approvalType, approvalNote);
        }
    }

    /**
     * Passes the whole Booking object, not just its id, to the activity's delete request.
     */
    public void performBookingDeleteAction(Booking booking) {

        WarFieldsActivity activity = (WarFieldsActivity) getActivity();
        if (activity != null) {
            Log.e(TAG, "WarFieldsActivity : NOT NULL ");
            activity.sendBookBaseDeleteRequest(booking);
        }
    }

    /**
     * When called from bookingCallback, bookingBaseId carries the basePosition value reported by
     * the edit dialog.
     */
    public void performBookingEditAction(long bookingId, int bookingType, String bookingNote, int bookingBaseId, int bookingStarCount, int bookingClanLevel) {

        WarFieldsActivity activity = (WarFieldsActivity) getActivity();
        if (activity != null) {
            Log.e(TAG, "WarFieldsActivity : NOT NULL ");
            activity.sendBookBaseUpdateRequest(bookingId, bookingType, bookingNote, bookingBaseId, bookingStarCount, bookingClanLevel);
        }
    }

    /**
     * Sends a hint creation request for the base. The text arrives in the parameter named
     * bookingPlan and is passed on unchanged.
     */
    public void performHintAction(int baseId, String bookingPlan) {

        WarFieldsActivity activity = (WarFieldsActivity) getActivity();
        if (activity != null) {
            Log.e(TAG, "WarFieldsActivity : NOT NULL ");
            activity.sendHintCreateRequest(baseId, bookingPlan);
        }
    }

    /**
     * Passes the whole Hint object to the activity's delete request.
     */
    public void performHintDeleteAction(Hint hint) {

        WarFieldsActivity activity = (WarFieldsActivity) getActivity();
        if (activity != null) {
            Log.e(TAG, "WarFieldsActivity : NOT NULL ");
            activity.sendHintDeleteRequest(hint);
        }
    }

    /**
     * Sends the Hint object as edited to the activity's update request.
     */
    public void performHintEditAction(Hint hint) {

        WarFieldsActivity activity = (WarFieldsActivity) getActivity();
        if (activity != null) {
            Log.e(TAG, "WarFieldsActivity : NOT NULL ");
            activity.sendHintUpdateRequest(hint);
        }
    }

    /**
     * Given to the all-bookings dialog. Delete goes straight to a request, while edit and review
     * open a further dialog whose result returns through bookingCallback.
     */
    private BookingsRecyclerAdapter.BookingItemCallback bookingItemCallback = new BookingsRecyclerAdapter.BookingItemCallback() {

        @Override
        public void onItemDeleteClicked(Booking booking) {

            performBookingDeleteAction(booking);
        }

        @Override
        public void onItemEditClicked(Booking booking) {

            DialogUtils.showBookingUpdateDialog(getActivity(), bookingCallback, booking);
        }

        @Override
        public void onItemReviewClicked(Booking booking) {

            DialogUtils.showBookingApproveDialog(getActivity(), bookingCallback, booking);
        }
    };

    /**
     * Receives the results of the booking update and approval dialogs and turns each into the
     * matching activity request.
     */
    private BookingsRecyclerAdapter.BookingCallback bookingCallback = new BookingsRecyclerAdapter.BookingCallback() {

        @Override
        public void onBookingEdited(long bookingId, int bookingType, String bookingNote, int basePosition, int starCount, int clanLevel) {

            performBookingEditAction(bookingId, bookingType, bookingNote, basePosition, starCount, clanLevel);
        }

        @Override
        public void onBookingApproved(long bookingId, int approvedType, String approvedNote) {

            performBookingApproveAction(bookingId, approvedType, approvedNote);
        }
    };

    /**
     * Reloads the list from a new War while keeping the side currently shown, as read from
     * adapter.isOwn(). Unlike changeBaseContentUI, it leaves the ab visibility as it is.
     */
    public void updateContentUI(War war) {

        if (adapter != null) {
            if (adapter.isOwn()) {
                baseList = war.getOwnWarBases();
                Log.e(TAG, "updateContentUI : Own List size " + baseList.size());
            } else {
                baseList = war.getEnemyWarBases();
                Log.e(TAG, "updateContentUI : Enemy List size " + baseList.size());
            }
            adapter.clear();
            adapter.addAll(baseList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes both the header and the list from the activity's current war. It is called at the
     * end of setup and is public so callers can refresh after the data changes. It does nothing if
     * any link in the chain is null.
     */
    public void updateFragmentUI() {

        if (activity != null) {
            Log.e(TAG, "WarFieldsActivity : NOT NULL ");
            Account account = activity.getAccount();
            if (account != null) {
                Clan clan = account.getClan();
                if (clan != null) {
                    War war = clan.getWar();
                    if (war != null) {

                        updateHeadviewUI(clan, war);
                        updateContentUI(war);
                    }
                }
            }
        }
    }

    /**
     * Needs the header views bound by setupPullZoomView, since every view field is dereferenced
     * without a check.
     */
    public void updateHeadviewUI(Clan clan, War war) {

        // The badge is requested only for a non-empty URL, so an empty one leaves the view as it
        // was. Loaded images are scaled down to fit 64×64 px, and failures show the default badge.
        if (!TextUtils.isEmpty(clan.getBadgeUrl()))
            Picasso.get().load(clan.getBadgeUrl())
                    .placeholder(R.drawable.badge_default)
                    .error(R.drawable.badge_default)
                    .resize(64, 64)
                    .centerInside()
                    .into(ivMyClanBadge);

        if (!TextUtils.isEmpty(war.getEnemyClanBadgeUrl()))
            Picasso.get().load(war.getEnemyClanBadgeUrl())
                    .placeholder(R.drawable.badge_default)
                    .error(R.drawable.badge_default)
                    .resize(64, 64)
                    .centerInside()
                    .into(ivEnemyClanBadge);

        // Six-dp circle markers sit beside the header rows, green for your clan and pink for the
        // enemy clan.
        ivMyClanDotTag.setImageDrawable(new IconicsDrawable(getActivity())
                .icon(ClashFont.Icon.cff_circle)
                .color(getActivity().getResources().getColor(R.color.app_green))
                .sizeDp(6));

        ivMyClanDotLevel.setImageDrawable(new IconicsDrawable(getActivity())
                .icon(ClashFont.Icon.cff_circle)
                .color(getActivity().getResources().getColor(R.color.app_green))
                .sizeDp(6));

        ivMyClanDotLocation.setImageDrawable(new IconicsDrawable(getActivity())
                .icon(ClashFont.Icon.cff_circle)
                .color(getActivity().getResources().getColor(R.color.app_green))
                .sizeDp(6));

        ivEnemyClanDotTag.setImageDrawable(new IconicsDrawable(getActivity())
                .icon(ClashFont.Icon.cff_circle)
                .color(getActivity().getResources().getColor(R.color.app_pink))
                .sizeDp(6));

        ivEnemyClanDotLevel.setImageDrawable(new IconicsDrawable(getActivity())
                .icon(ClashFont.Icon.cff_circle)
                .color(getActivity().getResources().getColor(R.color.app_pink))
                .sizeDp(6));

        ivEnemyClanDotLocation.setImageDrawable(new IconicsDrawable(getActivity())
                .icon(ClashFont.Icon.cff_circle)
                .color(getActivity().getResources().getColor(R.color.app_pink))
                .sizeDp(6));

        // Concatenating with "" turns each value into text before it is set.
        tvMyClanName.setText("" + clan.getClanName());
        tvMyClanTag.setText("#" + clan.getClanTag());
        // The level line is the localized label followed directly by the number, with no separator
        // added here.
        tvMyClanLevel.setText(getContext().getString(R.string.war_label_my_clan_level) + clan.getClanLevel());
        tvMyClanLocation.setText("" + clan.getClanLocation());

        tvEnemyClanName.setText("" + war.getEnemyClanName());
        tvEnemyClanTag.setText("#" + war.getEnemyClanTag());
        tvEnemyClanLevel.setText(getContext().getString(R.string.war_label_enemy_clan_level) + war.getEnemyClanLevel());
        tvEnemyClanLocation.setText("" + war.getEnemyClanLocation());

        // The same size is printed on both sides, zero-padded to two digits: size 5 gives "05 VS
        // 05" and size 15 gives "15 VS 15".
        tvWarSize.setText(String.format("%02d VS %02d", war.getWarSize(), war.getWarSize()));
        tvWarTime.setText("" + DisplayUtils.warTime(getActivity(), war.getWarStartTime()));

        // States are matched ignoring case. Any other value leaves the end-time view's background
        // and text unchanged, and getWarState must be non-null.
        if (war.getWarState().equalsIgnoreCase("preparation")) {
            tvWarEndTime.setBackgroundResource(R.drawable.bg_preparation_day);
            // During preparation, the preparation start time is passed in and
            // getPreparationEndTime returns the text shown.
            tvWarEndTime.setText("" + DisplayUtils.getPreparationEndTime(getActivity(), war.getPreparationStartTime()));
        } else if (war.getWarState().equalsIgnoreCase("inWar")) {
            tvWarEndTime.setBackgroundResource(R.drawable.bg_war_day);
            tvWarEndTime.setText("" + DisplayUtils.getWarEndTime(getActivity(), war.getWarEndTime()));
        } else if (war.getWarState().equalsIgnoreCase("warEnded")) {
            tvWarEndTime.setBackgroundResource(R.drawable.bg_war_end);
            // An ended war uses the same end-time text as "inWar" and differs only in background.
            tvWarEndTime.setText("" + DisplayUtils.getWarEndTime(getActivity(), war.getWarEndTime()));
        }
    }
}

/*
 * Fills a list with one row per Booking, drawn from the list_item_all_booking layout. getView
 * reuses rows through a ViewHolder kept in the view's tag. It looks up the booker and reviewer in
 * the clan of the account given by setAccount, and shows stars, base number and approval state. It
 * also wires a popup menu whose review, edit and delete items are forwarded to the callback given
 * by setListener. The booking list is shared with ArrayAdapter through the constructor, and the
 * account and callback are read at bind or click time, so both should be set before rows are
 * shown.
 */
package com.drarora.clashfox.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.view.BezelImageView;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Booking;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.Profile;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.model.War;
import com.drarora.clashfox.typeface.ClashFont;
import com.drarora.clashfox.utils.DisplayUtils;
import com.squareup.picasso.Picasso;

import java.util.Collection;
import java.util.List;

public class AllBookingsAdapter extends ArrayAdapter<Booking> {
    private static final String TAG = AllBookingsAdapter.class.getSimpleName();

    private Context context;
    private List<Booking> bookingList;
    private BookingsRecyclerAdapter.BookingItemCallback listener;
    private Account mAccount;
    private LayoutInflater inflater;

    /**
     * Hands the same list to ArrayAdapter with a zero resource id; that id goes unused because
     * getView inflates its own layout.
     */
    public AllBookingsAdapter(Context context, List<Booking> bookingList) {
        super(context, 0, bookingList);
        this.context = context;
        this.bookingList = bookingList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void addAll(Collection<? extends Booking> collection) {
        bookingList.addAll(collection);
    }

    @Override
    public void clear() {
        bookingList.clear();
    }

    @Override
    public int getCount() {
        return bookingList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are looked up once and cached in a new ViewHolder; rows recovered from the tag
        // skip these findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.list_item_all_booking, parent, false);
            holder.userAvatar = convertView.findViewById(R.id.iv_li_booking_user_avatar);
            holder.userName = convertView.findViewById(R.id.tv_li_booking_user_name);
            holder.userTag = convertView.findViewById(R.id.tv_li_booking_user_tag);
            holder.timestamp = convertView.findViewById(R.id.tv_li_booking_timestamp);
            holder.attackType = convertView.findViewById(R.id.tv_li_booking_attack_type);
            holder.attackHour = convertView.findViewById(R.id.tv_li_booking_attack_hour);
            holder.targetStars = convertView.findViewById(R.id.tv_li_booking_target_star);
            holder.resultStars = convertView.findViewById(R.id.tv_li_booking_result_star);
            holder.reviewStatus = convertView.findViewById(R.id.tv_li_booking_review_status);
            holder.reviewComment = convertView.findViewById(R.id.tv_li_booking_review_comment);
            holder.moreIcon = convertView.findViewById(R.id.iv_li_booking_more_icon);
            holder.approvalStatusIcon = convertView.findViewById(R.id.iv_li_booking_approval_status);
            holder.attackTimeRamaining = convertView.findViewById(R.id.tv_li_booking_attack_time_remaining);
            holder.baseNumber = convertView.findViewById(R.id.tv_li_booking_base_number);
            // Captured once, right after inflation and before any tint is applied, so the
            // not-approved case can restore the layout's colours on a row that was green or pink.
            holder.reviewStatusDefaultColors = holder.reviewStatus.getTextColors();

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Booking booking = bookingList.get(position);

        Uri avatarUri = null;
        String username = "";
        String userTag = "";
        String reviewerName = "";

        // Names, tag, reviewer and avatar come only from the account's clan; with no account or
        // clan they stay as the empty defaults above and the avatar Uri stays null.
        if (mAccount != null) {
            Clan clan = mAccount.getClan();
            if (clan != null) {
                // Booker and reviewer are looked up by id in the clan; for a user with tag ABC the
                // row shows #ABC, and an id not found in the clan leaves that name blank.
                User user = clan.getUserById(booking.getBookedBy());
                if (user != null) {
                    username = user.getVillageName();
                    userTag = "#" + user.getUserTag();
                    Profile profile = user.getProfile();
                    avatarUri = DisplayUtils.getAvatarUri(context, profile);
                }
                User reviewer = clan.getUserById(booking.getReviewedBy());
                if (reviewer != null) {
                    reviewerName = reviewer.getVillageName();
                }

                War war = clan.getWar();
                if (war != null) {
                    // The remaining time is derived from the war's start time and the booked
                    // attack hour, so it is only filled in while the clan has a war.
                    holder.attackTimeRamaining.setText(DisplayUtils.getBookingExpTime(context, war.getWarStartTime(), booking.getAttackHour()));
                }
            }

            // The more icon is shown to leaders and co-leaders, matched ignoring case, and to the
            // user who made the booking; INVISIBLE rather than GONE keeps the row's layout the
            // same either way.
            if ((mAccount.getUserRole().equalsIgnoreCase("leader")) ||
                    (mAccount.getUserRole().equalsIgnoreCase("coleader")) ||
                    (booking.getBookedBy() == mAccount.getUserId())) {
                holder.moreIcon.setVisibility(View.VISIBLE);
            } else {
                holder.moreIcon.setVisibility(View.INVISIBLE);
            }
        }

        Picasso.get().load(avatarUri).fit().centerCrop().into(holder.userAvatar);
        holder.userName.setText("" + username);
        holder.userTag.setText("" + userTag);
        holder.timestamp.setText("" + DisplayUtils.warTime(context, booking.getTimestamp()));
        holder.attackType.setText(String.format(context.getString(R.string.booking_attack_type_text), booking.getAttackType()));
        holder.attackHour.setText(String.format(context.getString(R.string.booking_attack_hours_text), booking.getAttackHour()));
        holder.targetStars.setText(String.format(context.getString(R.string.booking_target_stars_text), booking.getTargetStars()));
        // A result of -1 means the base has not been attacked yet and shows fixed text; any other
        // value, such as 2, is put into the result-stars format string.
        if (booking.getResultStars() == -1) {
            holder.resultStars.setText(context.getString(R.string.booking_result_stars_not_attacked_text));
        } else {
            holder.resultStars.setText(String.format(context.getString(R.string.booking_result_stars_text), booking.getResultStars()));
        }
        holder.baseNumber.setText("" + booking.getBaseNumber());

        // The booking rides on the views' tags so the click handler reads the booking bound most
        // recently, not one captured when the row was first built.
        holder.approvalStatusIcon.setTag(booking);
        holder.moreIcon.setTag(booking);

        // 0 = not approved, 1 = approved, 2 = rejected
        switch (booking.getApprovalStatus()) {
            case 0:
                holder.approvalStatusIcon.setImageDrawable(new IconicsDrawable(context)
                        .icon(ClashFont.Icon.cff_minus_circle).color(context.getResources().getColor(R.color.grey600))
                        .sizeDp(10));
                // Resets the colour because a recycled row may still carry the green or pink of an
                // approved or rejected booking.
                holder.reviewStatus.setTextColor(holder.reviewStatusDefaultColors);
                holder.reviewStatus.setText(String.format(context.getResources().getString(R.string.booking_status_not_approved_text)));
                // Not-approved bookings have no review yet, so the comment line is removed from
                // the layout; the other two cases make it visible again.
                holder.reviewComment.setVisibility(View.GONE);
                break;

            case 1:
                holder.approvalStatusIcon.setImageDrawable(new IconicsDrawable(context)
                        .icon(ClashFont.Icon.cff_tick_circle).color(context.getResources().getColor(R.color.app_green))
                        .sizeDp(10));
                // Approved and rejected set their own text colour; not approved uses the layout's.
                holder.reviewStatus.setTextColor(context.getResources().getColor(R.color.app_green));
                holder.reviewStatus.setText(String.format(context.getResources().getString(R.string.booking_status_approved_by_text), reviewerName));
                holder.reviewComment.setVisibility(View.VISIBLE);
                holder.reviewComment.setText("" + booking.getReviewComment());
                break;

            case 2:
                holder.approvalStatusIcon.setImageDrawable(new IconicsDrawable(context)
                        .icon(ClashFont.Icon.cff_cross_circle).color(context.getResources().getColor(R.color.app_pink))
                        .sizeDp(10));
                holder.reviewStatus.setTextColor(context.getResources().getColor(R.color.app_pink));
                holder.reviewStatus.setText(String.format(context.getResources().getString(R.string.booking_status_rejected_by_text), reviewerName));
                holder.reviewComment.setVisibility(View.VISIBLE);
                holder.reviewComment.setText("" + booking.getReviewComment());
                break;
        }

        // A fresh listener is set on each bind, replacing the one from the row's previous booking.
        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-reads the booking from the clicked view's tag, shadowing the outer one.
                final Booking booking = (Booking) view.getTag();

                PopupMenu menu = new PopupMenu(context, view);
                menu.getMenuInflater().inflate(R.menu.menu_list_item_booking, menu.getMenu());
                MenuItem reviewItem = menu.getMenu().findItem(R.id.menu_li_booking_review);
                MenuItem editItem = menu.getMenu().findItem(R.id.menu_li_booking_edit);
                MenuItem deleteItem = menu.getMenu().findItem(R.id.menu_li_booking_delete);

                // Item visibility is only adjusted for an account with OPTION_CLASH_AUTHORIZED;
                // otherwise the items keep the visibility given in the menu resource. Review goes
                // to leaders and co-leaders, edit and delete to the booking's owner.
                if (mAccount != null && mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
                    if (mAccount.getUserRole().equalsIgnoreCase("leader") || mAccount.getUserRole().equalsIgnoreCase("coleader")) {
                        reviewItem.setVisible(true);
                    } else {
                        reviewItem.setVisible(false);
                    }

                    if (booking.getBookedBy() == mAccount.getUserId()) {
                        editItem.setVisible(true);
                        deleteItem.setVisible(true);
                    } else {
                        editItem.setVisible(false);
                        deleteItem.setVisible(false);
                    }
                }

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each choice is passed to the callback only if one has been set;
                        // returning true marks the click as handled either way.
                        switch (item.getItemId()) {
                            case R.id.menu_li_booking_review:
                                if (listener != null) {
                                    listener.onItemReviewClicked(booking);
                                }
                                break;

                            case R.id.menu_li_booking_edit:
                                if (listener != null) {
                                    listener.onItemEditClicked(booking);
                                }
                                break;

                            case R.id.menu_li_booking_delete:
                                if (listener != null) {
                                    listener.onItemDeleteClicked(booking);
                                }
                                break;
                        }
                        return true;
                    }
                });
                menu.show();
            }
        });

        return convertView;
    }

    /**
     * Takes effect at the next getView; rows already shown are not redrawn by this call.
     */
    public void setAccount(Account mAccount) {
        this.mAccount = mAccount;
    }

    /**
     * Without a listener, menu choices are consumed and do nothing.
     */
    public void setListener(BookingsRecyclerAdapter.BookingItemCallback listener) {
        this.listener = listener;
    }

    /**
     * Caches a row's views plus the review-status text colours as first inflated, stored in the
     * row's tag.
     */
    class ViewHolder {
        public BezelImageView userAvatar;
        public TextView userName;
        public TextView userTag;
        public TextView timestamp;
        public TextView attackType;
        public TextView attackHour;
        public TextView targetStars;
        public TextView resultStars;
        public ImageView moreIcon;
        public ImageView approvalStatusIcon;
        public TextView reviewStatus;
        public TextView reviewComment;
        public TextView attackTimeRamaining;
        public TextView baseNumber;
        public ColorStateList reviewStatusDefaultColors;
    }
}

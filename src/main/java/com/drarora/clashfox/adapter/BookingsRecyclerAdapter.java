/*
 * Binds a list of Booking objects into RecyclerView rows, looking up the booking user and the
 * deciding user in the current Account's clan to fill in names, tag and avatar. onBindViewHolder
 * fills each row from the booking plus mAccount, which must be set through setAccount before
 * binding for names, roles and time remaining to appear; with no account those fields stay empty.
 * In button mode each row's overflow icon carries its Booking as a view tag, and the holder's
 * click listener reads it back to build a popup menu whose options depend on the account's role
 * and on who owns the booking. A chosen option dismisses any dialog given through setDialog and is
 * then forwarded to the BookingItemCallback given through setListener.
 */
package com.drarora.clashfox.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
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

import java.util.List;

public class BookingsRecyclerAdapter extends RecyclerView.Adapter<BookingsRecyclerAdapter.MyViewHolder> {

    private static final String TAG = "BookingsRecyclerAdapter";
    /**
     * When true, rows show the time remaining and the overflow icon is visible on every row,
     * whatever the role checks decide; when false the icon is hidden on every row.
     */
    private boolean abVisibility = false;
    private Context mContext;
    private List<Booking> mBookingList;
    /**
     * Null until setAccount is called; while null, rows show empty name and tag text and no avatar
     * is resolved.
     */
    private Account mAccount;
    /**
     * Optional dialog that hosts this list; each menu action dismisses it before the listener is
     * called.
     */
    private MaterialDialog dialog;
    private BookingItemCallback mListener;

    /**
     * buttonsVisibility becomes abVisibility. The list is kept by reference, so later changes the
     * caller makes to it show up once the adapter is notified.
     */
    public BookingsRecyclerAdapter(Context context, List<Booking> list, boolean buttonsVisibility) {
        this.mContext = context;
        this.mBookingList = list;
        this.abVisibility = buttonsVisibility;
    }

    public MaterialDialog getDialog() {
        return dialog;
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list directly, so it changes as soon as the caller
        // edits that list.
        return mBookingList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Booking booking = mBookingList.get(position);

        // The empty strings and null Uri are defaults that let the row still bind when the
        // account, clan or user lookup yields nothing.
        String userName = "";
        String userTag = "";
        String reviewerName = "";
        Uri avatarUri = null;

        // All user-dependent text needs both an account and its clan; a null result from
        // getUserById leaves the defaults in place.
        if (mAccount != null) {
            Clan clan = mAccount.getClan();
            if (clan != null) {
                User attacker = clan.getUserById(booking.getBookedBy());
                if (attacker != null) {
                    userName = attacker.getVillageName();
                    // The tag is shown with a leading #, so a stored tag ABC123 displays as
                    // #ABC123.
                    userTag = "#" + attacker.getUserTag();

                    Profile userAvatar = attacker.getProfile();
                    avatarUri = DisplayUtils.getAvatarUri(mContext, userAvatar);
                }

                User reviewer = clan.getUserById(booking.getReviewedBy());
                if (reviewer != null) {
                    reviewerName = reviewer.getVillageName();
                }
                // The time remaining comes from DisplayUtils.getBookingExpTime, given the war's
                // start time and the booking's attack hour. It is written only in button mode and
                // only when the clan has a war; otherwise this text view is not touched during
                // this bind.
                if(abVisibility) {
                    War war = clan.getWar();
                    if(war != null) {
                        String timeRemaining = DisplayUtils.getBookingExpTime(mContext,
                                war.getWarStartTime(),
                                booking.getAttackHour());
                        holder.attackTimeRamaining.setText(timeRemaining);
                    }
                }

            }

            // Leaders and co-leaders, matched ignoring case, and the booking's owner get a visible
            // icon here. This choice is overwritten further down by the abVisibility check, which
            // runs later in the same bind.
            if (mAccount.getUserRole().equalsIgnoreCase("leader") ||
                    mAccount.getUserRole().equalsIgnoreCase("coleader") ||
                    booking.getBookedBy() == mAccount.getUserId())
                holder.moreIcon.setVisibility(View.VISIBLE);
            else
                holder.moreIcon.setVisibility(View.INVISIBLE);

        }

        // avatarUri may be null at this point when no booking user was found.
        Picasso.get()
                .load(avatarUri)
                .fit()
                .centerCrop()
                .into(holder.userAvatar);
        // Concatenating with an empty string makes a null value display as the text null instead
        // of throwing.
        holder.userName.setText("" + userName);
        holder.userTag.setText("" + userTag);
        holder.timestamp.setText("" + DisplayUtils.warTime(mContext, booking.getTimestamp()));
        holder.attackType.setText(String.format(mContext.getString(R.string.booking_attack_type_text),
                booking.getAttackType()));
        holder.attackHour.setText(String.format(mContext.getString(R.string.booking_attack_hours_text),
                booking.getAttackHour()));
        holder.targetStars.setText(String.format(mContext.getString(R.string.booking_target_stars_text),
                booking.getTargetStars()));
        // A result of -1 marks a booking with no attack result yet, and it gets its own string
        // instead of a star count.
        if (booking.getResultStars() == -1)
            holder.resultStars.setText(mContext.getString(R.string.booking_result_stars_not_attacked_text));
        else
            holder.resultStars.setText(String.format(mContext.getString(R.string.booking_result_stars_text),
                    booking.getResultStars()));

        holder.approvalStatusIcon.setTag(booking);

        // Because this runs after the role check above, the icon ends up visible on every row in
        // button mode and hidden on every row otherwise. The tag is set only in button mode, and
        // the holder's click listener reads it back as the row's Booking.
        if (abVisibility) {
            holder.moreIcon.setVisibility(View.VISIBLE);
            holder.moreIcon.setTag(booking);
        } else
            holder.moreIcon.setVisibility(View.INVISIBLE);

        // Status 0, 1 and 2 select a grey minus, a green tick or a pink cross. Any other value
        // leaves the icon, colours and comment as the holder's previous binding left them.
        switch (booking.getApprovalStatus()) {
            case 0:
                holder.approvalStatusIcon.setImageDrawable(new IconicsDrawable(mContext)
                        .icon(ClashFont.Icon.cff_minus_circle)
                        .color(mContext.getResources().getColor(R.color.grey600))
                        .sizeDp(10));
                // Restores the layout's original text colours captured in the holder, because a
                // recycled view may still carry the green or pink of an earlier row.
                holder.reviewStatus.setTextColor(holder.defaultReviewStatusColors);
                holder.reviewStatus.setText(String.format(mContext.getResources().getString(R.string.booking_status_not_approved_text)));
                // An undecided booking hides the comment; the two decided cases make it visible
                // again.
                holder.reviewComment.setVisibility(View.GONE);
                break;
            case 1:
                holder.approvalStatusIcon.setImageDrawable(new IconicsDrawable(mContext)
                        .icon(ClashFont.Icon.cff_tick_circle)
                        .color(mContext.getResources().getColor(R.color.app_green))
                        .sizeDp(10));
                holder.reviewStatus.setTextColor(mContext.getResources().getColor(R.color.app_green));
                // The name is empty when the deciding user was not found in the clan, so the
                // formatted text then shows an empty name.
                holder.reviewStatus.setText(String.format(mContext.getResources().getString(R.string.booking_status_approved_by_text), reviewerName));
                holder.reviewComment.setVisibility(View.VISIBLE);
                holder.reviewComment.setText("" + booking.getReviewComment());
                break;
            case 2:
                holder.approvalStatusIcon.setImageDrawable(new IconicsDrawable(mContext)
                        .icon(ClashFont.Icon.cff_cross_circle)
                        .color(mContext.getResources().getColor(R.color.app_pink))
                        .sizeDp(10));
                holder.reviewStatus.setTextColor(mContext.getResources().getColor(R.color.app_pink));
                holder.reviewStatus.setText(String.format(mContext.getResources().getString(R.string.booking_status_rejected_by_text), reviewerName));
                holder.reviewComment.setVisibility(View.VISIBLE);
                holder.reviewComment.setText("" + booking.getReviewComment());
                break;
        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_bookings, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    /**
     * Call this before binding; rows already on screen pick up the account only after the adapter
     * is notified.
     */
    public void setAccount(Account account) {
        this.mAccount = account;
    }

    public void setDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    public void setListener(BookingItemCallback listener) {
        this.mListener = listener;
    }

    /**
     * Reports an approval decision or an edit for the booking identified by bookingId.
     */
    public interface BookingCallback {
        void onBookingApproved(long bookingId, int approvalStatus, String reviewComment);

        void onBookingEdited(long bookingId, int attackHour, String attackType, int targetStars, int resultStars, int approvalStatus);
    }

    /**
     * Each method receives the Booking read from the tapped row's overflow icon, after any hosting
     * dialog has been dismissed.
     */
    public interface BookingItemCallback {
        void onItemReviewClicked(Booking booking);

        void onItemEditClicked(Booking booking);

        void onItemDeleteClicked(Booking booking);
    }


    /**
     * Non-static inner class, so its click listener can read mContext, mAccount, dialog and
     * mListener from the adapter at click time.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public BezelImageView userAvatar;
        public TextView userName;
        public TextView userTag;
        public TextView timestamp;
        public TextView attackType;
        public TextView attackHour;
        public TextView targetStars;
        public TextView resultStars;
        public TextView reviewStatus;
        public TextView reviewComment;
        public ImageView moreIcon;
        public ImageView approvalStatusIcon;
        public TextView attackTimeRamaining;
        /**
         * Captured once from the freshly inflated layout so that status 0 can restore the default
         * colours.
         */
        private ColorStateList defaultReviewStatusColors;

        public MyViewHolder(View view) {
            super(view);
            userAvatar = view.findViewById(R.id.iv_li_booking_user_avatar);
            userName = view.findViewById(R.id.tv_li_booking_user_name);
            userTag = view.findViewById(R.id.tv_li_booking_user_tag);
            timestamp = view.findViewById(R.id.tv_li_booking_timestamp);
            attackType = view.findViewById(R.id.tv_li_booking_attack_type);
            attackHour = view.findViewById(R.id.tv_li_booking_attack_hour);
            targetStars = view.findViewById(R.id.tv_li_booking_target_star);
            resultStars = view.findViewById(R.id.tv_li_booking_result_star);
            reviewStatus = view.findViewById(R.id.tv_li_booking_review_status);
            reviewComment = view.findViewById(R.id.tv_li_booking_review_comment);
            moreIcon = view.findViewById(R.id.iv_li_booking_more_icon);
            approvalStatusIcon = view.findViewById(R.id.iv_li_booking_approval_status);
            attackTimeRamaining = view.findViewById(R.id.tv_li_booking_attack_time_remaining);
            defaultReviewStatusColors = reviewStatus.getTextColors();

            // The listener is attached once per holder rather than on every bind; it finds the
            // tapped booking through the view tag set in onBindViewHolder.
            moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The tag is set only when abVisibility is true, and it then holds the booking
                    // most recently bound to this holder.
                    final Booking booking = (Booking) view.getTag();
                    PopupMenu popupMenu = new PopupMenu(mContext, view);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_list_item_booking, popupMenu.getMenu());

                    MenuItem reviewItem = popupMenu.getMenu().findItem(R.id.menu_li_booking_review);
                    MenuItem editItem = popupMenu.getMenu().findItem(R.id.menu_li_booking_edit);
                    MenuItem deleteItem = popupMenu.getMenu().findItem(R.id.menu_li_booking_delete);

                    // The menu items keep the visibility given in the menu resource unless the
                    // account is set and has OPTION_CLASH_AUTHORIZED. In that case the approval
                    // item shows only for leader or coleader roles, and edit and delete show only
                    // on the account's own bookings. For example, a coleader opening someone
                    // else's booking sees only the approval item.
                    if (mAccount != null && mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
                        if (mAccount.getUserRole().equalsIgnoreCase("leader") ||
                                mAccount.getUserRole().equalsIgnoreCase("coleader"))
                            reviewItem.setVisible(true);
                        else
                            reviewItem.setVisible(false);

                        if (booking.getBookedBy() == mAccount.getUserId()) {
                            editItem.setVisible(true);
                            deleteItem.setVisible(true);
                        } else {
                            editItem.setVisible(false);
                            deleteItem.setVisible(false);
                        }
                    }

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Each option first dismisses the hosting dialog if one was set, then
                            // passes the captured booking on; with no listener the tap only closes
                            // the dialog. Returning true marks the click as handled for any item
                            // id.
                            switch (item.getItemId()) {
                                case R.id.menu_li_booking_edit:
                                    if (dialog != null) dialog.dismiss();
                                    if (mListener != null)
                                        mListener.onItemEditClicked(booking);
                                    break;
                                case R.id.menu_li_booking_delete:
                                    if (dialog != null) dialog.dismiss();
                                    if (mListener != null)
                                        mListener.onItemDeleteClicked(booking);
                                    break;
                                case R.id.menu_li_booking_review:
                                    if (dialog != null) dialog.dismiss();
                                    if (mListener != null)
                                        mListener.onItemReviewClicked(booking);
                                    break;
                            }
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            });
        }
    }

}

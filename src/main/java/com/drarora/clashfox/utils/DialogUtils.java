/*
 * Builds and shows the app's MaterialDialog popups from static helpers: plain alerts,
 * confirmations, progress, list pickers, and custom-layout forms for war bookings, hints,
 * approvals and war rules. Most helpers set up a builder with the same pair of typefaces and
 * attach button callbacks. Those callbacks forward to a passed listener, activity or fragment, and
 * the dialog is then shown. Form dialogs are built first; they then look up views in the custom
 * layout to fill adapters, prefill text and hook spinner listeners, and only then are shown.
 * Spinner picks live in private static fields that each form resets when it opens and reads in its
 * positive callback. The war edit dialog opens the war rules dialog and gets the edited list back
 * through OnRulesUpdateDialogListener, holding it in warRulesTemp until Done or Cancel.
 */
package com.drarora.clashfox.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.drarora.clashfox.R;
import com.drarora.clashfox.adapter.AvatarChooseRecyclerAdapter;
import com.drarora.clashfox.adapter.BookingsRecyclerAdapter;
import com.drarora.clashfox.adapter.HintsRecyclerAdapter;
import com.drarora.clashfox.adapter.MemberChooseRecyclerAdapter;
import com.drarora.clashfox.listener.OnDialogClickListener;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Base;
import com.drarora.clashfox.model.Booking;
import com.drarora.clashfox.model.Hint;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.model.War;
import com.drarora.clashfox.persistence.PreferenceBackend;
import com.drarora.clashfox.ui.activity.MessageActivity;
import com.drarora.clashfox.ui.activity.MessageComposeActivity;
import com.drarora.clashfox.ui.activity.PendingRequestActivity;
import com.drarora.clashfox.ui.activity.ProfileSettingsActivity;
import com.drarora.clashfox.ui.activity.VillageDetailsActivity;
import com.drarora.clashfox.ui.activity.WarFieldsActivity;
import com.drarora.clashfox.ui.fragment.WarFieldsFragment;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members, so the form state in the fields below is shared by every dialog of
 * the same kind. Opening a new booking, approval or update dialog overwrites whatever values an
 * earlier one left behind.
 */
public class DialogUtils {
    // number of rule fields currently shown in the war rules dialog
    public static int counter = 1;

    /**
     * The value picked in the approve/reject spinner. It is reset to -1 when the dialog opens and
     * stays -1 until a pick.
     */
    private static int approvalStatus = -1;
    /**
     * Attack hour picked in the booking dialog, 1-based. It is reset to -1 when the dialog opens
     * and stays -1 until a pick.
     */
    private static int attackHours = -1;
    /**
     * Target stars picked in the booking dialog, equal to the spinner position. It is reset to -1
     * when the dialog opens and stays -1 until a pick.
     */
    private static int targetStars = -1;
    /**
     * Attack hour picked in the booking update dialog, 1-based. It starts from the booking's stored
     * hour when the dialog opens and changes when the user picks an item.
     */
    private static int editAttackHours = -1;
    /**
     * Target stars picked in the booking update dialog. Like the hour, it starts from the booking's
     * stored value and changes on a pick.
     */
    private static int editTargetStars = -1;
    /**
     * Result stars picked in the booking update dialog. It is set to -2 when that dialog opens and
     * holds -2 until a pick. A pick at spinner position p stores p - 1, so the first item gives -1
     * and the third gives 1.
     */
    private static int editResultStars = -2;

    /**
     * Rules pending in the war edit dialog. Opening that dialog replaces it with a copy of the
     * war's rules, and confirming the rules dialog replaces it with the new list. Cancelling the
     * edit clears it, and confirming the edit sends it. Being static, each new edit dialog
     * overwrites what an earlier one left here.
     */
    static List<String> warRulesTemp = new ArrayList<>();

    /**
     * Returns an indeterminate spinner dialog that the user cannot cancel. It is built but not
     * shown, so the caller shows it, for example through showDialog, and must close it with
     * hideDialog or dismiss, since the user has no way out.
     */
    public static MaterialDialog getProgressDialog(Context context, String title, String msg) {
        return new MaterialDialog.Builder(context)
                .title(title)
                .content(msg)
                .progress(true, 0)
                .cancelable(false)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .build();
    }

    /**
     * Closes the dialog only when it exists and is on screen, so calling it twice or with null
     * does nothing. Any exception thrown while dismissing is printed and swallowed, so the caller
     * carries on normally.
     */
    public static void hideDialog(MaterialDialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a list whose rows come from the given RecyclerView adapter. No layout manager is
     * passed, so the library's default list layout is used. The single OK button has no callback.
     */
    public static void showAlertDialog(Context context, String title, RecyclerView.Adapter adapter) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(title)
                .adapter(adapter, null)
                .positiveText(R.string.btn_text_ok)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf");
        builder.show();
    }

    /**
     * Plain message alert whose single OK button has no callback attached.
     */
    public static void showAlertDialog(Context context, String title, String message) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .positiveText(R.string.btn_text_ok)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf");
        builder.show();
    }

    /**
     * Same as the message alert, with a label supplied by the caller for its single button.
     */
    public static void showAlertDialog(Context context, String title, String message, String positiveBtnText) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .positiveText(positiveBtnText)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf");
        builder.show();
    }

    /**
     * Adds a negative button label. Neither button has a callback here, so pressing either only
     * closes the dialog.
     */
    public static void showAlertDialog(Context context, String title, String message, String positiveBtnText,
                                       String negativeBtnText) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .positiveText(positiveBtnText)
                .negativeText(negativeBtnText)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf");
        builder.show();
    }

    /**
     * The listener may be null, in which case both buttons do no extra work. Otherwise the
     * positive and negative buttons each forward to the matching listener method.
     */
    public static void showAlertDialog(Context context, String title, String message, String positiveBtnText,
                                       String negativeBtnText, final OnDialogClickListener listener) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .positiveText(positiveBtnText)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (listener != null) {
                            listener.onPositiveButtonClicked();
                        }
                    }
                })
                .negativeText(negativeBtnText)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (listener != null) {
                            listener.onNegativeButtonClicked();
                        }
                    }
                })
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf");
        builder.show();
    }

    /**
     * Lists a base's bookings, with edit controls only when showEditOption is set. The adapter
     * receives the account and the item callback before the dialog is built around it.
     */
    public static void showAllBookingsDialog(Context context, final BookingsRecyclerAdapter.BookingItemCallback listener,
                                             Base base, Account account, boolean showEditOption) {
        BookingsRecyclerAdapter bookingsAdapter = new BookingsRecyclerAdapter(context,
                base.getBookings(), showEditOption);
        bookingsAdapter.setAccount(account);
        bookingsAdapter.setListener(listener);

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.dialog_base_bookings_title)
                .adapter(bookingsAdapter, null)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .positiveText(R.string.btn_text_ok)
                .build();

        // The adapter is handed the built dialog before it is shown, so item actions inside the
        // adapter have the dialog to work with. This call has to come after build(), since the
        // dialog does not exist before.
        bookingsAdapter.setDialog(dialog);
        dialog.show();
    }

    /**
     * Lists a base's hints. Edit and delete on a row are only carried out when the signed-in
     * account wrote the hint. The row callback is set after build() because it must close this
     * dialog, which only exists once built.
     */
    public static void showAllHintsDialog(final Context context, final WarFieldsFragment warFieldsFragment,
                                          Base base, final Account account, boolean showEditOption) {
        final HintsRecyclerAdapter hintsAdapter = new HintsRecyclerAdapter(context, base.getHints(), showEditOption);
        hintsAdapter.setAccount(account);

        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.dialog_base_hints_title)
                .adapter(hintsAdapter, null)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .positiveText(R.string.btn_text_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    // The OK button needs no extra work; the callback is empty.
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                    }
                })
                .build();

        hintsAdapter.setListener(new HintsRecyclerAdapter.HintCallback() {
            @Override
            public void onItemEditClicked(Hint hint) {
                // dismiss current dialog
                dialog.dismiss();
                // Compares the signed-in account's user id with the hint's author id. Only on a
                // match does the update dialog open; otherwise a permission-denied toast shows.
                // The list dialog is already closed in both cases, so the user returns to the
                // screen below.
                if (account.getUserId() == hint.getHintBy()) {
                    showHintUpdateDialog(context, warFieldsFragment, hint);
                } else {
                    Toast.makeText(context, context.getString(R.string
                            .toast_permission_denied_text), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onItemDeleteClicked(Hint hint) {
                // dismiss current dialog
                dialog.dismiss();
                // Same author check as for edit. A match hands the hint straight to the fragment
                // for deletion, with no confirmation step in between.
                if (account.getUserId() == hint.getHintBy()) {
                    warFieldsFragment.performHintDeleteAction(hint);
                } else {
                    Toast.makeText(context, context.getString(R.string
                            .toast_permission_denied_text), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // show visible dialog
        dialog.show();
    }

    /**
     * Uses the same custom layout as showWarRulesDialog, with the caller's title and a single OK
     * button.
     */
    public static void showAllRulesDialog(Context context, String title, String message) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(title)
                .customView(R.layout.custom_dialog_war_rules, true)
                .positiveText(R.string.btn_text_ok)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf");
        builder.build();
    }

    /**
     * Update prompt that cannot be dismissed by tapping outside or pressing back. Update only
     * forwards to the listener, while Cancel closes the dialog itself before telling the listener.
     */
    public static void showAppForceUpdateDialog(Context context, final OnDialogClickListener listener) {
        new MaterialDialog.Builder(context)
                .title(R.string.dialog_app_update_title)
                .content(R.string.dialog_app_update_content)
                .positiveText(R.string.btn_text_update)
                .negativeText(R.string.btn_text_cancel)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (listener != null) {
                            listener.onPositiveButtonClicked();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Dismisses before calling the listener, so the listener runs with the
                        // dialog already closed.
                        dialog.dismiss();

                        if (listener != null) {
                            listener.onNegativeButtonClicked();
                        }
                    }
                })
                .cancelable(false)
                .build().show();
    }

    /**
     * Maintenance notice that cannot be cancelled; OK is the only way to close it.
     */
    public static void showAppMaintenanceBreakDialog(Context context) {
        new MaterialDialog.Builder(context)
                .title(R.string.dialog_app_maintenance_break_title)
                .content(R.string.dialog_app_maintenance_break_content)
                .positiveText(R.string.btn_text_ok)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .build().show();
    }

    /**
     * Same notice as the one above, with the general content string in place of the specific one.
     */
    public static void showAppMaintenanceBreakDialogCommon(Context context) {
        new MaterialDialog.Builder(context)
                .title(R.string.dialog_app_maintenance_break_title)
                .content(R.string.dialog_app_maintenance_break_common_content)
                .positiveText(R.string.btn_text_ok)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .build().show();
    }

    /**
     * Rating prompt with three outcomes stored in preferences. Rating and declining both set the
     * no_thanks flag, while the neutral choice writes 1 to app_launch_count. It cannot be
     * cancelled, so one of the three buttons must be pressed.
     */
    public static void showAppRateDialog(final Context context) {
        new MaterialDialog.Builder(context)
                .title(R.string.dialog_app_rate_title)
                .content(R.string.dialog_app_rate_content)
                .negativeText(R.string.dialog_app_rate_negative_text)
                .positiveText(R.string.dialog_app_rate_positive_text)
                .neutralText(R.string.dialog_app_rate_neutral_text)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // store boolean preference to know this status
                        PreferenceBackend.storeBooleanValueTo(context, "no_thanks", true);

                        // launch google play store from the app
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.drarora.clashfox")));
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // store boolean preference to know this status
                        PreferenceBackend.storeBooleanValueTo(context, "no_thanks", true);

                        // Dismisses explicitly once the flag is saved.
                        dialog.dismiss();
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Writes 1 to app_launch_count instead of setting no_thanks, so this
                        // choice leaves the flag untouched.
                        PreferenceBackend.storeIntValueTo(context, "app_launch_count", 1);

                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .build().show();
    }

    /**
     * Optional update prompt. Update opens the store details page for this app's package, while
     * Later writes 1 to app_update_launch_count and closes. Unlike the forced version, no listener
     * is involved, and back or outside taps are ignored.
     */
    public static void showAppUpdateDialog(final Context context) {
        new MaterialDialog.Builder(context)
                .title(R.string.dialog_app_update_title)
                .content(R.string.dialog_app_update_content)
                .negativeText(R.string.btn_text_later)
                .positiveText(R.string.btn_text_update)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // launch google play store to update the app
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.drarora.clashfox")));
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        PreferenceBackend.storeIntValueTo(context, "app_update_launch_count", 1);

                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .build().show();
    }

    /**
     * The positive button is labelled Delete and the negative one Archive. So positive sends the
     * deactivate request and negative the archive request; relabelling the buttons means swapping
     * these calls too.
     */
    public static void showArchiveOrDeleteDialog(final Context context, final WarFieldsActivity activity) {
        new MaterialDialog.Builder(context)
                .title(R.string.dialog_war_arc_or_del_title)
                .content(R.string.dialog_war_arc_or_del_content)
                .negativeText(R.string.btn_text_archive)
                .positiveText(R.string.btn_text_delete)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        activity.sendDeactivateWarRequest();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        activity.sendArchiveWarRequest();
                    }
                }).build().show();
    }

    /**
     * Avatar picker laid out as a three-column grid. The adapter starts with avatarResourceName as
     * the current choice. On Done the selection is read back from the adapter and passed to the
     * listener, while Cancel only closes.
     */
    public static void showAvatarChooseDialog(Context context, String avatarResourceName, final AvatarChooseRecyclerAdapter
            .AvatarClickListener listener) {
        // retrieve avatar names and current selected avatar to be put in recycler adapter
        String[] avatars = context.getResources().getStringArray(R.array.avatars);

        AvatarChooseRecyclerAdapter adapter = new AvatarChooseRecyclerAdapter(context,
                avatars, avatarResourceName);

        new MaterialDialog.Builder(context)
                .title(R.string.dialog_avatar_choose_title)
                .items(R.array.avatars)
                .adapter(adapter, new GridLayoutManager(context, 3))
                .positiveText(R.string.btn_text_done)
                .negativeText(R.string.btn_text_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Gets the adapter back from the dialog's RecyclerView instead of
                        // capturing it, and casts it. The cast holds because the adapter set on
                        // this dialog is the one displayed.
                        AvatarChooseRecyclerAdapter chooserAdapter = (AvatarChooseRecyclerAdapter)
                                dialog.getRecyclerView().getAdapter();
                        if (listener != null) {
                            listener.onAvatarClicked(chooserAdapter.getSelectedAvatar());
                        }
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .build().show();
    }

    /**
     * Single-choice list with option 0 preselected. Position 0 leads to the default avatar picker
     * and position 1 to the permission check path; other positions do nothing. A null activity
     * turns both into no-ops.
     */
    public static void showAvatarChooseOptionsDialog(Context context, final ProfileSettingsActivity activity) {
        new MaterialDialog.Builder(context)
                .title(R.string.dialog_avatar_choose_options_title)
                .items(R.array.avatar_choose_options)
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence
                            text) {
                        Log.e("DialogUtils", "showAvatarChooseOptionsDialog : which : " + position + " text : " + text);

                        switch (position) {
                            case 0:
                                if (activity != null) {
                                    activity.showDefaultAvatarChooseOption();
                                }
                                break;
                            case 1:
                                if (activity != null) {
                                    activity.ifNeedPermissions();
                                }
                                break;
                        }

                        // Returning true accepts the chosen row.
                        return true;
                    }
                })
                .positiveText(R.string.btn_text_ok)
                .negativeText(R.string.btn_text_cancel)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .show();
    }

    /**
     * Approve or reject a booking. approvalStatus is reset first, so a Done press without a
     * spinner pick sends nothing, even if an earlier approval dialog had a pick.
     */
    public static void showBookingApproveDialog(final Context context,
                                                final BookingsRecyclerAdapter.BookingCallback listener,
                                                final Booking booking) {
        approvalStatus = -1;
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.dialog_base_book_approve_title)
                .customView(R.layout.custom_dialog_base_book_approve, true)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .positiveText(R.string.btn_text_done)
                .negativeText(R.string.btn_text_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        MaterialEditText etReview = dialog.getCustomView()
                                .findViewById(R.id.et_cus_dialog_base_book_review_comment);

                        // Sends only when a status was picked. The review text is read whether or
                        // not its field is visible, so whatever text it holds goes with either
                        // status.
                        if (listener != null && approvalStatus != -1) {
                            listener.onBookingApproved(booking.getBookingId(), approvalStatus,
                                    etReview.getText().toString());
                        }
                    }
                })
                .build();

        // Views are looked up after build(), since the custom view exists only then.
        String[] aprvlStatus = context.getResources().getStringArray(R.array.approval_status);
        final MaterialEditText etReview = dialog.getCustomView()
                .findViewById(R.id.et_cus_dialog_base_book_review_comment);
        MaterialBetterSpinner spnrApprvlStatus = dialog.getCustomView()
                .findViewById(R.id.spn_cus_dialog_base_book_approve_or_reject);
        spnrApprvlStatus.setAdapter(new ArrayAdapter<>
                (context, android.R.layout.simple_list_item_1, aprvlStatus));

        spnrApprvlStatus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first spinner item maps to status 1 and hides the review field; any other
                // item maps to 2 and shows it. For example, picking the second item stores 2 and
                // reveals the comment box.
                if (position == 0) {
                    approvalStatus = 1;
                    etReview.setVisibility(View.GONE);
                } else {
                    approvalStatus = 2;
                    etReview.setVisibility(View.VISIBLE);
                }
            }
        });

        dialog.show();
    }

    /**
     * Booking form for a base. Both pick fields are reset to -1 before building, so a booking is
     * only sent after the user has chosen both an hour and a star target in this dialog.
     */
    public static void showBookingDialog(Context context, final WarFieldsFragment warFieldsFragment,
                                         final Base base) {
        attackHours = -1;
        targetStars = -1;
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.dialog_base_book_title)
                .customView(R.layout.custom_dialog_base_book, true)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .positiveText(R.string.btn_text_done)
                .negativeText(R.string.btn_text_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        MaterialEditText etAttackType = dialog.getCustomView()
                                .findViewById(R.id.et_cus_dialog_base_attack_type);

                        // Done sends nothing when the fragment is null or either spinner is still
                        // unpicked. The attack type text is sent as typed and may be empty.
                        if (warFieldsFragment != null && attackHours != -1 && targetStars != -1) {
                            warFieldsFragment.performBookingAction(base.getBaseNumber(),
                                    etAttackType.getText().toString(),
                                    attackHours, targetStars);
                        }
                    }
                })
                .build();
        // Spinner labels come from resource arrays; the stored values are positions, not the label
        // text.
        String[] hours = context.getResources().getStringArray(R.array.war_hours);
        String[] stars = context.getResources().getStringArray(R.array.war_stars);

        MaterialBetterSpinner spnrAttackHours = dialog.getCustomView()
                .findViewById(R.id.spn_cus_dialog_base_book_attack_hour);
        spnrAttackHours.setAdapter(new ArrayAdapter<>
                (context, android.R.layout.simple_list_item_1, hours));
        spnrAttackHours.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hours are stored 1-based: the first item gives 1 and the fourth gives 4.
                attackHours = position + 1;
            }
        });

        MaterialBetterSpinner spnrTargetStars = dialog.getCustomView()
                .findViewById(R.id.spn_cus_dialog_base_book_target_star);
        spnrTargetStars.setAdapter(new ArrayAdapter<>
                (context, android.R.layout.simple_list_item_1, stars));
        spnrTargetStars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The star target is the raw position, so the first item gives 0.
                targetStars = position;
            }
        });

        dialog.show();
    }

    /**
     * Edit form for an existing booking. The hour and star fields start from the booking's stored
     * values, so pressing Update without touching them resends those values, while result stars
     * start at -2. The listener, when present, always gets called, with no check on the picks.
     */
    public static void showBookingUpdateDialog(Context context, final BookingsRecyclerAdapter.BookingCallback
            listener, final Booking booking) {
        editAttackHours = booking.getAttackHour();
        editTargetStars = booking.getTargetStars();
        editResultStars = -2;
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.dialog_base_book_update_title)
                .customView(R.layout.custom_dialog_book_update, true)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .positiveText(R.string.btn_text_update)
                .negativeText(R.string.btn_text_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        MaterialEditText etAttackType = dialog.getCustomView()
                                .findViewById(R.id.et_cus_dialog_base_attack_type);

                        if (listener != null) {
                            // The three spinner values come from the static fields. The hour and
                            // target stars start from the booking's stored values, and result
                            // stars stay -2 until picked.
                            listener.onBookingEdited(booking.getBookingId(), booking.getBaseNumber(),
                                    etAttackType.getText().toString(),
                                    editAttackHours, editTargetStars, editResultStars);
                        }
                    }
                })
                .build();
        // Three arrays drive three spinners; the result array is offset by one in its mapping
        // below.
        String[] hours = context.getResources().getStringArray(R.array.war_hours);
        String[] stars = context.getResources().getStringArray(R.array.war_stars);
        String[] resultStars = context.getResources().getStringArray(R.array.war_result_stars);

        // Prefills the attack type. The positive callback reads this same field back, so untouched
        // text is resent as it was.
        MaterialEditText etAttackType = dialog.getCustomView()
                .findViewById(R.id.et_cus_dialog_base_attack_type);
        etAttackType.setText(booking.getAttackType());

        MaterialBetterSpinner spnrAttackHours = dialog.getCustomView()
                .findViewById(R.id.spn_cus_dialog_base_book_attack_hour);
        spnrAttackHours.setAdapter(new ArrayAdapter<>
                (context, android.R.layout.simple_list_item_1, hours));
        spnrAttackHours.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editAttackHours = position + 1;
            }
        });
        // Shows the stored hour as text. The stored hour is 1-based, so hour 3 displays hours[2].
        // It must lie between 1 and the array length or the indexing throws.
        spnrAttackHours.setText("" + hours[booking.getAttackHour() - 1]);

        MaterialBetterSpinner spnrTargetStars = dialog.getCustomView()
                .findViewById(R.id.spn_cus_dialog_base_book_target_star);
        spnrTargetStars.setAdapter(new ArrayAdapter<>
                (context, android.R.layout.simple_list_item_1, stars));
        spnrTargetStars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editTargetStars = position;
            }
        });
        // Target stars index the array directly, so a stored value of 2 shows stars[2]. It must be
        // a valid index into the array.
        spnrTargetStars.setText("" + stars[booking.getTargetStars()]);

        MaterialBetterSpinner spnrResultStars = dialog.getCustomView()
                .findViewById(R.id.spn_cus_dialog_base_book_result_star);
        spnrResultStars.setAdapter(new ArrayAdapter<>
                (context, android.R.layout.simple_list_item_1, resultStars));
        spnrResultStars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Result stars are stored one below the position: position 0 gives -1 and position
                // 3 gives 2. No prefill is done for this spinner, so it starts blank.
                editResultStars = position - 1;
            }
        });

        dialog.show();
    }

    /**
     * Role picker for a village member. The current role string picks the preselected row:
     * coleader is 0, elder 1, member 2, and any other value falls back to 0. role must not be
     * null, since equals is called on it.
     */
    public static void showChangeRoleDialog(Context context, String role, final VillageDetailsActivity activity) {
        int which = 0;
        if (role.equals("member")) {
            which = 2;
        } else if (role.equals("elder")) {
            which = 1;
        } else if (role.equals("coleader")) {
            which = 0;
        }

        new MaterialDialog.Builder(context)
                .title(R.string.dialog_change_role_title)
                .items(R.array.role)
                .itemsCallbackSingleChoice(which, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        Log.e("DialogUtils", "which : " + which + " text : " + text);

                        String role = "";
                        // Maps the row back to the same strings used above. A row outside 0 to 2
                        // leaves role empty, and that empty string is still sent.
                        switch (which) {
                            case 0:
                                role = "coleader";
                                break;
                            case 1:
                                role = "elder";
                                break;
                            case 2:
                                role = "member";
                                break;
                        }
                        if (activity != null) {
                            activity.sendChangeRoleRequest(role);
                        }

                        // Accepts the selection so the chosen row stays marked.
                        return true;
                    }
                })
                .positiveText(R.string.btn_text_done)
                .negativeText(R.string.btn_text_cancel)
                .show();
    }

    /**
     * Confirmation before clan verification. Next forwards to the listener, Cancel just closes,
     * and back or outside taps are ignored.
     */
    public static void showClanVerificationDialog(Context context, final OnDialogClickListener listener) {
        new MaterialDialog.Builder(context)
                .title(R.string.dialog_clan_verification_title)
                .content(R.string.dialog_clan_verification_content)
                .negativeText(R.string.btn_text_cancel)
                .positiveText(R.string.btn_text_next)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (listener != null) {
                            listener.onPositiveButtonClicked();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .build().show();
    }

    /**
     * Error dialog whose heading is a fixed string. The title argument becomes the body text shown
     * in the custom layout's text view.
     */
    public static void showClanVerificationErrorDialog(Context context, String title, final OnDialogClickListener listener) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.dialog_clan_verification_error_title)
                .customView(R.layout.custom_dialog_clan_verification, true)
                .positiveText(R.string.btn_text_ok)
                .negativeText(R.string.btn_text_learn_more)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Learn more closes first, then tells the listener.
                        dialog.dismiss();

                        if (listener != null) {
                            listener.onNegativeButtonClicked();
                        }
                    }
                })
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .build();

        // Set after build(), because the custom view exists only once built.
        TextView tv = dialog.getCustomView().findViewById(R.id.tv_cus_dialog_txt_content);
        tv.setText(title);

        dialog.show();
    }

    /**
     * Confirmation before clearing the inbox. Yes closes the dialog, then asks the activity to
     * clear it; the activity must be non-null, as it is not checked.
     */
    public static void showClearInboxDialog(Context context, final MessageActivity activity) {
        new MaterialDialog.Builder(context)
                .title(R.string.dialog_clear_inbox_title)
                .content(R.string.dialog_clear_inbox_content)
                .positiveText(R.string.btn_text_yes)
                .negativeText(R.string.btn_text_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();

                        activity.clearInboxMessages();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .cancelable(false)
                .build().show();
    }

    /**
     * Same flow as the inbox version, for outgoing messages.
     */
    public static void showClearOutboxDialog(Context context, final MessageActivity activity) {
        new MaterialDialog.Builder(context)
                .title(R.string.dialog_clear_outbox_title)
                .content(R.string.dialog_clear_outbox_content)
                .positiveText(R.string.btn_text_yes)
                .negativeText(R.string.btn_text_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();

                        activity.clearOutboxMessages();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .cancelable(false)
                .build().show();
    }

    /**
     * Counterpart to hideDialog. It shows only when the dialog exists and is not already on
     * screen, so repeated calls do not stack. Exceptions from show are printed and swallowed.
     */
    public static void showDialog(MaterialDialog dialog) {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-line text input prefilled with prefillContent, with title used as the field hint.
     * Input length is held to 5 to 30 characters, and the accepted text goes to the activity's
     * mode update.
     */
    public static void showEditModeDialog(final Context context, String title, String prefillContent,
                                          final ProfileSettingsActivity activity) {
        new MaterialDialog.Builder(context)
                .title(R.string.dialog_mode_edit_title)
                .inputRangeRes(5, 30, R.color.app_accent)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .positiveText(R.string.btn_text_done)
                .negativeText(R.string.btn_text_cancel)
                .input(title, prefillContent, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        activity.updateUserMode(input.toString());
                    }
                }).show();
    }

    /**
     * Rationale dialog for external storage permission. OK forwards to the listener, while Cancel
     * has no callback.
     */
    public static void showExternalStoragePermissionDialog(Context context, final OnDialogClickListener listener) {
        new MaterialDialog.Builder(context)
                .title(R.string.permission_external_storage_rationale_title)
                .content(R.string.permission_external_storage_rationale_content)
                .positiveText(R.string.btn_text_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (listener != null) {
                            listener.onPositiveButtonClicked();
                        }
                    }
                })
                .negativeText(R.string.btn_text_cancel)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .show();
    }

    /**
     * New hint form for a base. Done passes the base number and the typed text to the fragment,
     * with no check on empty text.
     */
    public static void showHintDialog(Context context, final WarFieldsFragment warFieldsFragment, final Base base) {
        new MaterialDialog.Builder(context)
                .title(R.string.dialog_base_hint_title)
                .customView(R.layout.custom_dialog_base_hint, true)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .positiveText(R.string.btn_text_done)
                .negativeText(R.string.btn_text_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        MaterialEditText etHint = dialog.getCustomView().findViewById(R.id.et_cus_dialog_base_hint);
                        if (warFieldsFragment != null) {
                            warFieldsFragment.performHintAction(base.getBaseNumber(),
                                    etHint.getText().toString());
                        }
                    }
                })
                .build().show();
    }

    /**
     * Edit form for an existing hint. The text is prefilled, and on Done the new text is written
     * into the same Hint object before the fragment gets it, so the caller's Hint holds the edit
     * from then on.
     */
    public static void showHintUpdateDialog(Context context, final WarFieldsFragment warFieldsFragment, final Hint hint) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.dialog_base_hint_title)
                .customView(R.layout.custom_dialog_base_hint, true)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .positiveText(R.string.btn_text_done)
                .negativeText(R.string.btn_text_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        MaterialEditText etHint = dialog.getCustomView().findViewById(R.id.et_cus_dialog_base_hint);
                        hint.setHintMessage(etHint.getText().toString());

                        if (warFieldsFragment != null) {
                            warFieldsFragment.performHintEditAction(hint);
                        }
                    }
                })
                .build();

        // Prefill happens after build(); string concatenation turns the stored message into text
        // for the field.
        MaterialEditText etHint = dialog.getCustomView().findViewById(R.id.et_cus_dialog_base_hint);
        etHint.setText("" + hint.getHintMessage());

        dialog.show();
    }

    /**
     * Kickout confirmation that cannot be cancelled. Only the kickout button reaches the listener;
     * Cancel just closes.
     */
    public static void showKickoutDialog(Context context, final OnDialogClickListener listener) {
        new MaterialDialog.Builder(context)
                .title(R.string.dialog_kickout_title)
                .content(R.string.dialog_kickout_content)
                .negativeText(R.string.btn_text_cancel)
                .positiveText(R.string.btn_text_kickout)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (listener != null) {
                            listener.onPositiveButtonClicked();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .build().show();
    }

    /**
     * Leave-clan confirmation; same flow as kickout, with a Leave button.
     */
    public static void showLeaveClanDialog(Context context, final OnDialogClickListener listener) {
        new MaterialDialog.Builder(context)
                .title(R.string.dialog_leave_clan_title)
                .content(R.string.dialog_leave_clan_content)
                .negativeText(R.string.btn_text_cancel)
                .positiveText(R.string.btn_text_leave)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (listener != null) {
                            listener.onPositiveButtonClicked();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .build().show();
    }

    /**
     * Leave-from-spectator confirmation; same flow as leaving the clan.
     */
    public static void showLeaveFromSpectatorDialog(Context context, final OnDialogClickListener listener) {
        new MaterialDialog.Builder(context)
                .title(R.string.dialog_leave_from_spectator_title)
                .content(R.string.dialog_leave_from_spectator_content)
                .negativeText(R.string.btn_text_cancel)
                .positiveText(R.string.btn_text_leave)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (listener != null) {
                            listener.onPositiveButtonClicked();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .build().show();
    }

    /**
     * Member picker over the given villages. Row taps go to the passed callback. Done asks the
     * activity to process what was picked and Cancel asks it to clear its temporary picks, so the
     * activity keeps the choice state between rows and buttons.
     */
    public static void showMemberChooseDialog(Context context, List<Village> members, MemberChooseRecyclerAdapter
            .MemberChooseCallback listener, final MessageComposeActivity activity) {
        MemberChooseRecyclerAdapter adapter = new MemberChooseRecyclerAdapter(context, members);
        adapter.setCallback(listener);

        new MaterialDialog.Builder(context)
                .title(R.string.dialog_member_choose_title)
                .adapter(adapter, null)
                .positiveText(R.string.btn_text_done)
                .negativeText(R.string.btn_text_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        activity.processSelectedItem();

                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        activity.clearTemporaryMap();

                        dialog.dismiss();
                    }
                })
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .build().show();
    }

    /**
     * Unauthorized notice. OK closes, while Learn more closes and then notifies the listener.
     */
    public static void showMemberUnauthorizedDialog(Context context, final OnDialogClickListener
            listener) {
        new MaterialDialog.Builder(context)
                .title(R.string.dialog_member_unauthorized_title)
                .content(R.string.dialog_member_unauthorized_content)
                .positiveText(R.string.btn_text_ok)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .negativeText(R.string.btn_text_learn_more)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();

                        if (listener != null) {
                            listener.onNegativeButtonClicked();
                        }
                    }
                })
                .build().show();
    }

    /**
     * Notice with only an OK button. It has no cancelable(false), so back or an outside tap also
     * closes it.
     */
    public static void showNetworkConnectivityDialog(Context context) {
        new MaterialDialog.Builder(context)
                .title(R.string.dialog_internet_connection_title)
                .content(R.string.dialog_internet_connection_content)
                .positiveText(R.string.btn_text_ok)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .show();
    }

    /**
     * Role picker for a pending request, starting at selectedIndex. A row with a non-empty label
     * goes to the activity along with its index.
     */
    public static void showRoleSelectionDialog(Context context, int selectedIndex, final PendingRequestActivity activity) {
        new MaterialDialog.Builder(context)
                .title(R.string.dialog_role_select_title)
                .items(R.array.role)
                .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        Log.e("showRoleSelectionDialog", "which : " + which + " text : " + text);

                        // Skips the call when the row text is empty.
                        if (!TextUtils.isEmpty(text)) {
                            activity.changeRole(which, text.toString());
                        }

                        return true;
                    }
                })
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .positiveText(R.string.btn_text_done)
                .negativeText(R.string.btn_text_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build().show();
    }

    /**
     * Error notice after a failed role selection, with only an OK button.
     */
    public static void showRoleSelectionErrorDialog(Context context) {
        new MaterialDialog.Builder(context)
                .title(R.string.dialog_role_select_error_title)
                .content(R.string.dialog_role_select_error_content)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .positiveText(R.string.btn_text_ok)
                .build().show();
    }

    /**
     * Sign-out confirmation that cannot be cancelled. Only the sign-out button reaches the
     * listener.
     */
    public static void showSignoutDialog(Context context, final OnDialogClickListener listener) {
        new MaterialDialog.Builder(context)
                .title(R.string.dialog_signout_title)
                .content(R.string.dialog_signout_content)
                .negativeText(R.string.btn_text_cancel)
                .positiveText(R.string.btn_text_signout)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (listener != null) {
                            listener.onPositiveButtonClicked();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .build().show();
    }

    /**
     * Stop-war confirmation. Yes hands control to the activity's permission check rather than
     * stopping the war directly.
     */
    public static void showStopWarDialog(Context context, final WarFieldsActivity activity) {
        new MaterialDialog.Builder(context)
                .title(R.string.dialog_war_stop_title)
                .content(R.string.dialog_war_stop_content)
                .negativeText(R.string.btn_text_no)
                .positiveText(R.string.btn_text_yes)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        activity.checkPermissionToRequest();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .build().show();
    }

    /**
     * Edit form for a war. Rules are shown as a bulleted block, and warRulesTemp starts as a copy
     * of the war's rules, so Done has a list to send even if the rules dialog is never opened.
     */
    public static void showWarEditDialog(final Context context, final WarFieldsActivity activity, final War war) {
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy, hh:mm aa");

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.dialog_war_update_title)
                .customView(R.layout.custom_dialog_war_edit, true)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .positiveText(R.string.btn_text_done)
                .negativeText(R.string.btn_text_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Sends warRulesTemp as it stands. If the rules dialog was not confirmed
                        // during this edit, the list holds the war's saved rules.
                        activity.sendEditWarRequest(warRulesTemp);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancelling throws away the rules chosen in this edit. The next edit
                        // starts again from the war's saved rules.
                        if (warRulesTemp != null) {
                            warRulesTemp.clear();
                        }
                    }
                })
                .build();

        final ExpandableTextView expTvRules = dialog.getCustomView().findViewById(R.id.exp_tv_cus_dialog_war_edit_rules);

        // war.getWarRules() must not be null. The copy lets the pending list be replaced or
        // cleared without touching the war's own list.
        final List<String> warRules = war.getWarRules();
        warRulesTemp = new ArrayList<>(warRules);
        // Builds one line per non-empty rule, each prefixed with "* " and joined by the platform
        // line separator. For ["Scout first", "Use spells"] the text is "* Scout first", a line
        // break, then "* Use spells". With no rules, the text view keeps its layout text.
        if (warRules.size() > 0) {
            StringBuilder rulesBuilder = new StringBuilder();
            for (int i = 0; i < warRules.size(); i++) {
                String rule = warRules.get(i);
                if (!TextUtils.isEmpty(rule)) {
                    rulesBuilder.append("* " + rule);
                    if (i < warRules.size() - 1) {
                        rulesBuilder.append(System.getProperty("line.separator"));
                    }
                }
            }
            expTvRules.setText(rulesBuilder.toString());
        }

        ImageView ivNoteEdit = dialog.getCustomView().findViewById(R.id.iv_cus_dialog_war_edit_note);
        ivNoteEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rules dialog from the war's saved rules, not from warRulesTemp, so
                // each opening starts from the saved list. The callback stores the confirmed list
                // as pending and redraws the block.
                showWarRulesDialog(context, warRules, new OnRulesUpdateDialogListener() {
                    @Override
                    public void onRulesUpdateDialogListener(List<String> rules) {
                        // Replaces the pending list with the new list built by the rules dialog.
                        warRulesTemp = rules;

                        StringBuilder ruleBuilder = new StringBuilder();
                        for (int i = 0; i < rules.size(); i++) {
                            String rule = rules.get(i);
                            if (!TextUtils.isEmpty(rule)) {
                                ruleBuilder.append("* " + rule);
                                if (i < rules.size() - 1) {
                                    // Joins with a plain newline here, unlike the system line
                                    // separator used when the block is first shown.
                                    ruleBuilder.append("\n");
                                }
                            }
                        }
                        expTvRules.setText(ruleBuilder.toString());
                    }
                });
            }
        });

        dialog.show();
    }

    /**
     * Form with up to five rule fields, prefilled from rules. Done validates the fields and passes
     * the trimmed, non-empty rules to the listener. Both Done and Cancel reset counter to 1, and
     * back or outside taps cannot close the dialog.
     */
    public static void showWarRulesDialog(final Context context, List<String> rules,
                                          final OnRulesUpdateDialogListener listener) {
        // The counter starts at the number of rules passed in, so the add and delete buttons act
        // just past the last filled field. For example, three rules give a counter of 3, so the
        // next add reveals field 4 and the next delete hides field 3. The first field is always
        // shown, so no rules give a counter of 1.
        counter = Math.max(1, rules.size());
        // Built before the fields are filled, since the views come from the custom view.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.dialog_war_rules_title)
                .customView(R.layout.custom_dialog_war_rules, true)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .positiveText(R.string.btn_text_done)
                .negativeText(R.string.btn_text_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Resets before validation, so the counter is back to 1 whatever the
                        // outcome.
                        counter = 1;

                        MaterialEditText etRule1 = dialog.getCustomView()
                                .findViewById(R.id.et_cus_dialog_war_rules_1);
                        MaterialEditText etRule2 = dialog.getCustomView()
                                .findViewById(R.id.et_cus_dialog_war_rules_2);
                        MaterialEditText etRule3 = dialog.getCustomView()
                                .findViewById(R.id.et_cus_dialog_war_rules_3);
                        MaterialEditText etRule4 = dialog.getCustomView()
                                .findViewById(R.id.et_cus_dialog_war_rules_4);
                        MaterialEditText etRule5 = dialog.getCustomView()
                                .findViewById(R.id.et_cus_dialog_war_rules_5);


                        // Each field is trimmed, so input made only of spaces counts as empty.
                        String rule1 = etRule1.getText().toString().trim();
                        String rule2 = etRule2.getText().toString().trim();
                        String rule3 = etRule3.getText().toString().trim();
                        String rule4 = etRule4.getText().toString().trim();
                        String rule5 = etRule5.getText().toString().trim();

                        // When all five fields are empty, a warning toast shows and the listener
                        // is not called.
                        if (TextUtils.isEmpty(rule1) && TextUtils.isEmpty(rule2) && TextUtils.isEmpty(rule3)
                                && TextUtils.isEmpty(rule4) && TextUtils.isEmpty(rule5)) {
                            Toast.makeText(dialog.getContext(), context.getString(R.string.toast_warn_war_rules_empty),
                                    Toast.LENGTH_SHORT).show();
                        } else if (rule1.length() > 200 || rule2.length() > 200
                                || rule3.length() > 200 || rule4.length() > 200
                                || rule5.length() > 200) {
                            // Any single rule over 200 characters gives a warning toast and no
                            // callback; exactly 200 is allowed.
                            Toast.makeText(dialog.getContext(), context.getString(R.string.toast_warn_war_rules_too_big),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Collects the non-empty rules in field order, so gaps collapse:
                            // fields "a", "", "c" give ["a", "c"]. Hidden fields are read too, but
                            // delete clears a field before hiding it.
                            List<String> rules = new ArrayList<>(5);
                            if (!TextUtils.isEmpty(rule1)) {
                                rules.add(rule1);
                            }
                            if (!TextUtils.isEmpty(rule2)) {
                                rules.add(rule2);
                            }
                            if (!TextUtils.isEmpty(rule3)) {
                                rules.add(rule3);
                            }
                            if (!TextUtils.isEmpty(rule4)) {
                                rules.add(rule4);
                            }
                            if (!TextUtils.isEmpty(rule5)) {
                                rules.add(rule5);
                            }

                            if (listener != null) {
                                listener.onRulesUpdateDialogListener(rules);
                            }
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancel resets the counter but sends nothing to the listener.
                        counter = 1;
                    }
                })
                .cancelable(false)
                .build();

        // Looked up again outside the callback, so the add and delete listeners below can capture
        // them.
        final MaterialEditText etRule1 = dialog.getCustomView().findViewById(R.id.et_cus_dialog_war_rules_1);
        final MaterialEditText etRule2 = dialog.getCustomView().findViewById(R.id.et_cus_dialog_war_rules_2);
        final MaterialEditText etRule3 = dialog.getCustomView().findViewById(R.id.et_cus_dialog_war_rules_3);
        final MaterialEditText etRule4 = dialog.getCustomView().findViewById(R.id.et_cus_dialog_war_rules_4);
        final MaterialEditText etRule5 = dialog.getCustomView().findViewById(R.id.et_cus_dialog_war_rules_5);

        // Fills one field per rule in order and makes it visible; rules past the fifth are not
        // shown.
        if (rules != null) {
            for (int i = 0; i < rules.size(); i++) {
                String rule = rules.get(i);
                if (i == 0) {
                    etRule1.setVisibility(View.VISIBLE);
                    etRule1.setText(rule);
                } else if (i == 1) {
                    etRule2.setVisibility(View.VISIBLE);
                    etRule2.setText(rule);
                } else if (i == 2) {
                    etRule3.setVisibility(View.VISIBLE);
                    etRule3.setText(rule);
                } else if (i == 3) {
                    etRule4.setVisibility(View.VISIBLE);
                    etRule4.setText(rule);
                } else if (i == 4) {
                    etRule5.setVisibility(View.VISIBLE);
                    etRule5.setText(rule);
                }
            }
        }

        ImageView btnAdd = dialog.getCustomView().findViewById(R.id.btn_cus_dialog_war_rules_add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increments first, then reveals the field whose number matches the new counter.
                // At 5, one more click makes 6, which is undone along with a warning toast, so at
                // most five fields show.
                counter += 1;

                if (counter == 2) {
                    etRule2.setVisibility(View.VISIBLE);
                } else if (counter == 3) {
                    etRule3.setVisibility(View.VISIBLE);
                } else if (counter == 4) {
                    etRule4.setVisibility(View.VISIBLE);
                } else if (counter == 5) {
                    etRule5.setVisibility(View.VISIBLE);
                } else if (counter > 5) {
                    counter -= 1;
                    Toast.makeText(context, context.getString(R.string.toast_warn_war_rules_too_many),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageView btnDelete = dialog.getCustomView().findViewById(R.id.btn_cus_dialog_war_rules_delete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears and hides the field whose number equals counter, then the shared
                // decrement below steps back. Clearing keeps a hidden field from adding a rule on
                // Done.
                if (counter == 2) {
                    etRule2.setText("");
                    etRule2.setVisibility(View.GONE);
                } else if (counter == 3) {
                    etRule3.setText("");
                    etRule3.setVisibility(View.GONE);
                } else if (counter == 4) {
                    etRule4.setText("");
                    etRule4.setVisibility(View.GONE);
                } else if (counter == 5) {
                    etRule5.setText("");
                    etRule5.setVisibility(View.GONE);
                } else if (counter == 1) {
                    counter += 1;
                    Toast.makeText(context, context.getString(R.string.toast_warn_war_rules_cannot_delete),
                            Toast.LENGTH_SHORT).show();
                }
                // Runs for every branch, including the guard at 1.
                counter -= 1;
            }
        });
        dialog.show();
    }

    /**
     * Callback from the rules dialog, carrying the validated, non-empty rules in field order. It
     * is not called when validation fails or when the dialog is cancelled.
     */
    public interface OnRulesUpdateDialogListener {
        void onRulesUpdateDialogListener(List<String> rules);
    }
}

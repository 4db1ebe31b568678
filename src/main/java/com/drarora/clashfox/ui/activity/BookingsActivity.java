/*
 * Shows the current clan war's bookings in a list and lets the user edit, review or delete them
 * through the server. onBackendConnected reads the account and refills the adapter from the clan's
 * war. A row action goes through bookingItemCallback: edit and review open a dialog whose result
 * comes back through bookingCallback, and delete sends at once. Each send method checks
 * authorization, connectivity and, for edit and review, the input, then shows proDialog and posts
 * an HTTP request; onHttpTaskCompleted hides that dialog and reports the outcome per query type.
 * The send methods read mAccount, so they expect onBackendConnected to have run first.
 */
package com.drarora.clashfox.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.auth.FirebaseUser;
import com.mikepenz.iconics.IconicsDrawable;
import com.drarora.clashfox.R;
import com.drarora.clashfox.adapter.AllBookingsAdapter;
import com.drarora.clashfox.adapter.BookingsRecyclerAdapter;
import com.drarora.clashfox.listener.OnHttpTaskCompleteListener;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Booking;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.taskmanager.AsyncTaskManager;
import com.drarora.clashfox.typeface.ClashFont;
import com.drarora.clashfox.utils.DialogUtils;
import com.drarora.clashfox.utils.HttpUtils;
import com.drarora.clashfox.utils.JSONUtils;
import com.drarora.clashfox.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class BookingsActivity extends ClashProActivity implements
		OnHttpTaskCompleteListener {
	
	/**
	 * Used as the log tag and as the screen name passed to recordScreenView.
	 */
	private static final String TAG = BookingsActivity.class.getSimpleName();

	/**
	 * Set in onBackendConnected; supplies the authorization check and the ID token sent as the
	 * request header in every send method.
	 */
	private Account mAccount;

	private ImageView ivEmpty;
	private ListView lvBookings;

	/**
	 * Handed to the adapter in initViews while still empty; onBackendConnected later points it at
	 * the war's bookings and copies them into the adapter through clear and addAll.
	 */
	private List<Booking> mBookingList = new ArrayList<>();;

	private AllBookingsAdapter mAdapter;
	
	/**
	 * Each send method replaces this with a new progress dialog, and onHttpTaskCompleted hides
	 * whichever dialog is held at that moment.
	 */
	private MaterialDialog proDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookings);

		setupToolbar(getString(R.string.toolbar_title_bookings_activity), true);
		setupBannerAd();

		initViews();

		recordScreenView(TAG);
	}

	/**
	 * Row actions from the adapter: edit and review only open dialogs that report back through
	 * bookingCallback, while delete goes straight to the request with no confirmation step here.
	 */
	private BookingsRecyclerAdapter.BookingItemCallback bookingItemCallback = new BookingsRecyclerAdapter.BookingItemCallback() {

		@Override
		public void onItemEditClicked(Booking book) {
			DialogUtils.showBookingUpdateDialog(BookingsActivity.this,
					bookingCallback, book);
		}

		@Override
		public void onItemReviewClicked(Booking book) {
			DialogUtils.showBookingApproveDialog(BookingsActivity.this,
					bookingCallback, book);
		}

		@Override
		public void onItemDeleteClicked(Booking book) {
			sendBookBaseDeleteRequest(book);
		}
	};

	/**
	 * Receives the values picked in the edit and approve dialogs and forwards them unchanged to
	 * the matching send method, which validates them before anything is sent.
	 */
	private BookingsRecyclerAdapter.BookingCallback bookingCallback = new BookingsRecyclerAdapter.BookingCallback() {

		@Override
		public void onBookingEdited(long bookingId, int teamSize, String type,
				int hour, int targetStar, int attackStar) {
			sendBookBaseUpdateRequest(bookingId, teamSize, type, hour,
					targetStar, attackStar);
		}

		@Override
		public void onBookingApproved(long bookingId, int approvalStatus,
				String approvalComment) {
			sendBookApproveRequest(bookingId, approvalStatus, approvalComment);
		}
	};

	/**
	 * Returns false and shows a toast for the first failing value, checked in the order type,
	 * hour, stars, so only one message appears per attempt. -1 marks an unset hour or target star;
	 * for example type "x" with hour -1 stops at the hour check and never reaches the star check.
	 */
	private boolean checkBookingEditData(String type, int hour, int targetStarCount, int attackStarCount) {
		if (TextUtils.isEmpty(type)) {
			Toast.makeText(BookingsActivity.this,getResources().getString( R.string.toast_valid_attack_type_error_text), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (hour == -1) {
			Toast.makeText(BookingsActivity.this,getResources().getString( R.string.toast_valid_attack_hour_error_text),Toast.LENGTH_SHORT).show();
			return false;
		}
		if (targetStarCount == -1 || attackStarCount == -2) {
			Toast.makeText(BookingsActivity.this,getResources().getString( R.string.toast_valid_target_star_error_text),Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Status -1 means nothing was picked and is rejected before the comment is looked at;
	 * TextUtils.isEmpty treats null and an empty string alike, so a null comment counts as
	 * missing.
	 */
	private boolean checkBookingApproveData(int approvalStatus, String approvalComment) {
		if (approvalStatus == -1) {
			Toast.makeText(BookingsActivity.this,getResources().getString( R.string.toast_valid_approval_status_error_text),Toast.LENGTH_SHORT).show();
			return false;
		}
		// A comment is only required when the status is 2
		if (approvalStatus == 2 && TextUtils.isEmpty(approvalComment)) {
			Toast.makeText(BookingsActivity.this, getResources().getString( R.string.toast_valid_approval_comment_error_text), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Runs from onCreate while mBookingList is still empty, so the empty-state image is set up
	 * here until onBackendConnected supplies the bookings.
	 */
	private void initViews() {
		ivEmpty = findViewById(R.id.iv_empty);
		lvBookings = findViewById(R.id.lv_ac_bookings);
		mAdapter = new AllBookingsAdapter(this, mBookingList);
		mAdapter.setListener(bookingItemCallback);
		lvBookings.setAdapter(mAdapter);
		if (mAdapter.getCount() == 0) {
			ivEmpty.setVisibility(View.VISIBLE);
			// The empty-state image is a large grey clipboard icon drawn in code;
			// onBackendConnected builds the same drawable again when the refilled list is empty.
			ivEmpty.setImageDrawable(new IconicsDrawable(this)

					.icon(ClashFont.Icon.cff_clip_board)

					.color(getResources().getColor(R.color.grey300))

					.sizeDp(200));
		} else {
			ivEmpty.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onBackendConnected() {
		mAccount = clashService.getAccount();
		Clan clan = mAccount.getClan();
		if (clan != null) {
			if (clan.getWar() != null) {
				mBookingList = clan.getWar().getAllBokings();
				if (mAdapter != null) {
					mAdapter.setAccount(mAccount);
					// Clearing before adding replaces the rows rather than appending to those
					// loaded on an earlier connection.
					mAdapter.clear();
					mAdapter.addAll(mBookingList);
					mAdapter.notifyDataSetChanged();
					// The empty-state image follows the refilled count, so it disappears once any
					// booking exists.
					if (mAdapter.getCount() == 0) {
						ivEmpty.setVisibility(View.VISIBLE);
						ivEmpty.setImageDrawable(new IconicsDrawable(this)

								.icon(ClashFont.Icon.cff_clip_board)

								.color(getResources().getColor(R.color.grey300))

								.sizeDp(200));
					} else {
						ivEmpty.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// The toolbar's up arrow closes this screen.
		case android.R.id.home:
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onHttpTaskCompleted(HttpUtils.HttpQueryType method, String result) {
		Log.e(TAG, "Resunt : " + result);
		DialogUtils.hideDialog(proDialog);
		switch (method) {
		case QueryWarBookUpdate:
			if (result == null) {
				DialogUtils.showAlertDialog(this,
						getString(R.string.dialog_war_book_update_error_title),
						JSONUtils.RESPONSE_MSG);
			} else if (JSONUtils.checkResponse(result)) {
				Toast.makeText(this, getString(R.string.toast_war_book_update_success), Toast.LENGTH_SHORT).show();
			} else {
				DialogUtils.showAlertDialog(this,
						getString(R.string.dialog_war_book_update_error_title),
						JSONUtils.RESPONSE_MSG);
			}
			break;
		case QueryWarBookDelete:
			if (result == null) {
				DialogUtils.showAlertDialog(this,
						getString(R.string.dialog_war_book_delete_error_title),
						JSONUtils.RESPONSE_MSG);
			} else if (JSONUtils.checkResponse(result)) {
				Toast.makeText(this, getString(R.string.toast_war_book_delete_success), Toast.LENGTH_SHORT).show();
			} else {
				DialogUtils.showAlertDialog(this,
						getString(R.string.dialog_war_book_delete_error_title),
						JSONUtils.RESPONSE_MSG);
			}
			break;
		case QueryWarBookReview:
			if (result == null) {
				DialogUtils.showAlertDialog(this,
						getString(R.string.dialog_war_book_approve_error_title),
						JSONUtils.RESPONSE_MSG);
			} else if (JSONUtils.checkResponse(result)) {
				Toast.makeText(this, getString(R.string.toast_war_book_approve_success), Toast.LENGTH_SHORT).show();
			} else {
				DialogUtils.showAlertDialog(this,
						getString(R.string.dialog_war_book_approve_error_title),
						JSONUtils.RESPONSE_MSG);
			}
			break;
		// Query types not sent from this screen are ignored.
		default:
			break;
		}
	}

	/**
	 * Gates run in order: authorization, then connectivity, then input; each failure shows its own
	 * dialog or toast and sends nothing. The POST is tagged QueryWarBookUpdate so its result lands
	 * in the matching case of onHttpTaskCompleted.
	 */
	public void sendBookBaseUpdateRequest(long bookingId, int teamSize, String type, int hour, int targetStarCount, int attackerStarCount) {
		if(mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
			if (NetworkUtils.hasConnectivity(BookingsActivity.this)) {
				if (checkBookingEditData(type, hour, targetStarCount, attackerStarCount)) {
					recordEvent("menu_edit_book", "Edit Book");
					proDialog = DialogUtils.getProgressDialog(
							BookingsActivity.this,
							getResources().getString(R.string.pro_dialog_base_book_edit_title),
							getResources().getString(R.string.pro_dialog_base_book_edit_content));
					// Shown before the async request starts so it is already visible when
					// onHttpTaskCompleted hides it.
					DialogUtils.showDialog(proDialog);
					AsyncTaskManager.getInstance().performHttpRequest(
							BookingsActivity.this,
							BookingsActivity.this,
							HttpUtils.HttpQueryMethod.POST,
							HttpUtils.getWarBookUpdateQuery(),
							JSONUtils.getWarBookUpdateJsonEntity(bookingId,
									teamSize, type, hour, targetStarCount,
									attackerStarCount),
							HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}),
							HttpUtils.HttpQueryType.QueryWarBookUpdate, false);
				}
			} else {
				DialogUtils.showNetworkConnectivityDialog(BookingsActivity.this);
			}
		} else {
			DialogUtils.showAlertDialog(BookingsActivity.this, getResources().getString( R.string.dialog_permission_denied_title), getResources().getString( R.string.dialog_permission_denied_content));
		}
	}

	/**
	 * Same authorization and connectivity gates as the update, but with no input check; only the
	 * booking's ID goes into the request body.
	 */
	public void sendBookBaseDeleteRequest(Booking book) {
		if (mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
			if (NetworkUtils.hasConnectivity(BookingsActivity.this)) {
				recordEvent("menu_delete_book", "Delete Book");
				proDialog = DialogUtils.getProgressDialog(
						BookingsActivity.this,
						getResources().getString(R.string.pro_dialog_base_book_delete_title),
						getResources().getString(R.string.pro_dialog_base_book_delete_content));
				DialogUtils.showDialog(proDialog);
				AsyncTaskManager.getInstance().performHttpRequest(
						BookingsActivity.this,
						BookingsActivity.this,
						HttpUtils.HttpQueryMethod.POST,
						HttpUtils.getWarBookDeleteQuery(),
						JSONUtils.getWarBookDeleteJsonEntity(book
								.getBookingId()),
						HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}),
						HttpUtils.HttpQueryType.QueryWarBookDelete, false);
			} else {
				DialogUtils.showNetworkConnectivityDialog(BookingsActivity.this);
			}
		} else {
			DialogUtils.showAlertDialog(BookingsActivity.this,
					getResources().getString(R.string.dialog_permission_denied_title),
					getResources().getString(R.string.dialog_permission_denied_content));
		}
	}

	/**
	 * Same gates as the update, with checkBookingApproveData as the input check; the request is
	 * tagged QueryWarBookReview.
	 */
	public void sendBookApproveRequest(long bookingId, int approvalStatus,
			String approvalComment) {
		if (mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
			if (NetworkUtils.hasConnectivity(BookingsActivity.this)) {
				if (checkBookingApproveData(approvalStatus, approvalComment)) {
					recordEvent("menu_book_review", "Book Review");
					proDialog = DialogUtils.getProgressDialog(
							BookingsActivity.this,
							getResources().getString(R.string.pro_dialog_base_book_approve_title),
							getResources().getString(R.string.pro_dialog_base_book_approve_content));
					DialogUtils.showDialog(proDialog);
					AsyncTaskManager.getInstance().performHttpRequest(
							BookingsActivity.this,
							BookingsActivity.this,
							HttpUtils.HttpQueryMethod.POST,
							HttpUtils.getWarBookReviewQuery(),
							JSONUtils.getWarBookApproveJsonEntity(bookingId,
									approvalStatus, approvalComment),
							HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}),
							HttpUtils.HttpQueryType.QueryWarBookReview, false);
				}
			} else {
				DialogUtils.showNetworkConnectivityDialog(BookingsActivity.this);
			}
		} else {
			DialogUtils.showAlertDialog(BookingsActivity.this,
					getResources().getString(R.string.dialog_permission_denied_title),
					getResources().getString(R.string.dialog_permission_denied_content));
		}
	}

	/**
	 * No action is taken on silent sign-in or on a failed connection for this screen.
	 */
	@Override
	public void onSilentSignIn(FirebaseUser user) {

	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

	}
}

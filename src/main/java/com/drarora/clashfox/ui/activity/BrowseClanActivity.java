/*
 * Lists clan recruitment offers fetched from the server and lets the user open a listed clan in
 * the game. An intent flag picks the mode: without it the screen shows a tag search box, with it a
 * two-tab segment (own tag or no tag) plus a refresh menu item. Every search goes through
 * sendFindUserRecruitmentsRequest, whose parsed reply passes through onHttpTaskCompleted into
 * updateList. The first fetch starts in onBackendConnected, which also sets mAccount; the search
 * button, tabs and refresh do nothing until then.
 */
package com.drarora.clashfox.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.auth.FirebaseUser;
import com.mikepenz.iconics.IconicsDrawable;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.drarora.clashfox.R;
import com.drarora.clashfox.adapter.BrowseClanRecyclerAdapter;
import com.drarora.clashfox.listener.OnDialogClickListener;
import com.drarora.clashfox.listener.OnHttpTaskCompleteListener;
import com.drarora.clashfox.listener.OnTabSelectListener;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Recruitment;
import com.drarora.clashfox.service.ClashService;
import com.drarora.clashfox.taskmanager.AsyncTaskManager;
import com.drarora.clashfox.typeface.ClashFont;
import com.drarora.clashfox.ui.widget.PaperButton;
import com.drarora.clashfox.ui.widget.SegmentTabLayout;
import com.drarora.clashfox.utils.DialogUtils;
import com.drarora.clashfox.utils.HttpUtils;
import com.drarora.clashfox.utils.JSONUtils;
import com.drarora.clashfox.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class BrowseClanActivity extends ClashProActivity 
		implements OnHttpTaskCompleteListener, BrowseClanRecyclerAdapter.OnChildItemClickListener, ClashService.OnAccountUpdate {


	private static final String TAG = BrowseClanActivity.class.getSimpleName();
	
	/**
	 * Shown only when browseClanWithTag is set.
	 */
	private SegmentTabLayout segmentTabLayout;
	
	private Account mAccount;
	/**
	 * Keeps the refresh item from sending a second request while one is pending; cleared when a
	 * reply arrives or when no request could be sent.
	 */
	private boolean isRefreshing = false;
	private BrowseClanRecyclerAdapter adapter;
	private LinearLayout segmentContainer;
	private LinearLayout searchContainer;
	private MaterialEditText metUserTag;
	private PaperButton btnSearch;
	public ImageView ivEmpty;
	public RecyclerView recyclerView;
	private MaterialDialog proDialog;

	/**
	 * Read from the intent in onCreate; decides which controls are shown, whether the refresh menu
	 * exists and which tag the first fetch uses.
	 */
	private boolean browseClanWithTag = false;

	/**
	 * Makes onBackendConnected start the first fetch only once, even if the service connects
	 * again.
	 */
	private boolean tryOnce = false;
	/**
	 * True for tab 0 (own tag) and false for tab 1 (no tag); starts true, and refresh reuses it to
	 * repeat the current tab's query.
	 */
	private boolean isFilterSelected = true;

	public List<Recruitment> recruitmentList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse_clan);

		// initResources reads this flag, so it has to be set before that call.
		browseClanWithTag = getIntent().getBooleanExtra("BROWSE_CLAN_WITH_TAG", false);

		setupToolbar(getString(R.string.toolbar_title_browse_clan), true);

		incrementAdShowCounter();

		initResources();
		setupBannerAd();
	}
	
	/**
	 * Creates one progress dialog that every request reuses, then binds the views and their
	 * listeners.
	 */
	private void initResources() {
		proDialog = DialogUtils.getProgressDialog(BrowseClanActivity.this,
				getResources().getString(R.string.pro_dialog_browse_clan_title),
				getResources().getString(R.string.pro_dialog_browse_clan_content));
		
		segmentContainer = findViewById(R.id.segment_container);
		searchContainer = findViewById(R.id.search_container);
		// Without the flag only the search box is visible; with it only the segment tabs are.
		if (!browseClanWithTag) {
			searchContainer.setVisibility(View.VISIBLE);
			segmentContainer.setVisibility(View.GONE);
		} else {
			searchContainer.setVisibility(View.GONE);
			segmentContainer.setVisibility(View.VISIBLE);
		}
		
		recyclerView = findViewById(R.id.rv_fr_recruitments_browse);
		adapter = new BrowseClanRecyclerAdapter(this, recruitmentList, false);
		adapter.setListener(this);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);

		ivEmpty = findViewById(R.id.iv_empty);
		
		// recruitmentList is still empty here, so the search icon fills the screen until results
		// arrive.
		if (adapter.getItemCount() == 0) {
			ivEmpty.setVisibility(View.VISIBLE);
			ivEmpty.setImageDrawable(new IconicsDrawable(this)

					.icon(ClashFont.Icon.cff_search)

					.color(getResources().getColor(R.color.grey300))

					.sizeDp(200));
		} else {
			ivEmpty.setVisibility(View.INVISIBLE);
		}
		
		segmentTabLayout = findViewById(R.id.bowse_clan_segment);
		segmentTabLayout.setTabData(getResources().getStringArray(R.array.browse_clan_segments));
		segmentTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				Log.i("onTabSelect", "position = " + position);
				// The tabs do nothing until onBackendConnected has set mAccount, since the request
				// needs its ID token.
				if (mAccount == null)
					return;

				switch (position) {
					case 0:
						isFilterSelected = true;
						// Tab 0 searches by the signed-in user's tag; tab 1 passes null, so the
						// request body is built without a tag.
						sendFindUserRecruitmentsRequest(mAccount.getUserTag());
						break;
					case 1:
						isFilterSelected = false;
						sendFindUserRecruitmentsRequest(null);
						break;
				}
			}

			@Override
			public void onTabReselect(int position) {
				Log.w("onTabReselect", "position = " + position);
			}
		});

		metUserTag = findViewById(R.id.et_recruitment_user_tag);
		btnSearch = findViewById(R.id.btn_recruitment_search);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mAccount == null)
					return;
				// An empty field shows a toast and sends nothing; typed text is passed as entered.
				if (metUserTag.getText() != null && !metUserTag.getText().toString().isEmpty()) {
					sendFindUserRecruitmentsRequest(metUserTag.getText().toString());
				} else {
					Toast.makeText(BrowseClanActivity.this, "Provide your user tag please!",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	

	@Override
	public void onBackPressed() {
		// Sets the OK result before leaving, the same as the up arrow does.
		setOkIntent();
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if (browseClanWithTag) {
			getMenuInflater().inflate(R.menu.menu_ac_recent_activity, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			setOkIntent();
			finish();
			break;
		case R.id.action_menu_refresh:
			if (mAccount == null)
				break;
			// While appStatus reports the app as not live, refresh shows the maintenance dialog
			// instead of sending.
			if (!appStatus.isLive()) {
				DialogUtils.showAppMaintenanceBreakDialog(BrowseClanActivity.this);
				break;
			}
			if (!isRefreshing) {
				isRefreshing = true;
				// Repeats the current tab's query: the user's tag when tab 0 is selected, null
				// otherwise.
				sendFindUserRecruitmentsRequest(isFilterSelected ? mAccount.getUserTag(): null);
			}
			break;
		default:
			break;
		}
		// Every branch ends here, so the base class's return value is always the one returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onHttpTaskCompleted(HttpUtils.HttpQueryType queryType, String result) {
		
		// The dialog is hidden and the refresh flag cleared before any branch, so both are reset
		// on every outcome, including a null result.
		DialogUtils.hideDialog(proDialog);
		isRefreshing = false;

		if (result == null) {
			DialogUtils.showAlertDialog(
					BrowseClanActivity.this,
					getString(R.string.pro_dialog_browse_clan_error_title),
					getString(R.string.pro_dialog_browse_clan_error_content));
		} else {
			switch (queryType) {
				case QueryFindUserRecruitments:
					List<Recruitment> recruitments = JSONUtils.parseFindRecruitmentsResponse(this, result);
					// A null parse result counts as failure; a non-null empty list still goes to
					// updateList. In the failure alert the OK button does nothing and the second
					// button opens a help page in the web view screen.
					if (recruitments != null) {
						updateList(recruitments);
					} else {
						DialogUtils.hideDialog(proDialog);
						DialogUtils.showAlertDialog(BrowseClanActivity.this,
								getString(R.string.pro_dialog_browse_clan_error_title),
								JSONUtils.RESPONSE_MSG,

								getString(R.string.btn_text_ok),
								getString(R.string.btn_text_learn_more),
								
								new OnDialogClickListener() {
									@Override
									public void onPositiveButtonClicked() {}
									@Override
									public void onNegativeButtonClicked() {
										BrowseClanActivity.this.gotoWebViewScreen(
												getString(R.string.toolbar_title_help_activity),
												"http://help.appmaker.example/recruitment-help"
												);
									}
								});
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * A null tag is accepted. The header uses mAccount's ID token, so this must only run after
	 * onBackendConnected. The progress dialog is shown before the async request starts.
	 */
	public void sendFindUserRecruitmentsRequest(String tag) {
		Log.e(TAG, "sendFindUserRecruitmentsRequest: "+tag+"browseClanWithTag : "+browseClanWithTag);
		if (NetworkUtils.hasConnectivity(BrowseClanActivity.this)) {
			DialogUtils.showDialog(proDialog);
			AsyncTaskManager.getInstance().performHttpRequest(
					BrowseClanActivity.this,
					BrowseClanActivity.this,
					HttpUtils.HttpQueryMethod.POST,
					HttpUtils.getFindUserRecruitmentsQuery(),
					JSONUtils.getFindUserRecruitmentsJsonEntity(tag),
					HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}),
					HttpUtils.HttpQueryType.QueryFindUserRecruitments,
					false);
		} else {
			// No request was sent, so refreshing is allowed again.
			isRefreshing = false;
			Toast.makeText(BrowseClanActivity.this, getString(R.string.toast_network_disabled_text), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onViewInGameClicked(String clanTag) {
		recordEvent("btn_view_in_game", "View In Game");
		launchClashOfClans(BrowseClanActivity.this, clanTag, "clan");
	}

	/**
	 * Replaces all rows and hands the same list to updateState. An empty result shows an alert and
	 * the search icon together.
	 */
	public void updateList(List<Recruitment> recruitments) {
		adapter.clear();
		adapter.addAll(recruitments);
		adapter.updateState(recruitments);
		adapter.notifyDataSetChanged();

		if (adapter.getItemCount() == 0) {
			DialogUtils.showAlertDialog(BrowseClanActivity.this, "No position available", "Currently there is no offered position available from any Clan");
			ivEmpty.setVisibility(View.VISIBLE);
			ivEmpty.setImageDrawable(new IconicsDrawable(this)

					.icon(ClashFont.Icon.cff_search)

					.color(getResources().getColor(R.color.grey300))

					.sizeDp(200));
		} else {
			ivEmpty.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The screen view is recorded on every resume, not just on first creation.
		recordScreenView(TAG);
	}

	@Override
	public void onDeleteClicked(long recruitmentId) {
		
	}

	@Override
	public void onBackendConnected() {
		Log.d(TAG, "onBackendConnected: called!");
		mAccount = clashService.getAccount();
		if (!tryOnce) {
			tryOnce = true;
			if (!appStatus.isLive()) {
				DialogUtils.showAppMaintenanceBreakDialog(BrowseClanActivity.this);
				return;
			}
			sendFindUserRecruitmentsRequest(
					!browseClanWithTag?
							null:
							mAccount.getUserTag());
		}
	}

	@Override
	public void onAccountUpdated() {
		
	}

	@Override
	public void onAccountKicked() {
		finish();
	}

	/**
	 * No action is taken on silent sign-in or on a failed connection for this screen.
	 */
	@Override
	public void onSilentSignIn(FirebaseUser user) {
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		
	}
}

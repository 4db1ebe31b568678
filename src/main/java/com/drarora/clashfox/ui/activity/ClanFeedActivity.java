package com.drarora.clashfox.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.auth.FirebaseUser;
import com.mikepenz.iconics.IconicsDrawable;
import com.drarora.clashfox.R;
import com.drarora.clashfox.adapter.ClanFeedRecyclerAdapter;
import com.drarora.clashfox.listener.OnDialogClickListener;
import com.drarora.clashfox.listener.OnHttpTaskCompleteListener;
import com.drarora.clashfox.listener.OnTaskCompleteListener;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.ClashNotification;
import com.drarora.clashfox.model.Feed;
import com.drarora.clashfox.model.RecentActivity;
import com.drarora.clashfox.model.Recruitment;
import com.drarora.clashfox.persistence.DatabaseBackend;
import com.drarora.clashfox.service.ClashService;
import com.drarora.clashfox.taskmanager.AsyncTaskManager;
import com.drarora.clashfox.typeface.ClashFont;
import com.drarora.clashfox.utils.DatabaseUtils;
import com.drarora.clashfox.utils.DialogUtils;
import com.drarora.clashfox.utils.HttpUtils;
import com.drarora.clashfox.utils.JSONUtils;
import com.drarora.clashfox.utils.LogUtils;
import com.drarora.clashfox.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This is clan feed activity.
 * <p/>
 * This activity have recyclerview to show clan feeds and Clan feeds request sender.
 *
 */
public class ClanFeedActivity extends ClashProActivity implements OnHttpTaskCompleteListener, OnTaskCompleteListener, ClashService.OnAccountUpdate {
	//tag
	private static final String TAG = ClanFeedActivity.class.getSimpleName();

	//Adapter for recyclerview
	private ClanFeedRecyclerAdapter adapter;
	/**
	 * The adapter is built over this same list in initResources.
	 */
	public List<Feed> feedList = new ArrayList<>();

	/**
	 * Blocks the refresh button from sending a second request while one is pending. It is cleared
	 * when the response arrives or when no request could be sent.
	 */
	private boolean isRefreshing = false;
	private boolean isClanFeedLoaded = false;
	/**
	 * The backend can connect more than once. The first load runs only on the first connection,
	 * while the adapter gets the account on every connection.
	 */
	private boolean tryOnce = false;
	private Account mAccount;
	private ImageView ivEmpty;
	private RecyclerView rvClanFeeds;
	private MaterialDialog proDialog;

	@Override
	public void onAccountKicked() {
		finish();
	}

	@Override
	public void onAccountUpdated() {

	}


	@Override
	public void onBackPressed() {
		//setup result intent
		setOkIntent();
		super.onBackPressed();
	}

	@Override
	public void onBackendConnected() {
		mAccount = clashService.getAccount();
		if(!tryOnce) {
			tryOnce = true;
			// Read once in onCreate. If rows are already stored, they are shown from the database
			// and no network request is made.
			if(!isClanFeedLoaded) {
				if(appStatus.isLive()) {
					sendClanFeedRequest(mAccount.getClanTag());
				}
				else {
					DialogUtils.showAppMaintenanceBreakDialog(this);
				}

			}
			else {
				makeDBQuery();
			}
		}

		if(adapter!=null) {
			adapter.setAccount(mAccount);
		}
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clan_feed);
		// Must be known before onBackendConnected decides between the network and the database.
		isClanFeedLoaded = DatabaseBackend.getInstance(this).hasClanFeed();

		incrementAdShowCounter();
		setupToolbar(getString(R.string.toolbar_title_clan_feed_activity), true);
		initResources(); //init UI element references
		setupBannerAd();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_ac_recent_activity, menu);
		return true;
	}

	/**
	 * This method will be called when the clan feed database query is completed in background task.
	 *
	 * @param  feeds This parameter hold the list of {@link Feed}
	 */
	@Override
	public void onFeedTaskCompleted(DatabaseUtils.DBQueryType type, List<Feed> feeds) {
		updateFeedList(feeds);
	}

	/**
	 * This method will be called when Clan Feed request is completed in background task.
	 *
	 * @param  response This parameter is raw JSON response coming from server or null in case of exception.
	 */
	@Override
	public void onHttpTaskCompleted(HttpUtils.HttpQueryType type, String response) {
		// The dialog is hidden and the flag cleared on both success and failure, so refresh works
		// again either way.
		DialogUtils.hideDialog(proDialog); //hide progress dialog
		isRefreshing = false;

		if(response!=null) {
			//response is not null meaning everything is ok
			LogUtils.LARGELOG(TAG, response); //log raw JSON response
			//let's check the response type and execute necessary code
			switch(type) {
				// The response body is not read here. The list is filled by querying the clan_feed
				// table again.
				case QueryClanFeed : {
					//reload the clan feed from the database
					makeDBQuery();
				}
			}
		}
		else {
			// A null response means the request failed.
			DialogUtils.showAlertDialog(this, getString(R.string.dialog_error_title), getString(R.string.dialog_error_content));

		}
	}


	@Override
	public void onNotificationTaskCompleted(DatabaseUtils.DBQueryType type, List<ClashNotification> notifications) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			//back click
			case android.R.id.home : {
				//finish activity with result ok
				setOkIntent();
				finish();                                               //finish activity
				break;
			}
			case R.id.action_menu_refresh: {
				if(mAccount!=null) {
					if(appStatus.isLive()) {
						if (!isRefreshing) {
							isRefreshing = true;
							sendClanFeedRequest(mAccount.getClanTag());
						}
					}
					else {
						DialogUtils.showAppMaintenanceBreakDialog(this);
					}
				}

				break;
			}
		}
		// Menu items handled above are still passed on to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRecentActivityTaskCompleted(DatabaseUtils.DBQueryType type, List<RecentActivity> recentActivities) {

	}


	@Override
	public void onRecruitmentTaskCompleted(DatabaseUtils.DBQueryType type, List<Recruitment> recruitments) {

	}


	@Override
	public void onSilentSignIn(FirebaseUser user) {

	}

	/**
	 * This method will init resources reference
	 */
	private void initResources() {
		proDialog = DialogUtils.getProgressDialog(this, getResources().getString(R.string.pro_dialog_clan_fees_title), getResources().getString(R.string.pro_dialog_clan_feed_content));
		ivEmpty = findViewById(R.id.iv_empty);
		rvClanFeeds = findViewById(R.id.rv_ac_clan_feeds);
		adapter = new ClanFeedRecyclerAdapter(this, feedList);
		rvClanFeeds.setAdapter(adapter);
		LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		rvClanFeeds.setLayoutManager(llm);
		// While the list is empty, a 200dp grey feed icon takes its place.
		if(adapter.getItemCount() == 0) {
			ivEmpty.setVisibility(View.VISIBLE);
			ivEmpty.setImageDrawable(new IconicsDrawable(this)
							.icon(ClashFont.Icon.cff_feed)
							.color(getResources().getColor(R.color.grey300))
							.sizeDp(200)
			);
		}
		else {
			ivEmpty.setVisibility(View.INVISIBLE);
		}
	}

	private void makeDBQuery() {
		// Newest entries come first.
		AsyncTaskManager.getInstance().performDatabaseQuery(this, "select * from clan_feed order by timestamp desc", null, DatabaseUtils.DBQueryType.QueryClanFeed, this);
	}


	/**
	 * This method will send Clan feed request to the server in background thread.
	 *
	 */
	private void sendClanFeedRequest(String clanTag) {
		//check for connectivity
		if(NetworkUtils.hasConnectivity(this)) {
			//send clan feed request
			DialogUtils.showDialog(proDialog);
			// The clan tag goes in the JSON body and the account's id token goes in the headers.
			AsyncTaskManager.getInstance().performHttpRequest(this, this, HttpUtils.HttpQueryMethod.POST, HttpUtils.getClanFeedQuery(), JSONUtils.getClanFeedJsonEntity(clanTag), HttpUtils.getHeaders(mAccount.getIdToken()), HttpUtils.HttpQueryType.QueryClanFeed, true);
		}
		else {
			//no request was sent, so allow refreshing again
			isRefreshing = false;
			//network is not available show user, network disabled msg
			Toast.makeText(this, getString(R.string.toast_network_disabled_text), Toast.LENGTH_SHORT).show();
		}
	}


	private void updateFeedList(List<Feed> tmp) {
		// A null or empty result shows an explanation dialog instead, and the items already shown
		// are kept.
		if(tmp!=null && !tmp.isEmpty()) {
			// mAccount must be set by this point. If the account has no clan, the rows are
			// dropped.
			if(mAccount.getClan() != null && adapter!=null) {

				//clear old data
				adapter.clearItems();
				//add all new items to list
				adapter.addAll(tmp);
				//notify adapter to updated the list
				adapter.notifyDataSetChanged();
				if(adapter.getItemCount() == 0) {
					ivEmpty.setVisibility(View.VISIBLE);
					ivEmpty.setImageDrawable(new IconicsDrawable(this)
									.icon(ClashFont.Icon.cff_feed)
									.color(getResources().getColor(R.color.grey300))
									.sizeDp(200)
					);
				}
				else {
					ivEmpty.setVisibility(View.INVISIBLE);
				}
			}
		}
		else {
			// The negative button is the "learn more" choice and opens the help page.
			DialogUtils.showAlertDialog(this, getString(R.string.dialog_clan_feed_error_title), getString(R.string.dialog_clan_feed_error_content), getString(R.string.btn_text_ok), getString(R.string.btn_text_learn_more), new OnDialogClickListener() {
				@Override
				public void onNegativeButtonClicked() {
					gotoWebViewScreen(getString(R.string.toolbar_title_help_activity), "http://help.gamehelp.example/activity-feed-why-there-is-no-data");
				}

				@Override
				public void onPositiveButtonClicked() {

				}
			});

		}
	}


}

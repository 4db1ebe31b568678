/*
 * Shows the signed-in account's clan in a pull-to-zoom scroll view with a zoomable backdrop, a
 * header and a content area. onCreate builds that scroll view first, and only then looks up the
 * detail views inside it. The views are filled once the service is connected and
 * onBackendConnected reads the account's clan. Leaving by the back key or the toolbar home button
 * first sets an OK result.
 */
package com.drarora.clashfox.ui.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.auth.FirebaseUser;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.service.ClashService;
import com.drarora.clashfox.utils.DisplayUtils;
import com.squareup.picasso.Picasso;

public class ClanDetailsActivity extends ClashProActivity implements ClashService.OnAccountUpdate {
	private static final String TAG = ClanDetailsActivity.class.getSimpleName();

	private ImageView ivClanBadge;
	private TextView tvClanLevel;
	private TextView tvClanTag;
	private TextView tvClanName;
	private TextView tvClanPoints;
	private TextView tvClanWarWon;
	private TextView tvClanMembers;
	private TextView tvClanType;
	private TextView tvClanLocation;
	private ExpandableTextView expDescription;
	private Account mAccount;

	private PullToZoomScrollViewEx scrollView;



	@Override
	public void onAccountKicked() {
		// Closes the screen as soon as the service reports that the account was kicked.
		finish();
	}

	@Override
	public void onAccountUpdated() {

	}

	@Override
	public void onBackPressed() {
		// The OK result is set before the superclass handles back, so it is in place when the
		// activity finishes.
		setOkIntent();
		super.onBackPressed();
	}

	@Override
	public void onBackendConnected() {
		// The account is read from the connected service here, so the clan data is only available
		// after the backend connects.
		mAccount = clashService.getAccount();
		Clan mClan = mAccount.getClan();
		// With no clan, the detail views keep whatever the layouts inflated in setupPullZoomView
		// hold.
		if(mClan != null) {
			updateClanInfoUI(mClan);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clan_details);

		incrementAdShowCounter();
		setupToolbar(getString(R.string.toolbar_title_clan_details_activity), true);
		// Must run before initResources, because initResources finds every view through this
		// scroll view's root.
		setupPullZoomView();
		initResources();
		setupBannerAd();
		recordScreenView(TAG);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//back click
		if (item.getItemId() == android.R.id.home) {
			//finish activity with result ok
			setOkIntent();
			// The toolbar home button mirrors onBackPressed: it sets the OK result and then
			// finishes.
			finish();                                               //finish activity
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSilentSignIn(FirebaseUser user) {
	}


	private void initResources() {
		// The detail views are inflated into the scroll view, so they are looked up through its
		// root view rather than the activity.
		ivClanBadge = scrollView.getPullRootView().findViewById(R.id.iv_ac_clan_details_logo);
		tvClanLevel = scrollView.getPullRootView().findViewById(R.id.tv_ac_clan_details_level);
		tvClanTag = scrollView.getPullRootView().findViewById(R.id.tv_ac_clan_details_tag);
		tvClanName = scrollView.getPullRootView().findViewById(R.id.tv_ac_clan_details_name);
		tvClanPoints = scrollView.getPullRootView().findViewById(R.id.tv_ac_clan_details_points);
		tvClanWarWon = scrollView.getPullRootView().findViewById(R.id.tv_ac_clan_details_war_won);
		tvClanMembers = scrollView.getPullRootView().findViewById(R.id.tv_ac_clan_details_members);
		tvClanType = scrollView.getPullRootView().findViewById(R.id.tv_ac_clan_details_type);
		tvClanLocation = scrollView.getPullRootView().findViewById(R.id.tv_ac_clan_details_location);
		expDescription = scrollView.getPullRootView().findViewById(R.id.exp_tv_ac_clan_details_description);
	}



	private void setupPullZoomView() {
		scrollView = findViewById(R.id.pullzoom_sv_clan_details);
		View headView = LayoutInflater.from(this).inflate(R.layout.clan_details_head_view, null, false);
		View zoomView = LayoutInflater.from(this).inflate(R.layout.clan_details_zoom_view, null, false);
		View contentView = LayoutInflater.from(this).inflate(R.layout.clan_details_content_view, null, false);
		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);

		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		int mScreenHeight = localDisplayMetrics.heightPixels;
		int mScreenWidth = localDisplayMetrics.widthPixels;
		// The header is full screen width with a 9:5 aspect ratio. For example, a width of 1080 px
		// gives 1080 / 9 = 120, and 120 * 5 = 600 px of height.
		LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(mScreenWidth, (int) (5.0F * (mScreenWidth / 9.0F)));
		scrollView.setHeaderLayoutParams((LinearLayout.LayoutParams) localObject);
	}

	public void updateClanInfoUI(Clan mClan) {

		ImageView ivZoom = scrollView.getPullRootView().findViewById(R.id.iv_ac_clan_details_zoom_view);
		// Picasso fits the backdrop to the size of the zoom view.
		Picasso.get().load(DisplayUtils.getDetailsBackdropDrawable()).fit().into(ivZoom);

		// The badge is scaled to fit 200x200 px. The default badge appears while loading and
		// whenever the load fails.
		Picasso.get().load(mClan.getBadgeUrl()).placeholder(R.drawable.badge_default).error(R.drawable.badge_default).resize(200, 200).centerInside().into(ivClanBadge);
		// The level label text comes first, with the level number appended after it. For example,
		// level 8 gives the label followed by "8".
		tvClanLevel.setText(getString(R.string.clan_details_label_level) + Integer.toString(mClan.getClanLevel()));
		tvClanTag.setText("#" + mClan.getClanTag());
		tvClanName.setText("" + mClan.getClanName());
		tvClanPoints.setText("" + Integer.toString(mClan.getClanPoints()));
		tvClanWarWon.setText("" + Integer.toString(mClan.getWarWins()));
		tvClanMembers.setText("" + Integer.toString(mClan.getVillagesCount()));
		tvClanType.setText("" + mClan.getClanType());
		tvClanLocation.setText("" + mClan.getClanLocation());
		expDescription.setText("" + mClan.getDescription());

	}


}

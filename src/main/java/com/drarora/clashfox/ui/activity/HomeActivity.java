/*
 * Runs the home screen for a clan account: the collapsing clan header, the list of verified member
 * villages, a navigation drawer with a sticky footer of account and clan actions, and a
 * role-dependent options menu. Nothing account-based is drawn until the service connects;
 * onBackendConnected calls setupHomeScreen, which reads the account and settings from the service
 * and either opens the intro, authentication or find-clan screen or fills the views. After that,
 * the service's update callbacks redraw the parts they affect and call invalidateOptionsMenu. User
 * actions show the one shared progress dialog and queue POST requests through AsyncTaskManager;
 * onHttpTaskCompleted handles every reply by query type, changing account flags, saving the
 * account and navigating. Connecting a Google login first tries to link the credential to the
 * current Firebase user; if that fails, it can log out and sign in again with the saved
 * credential.
 */
package com.drarora.clashfox.ui.activity;

import android.Manifest;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.liucanwen.app.headerfooterrecyclerview.ExStaggeredGridLayoutManager;
import com.liucanwen.app.headerfooterrecyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.liucanwen.app.headerfooterrecyclerview.HeaderSpanSizeLookup;
import com.liucanwen.app.headerfooterrecyclerview.RecyclerViewUtils;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.context.IconicsLayoutInflater;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.view.BezelImageView;
import com.drarora.clashfox.R;
import com.drarora.clashfox.adapter.ClanVillagesAdapter;
import com.drarora.clashfox.adapter.VillageDividerItemDecoration;
import com.drarora.clashfox.listener.OnDialogClickListener;
import com.drarora.clashfox.listener.OnHttpTaskCompleteListener;
import com.drarora.clashfox.listener.RecyclerItemClickListener;
import com.drarora.clashfox.listener.RecyclerTouchListener;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.AppSettings;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.ClashNotification;
import com.drarora.clashfox.model.Presence;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.persistence.DatabaseBackend;
import com.drarora.clashfox.persistence.PreferenceBackend;
import com.drarora.clashfox.service.ClashService;
import com.drarora.clashfox.taskmanager.AsyncTaskManager;
import com.drarora.clashfox.typeface.ClashFont;
import com.drarora.clashfox.utils.DialogUtils;
import com.drarora.clashfox.utils.DisplayUtils;
import com.drarora.clashfox.utils.HttpUtils;
import com.drarora.clashfox.utils.JSONUtils;
import com.drarora.clashfox.utils.LogUtils;
import com.drarora.clashfox.utils.NetworkUtils;
import com.drarora.clashfox.utils.PermissionUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class HomeActivity extends ClashProActivity implements MaterialIntroListener, OnHttpTaskCompleteListener,
		ClashService.OnAccountUpdate, ClashService.OnChatroomUpdate, ClashService.OnClanUpdate,
		ClashService.OnMessageBoxUpdate, ClashService.OnPendingRequestUpdate, ClashService.OnUserUpdate,
		ClashService.OnVillageUpdate
{
	/**
	 * Log tag shared by the instance methods and the static scanFile callback.
	 */
	private static final String			TAG							= "HomeActivity";
	/**
	 * Request code for the Google sign-in intent started by googleConnect; onActivityResult
	 * matches it to pass the result on to connectWithGoogle.
	 */
	private static final int			GOOGLE_CONNECT				= 9001;
	private final static Random			RANDOM						= new Random();
	
	/**
	 * Length in milliseconds of each fade that handleAlphaOnTitle starts on the clan details
	 * container.
	 */
	private static final int			ALPHA_ANIMATIONS_DURATION	= 500;
	private boolean						mIsTheTitleVisible			= false;
	/**
	 * Records whether mainContainer was last faded in. handleAlphaOnTitle then starts an animation
	 * only when the scroll fraction crosses the threshold, not on every offset callback.
	 */
	private boolean						mIsTheTitleContainerVisible	= true;
	private static final float			PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR	= 0.9f;
	/**
	 * Fraction of the app bar's total scroll range at or above which the clan details container
	 * fades out; below it the container fades back in.
	 */
	private static final float			PERCENTAGE_TO_HIDE_TITLE_DETAILS	= 0.3f;
	
	/**
	 * Single progress dialog reused by every server request here. Each caller sets its title and
	 * content and shows it, and the matching branch of onHttpTaskCompleted or a Firebase callback
	 * hides it.
	 */
	private MaterialDialog				proDialog;
	
	private Fragment					selectedFragment;
	
	private CoordinatorLayout			coordinatorLayout;
	private Toolbar						mToolbar;
	
	private RecyclerView				rvMembers;
	private ClanVillagesAdapter			mAdapter;
	
	/**
	 * Initial list handed to ClanVillagesAdapter when the recycler view is built.
	 */
	private List<Village>				memberList					= new CopyOnWriteArrayList<Village>();
	
	private Drawer						mDrawer						= null;
	private AccountHeader				mAccountHeader				= null;
	private IProfile					mProfile;
	View	headerView;
	private BezelImageView				mAccountAvatar;
	private TextView					mAccountEmail;
	private TextView					mVillageName;
	private TextView					mVillageRole;
	
	private RelativeLayout				mainContainer;
	private TextView					mClanTag, mClanLevel, mClanLocation;
	private ImageView					mClanLogo;
	private TextView					mClanPoints, mClanWarWon, mClanMembers;
	private CollapsingToolbarLayout		collapsingToolbar;
	
	private LinearLayout				stickyFooter;
	private LinearLayout				frameVerifyClan;
	private LinearLayout				frameJoinClan;
	private LinearLayout				frameJoin;
	private LinearLayout				frameLeave;
	private LinearLayout				frameSignout;
	private LinearLayout				frameBottomJoin;
	private LinearLayout				frameBottomLeave;
	
	private ImageView					verifyClanIcon;
	private ImageView					joinClanIcon;
	private ImageView					joinIcon;
	private ImageView					leaveIcon;
	private ImageView					signoutIcon;
	private ImageView					bottomJoinIcon;
	private ImageView					bottomLeaveIcon;
	
	private Button						btnConnectWithGoogle;
	
	private RelativeLayout				rlFooterContainerOne;
	private LinearLayout				llFooterContainerTwo;
	private LinearLayout				llFooterContainerThree;
	private LinearLayout				llFooterContainerFour;
	private View						footerSplitter;
	
	/**
	 * Account taken from the service in setupHomeScreen and null until the backend connects.
	 * Callbacks and click handlers that read it directly rely on setupHomeScreen having run first.
	 */
	private Account						mAccount;
	/**
	 * Starts as a default AppSettings and is replaced from the service in setupHomeScreen and
	 * onAccountUpdated. Its activity visibility value decides what spectators may open.
	 */
	private AppSettings					appSettings					= new AppSettings();
	/**
	 * Google credential built in connectWithGoogle. It is kept so that the logout reply for a
	 * guest can sign in with it through loginWithGoogle.
	 */
	AuthCredential						credential					= null;
	/**
	 * Google display name and email captured in connectWithGoogle. The registration reply copies
	 * them back into the account after logout has cleared the account's copies.
	 */
	String								name						= "";
	String								email						= "";
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The drawer writes its state first and the account header adds to the returned bundle, so
		// the super call gets a bundle holding both. buildHeader and buildDrawer read it back
		// through withSavedInstance.
		Bundle newState = mDrawer.saveInstanceState(outState);
		newState = mAccountHeader.saveInstanceState(newState);
		// add the values which need to be saved from the accountHeader to the bundle
		super.onSaveInstanceState(newState);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, because a LayoutInflater takes only
		// one factory. Passing the AppCompat delegate keeps compat widget inflation while the
		// Iconics factory resolves icon attributes in layouts.
		LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		Log.d(TAG, "onCreate");
		
		// Runs before any view exists because each of its branches only starts another activity.
		// Notification taps that reach an instance already running come in again through
		// onNewIntent.
		checkNotificationIntent();
		
		// initResources sets mToolbar, which buildDrawer attaches to. buildHeader must also run
		// before buildDrawer, because the drawer is built with mAccountHeader. The account itself
		// is not loaded here but in onBackendConnected.
		initResources();
		
		loadBackdrop();
		
		// Drawer account header
		buildHeader(false, savedInstanceState);
		
		// Navigation drawer
		buildDrawer(savedInstanceState);
		
		// ADD BANNER ADS
		setupBannerAd();
		
		// ADD INTERSTITIAL ADS
		setupInterstitialAd();
	}
	
	@Override
	public void onMessageInboxUpdated() {
		// Refreshes only the message badge on drawer item 5; outbox changes leave the screen as it
		// is.
		Log.d(TAG, "onMessageInboxUpdated");
		updateDrawerMessageCount();
	}
	
	@Override
	public void onMessageOutboxUpdated() {
		Log.d(TAG, "onMessageOutboxUpdated");
	}
	
	@Override
	public void onBackendConnected() {
		Log.d(TAG, "onBackendConnected");
		// The service is the only source of the account and settings here, so the home views are
		// filled only once this callback fires.
		setupHomeScreen();
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}
	
	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent");
		// The stored intent must be replaced because checkNotificationIntent reads getIntent();
		// without this, the extras of the first launch intent would be handled again.
		setIntent(intent);
		checkNotificationIntent();
	}
	
	/**
	 * Turns the notification extras of the launching intent into one navigation action. Only
	 * notification_type chooses the branch; the other extras feed the ClashNotification or the
	 * store call. It runs from onCreate and onNewIntent, so if the activity is created again with
	 * the same intent, its extras are acted on again.
	 */
	private void checkNotificationIntent() {
		final Intent callingIntent = getIntent();
		if(callingIntent != null) {
			// Extras come from the push message payload. Missing keys give null strings and a sent
			// time of 0.
			String message_id = callingIntent.getStringExtra("google.message_id");
	        long sent_time = callingIntent.getLongExtra("google.sent_time", 0);
	        String title = callingIntent.getStringExtra("title");
	        String body = callingIntent.getStringExtra("body");
	        String big_body = callingIntent.getStringExtra("big_body");
			String action_data = callingIntent.getStringExtra("action_data");
	        String notification_type = callingIntent.getStringExtra("notification_type");
			
			Log.i(TAG, " NOTIFICATION_TYPE: "+notification_type);
			
			// A launch with no notification_type extra, such as a normal start, skips all
			// notification handling.
			if(!TextUtils.isEmpty(notification_type)) {
				// valueOf needs an exact NotificationType constant name; a type this version doesn't
				// know is logged and ignored.
				ClashNotification.NotificationType nType;
				try {
					nType = ClashNotification.NotificationType.valueOf(notification_type);
				} catch (IllegalArgumentException e) {
					Log.w(TAG, "Unknown notification type: " + notification_type);
					return;
				}
				// The notification object is read only by the WEB_URL, FACEBOOK_PAGE and
				// YOUTUBE_VIDEO branches for its title and action data; the other branches read
				// the intent directly.
				ClashNotification mNotification = new ClashNotification(message_id, title, body, big_body, nType, action_data, sent_time);
				switch (nType)
				{
					// Types with empty cases are accepted but open nothing, so their only effect
					// is that this screen is shown.
					case CLAN_VERIFIED:
					{
						break;
					}
					
					case NEW_APP_RELEASE:
					{		
						// packageName and action_data read the same extra, so the emptiness check
						// and the store call see one value. An empty value opens no store page.
						String packageName = callingIntent.getStringExtra("action_data");
						if(!TextUtils.isEmpty(packageName)) {
							gotoAppStore(action_data);
						}					
						break;
					}
					
					case APP_VERSION_UPDATE:
					{	
						String packageName = callingIntent.getStringExtra("action_data");
						if(!TextUtils.isEmpty(packageName)) {
							gotoAppStore(action_data);
						}						
						break;
					}
					
					case PENDING_REQUEST_ACCEPTED:
					{	
						break;
					}	
					
					case PENDING_REQUEST_ARRIVED:
					{ 
						startActivity(new Intent(HomeActivity.this, PendingRequestActivity.class));
						break;
					}
					
					case MEMBER_KICKED_OUT:
					{
						
						break;
					}
					
					// War notifications start the war screen and then, when action data is
					// present, also the store page. The two launches are issued one after the
					// other.
					case WAR_DECLARE:
					case WAR_BASE_BOOKING:
					{						
						startActivity(new Intent(HomeActivity.this, WarFieldsActivity.class));
						String packageName = callingIntent.getStringExtra("action_data");
						if(!TextUtils.isEmpty(packageName)) {
							gotoAppStore(action_data);
						}
						break;
					}
					
					case WEB_URL:
					{						
						gotoWebViewScreen(mNotification.getTitle(), mNotification.getActionData());
						break;
					}
					
					case FACEBOOK_PAGE:
					{
						launchFacebookPage(HomeActivity.this, mNotification.getActionData());
						break;
					}
					case YOUTUBE_VIDEO:
					{
						launchYoutubeVideo(mNotification.getActionData());
						break;
					}
					default:
						break;
				}
			}
			
		}else {
			Log.e(TAG,"INTENT : NULL");
		}
	}
	
	@Override
	public void onAccountKicked() {
		// Once membership is lost there is no clan to show here, so the user is sent to find a
		// clan.
		Log.d(TAG, "onAccountKicked");
		gotoFindClanScreen();
	}
	
	@Override
	public void onAccountUpdated() {
		Log.d(TAG, "onAccountUpdated");
		
		// Any progress dialog still showing is closed once the account has changed.
		DialogUtils.hideDialog(proDialog);
		
		// Only spectator accounts with a loaded clan get the drawer header, footer and menu
		// refreshed in this callback.
		if(mAccount != null && mAccount.isOptionSet(Account.OPTION_CLASH_SPECTATOR)) {
			Clan clan = mAccount.getClan();
			if(clan != null) {
				updateDrawerHeader();
				updateDrawerFooterUI(clan);
				invalidateOptionsMenu();
			}
		}
		
		updateSnackbar();
		
		checkAppStatus(coordinatorLayout);
		
		silentSignIn();
		
		if(clashService != null) {
			appSettings = clashService.getAppSettings();
		}
		
		// Presence follows the account state: ONLINE reports present, OFFLINE reports absent, and
		// any other state sends nothing.
		if(clashService != null && mAccount != null) {
			if(mAccount.getStatus() == Account.State.ONLINE) {
				clashService.updatePresence(true);
			}else if(mAccount.getStatus() == Account.State.OFFLINE) {
				clashService.updatePresence(false);
			}
		}	
	}
	
	@Override
	public void onChatroomUpdated() {
		Log.d(TAG, "onChatroomUpdated");
		updateDrawerChatCount();
	}
	
	@Override
	public void onClanUpdated() {
		Log.d(TAG, "onClanUpdated");
		
		// Reads the clan from mAccount, so this callback relies on setupHomeScreen having assigned
		// the account.
		Clan clan = mAccount.getClan();
		if(clan != null) {
			updateClanInfoUI(clan);
			updateDrawerFooterUI(clan);
			invalidateOptionsMenu();
		}
		
		updateSnackbar();
	}
	
	
	@Override
	public void onPendingRequestUpdated() {
		Log.d(TAG, "onPendingRequestUpdated");
		invalidateOptionsMenu();
	}
	
	@Override
	public void onUserUpdated() {
		Log.d(TAG, "onUserUpdated");
		// A user change can alter the avatar and role in the header, the footer buttons and the
		// member list, so all three are redrawn, and the menu is then rebuilt for role-based
		// items.
		Clan clan = mAccount.getClan();
		if(clan != null) {
			updateDrawerHeader();
			updateDrawerFooterUI(clan);
			updateMemberListUI(clan);
		}	
		updateSnackbar();
		
		invalidateOptionsMenu();
	}
	
	@Override
	public void onVillageUpdated() {
		Log.d(TAG, "onVillageUpdated");
		Clan clan = mAccount.getClan();
		if(clan != null) {
			// Village changes affect only the member list; the header counts are redrawn through
			// onClanUpdated.
			updateMemberListUI(clan);
		}
	}
	
	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		Log.d(TAG, "onConnectionFailed");
	}
	
	/**
	 * Finds the main views, styles the collapsing title, links app bar scrolling to the details
	 * fade, sets up the chat button and the member list, and creates the shared progress dialog.
	 * No account data is read here.
	 */
	private void initResources() {
		mToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		
		coordinatorLayout = findViewById(R.id.main_content);
		mainContainer = findViewById(R.id.rl_ac_home_main_container);
		collapsingToolbar = findViewById(R.id.collapsing_toolbar);
		
		// Placeholder title, shown until updateClanInfoUI sets the clan's name.
		collapsingToolbar.setTitle("Clan Name");
		
		// The same asset font is set for the expanded and the collapsed title, so the title keeps
		// its face through the collapse.
		Typeface titleFont = Typeface.createFromAsset(getAssets(), "fonts/supercell-magic.ttf");
		collapsingToolbar.setCollapsedTitleTypeface(titleFont);
		collapsingToolbar.setExpandedTitleTypeface(titleFont);
		
		
		mClanLogo = findViewById(R.id.iv_ac_home_clan_icon);
		mClanTag = findViewById(R.id.tv_ac_home_clan_tag);
		mClanLevel = findViewById(R.id.tv_ac_home_clan_level);
		mClanLocation = findViewById(R.id.tv_ac_home_clan_location);
		
		AppBarLayout appbarLayout = findViewById(R.id.appbar);
		appbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			boolean isShow = false;
			int scrollRange = -1;
			
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				// Turns the scroll position into a fraction of the full range. With a range of 600
				// px, an offset of -240 gives 0.4, which hides the details; an offset of -120
				// gives 0.2, which shows them again. A zero range with offset 0 gives NaN, which
				// fails the threshold test and keeps the details visible.
				int maxScroll = appBarLayout.getTotalScrollRange();
				float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
				handleAlphaOnTitle(percentage);
			}
		});
		
		FloatingActionButton fab_chatroom = findViewById(R.id.fab_ac_home_chatroom);
		IconicsDrawable iChat = new IconicsDrawable(this).icon(ClashFont.Icon.cff_chatroom).color(getResources().getColor(R.color.app_white)).sizeDp(18);
		fab_chatroom.setImageDrawable(iChat);
		fab_chatroom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Chat opens only while the app status is live and only for authorized members.
				// Others get a dialog whose negative button opens a help page in the web view
				// screen.
				if(appStatus.isLive()) {
					if(mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
						gotoChatroomScreen();
					}else {
						OnDialogClickListener mListener = new OnDialogClickListener() {
							@Override
							public void onPositiveButtonClicked()
							{}
							@Override
							public void onNegativeButtonClicked()
							{
								gotoWebViewScreen(getString(R.string.toolbar_title_help_activity), "http://help.example/join-requests-explained/");
							}
						};
						DialogUtils.showMemberUnauthorizedDialog(HomeActivity.this, mListener);
					}
				}else {
					DialogUtils.showAppMaintenanceBreakDialog(HomeActivity.this);
				}
			}
		});
		// The recycler view must be found before refreshRecyclerView, which attaches the adapter,
		// layout manager, touch listener and header to it.
		rvMembers = findViewById(R.id.rv_ac_home_members);
		
		// With one column, the staggered grid manager lays the villages out as a single vertical
		// list.
		refreshRecyclerView(1);
		
		// Built once with the leave-clan text; each later request overwrites the title and content
		// before showing it.
		proDialog = DialogUtils.getProgressDialog(HomeActivity.this, getResources().getString(R.string.pro_dialog_leave_clan_title), getResources().getString(R.string.pro_dialog_leave_clan_content));
	}
	
	/**
	 * Runs each time the backend connects, and again after a successful registration reply.
	 */
	private void setupHomeScreen() {
		// Storage permission is requested each time this runs while either read or write access is
		// missing.
		ifNeedPermissions();
		
		// Marks the home screen as shown in the service; onStop clears the mark.
		clashService.updateHomeScreenStatus(true);
		
		// Account and settings are read here rather than in onCreate, because the service is only
		// usable once onBackendConnected has fired.
		mAccount = clashService.getAccount();
		appSettings = clashService.getAppSettings();
		
		silentSignIn();
		
		if(mAccount != null) {
			Log.d(TAG, "onBackendConnected : setupHomeScreen: 1");
			Clan clan;
			// Checks run in order. If the intro has not been visited, the intro screen opens. With
			// no guest or Google login, authentication opens. A login without the spectator or
			// member flag opens find-clan. Only a logged-in spectator or member whose clan is
			// loaded gets the home views filled.
			if(!mAccount.isOptionSet(Account.OPTION_INTRO_VISITED)){
				Log.d(TAG, "onBackendConnected : setupHomeScreen: 2");
				gotoIntroScreen();
			}else if (mAccount.isOptionSet(Account.OPTION_GOOGLE_AUTHORIZED) || mAccount.isOptionSet(Account.OPTION_GUEST_AUTHORIZED)){
				// The guest check comes first, so an account with both login flags takes this
				// branch. Both branches do the same UI work.
				if(mAccount.isOptionSet(Account.OPTION_GUEST_AUTHORIZED)) {
					if(mAccount.isOptionSet(Account.OPTION_CLASH_SPECTATOR) ||
									mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
						Log.d(TAG, "onBackendConnected : setupHomeScreen: 4");
						clan = mAccount.getClan();
						if(clan != null) {
							updateDrawerHeader();
							updateDrawerFooterUI(clan);
							updateClanInfoUI(clan);
							updateMemberListUI(clan);
							invalidateOptionsMenu();
						}
					}else {
						Log.d(TAG, "onBackendConnected : setupHomeScreen: 5");
						gotoFindClanScreen();
					}
				}else if(mAccount.isOptionSet(Account.OPTION_GOOGLE_AUTHORIZED)) {
					Log.d(TAG, "onBackendConnected : setupHomeScreen: 6");
					if(mAccount.isOptionSet(Account.OPTION_CLASH_SPECTATOR) ||
									mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
						Log.d(TAG, "onBackendConnected : setupHomeScreen: 7");
						clan = mAccount.getClan();
						if(clan != null) {
							updateDrawerHeader();
							updateDrawerFooterUI(clan);
							updateClanInfoUI(clan);
							updateMemberListUI(clan);
							invalidateOptionsMenu();
						}
					}else {
						Log.d(TAG, "onBackendConnected : setupHomeScreen: 8");
						gotoFindClanScreen();
					}
				}
			}else{
				Log.d(TAG, "onBackendConnected : setupHomeScreen: 3");
				gotoAuthenticationScreen();
			}
				
			// The snackbar and badges are refreshed whichever branch ran, even when another screen
			// is being opened.
			updateSnackbar();
			updateDrawerChatCount();
			updateDrawerMessageCount();
		}
		
		// Runs even when the service returned no account.
		checkAppStatus(coordinatorLayout);
		
		showNavigationIntro();
	}
	
	private void buildHeader(boolean compact, Bundle savedInstanceState) {
		// The header uses a custom layout. Its avatar, email, village name and role views are kept
		// in fields for updateDrawerHeader to fill.
		View headView = getLayoutInflater().inflate(R.layout.material_drawer_custom_header, null, false);
		mAccountAvatar = headView.findViewById(R.id.material_drawer_account_header_current);
		mAccountEmail = headView.findViewById(R.id.material_drawer_account_header_email);
		mVillageName = headView.findViewById(R.id.material_drawer_account_village_name);
		mVillageRole = headView.findViewById(R.id.material_drawer_account_village_role);
		
		// withSavedInstance lets the header restore what onSaveInstanceState stored.
		mAccountHeader= new AccountHeaderBuilder()
					.withActivity(this)
					.withAccountHeader(headView)
					.withHeaderBackground(R.drawable.ic_user_background)
					.withCompactStyle(compact)
					.withSavedInstance(savedInstanceState)
					.build();
	}
	
	/**
	 * Returns the first ImageButton child of the toolbar or null if there is none. With a drawer
	 * attached through withToolbar, that button is the navigation toggle, which the navigation
	 * intro uses as its target.
	 */
	private View getDrawerView(Toolbar toolbar){
	    for (int i = 0; i < toolbar.getChildCount(); i++) {
	        View view = toolbar.getChildAt(i);
	        if(view instanceof ImageButton){
	            return view;
	        }
	    }
	    return null;
	}
	
	private void buildDrawer(Bundle savedInstanceState) {
		// The sticky footer holds the account and clan action buttons. It is inflated first so its
		// frames and containers exist before the drawer is built with it; updateDrawerFooterUI
		// later decides which of them are visible.
		stickyFooter = (LinearLayout) getLayoutInflater().inflate(R.layout.sticky_drawer_footer, null, false);
		
		signoutIcon = stickyFooter.findViewById(R.id.cus_sdf_signout_icon);
		IconicsDrawable iSignout = new IconicsDrawable(this)
						.icon(ClashFont.Icon.cff_signout)
						.color(getResources().getColor(R.color.colorAccent))
						.sizeDp(20);
		signoutIcon.setImageDrawable(iSignout);
		
		frameSignout = stickyFooter.findViewById(R.id.cus_sdf_frame_signout);
		frameSignout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeNavDrawer();
				if(appStatus.isLive()) {
					OnDialogClickListener mListener = new OnDialogClickListener() {
						@Override
						public void onPositiveButtonClicked() {
							// Confirming sign-out starts the logout request. Its reply in
							// onHttpTaskCompleted decides whether a guest moves on to Google
							// sign-in or a Google user is signed out.
							proDialog.setTitle(getResources().getString(R.string.pro_dialog_signout_title));
							proDialog.setContent(getResources().getString(R.string.pro_dialog_signout_content));
							signoutFromServer(proDialog);
						}
						
						@Override
						public void onNegativeButtonClicked() {
							
						}
					};
					DialogUtils.showSignoutDialog(HomeActivity.this, mListener);
				}else {
					DialogUtils.showAppMaintenanceBreakDialog(HomeActivity.this);
				}	
			}
		});
		
		joinIcon = stickyFooter.findViewById(R.id.cus_sdf_join_icon);
		IconicsDrawable iJoin = new IconicsDrawable(this)
						.icon(ClashFont.Icon.cff_join)
						.color(getResources().getColor(R.color.colorAccent))
						.sizeDp(20);
		joinIcon.setImageDrawable(iJoin);
		
		frameJoin = stickyFooter.findViewById(R.id.cus_sdf_frame_join);
		frameJoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeNavDrawer();
				if(appStatus.isLive()) {
					gotoJoinClanScreen();	
				}else {
					DialogUtils.showAppMaintenanceBreakDialog(HomeActivity.this);
				}			
			}
		});
		
		leaveIcon = stickyFooter.findViewById(R.id.cus_sdf_leave_icon);
		IconicsDrawable iLeave = new IconicsDrawable(this)
						.icon(ClashFont.Icon.cff_leave)
						.color(getResources().getColor(R.color.colorAccent))
						.sizeDp(20);
		leaveIcon.setImageDrawable(iLeave);
		frameLeave = stickyFooter.findViewById(R.id.cus_sdf_frame_leave);
		frameLeave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeNavDrawer();
				if(appStatus.isLive()) {
					OnDialogClickListener mListener = new OnDialogClickListener() {
						@Override
						public void onPositiveButtonClicked() {
							proDialog.setTitle(getResources().getString(R.string.pro_dialog_leave_clan_title));
							proDialog.setContent(getResources().getString(R.string.pro_dialog_leave_clan_content));
							requestForLeaveClan(proDialog);
						}
						
						@Override
						public void onNegativeButtonClicked() {
							
						}
					};
					DialogUtils.showLeaveClanDialog(HomeActivity.this, mListener);
					
				}else {
					DialogUtils.showAppMaintenanceBreakDialog(HomeActivity.this);
				}	
			}
		});
		
		verifyClanIcon = stickyFooter.findViewById(R.id.cus_sdf_verify_clan_icon);
		IconicsDrawable iVerify = new IconicsDrawable(this)
						.icon(ClashFont.Icon.cff_castle)
						.color(getResources().getColor(R.color.colorPrimary))
						.sizeDp(20);
		verifyClanIcon.setImageDrawable(iVerify);
		
		frameVerifyClan = stickyFooter.findViewById(R.id.cus_sdf_frame_verify_clan);
		frameVerifyClan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the sign-out, join and leave frames, this click does not close the drawer
				// itself; requestForVerifyClan closes it once connectivity is confirmed.
				if(appStatus.isLive()) {
					OnDialogClickListener mListener = new OnDialogClickListener() {
						@Override
						public void onPositiveButtonClicked() {
							proDialog.setTitle(getResources().getString(R.string.pro_dialog_asking_verification_code_title));
							proDialog.setContent(getResources().getString(R.string.pro_dialog_asking_verification_code_content));
							requestForVerifyClan(proDialog);
						}
						
						@Override
						public void onNegativeButtonClicked() {
							
						}
					};
					DialogUtils.showClanVerificationDialog(HomeActivity.this, mListener);
				}else {
					DialogUtils.showAppMaintenanceBreakDialog(HomeActivity.this);
				}	
			}
		});
		
		joinClanIcon = stickyFooter.findViewById(R.id.cus_sdf_join_clan_top_icon);
		IconicsDrawable iJoinClan = new IconicsDrawable(this)
				.icon(ClashFont.Icon.cff_join)
				.color(getResources().getColor(R.color.colorPrimary))
				.sizeDp(20);
		joinClanIcon.setImageDrawable(iJoinClan);
		
		frameJoinClan = stickyFooter.findViewById(R.id.cus_sdf_frame_join_clan_top);
		frameJoinClan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(appStatus.isLive()) {
					closeNavDrawer();
					gotoJoinClanScreen();
				}else {
					DialogUtils.showAppMaintenanceBreakDialog(HomeActivity.this);
				}	
			}
		});		
		
		btnConnectWithGoogle = stickyFooter.findViewById(R.id.btn_google_connect);
		btnConnectWithGoogle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(appStatus.isLive()) {
					// The Google sign-in picker opens only when the app status is live and network
					// connectivity is present.
					if(NetworkUtils.hasConnectivity(HomeActivity.this)) {
						googleConnect();
					}else {
						DialogUtils.showNetworkConnectivityDialog(HomeActivity.this);
					}				
				}else {
					DialogUtils.showAppMaintenanceBreakDialog(HomeActivity.this);
				}	
			}
		});
		
		bottomJoinIcon = stickyFooter.findViewById(R.id.cus_sdf_bottom_join_icon);
		IconicsDrawable ibJoin = new IconicsDrawable(this)
						.icon(ClashFont.Icon.cff_join)
						.color(getResources().getColor(R.color.colorAccent))
						.sizeDp(20);
		bottomJoinIcon.setImageDrawable(ibJoin);
		
		frameBottomJoin = stickyFooter.findViewById(R.id.cus_sdf_bottom_frame_join);
		frameBottomJoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(appStatus.isLive()) {
					closeNavDrawer();
					gotoJoinClanScreen();
				}else {
					DialogUtils.showAppMaintenanceBreakDialog(HomeActivity.this);
				}	
			}
		});
		
		bottomLeaveIcon = stickyFooter.findViewById(R.id.cus_sdf_bottom_leave_icon);
		IconicsDrawable ibLeave = new IconicsDrawable(this)
						.icon(ClashFont.Icon.cff_leave)
						.color(getResources().getColor(R.color.colorAccent))
						.sizeDp(20);
		bottomLeaveIcon.setImageDrawable(ibLeave);
		frameBottomLeave = stickyFooter.findViewById(R.id.cus_sdf_bottom_frame_leave);
		frameBottomLeave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(appStatus.isLive()) {
					OnDialogClickListener mListener = new OnDialogClickListener() {
						@Override
						public void onPositiveButtonClicked() {
							proDialog.setTitle(getResources().getString(R.string.pro_dialog_leave_clan_title));
							proDialog.setContent(getResources().getString(R.string.pro_dialog_leave_clan_content));
							requestForLeaveClan(proDialog);
						}
						
						@Override
						public void onNegativeButtonClicked() {
							
						}
					};
					DialogUtils.showLeaveClanDialog(HomeActivity.this, mListener);
				}else {
					DialogUtils.showAppMaintenanceBreakDialog(HomeActivity.this);
				}	
			}
		});
		
		footerSplitter = stickyFooter.findViewById(R.id.v_drawer_footer_vertical_splitter);
		rlFooterContainerOne = stickyFooter.findViewById(R.id.ll_drawer_footer_container_one);
		llFooterContainerTwo = stickyFooter.findViewById(R.id.ll_drawer_footer_container_two);
		llFooterContainerFour = stickyFooter.findViewById(R.id.ll_drawer_footer_container_four);
		llFooterContainerThree = stickyFooter.findViewById(R.id.ll_drawer_footer_container_three);
		
		// Drawer item identifiers, not list positions, drive navigation. nextScreen switches on
		// them, and the badge updaters address items 4 and 5 by them. The identifiers are not in
		// list order (10, 11 and 9 come before 7 and 8), so a new item needs an unused identifier
		// and a matching case in nextScreen.
		mDrawer = new DrawerBuilder()
						.withActivity(this)
						.withAccountHeader(mAccountHeader)
						.withToolbar(mToolbar)
						.withFullscreen(true)
						.withHasStableIds(true)
						.withTranslucentStatusBar(true)
						.addDrawerItems(
							new PrimaryDrawerItem()
										.withName(R.string.drawer_item_my_clan)
										.withIcon(ClashFont.Icon.cff_home)
										.withIdentifier(1)
										.withSelectable(true),
							new PrimaryDrawerItem()
										.withName(R.string.drawer_item_activity)
										.withIcon(ClashFont.Icon.cff_activity)
										.withIdentifier(2)
										.withSelectable(false),
							new PrimaryDrawerItem()
										.withName(R.string.drawer_item_clan_feed)
										.withIcon(ClashFont.Icon.cff_feed)
										.withIdentifier(3)
										.withSelectable(false),
							new PrimaryDrawerItem()
										.withName(R.string.drawer_item_chatroom)
										.withIcon(ClashFont.Icon.cff_chatroom)
										.withIdentifier(4)
										.withSelectable(false)
										.withBadgeStyle(new BadgeStyle().withTextColor(getResources().getColor(R.color.app_primary)).withColorRes(R.color.app_accent)),
							new PrimaryDrawerItem()
										.withName(R.string.drawer_item_message)
										.withIcon(ClashFont.Icon.cff_message)
										.withIdentifier(5)
										.withSelectable(false)
										.withBadgeStyle(new BadgeStyle().withTextColor(getResources().getColor(R.color.app_primary)).withColorRes(R.color.app_accent)),
							new PrimaryDrawerItem()
										.withName(R.string.drawer_item_war_field)
										.withIcon(ClashFont.Icon.cff_shield)
										.withIdentifier(6)
										.withSelectable(false),
							new PrimaryDrawerItem()
										.withName(R.string.drawer_item_recruitment)
										.withIcon(ClashFont.Icon.cff_man_and_target)
										.withIdentifier(10)
										.withSelectable(false),
							new PrimaryDrawerItem()
										.withName(R.string.drawer_item_browse_clan)
										.withIcon(ClashFont.Icon.cff_search)
										.withIdentifier(11)
										.withSelectable(false),	
							new PrimaryDrawerItem()
										.withName(R.string.drawer_item_notification_center)
										.withIcon(ClashFont.Icon.cff_notification)
										.withIdentifier(9)
										.withSelectable(false),
							new PrimaryDrawerItem()
										.withName(R.string.drawer_item_settings)
										.withIcon(ClashFont.Icon.cff_settings)
										.withIdentifier(7)
										.withSelectable(false),
							new PrimaryDrawerItem()
										.withName(R.string.drawer_item_more)
										.withIcon(ClashFont.Icon.cff_more)
										.withIdentifier(8)
										.withSelectable(false)
										)
									.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
										@Override
										public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
											// Returning false lets the drawer close itself after
											// the click.
											nextScreen((int) drawerItem.getIdentifier());
											return false;
										}
									})
									.withStickyFooter(stickyFooter)
									.withSavedInstance(savedInstanceState)
									.build();
		// On a fresh start, the home item is selected without firing the click listener, because
		// the second argument is false. After a restore, the saved selection is kept.
		if (savedInstanceState == null) {
            // set the selection to the item with the identifier 1
            mDrawer.setSelection(1, false);
        }
	}
	
	private void updateToolbarTitle(String title){
		getSupportActionBar().setTitle(title);
	}
	
	private void updateDrawerHeader() {
		Log.d(TAG, "updateDrawerHeader : called");
		Clan clan = mAccount.getClan();
		if(clan != null) {
			// The header shows the clan user whose id matches the account. With no clan, or no
			// such user, only the email line is updated.
			User user = clan.getUserById(mAccount.getUserId());
			if(user != null) {
				Uri uri = DisplayUtils.getAvatarUri(HomeActivity.this, user.getProfile());
				Log.e(TAG, "updateDrawerHeader : uri: "+uri.toString());
				Picasso.get().load(uri)
								.placeholder(R.drawable.pro_default)
						        .fit()
						        .centerCrop()
						     .into(mAccountAvatar);
				// Concatenating with an empty string turns a null village name or role into the
				// text null instead of throwing.
				mVillageName.setText(""+user.getVillageName());
				mVillageRole.setText(""+user.getUserRole());
			}
		}
		// Falls back to a fixed label when the account has no email.
		mAccountEmail.setText(!TextUtils.isEmpty(mAccount.getEmail()) ? mAccount.getEmail() : "Unknown Email");
	}
	
	private void googleConnect() {
		// The result comes back through onActivityResult with GOOGLE_CONNECT as its request code.
		Intent signInIntent = mGoogleSignInClient.getSignInIntent();
		startActivityForResult(signInIntent, GOOGLE_CONNECT);
	}
	
	private void gotoAppStore(String packageName) {
		// The market scheme opens the store app; if no activity handles it, the web store page
		// opens instead. The flags keep the store page out of this task's history and open it as a
		// separate task.
		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.e(TAG,"onActivityResult : requestCode : "+requestCode+" resultCode : "+resultCode);
		super.onActivityResult(requestCode, resultCode, intent);
		// Results that are cancelled or not OK are ignored for every request code.
		if ( resultCode == RESULT_OK )
		{
			switch ( requestCode )
			{
				case GOOGLE_CONNECT:
				{
					// A null or unsuccessful result only shows a toast and leaves the account
					// unchanged.
					GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
					if (result != null && result.isSuccess()) {
						// Google Sign In was successful, link the account with Firebase
						final GoogleSignInAccount account = result.getSignInAccount();
						
						proDialog.setTitle(getResources().getString(R.string.pro_dialog_google_connect_title));
						proDialog.setContent(getResources().getString(R.string.pro_dialog_google_connect_content));
						
						connectWithGoogle(account, proDialog);
					} else {
						Toast.makeText(HomeActivity.this, getString(R.string.toast_google_signing_error_text), Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case JOIN_CLAN_REQUEST_CODE:{
					// Shows whatever text JSONUtils.RESPONSE_MSG holds when the join screen
					// returns, so the message comes from the last response parsed into it.
					DialogUtils.showAlertDialog(HomeActivity.this, getString(R.string.dialog_membership_success_title), JSONUtils.RESPONSE_MSG);
					break;
				}
				case FULL_SCREEN_ADS_REQUEST_CODE:{
					showOnlyFullscreenAd(false);
					break;
				}
			}
		}	
	}
	
	/**
	 * The request header needs the Firebase ID token already stored on the account, which is why
	 * signInOrRegister calls this only after its token request succeeds. The body carries the
	 * messaging instance token, and the reply is handled under QueryUserRegistration.
	 */
	private void sendRegistrationRequest() {
		// Send Registration request to server.
		AsyncTaskManager.getInstance().performHttpRequest(this, HomeActivity.this, HttpUtils.HttpQueryMethod.POST,
				HttpUtils.getUserRegistrationQuery(),
				JSONUtils.getUserRegistrationJsonEntity(FirebaseInstanceId.getInstance().getToken()),
				HttpUtils.getHeaders(mAccount.getIdToken()), HttpUtils.HttpQueryType.QueryUserRegistration, false);
	}
	
	private void nextScreen(int id) {
		// Switches on drawer identifiers. Items 7, 8, 9 and 11 open their screens without checking
		// app status. Items 2 and 3 open for authorized members and, depending on the activity
		// visibility setting, for spectators. Items 4, 5, 6 and 10 require an authorized member.
		// Item 1 is this screen and does nothing.
		switch(id) {
			case 1:{
				break;
			}	
			case 2:{
				if(appStatus.isLive()) {
					if(mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
						gotoRecentActivityScreen();
					}else if(mAccount.isOptionSet(Account.OPTION_CLASH_SPECTATOR)) {
						// For spectators, visibility 1 opens the screen, 2 shows the unauthorized
						// dialog with a help link, and any other value shows a permission-denied
						// toast. An account with neither the spectator nor the member flag gets no
						// response.
						if(appSettings.getActivityVisibility() == 1) {
							gotoRecentActivityScreen();
						}else if(appSettings.getActivityVisibility() == 2) {
							OnDialogClickListener mListener = new OnDialogClickListener() {
								@Override
								public void onPositiveButtonClicked()
								{
								}
								
								@Override
								public void onNegativeButtonClicked()
								{
									gotoWebViewScreen(getString(R.string.toolbar_title_help_activity), "http://help.example/join-requests-explained/");
								}
							};
							DialogUtils.showMemberUnauthorizedDialog(HomeActivity.this, mListener);
						}else {
							Toast.makeText(HomeActivity.this, getString(R.string.toast_permission_denied_text), Toast.LENGTH_SHORT).show();
						}
					}
				}else {
					DialogUtils.showAppMaintenanceBreakDialog(HomeActivity.this);
				}
				break;
			}
			case 3:{
				if(appStatus.isLive()) {
					if(mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
						gotoClanFeedScreen();
					}else if(mAccount.isOptionSet(Account.OPTION_CLASH_SPECTATOR)) {
						if(appSettings.getActivityVisibility() == 1) {
							gotoClanFeedScreen();
						}else if(appSettings.getActivityVisibility() == 2) {
							OnDialogClickListener mListener = new OnDialogClickListener() {
								@Override
								public void onPositiveButtonClicked()
								{
								}
	
								@Override
								public void onNegativeButtonClicked()
								{
									gotoWebViewScreen(getString(R.string.toolbar_title_help_activity), "http://help.example/join-requests-explained/");
								}
							};
							DialogUtils.showMemberUnauthorizedDialog(HomeActivity.this, mListener);
						}else {
							Toast.makeText(HomeActivity.this, getString(R.string.toast_permission_denied_text), Toast.LENGTH_SHORT).show();
						}
					}
				}else {
					DialogUtils.showAppMaintenanceBreakDialog(HomeActivity.this);
				}
				break;
			}
			case 4:{
					if(appStatus.isLive()) {
						if(mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
							gotoChatroomScreen();
						}else {
							OnDialogClickListener mListener = new OnDialogClickListener() {
								@Override
								public void onPositiveButtonClicked()
								{
								}
								
								@Override
								public void onNegativeButtonClicked()
								{
									gotoWebViewScreen(getString(R.string.toolbar_title_help_activity), "http://help.example/join-requests-explained/");
								}
							};
							DialogUtils.showMemberUnauthorizedDialog(HomeActivity.this, mListener);
						}
					}else {
						DialogUtils.showAppMaintenanceBreakDialog(HomeActivity.this);
					}
				break;
			}
			case 5:{
				if(appStatus.isLive()) {
					if(mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
						gotoMessageScreen();
					}else {
						OnDialogClickListener mListener = new OnDialogClickListener() {
							@Override
							public void onPositiveButtonClicked()
							{
							}
							
							@Override
							public void onNegativeButtonClicked()
							{
								gotoWebViewScreen(getString(R.string.toolbar_title_help_activity), "http://help.example/join-requests-explained/");
							}
						};
						DialogUtils.showMemberUnauthorizedDialog(HomeActivity.this, mListener);
					}
				}else {
					DialogUtils.showAppMaintenanceBreakDialog(HomeActivity.this);
				}
				
				break;
			}
			case 6:{
				if(appStatus.isLive()) {
					if(mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
						gotoWarFieldScreen();
					}else {
						OnDialogClickListener mListener = new OnDialogClickListener() {
							@Override
							public void onPositiveButtonClicked()
							{
							}
							
							@Override
							public void onNegativeButtonClicked()
							{
								gotoWebViewScreen(getString(R.string.toolbar_title_help_activity), "http://help.example/join-requests-explained/");
							}
						};
						DialogUtils.showMemberUnauthorizedDialog(HomeActivity.this, mListener);
					}
				}else {
					DialogUtils.showAppMaintenanceBreakDialog(HomeActivity.this);
				}
				
				break;
			}
			case 7:{
				gotoSettingsScreen();
				break;
			}	
			case 8:{
				gotoMoreScreen();
				break;
			}
			case 9:{
				gotoNotificationScreen();
				break;
			}
			case 10:{
				if(appStatus.isLive()) {
					if(mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
						gotoRecruitmentScreen();
					}else {
						OnDialogClickListener mListener = new OnDialogClickListener() {
							@Override
							public void onPositiveButtonClicked()
							{
							}
							
							@Override
							public void onNegativeButtonClicked()
							{
								gotoWebViewScreen(getString(R.string.toolbar_title_help_activity), "http://help.example/join-requests-explained/");
							}
						};
						DialogUtils.showMemberUnauthorizedDialog(HomeActivity.this, mListener);
					}
				}else {
					DialogUtils.showAppMaintenanceBreakDialog(HomeActivity.this);
				}
				break;
			}	
			case 11:{
				gotoBrowseClanScreen(true);
				break;
			}	
			default:{
				break;
			}
		}
	}
	
	public void closeNavDrawer() {
		if(mDrawer.isDrawerOpen()) {
			mDrawer.closeDrawer();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Rebuilt on each invalidateOptionsMenu call made by the service callbacks, so item
		// visibility tracks the current account. With no account or no clan, the items keep their
		// inflated defaults.
		getMenuInflater().inflate(R.menu.menu_ac_home, menu);
		MenuItem itemPendingRequest = menu.findItem(R.id.action_menu_pending_request);
		MenuItem itemClaimLeaderShip = menu.findItem(R.id.action_menu_claim_leadership);
		MenuItem itemRefresh = menu.findItem(R.id.action_menu_refresh);
		MenuItem itemZombies = menu.findItem(R.id.action_menu_zombies);
		if(mAccount != null && mAccount.getClan() != null) {
			if(mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
				// Roles are compared ignoring case. For authorized accounts, member, elder and
				// spectator get neither the pending-request icon nor zombies. Leader and coleader
				// get both. Any other role string gets the pending icon without zombies.
				if(mAccount.getUserRole().equalsIgnoreCase("member") ||
					mAccount.getUserRole().equalsIgnoreCase("elder") || mAccount.getUserRole().equalsIgnoreCase("spectator")) {
					ActionItemBadge.hide(itemPendingRequest);
					itemZombies.setVisible(false);
				}else {
					if(mAccount.getUserRole().equalsIgnoreCase("leader") || 
									mAccount.getUserRole().equalsIgnoreCase("coleader")) {
						itemZombies.setVisible(true);
					}else {
						itemZombies.setVisible(false);
					}
					// A positive count shows as a styled badge; for example, 3 pending requests
					// show 3 on the id-card icon. A count of zero takes the other update call,
					// which passes Integer.MIN_VALUE as the count.
					int pendingCount = mAccount.getClan().countPendingRequest();
					if(pendingCount > 0) {
						ActionItemBadge.update(HomeActivity.this, itemPendingRequest, ClashFont.Icon.cff_id_card, new com.mikepenz.actionitembadge.library.utils.BadgeStyle(com.mikepenz.actionitembadge.library.utils.BadgeStyle.Style.DEFAULT, com.mikepenz.actionitembadge.library.R.layout.menu_action_item_badge, getResources().getColor(R.color.app_accent), getResources().getColor(R.color.app_accent), getResources().getColor(R.color.app_primary)), pendingCount);
					}else {
						ActionItemBadge.update(HomeActivity.this, itemPendingRequest, ClashFont.Icon.cff_id_card, Integer.MIN_VALUE);
					}
				}
			}else{
				// Accounts without member authorization never see zombies. Spectators keep the
				// pending-request icon, and all others lose it.
				if(mAccount.isOptionSet(Account.OPTION_CLASH_SPECTATOR)) {
					itemZombies.setVisible(false);
					ActionItemBadge.update(HomeActivity.this, itemPendingRequest, ClashFont.Icon.cff_id_card, Integer.MIN_VALUE);
				}else {
					itemZombies.setVisible(false);
					ActionItemBadge.hide(itemPendingRequest);
				}
			} 
			
			
			// Claiming leadership is offered only for verified clans, and manual refresh only to
			// authorized members.
			if(mAccount.getClan().isVerified()) {
				itemClaimLeaderShip.setVisible(true);
			}else {
				itemClaimLeaderShip.setVisible(false);
			}
			
			if(mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)){
				itemRefresh.setVisible(true);
			}else {
				itemRefresh.setVisible(false);
			}
			
			
		}		
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Zombies and refresh can be picked only when onCreateOptionsMenu made them visible.
		// Zombies opens without the live-status check that the other handled items apply.
		switch (item.getItemId())
		{
			case R.id.action_menu_details:{
				if(appStatus.isLive()) {
					gotoClanDetailsScreen();
				}else {
					DialogUtils.showAppMaintenanceBreakDialog(HomeActivity.this);
				}			
				break;
			}
			case R.id.action_menu_zombies:{
				gotoZombieScreen();
				break;
			}
			case R.id.action_menu_pending_request:{
				if(appStatus.isLive()) {
					gotoPendingRequestScreen();
				}else {
					DialogUtils.showAppMaintenanceBreakDialog(HomeActivity.this);
				}				
				break;
			}
			case R.id.action_menu_refresh:{
				if(appStatus.isLive()) {
					proDialog.setTitle(getResources().getString(R.string.pro_dialog_clan_refresh_title));
					proDialog.setContent(getResources().getString(R.string.pro_dialog_clan_refresh_content));
					requestToSyncClan(proDialog);					
				}else {
					DialogUtils.showAppMaintenanceBreakDialog(HomeActivity.this);
				}
				break;
			}
			case R.id.action_menu_claim_leadership:{
				if(appStatus.isLive()) {
					OnDialogClickListener mListener = new OnDialogClickListener() {
						@Override
						public void onPositiveButtonClicked() {
							proDialog.setTitle(getResources().getString(R.string.pro_dialog_claim_leadership_title));
							proDialog.setContent(getResources().getString(R.string.pro_dialog_claim_leadership_content));
							requestToClaimLeadership(proDialog);
						}
						
						@Override
						public void onNegativeButtonClicked() {
							
						}
					};
					DialogUtils.showAlertDialog(HomeActivity.this,
											getString(R.string.dialog_claim_leadership_title),
											getString(R.string.dialog_claim_leadership_content),
											getString(R.string.btn_text_yes),
											getString(R.string.btn_text_cancel),
											mListener);
				}else {
					DialogUtils.showAppMaintenanceBreakDialog(HomeActivity.this);
				}				
				break;
			}
		}
		// Every branch falls through to the superclass, so its return value, not true, is reported
		// even for items handled here.
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * The request helpers share one pattern. Each requires connectivity (otherwise it shows a
	 * toast), records an event, shows proDialog, then queues a POST carrying the account's ID
	 * token. The reply arrives in onHttpTaskCompleted under the given query type, which hides the
	 * dialog.
	 */
	private void requestToSyncClan(MaterialDialog proDialog) {
		if(NetworkUtils.hasConnectivity(HomeActivity.this)) {
			recordEvent("menu_clan_refresh", "Refresh");
			DialogUtils.showDialog(proDialog);
			AsyncTaskManager.getInstance().performHttpRequest(HomeActivity.this, HomeActivity.this, HttpUtils.HttpQueryMethod.POST,
							HttpUtils.getClanSyncQuery(), JSONUtils.getEmptyJsonEntity(),
							HttpUtils.getHeaders(mAccount.getIdToken()), HttpUtils.HttpQueryType.QueryClanSync, false);
		}else {
			Toast.makeText(HomeActivity.this, getString(R.string.toast_network_disabled_text), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The reply goes through the clan registration parser; on success the verification screen
	 * opens with false, where a verification request passes true.
	 */
	private void requestToClaimLeadership(MaterialDialog proDialog) {
		if(NetworkUtils.hasConnectivity(HomeActivity.this)) {
			recordEvent("menu_claim_leadership", "Claim Leadership");
			DialogUtils.showDialog(proDialog);
			AsyncTaskManager.getInstance().performHttpRequest(this, HomeActivity.this, HttpUtils.HttpQueryMethod.POST,
							HttpUtils.getClaimLeadershipQuery(), JSONUtils.getEmptyJsonEntity(),
							HttpUtils.getHeaders(mAccount.getIdToken()), HttpUtils.HttpQueryType.QueryClaimLeadership, false);
		}else {
			Toast.makeText(HomeActivity.this, getString(R.string.toast_network_disabled_text), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void requestForVerifyClan(MaterialDialog proDialog) {
		if(NetworkUtils.hasConnectivity(HomeActivity.this)){
			recordEvent("drawer_clan_verification", getString(R.string.btn_text_verify_clan));
			closeNavDrawer();
			DialogUtils.showDialog(proDialog);
			// Sends the account's clan id in the body; a successful reply opens the verification
			// screen.
			AsyncTaskManager.getInstance().performHttpRequest(HomeActivity.this, HomeActivity.this,
							HttpUtils.HttpQueryMethod.POST, HttpUtils.getClanRegistrationQuery(),
							JSONUtils.getClanRegistrationJsonEntity(mAccount.getClanId()),
							HttpUtils.getHeaders(mAccount.getIdToken()),
							HttpUtils.HttpQueryType.QueryClanRegistration, false);
		}else {
			Toast.makeText(HomeActivity.this, getString(R.string.toast_network_disabled_text), Toast.LENGTH_SHORT).show();
		}	
	}
	
	/**
	 * On success, the reply handler drops the membership flags, clan ids, listeners, profile,
	 * presence and cached feeds before opening find-clan.
	 */
	public void requestForLeaveClan(MaterialDialog proDialog) {
		if(NetworkUtils.hasConnectivity(HomeActivity.this)){
			recordEvent("drawer_leave_clan", getString(R.string.home_drawer_btn_text_leave_clan));
			DialogUtils.showDialog(proDialog);
			AsyncTaskManager.getInstance().performHttpRequest(HomeActivity.this, HomeActivity.this,
							HttpUtils.HttpQueryMethod.POST, HttpUtils.getLeaveClanQuery(), JSONUtils.getEmptyJsonEntity(),
							HttpUtils.getHeaders(mAccount.getIdToken()),
							HttpUtils.HttpQueryType.QueryLeaveClan, false);
		}else {
			Toast.makeText(HomeActivity.this, getString(R.string.toast_network_disabled_text), Toast.LENGTH_SHORT).show();
		}
	}
	
	// Link the Google credential with the current Firebase user.
	private void connectWithGoogle(GoogleSignInAccount acct, final MaterialDialog proDialog) {
		Log.d(TAG, "connectWithGoogle: ID: "+acct.getId());
		Log.d(TAG, "connectWithGoogle: Name: "+acct.getDisplayName()+" Email: "+acct.getEmail());
		
		DialogUtils.showDialog(proDialog);
		
		// Name and email are kept in fields as well as on the account, because a later logout
		// clears the account's copies and the registration reply restores them from these fields.
		name = acct.getDisplayName();
		email = acct.getEmail();
				
		mAccount.setName(acct.getDisplayName());
		mAccount.setEmail(acct.getEmail());
		
		// The credential is also kept in a field for the sign-in fallback below. Linking keeps the
		// current Firebase user's uid while adding the Google login to it.
		credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
		
		mFirebaseAuth.getCurrentUser().linkWithCredential(credential)
		    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
		        @Override
		        public void onComplete(@NonNull Task<AuthResult> task) {
		        	DialogUtils.hideDialog(proDialog);
		            if (task.isSuccessful()) {
		                Log.d(TAG, "linkWithCredential:success");
		                FirebaseUser user = task.getResult().getUser();
		                if(user != null) {
		                    // After a successful link, the account switches from the guest flag to
		                    // the Google flag, and the drawer is redrawn so the footer shows the
		                    // Google-user layout.
		                    mAccount.setOption(Account.OPTION_GUEST_AUTHORIZED, false);
		                	mAccount.setOption(Account.OPTION_GOOGLE_AUTHORIZED, true);
	                		
		                	Clan clan = mAccount.getClan();
	                		if(clan != null) {
	                			updateDrawerHeader();
		                		updateDrawerFooterUI(clan);
	                		}
		                }
		            } else {
		                Log.w(TAG, "linkWithCredential:failure", task.getException());
		                
		                // A failed link, for example when the Google account already belongs to
		                // another Firebase user, offers to connect anyway. The positive button
		                // logs out from the server, and for a guest the logout reply then signs in
		                // with the saved credential. Cancel clears the name and email set above.
		                OnDialogClickListener mListener = new OnDialogClickListener() {
							@Override
							public void onPositiveButtonClicked() {
								signoutFromServer(proDialog);
							}
							
							@Override
							public void onNegativeButtonClicked() {
								mAccount.setName("");
								mAccount.setEmail("");
							}
						};
		                DialogUtils.showAlertDialog(
		                						HomeActivity.this,
						                		getString(R.string.dialog_google_connection_error_title),
						                		getString(R.string.dialog_google_connection_error_content),
						                		getString(R.string.btn_text_connect_anyway),
						                		getString(R.string.btn_text_cancel),
						                		mListener);
		            }

		        }
		    }); 	
	}
	
	@Override
	public void onSilentSignIn(FirebaseUser user) {
		Log.e(TAG, "onSilentSignIn : called");
		// With a signed-in Firebase user, the uid is stored and a fresh ID token is requested.
		// With none, the account's name, email, uid, token and guest flag are cleared, and the
		// Google sign-out path clears the rest of the local data.
		if(user != null) {
			if(mAccount != null) {
				mAccount.setFbUID(user.getUid());
			}
			// true forces a new token instead of a cached one. The token reaches the account only
			// when the task succeeds, so requests sent before then use the previous one.
			user.getIdToken(true)
			.addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                public void onComplete(@NonNull Task<GetTokenResult> task) {
                    if (task != null && task.isSuccessful()) {
                        if(task.getResult() != null) {
                        	String idToken = task.getResult().getToken();
                        	mAccount.setIdToken(idToken);
                        	Log.i(TAG,"onSilentSignIn : getIdToken : received");
                        }
                    }else {
                    	Log.e(TAG,"onSilentSignIn : getIdToken : unsuccessful");
                    }
				}
            });
		}else {
			if(mAccount != null) {
				mAccount.setName("");
				mAccount.setEmail("");
				mAccount.setFbUID("");
				mAccount.setIdToken("");
				mAccount.setOption(Account.OPTION_GUEST_AUTHORIZED, false);
			}
			
			signoutFromGoogle();
		}
		
		
	}
	
	private void revokeGoogleAccount() {
		// Revokes the app's access for the Google account rather than only ending the session;
		// used when registration or logout fails.
		mGoogleSignInClient.revokeAccess()
				.addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Revoke Done.
                        Log.w(TAG, "revokeAccess : DONE");
                    }
                });
	}
	
	/**
	 * Runs only when the Google sign-out completes. It deletes cached feeds and recent activity,
	 * clears unread counts and Firebase listeners, resets the Google and membership flags and the
	 * identity fields, saves the account, empties the clan's cached maps and war, then opens
	 * authentication.
	 */
	private void clearData() {
		DatabaseBackend.getInstance(HomeActivity.this).deleteAllClanFeeds();
		DatabaseBackend.getInstance(HomeActivity.this).deleteAllRecentActivity();
		
		// Clear unread messages & chats and send notify to listeners.
		if(clashService != null) {
			clashService.clearUnreadMessages();
			clashService.clearUnreadChats();
			clashService.removeFirebaseListeners();
		}			
		
		// User logged out, clear account settings and data.
		if(mAccount != null) {
			mAccount.setOption(Account.OPTION_GOOGLE_AUTHORIZED, false);
			mAccount.setOption(Account.OPTION_CLASH_SPECTATOR, false);
			mAccount.setOption(Account.OPTION_CLASH_AUTHORIZED, false);			
			mAccount.setName("");
			mAccount.setEmail("");
			mAccount.setIdToken("");
			mAccount.setFbUID("");
			
			PreferenceBackend.storeAccountInPrefs(HomeActivity.this, mAccount);
			
			Clan clan = mAccount.getClan();
			if(clan != null) {
				clan.clearUsersMap();
				clan.clearVillagesMap();
				clan.clearChatsMap();
				clan.clearPendingRequestsMap();
				clan.setWar(null);
			}
			
			// If the intro was never visited, no screen is opened here.
			if(mAccount.isOptionSet(Account.OPTION_INTRO_VISITED)) {
				gotoAuthenticationScreen();
			}
		}
	}
	
	public void updateMemberListUI(Clan clan) {
		Log.d(TAG, "updateMemberListUI : called");
		if(mAdapter != null && clan != null) {
			// The adapter was created in onCreate, before the account existed, so the account is
			// handed to it again before each refill.
			mAdapter.setAccount(mAccount);
			mAdapter.clear();
			// Only verified villages are listed, and the whole list is replaced on each call.
			mAdapter.addAll(clan.getVerifiedVillages());
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void refreshRecyclerView(int columnCount) {
		// Called from initResources while mAccount is still null; updateMemberListUI hands the
		// account over later.
		mAdapter = new ClanVillagesAdapter(this, memberList, mAccount);
		
		HeaderAndFooterRecyclerViewAdapter adapter = new HeaderAndFooterRecyclerViewAdapter(mAdapter);
		rvMembers.setAdapter(adapter);
		ExStaggeredGridLayoutManager manager = new ExStaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
	    // The span lookup makes the header row span every column; with one column it simply keeps
	    // the header as the first row.
	    manager.setSpanSizeLookup(new HeaderSpanSizeLookup((HeaderAndFooterRecyclerViewAdapter) rvMembers.getAdapter(), manager.getSpanCount()));
	    rvMembers.setLayoutManager(manager);
		
		rvMembers.addItemDecoration(new VillageDividerItemDecoration(this, R.drawable.list_divider_member));
		rvMembers.addOnItemTouchListener(new RecyclerTouchListener(this, rvMembers, new RecyclerItemClickListener() {
			@Override
			public void onClick(View view, int position) {
				if(appStatus.isLive()) {
					// Position 0 is the header view.
					if(position >= 1) {
						if(mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
							// Adapter indices are one less than recycler positions because of the
							// header, so position 3 maps to item 2.
							gotoVillageDetailsScreen(mAdapter.getItemAt(position - 1));
						}else if(mAccount.isOptionSet(Account.OPTION_CLASH_SPECTATOR)) {
							// Spectators follow the same visibility rule as the activity and feed
							// items, except that values other than 1 and 2 do nothing here.
							if(appSettings.getActivityVisibility() == 1) {
								gotoVillageDetailsScreen(mAdapter.getItemAt(position - 1));
							}else if(appSettings.getActivityVisibility() == 2) {
								OnDialogClickListener mListener = new OnDialogClickListener() {
									@Override
									public void onPositiveButtonClicked()
									{
									}
									
									@Override
									public void onNegativeButtonClicked()
									{
										gotoWebViewScreen(getString(R.string.toolbar_title_help_activity), "http://help.example/join-requests-explained/");
									}
								};
								DialogUtils.showMemberUnauthorizedDialog(HomeActivity.this, mListener);
							}
						}
					}							
				}else {
					DialogUtils.showAppMaintenanceBreakDialog(HomeActivity.this);
				}		
			}
			@Override
			public void onLongClick(View view, int position) {
			}
		}));
		
		// The header views are created here, so updateClanInfoUI can fill points, wars and member
		// count only after this method has run.
		headerView = LayoutInflater.from(this).inflate(R.layout.rv_header, null);
		mClanPoints = headerView.findViewById(R.id.tv_ac_home_clan_points);
		mClanWarWon = headerView.findViewById(R.id.tv_ac_home_war_won);
		mClanMembers = headerView.findViewById(R.id.tv_ac_home_clan_members);
		RecyclerViewUtils.setHeaderView(rvMembers, headerView);
	}
	
	public void updateDrawerChatCount() {
		if(clashService != null)  {
			// A count of 3 shows badge text 3; zero or less removes the badge by passing null.
			// Without a service nothing changes.
			int chatCount = clashService.getUnreadChatCount();
			Log.e(TAG,"updateDrawerChatCount : "+chatCount);
			if(chatCount > 0) {
				mDrawer.updateBadge(4, new StringHolder(""+chatCount));
			}else {
				mDrawer.updateBadge(4, null);
			}
		}
	}
	
	public void updateDrawerMessageCount() {
		if(clashService != null) {
			// Same rule as the chat badge, applied to drawer item 5.
			int messageCount = clashService.getUnreadMessageCount();
			Log.e(TAG,"updateDrawerMessageCount : "+messageCount);
			if(messageCount > 0) {
				mDrawer.updateBadge(5, new StringHolder(""+messageCount));
			}else {
				mDrawer.updateBadge(5, null);
			}
		}
	}
	
	public void updateClanInfoUI(Clan clan) {
		Log.d(TAG, "updateClanInfoUI : called");
		
		// The default badge is shown while loading and when the URL fails. The image is scaled to
		// fit within 200 by 200 pixels.
		Picasso.get().load(clan.getBadgeUrl())
					.placeholder(R.drawable.badge_default)
					.error(R.drawable.badge_default)
					.resize(200, 200)
				    .centerInside()
				    .into(mClanLogo);
		String clanName = "";
		clanName = clan.getClanName();
		collapsingToolbar.setTitle(clanName);
				
		// The tag is shown after a #, so tag ABC shows as #ABC.
		mClanTag.setText(""+"#"+clan.getClanTag());
		// Level and member count use resource format strings that take the number as their
		// argument.
		mClanLevel.setText(""+String.format(getString(R.string.home_header_clan_level), clan.getClanLevel()));
		mClanLocation.setText(""+clan.getClanLocation());
		
		mClanPoints.setText(""+Integer.toString(clan.getClanPoints()));
		mClanWarWon.setText(""+Integer.toString(clan.getWarWins()));
		mClanMembers.setText(""+String.format(getString(R.string.home_header_members_count), clan.getVillagesCount()));
	}
	
	private void updateDrawerFooterUI(Clan clan) {
		// Sets the footer layout by login type. Guests see containers three and four. For a
		// verified clan, the splitter hides for spectators whose village is found by tag, and for
		// members both the splitter and container one hide. For an unverified clan, container one
		// shows verify instead of join.
		if(mAccount.isOptionSet(Account.OPTION_GUEST_AUTHORIZED)) {
			rlFooterContainerOne.setVisibility(View.GONE);
			llFooterContainerTwo.setVisibility(View.GONE);
			llFooterContainerThree.setVisibility(View.VISIBLE);
			llFooterContainerFour.setVisibility(View.VISIBLE);
			if(clan.isVerified()) {
				if(mAccount.isOptionSet(Account.OPTION_CLASH_SPECTATOR)) {
					Village mVillage = clan.getVillageByTag(mAccount.getUserTag());
					if(mVillage != null) {
						footerSplitter.setVisibility(View.GONE);
					}
				}else if(mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
					footerSplitter.setVisibility(View.GONE);
					rlFooterContainerOne.setVisibility(View.GONE);
				}				
			}else{
				footerSplitter.setVisibility(View.VISIBLE);
				rlFooterContainerOne.setVisibility(View.VISIBLE);
				
				frameJoinClan.setVisibility(View.GONE);
				frameVerifyClan.setVisibility(View.VISIBLE);
			}
		}else if(mAccount.isOptionSet(Account.OPTION_GOOGLE_AUTHORIZED)) {
			// Google users never see containers three and four. An unverified clan shows the
			// verify button. A verified clan hides container one and the splitter, but only for
			// spectators or members; other accounts return early with container two untouched.
			// Container two then shows leave instead of join.
			llFooterContainerThree.setVisibility(View.GONE);
			llFooterContainerFour.setVisibility(View.GONE);
			if(clan.isVerified()) {
				if(!mAccount.isOptionSet(Account.OPTION_CLASH_SPECTATOR) && !mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
					return;
				}
				footerSplitter.setVisibility(View.GONE);
				rlFooterContainerOne.setVisibility(View.GONE);
			}else{
				footerSplitter.setVisibility(View.VISIBLE);
				rlFooterContainerOne.setVisibility(View.VISIBLE);
				
				frameJoinClan.setVisibility(View.GONE);
				frameVerifyClan.setVisibility(View.VISIBLE);
			}
			llFooterContainerTwo.setVisibility(View.VISIBLE);				
			frameJoin.setVisibility(View.GONE);
			frameLeave.setVisibility(View.VISIBLE);
		}else {
			// Accounts with neither login flag keep the footer as it is.
			return;
		}
	}



	public void updateSnackbar() {
		// Any state other than ONLINE or OFFLINE leaves the snackbar as it is.
		if(mAccount.getStatus() == Account.State.ONLINE) {
			hideConnectionLostSnackBar();
		}else if(mAccount.getStatus() == Account.State.OFFLINE) {
			showConnectionLostSnackbar(coordinatorLayout);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// When the drawer is closed, back is passed to checkAppRate instead of the default
		// handling, so whether the screen closes depends on that method.
		if ( mDrawer != null && mDrawer.isDrawerOpen() )
		{
			mDrawer.closeDrawer();
		} else{
			checkAppRate(HomeActivity.this);
		}
	}
	
	private void loadBackdrop() {
		final ImageView imageView = findViewById(R.id.backdrop);
		// DisplayUtils chooses the backdrop image, which is cropped to fill the view.
		Picasso.get().load(DisplayUtils.getHomeBackdropDrawable())
				.fit()
			    .centerCrop()
			    .into(imageView);
	}
	
	/**
	 * Copies a database file from a fixed path under the data directory to the root of external
	 * storage, then asks the media scanner to index the copy. Any IOException is printed and the
	 * copy stops.
	 */
	public static void exportDB(Context context) {
		File sd = Environment.getExternalStorageDirectory();
		File data = Environment.getDataDirectory();
		FileChannel source = null;
		FileChannel destination = null;
		String currentDBPath = "/data/com.clash.clashofrivals/databases/clashfox.db";
		String backupDBPath = "clashfox.db";
		File currentDB = new File(data, currentDBPath);
		File backupDB = new File(sd, backupDBPath);
		
		try {
			source = new FileInputStream(currentDB).getChannel();
			destination = new FileOutputStream(backupDB).getChannel();
			// transferFrom copies source.size() bytes into the destination starting at position 0.
			destination.transferFrom(source, 0, source.size());
			source.close();
			destination.close();
			
			scanFile(context, backupDB.getPath());

		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void scanFile(Context context, String path) {
		// Scanning makes the new file visible to apps that list media files; the callback only
		// logs.
		MediaScannerConnection.scanFile(context, new String[] { path }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
		public void onScanCompleted(String path, Uri uri) {
			Log.i(TAG, "Scanned File : "+ path);
		}
		});
	}
	
	/**
	 * These three requests have no case of their own in onHttpTaskCompleted. A reply is only
	 * logged, and a failed request shows the generic error dialog.
	 */
	public void syncFirebase() {
		AsyncTaskManager.getInstance().performHttpRequest(HomeActivity.this, HomeActivity.this,
						HttpUtils.HttpQueryMethod.POST, HttpUtils.getFirebaseSyncQuery(), JSONUtils.getEmptyJsonEntity(),
						HttpUtils.getHeaders(mAccount.getIdToken()),
						HttpUtils.HttpQueryType.QuerySyncFirebase, false);
	}
	
	public void resetUser(int userId) {
		AsyncTaskManager.getInstance().performHttpRequest(HomeActivity.this, HomeActivity.this,
						HttpUtils.HttpQueryMethod.POST, HttpUtils.getUserResetQuery(), JSONUtils.getUserResetJsonEntity(userId),
						HttpUtils.getHeaders(mAccount.getIdToken()),
						HttpUtils.HttpQueryType.QueryResetUser, false);
	}
	
	public void resetClan(int clanId) {
		AsyncTaskManager.getInstance().performHttpRequest(HomeActivity.this, HomeActivity.this,
						HttpUtils.HttpQueryMethod.POST, HttpUtils.getClanResetQuery(), JSONUtils.getClanResetJsonEntity(clanId),
						HttpUtils.getHeaders(mAccount.getIdToken()),
						HttpUtils.HttpQueryType.QueryResetClan, false);
	}
	
	public void ifNeedPermissions() {
		Log.i(TAG, "checkPermission : called");
		// Check if the Storage permission is already available.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED 
						|| ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			Log.i(TAG, "checkPermission : Storage permissions has NOT been granted. Requesting permissions.");
			requestExternalStoragePermissions();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       @NonNull String[] permissions, @NonNull int[] grantResults) {
	    // Only the storage request code is handled here; other codes go to the superclass.
	    if(requestCode == REQUEST_CODE_EXTERNAL_STORAGE) {
	    	Log.i(TAG,"Received response for external storage permissions request.");
	        // Both storage permissions need to be granted.
	        if (PermissionUtil.verifyPermissions(grantResults)) {
	            // After a grant, the header avatar and member list are redrawn.
	            Clan clan = mAccount.getClan();
	    		if(clan != null) {
	    			updateDrawerHeader();
	    			updateMemberListUI(clan);
	    		}
	    		Toast.makeText(this, getString(R.string.permission_external_storage_granted), Toast.LENGTH_LONG).show();
	        } else {
	        	Log.i(TAG, "Contacts permissions were NOT granted.");
	        }

	    } else {
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
	}

	/**
	 * The body carries the messaging instance token. The QueryUserLogout branch of
	 * onHttpTaskCompleted finishes the sign-out.
	 */
	public void signoutFromServer(MaterialDialog proDialog) {
		if(NetworkUtils.hasConnectivity(HomeActivity.this)) {
			recordEvent("drawer_signout", getString(R.string.btn_text_signout));
			DialogUtils.showDialog(proDialog);
			AsyncTaskManager.getInstance().performHttpRequest(this, HomeActivity.this, HttpUtils.HttpQueryMethod.POST, 
							HttpUtils.getUserLogoutQuery(),  JSONUtils.getUserLogoutJsonEntity(FirebaseInstanceId.getInstance().getToken()), 
							HttpUtils.getHeaders(mAccount.getIdToken()), HttpUtils.HttpQueryType.QueryUserLogout, false);
		}else {
			Toast.makeText(HomeActivity.this, getString(R.string.toast_network_disabled_text), Toast.LENGTH_SHORT).show();
		}	
	}
	
	public void signoutFromGoogle() {
		// Firebase is signed out at once, but local data is cleared only after the Google client
		// reports that its sign-out is complete.
		mFirebaseAuth.signOut();
		mGoogleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Clear local clan data and account state.
            	clearData();
            }
        });
	}
	
	private void updateApp() {
		// Same market-then-web fallback as gotoAppStore, for a fixed package name.
		Uri uri = Uri.parse("market://details?id=com.example.cocbasecopy");
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.cocbasecopy")));
		}
	}
	
	private void handleAlphaOnTitle(float percentage) {
		// Crossing 0.3 in either direction flips the flag and starts exactly one fade.
		if(percentage >= PERCENTAGE_TO_HIDE_TITLE_DETAILS) {
			if(mIsTheTitleContainerVisible) {
				startAlphaAnimation(mainContainer, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);			
				mIsTheTitleContainerVisible = false;
			}
		} else {
			if(!mIsTheTitleContainerVisible) {
				startAlphaAnimation(mainContainer, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);		
				mIsTheTitleContainerVisible = true;
			}										
		}
	}
	
	public static void startAlphaAnimation (View v, long duration, int visibility) {
		// Only the direction of the fade depends on visibility. Fill-after keeps the final alpha,
		// but the view's visibility property is never changed, so a faded-out view still takes its
		// space and still receives touches.
		AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
				? new AlphaAnimation(0f, 1f)
				:  new AlphaAnimation(1f, 0f);
	    alphaAnimation.setDuration(duration);
	    alphaAnimation.setFillAfter(true);
	    v.startAnimation(alphaAnimation);
	}
	
	
	private void subscribeToTopic(String topic) {
		// The current_app_version preference holds the last subscribed topic. With stored topic a
		// and new topic b, a is unsubscribed, b is subscribed and stored. The same topic does
		// nothing, and an empty stored value skips the unsubscribe.
		String currentTopic = PreferenceBackend.getStringValueOf(HomeActivity.this, "current_app_version", "");
		if (!topic.equals(currentTopic)) {
			if (!TextUtils.isEmpty(currentTopic)) {
				FirebaseMessaging.getInstance().unsubscribeFromTopic(currentTopic);
			}
			FirebaseMessaging.getInstance().subscribeToTopic(topic);
			PreferenceBackend.storeStringValueTo(HomeActivity.this, "current_app_version", topic);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with updateHomeScreenStatus(true) in setupHomeScreen; the service may be null if
		// it never connected.
		if(clashService != null) {
			clashService.updateHomeScreenStatus(false);
		}
	}
	
	/**
	 * Single reply handler for requests queued with this activity as listener. It first checks for
	 * a null response, then branches on the query type.
	 */
	@Override
	public void onHttpTaskCompleted(HttpUtils.HttpQueryType queryType, String response) {
		
		// A null response is treated as a failed request.
		if(response == null){
			switch (queryType) {
				// A failed registration means the Google login cannot be used, so its access is
				// revoked and the user goes back to authentication.
				case QueryUserRegistration:{
					Toast.makeText(this, getString(R.string.toast_google_connection_error_text), Toast.LENGTH_SHORT).show();
					revokeGoogleAccount();
					gotoAuthenticationScreen();
					break;
				}
				default:{
					DialogUtils.hideDialog(proDialog);
					DialogUtils.showAlertDialog(HomeActivity.this,
					                		getString(R.string.dialog_error_title),
					                		getString(R.string.dialog_error_content));
					break;
				}				
			}
		}else {
			LogUtils.LARGELOG(TAG, response);
			switch (queryType) {
				case QueryClanSync:{
					// Clan has been synchronised.
					DialogUtils.hideDialog(proDialog);
					JSONUtils.checkResponse(response);
					break;
				}
				case QueryClanRegistration:{
					DialogUtils.hideDialog(proDialog);
					// A successful parse opens the verification screen with true, while the claim
					// branch below passes false.
					if(JSONUtils.parseClanRegistrationJsonResponse(HomeActivity.this, response)) {
						gotoClanVerificationScreen(true);
					}
					break;
				}
				case QueryClaimLeadership:{
					DialogUtils.hideDialog(proDialog);
					if(JSONUtils.parseClanRegistrationJsonResponse(HomeActivity.this, response)) {
						gotoClanVerificationScreen(false);
					}
					break;
				}
				case QueryLeaveClan:{
					DialogUtils.hideDialog(proDialog);
					// Leaving sets presence to absent, resets and saves the flags, clan id, tag
					// and role, and removes both listener sets. It then deletes the user's profile
					// and presence, clears unread counts and cached feeds, empties the clan's maps
					// and war, and resets the saved last message and chat times to 0 before
					// opening find-clan.
					if(JSONUtils.parseClanLeaveJsonResponse(response)) {
						clashService.updatePresence(false);
						mAccount.setOption(Account.OPTION_CLASH_AUTHORIZED, false);
						mAccount.setOption(Account.OPTION_CLASH_SPECTATOR, false);
						mAccount.setClanId(0);
						mAccount.setClanTag("");
						mAccount.setUserRole("");
						PreferenceBackend.storeAccountInPrefs(HomeActivity.this, mAccount);
						
						clashService.removePrimaryFDReferenceListeners();
						clashService.removeSecondaryFDReferenceListeners();
						
						clashService.deleteProfile(mAccount.getUserId());
						clashService.deletePresence(mAccount.getUserId());
						
						clashService.clearUnreadMessages();
						clashService.clearUnreadChats();
						
						DatabaseBackend.getInstance(HomeActivity.this).deleteAllClanFeeds();
						DatabaseBackend.getInstance(HomeActivity.this).deleteAllRecentActivity();
						
						Clan clan = mAccount.getClan();
						if(clan != null) {
							clan.clearUsersMap();
							clan.clearVillagesMap();
							clan.clearChatsMap();
							clan.clearPendingRequestsMap();
							clan.setWar(null);
						}
						
						PreferenceBackend.storeLongValueTo(HomeActivity.this, "last_message_time", 0);
						PreferenceBackend.storeLongValueTo(HomeActivity.this, "last_chat_time", 0);
						
						gotoFindClanScreen();
					}else{
						// A refused leave shows the server message held in JSONUtils.RESPONSE_MSG
						// and keeps the membership.
						DialogUtils.showAlertDialog(HomeActivity.this, 
							getString(R.string.dialog_leave_clan_error_title), 
							JSONUtils.RESPONSE_MSG);
					}					
					break;
				}
				case QueryUserRegistration:{
					DialogUtils.hideDialog(proDialog);
					// The parser fills the account from the reply. Name and email are then
					// restored from the fields saved in connectWithGoogle, and the account becomes
					// an online Google user.
					if(JSONUtils.parseSigninOrRegisterJsonResponse(mAccount, response)) {
						mAccount.setName(name);
						mAccount.setEmail(email);
						
						mAccount.setStatus(Account.State.ONLINE);
	                    
	                    mAccount.setOption(Account.OPTION_GUEST_AUTHORIZED, false);
	                	mAccount.setOption(Account.OPTION_GOOGLE_AUTHORIZED, true);
	                	
	                	// The account counts as a clan member only when both ids are non-zero.
	                	// Otherwise it is saved and the user goes to find a clan.
	                	if(mAccount.getClanId() != 0 && mAccount.getUserId() != 0) {
	                		String userRole = mAccount.getUserRole();
	                		// member, elder, coleader and leader become authorized members,
	                		// spectator becomes a spectator, and any other role leaves both flags
	                		// as they were.
	                		switch(userRole) {
	                			case "member":
	                			case "elder":
	                			case "coleader":
	                			case "leader":{
		                			mAccount.setOption(Account.OPTION_CLASH_SPECTATOR, false);
		                			mAccount.setOption(Account.OPTION_CLASH_AUTHORIZED, true);
		                			break;
                                }
	                			case "spectator":{
	                				mAccount.setOption(Account.OPTION_CLASH_SPECTATOR, true);
		                			mAccount.setOption(Account.OPTION_CLASH_AUTHORIZED, false);
		                			break;
	                			}
	                			default:
	                				break;
	                		}
	                		
	                		
			    			// The references are built from the account before the presence write
			    			// and the listener setup that follow.
			    			clashService.setupFirebaseDatabaseReferences(mAccount);
			    			
			    			// Presence is sent as online, with sharing taken from the
			    			// share_online_status preference, which defaults to true.
			    			boolean shareOnlineStatus = PreferenceBackend.getBooleanValueOf(HomeActivity.this, "share_online_status", true);		
			    			Presence p = new Presence(mAccount.getUserId(), mAccount.getUserTag(), true, shareOnlineStatus);
			    			clashService.sendPresenceToFirebaseDatabase(p);
			    			
			    			// Attach the Firebase listeners that match the user's membership.
		                    if(mAccount.isOptionSet(Account.OPTION_CLASH_SPECTATOR)) {
		                    	clashService.addPrimaryFDReferenceListeners();
	                        }else if(mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
	                        	clashService.addPrimaryFDReferenceListeners();
	                        	clashService.addSecondaryFDReferenceListeners();
	                        }
	                		
	                		
	                		// After saving, setupHomeScreen reads the account from the service
	                		// again and fills the screen under the new flags.
	                		PreferenceBackend.storeAccountInPrefs(HomeActivity.this, mAccount);
	                		
	                		setupHomeScreen();
	                	}else {
	                		PreferenceBackend.storeAccountInPrefs(HomeActivity.this, mAccount);
	                		gotoFindClanScreen();
	                	}
	                	
	                	
					}else{
						gotoAuthenticationScreen();
					}		
					
					break;
				}
				case QueryUserLogout:{
					// A successful logout branches by login type; a failed one hides the dialog
					// and revokes Google access.
					boolean userLogoutSuccess = JSONUtils.checkResponse(response);
					if(userLogoutSuccess) {
						// Guest path, taken for example after choosing connect anyway. Membership
						// listeners are removed, the guest's identity and cached data are wiped,
						// and the saved Google credential signs in. proDialog stays up through
						// this; the later sign-in, token or registration callbacks hide it.
						if(mAccount.isOptionSet(Account.OPTION_GUEST_AUTHORIZED)) {
							if(mAccount.isOptionSet(Account.OPTION_CLASH_SPECTATOR)) {
								clashService.removePrimaryFDReferenceListeners();
							}else if(mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
								clashService.removePrimaryFDReferenceListeners();
								clashService.removeSecondaryFDReferenceListeners();
							}
							
							mAccount.setOption(Account.OPTION_GOOGLE_AUTHORIZED, false);
							
							mAccount.setName("");
							mAccount.setEmail("");
							mAccount.setIdToken("");
							
							PreferenceBackend.storeAccountInPrefs(HomeActivity.this, mAccount);
							
							// Clear unread messages & chats and send notify to listeners.
							clashService.clearUnreadMessages();
							clashService.clearUnreadChats();
							clashService.removeFirebaseListeners();
							
							DatabaseBackend.getInstance(HomeActivity.this).deleteAllClanFeeds();
							DatabaseBackend.getInstance(HomeActivity.this).deleteAllRecentActivity();
							
							Clan clan = mAccount.getClan();
							if(clan != null) {
								clan.clearUsersMap();
								clan.clearVillagesMap();
								clan.clearChatsMap();
								clan.clearPendingRequestsMap();
								clan.setWar(null);
							}
							
							loginWithGoogle(credential);
							
						}else if(mAccount.isOptionSet(Account.OPTION_GOOGLE_AUTHORIZED)) {
							// Google path: the dialog is hidden, and signoutFromGoogle clears
							// local data once the Google client has signed out.
							DialogUtils.hideDialog(proDialog);
							signoutFromGoogle();
						}
						
					}else {
						DialogUtils.hideDialog(proDialog);
						revokeGoogleAccount();
					}
					break;
				}	
				default:
					break;
			}	
		}
		
	}
	
	private void loginWithGoogle(AuthCredential credential) {
		// With no auth instance or no stored credential, only a warning is logged.
		if(mFirebaseAuth != null && credential != null) {
			mFirebaseAuth.signInWithCredential(credential)
	        .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
	            @Override
	            public void onComplete(@NonNull Task<AuthResult> task) {
	                // On failure show a message, otherwise register the signed in user with the server.
	                if (!task.isSuccessful()) {
	                	DialogUtils.hideDialog(proDialog);
	                    Toast.makeText(HomeActivity.this, getString(R.string.toast_google_signing_error_text), Toast.LENGTH_SHORT).show();
	                }else {
	                	FirebaseUser user = task.getResult().getUser();
	                	// A successful sign-in moves on to token retrieval and server
	                	// registration.
	                	signInOrRegister(user);
	                }
	            }
	        });
		}else {
			Log.w(TAG,"credential: NULL");
		}
	}
	
	private void signInOrRegister(FirebaseUser user) {
		if(user != null) {
			// The uid is stored at once, but registration waits for a forced fresh ID token
			// because its header needs one. A null user does nothing.
			mAccount.setFbUID(user.getUid());
		    user.getToken(true)
		    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
		    	public void onComplete(@NonNull Task<GetTokenResult> task) {
		    		if(task != null && task.isSuccessful()) {
		    			String idToken = task.getResult().getToken();
			    		mAccount.setIdToken(idToken);
			    		sendRegistrationRequest();
		    		}else {
		    			DialogUtils.hideDialog(proDialog);
		    			Toast.makeText(HomeActivity.this, getString(R.string.toast_google_signing_error_text), Toast.LENGTH_SHORT).show();
		    		}
		    	}
		    });
		}
	}
	
	private void showNavigationIntro() {
		// The drawer intro is shown only to Google users. This activity is passed as the listener
		// so that onUserClicked can chain the next intro.
		if(mAccount != null && mAccount.isOptionSet(Account.OPTION_GOOGLE_AUTHORIZED)) {
			showIntro(getDrawerView(mToolbar), 
					"intro_navigation_drawer", 
					getResources().getString(R.string.showcase_title_navigation),
					Focus.MINIMUM, true, this);
		}
	}
	
	@Override
	public void onUserClicked(String materialIntroPrimaryId) {
		if(materialIntroPrimaryId == "intro_navigation_drawer") {
			if(mAccount != null) {
				Clan clan = mAccount.getClan();
				if(clan != null) {
					// When the clan is not verified, a second intro points at the verify-clan
					// frame. It has no listener, so the chain stops there.
					if(!clan.isVerified()) {
						showIntro(frameVerifyClan, 
								"intro_clan_verification_drawer", 
								getResources().getString(R.string.showcase_title_clan_verification_drawer),
								Focus.MINIMUM, false, null);
					}
				}
			}			
		}
	}
}

/*
 * Base activity that other screens extend for shared plumbing. It wraps the context with the
 * persisted locale and the font wrapper, and it provides navigation helpers that start other
 * activities with FLAG_ACTIVITY_CLEAR_TOP, some of them for a result. It manages banner and
 * interstitial ads through the activity lifecycle. Fullscreen ads are paced by a preference
 * counter that is checked against a remote config interval. It also handles the external storage
 * permission flow with a rationale dialog and logs analytics events. The screen recreates itself
 * when the persisted locale changes while it is in the background.
 */
package com.drarora.clashfox.ui.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.persistence.PreferenceBackend;
import com.drarora.clashfox.utils.LocaleHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Subclasses set up their own views and then opt into the toolbar and ads by calling setupToolbar,
 * setupBannerAd or setupInterstitialAd after their layout is set, since those methods look up
 * views by id.
 */
public class ClashBaseActivity extends AppCompatActivity {

	private static final String TAG = ClashBaseActivity.class.getSimpleName();
	/**
	 * Read and write are requested and checked together, so the permission only counts as granted
	 * when both are.
	 */
	public static String[] PERMISSION_EXTERNAL_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	public static final int PLUS_ONE_REQUEST_CODE = 2001;
	/**
	 * Used as the request code by most of the screens started for a result, so onActivityResult in
	 * a subclass can tell when to consider an ad after the user returns.
	 */
	public static final int FULL_SCREEN_ADS_REQUEST_CODE = 3001;
	public static final int JOIN_CLAN_REQUEST_CODE = 4001;
	public static final int POST_RECRUITMENT_REQUEST_CODE = 5001;

	public static final int REQUEST_CODE_EXTERNAL_STORAGE = 111;

	/**
	 * Intent extra keys that the started activities read back, so these values must match on both
	 * sides.
	 */
	public static final String IS_IT_FOR_CLAN_VERIFICATION = "IS_IT_FOR_CLAN_VERIFICATION";
	public static final String MEMBER_TAG = "MEMBER_TAG";
	public static final String BROWSE_CLAN_WITH_TAG = "BROWSE_CLAN_WITH_TAG";

	/**
	 * Built once in onCreate; requestExternalStoragePermissions shows it only when the system says
	 * a rationale should be given.
	 */
	private MaterialDialog externalDialog;
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Locale persisted when this activity was created; onResume compares it with the current value
	 * to detect a language change made on another screen.
	 */
	private String initialLocale;

	/**
	 * Stays null unless a subclass calls setupBannerAd; every lifecycle hook checks for null
	 * before using it.
	 */
	public AdView mBannerAd;
	public InterstitialAd mInterstitialAdView;
	public Toolbar mToolbar;

	/**
	 * The outcome arrives in onRequestPermissionsResult with REQUEST_CODE_EXTERNAL_STORAGE, which
	 * a subclass has to handle.
	 */
	private void askExternalStoragePermission() {
		ActivityCompat.requestPermissions(this, PERMISSION_EXTERNAL_STORAGE, REQUEST_CODE_EXTERNAL_STORAGE);
	}

	/**
	 * Creates the interstitial lazily, so callers such as showOnlyFullscreenAd work even if
	 * setupInterstitialAd was never called.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		if (mInterstitialAdView == null) {
			setupInterstitialAd();
		}
		mInterstitialAdView.loadAd(adRequest);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The locale is applied first and the font wrapper goes around the localized context, so
		// the inflated views get both the language and the custom fonts.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(LocaleHelper.onAttach(newBase)));
	}

	/**
	 * finish() removes the current screen, so back from the authentication screen does not return
	 * here.
	 */
	public void gotoAuthenticationScreen() {
		Log.w(TAG, "gotoAuthenticationScreen : from HOME");
		Intent intent = new Intent(this, AuthenticationActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * The flag tells BrowseClanActivity whether to search by clan tag.
	 */
	public void gotoBrowseClanScreen(boolean searchClanTag) {
		Intent intent = new Intent(this, BrowseClanActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(BROWSE_CLAN_WITH_TAG, searchClanTag);
		startActivityForResult(intent, FULL_SCREEN_ADS_REQUEST_CODE);
	}

	public void gotoChatroomScreen() {
		Intent intent = new Intent(this, ChatRoomActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, FULL_SCREEN_ADS_REQUEST_CODE);
	}

	public void gotoClanDetailsScreen() {
		Intent intent = new Intent(this, ClanDetailsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, FULL_SCREEN_ADS_REQUEST_CODE);
	}

	public void gotoClanFeedScreen() {
		Intent intent = new Intent(this, ClanFeedActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, FULL_SCREEN_ADS_REQUEST_CODE);
	}


	/**
	 * Started without a result, unlike most clan screens, so no ad check follows when the user
	 * returns from it.
	 */
	public void gotoClanVerificationScreen(boolean forVerification) {
		Intent intent = new Intent(this, ClanVerificationActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(IS_IT_FOR_CLAN_VERIFICATION, forVerification);
		startActivity(intent);
	}

	public void gotoFindClanScreen() {
		Log.w(TAG, "gotoFindClanScreen : from HOME");
		Intent intent = new Intent(this, FindClanActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	public void gotoHomeScreen() {
		Intent intent = new Intent(this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	public void gotoIntroScreen() {
		Log.w(TAG, "gotoIntroScreen : from HOME");
		Intent intent = new Intent(this, IntroActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	public void gotoJoinClanScreen() {
		Intent intent = new Intent(this, JoinClanActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, JOIN_CLAN_REQUEST_CODE);
	}

	public void gotoMessageScreen() {
		Intent intent = new Intent(this, MessageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, FULL_SCREEN_ADS_REQUEST_CODE);
	}

	public void gotoMoreScreen() {
		Intent intent = new Intent(this, MoreActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void gotoNotificationScreen() {
		Intent intent = new Intent(this, NotificationCenterActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void gotoPendingRequestScreen() {
		Intent intent = new Intent(this, PendingRequestActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void gotoRecentActivityScreen() {
		Intent intent = new Intent(this, RecentActivityActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, FULL_SCREEN_ADS_REQUEST_CODE);
	}

	public void gotoRecruitmentPostScreen() {
		Intent intent = new Intent(this, RecruitmentPostActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, POST_RECRUITMENT_REQUEST_CODE);
	}

	public void gotoRecruitmentScreen() {
		Intent intent = new Intent(this, RecruitmentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, FULL_SCREEN_ADS_REQUEST_CODE);
	}

	public void gotoSettingsScreen() {
		Intent intent = new Intent(this, SettingsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Only the village's user tag is passed, under MEMBER_TAG; a null village fails here with a
	 * NullPointerException.
	 */
	public void gotoVillageDetailsScreen(Village village) {
		Intent intent = new Intent(this, VillageDetailsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(MEMBER_TAG, village.getUserTag());
		startActivityForResult(intent, FULL_SCREEN_ADS_REQUEST_CODE);
	}

	public void gotoWarFieldScreen() {
		Intent intent = new Intent(this, WarFieldsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, FULL_SCREEN_ADS_REQUEST_CODE);
	}

	/**
	 * The extra keys are literals that WebViewActivity must read with the same spelling.
	 */
	public void gotoWebViewScreen(String screenTitle, String webUrl) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("extra_screen_title", screenTitle);
		intent.putExtra("extra_web_url", webUrl);
		startActivity(intent);
	}

	public void gotoZombieScreen() {
		Intent intent = new Intent(this, ZombieActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Read, add one, store back under ad_show_count; a missing value counts as 0, so the first
	 * call stores 1. showOnlyFullscreenAd compares this value with the remote interval.
	 */
	public void incrementAdShowCounter() {
		int counter = PreferenceBackend.getIntValueOf(this, "ad_show_count", 0);
		counter += 1;
		PreferenceBackend.storeIntValueTo(this, "ad_show_count", counter);
	}

	/**
	 * Returns true only when both storage permissions are PERMISSION_GRANTED; either one denied
	 * gives false.
	 */
	public boolean isPermissionGranted() {
		Log.i(TAG, "checkPermissions : called");
		int storagePermissionState1 = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		int storagePermissionState2 = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		boolean storagePermissionGranted = storagePermissionState1 == PackageManager.PERMISSION_GRANTED;
		boolean storagePermissionGranted2 = storagePermissionState2 == PackageManager.PERMISSION_GRANTED;

		return storagePermissionGranted && storagePermissionGranted2;
	}

	/**
	 * Opens the Google Play page of the given package, falling back to the web page
	 */
	public void launchAppStore(Context context, String packageName) {
		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// Keep the Play Store out of our back stack, so pressing back returns to the app
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
				Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		// When no app handles the market scheme, the same package page opens through an ordinary
		// web URL instead.
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	/**
	 * Builds a deep link for the game's custom scheme and does nothing if the tag or type is
	 * empty. For example, tag "ABC" with type "User" lowercases to "user" and appends
	 * action=OpenPlayerProfile&tag=#ABC. Any other type, such as "clan", appends OpenClanProfile.
	 */
	public void launchClashOfClans(Context context, String tag, String type) {
		Log.e(TAG, "launchClashOfClans : " + tag + " - " + type);
		if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(type)) {
			String deepLinkData = "clashofclans://action=";

			if (type != null && type.toLowerCase().equals("user")) {
				deepLinkData += "OpenPlayerProfile";

			} else {
				deepLinkData += "OpenClanProfile";
			}

			deepLinkData += "&tag=#" + tag;
			Uri uri = Uri.parse(deepLinkData);
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(goToMarket);
		}
	}

	public void launchFacebookPage(Context context, String pageName) {
		Log.e(TAG, "launchFacebookPage : pageName : " + pageName);
		String url = "https://www.facebook.com/" + pageName;
		Uri uri = Uri.parse(url);
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo ai = packageManager.getApplicationInfo("com.facebook.katana", 0);
			if (ai.enabled) {
				PackageInfo pInfo = packageManager.getPackageInfo("com.facebook.katana", 0);
				int versionCode = pInfo.versionCode;
				final int versionCodeMin = 3002850;
				if (versionCode >= versionCodeMin) {
					uri = Uri.parse("fb://facewebmodal/f?href=" + url);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "NameNotFoundException : error ");
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	public void launchFacebookPage(Context context, String pageName, String pageId) {
		Log.e(TAG, "launchFacebookPage : pageName : " + pageName);
		String url = "https://www.facebook.com/" + pageName;
		Uri uri = Uri.parse(url);
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo ai = packageManager.getApplicationInfo("com.facebook.katana", 0);
			if (ai.enabled) {
				PackageInfo pInfo = packageManager.getPackageInfo("com.facebook.katana", 0);
				int versionCode = pInfo.versionCode;
				final int versionCodeMin = 3002850;
				if (versionCode >= versionCodeMin) {
					uri = Uri.parse("fb://facewebmodal/f?href=" + url);
				} else {
					uri = Uri.parse("fb://page/" + pageId);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "NameNotFoundException : error ");
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * Tries the video app's vnd.youtube scheme first and falls back to the watch URL in a browser
	 * when nothing handles it.
	 */
	public void launchYoutubeVideo(String videoId) {
		Log.e(TAG, "launchYoutubeVideo : " + videoId);
		Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId));
		try {
			startActivity(appIntent);
		} catch (ActivityNotFoundException ex) {
			startActivity(webIntent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// Only the positive button triggers the permission request; the cancel button just
		// dismisses the dialog without asking.
		externalDialog = new MaterialDialog.Builder(this)
				.title(R.string.permission_external_storage_rationale_title)
				.content(R.string.permission_external_storage_rationale_content)
				.positiveText(R.string.btn_text_ok)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						askExternalStoragePermission();
					}
				})
				.negativeText(R.string.btn_text_cancel)
				.typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
				.build();

		// Captured after super.onCreate so that onResume can detect a change.
		initialLocale = LocaleHelper.getPersistedLocale(this);
	}

	@Override
	protected void onDestroy() {
		// The banner is destroyed and dropped; the interstitial has no destroy call here, so only
		// the reference is cleared.
		if (mBannerAd != null) {
			mBannerAd.destroy();
			mBannerAd = null;
		}
		if (mInterstitialAdView != null) {
			mInterstitialAdView = null;
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		// The banner is paused before super.onPause, mirroring the resume order in onResume.
		if (mBannerAd != null) {
			mBannerAd.pause();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mBannerAd != null) {
			mBannerAd.resume();
		}

		// Reloads an interstitial that is not ready, for example after it was shown or failed, so
		// one is likely loaded before showOnlyFullscreenAd needs it.
		if (mInterstitialAdView != null) {
			if (!mInterstitialAdView.isLoaded()) {
				requestNewInterstitial();
			}
		}

		//recreate activity when the persisted locale has changed
		if (initialLocale != null && !initialLocale.equals(LocaleHelper.getPersistedLocale(this))) {
			// recreate() rebuilds the activity, so attachBaseContext runs again and applies the
			// new locale.
			recreate();
		}
	}

	/**
	 * Logs a SELECT_CONTENT event with the given id and name; the null check skips logging if
	 * onCreate has not run yet.
	 */
	public void recordEvent(String item_id, String item_name) {
		if (mFirebaseAnalytics != null) {
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item_id);
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item_name);
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		}
	}

	public void recordScreenView(String screenName) {
		if (mFirebaseAnalytics != null) {
			mFirebaseAnalytics.setCurrentScreen(this, screenName, null);
		}
	}

	public void requestExternalStoragePermissions() {
		// When neither permission needs a rationale, which includes the first request, the system
		// dialog is shown directly. Otherwise the explanatory dialog is shown, and its OK button
		// then asks.
		if (!(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
			askExternalStoragePermission();
		} else if (externalDialog != null) {
			// Avoids stacking a second copy of the dialog when this is called repeatedly.
			if (!externalDialog.isShowing()) {
				externalDialog.show();
			}
		}
	}

	public void resetAdShowCounter() {
		PreferenceBackend.storeIntValueTo(this, "ad_show_count", 0);
	}

	/**
	 * Sets an empty result intent for the caller that used startActivityForResult; it takes effect
	 * when this activity finishes.
	 */
	public void setCancelIntent() {
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED, returnIntent);
	}

	public void setOkIntent() {
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
	}

	public void setupBannerAd() {
		// The current layout must contain R.id.ad_view_banner; otherwise mBannerAd is null and
		// loadAd throws.
		mBannerAd = findViewById(R.id.ad_view_banner);
		AdRequest request = new AdRequest.Builder().build();
		mBannerAd.loadAd(request);
	}

	/**
	 * Only creates and configures the ad without loading it. Loading happens through
	 * requestNewInterstitial from onResume or showOnlyFullscreenAd. The close listener immediately
	 * requests the next ad, so one is ready for a later call.
	 */
	public void setupInterstitialAd() {
		mInterstitialAdView = new InterstitialAd(this);
		mInterstitialAdView.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
		mInterstitialAdView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
	}

	public void setupToolbar(String title, boolean allowBackArrow) {
		// Requires R.id.toolbar in the layout; after setSupportActionBar, getSupportActionBar
		// returns the bar used below.
		mToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setTitle(title);

		if (allowBackArrow) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);
		}
	}

	/**
	 * Shows a one-target walkthrough overlay over the view after a 200 ms delay. performClick and
	 * the listener are passed through so the caller can react when it is dismissed.
	 */
	public void showIntro(View view, String usageId, String textMsg, Focus focusType, boolean performClick, MaterialIntroListener listener) {
		new MaterialIntroView.Builder(ClashBaseActivity.this)
				.enableDotAnimation(true)
				.setFocusGravity(FocusGravity.CENTER)
				.setFocusType(focusType)
				.setDelayMillis(200)
				.enableFadeAnimation(true)
				.performClick(performClick)
				.setInfoText(textMsg)
				.setTarget(view)
				.setListener(listener)
				.setUsageId(usageId)
				.show();
	}

	/**
	 * Paces fullscreen ads using the counter that incrementAdShowCounter raises. For example, with
	 * app_ads_interval "3", a counter of 2 returns without showing anything. A counter of 3 shows
	 * a loaded ad and resets the counter to 0. If no ad is loaded, a load is requested and the
	 * counter is kept, so the next call tries again. forcefully=true skips the counter check but
	 * otherwise follows the same show-or-load steps.
	 */
	public void showOnlyFullscreenAd(boolean forcefully) {
		if (!forcefully) {
			int counter = PreferenceBackend.getIntValueOf(this, "ad_show_count", 0);

			Log.e("showOnlyFullscreenAd", "counter : " + counter);

			FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
			String adCountInterval = firebaseRemoteConfig.getString("app_ads_interval");
			if (counter < Integer.parseInt(adCountInterval)) {
				return;
			}

			if (mInterstitialAdView != null) {
				if (mInterstitialAdView.isLoaded()) {
					mInterstitialAdView.show();
					resetAdShowCounter();
					return;
				}
			}
			requestNewInterstitial();
		} else {
			if (mInterstitialAdView != null) {
				if (mInterstitialAdView.isLoaded()) {
					mInterstitialAdView.show();
					resetAdShowCounter();
					return;
				}
			}
			requestNewInterstitial();
		}
	}


	/**
	 * Must follow setupToolbar, because it relies on the support action bar already being set.
	 * Unlike setupToolbar, a false flag also hides an arrow shown earlier.
	 */
	public void updateToolbar(String title, boolean allowBackArrow) {
		getSupportActionBar().setTitle(title);
		if (allowBackArrow) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);
		} else {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
	}
}

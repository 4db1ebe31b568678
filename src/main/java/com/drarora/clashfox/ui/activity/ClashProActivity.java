/*
 * Base activity that binds to ClashService for its visible lifetime and hooks the concrete
 * subclass into the service's update callbacks. onStart binds the service, or reuses a live
 * binding. mConnection then stores the service and its AppStatus and registers every ClashService
 * listener interface the subclass implements, before calling onBackendConnected. onStop removes
 * those listeners before unbinding, with the registeredListeners and clashServiceBound flags
 * keeping the two paths in step. Around this it gates upgrade and rating prompts on Firebase
 * Remote Config values and launch counters in preferences, sets up Google and Firebase sign-in,
 * and shows custom snackbars.
 */
package com.drarora.clashfox.ui.activity;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mikepenz.iconics.IconicsDrawable;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.AppStatus;
import com.drarora.clashfox.persistence.PreferenceBackend;
import com.drarora.clashfox.service.ClashService;
import com.drarora.clashfox.typeface.ClashFont;
import com.drarora.clashfox.utils.DialogUtils;
import com.drarora.clashfox.utils.LogUtils;
import com.drarora.clashfox.utils.NetworkUtils;

/**
 * Subclasses must implement onBackendConnected and onSilentSignIn, and they opt into service
 * events only by implementing the matching ClashService.On*Update interfaces, which
 * registerListeners detects with instanceof.
 */
public abstract class ClashProActivity extends ClashBaseActivity implements
        GoogleApiClient.OnConnectionFailedListener{

    private static final String TAG = ClashProActivity.class.getSimpleName();

    /**
     * Kept so the show methods can skip a second copy while one is visible, and so the hide
     * methods can dismiss it and clear the reference.
     */
    public Snackbar mConnectionLostSnackbar;
    public Snackbar mMaintenanceBreakSnackbar;

    /**
     * Built once by configureGoogleSignInOption; later calls keep the existing instances.
     */
    public GoogleSignInOptions gso;
    public GoogleSignInClient mGoogleSignInClient;
    public FirebaseAuth mFirebaseAuth;

    /**
     * Holds a default AppStatus until the service connects, then the service's own AppStatus,
     * which checkAppStatus reads for the live/maintenance state.
     */
    public AppStatus appStatus = new AppStatus();
    public ClashService clashService;
    /**
     * Set true in onServiceConnected and false in onStop or onServiceDisconnected; onStart uses it
     * to choose between binding again and reusing the current service.
     */
    public boolean clashServiceBound = false;

    /**
     * Stops listeners being registered twice, since both onStart and onServiceConnected can
     * register them.
     */
    protected boolean registeredListeners = false;

    /**
     * Built once per activity instance and reused, so repeated calls never stack two copies of
     * this dialog.
     */
    private MaterialDialog appUpgradeDialog;
    private MaterialDialog forceUpgradeDialog;
    /**
     * Holds the elapsedRealtime timestamp of the last run of mRefreshUiRunnable, which refreshUi
     * compares against for its 500 ms spacing.
     */
    private long mLastUiRefresh = 0;
    private Handler mRefreshUiHandler = new Handler();
    private Runnable mRefreshUiRunnable = new Runnable() {
        @Override
        public void run() {
            mLastUiRefresh = SystemClock.elapsedRealtime();
        }
    };

    /**
     * Finishes the activity in every case except the one where the rating dialog is shown: Remote
     * Config flag off, "no_thanks" set, or launch threshold not met. The counter grows by one on
     * each call that gets past the flag and "no_thanks" checks. Call 1 shows the dialog; calls 2
     * to 5 finish; from call 6 on, the dialog appears once a day has passed since the stored
     * first-launch date. Because nothing here resets the counter, every later call also shows it.
     */
    public void checkAppRate(Context context) {

        LogUtils.LOGE(TAG, "showAppRate");

        if (FirebaseRemoteConfig.getInstance().getBoolean("app_rater_enabled")){

            // When this preference is true the method finishes before the launch counter is
            // touched.
            if(PreferenceBackend.getBooleanValueOf(context, "no_thanks", false)) {
                //Click on No Thanks
                finish();
                return;
            }

            int launch_count = PreferenceBackend.getIntValueOf(context, "app_launch_count", 0);
            int count = launch_count + 1;
            PreferenceBackend.storeIntValueTo(this, "app_launch_count", count);

            // A stored 0 means unset, so the current time is saved once and later calls measure
            // the one-day gap from it.
            long date_firstLaunch = PreferenceBackend.getLongValueOf(context, "app_first_launch_date", 0 ) ;
            if ( date_firstLaunch == 0 ){
                date_firstLaunch = System.currentTimeMillis();
                PreferenceBackend.storeLongValueTo(context, "app_first_launch_date", date_firstLaunch );
            }

            // Wait at least one day before opening
            if (count == 1 || (count > 5 && System.currentTimeMillis() >= date_firstLaunch + (86400000))) {

                DialogUtils.showAppRateDialog(context);

            }else{
                finish();
                return;
            }
        }
        else {
            finish();
            return;
        }
    }

    /**
     * Does nothing until the service reference is set. It compares the installed versionCode with
     * the Remote Config "app_version_code", then shows or hides the maintenance snackbar from
     * appStatus. The remote value must parse as an int, or parseInt throws out of this method.
     */
    public void checkAppStatus(View v){
        if (clashService != null){

            int appVersionCode = Integer.parseInt(FirebaseRemoteConfig.getInstance().getString("app_version_code"));
            boolean upgrade = FirebaseRemoteConfig.getInstance().getBoolean("app_force_upgrade");

            // If the package lookup fails the value stays 0, so any positive remote version code
            // counts as newer.
            int currentAppVersionCode = 0;

            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                currentAppVersionCode  = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            Log.e(TAG, "checkAppStatus : versionCode: "+appVersionCode+" isLive: "+appStatus.isLive() + " upgrade : "+upgrade + " currentAppVersionCode : "+currentAppVersionCode);

            if(currentAppVersionCode < appVersionCode){
                LogUtils.LOGE(TAG, "appVersion : LESS");

                // The forced dialog can't be cancelled. Update opens the store listing through the
                // market URI and leaves the dialog up; Cancel dismisses it and finishes the
                // activity.
                if (upgrade){

                    forceUpgradeDialog = new MaterialDialog.Builder(this)
                            .title(R.string.dialog_app_update_title)
                            .content(R.string.dialog_app_update_content)
                            .positiveText(R.string.btn_text_update)
                            .negativeText(R.string.btn_text_cancel)
                            .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                            .parse("market://details?id=com.drarora.clashfox")));
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {

                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .cancelable(false)
                            .build();

                    forceUpgradeDialog.show();

                }else {
                    // The soft path hands over to checkAppUpdate, which applies its own
                    // launch-count throttling.
                    checkAppUpdate(this);
                }
            }
            else {
                LogUtils.LOGE(TAG, "appVersion : GREATER");
            }

            // Runs whatever the version comparison gave, so the maintenance state is refreshed on
            // every call.
            if (!appStatus.isLive()) {
                showMaintenanceBreakSnackbar(v);
            } else {
                hideMaintenanceBreakSnackBar();
            }
        }
    }

    /**
     * Uses its own counter and first-launch keys, separate from the rating prompt. The built-in
     * dialog appears when the stored counter was 0, making count 1. After that, nothing happens
     * until count passes 5 and a day has gone by since the stored date. Then the date is reset to
     * now and DialogUtils shows its update dialog. So the next such dialog needs another full day.
     * Any exception is caught and printed, so a failed check never reaches the caller.
     */
    public void checkAppUpdate(Context context) {
        try {
            int launchCount = PreferenceBackend.getIntValueOf(context, "app_update_launch_count", 0);
            int count = launchCount + 1;
            PreferenceBackend.storeIntValueTo(this, "app_update_launch_count", count);

            long dateFirstLaunch = PreferenceBackend.getLongValueOf(context, "app_update_first_launch_date", 0);
            if (dateFirstLaunch == 0) {
                //FIRST LAUNCH
                dateFirstLaunch = System.currentTimeMillis();
                PreferenceBackend.storeLongValueTo(context, "app_update_first_launch_date", dateFirstLaunch);
            }

            if (count == 1) {
                // Count 1 is reached only when the stored counter was 0. The dialog is built on
                // first use, and the isShowing checks keep a reused instance from being shown
                // twice.
                if (appUpgradeDialog == null) {
                    appUpgradeDialog = new MaterialDialog.Builder(context)
                            .title(R.string.dialog_app_update_title)
                            .content(R.string.dialog_app_update_content)
                            .negativeText(R.string.btn_text_later)
                            .positiveText(R.string.btn_text_update)
                            .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                            .parse("market://details?id=com.drarora.clashfox")));
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {

                                    //Reset the update launch counter
                                    PreferenceBackend.storeIntValueTo(ClashProActivity.this, "app_update_launch_count", 1);
                                    dialog.dismiss();
                                }
                            })
                            .cancelable(false)
                            .build();

                    if (!appUpgradeDialog.isShowing()) {
                        appUpgradeDialog.show();
                    }
                } else {
                    if (!appUpgradeDialog.isShowing()) {
                        appUpgradeDialog.show();
                    }
                }
            } else if (count > 5 && System.currentTimeMillis() >= dateFirstLaunch + (86400000)) {
                // Moving the reference date forward starts a new one-day wait before this dialog
                // can be shown again.
                PreferenceBackend.storeLongValueTo(context, "app_update_first_launch_date", System.currentTimeMillis());
                DialogUtils.showAppUpdateDialog(context);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Safe to call repeatedly: the options ask for an ID token for the server client id plus the
     * email, and both sign-in objects are created only while null. FirebaseAuth is fetched again
     * on every call.
     */
    public void configureGoogleSignInOption() {

        if(gso == null) {
            // Configure Google Sign In
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.server_client_id))
                    .requestEmail()
                    .build();
        }

        if(mGoogleSignInClient == null) {
            mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        }

        // Initialize Firebase Auth
        mFirebaseAuth = FirebaseAuth.getInstance();
    }

    /**
     * Starting the service before binding keeps it running after this activity unbinds in onStop.
     * The bind result arrives later, through mConnection.onServiceConnected.
     */
    public void connectToBackend(){

        Intent cocService = new Intent(this, ClashService.class);
        cocService.setAction("ui");
        startService(cocService);
        bindService(cocService, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Called after every completed bind and on each onStart that finds the service still bound;
     * clashService is set by then.
     */
    public abstract void onBackendConnected();


    /**
     * A snackbar that exists but isn't shown keeps its reference, so the show method treats it as
     * absent and builds a new one.
     */
    public void hideConnectionLostSnackBar(){
        if (mConnectionLostSnackbar != null && mConnectionLostSnackbar.isShown()) {
            mConnectionLostSnackbar.dismiss();
            mConnectionLostSnackbar = null;
        }
    }

    /**
     * Does nothing when no view holds focus, since the window token comes from the focused view.
     */
    public void hideKeyboard(){
        // Hide soft keyboard
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void hideMaintenanceBreakSnackBar(){
        if (mMaintenanceBreakSnackbar != null && mMaintenanceBreakSnackbar.isShown()){
            mMaintenanceBreakSnackbar.dismiss();
            mMaintenanceBreakSnackbar = null;
        }
    }

    /**
     * Returns false when the package has no launch intent or starting the activity throws; true
     * only after startActivity returns normally.
     */
    public boolean openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packageName);
            if (i == null) {
                return false;
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(i);
            return true;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Receives the cached Firebase user, which is null when nobody is signed in.
     */
    public abstract void onSilentSignIn(FirebaseUser firebaseUser);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Runs before the subclass's own onCreate code continues, so gso, mGoogleSignInClient and
        // mFirebaseAuth are ready there.
        configureGoogleSignInOption();
    }

    /**
     * Spaces runs of mRefreshUiRunnable at least 500 ms apart and drops surplus requests. Example:
     * last run at 1000 ms and a call at 1200 ms gives elapsed 200, so the pending run is replaced
     * by one delayed 300 ms; a call at 1600 ms gives 600 and runs at once. Because mLastUiRefresh
     * starts at 0, the first call compares against time since boot.
     */
    public void refreshUi() {
        long elapsedTime = SystemClock.elapsedRealtime() - mLastUiRefresh;
        if (elapsedTime > 500) {
            mRefreshUiHandler.removeCallbacks(mRefreshUiRunnable);
            runOnUiThread(mRefreshUiRunnable);
        } else {
            // delay
            mRefreshUiHandler.removeCallbacks(mRefreshUiRunnable);
            mRefreshUiHandler.postDelayed(mRefreshUiRunnable, 500 - elapsedTime);
        }
    }

    @Override
    protected void onDestroy() {

        // Dismissing here keeps the window of a still-visible forced dialog from leaking when the
        // activity is destroyed.
        if (forceUpgradeDialog != null && forceUpgradeDialog.isShowing()) {
            forceUpgradeDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    protected void onStart() {

        super.onStart();

        // When unbound, binding is asynchronous and mConnection does the registration and
        // callback. When still bound no new onServiceConnected will arrive, so both are done here
        // directly.
        if (!clashServiceBound) {
            connectToBackend();
        } else {
            if (!registeredListeners) {
                registerListeners();
                registeredListeners = true;
            }
            onBackendConnected();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();

        // Listeners are removed before unbinding so the service stops calling back into a stopped
        // activity.
        if (clashServiceBound) {

            if (registeredListeners) {
                unregisterListeners();
                registeredListeners = false;
            }

            unbindService(mConnection);
            clashServiceBound=false;
        }
    }

    /**
     * Returns early while a copy is visible. The default snackbar text is hidden and the custom
     * layout is inserted at index 0. Failures go to Crashlytics and are never thrown to the
     * caller.
     */
    public void showConnectionLostSnackbar(View view) {

        try {
            if (mConnectionLostSnackbar != null && mConnectionLostSnackbar.isShown()){
                return;
            }

            mConnectionLostSnackbar = Snackbar.make(view, "", Snackbar.LENGTH_INDEFINITE);

            Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) mConnectionLostSnackbar.getView();
            snackbarLayout.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            TextView tv = snackbarLayout.findViewById(R.id.snackbar_text);
            tv.setVisibility(View.INVISIBLE);

            View snackbarView = getLayoutInflater().inflate(R.layout.custom_snackbar, null);

            ImageView imageView = snackbarView.findViewById(R.id.custom_snackbar_image);
            Drawable d = new IconicsDrawable(this)
                    .icon(ClashFont.Icon.cff_tower_signal)
                    .color(getResources().getColor(R.color.app_black))
                    .sizeDp(getResources().getInteger(R.integer.settings_list_icon_size));
            imageView.setImageDrawable(d);

            TextView textView = snackbarView.findViewById(R.id.custom_snackbar_text);
            textView.setText(""+getString(R.string.snackbar_text_internet_connection_disabled));

            Button snackbarButton = snackbarView.findViewById(R.id.custom_snackbar_button);
            snackbarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses through the field, so it acts on the snackbar this method just
                    // assigned.
                    mConnectionLostSnackbar.dismiss();
                }
            });


            snackbarLayout.addView(snackbarView, 0);

            mConnectionLostSnackbar.show();

        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    /**
     * The view parameter isn't used: the snackbar is anchored on android.R.id.content. Nothing
     * stores it in a field, so separate calls can stack snackbars. The callback passed in receives
     * its show and dismiss events.
     */
    public void showCustomSnackbar(View view, Drawable drawable, String text, Snackbar.Callback callback) {

        try {
            Snackbar mSnackbar = Snackbar.make(findViewById(android.R.id.content), "", Snackbar.LENGTH_INDEFINITE);
            mSnackbar.setCallback(callback);

            Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) mSnackbar.getView();
            snackbarLayout.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            TextView tv = snackbarLayout.findViewById(R.id.snackbar_text);
            tv.setVisibility(View.INVISIBLE);

            View snackbarView = getLayoutInflater().inflate(R.layout.custom_snackbar, null);

            ImageView imageView = snackbarView.findViewById(R.id.custom_snackbar_image);
            imageView.setImageDrawable(drawable);

            TextView textView = snackbarView.findViewById(R.id.custom_snackbar_text);
            textView.setText(text);

            Button snackbarButton = snackbarView.findViewById(R.id.custom_snackbar_button);
            snackbarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSnackbar.dismiss();
                }
            });


            snackbarLayout.addView(snackbarView, 0);

            mSnackbar.show();

        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    /**
     * Follows the same steps as showConnectionLostSnackbar but with the red background,
     * maintenance icon and maintenance text, tracked in its own field.
     */
    public void showMaintenanceBreakSnackbar(View view) {

        try {
            if (mMaintenanceBreakSnackbar != null && mMaintenanceBreakSnackbar.isShown()){
                return;
            }

            mMaintenanceBreakSnackbar = Snackbar.make(view, "", Snackbar.LENGTH_INDEFINITE);

            Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) mMaintenanceBreakSnackbar.getView();
            snackbarLayout.setBackgroundColor(getResources().getColor(R.color.app_red2));
            TextView tv = snackbarLayout.findViewById(R.id.snackbar_text);
            tv.setVisibility(View.INVISIBLE);

            View snackbarView = getLayoutInflater().inflate(R.layout.custom_snackbar, null);

            ImageView imageView = snackbarView.findViewById(R.id.custom_snackbar_image);
            Drawable d = new IconicsDrawable(this)
                    .icon(ClashFont.Icon.cff_maintenance)
                    .color(getResources().getColor(R.color.app_black))
                    .sizeDp(getResources().getInteger(R.integer.settings_list_icon_size));
            imageView.setImageDrawable(d);

            TextView textView = snackbarView.findViewById(R.id.custom_snackbar_text);
            textView.setText(""+getString(R.string.snackbar_text_maintenance_break_going_on));

            Button snackbarButton = snackbarView.findViewById(R.id.custom_snackbar_button);
            snackbarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMaintenanceBreakSnackbar.dismiss();
                }
            });


            snackbarLayout.addView(snackbarView, 0);

            mMaintenanceBreakSnackbar.show();

        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    /**
     * Makes no sign-in request itself. Without connectivity it returns without calling
     * onSilentSignIn; otherwise it reads the cached Firebase user and passes it on, null included.
     */
    public void silentSignIn(){

        if (NetworkUtils.hasConnectivity(this)){

            if (mFirebaseAuth == null) {
                mFirebaseAuth = FirebaseAuth.getInstance();
            }

            FirebaseUser currentFirebaseUser = mFirebaseAuth.getCurrentUser();

            if (currentFirebaseUser == null) {
                Log.w(TAG, "signInAnonymously : Current User: NULL");
            }else{
                Log.w(TAG, "signInAnonymously : Current User: NOT NULL : "+currentFirebaseUser.getUid());
            }

            onSilentSignIn(currentFirebaseUser);
        }
    }

    /**
     * Returns false once the activity is finishing, or, on API 17 and later, destroyed.
     * isDestroyed only exists from API 17, hence the version branch.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected boolean shouldRegisterListeners() {

        boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            if (isDestroyed() || isFinishing()) {
                result = false;
            }

        } else {

            if (isFinishing()) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Needs clashService to be set. It registers this activity once for each listener interface it
     * implements; OnVillageUpdate goes through setOnMemberUpdateListener.
     */
    protected void registerListeners() {

        if( this instanceof ClashService.OnAccountUpdate){
            clashService.setOnAccountUpdateListener((ClashService.OnAccountUpdate) this);
        }

        if( this instanceof ClashService.OnClanUpdate){
            clashService.setOnClanUpdateListener((ClashService.OnClanUpdate) this);
        }

        if( this instanceof ClashService.OnChatroomUpdate){
            clashService.setOnChatroomUpdateListener((ClashService.OnChatroomUpdate) this);
        }

        if( this instanceof ClashService.OnMessageBoxUpdate){
            clashService.setOnMessageBoxUpdateListener((ClashService.OnMessageBoxUpdate) this);
        }

        if( this instanceof ClashService.OnVillageUpdate){
            clashService.setOnMemberUpdateListener((ClashService.OnVillageUpdate) this);
        }

        if( this instanceof ClashService.OnUserUpdate){
            clashService.setOnUserUpdateListener((ClashService.OnUserUpdate) this);
        }

        if( this instanceof ClashService.OnPendingRequestUpdate){
            clashService.setOnPendingRequestUpdateListener((ClashService.OnPendingRequestUpdate) this);
        }

        if( this instanceof ClashService.OnWarFieldUpdate){
            clashService.setOnWarFieldUpdateListener((ClashService.OnWarFieldUpdate) this);
        }

        if( this instanceof ClashService.OnStorageUpdate){
            clashService.setOnStorageUpdateListener((ClashService.OnStorageUpdate) this);
        }

        if( this instanceof ClashService.OnWarArchiveUpdate){
            clashService.setOnWarArchiveUpdateListener((ClashService.OnWarArchiveUpdate) this);
        }

        if( this instanceof ClashService.OnNotificationUpdate){
            clashService.setOnNotificationUpdateListener((ClashService.OnNotificationUpdate) this);
        }
    }

    /**
     * Checks the same interfaces as registerListeners, so every listener added there is removed
     * here.
     */
    protected void unregisterListeners() {

        if( this instanceof ClashService.OnAccountUpdate){
            clashService.removeOnAccountUpdateListener();
        }

        if( this instanceof ClashService.OnClanUpdate){
            clashService.removeOnClanUpdateListener();
        }

        if( this instanceof ClashService.OnChatroomUpdate) {
            clashService.removeOnChatroomUpdateListener();
        }

        if( this instanceof ClashService.OnMessageBoxUpdate) {
            clashService.removeOnMessageBoxUpdateListener();
        }

        if( this instanceof ClashService.OnVillageUpdate){
            clashService.removeOnMemberListUpdateListener();
        }

        if( this instanceof ClashService.OnUserUpdate){
            clashService.removeOnUserListUpdateListener();
        }

        if( this instanceof ClashService.OnPendingRequestUpdate){
            clashService.removeOnPendingRequestUpdateListener();
        }

        if( this instanceof ClashService.OnWarFieldUpdate){
            clashService.removeOnWarFieldUpdateListener();
        }

        if( this instanceof ClashService.OnStorageUpdate){
            clashService.removeOnStorageUpdateListener();
        }

        if( this instanceof ClashService.OnWarArchiveUpdate){
            clashService.removeOnWarArchiveUpdateListener();
        }

        if( this instanceof ClashService.OnNotificationUpdate){
            clashService.removeOnNotificationUpdateListener();
        }
    }

    /**
     * The binder cast only works for the in-process ClashServiceBinder. Fields and the bound flag
     * are set before listeners are registered and onBackendConnected runs, so the subclass sees a
     * ready service.
     */
    protected ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            ClashService.ClashServiceBinder binder = (ClashService.ClashServiceBinder) service;
            clashService = binder.getService();

            appStatus = clashService.getAppStatus();

            clashServiceBound = true;

            // Binding completes asynchronously, so the activity may already be finishing; then
            // registration is skipped, but onBackendConnected still runs.
            if (!registeredListeners && shouldRegisterListeners()) {
                registerListeners();
                registeredListeners = true;
            }

            onBackendConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared, so a later onStop skips unregistering and unbinding,
            // and the next onStart binds again.
            clashServiceBound = false;
        }
    };

}

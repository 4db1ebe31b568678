/*
 * Shows one clan member's village: a pull-to-zoom header with name, tag, role, avatar, online
 * status, mode, level and trophy counts, plus a list of that member's recent activity rows. The
 * member's tag comes from the MEMBER_TAG intent extra. Nothing is shown until the backend service
 * connects and supplies the account; on that first connection the activity either asks the server
 * for the clan's recent activity or goes straight to the local database. A server reply for recent
 * activity then triggers the database query, and that query's callback fills activityList and
 * redraws the rows. Menu items for messaging, kick-out and role change appear according to the
 * account's authorization and clan roles. Kick-out and role change send HTTP requests whose
 * results are shown as toasts.
 */
package com.drarora.clashfox.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.mobiwise.materialintro.shape.Focus;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.auth.FirebaseUser;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.view.BezelImageView;
import com.drarora.clashfox.R;
import com.drarora.clashfox.listener.OnDialogClickListener;
import com.drarora.clashfox.listener.OnHttpTaskCompleteListener;
import com.drarora.clashfox.listener.OnTaskCompleteListener;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.ClashNotification;
import com.drarora.clashfox.model.Feed;
import com.drarora.clashfox.model.Presence;
import com.drarora.clashfox.model.Profile;
import com.drarora.clashfox.model.RecentActivity;
import com.drarora.clashfox.model.Recruitment;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.persistence.DatabaseBackend;
import com.drarora.clashfox.service.ClashService;
import com.drarora.clashfox.taskmanager.AsyncTaskManager;
import com.drarora.clashfox.typeface.ClashFont;
import com.drarora.clashfox.utils.DatabaseUtils;
import com.drarora.clashfox.utils.DialogUtils;
import com.drarora.clashfox.utils.DisplayUtils;
import com.drarora.clashfox.utils.FileUtils;
import com.drarora.clashfox.utils.HttpUtils;
import com.drarora.clashfox.utils.JSONUtils;
import com.drarora.clashfox.utils.LogUtils;
import com.drarora.clashfox.utils.NetworkUtils;
import com.drarora.clashfox.utils.PermissionUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for HTTP results, database query results and the service's
 * account, storage and user updates, so each async result comes back through the overrides below
 * on this same instance.
 */
public class VillageDetailsActivity extends ClashProActivity
        implements OnHttpTaskCompleteListener, OnTaskCompleteListener, ClashService.OnAccountUpdate,
                   ClashService.OnStorageUpdate, ClashService.OnUserUpdate {

    //----------------------------------------------------------------------------------------------
    private static final String TAG = "VillageDetailsActivity";
    //----------------------------------------------------------------------------------------------
    private static final String MEMBER_TAG = "MEMBER_TAG";
    //----------------------------------------------------------------------------------------------
    private boolean isRecentActivityLoaded;
    /**
     * Set from the service in onBackendConnected and null before that, which is why the menu
     * builder and the database callback check it.
     */
    private Account mAccount;
    /**
     * Stops the refresh menu item from starting a second recent-activity request while one is
     * pending; any HTTP completion clears it, and so does a refresh attempt with no network.
     */
    private boolean isRefreshing = false;
    /**
     * Makes the first backend connection the only one that starts loading recent activity; later
     * reconnections just redraw the screen and the menu.
     */
    private boolean tryOnce = false;
    /**
     * Tag of the member on display, read from the MEMBER_TAG extra; used to find the village in
     * the clan, as the database query parameter, and passed on to the chart and message screens.
     */
    private String selectedVillageTag;
    //----------------------------------------------------------------------------------------------
    private List<RecentActivity> activityList = new ArrayList<>();
    //----------------------------------------------------------------------------------------------
    private MaterialDialog proDialog;
    //----------------------------------------------------------------------------------------------
    private PullToZoomScrollViewEx scrollView;
    //----------------------------------------------------------------------------------------------
    private User mUser;
    /**
     * mVillage and profile are filled in by updateHeaderUI; profile and avatarPath are then used
     * by the storage-permission path to download the avatar.
     */
    private Village mVillage;
    private Profile profile;
    //----------------------------------------------------------------------------------------------
    private ImageView backdrop;
    private BezelImageView headerAvatar;
    private TextView headerName;
    private TextView headerTag;
    private TextView headerRole;
    private TextView headerMode;
    private TextView headerStatus;
    private TextView headerExpLevel;
    private TextView contentVersusTrophies;
    private TextView contentTrophies;
    //----------------------------------------------------------------------------------------------
    FloatingActionButton fab;
    //----------------------------------------------------------------------------------------------
    private LinearLayout llActivityContainer;
    //----------------------------------------------------------------------------------------------
    String avatarPath;
    //----------------------------------------------------------------------------------------------

    private void downloadProfilePhoto(final String path, final Profile user,
                                      String member) {
        // Downloads only if the path is non-empty, a profile exists, no file is cached at that
        // path yet, the service is bound and the network is up; otherwise it returns without any
        // message. A finished download arrives in onImageDownloaded, which redraws the header.
        if (!TextUtils.isEmpty(path) && user != null) {
            if (!FileUtils.isFileExist(path)) {
                if (clashService != null && NetworkUtils.hasConnectivity(this)) {
                    clashService.downloadProfilePhotoFromFirebase(path,
                            user.getAvatarName(), member);
                }
            }
        }
    }
    //----------------------------------------------------------------------------------------------

    private void gotoChartScreen() {
        // Passes the selected tag under the same MEMBER_TAG key this screen reads. CLEAR_TOP means
        // that if a ChartActivity is already in the task, the activities above it are closed
        // instead of stacking a new copy.
        Intent intent = new Intent(this, ChartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(MEMBER_TAG, selectedVillageTag);
        startActivity(intent);
    }

    private void gotoMessageComposeScreen(String member) {
        // The analytics event is recorded before navigating, so it is logged even if the compose
        // screen fails to open.
        recordEvent("menu_message", "Message");
        Intent intent = new Intent(this, MessageComposeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(MEMBER_TAG, member);
        startActivity(intent);
    }

    /**
     * Both read and write storage permissions must already be granted to download right away.
     * Otherwise the base activity's permission request runs, and its answer comes back in
     * onRequestPermissionsResult, which tries the download again on a grant. avatarPath and
     * profile are set only after updateHeaderUI has found a profile.
     */
    public void ifNeedPermissions() {
        Log.i(TAG, "checkPermission : called");
        int permissionReadStorage = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        int permissionWriteStorage = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionReadStorage == PackageManager.PERMISSION_GRANTED && permissionWriteStorage ==
                PackageManager.PERMISSION_GRANTED) {
            downloadProfilePhoto(avatarPath, profile, selectedVillageTag);
        } else {
            Log.i(TAG, "checkPermission : Storage permissions has NOT been granted. Requesting " +
                    "permissions.");
            requestExternalStoragePermissions();
        }
    }

    /**
     * The button opens the chart screen. showIntro then highlights it under the key
     * intro_user_activity_chart with minimum focus.
     */
    private void setupFab() {
        fab = findViewById(R.id.fab_ac_village_details_chart);
        fab.setImageDrawable(new IconicsDrawable(this).icon(ClashFont.Icon
                .cff_chart_bar)
                .color(getResources().getColor(R.color.app_white))
                .sizeDp(18));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoChartScreen();
            }
        });
        showIntro(fab, "intro_user_activity_chart", getResources().getString(R.string
                .showcase_title_user_activity_chart), Focus.MINIMUM, false, null);
    }

    /**
     * Inflates the head, zoom and content parts and hands them to the scroll view. Every view
     * field is then looked up through getPullRootView, because these views live in the inflated
     * parts and not in the activity's own layout. This must run before any update*UI method, since
     * those write into the fields set here.
     */
    private void setupPullZoomView() {
        scrollView = findViewById(R.id.pullzoom_sv_member_details);

        View headView = LayoutInflater.from(this).inflate(R.layout.member_details_head_view,
                null,
                false);
        View zoomView = LayoutInflater.from(this).inflate(R.layout.member_details_zoom_view,
                null,
                false);
        View contentView = LayoutInflater.from(this).inflate(R.layout.member_details_content_view,
                null,
                false);

        scrollView.setHeaderView(headView);
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);

        //---------- Initialize elements ----------
        backdrop = scrollView.getPullRootView().findViewById(R.id.iv_mda_zoom_view);
        headerAvatar = scrollView.getPullRootView().findViewById(R.id.iv_mda_header_avatar);
        headerName = scrollView.getPullRootView().findViewById(R.id.tv_mda_header_name);
        headerTag = scrollView.getPullRootView().findViewById(R.id.tv_mda_header_tag);
        headerRole = scrollView.getPullRootView().findViewById(R.id.tv_mda_header_role);
        headerMode = scrollView.getPullRootView().findViewById(R.id.tv_mda_header_mode);
        headerStatus = scrollView.getPullRootView().findViewById(R.id.tv_mda_header_online_status);
        headerExpLevel = scrollView.getPullRootView().findViewById(R.id.tv_mda_header_exp_level);
        contentVersusTrophies = scrollView.getPullRootView().findViewById(R.id
                .tv_mda_content_versus_trophies);
        contentTrophies = scrollView.getPullRootView().findViewById(R.id.tv_mda_content_trophies);
        llActivityContainer = scrollView.getPullRootView().findViewById(R.id.ll_mda_activity_container);
        //---------- Change layout aspect ratio of header ----------
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenHeight = dm.heightPixels;
        int mScreenWidth = dm.widthPixels;
        // The header height is 4 × (width / 8), which is half the screen width. For example, a
        // 1080 px wide screen gives a 1080 × 540 px header.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth,
                (int) (4.0F *
                        (mScreenWidth / 8.0F)));
        scrollView.setHeaderLayoutParams(params);
    }

    /**
     * Rebuilds one row per entry in activityList. The container is emptied first so repeated calls
     * do not duplicate rows; an empty list leaves it blank.
     */
    private void updateContentUI() {

        // Needed because this runs again on every database result and user update.
        llActivityContainer.removeAllViews();

        for (RecentActivity activity : activityList) {
            View v = LayoutInflater.from(this).inflate(R.layout.list_item_village_activity, null,
                    false);

            ImageView activityIcon = v.findViewById(R.id.iv_li_vill_rec_act_icon);
            TextView activityType = v.findViewById(R.id.tv_li_vill_rec_act_type);
            TextView activityTimestamp = v.findViewById(R.id.tv_li_vill_rec_act_timestamp);
            TextView activityCount = v.findViewById(R.id.tv_li_vill_rec_act_amount);

            // set values and styles
            activityTimestamp.setText("" + DisplayUtils.recentActivityTime(this, activity
                    .getTimestamp()));
            // The raw amount is shown, including its sign, so a trophy loss shows as a negative
            // number.
            activityCount.setText(Integer.toString(activity.getAmount()));

            // The type picks the label, icon and count background colour. A type that matches none
            // of these cases still adds its row, with only the timestamp and count set.
            switch (activity.getType()) {
                case RECEIVED:
                    activityType.setText(getString(R.string.vill_det_troops_received));
                    activityIcon.setImageDrawable(new IconicsDrawable(this).icon
                            (ClashFont.Icon.cff_troops_received)
                            .color(getResources().getColor(R.color.grey800))
                            .sizeDp(24));
                    activityCount.setBackgroundResource(R.drawable
                            .bg_recent_activity_count_blue);
                    break;
                case DONATED:
                    activityType.setText(getString(R.string.vill_det_troops_donated));
                    activityIcon.setImageDrawable(new IconicsDrawable(this).icon
                            (ClashFont.Icon.cff_troops_donated)
                            .color(getResources().getColor(R.color.grey800))
                            .sizeDp(24));
                    activityCount.setBackgroundResource(R.drawable
                            .bg_recent_activity_count_orange);
                    break;
                case TROPHY_CHANGED:
                    // A zero amount counts as a loss. For example, +12 shows green "won" and 0 or
                    // −8 shows red "lost".
                    if (activity.getAmount() > 0) {
                        activityType.setText(getString(R.string.vill_det_trophy_won));
                        activityIcon.setImageDrawable(new IconicsDrawable(this).icon
                                (ClashFont.Icon.cff_trophy_won)
                                .color(getResources().getColor(R.color.grey800))
                                .sizeDp(24));
                        activityCount.setBackgroundResource(R.drawable
                                .bg_recent_activity_count_green);
                    } else {
                        activityType.setText(getString(R.string.vill_det_trophy_lost));
                        activityIcon.setImageDrawable(new IconicsDrawable(this).icon
                                (ClashFont.Icon.cff_trophy_lost)
                                .color(getResources().getColor(R.color.grey800))
                                .sizeDp(24));
                        activityCount.setBackgroundResource(R.drawable
                                .bg_recent_activity_count_red);
                    }
                    break;
                case VERSUS_TROPHY_CHANGED:
                    // Same sign rule as normal trophies, using the versus-trophy strings.
                    if (activity.getAmount() > 0) {
                        activityType.setText(getString(R.string.vill_det_versus_trophy_won));
                        activityIcon.setImageDrawable(new IconicsDrawable(this).icon
                                (ClashFont.Icon.cff_trophy_won)
                                .color(getResources().getColor(R.color.grey800))
                                .sizeDp(24));
                        activityCount.setBackgroundResource(R.drawable
                                .bg_recent_activity_count_green);
                    } else {
                        activityType.setText(getString(R.string.vill_det_versus_trophy_lost));
                        activityIcon.setImageDrawable(new IconicsDrawable(this).icon
                                (ClashFont.Icon.cff_trophy_lost)
                                .color(getResources().getColor(R.color.grey800))
                                .sizeDp(24));
                        activityCount.setBackgroundResource(R.drawable
                                .bg_recent_activity_count_red);
                    }
                    break;
            }
            llActivityContainer.addView(v);
        }
    }

    /**
     * Looks up the selected village in the account's clan. If there is no clan or no matching
     * village, only the backdrop changes. mAccount is used directly here, so onBackendConnected
     * must have set it first.
     */
    private void updateHeaderUI() {

        // The backdrop is reloaded on every call, independent of whether the village is found.
        Picasso.get().load(DisplayUtils.getDetailsBackdropDrawable())
                .fit()
                .into(backdrop);

        Uri avatar = null;
        String mode;
        String status;

        Clan c = mAccount.getClan();
        if (c != null) {
            // The village is found again on every redraw, so an updated clan object is picked up
            // each time.
            mVillage = c.getVillageByTag(selectedVillageTag);
            if (mVillage != null) {
                // set village information
                headerName.setText("" + mVillage.getVillageName());
                headerTag.setText("#" + mVillage.getUserTag());
                headerRole.setText("" + mVillage.getRoleInCOC());
                mUser = mVillage.getUser();

                if (mUser != null) {

                    // set user information
                    profile = mUser.getProfile();
                    if (profile != null) {
                        avatar = DisplayUtils.getAvatarUri(this, profile);
                        mode = profile.getMode();
                        // Cache path plus profile-photo suffix plus avatar name: the same path
                        // downloadProfilePhoto checks for an existing file.
                        avatarPath = FileUtils.CURRENT_PATH + FileUtils.CACHE_PROFILE_PHOTO_SUFFIX +
                                profile.getAvatarName();

                        Log.i(TAG, "avatarPath : " + avatarPath);
                    } else {
                        avatar = DisplayUtils.getDefaultAvatarUri(this);
                        mode = "I am angry now.";
                    }

                    // With the account online: a public, online presence shows "online"; a public,
                    // offline presence shows last-seen time from its timestamp; a private presence
                    // shows "offline"; no presence shows last-seen with timestamp 0.
                    if (mAccount != null && mAccount.getStatus() == Account.State.ONLINE) {
                        Presence p = mUser.getPresence();
                        if (p != null) {
                            if (p.isPublic()) {
                                if (!p.isOnline()) {
                                    status = DisplayUtils.lastOnlineStatus(this, p.getTimestamp());
                                } else {
                                    status = getString(R.string.vill_det_online);
                                }
                            } else {
                                status = getString(R.string.vill_det_offline);
                            }
                        } else {
                            status = DisplayUtils.lastOnlineStatus(this, 0);
                        }
                    } else {
                        // With the account not online, the public flag is ignored and only the
                        // last-seen time is shown, using 0 when there is no presence.
                        Presence p = mUser.getPresence();
                        long timestamp = 0;
                        if (p != null) {
                            timestamp = p.getTimestamp();
                        }
                        status = DisplayUtils.lastOnlineStatus(this, timestamp);
                    }
                } else {
                    // The village has no linked app user, so the default avatar, timestamp 0 and
                    // an unknown-mode text are used.
                    avatar = DisplayUtils.getDefaultAvatarUri(this);
                    status = DisplayUtils.lastOnlineStatus(this, 0);
                    mode = getString(R.string.vill_det_unknown_mode);
                }


                // The placeholder shows while Picasso loads, and also if the Uri is still null.
                Picasso.get().load(avatar)
                        .placeholder(R.drawable.pro_default)
                        .fit()
                        .centerCrop()
                        .into(headerAvatar);

                headerStatus.setText(status);
                headerMode.setText(mode);

                // Concatenating with "" turns the numeric level into text for setText.
                headerExpLevel.setText(mVillage.getExpLevel() + "");

                contentVersusTrophies.setText("" + mVillage.getVersusTrophies());
                contentTrophies.setText("" + mVillage.getTrophies());
            }
        }
    }

    /**
     * Header first, then the activity rows; the two only share the activity's fields.
     */
    private void updateUI() {
        updateHeaderUI();
        updateContentUI();
    }

    /**
     * Rows for one member tag, newest first, with the tag bound as a query parameter. Because this
     * activity is passed as listener, the rows arrive in onRecentActivityTaskCompleted.
     */
    public void makeBdQuery(String tag) {
        String[] strings = new String[]{tag};
        AsyncTaskManager.getInstance().performDatabaseQuery(this,
                "select * from recent_activity where user_tag = ? order by timestamp desc",
                strings, DatabaseUtils
                .DBQueryType.QueryRecentActivity, this);
    }

    @Override
    public void onAccountKicked() {
        // The account was removed from the clan, so this member view is closed.
        finish();
    }

    @Override
    public void onAccountUpdated() {
        // Re-runs the app status check against the scroll view on every account change.
        checkAppStatus(scrollView);
    }

    @Override
    public void onBackPressed() {
        // The OK result is set before super finishes the activity, so the caller receives it.
        setOkIntent();
        super.onBackPressed();
    }

    @Override
    public void onBackendConnected() {
        // The account and tag are read again on each connection, so a reconnected service supplies
        // the current account.
        mAccount = clashService.getAccount();

        selectedVillageTag = getIntent().getStringExtra(MEMBER_TAG);

        if (!tryOnce) {
            tryOnce = true;
            if (!isRecentActivityLoaded) {
                // When nothing is stored locally, recent activity for the whole clan is requested
                // by clan tag. The member's own rows are then read from the database in
                // onHttpTaskCompleted.
                sendRecentActivityRequest(mAccount.getClanTag());
            } else {
                makeBdQuery(selectedVillageTag);
            }
        }

        // The header and menu are redrawn on every connection, not only the first.
        updateUI();
        invalidateOptionsMenu();
        checkAppStatus(scrollView);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_village_details);

        selectedVillageTag = getIntent().getStringExtra(MEMBER_TAG);
        // Checked once at creation; onBackendConnected uses it to choose between the network
        // request and the local query.
        isRecentActivityLoaded = DatabaseBackend.getInstance(this).hasRecentActivity();

        incrementAdShowCounter();

        setupToolbar(getString(R.string.toolbar_title_village_details_activity), true);
        setupPullZoomView();
        setupFab();
        setupBannerAd();

        recordScreenView(TAG);

    }

    /**
     * Runs again after each invalidateOptionsMenu in onBackendConnected and onUserUpdated, so
     * visibility follows the latest account. All three items stay hidden with no account, with an
     * unauthorized account, or when viewing one's own tag. Message needs a village with a linked
     * user. Kick-out needs a leader or coleader viewer and a target who is not leader. Change role
     * needs a leader viewer and a non-leader target. For example, a coleader viewing a member sees
     * Message and Kick out but not Change role.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ac_member_details, menu);
        MenuItem message = menu.findItem(R.id.action_menu_message);
        MenuItem change = menu.findItem(R.id.action_menu_change_role);
        MenuItem kickOut = menu.findItem(R.id.action_menu_kickout);

        if (mAccount != null) {
            // The own-tag test ignores case, so tags differing only in letter case count as the
            // same member.
            if (mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED) && !mAccount
                    .getUserTag().equalsIgnoreCase(selectedVillageTag)) {
                // show / hide message button
                Village village = mAccount.getClan().getVillageByTag(selectedVillageTag);
                if (village != null && village.getUser() != null) {
                    message.setVisible(true);
                } else {
                    message.setVisible(false);
                }

                // show / hide kickout button
                if (mAccount.getUserRole().equalsIgnoreCase("leader") || mAccount.getUserRole()
                        .equalsIgnoreCase("coleader")) {
                    if (village != null && village.getUser() != null && !village.getUser()
                            .getUserRole().equalsIgnoreCase("leader")) {
                        kickOut.setVisible(true);
                    } else {
                        kickOut.setVisible(false);
                    }
                } else {
                    kickOut.setVisible(false);
                }

                // show / hide change role button
                if (mAccount.getUserRole().equalsIgnoreCase("leader")) {
                    if (village != null && village.getUser() != null && !village.getUser()
                            .getUserRole().equalsIgnoreCase("leader")) {
                        change.setVisible(true);
                    } else {
                        change.setVisible(false);
                    }
                } else {
                    change.setVisible(false);
                }
            } else {
                message.setVisible(false);
                change.setVisible(false);
                kickOut.setVisible(false);
            }
        } else {
            message.setVisible(false);
            change.setVisible(false);
            kickOut.setVisible(false);
        }
        return true;
    }

    @Override
    public void onFeedTaskCompleted(DatabaseUtils.DBQueryType type, List<Feed> list) {

    }

    /**
     * For every reply type it first clears isRefreshing and hides the shared progress dialog. A
     * null result shows a generic error alert and stops. Otherwise, a recent-activity reply leads
     * to reading the member's rows from the local database, and role-change or kick-out replies
     * are checked with JSONUtils.checkResponse to pick a success or error toast.
     */
    @Override
    public void onHttpTaskCompleted(HttpUtils.HttpQueryType type, String result) {
        //first, HIDE the progress dialog
        isRefreshing = false;
        DialogUtils.hideDialog(proDialog);

        //show a generic error message
        if (result == null) {
            DialogUtils.showAlertDialog(this, getString(R.string.dialog_error_title),
                    getString(R.string.dialog_error_content));
            return;
        }

        LogUtils.LARGELOG(TAG, result);

        int msg;
        boolean status = false;

        //handle the result received
        switch (type) {
            // recent activity response
            case QueryRecentActivity:

                makeBdQuery(selectedVillageTag);
                break;
            // user activity response
            case QueryUserActivity:

                // A user-activity reply needs no handling beyond the common steps above.
                break;
            // change role response
            case QueryUserRoleChange:

                status = JSONUtils.checkResponse(result);
                msg = status ?
                        R.string.toast_member_promote_success : R.string.toast_member_promote_error;
                Toast.makeText(this, getString(msg), Toast.LENGTH_SHORT).show();
                break;
            // kickout from clan
            case QueryUserKickout:

                status = JSONUtils.checkResponse(result);
                msg = status ?
                        R.string.toast_member_kickout_success : R.string
                        .toast_member_kickout_error;
                Toast.makeText(this, getString(msg), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onImageDownloadFailed() {

    }

    /**
     * Redraws the header so the avatar Uri is resolved again now that the photo has been
     * downloaded.
     */
    @Override
    public void onImageDownloaded() {

        Log.e(TAG, "onImageDownloaded : called");

        updateHeaderUI();
    }

    @Override
    public void onImageUploadFailed() {

    }

    @Override
    public void onImageUploaded(Uri uri) {

    }

    @Override
    public void onNotificationTaskCompleted(DatabaseUtils.DBQueryType type,
                                            final List<ClashNotification> list) {

    }

    /**
     * Role change, kick-out and refresh show the maintenance dialog instead of acting when
     * appStatus is not live; the break skips the action. Every branch still ends in the super
     * call's return value.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_menu_change_role:
                if (!appStatus.isLive()) {
                    DialogUtils.showAppMaintenanceBreakDialogCommon(this);
                    break;
                }

                // The dialog receives the member's current role, with this activity as its
                // handler.
                Village v = mAccount.getClan().getVillageByTag(selectedVillageTag);
                if (v != null && v.getUser() != null) {
                    DialogUtils.showChangeRoleDialog(this, v.getUser().getUserRole(), this);
                }
                break;
            case R.id.action_menu_kickout:
                if (!appStatus.isLive()) {
                    DialogUtils.showAppMaintenanceBreakDialogCommon(this);
                    break;
                }

                // Nothing is sent until the user confirms; cancelling does nothing.
                DialogUtils.showKickoutDialog(this, new OnDialogClickListener() {
                    @Override
                    public void onNegativeButtonClicked() {

                    }

                    @Override
                    public void onPositiveButtonClicked() {
                        sendUserKickoutRequest();
                    }
                });
                break;
            case R.id.action_menu_message:
                gotoMessageComposeScreen(selectedVillageTag);
                break;
            case R.id.action_menu_refresh:
                if (!appStatus.isLive()) {
                    DialogUtils.showAppMaintenanceBreakDialogCommon(this);
                    break;
                }

                // Ignored before the account is known or while an earlier refresh is still
                // pending.
                if (mAccount != null && !isRefreshing) {
                    isRefreshing = true;
                    sendRecentActivityRequest(mAccount.getClanTag());
                }
                break;
            case android.R.id.home:
                // Sets the same OK result as the back button before closing.
                setOkIntent();
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the list instead of appending to it, and only once the account is known; the rows
     * are then rebuilt from the new list.
     */
    @Override
    public void onRecentActivityTaskCompleted(DatabaseUtils.DBQueryType type,
                                              List<RecentActivity> list) {
        if (mAccount != null) {
            this.activityList = list;
            updateContentUI();
        }
    }

    @Override
    public void onRecruitmentTaskCompleted(DatabaseUtils.DBQueryType type,
                                           List<Recruitment> list) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
    int[] grantResults) {
        // Any request code other than REQUEST_CODE_EXTERNAL_STORAGE is reported as cancelled and passed to super.
        if (requestCode != REQUEST_CODE_EXTERNAL_STORAGE) {
            Toast.makeText(this, "Cancelling, required permissions are not granted", Toast
                    .LENGTH_LONG).show();
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        Log.i(TAG, "Received response for external storage permissions request.");
        int msg;
        // Succeeds only if every entry in grantResults is a grant, as judged by PermissionUtil.
        if (PermissionUtil.verifyPermissions(grantResults)) {
            // Permission have been granted. downloadProfilePhoto( ) will now be called.
            msg = R.string.permission_external_storage_granted;
            // Uses the avatarPath and profile from the last header redraw; if no profile was
            // found, downloadProfilePhoto does nothing.
            downloadProfilePhoto(avatarPath, profile, selectedVillageTag);
        } else {
            Log.i(TAG, "Contacts permissions were NOT granted.");
            msg = R.string.permission_not_granted;
        }

        Toast.makeText(this, getString(msg), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSilentSignIn(FirebaseUser firebaseUser) {

    }

    @Override
    public void onUserUpdated() {
        updateUI();
        invalidateOptionsMenu();
    }

    /**
     * Checks the network first. It also needs mUser, set by updateHeaderUI, for the target user
     * id; without it nothing is sent and no message is shown. The request is a POST with the
     * account's id token in the headers, and the reply arrives as QueryUserRoleChange.
     */
    public void sendChangeRoleRequest(String role) {
        if (NetworkUtils.hasConnectivity(this)) {
            recordEvent("menu_member_role_change", "Change Role");
            if (mUser != null) {
                proDialog = DialogUtils.getProgressDialog(this, getResources().getString(R.string
                        .pro_dialog_change_role_title), getResources().getString(R.string
                        .pro_dialog_change_role_content));
                DialogUtils.showDialog(proDialog);
                AsyncTaskManager.getInstance().performHttpRequest(this, this,
                        HttpUtils.HttpQueryMethod.POST,
                        HttpUtils.getPromoteUserQuery(),
                        JSONUtils.getPromoteUserJsonEntity(mUser.getUserId(), role),
                        HttpUtils.getHeaders(new
                                String[]{mAccount.getIdToken()}),
                        HttpUtils.HttpQueryType.QueryUserRoleChange, false);
            }
        } else {
            Toast.makeText(this, getString(R.string.toast_network_disabled_text), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The progress dialog is stored in the shared proDialog field and hidden in
     * onHttpTaskCompleted; starting another request replaces that reference. The request is keyed
     * by clan tag, not member tag.
     */
    public void sendRecentActivityRequest(String clanTag) {
        if (NetworkUtils.hasConnectivity(this)) {
            proDialog = DialogUtils.getProgressDialog(this, getResources().getString(R.string
                    .pro_dialog_recent_activity_title), getResources().getString(R.string
                    .pro_dialog_recent_activity_content));
            DialogUtils.showDialog(proDialog);
            AsyncTaskManager.getInstance().performHttpRequest(this, this,
                    HttpUtils.HttpQueryMethod.POST,
                    HttpUtils.getRecentActivityQuery(), JSONUtils
                            .getRecentActivityJsonEntity(clanTag),
                    HttpUtils.getHeaders(new String[]{mAccount
                            .getIdToken()}), HttpUtils.HttpQueryType.QueryRecentActivity, true);
        } else {
            // No request was sent, so refreshing is allowed again.
            isRefreshing = false;
            Toast.makeText(this, getString(R.string.toast_network_disabled_text), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Works the same way as the role change: network check, then mUser's id in a POST with the
     * id-token header. The reply arrives as QueryUserKickout and is reported by toast.
     */
    public void sendUserKickoutRequest() {
        if (NetworkUtils.hasConnectivity(this)) {
            recordEvent("menu_member_kickout", "Kick Out");
            if (mUser != null) {
                proDialog = DialogUtils.getProgressDialog(this, getResources().getString(R.string
                        .pro_dialog_kickout_title), getResources().getString(R.string
                        .pro_dialog_kickout_content));
                DialogUtils.showDialog(proDialog);
                AsyncTaskManager.getInstance().performHttpRequest(this, this,
                        HttpUtils.HttpQueryMethod.POST,
                        HttpUtils.getKickUserQuery(),
                        JSONUtils.getKickUserJsonEntity(mUser.getUserId()),
                        HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}),
                        HttpUtils.HttpQueryType.QueryUserKickout, false);
            }
        } else {
            Toast.makeText(this, getString(R.string.toast_network_disabled_text), Toast.LENGTH_SHORT).show();
        }
    }
}

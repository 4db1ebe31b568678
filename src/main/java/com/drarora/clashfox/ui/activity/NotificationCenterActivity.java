/*
 * Shows the locally stored notifications, newest first, and lets the user open, delete or clear
 * them. Nothing is loaded in onCreate. Once the backend service connects, onBackendConnected runs
 * makeDBQuery, and its result comes back through onNotificationTaskCompleted into updateList. Each
 * change (a single delete, clearing all, or an update pushed by the service) writes the database
 * and then re-runs the same query, so the adapter is never edited in place and follows the table.
 * Tapping a row dispatches on the notification type to a screen, the app store, a video, a page or
 * the in-app web view.
 */
package com.drarora.clashfox.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.auth.FirebaseUser;
import com.mikepenz.iconics.IconicsDrawable;
import com.drarora.clashfox.R;
import com.drarora.clashfox.adapter.NotificationRecyclerAdapter;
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

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class NotificationCenterActivity extends ClashProActivity
        implements NotificationRecyclerAdapter.OnItemClickListener, OnTaskCompleteListener,
        ClashService.OnNotificationUpdate {

    private static final String TAG = NotificationCenterActivity.class.getSimpleName();

    private Account mAccount;

    private ImageView ivEmpty;

    private NotificationRecyclerAdapter adapter;

    private RecyclerView rvNotification;

    private void initResources() {

        ivEmpty = findViewById(R.id.iv_empty);

        rvNotification = findViewById(R.id.rv_ac_notification_center);

        // The adapter starts on an empty list; rows arrive only when a query result reaches
        // updateList.
        adapter = new NotificationRecyclerAdapter(this, new ArrayList<ClashNotification>());
        adapter.setListener(this);
        rvNotification.setAdapter(adapter);

        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvNotification.setLayoutManager(llm);

        // This check sets the placeholder before any query has returned, and updateList repeats
        // the same test after each refresh.
        if (adapter.getItemCount() == 0) {
            ivEmpty.setVisibility(View.VISIBLE);
            ivEmpty.setImageDrawable(new IconicsDrawable(this).icon(ClashFont.Icon.cff_notification)
                    .color(getResources().getColor(R.color.grey300))
                    .sizeDp(200));

        } else
            ivEmpty.setVisibility(View.INVISIBLE);
    }

    private void makeDBQuery() {
        // The statement is fixed, so no selection arguments are passed; descending sent_time puts
        // the newest notification at the top. This activity is also the completion listener, so
        // the rows land in onNotificationTaskCompleted.
        AsyncTaskManager.getInstance().performDatabaseQuery(this,
                "select * from notifiaction order by sent_time desc",
                null,
                DatabaseUtils.DBQueryType.QueryNotification,
                this);
    }

    private void makeDummyNotifications() {

        ClashNotification.NotificationType notificationType;

        for (int i = 0; i < 10; i++) {

            if (i == 2) {
                notificationType = ClashNotification.NotificationType.APP_VERSION_UPDATE;
            } else if (i == 3) {
                notificationType = ClashNotification.NotificationType.YOUTUBE_VIDEO;
            } else if (i == 4) {
                notificationType = ClashNotification.NotificationType.WEB_URL;
            } else if (i == 6) {
                notificationType = ClashNotification.NotificationType.FACEBOOK_PAGE;
            } else {
                notificationType = ClashNotification.NotificationType.PENDING_REQUEST_ACCEPTED;
            }

            long timestamp = System.currentTimeMillis();
            UUID uuid = UUID.randomUUID();

            ClashNotification notification = new ClashNotification(uuid.toString(),
                    "Some Title", "Some a;lsdkjfalskdjfl jlaskjdflk ", "Some a;lsdkjfalskdjfl jlaskjdflk ", notificationType,
                    "com.drarora.cocbasecopy", timestamp);

            DatabaseBackend.getInstance(this).insertNotification(notification);
        }
    }

    @Override
    public void onBackendConnected() {
        mAccount = clashService.getAccount();

        // Executing the database query for retrieving
        // the stored notifications.
        makeDBQuery();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_center);

        setupToolbar(getString(R.string.toolbar_title_notification_center), true);
        setupBannerAd();
        initResources();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ac_notification_center, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDeleteClicked(ClashNotification notification) {

        // Deleting the notification from the database
        DatabaseBackend.getInstance(this).deleteNotifiation(notification);

        // Re-fetching the notifications from database.
        makeDBQuery();
    }

    /**
     * This screen only issues the notification query, so the feed, recent activity and recruitment
     * callbacks of OnTaskCompleteListener are left empty.
     */
    @Override
    public void onFeedTaskCompleted(DatabaseUtils.DBQueryType dbQueryType, List<Feed> feedList) {

    }

    @Override
    public void onItemClicked(ClashNotification notification) {
        // The first two types are recognised but open nothing. A type missing from this switch is
        // also ignored, since there is no default branch.
        switch (notification.getType()) {

            case MEMBER_KICKED_OUT:
            case CLAN_VERIFIED:

                break;

            case PENDING_REQUEST_ACCEPTED:
            case PENDING_REQUEST_ARRIVED:

                gotoPendingRequestScreen();
                break;

            case WAR_BASE_BOOKING:
            case WAR_DECLARE:

                gotoWarFieldScreen();
                break;

            case NEW_APP_RELEASE:
            case APP_VERSION_UPDATE:

                // For the store, video and page types the notification's action data carries the
                // target and is passed unchanged to the launcher. For WEB_URL the notification
                // title becomes the web view's toolbar title.
                launchAppStore(this, notification.getActionData());
                break;

            case YOUTUBE_VIDEO:

                launchYoutubeVideo(notification.getActionData());
                break;

            case FACEBOOK_PAGE:

                launchFacebookPage(this, notification.getActionData());
                break;

            case WEB_URL:

                gotoWebViewScreen(notification.getTitle(), notification.getActionData());
                break;
        }
    }

    @Override
    public void onNotificationTaskCompleted(DatabaseUtils.DBQueryType dbQueryType,
                                            List<ClashNotification> notificationList) {

        // The query type is not checked, because this activity only issues QueryNotification.
        updateList(notificationList);
    }

    @Override
    public void onNotificationUpdates() {
        // Re-fetching the data from
        // database for updating the list.
        makeDBQuery();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // This item comes from menu_ac_notification_center, inflated in onCreateOptionsMenu;
            // the list empties only when the re-run query returns.
            case R.id.action_menu_clear_notifications:

                // Deleting all notifications.
                DatabaseBackend.getInstance(this).deleteAllNotifications();

                // Re-fetching the data from
                // database for updating the list.
                makeDBQuery();

                break;

            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRecentActivityTaskCompleted(DatabaseUtils.DBQueryType dbQueryType,
                                              List<RecentActivity> recentActivityList) {

    }

    @Override
    public void onRecruitmentTaskCompleted(DatabaseUtils.DBQueryType dbQueryType,
                                           List<Recruitment> recruitmentList) {

    }

    @Override
    public void onSilentSignIn(FirebaseUser user) {

    }

    public void updateList(List<ClashNotification> notificationList) {

        // A result that arrives before initResources has created the adapter is dropped, and the
        // list is left untouched.
        if (adapter != null) {

            // Clearing before adding replaces the contents wholesale, so deleted rows vanish and
            // re-queried rows are not duplicated.
            adapter.clear();
            adapter.addAll(notificationList);
            adapter.notifyDataSetChanged();

            // An empty result, for example after clearing all notifications, brings back the large
            // grey bell placeholder. Otherwise the placeholder is hidden but keeps its layout
            // space.
            if (adapter.getItemCount() == 0) {
                ivEmpty.setVisibility(View.VISIBLE);
                ivEmpty.setImageDrawable(new IconicsDrawable(this).icon(ClashFont.Icon.cff_notification)
                        .color(getResources().getColor(R.color.grey300))
                        .sizeDp(200));

            } else
                ivEmpty.setVisibility(View.INVISIBLE);
        }
    }
}

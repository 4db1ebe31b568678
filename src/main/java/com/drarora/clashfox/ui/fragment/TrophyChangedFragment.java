/*
 * Shows clan recent-activity rows of the two trophy-change kinds. When the inherited flag
 * isRecentActivityAvailable is set, onCreate starts an asynchronous database query through
 * AsyncTaskManager and registers this fragment as the listener. The rows come back in
 * onRecentActivityTaskCompleted, which passes them, together with the account's clan, to the
 * inherited updateList. The other listener callbacks have empty bodies, so results of other query
 * types have no effect here.
 */
package com.drarora.clashfox.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarora.clashfox.R;
import com.drarora.clashfox.listener.OnTaskCompleteListener;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.ClashNotification;
import com.drarora.clashfox.model.Feed;
import com.drarora.clashfox.model.RecentActivity;
import com.drarora.clashfox.model.Recruitment;
import com.drarora.clashfox.taskmanager.AsyncTaskManager;
import com.drarora.clashfox.utils.DatabaseUtils;

import java.util.List;

public class TrophyChangedFragment extends BaseActivityFragment implements OnTaskCompleteListener {

    private static final String TAG = "TrophyChangedFragment";

    public TrophyChangedFragment() {
        // Required empty public constructor
    }

    public static TrophyChangedFragment newInstance() {
        return new TrophyChangedFragment();
    }

    @Override
    public void onNotificationTaskCompleted(DatabaseUtils.DBQueryType queryType, List<ClashNotification> clashNotifications) {

    }

    @Override
    public void onRecruitmentTaskCompleted(DatabaseUtils.DBQueryType queryType, List<Recruitment> recruitments) {

    }

    /**
     * Skips the update when the host activity or its account is null, so a result that arrives
     * while either is missing is discarded.
     */
    @Override
    public void onRecentActivityTaskCompleted(DatabaseUtils.DBQueryType queryType, List<RecentActivity> recentActivityList) {
        if (activity != null) {
            Account account = activity.getAccount();
            if (account != null) {
                Clan clan = account.getClan();
                updateList(clan, recentActivityList);
            }
        }
    }

    @Override
    public void onFeedTaskCompleted(DatabaseUtils.DBQueryType queryType, List<Feed> feedList) {

    }

    public void makeBdQuery() {
        // The two placeholders take activity type names, so one query returns both normal and
        // versus trophy changes, newest timestamp first.
        String sql = "select * from recent_activity where activity_type = ? or activity_type = ? order by timestamp desc";

        String[] selectionArgs = {RecentActivity.ActivityType.TROPHY_CHANGED.toString(),
                RecentActivity.ActivityType.VERSUS_TROPHY_CHANGED.toString()};

        AsyncTaskManager
                .getInstance()
                .performDatabaseQuery(
                        getActivity(),
                        sql,
                        selectionArgs,
                        DatabaseUtils.DBQueryType.QueryRecentActivity,
                        this);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initResources();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The query starts before the view is inflated, and its result arrives later through the
        // listener callback.
        if (isRecentActivityAvailable) {
            makeBdQuery();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_trophy_changed, container, false);
        return view;
    }

}

/*
 * Shows the clan's recent troop donations, read from the recent_activity table where activity_type
 * is the DONATED type's string, newest timestamp first. The fragment relies on
 * BaseActivityFragment for its view, activity, isRecentActivityAvailable flag, initResources and
 * updateList. onCreate issues the query when the inherited flag is set, onCreateView inflates the
 * donate layout, and onActivityCreated calls the inherited initResources. The rows return through
 * onRecentActivityTaskCompleted.
 */
package com.drarora.clashfox.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarora.clashfox.R;
import com.drarora.clashfox.listener.OnTaskCompleteListener;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.ClashNotification;
import com.drarora.clashfox.model.Feed;
import com.drarora.clashfox.model.RecentActivity;
import com.drarora.clashfox.model.Recruitment;
import com.drarora.clashfox.taskmanager.AsyncTaskManager;
import com.drarora.clashfox.utils.DatabaseUtils;

import java.util.List;

public class TroopsDonateFragment extends BaseActivityFragment implements OnTaskCompleteListener {

    //Constants
    private static final String TAG = TroopsDonateFragment.class.getSimpleName();

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment TroopsDonateFragment.
     */
    public static TroopsDonateFragment newInstance() {
        return new TroopsDonateFragment();
    }

    public void makeBdQuery() {
        // The enum's toString() is bound as the only selection argument. ORDER BY timestamp DESC
        // puts rows stamped 30, 10 and 20 in the order 30, 20, 10.
        String activityType = RecentActivity.ActivityType.DONATED.toString();
        String orderBy = "order by timestamp desc";
        String[] selectionArgs = {activityType};

        AsyncTaskManager.getInstance().performDatabaseQuery(
                getActivity(),
                "select * from recent_activity where activity_type = ? " + orderBy,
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

        // The query is sent only when the inherited flag is true, and it is sent from onCreate,
        // before the view is inflated.
        if (isRecentActivityAvailable) {
            makeBdQuery();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_troops_donate, container, false);
        return view;
    }

    @Override
    public void onFeedTaskCompleted(DatabaseUtils.DBQueryType queryType, List<Feed> feedList) {

    }

    @Override
    public void onNotificationTaskCompleted(DatabaseUtils.DBQueryType queryType, List<ClashNotification> notificationList) {

    }

    @Override
    public void onRecentActivityTaskCompleted(DatabaseUtils.DBQueryType queryType, List<RecentActivity> recentActivityList) {

        // Results are dropped when the activity or its account is null. Otherwise the account's
        // clan and the rows go to the inherited updateList.
        if (activity != null) {
            Account account = activity.getAccount();
            if (account != null) {
                updateList(account.getClan(), recentActivityList);
            }
        }
    }

    @Override
    public void onRecruitmentTaskCompleted(DatabaseUtils.DBQueryType queryType, List<Recruitment> recruitmentList) {

    }

}

package com.drarora.clashfox.listener;

import com.drarora.clashfox.model.ClashNotification;
import com.drarora.clashfox.model.Feed;
import com.drarora.clashfox.model.RecentActivity;
import com.drarora.clashfox.model.Recruitment;
import com.drarora.clashfox.utils.DatabaseUtils;

import java.util.List;

/**
 * Receives the rows read by AsyncTaskManager.performDatabaseQuery, on the main thread. Which
 * method is called depends on the query type.
 */
public interface OnTaskCompleteListener {

    void onRecentActivityTaskCompleted(DatabaseUtils.DBQueryType queryType, List<RecentActivity> list);

    void onNotificationTaskCompleted(DatabaseUtils.DBQueryType queryType, List<ClashNotification> list);

    void onFeedTaskCompleted(DatabaseUtils.DBQueryType queryType, List<Feed> list);

    void onRecruitmentTaskCompleted(DatabaseUtils.DBQueryType queryType, List<Recruitment> list);
}

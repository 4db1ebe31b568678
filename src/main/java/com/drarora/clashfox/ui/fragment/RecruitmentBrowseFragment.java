/*
 * Lists recruitment records from the local recruitment table whose is_expired column equals 1,
 * newest recruitment_id first, in a RecyclerView, with a placeholder image when there is nothing
 * to show. The host RecruitmentActivity is captured in onCreate, onCreateView inflates the layout,
 * and onActivityCreated wires the adapter through initResources. makeBdQuery sends the query to
 * AsyncTaskManager with this fragment as listener, and the rows come back through
 * onRecruitmentTaskCompleted into updateList. Delete and view-in-game taps from the adapter are
 * passed on to the activity.
 */
package com.drarora.clashfox.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mikepenz.iconics.IconicsDrawable;
import com.drarora.clashfox.R;
import com.drarora.clashfox.adapter.RecruitmentRecyclerAdapter;
import com.drarora.clashfox.listener.OnTaskCompleteListener;
import com.drarora.clashfox.model.ClashNotification;
import com.drarora.clashfox.model.Feed;
import com.drarora.clashfox.model.RecentActivity;
import com.drarora.clashfox.model.Recruitment;
import com.drarora.clashfox.taskmanager.AsyncTaskManager;
import com.drarora.clashfox.typeface.ClashFont;
import com.drarora.clashfox.ui.activity.RecruitmentActivity;
import com.drarora.clashfox.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

public class RecruitmentBrowseFragment extends Fragment implements
        RecruitmentRecyclerAdapter.OnChildItemClickListener,
        OnTaskCompleteListener {

    //Constants
    private static final String TAG = RecruitmentBrowseFragment.class.getSimpleName();

    //Class variables
    public RecruitmentActivity activity;
    /**
     * Built in initResources with the third constructor argument false. updateList relies on it,
     * so no results may be delivered before initResources has run.
     */
    private RecruitmentRecyclerAdapter adapter;

    //Fragment views
    public View view;
    public RecyclerView recyclerView;
    public ImageView ivEmpty;

    //Data variables
    public List<Recruitment> recruitmentList = new ArrayList<>();

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment RecruitmentBrowseFragment.
     */
    public static RecruitmentBrowseFragment newInstance() {
        return new RecruitmentBrowseFragment();
    }

    public void initResources() {

        // view must already hold the inflated layout, which onCreateView stores before
        // onActivityCreated calls this method.
        recyclerView = view.findViewById(R.id.rv_fr_recruitments_browse);
        adapter = new RecruitmentRecyclerAdapter(getActivity(), recruitmentList, false);
        adapter.setListener(this);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        ivEmpty = view.findViewById(R.id.iv_empty);
        // When the adapter reports no items, a large grey icon is shown. The other branch makes it
        // INVISIBLE, which hides it but keeps its layout space.
        if (adapter.getItemCount() == 0) {
            ivEmpty.setVisibility(View.VISIBLE);
            ivEmpty.setImageDrawable(new IconicsDrawable(getActivity())
                    .icon(ClashFont.Icon.cff_man_and_target)
                    .color(getActivity().getResources().getColor(R.color.grey300))
                    .sizeDp(200));
        } else {
            ivEmpty.setVisibility(View.INVISIBLE);
        }
    }

    public void makeBdQuery() {
        Log.i(TAG, "makeBdQuery");

        // Only rows whose is_expired column is 1 match. They are ordered by recruitment_id
        // descending, so ids 3, 7 and 5 come back as 7, 5, 3.
        String isExpired = "1";
        String[] selectionArgs = {isExpired};

        AsyncTaskManager.getInstance().performDatabaseQuery(
                getActivity(),
                "select * from recruitment where is_expired = ? order by recruitment_id desc",
                selectionArgs,
                DatabaseUtils.DBQueryType.QueryCurrentRecruitments,
                this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, "onActivityCreated : called!");

        initResources();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cast once here, so the host must be a RecruitmentActivity; the click handlers check the
        // field for null before using it.
        activity = (RecruitmentActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView : called!");

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_recruitment_browse, container, false);
        return view;
    }

    @Override
    public void onDeleteClicked(long recruitmentId) {

        if (activity != null) {
            activity.sendCloseRecruitmentsRequest(recruitmentId);
        }
    }

    /**
     * The remaining OnTaskCompleteListener callbacks are left empty because this fragment only
     * issues the recruitment query.
     */
    @Override
    public void onFeedTaskCompleted(DatabaseUtils.DBQueryType queryType, List<Feed> feedList) {

    }

    @Override
    public void onNotificationTaskCompleted(DatabaseUtils.DBQueryType queryType, List<ClashNotification> notificationList) {

    }

    @Override
    public void onRecentActivityTaskCompleted(DatabaseUtils.DBQueryType queryType, List<RecentActivity> recentActivityList) {

    }

    @Override
    public void onRecruitmentTaskCompleted(DatabaseUtils.DBQueryType queryType, List<Recruitment> recruitmentList) {
        // recruitmentList must be non-null here, since its size is read before the list is passed
        // on.
        Log.d(TAG, "Recruitment list : " + recruitmentList.size());
        updateList(recruitmentList);
    }

    @Override
    public void onViewInGameClicked(String clanTag) {

        if (activity != null) {
            //Record this event to the app Analytics
            activity.recordEvent(
                    "btn_view_in_game",
                    "View In Game"
            );

            activity.launchClashOfClans(activity, clanTag, "clan");
        }
    }

    /**
     * Replaces the adapter's contents rather than appending to them: clear, addAll, then
     * updateState with the same list, then one full notifyDataSetChanged. The placeholder is
     * checked again afterwards, so a query that returns zero rows brings the grey icon back.
     */
    public void updateList(List<Recruitment> recruitmentList) {

        adapter.clear();
        adapter.addAll(recruitmentList);
        adapter.updateState(recruitmentList);
        adapter.notifyDataSetChanged();

        if (adapter.getItemCount() == 0) {
            ivEmpty.setVisibility(View.VISIBLE);
            ivEmpty.setImageDrawable(new IconicsDrawable(getActivity())
                    .icon(ClashFont.Icon.cff_man_and_target)
                    .color(getActivity().getResources().getColor(R.color.grey300))
                    .sizeDp(200));
        } else {
            ivEmpty.setVisibility(View.INVISIBLE);
        }
    }
}

/*
 * Lists recruitment records whose is_expired column equals 0, newest recruitment_id first, with
 * delete and view-in-game actions for each item and a floating button that opens the recruitment
 * post screen. onCreateView inflates and stores the layout. onActivityCreated then captures the
 * host RecruitmentActivity and calls initResources, which builds a progress dialog, the floating
 * button, the adapter and the placeholder. makeBdQuery hands the query to AsyncTaskManager with
 * this fragment as listener, and onRecruitmentTaskCompleted passes the rows to updateList. The
 * floating button hides while the list scrolls one way and reappears when it scrolls the other
 * way.
 */
package com.drarora.clashfox.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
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
import com.drarora.clashfox.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class RecruitmentPostsFragment extends Fragment
        implements RecruitmentRecyclerAdapter.OnChildItemClickListener,
        OnTaskCompleteListener {

    //Constants
    private static final String TAG = RecruitmentPostsFragment.class.getSimpleName();

    //Class variables
    public RecruitmentActivity activity;

    //Fragment views
    public View view;
    public RecyclerView recyclerView;
    public ImageView ivEmpty;
    private FloatingActionButton fabRecruitment;
    /**
     * Progress dialog created in initResources from the activity and the posts title and content
     * strings.
     */
    private MaterialDialog proDialog;
    /**
     * Created in initResources with the third constructor argument true, where the browse fragment
     * passes false. updateList needs it to be initialized first.
     */
    private RecruitmentRecyclerAdapter adapter;

    //Data variables
    public List<Recruitment> recruitmentList = new ArrayList<>();

    /*
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment RecruitmentPostsFragment.
     */
    public static RecruitmentPostsFragment newInstance() {
        return new RecruitmentPostsFragment();
    }

    public void initResources() {

        // activity must already be set, which onActivityCreated does just before calling this
        // method.
        proDialog = DialogUtils.getProgressDialog(
                activity,
                getResources().getString(R.string.pro_dialog_recruitment_posts_title),
                getResources().getString(R.string.pro_dialog_recruitment_posts_content));

        fabRecruitment = view.findViewById(R.id.fab_ac_recruitment);
        fabRecruitment.setImageDrawable(new IconicsDrawable(getActivity())
                .icon(ClashFont.Icon.cff_man_and_target_plus)
                .color(getResources().getColor(R.color.app_white))
                .sizeDp(18));
        // The handler reads activity at click time and does nothing if it is null.
        fabRecruitment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (activity != null) {
                    activity.gotoRecruitmentPostScreen();
                }
            }
        });

        recyclerView = view.findViewById(R.id.rv_fr_recruitments_posted);
        adapter = new RecruitmentRecyclerAdapter(getActivity(), recruitmentList, true);
        adapter.setListener(this);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // dy is the vertical scroll since the last callback. A negative value, scrolling
                // back toward the start of the list, shows the button; a positive value hides it;
                // zero leaves it as it is.
                if (dy < 0) {
                    fabRecruitment.show();
                } else if (dy > 0) {
                    fabRecruitment.hide();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        ivEmpty = view.findViewById(R.id.iv_empty);
        // When the adapter, built on the recruitmentList field, reports no items, the grey
        // placeholder is shown. Otherwise it is made INVISIBLE, which hides it but keeps its
        // layout space.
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
        Log.d(TAG, "makeBdQuery");

        // Only rows with is_expired 0 match. With ids 3, 7 and 5, the descending order returns 7,
        // 5, 3.
        String isExpired = "0"; //Indicates false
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

        // Captured here rather than in onCreate, and before initResources, because the progress
        // dialog and the floating button listener both read this field.
        activity = (RecruitmentActivity) getActivity();

        Log.e(TAG, "onActivityCreated : called!");
        initResources();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView : called!");

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_recruitments_posted, container, false);
        return view;
    }

    /**
     * Closing is delegated to the activity with the record's id; the list itself is not changed
     * here.
     */
    @Override
    public void onDeleteClicked(long recruitmentId) {

        if (activity != null) {
            activity.sendCloseRecruitmentsRequest(recruitmentId);
        }
    }

    /**
     * These OnTaskCompleteListener callbacks stay empty because this fragment only issues the
     * recruitment query.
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
        // The list must be non-null, since its size is read before updateList.
        Log.i(TAG, "Recruitment list : " + recruitmentList.size());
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
     * Swaps the whole adapter content for the given list: clear, addAll, updateState with the same
     * list, then a single notifyDataSetChanged. The placeholder check follows, so zero rows bring
     * the grey icon back and any rows hide it again.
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

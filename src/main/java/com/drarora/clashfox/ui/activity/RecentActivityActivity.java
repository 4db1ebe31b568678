package com.drarora.clashfox.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.auth.FirebaseUser;
import com.drarora.clashfox.R;
import com.drarora.clashfox.listener.OnHttpTaskCompleteListener;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.persistence.DatabaseBackend;
import com.drarora.clashfox.service.ClashService;
import com.drarora.clashfox.taskmanager.AsyncTaskManager;
import com.drarora.clashfox.ui.fragment.TroopsDonateFragment;
import com.drarora.clashfox.ui.fragment.TroopsReceiveFragment;
import com.drarora.clashfox.ui.fragment.TrophyChangedFragment;
import com.drarora.clashfox.ui.widget.SlidingTabLayout;
import com.drarora.clashfox.utils.DialogUtils;
import com.drarora.clashfox.utils.HttpUtils;
import com.drarora.clashfox.utils.JSONUtils;
import com.drarora.clashfox.utils.LogUtils;
import com.drarora.clashfox.utils.NetworkUtils;

/**
 * The clan's recent activity in three tabs: troops donated, troops received and trophy changes.
 * The tabs read the local recent_activity table themselves. This screen fetches the clan's
 * activity from the server when the table is empty (and on refresh); the response is stored in
 * the table, and the tabs then query it again.
 */
public class RecentActivityActivity extends ClashProActivity implements OnHttpTaskCompleteListener, ClashService.OnAccountUpdate {

    private static final String TAG = RecentActivityActivity.class.getSimpleName();

    private Account mAccount;
    private MaterialDialog proDialog;
    private RecentActivityPagerAdapter mViewPagerAdapter;

    /**
     * Read once in onCreate. Without stored rows, the first connection asks the server.
     */
    private boolean isRecentActivityLoaded = false;
    /**
     * Blocks a second refresh while one request is pending.
     */
    private boolean isRefreshing = false;
    /**
     * The backend can connect more than once; the first load runs only on the first connection.
     */
    private boolean tryOnce = false;

    public Account getAccount() {
        return mAccount;
    }

    private void setupTabLayout() {
        ViewPager mViewPager = findViewById(R.id.vp_ac_recent_activity);
        mViewPagerAdapter = new RecentActivityPagerAdapter(this, getFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        // All three tabs stay alive, so a refresh reaches each of them.
        mViewPager.setOffscreenPageLimit(2);

        SlidingTabLayout mTabLayout = findViewById(R.id.stl_ac_recent_activity);
        mTabLayout.setCustomTabView(R.layout.tab_indicator, 0, R.id.tab_title);
        mTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.tab_selected_strip));
        mTabLayout.setDistributeEvenly(true);
        mTabLayout.setViewPager(mViewPager);
    }

    /**
     * Makes every tab that exists query the table again. Tabs made later query it by themselves.
     */
    private void updateFragments() {
        for (int i = 0; i < mViewPagerAdapter.getCount(); i++) {
            Fragment fragment = mViewPagerAdapter.getRegisteredFragment(i);
            if (fragment == null || !fragment.isAdded()) continue;

            switch (i) {
                case 0:
                    ((TroopsDonateFragment) fragment).makeBdQuery();
                    break;
                case 1:
                    ((TroopsReceiveFragment) fragment).makeBdQuery();
                    break;
                case 2:
                    ((TrophyChangedFragment) fragment).makeBdQuery();
                    break;
            }
        }
    }

    /**
     * Asks the server for the clan's recent activity. With parseResponse set, AsyncTaskManager
     * stores the rows before onHttpTaskCompleted runs.
     */
    private void sendRecentActivityRequest(String clanTag) {
        if (NetworkUtils.hasConnectivity(this)) {
            DialogUtils.showDialog(proDialog);
            AsyncTaskManager.getInstance().performHttpRequest(this, this,
                    HttpUtils.HttpQueryMethod.POST,
                    HttpUtils.getRecentActivityQuery(),
                    JSONUtils.getRecentActivityJsonEntity(clanTag),
                    HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}),
                    HttpUtils.HttpQueryType.QueryRecentActivity, true);
        } else {
            // No request was sent, so refreshing is allowed again.
            isRefreshing = false;
            Toast.makeText(this, getString(R.string.toast_network_disabled_text), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAccountKicked() {
        finish();
    }

    @Override
    public void onAccountUpdated() {
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity, so the caller receives it.
        setOkIntent();
        super.onBackPressed();
    }

    @Override
    public void onBackendConnected() {
        mAccount = clashService.getAccount();

        if (!tryOnce) {
            tryOnce = true;
            if (!isRecentActivityLoaded) {
                if (appStatus.isLive()) {
                    sendRecentActivityRequest(mAccount.getClanTag());
                } else {
                    DialogUtils.showAppMaintenanceBreakDialog(this);
                }
            } else {
                // Tabs that read the table before the account was known dropped their rows.
                updateFragments();
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_activity);
        isRecentActivityLoaded = DatabaseBackend.getInstance(this).hasRecentActivity();

        incrementAdShowCounter();
        setupToolbar(getString(R.string.toolbar_title_recent_activity), true);
        proDialog = DialogUtils.getProgressDialog(this,
                getResources().getString(R.string.pro_dialog_recent_activity_title),
                getResources().getString(R.string.pro_dialog_recent_activity_content));
        setupTabLayout();
        setupBannerAd();
        recordScreenView(TAG);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ac_recent_activity, menu);
        return true;
    }

    @Override
    public void onHttpTaskCompleted(HttpUtils.HttpQueryType type, String response) {
        DialogUtils.hideDialog(proDialog);
        isRefreshing = false;

        if (response != null) {
            LogUtils.LARGELOG(TAG, response);
            switch (type) {
                case QueryRecentActivity:
                    // The rows are already stored; the tabs read them again.
                    updateFragments();
                    break;
            }
        } else {
            DialogUtils.showAlertDialog(this, getString(R.string.dialog_error_title), getString(R.string.dialog_error_content));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setOkIntent();
                finish();
                break;
            case R.id.action_menu_refresh:
                if (mAccount != null) {
                    if (appStatus.isLive()) {
                        if (!isRefreshing) {
                            isRefreshing = true;
                            sendRecentActivityRequest(mAccount.getClanTag());
                        }
                    } else {
                        DialogUtils.showAppMaintenanceBreakDialog(this);
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSilentSignIn(FirebaseUser user) {
    }

    /**
     * Keeps a map from position to live fragment, so the activity can ask the tabs to reload.
     */
    public class RecentActivityPagerAdapter extends FragmentPagerAdapter {

        private SparseArray<Fragment> registeredFragments = new SparseArray<>();
        private String[] pageTitles;

        public RecentActivityPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            pageTitles = context.getResources().getStringArray(R.array.tab_title_recent_activity);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return TroopsDonateFragment.newInstance();
                case 1:
                    return TroopsReceiveFragment.newInstance();
                default:
                    return TrophyChangedFragment.newInstance();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }
    }
}

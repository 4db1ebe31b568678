/*
 * Shows one village's activity statistics as a scrollable list of bar charts, with the village
 * chosen by a tag passed in the launching intent. Once the backend service connects, the account
 * and village are looked up. Chart data already on the village is shown directly; otherwise a POST
 * request is sent, and its response is parsed into ChartData, stored on the village and turned
 * into charts. Each statistic becomes one BarData built from time/amount points, and an empty list
 * shows a large placeholder icon. The refresh action depends on mAccount, which onBackendConnected
 * sets, and isRefreshing keeps requests from overlapping.
 */
package com.drarora.clashfox.ui.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.auth.FirebaseUser;
import com.mikepenz.iconics.IconicsDrawable;
import com.drarora.clashfox.R;
import com.drarora.clashfox.adapter.ChartDataAdapter;
import com.drarora.clashfox.listener.OnDialogClickListener;
import com.drarora.clashfox.listener.OnHttpTaskCompleteListener;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.CData;
import com.drarora.clashfox.model.ChartData;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.taskmanager.AsyncTaskManager;
import com.drarora.clashfox.typeface.ClashFont;
import com.drarora.clashfox.utils.DialogUtils;
import com.drarora.clashfox.utils.DisplayUtils;
import com.drarora.clashfox.utils.HttpUtils;
import com.drarora.clashfox.utils.JSONUtils;
import com.drarora.clashfox.utils.LogUtils;
import com.drarora.clashfox.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class ChartActivity extends ClashProActivity implements OnHttpTaskCompleteListener {

    private static final String TAG = ChartActivity.class.getSimpleName();

    /**
     * Intent extra key under which the caller passes the village tag that onCreate reads.
     */
    private static final String MEMBER_TAG = "MEMBER_TAG";

    /**
     * Handed to the adapter at construction; later updates go through adapter.clear and
     * adapter.add rather than touching this list.
     */
    private List<BarData> chartList = new ArrayList<>();
    private ChartDataAdapter adapter;
    private ListView lvChartList;
    private ImageView ivEmpty;
    private String selectedVillageTag;

    private MaterialDialog proDialog;

    private Typeface mTfA;
    private Typeface mTfB;

    /**
     * Set when a request is sent and cleared in onHttpTaskCompleted; while it is true the refresh
     * menu item is ignored.
     */
    private boolean isRefreshing = false;
    /**
     * Limits the initial load in onBackendConnected to the first connection, although the account
     * and village are looked up again on every call.
     */
    private boolean tryOnce = false;
    private Account mAccount;
    private Village selectedVillage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);

        // This tag is used both to find the village and to build the request body.
        selectedVillageTag = getIntent().getStringExtra(MEMBER_TAG);

        setupToolbar(getString(R.string.toolbar_title_chart_activity), true);
        setupBannerAd();

        initResources();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ac_chart, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
            case R.id.action_menu_refresh:
                // mAccount stays null until onBackendConnected runs, and sendUserActivityRequest
                // reads its id token, so refresh does nothing before then.
                if (!isRefreshing && mAccount != null) sendUserActivityRequest(selectedVillageTag);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onHttpTaskCompleted(HttpUtils.HttpQueryType queryType, String rawJson) {
        // Cleared before the null check so that a failed request still lets the user refresh
        // again.
        isRefreshing = false;
        DialogUtils.hideDialog(proDialog);

        // A null body is treated as a failed request: a generic error is shown and the charts are
        // left unchanged.
        if (rawJson == null) {
            DialogUtils.showAlertDialog(this, getString(R.string.dialog_error_title), getString(R.string.dialog_error_content));
            return;
        }

        LogUtils.LARGELOG(TAG, rawJson);
        switch (queryType) {
            case QueryUserActivity:
                ChartData newChartData = JSONUtils.parseUserActivityJsonResponse(rawJson);

                // Stores the result on the village, which onBackendConnected checks before
                // deciding to send a request; a null parse result is stored as well.
                if (selectedVillage != null) selectedVillage.setChartData(newChartData);
                // A null ChartData here leads to the explanatory dialog instead of charts.
                updateChartList(newChartData);
                break;
        }
    }

    private void updateChartList(@Nullable ChartData chartData) {
        if (chartData != null) {
            if (adapter != null) {
                // Each add below supplies one chart, so this sequence fixes the order of the
                // fifteen charts in the list.
                adapter.clear();
                adapter.add(generateData(getString(R.string.chart_name_cc_donation), chartData.getCcDonationData()));
                adapter.add(generateData(getString(R.string.chart_name_townhall_destroyed), chartData.getTownhallDestroyedData()));
                adapter.add(generateData(getString(R.string.chart_name_builder_hut_destroyed), chartData.getBuilderHutDestroyedData()));
                adapter.add(generateData(getString(R.string.chart_name_tower_destroyed), chartData.getTowerDestroyedData()));
                adapter.add(generateData(getString(R.string.chart_name_mortar_destroyed), chartData.getMorterDestroyedData()));
                adapter.add(generateData(getString(R.string.chart_name_walls_destroyed), chartData.getWallDestroyedData()));
                adapter.add(generateData(getString(R.string.chart_name_xbows_destroyed), chartData.getXbowsDestroyedData()));
                adapter.add(generateData(getString(R.string.chart_name_gold_loot), chartData.getGoldLootData()));
                adapter.add(generateData(getString(R.string.chart_name_elixir_loot), chartData.getElixirLootData()));
                adapter.add(generateData(getString(R.string.chart_name_dark_elixir_loot), chartData.getDarkElixirLootData()));
                adapter.add(generateData(getString(R.string.chart_name_defenses_won), chartData.getDefenseWonData()));
                adapter.add(generateData(getString(R.string.chart_name_multiplayer_battles_won), chartData.getBattleWonData()));
                adapter.add(generateData(getString(R.string.chart_name_obstacles_cleaned), chartData.getObstacleCleanedData()));
                adapter.add(generateData(getString(R.string.chart_name_war_loot_collected), chartData.getWarLootData()));
                adapter.add(generateData(getString(R.string.chart_name_war_star_achieved), chartData.getWarStarData()));

                adapter.notifyDataSetChanged();
            }
        } else {
            // The negative button opens a help page in the web view screen; the positive button
            // only dismisses the dialog.
            DialogUtils.showAlertDialog(this,
                    getString(R.string.dialog_user_activity_error_title),
                    getString(R.string.dialog_user_activity_error_content),
                    getString(R.string.btn_text_ok),
                    getString(R.string.btn_text_learn_more),
                    new OnDialogClickListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            // Do nothing.
                        }

                        @Override
                        public void onNegativeButtonClicked() {
                            gotoWebViewScreen(getString(R.string.toolbar_title_help_activity), "http://help.app-support.example/activity-feed-why-there-is-no-data");
                        }
                    });
        }

        // Runs in both branches so the placeholder always matches the adapter's current count.
        checkEmptyView();

    }

    /**
     * Returns null when the series is empty. Each point becomes a bar at x = the hours value
     * derived from its time and y = its amount, so a point with amount 120 gives a bar 120 high at
     * that hour position.
     */
    private BarData generateData(String label, List<CData> cData) {

        // A null list is not handled and would throw here.
        if (cData.isEmpty()) return null;

        ArrayList<BarEntry> entries = new ArrayList<>();

        for (CData data : cData) {
            float hours = DisplayUtils.getHours(data.getTime());
            entries.add(new BarEntry(hours, data.getAmount()));
        }

        BarDataSet barDataSet = new BarDataSet(entries, label);
        barDataSet.setColors(ColorTemplate.VORDIPLOM_COLORS);
        barDataSet.setBarShadowColor(Color.rgb(203, 203, 203));

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet);

        BarData data = new BarData(dataSets);
        // The width is in x-axis units, which here are the hours values.
        data.setBarWidth(15f);
        data.setValueTextSize(10f);
        data.setDrawValues(true);

        return data;
    }

    /**
     * Does nothing until initResources has created the adapter.
     */
    private void checkEmptyView() {
        if (adapter != null) {
            if (adapter.getCount() == 0) {
                ivEmpty.setVisibility(View.VISIBLE);
                ivEmpty.setImageDrawable(new IconicsDrawable(this)
                        .icon(ClashFont.Icon.cff_chart_bar)
                        .color(getResources().getColor(R.color.grey300))
                        .sizeDp(200));
            } else {
                // INVISIBLE keeps the icon's layout space, so the list does not shift.
                ivEmpty.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Must run before any chart update, because the adapter and ivEmpty are created here; onCreate
     * calls it after the toolbar setup.
     */
    private void initResources() {
        mTfA = Typeface.createFromAsset(getAssets(), "fonts/supercell-magic.ttf");
        mTfB = Typeface.createFromAsset(getAssets(), "fonts/ccbackbeat-light.ttf");

        ivEmpty = findViewById(R.id.iv_empty);
        lvChartList = findViewById(R.id.lv_ac_chart);
        adapter = new ChartDataAdapter(ChartActivity.this, chartList);
        lvChartList.setAdapter(adapter);
        // The list starts empty at this point, so the placeholder icon is shown until data
        // arrives.
        checkEmptyView();
    }

    private void sendUserActivityRequest(String targetTag) {

        // Without connectivity only a toast appears, and neither isRefreshing nor the dialog
        // changes.
        if (NetworkUtils.hasConnectivity(this)) {
            proDialog = DialogUtils.getProgressDialog(this,
                    getResources().getString(R.string.pro_dialog_data_load_title),
                    getResources().getString(R.string.pro_dialog_data_load_content));

            DialogUtils.showDialog(proDialog);
            // Set before the request starts so that repeated taps on refresh are ignored.
            isRefreshing = true;

            // Passing this as the listener routes the response, or a null body, to
            // onHttpTaskCompleted.
            AsyncTaskManager.getInstance().performHttpRequest(
                    ChartActivity.this,
                    this,
                    HttpUtils.HttpQueryMethod.POST,
                    HttpUtils.getUserActivityQuery(),
                    JSONUtils.getUserActivityJsonEntity(targetTag),
                    HttpUtils.getHeaders(mAccount.getIdToken()),
                    HttpUtils.HttpQueryType.QueryUserActivity, false);
        } else {
            Toast.makeText(this, getString(R.string.toast_network_disabled_text), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackendConnected() {
        // clashService comes from the parent activity and is available once this callback fires.
        mAccount = clashService.getAccount();
        // If no village matches the tag, nothing is loaded and the empty placeholder stays
        // visible.
        selectedVillage = mAccount.getClan().getVillageByTag(selectedVillageTag);

        // tryOnce is set even when the village is missing, so a later reconnection does not retry
        // the load.
        if (!tryOnce) {
            tryOnce = true;

            if (selectedVillage != null) {

                if (selectedVillage.getChartData() != null) {
                    updateChartList(selectedVillage.getChartData());
                } else {
                    // Initiate a web request to grab the data
                    sendUserActivityRequest(selectedVillageTag);
                }
            }
        }
    }

    /**
     * Left empty; this screen needs no action on silent sign-in.
     */
    @Override
    public void onSilentSignIn(FirebaseUser firebaseUser) {

    }

    /**
     * Left empty; a failed connection produces no message on this screen.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}

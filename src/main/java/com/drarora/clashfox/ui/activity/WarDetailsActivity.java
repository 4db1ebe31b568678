/*
 * Shows one archived war of the account's clan: a zoomable header with both clans' badges, names,
 * tags and locations, the war size and start time, and below it a list of bases. The war id comes
 * from the launching intent in onCreate. mAccount is set only in onBackendConnected, so the
 * updateUI call at the end of setupPullZoomView does nothing until then, and the real render
 * happens when the backend connects. Every lookup walks account → clan → getArchivedWarById(warId)
 * and stops quietly at the first null. A two-segment tab switches the list between enemy and own
 * bases through the adapter's own flag, the menu shows the war rules in a dialog, and tapping a
 * base's hint or booking count opens a dialog for that base.
 */
package com.drarora.clashfox.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ecloud.pulltozoomview.PullToZoomListViewEx;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.auth.FirebaseUser;
import com.mikepenz.iconics.IconicsDrawable;
import com.drarora.clashfox.R;
import com.drarora.clashfox.adapter.WarBaseAdapter;
import com.drarora.clashfox.listener.OnTabSelectListener;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Base;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.War;
import com.drarora.clashfox.typeface.ClashFont;
import com.drarora.clashfox.ui.widget.SegmentTabLayout;
import com.drarora.clashfox.utils.DialogUtils;
import com.drarora.clashfox.utils.DisplayUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity Class extends from {@link ClashProActivity}
 * * Use to show details of a war in log
 */
public class WarDetailsActivity extends ClashProActivity {

    //===========================
    //  Static Fields
    //===========================
    private static final String TAG = "WarDetailsActivity";
    /**
     * Intent extra key for the war id, read as a long; when the extra is absent getLongExtra
     * yields 0L, and that value is looked up like any other id.
     */
    public static final String EXTRA_WAR_ID = "extra_war_id";


    // UI Members
    private PullToZoomListViewEx listView;
    private View headView;
    private View zoomView;
    private ImageView backdrop;
    private ImageView ivMyClanBadge, ivEnemyClanBadge;
    private TextView tvMyClanName, tvMyClanTag, tvMyClanLocation;
    private TextView tvEnemyClanName, tvEnemyClanTag, tvEnemyClanLocation;
    private TextView tvWarSize, tvWarTime;
    private ImageView ivMyClanDotFirst, ivMyClanDotSecond;
    private ImageView ivEnemyClanDotFirst, ivEnemyClanDotSecond;
    private SegmentTabLayout segmentTabLayout;

    // Adapter
    private WarBaseAdapter adapter;
    /**
     * Starts as the empty list handed to the adapter; later it is reassigned to one of the war's
     * base lists, and the adapter is refilled with clear/addAll rather than given the new list.
     */
    private List<Base> baseList = new ArrayList<>(); // list of bases

    // Models
    private Account mAccount;
    /**
     * Read once in onCreate before the views are built; every war lookup in this class uses it.
     */
    private long warId;

    //
    //*********************************************************************************************
    //      Member Functions
    //*********************************************************************************************
    //
    private void setupPullZoomView() {
        listView = findViewById(R.id.pullzoom_lv_war_details);

        // The header holds the clan and war details, and the zoom view holds only the backdrop
        // image that stretches when the list is pulled.
        headView = listView.getHeaderView();
        zoomView = listView.getZoomView();

        backdrop = zoomView.findViewById(R.id.iv_ac_war_details_zoom_view);

        // Set Backdrop
        Picasso.get()
                .load(DisplayUtils.getDetailsBackdropDrawable())
                .fit()
                .into(backdrop);


        ivMyClanBadge = headView.findViewById(R.id.iv_fr_war_fields_your_clan_badge);
        tvMyClanName = headView.findViewById(R.id.tv_fr_war_fields_your_clan_name);
        tvMyClanTag = headView.findViewById(R.id.tv_fr_war_fields_your_clan_tag);
        tvMyClanLocation = headView.findViewById(R.id.tv_fr_war_fields_your_clan_location);

        ivEnemyClanBadge = headView.findViewById(R.id.iv_fr_war_fields_enemy_clan_badge);
        tvEnemyClanName = headView.findViewById(R.id.tv_fr_war_fields_enemy_clan_name);
        tvEnemyClanTag = headView.findViewById(R.id.tv_fr_war_fields_enemy_clan_tag);
        tvEnemyClanLocation = headView.findViewById(R.id.tv_fr_war_fields_enemy_clan_location);

        ivMyClanDotFirst = headView.findViewById(R.id.iv_fr_war_fields_your_dot_tag);
        ivMyClanDotSecond = headView.findViewById(R.id.iv_fr_war_fields_your_dot_location);
        ivEnemyClanDotFirst = headView.findViewById(R.id.iv_fr_war_fields_enemy_dot_tag);
        ivEnemyClanDotSecond = headView.findViewById(R.id.iv_fr_war_fields_enemy_dot_location);

        tvWarSize = headView.findViewById(R.id.tv_war_fields_zoom_headview_warsize);
        tvWarTime = headView.findViewById(R.id.tv_war_fields_zoom_headview_wartime);

        // Passing false starts the adapter in enemy mode; updateContentUI later reads this mode
        // back through isOwn to pick which side to show.
        adapter = new WarBaseAdapter(this, baseList, false); // default not own base
        adapter.setListener(baseChildItemClickListener);

        listView.setAdapter(adapter);
        // Both item click listeners only log the tapped position; taps on a base's counts are
        // handled by baseChildItemClickListener instead.
        listView.getPullRootView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("listItem", "position = " + position);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("listItem", "position = " + position);
            }
        });

        segmentTabLayout = findViewById(R.id.base_segment);
        // Tab labels come from a string array, and the switch below treats index 0 as enemy and 1
        // as own, so the array order must match.
        segmentTabLayout.setTabData(getResources().getStringArray(R.array.war_field_segments));
        segmentTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                Log.i("onTabSelect", "position = "+position);

                // Each case looks up the war again from the account instead of using a cached
                // copy, so a tab tap before the backend connects changes nothing.
                switch (position){
                    case 0: // Enemy
                        // Change the listview contents with "Enemy" data
                        if(mAccount != null){
                            Clan clan = mAccount.getClan();
                            if(clan!=null){
                                War war = clan.getArchivedWarById(warId);
                                if(war != null){
                                    changeBaseContentUI(war, false);
                                }
                            }
                        }
                        break;
                    case 1: // Own
                        // Change the listview contents with "Own" data
                        if(mAccount != null){
                            Clan clan = mAccount.getClan();
                            if(clan!=null){
                                War war = clan.getArchivedWarById(warId);
                                if(war != null){
                                    changeBaseContentUI(war, true);
                                }
                            }
                        }

                        break;
                }
            }

            @Override
            public void onTabReselect(int position) {
                // Reselecting the current tab only logs and leaves the list as it is.
                Log.w("onTabReselect", "position = "+position);
            }
        });

        // Zoom Height
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        int screenHeight = localDisplayMetrics.heightPixels;
        int screenWidth = localDisplayMetrics.widthPixels;
        // The header is half the screen width tall, since 4 × (width / 8) = width / 2; on a 1080
        // px wide screen that gives 1080 / 8 = 135, times 4 = 540 px.
        listView.setHeaderLayoutParams(new AbsListView.LayoutParams(screenWidth, (int) (4.0F * (screenWidth / 8.0F))));

        // update UI
        updateUI();

    }

    /**
     * Show war rules dialog
     */
    private void showWarRules(){
        // Does nothing at all while the account, clan or war is not yet available; only a loaded
        // war reaches the dialog or the toast.
        if(mAccount != null){
            Clan clan = mAccount.getClan();

            if(clan!=null){
                War war = clan.getArchivedWarById(warId);
                if(war != null){

                    // Show war rules
                    List<String> list = war.getWarRules();
                    Log.d(TAG, "ivRules clicked : List size " + list.size() );

                    // Each rule is prefixed with "* " and a line separator goes only between
                    // items, so ["A", "B"] becomes "* A", newline, "* B" with no trailing newline;
                    // an empty list shows a toast instead.
                    if(list.size() > 0){

                        StringBuilder sb = new StringBuilder();
                        for(int i = 0; i < list.size(); i++){

                            sb.append("* " + list.get(i));

                            if(i < list.size() -1){
                                // Add newline
                                sb.append(System.getProperty("line.separator"));
                            }

                        }

                        DialogUtils.showAlertDialog(this, getString(R.string.dialog_all_war_rules_title), sb.toString());

                    }else{
                        Toast.makeText(this, getString(R.string.toast_war_rules_not_found), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Update UI
     */
    private void updateUI(){

        // Fills both the header and the list in one pass, and only once the account, clan and war
        // all resolve.
        if(mAccount != null){
            Clan clan = mAccount.getClan();
            if(clan!=null){
                War war = clan.getArchivedWarById(warId);
                if(war != null){
                    updateHeadviewUI(clan,war);
                    updateContentUI(war);
                }
            }
        }
    }

    /**
     * Update Headview UI items
     * @param clan
     * @param war
     */
    public void updateHeadviewUI(Clan clan, War war){

        // Update UI
        // 1. Load Clan Badge Images
        Picasso.get()
                .load(clan.getBadgeUrl())
                .placeholder(R.drawable.badge_default)
                .error(R.drawable.badge_default)
                .resize(64, 64)
                .centerInside()
                .into(ivMyClanBadge);

        // An empty enemy badge URL is passed as null, so Picasso makes no request and the
        // placeholder badge stays.
        Picasso.get()
                .load(TextUtils.isEmpty(war.getEnemyClanBadgeUrl()) ? null : war.getEnemyClanBadgeUrl())
                .placeholder(R.drawable.badge_default)
                .error(R.drawable.badge_default)
                .resize(64,64)
                .centerInside()
                .into(ivEnemyClanBadge);

        // 2. Set 4 Dots
        ivMyClanDotFirst.setImageDrawable(new IconicsDrawable(this)
                .icon(ClashFont.Icon.cff_circle)
                .color(getResources().getColor(R.color.app_green))
                .sizeDp(6));

        // All four dots are the same 6 dp circle icon; the own clan's two are green and the
        // enemy's two are pink, so the colour tells the sides apart.
        ivMyClanDotSecond.setImageDrawable(new IconicsDrawable(this)
                .icon(ClashFont.Icon.cff_circle)
                .color(getResources().getColor(R.color.app_green))
                .sizeDp(6));

        ivEnemyClanDotFirst.setImageDrawable(new IconicsDrawable(this)
                .icon(ClashFont.Icon.cff_circle)
                .color(getResources().getColor(R.color.app_pink))
                .sizeDp(6));

        ivEnemyClanDotSecond.setImageDrawable(new IconicsDrawable(this)
                .icon(ClashFont.Icon.cff_circle)
                .color(getResources().getColor(R.color.app_pink))
                .sizeDp(6));

        // 3. Set TextViews
        tvMyClanName.setText(""+clan.getClanName());
        // Prefixing with "" or "#" turns any value into a String for setText; a null value shows
        // as the text null rather than throwing.
        tvMyClanTag.setText("#"+clan.getClanTag());
        tvMyClanLocation.setText(""+clan.getClanLocation());
        tvEnemyClanName.setText(""+war.getEnemyClanName());
        tvEnemyClanTag.setText("#"+war.getEnemyClanTag());
        tvEnemyClanLocation.setText(""+war.getEnemyClanLocation());

        // 4. Set larger TextViews
        tvWarSize.setText(String.format("%02d VS %02d", war.getWarSize(), war.getWarSize()));
        tvWarTime.setText(""+DisplayUtils.warTime(this, war.getWarStartTime()));

    }

    /**
     * Update Contents UI items
     * @param war
     */
    public void updateContentUI(War war){

        // Keeps whatever mode the adapter already has instead of resetting it, so a refresh after
        // the backend connects shows the side the tab last chose.
        if(adapter != null){

            if(adapter.isOwn()){
                // Own List
                baseList = war.getOwnWarBases();
                Log.e(TAG, "updateContentUI : Own List size "+ baseList.size());

            }else{
                // Enemy List
                baseList = war.getEnemyWarBases();
                Log.e(TAG, "updateContentUI : Enemy List size "+ baseList.size());
            }

            // Update Listview
            adapter.clear();
            // Clearing first and then adding the whole list replaces the contents instead of
            // appending, and notifyDataSetChanged redraws the rows.
            adapter.addAll(baseList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Update Contents UI items
     * @param war
     * @param own
     */
    public void changeBaseContentUI(War war, boolean own){

        // Unlike updateContentUI, this sets the adapter mode first, so later refreshes through
        // updateContentUI keep the side picked here.
        if(adapter != null){

            if(own){
                // Own List
                adapter.setOwn(true);
                baseList = war.getOwnWarBases();
                Log.e(TAG, "changeBaseContentUI : Own List size "+ baseList.size());

            }else{
                // Enemy List
                adapter.setOwn(false);
                baseList = war.getEnemyWarBases();
                Log.e(TAG, "changeBaseContentUI : Enemy List size "+ baseList.size());
            }

            // Update Listview
            adapter.clear();
            adapter.addAll(baseList);
            adapter.notifyDataSetChanged();
        }
    }


    //
    //*********************************************************************************************
    //      Inherent Functions
    //*********************************************************************************************
    //
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_war_details);

        setupToolbar(getString(R.string.toolbar_title_war_details_activity), true);

        // warId must be set before setupPullZoomView, because that method ends with updateUI,
        // which looks the war up by this id.
        warId = getIntent().getLongExtra(EXTRA_WAR_ID, 0L);

        setupPullZoomView();
        // Records the screen view under this class's tag.
        recordScreenView(TAG);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ac_war_details, menu);
        // Returning true makes the inflated menu, including the war rules item, appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Home closes the screen directly and returns without calling super.
            case android.R.id.home:
                finish();
                return true;
            // The rules item breaks out of the switch instead of returning, so its result comes
            // from super.onOptionsItemSelected.
            case R.id.action_menu_war_rules:
                showWarRules();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackendConnected() {
        // This is the only place mAccount is set; the updateUI call that follows is what first
        // fills the header and list with real data.
        mAccount = clashService.getAccount(); // set account from service
        updateUI();
    }

    @Override
    public void onSilentSignIn(FirebaseUser user) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    //
    //*********************************************************************************************
    //      Listeners/Callbacks
    //*********************************************************************************************
    //
    private WarBaseAdapter.OnBaseChildItemClickListener baseChildItemClickListener = new WarBaseAdapter.OnBaseChildItemClickListener() {
        @Override
        public void onHintCountClicked(View v, Base base) {

            // Both count handlers need a loaded account because it is passed into the dialog; a
            // count of zero shows a toast instead of an empty dialog.
            if(mAccount != null){

                if(base.getHintCount() > 0){

                    // show hint dialog
                    DialogUtils.showAllHintsDialog(WarDetailsActivity.this, null, base, mAccount, false);


                }else{
                    Toast.makeText(WarDetailsActivity.this, getResources().getString(R.string.toast_no_hint_found_error_text), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onBookingCountClicked(View v, Base base) {

            if(mAccount != null){

                // The booking path mirrors the hint path, gated on the base's booking count being
                // above zero.
                if(base.getBookingCount() > 0){

                    // show booking dialog
                    DialogUtils.showAllBookingsDialog(WarDetailsActivity.this, null, base, mAccount, false);


                }else{
                    Toast.makeText(WarDetailsActivity.this, getResources().getString(R.string.toast_no_booking_found_error_text), Toast.LENGTH_SHORT).show();
                }
            }

        }

        @Override
        public void onHintMakeClicked(Base base) {

        }

        @Override
        public void onBaseBookClicked(Base base) {

        }
    };

}

/*
 * Shows the clan's archived wars in a list and refreshes it from the service. onCreate builds the
 * adapter over warList before any service data arrives, so the list starts empty.
 * onBackendConnected and onWarArchiveUpdated both refill it through updateList, and each refill
 * also switches the empty-state image on or off. Rows are drawn by the nested WarArchiveAdapter,
 * and tapping a row passes that war's id on to the details screen.
 */
package com.drarora.clashfox.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.auth.FirebaseUser;
import com.mikepenz.iconics.IconicsDrawable;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.War;
import com.drarora.clashfox.service.ClashService;
import com.drarora.clashfox.typeface.ClashFont;
import com.drarora.clashfox.utils.DisplayUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the clan's archived wars, newest first, as the service loads them. Tapping a war opens
 * WarDetailsActivity for it (extra WarDetailsActivity.EXTRA_WAR_ID).
 */
public class WarArchivesActivity extends ClashProActivity implements ClashService.OnAccountUpdate, ClashService.OnWarArchiveUpdate {

    private static final String TAG = WarArchivesActivity.class.getSimpleName();

    private Account mAccount;
    /**
     * Created in initResources, so every method that touches it relies on onCreate having run
     * first.
     */
    private WarArchiveAdapter adapter;
    /**
     * The adapter is built over this list, so its contents change only through the adapter's clear
     * and addAll.
     */
    private List<War> warList = new ArrayList<>();
    private ImageView ivEmpty;

    private void gotoWarDetailsScreen(long warId) {
        Intent intent = new Intent(this, WarDetailsActivity.class);
        intent.putExtra(WarDetailsActivity.EXTRA_WAR_ID, warId);
        startActivity(intent);
    }

    private void initResources() {
        ivEmpty = findViewById(R.id.iv_empty);
        ListView lvWarArchives = findViewById(R.id.lv_ac_war_archives);
        adapter = new WarArchiveAdapter(this, warList);
        lvWarArchives.setAdapter(adapter);
        lvWarArchives.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so the tapped position indexes the adapter
                // directly.
                gotoWarDetailsScreen(adapter.getItem(position).getWarId());
            }
        });
        // Before the service connects the adapter holds no wars, so the shield image shows from
        // the first frame.
        updateEmptyView();
    }

    /**
     * Reloads the list from the clan's archived wars. Without an account or clan the list is empty.
     */
    private void updateList() {
        // The list is cleared before anything else, so an account with no clan or no account at
        // all still leaves it empty rather than showing old wars.
        adapter.clear();
        if (mAccount != null) {
            Clan clan = mAccount.getClan();
            if (clan != null) {
                adapter.addAll(clan.getArchivedWars());
            }
        }
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private void updateEmptyView() {
        // A count of 0 covers three cases: no account, no clan, or a clan with no archived wars.
        if (adapter.getCount() == 0) {
            ivEmpty.setVisibility(View.VISIBLE);
            ivEmpty.setImageDrawable(new IconicsDrawable(this)
                    .icon(ClashFont.Icon.cff_shield)
                    .color(getResources().getColor(R.color.grey300))
                    .sizeDp(200));
        } else {
            // INVISIBLE rather than GONE, so the image keeps its place in the layout while the
            // list is filled.
            ivEmpty.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAccountKicked() {
        // Without an account in the clan there are no archives to show, so the screen closes.
        finish();
    }

    @Override
    public void onAccountUpdated() {
    }

    @Override
    public void onBackendConnected() {
        // May be null, in which case updateList leaves the list empty.
        mAccount = clashService.getAccount();
        // The war screen attaches the archive listener; attaching again is a no-op, and it makes
        // sure the archives load when this screen runs on its own.
        clashService.addWarArchiveListener();
        updateList();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_war_archives);

        setupToolbar(getString(R.string.toolbar_title_war_archives), true);
        initResources();
        setupBannerAd();
        recordScreenView(TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up only finishes this screen and returns to whatever screen is beneath it; the super
            // call still runs and its result is returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSilentSignIn(FirebaseUser firebaseUser) {
    }

    @Override
    public void onWarArchiveUpdated() {
        updateList();
    }

    /**
     * One row per archived war: the enemy clan's badge, name and tag, the war size, both sides'
     * stars and destruction, and the war's start time.
     */
    private static class WarArchiveAdapter extends ArrayAdapter<War> {

        private final Context context;

        WarArchiveAdapter(Context context, List<War> wars) {
            // The resource id is 0 because getView below inflates its own row layout.
            super(context, 0, wars);
            this.context = context;
        }

        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            // A recycled row is reused as is, which is safe because every view in it is set again
            // below.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.list_item_war_archive, parent, false);
            }
            War war = getItem(position);

            ImageView badge = view.findViewById(R.id.iv_li_war_archive_enemy_badge);
            TextView name = view.findViewById(R.id.tv_li_war_archive_enemy_name);
            TextView tag = view.findViewById(R.id.tv_li_war_archive_enemy_tag);
            TextView size = view.findViewById(R.id.tv_li_war_archive_size);
            TextView result = view.findViewById(R.id.tv_li_war_archive_result);
            TextView time = view.findViewById(R.id.tv_li_war_archive_time);

            // An empty url becomes null, because Picasso rejects an empty path but shows the
            // placeholder when given null.
            Picasso.get()
                    .load(TextUtils.isEmpty(war.getEnemyClanBadgeUrl()) ? null : war.getEnemyClanBadgeUrl())
                    .placeholder(R.drawable.badge_default)
                    .error(R.drawable.badge_default)
                    .resize(64, 64)
                    .centerInside()
                    .into(badge);

            name.setText("" + war.getEnemyClanName());
            tag.setText("#" + war.getEnemyClanTag());
            // Both sides field the same number of members, so the size is printed twice, padded to
            // two digits: a size of 5 gives "05 VS 05" and 15 gives "15 VS 15".
            size.setText(String.format("%02d VS %02d", war.getWarSize(), war.getWarSize()));
            // The four values fill the format string in this order: own stars, own destruction,
            // enemy stars, enemy destruction.
            result.setText(context.getString(R.string.war_archive_result_text,
                    war.getOwnTotalStars(), war.getOwnTotalDestruction(),
                    war.getEnemyTotalStars(), war.getEnemyTotalDestruction()));
            time.setText(DisplayUtils.warTime(context, war.getWarStartTime()));
            return view;
        }
    }
}

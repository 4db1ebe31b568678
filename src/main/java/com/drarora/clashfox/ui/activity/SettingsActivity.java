/*
 * Shows a list of settings entries and opens the matching settings screen when a row is tapped.
 * Row positions 0 to 4 map to profile, privacy, chat, notification and language settings. The
 * profile screen opens only for an account that is flagged as clash-authorized; other users get a
 * dialog with a link to help. Each screen is started with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.drarora.clashfox.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.auth.FirebaseUser;
import com.drarora.clashfox.R;
import com.drarora.clashfox.adapter.SettingsAdapter;
import com.drarora.clashfox.listener.OnDialogClickListener;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.utils.DialogUtils;

public class SettingsActivity extends ClashProActivity {
    private static final String TAG = SettingsActivity.class.getSimpleName();

    /**
     * Set when the backend connects; gotoProfileScreen treats null the same as an unauthorized
     * account.
     */
    private Account mAccount;

    private SettingsAdapter mAdapter;

    private ListView lvSettingsList;

    @SuppressWarnings("unused")
    private Context context;

    @Override
    public void onBackendConnected() {
        mAccount = clashService.getAccount();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        setupToolbar(getString(R.string.toolbar_title_settings_activity), true);
        setupListview();
        setupBannerAd();

        // The class name is used as the screen name in the screen-view record.
        recordScreenView(TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow simply closes this screen, with no result set.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onSilentSignIn(FirebaseUser firebaseUser) {

    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that if this screen is already in the task, the activities
     * above it are removed instead of a second copy being stacked.
     */
    private void gotoChatSettingsScreen() {
        Intent intent = new Intent(this, ChatAndMsgSettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void gotoLanguageSettingsScreen() {
        Intent intent = new Intent(this, LanguageSettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void gotoNotificationSettingsScreen() {
        Intent intent = new Intent(this, NotificationSettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void gotoPrivacySettingsScreen() {
        Intent intent = new Intent(this, PrivacySettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Requires both a connected account and the OPTION_CLASH_AUTHORIZED flag; if either is
     * missing, the dialog shows instead of the profile screen.
     */
    private void gotoProfileScreen() {
        if (mAccount != null && mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
            Intent intent = new Intent(this, ProfileSettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            // "Learn more" opens a help page in the web view, while the positive button only
            // closes the dialog.
            DialogUtils.showMemberUnauthorizedDialog(this,
                    new OnDialogClickListener() {
                        @Override
                        public void onNegativeButtonClicked() {
                            gotoWebViewScreen(
                                    getString(R.string.toolbar_title_help_activity),
                                    "http://help.recruit-app.example/join-requests-explained/");
                        }

                        @Override
                        public void onPositiveButtonClicked() {


                        }
                    });
        }
    }

    /**
     * The positions in the click handler assume the adapter lists its rows in this order: profile,
     * privacy, chat, notifications, language.
     */
    private void setupListview() {
        lvSettingsList = findViewById(R.id.lv_ac_settings);
        lvSettingsList.setFooterDividersEnabled(false);
        mAdapter = new SettingsAdapter(this);
        lvSettingsList.setAdapter(mAdapter);
        lvSettingsList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // A position outside 0 to 4 matches no case, so tapping it does nothing.
                        switch (position) {
                            case 0:
                                gotoProfileScreen();
                                break;
                            case 1:
                                gotoPrivacySettingsScreen();
                                break;
                            case 2:
                                gotoChatSettingsScreen();
                                break;
                            case 3:
                                gotoNotificationSettingsScreen();
                                break;
                            case 4:
                                gotoLanguageSettingsScreen();
                                break;
                        }
                    }
                });

    }
}

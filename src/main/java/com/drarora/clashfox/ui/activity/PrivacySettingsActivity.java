/*
 * Hosts the privacy preference screens: a root PrivacySettingsFragment plus sub-screens swapped in
 * by changeFragment. It also forwards the stored preference values to the backend through
 * clashService. onCreate adds the root screen and listens to back stack changes to retitle the
 * toolbar. Access to sub-screens and presence updates both depend on the account cached in
 * onBackendConnected, so until that runs the sub-screens are refused and presence updates do
 * nothing. Each update method logs an analytics event before reading its preference and sending
 * it.
 */
package com.drarora.clashfox.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.auth.FirebaseUser;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.Presence;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.persistence.PreferenceBackend;
import com.drarora.clashfox.ui.fragment.PrivacySettingsFragment;
import com.drarora.clashfox.utils.DialogUtils;

public class PrivacySettingsActivity extends ClashProActivity {

    private static final String TAG = PrivacySettingsActivity.class.getSimpleName();

    private Account mAccount;

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_settings);

        setupToolbar(
                getString(R.string.toolbar_title_privacy_settings), true);

        setupBannerAd();

        recordScreenView(TAG);

        PrivacySettingsFragment primaryFragment = new PrivacySettingsFragment();
        fragmentManager = getSupportFragmentManager();
        // After recreation the FragmentManager restores the root fragment itself, so adding it
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.main_content, primaryFragment, PrivacySettingsFragment.class.getSimpleName())
                    .commit();
        }

        // An empty back stack means the root screen is showing. Otherwise the sub-screen is
        // identified by tag. These literal tags must match the class simple names that
        // changeFragment uses as tags; if neither is found, the title stays as it was.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

                Log.e(TAG, "BackStack : " + fragmentManager.getBackStackEntryCount());

                if (fragmentManager.getBackStackEntryCount() == 0) {

                    updateToolbar(
                            getString(R.string.toolbar_title_privacy_settings),
                            true);

                } else {

                    if (fragmentManager.findFragmentByTag("ClanPrivacySettingsFragment") != null) {

                        updateToolbar(
                                getString(R.string.toolbar_title_clan_privacy_settings),
                                false);

                    } else if (fragmentManager.findFragmentByTag("UserPrivacySettingsFragment") != null) {

                        updateToolbar(
                                getString(R.string.toolbar_title_user_privacy_settings), false);
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackendConnected() {

        // Until this callback runs, mAccount is null.
        mAccount = clashService.getAccount();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onSilentSignIn(FirebaseUser firebaseUser) {
    }

    public void changeFragment(PreferenceFragmentCompat fragment, boolean isLeader) {

        // && binds tighter than ||, so this reads (isLeader && authorized && role is "leader", any
        // case) || (!isLeader && authorized). Example: an authorized account with role "member"
        // requesting a leader screen fails both clauses and gets the permission-denied dialog.
        if (isLeader && mAccount != null && mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED) && mAccount.getUserRole().equalsIgnoreCase("leader")
                || !isLeader && mAccount != null && mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {

            // replace plus addToBackStack lets Back pop back to the root. That pop brings the back
            // stack count to 0 and restores the root toolbar title.
            fragmentManager.beginTransaction()
                    .replace(R.id.main_content, fragment, fragment.getClass().getSimpleName())
                    .addToBackStack(null)
                    .commit();

        } else {

            DialogUtils.showAlertDialog(this,
                    getString(R.string.dialog_permission_denied_title),
                    getString(R.string.dialog_permission_denied_content));
        }
    }

    public void updateRecentActivitySettings() {

        Log.e(TAG, "updateRecentActivitySettings : called");
        recordEvent("settings_clan_privacy_recent_activity", "Recent Activity");

        // The value is stored as a string with default "1" and parsed to an int here; a
        // non-numeric stored value would throw NumberFormatException.
        String recentActivitySettings = PreferenceBackend.getStringValueOf(this,
                "recent_activity", "1");

        clashService.updateRecentActivitySettingsToFirebaseDatabase(
                Integer.parseInt(recentActivitySettings));
    }

    public void updateClanStatisticsSettings() {

        Log.e(TAG, "updateClanStatisticsSettings : called");
        recordEvent("settings_clan_privacy_statistics", "Clan Statistics");

        // Same scheme as recent activity: the string preference "clan_statistics", default "1", is
        // parsed to an int before sending.
        String clanStatisticsSettings = PreferenceBackend.getStringValueOf(this,
                "clan_statistics", "1");

        clashService.updateClanStatSettingsToFirebaseDatabase(
                Integer.parseInt(clanStatisticsSettings));
    }

    public void updateUserPresence() {

        Log.e(TAG, "updateUserPresence : called");
        recordEvent("settings_privacy_online_status", "Online Status");

        // The chain runs from account to clan, to this user's entry by account id, to presence. A
        // null at any step ends the method silently without sending anything.
        if (mAccount != null) {

            Clan clan = mAccount.getClan();

            if (clan != null) {

                User user = clan.getUserById(mAccount.getUserId());

                if (user != null) {

                    Presence userPresence = user.getPresence();

                    if (userPresence != null) {

                        // Only the public flag is changed, taken from "share_online_status" with
                        // default true; the whole presence object is then sent.
                        userPresence.setPublic(PreferenceBackend.getBooleanValueOf(this,
                                "share_online_status", true));

                        clashService.sendPresenceToFirebaseDatabase(userPresence);
                        Log.i(TAG, "updateUserPresence : sendPresenceToFirebaseDatabase : called");
                    }
                }
            }
        }
    }
}

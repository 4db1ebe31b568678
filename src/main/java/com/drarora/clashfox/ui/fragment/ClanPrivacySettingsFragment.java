/*
 * Shows the clan privacy preference screen and forwards changes to the clan statistics and recent
 * activity preferences to the hosting PrivacySettingsActivity, with one update method per key. The
 * change listener is attached in onResume and detached in onPause, so only changes made while the
 * screen is in the foreground are forwarded.
 */
package com.drarora.clashfox.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.util.Log;

import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.activity.PrivacySettingsActivity;

public class ClanPrivacySettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final static String TAG = ClanPrivacySettingsFragment.class.getSimpleName();

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.clan_privacy_settings);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Keys are compared ignoring case. Unmatched keys are only logged, and a null host (fragment
     * detached) skips the update.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.e(TAG, "onSharedPreferenceChanged KEY : " + key);
        if (key.equalsIgnoreCase("clan_statistics")) {
            PrivacySettingsActivity psActivity = (PrivacySettingsActivity) getActivity();
            if (psActivity != null) {
                psActivity.updateClanStatisticsSettings();
            }
        } else if (key.equalsIgnoreCase("recent_activity")) {
            PrivacySettingsActivity psActivity = (PrivacySettingsActivity) getActivity();
            if (psActivity != null) {
                psActivity.updateRecentActivitySettings();
            }
        }
    }
}

/*
 * Shows the user privacy preferences from an XML resource and, while resumed, listens to their
 * shared preferences so that a change of the online-status key reaches the host activity. The
 * listener is registered in onResume and removed in onPause, so changes made while the screen is
 * paused are not forwarded.
 */
package com.drarora.clashfox.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.activity.PrivacySettingsActivity;

/**
 * User privacy screen. A change of "share_online_status" is sent on through
 * PrivacySettingsActivity.updateUserPresence. The host finds this screen by its simple class name.
 */
public class UserPrivacySettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.user_privacy_settings);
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

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is matched ignoring case. The cast expects the host to be
        // PrivacySettingsActivity; getActivity() returns null once the fragment is detached, hence
        // the check.
        if (key.equalsIgnoreCase("share_online_status")) {
            PrivacySettingsActivity psActivity = (PrivacySettingsActivity) getActivity();
            if (psActivity != null) {
                psActivity.updateUserPresence();
            }
        }
    }
}

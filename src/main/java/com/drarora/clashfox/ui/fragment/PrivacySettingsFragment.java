/*
 * Shows the privacy settings screen from the privacy_settings preference resource and turns two of
 * its entries into navigation links. A click on "clan_privacy" or "user_privacy" asks the hosting
 * PrivacySettingsActivity to swap in the matching detail fragment through changeFragment, passing
 * true for the clan screen and false for the user screen.
 */
package com.drarora.clashfox.ui.fragment;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.util.Log;

import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.activity.PrivacySettingsActivity;

public class PrivacySettingsFragment extends PreferenceFragmentCompat {

    //Constants
    private static final String TAG = PrivacySettingsFragment.class.getSimpleName();

    public PrivacySettingsFragment() {
        //Required empty public constructor
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // The preferences must be loaded before the lookups below, and both keys have to exist in
        // this resource: otherwise findPreference returns null and the setter call throws.
        addPreferencesFromResource(R.xml.privacy_settings);

        //Add onPreferenceClickListener to the "Clan Privacy" button
        findPreference("clan_privacy").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Log.e(TAG, "onPreferenceClick : called");

                        // getActivity() is null once the fragment is detached, and the cast
                        // requires the host to be a PrivacySettingsActivity.
                        if (getActivity() != null) {
                            //Go to Clan Privacy Preference Fragment
                            ((PrivacySettingsActivity) getActivity()).changeFragment(
                                    new ClanPrivacySettingsFragment(),
                                    true
                            );
                        }

                        // Returning false reports the click as not handled, so the preference's
                        // own default click handling still runs after the fragment switch.
                        return false;
                    }
                }
        );

        //Add onPreferenceClickListener to the "User Privacy" button
        findPreference("user_privacy").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Log.e(TAG, "onPreferenceClick : called");

                        if (getActivity() != null) {
                            //Go to User Privacy Preference Fragment
                            ((PrivacySettingsActivity) getActivity()).changeFragment(
                                    new UserPrivacySettingsFragment(),
                                    false
                            );
                        }

                        return false;
                    }
                }
        );

    }
}

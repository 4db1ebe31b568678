/*
 * Shows the language preference screen. When the language preference changes, it records an event
 * through the hosting LanguageSettingsActivity, applies the chosen locale and recreates the
 * activity so its views are rebuilt in the new language. The preferences are loaded in onCreate,
 * which leaves onCreatePreferences with nothing to add. The change listener is registered only
 * between onResume and onPause.
 */
package com.drarora.clashfox.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;

import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.activity.LanguageSettingsActivity;
import com.drarora.clashfox.utils.LocaleHelper;

public class LanguageSettingsFragment
        extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String KEY_PREF_LANGUAGE = "pref_key_language";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.language_settings);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listen for preference changes while visible
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is lower-cased before matching, so it must equal the all-lowercase
        // KEY_PREF_LANGUAGE. Other keys fall through to default and do nothing.
        switch (key.toLowerCase()) {

            case KEY_PREF_LANGUAGE:
                LanguageSettingsActivity sActivity = (LanguageSettingsActivity) getActivity();
                if (sActivity != null) {
                    sActivity.sendEventRecord();
                }
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                // The stored value is read back from the default preferences, falling back to
                // "system" when none is saved, and passed to LocaleHelper before recreate()
                // reloads the screen.
                LocaleHelper.setLocale(getContext(), prefs.getString(key, "system"));
                getActivity().recreate();
                break;

            default:
                break;
        }
    }
}

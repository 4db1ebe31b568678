/*
 * Shows the chats and messages preference screen from its XML resource and, when told that the
 * enter-is-send preference changed, asks the hosting ChatAndMsgSettingsActivity to record an
 * event.
 */
package com.drarora.clashfox.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.activity.ChatAndMsgSettingsActivity;

public class ChatsAndMessagesFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.chats_n_messages_settings);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is matched ignoring case. Every other key is ignored, and nothing happens if the
        // fragment is detached.
        if (key.equalsIgnoreCase("enter_is_send")) {
            ChatAndMsgSettingsActivity sActivity = (ChatAndMsgSettingsActivity) getActivity();
            if (sActivity != null) {
                sActivity.sendEventRecord();
            }
        }
    }
}

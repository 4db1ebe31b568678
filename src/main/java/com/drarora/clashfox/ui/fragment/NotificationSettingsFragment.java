/*
 * Shows the notification preference screen and maps changes to three preferences (showing
 * notifications, vibration and the ringtone) to separate event-recording methods on the hosting
 * NotificationSettingsActivity.
 */
package com.drarora.clashfox.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.activity.NotificationSettingsActivity;

public class NotificationSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener{

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.notification_settings);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys are compared ignoring case. Any other key is ignored, as is a change that arrives
        // while no host activity is attached.
        if (key.equalsIgnoreCase("show_notification")){
            NotificationSettingsActivity nsActivity = (NotificationSettingsActivity) getActivity();
            if (nsActivity != null){
                nsActivity.sendNotificationEventRecord();
            }
        }else if (key.equalsIgnoreCase("vibrate_on_notification")){
            NotificationSettingsActivity nsActivity = (NotificationSettingsActivity) getActivity();
            if (nsActivity != null){
                nsActivity.sendVibrateEventRecord();
            }
        }else if (key.equalsIgnoreCase("notification_ringtone")){
            NotificationSettingsActivity nsActivity = (NotificationSettingsActivity) getActivity();
            if (nsActivity != null){
                nsActivity.sendSoundEventRecord();
            }
        }
    }
}

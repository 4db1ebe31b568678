package com.drarora.clashfox.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.drarora.clashfox.R;
import com.drarora.clashfox.persistence.PreferenceBackend;
import com.drarora.clashfox.ui.fragment.NotificationSettingsFragment;

/**
 * Hosts the notification preferences (show, vibrate, sound). The fragment listens to preference
 * changes while this screen is resumed and reports each one back through its send method.
 */
public class NotificationSettingsActivity extends ClashBaseActivity {

    private static final String TAG = NotificationSettingsActivity.class.getSimpleName();

    private NotificationSettingsFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);

        setupToolbar(getString(R.string.toolbar_title_notification_settings), true);
        setupBannerAd();
        recordScreenView(TAG);

        // After a recreation the fragment manager restores the fragment, so it is added only once.
        FragmentManager fragmentManager = getSupportFragmentManager();
        settingsFragment = (NotificationSettingsFragment) fragmentManager
                .findFragmentByTag(NotificationSettingsFragment.class.getSimpleName());
        if (settingsFragment == null) {
            settingsFragment = new NotificationSettingsFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.main_content, settingsFragment, NotificationSettingsFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        PreferenceBackend.getPreferences(this).unregisterOnSharedPreferenceChangeListener(settingsFragment);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PreferenceBackend.getPreferences(this).registerOnSharedPreferenceChangeListener(settingsFragment);
    }

    public void sendNotificationEventRecord() {
        recordEvent("settings_notification_show", "Show Notification");
    }

    public void sendSoundEventRecord() {
        recordEvent("settings_notification_sound", "Notification Sound");
    }

    public void sendVibrateEventRecord() {
        recordEvent("settings_notification_vibrate", "Vibrate On Notification");
    }
}

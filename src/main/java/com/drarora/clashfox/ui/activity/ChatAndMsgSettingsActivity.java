/*
 * Adds the preference fragment in onCreate, or recovers it after a recreation, and keeps a
 * reference to it. onResume and onPause use that reference to register and unregister the fragment
 * with the shared preferences. The fragment therefore hears preference changes only while this
 * screen is resumed.
 */
package com.drarora.clashfox.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.drarora.clashfox.R;
import com.drarora.clashfox.persistence.PreferenceBackend;
import com.drarora.clashfox.ui.fragment.ChatsAndMessagesFragment;

/**
 * Hosts the chats and messages preferences. The fragment listens to preference changes while this
 * screen is resumed and reports them back through sendEventRecord.
 */
public class ChatAndMsgSettingsActivity extends ClashBaseActivity {

    private static final String TAG = ChatAndMsgSettingsActivity.class.getSimpleName();

    /**
     * Holds either the restored or the newly added instance, so the listener registered is the
     * fragment actually on screen.
     */
    private ChatsAndMessagesFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_and_msg_settings);

        setupToolbar(getString(R.string.toolbar_title_chat_settings), true);
        setupBannerAd();
        recordScreenView(TAG);

        // After a recreation the fragment manager restores the fragment, so it is added only once.
        FragmentManager fragmentManager = getSupportFragmentManager();
        settingsFragment = (ChatsAndMessagesFragment) fragmentManager
                .findFragmentByTag(ChatsAndMessagesFragment.class.getSimpleName());
        if (settingsFragment == null) {
            settingsFragment = new ChatsAndMessagesFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.main_content, settingsFragment, ChatsAndMessagesFragment.class.getSimpleName())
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
        // Unregistered before super.onPause, so no change reaches the fragment while the screen is
        // paused.
        PreferenceBackend.getPreferences(this).unregisterOnSharedPreferenceChangeListener(settingsFragment);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered after super.onResume, pairing with the removal in onPause.
        PreferenceBackend.getPreferences(this).registerOnSharedPreferenceChangeListener(settingsFragment);
    }

    public void sendEventRecord() {
        // Logs one fixed event name and label, whichever preference the fragment reports.
        recordEvent("settings_chat_enter_is_send", "Enter Is Send");
    }
}

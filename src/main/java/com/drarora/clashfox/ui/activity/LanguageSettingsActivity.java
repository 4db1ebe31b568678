package com.drarora.clashfox.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.fragment.LanguageSettingsFragment;

/**
 * Hosts the language preference. The fragment registers its own preference listener, sets the
 * locale and recreates this screen when the language changes.
 */
public class LanguageSettingsActivity extends ClashBaseActivity {

    private static final String TAG = LanguageSettingsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_settings);

        setupToolbar(getString(R.string.toolbar_title_language_settings), true);
        setupBannerAd();
        recordScreenView(TAG);

        // A language change recreates this screen; the restored fragment is kept, not added again.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(LanguageSettingsFragment.class.getSimpleName()) == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.main_content, new LanguageSettingsFragment(), LanguageSettingsFragment.class.getSimpleName())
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

    public void sendEventRecord() {
        recordEvent("settings_language", "Language");
    }
}

/*
 * Builds the screen once in onCreate. It sets up the toolbar with an up button, records the screen
 * view and fills the version line from the package manager's record of this app.
 */
package com.drarora.clashfox.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.drarora.clashfox.R;

/**
 * About screen: the app's name, installed version and a short description.
 */
public class AboutActivity extends ClashBaseActivity {

    private static final String TAG = AboutActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        setupToolbar(getString(R.string.toolbar_title_about), true);
        recordScreenView(TAG);

        // These defaults are shown if the package lookup fails: an empty name and code 0.
        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName != null ? pInfo.versionName : "";
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView tvVersion = findViewById(R.id.tv_ac_about_version);
        // about_version_text takes the name and then the code as its two format arguments.
        tvVersion.setText(getString(R.string.about_version_text, versionName, versionCode));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Builds a menu screen whose rows each start one action: sharing the store listing, rating the
 * app, opening the social page, showing the privacy policy or help page in the in-app web view, or
 * opening the About screen. onCreate sets the layout, then wires the list, toolbar, banner ad and
 * screen-view tracking. The click listener maps a row position straight to one of the private
 * helpers.
 */
package com.drarora.clashfox.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drarora.clashfox.R;
import com.drarora.clashfox.adapter.MoreAdapter;

public class MoreActivity extends ClashBaseActivity {

    private static final String TAG = MoreActivity.class.getSimpleName();

    private ListView lvMoreList;

    private MoreAdapter mAdapter;

    private void connectWithUs() {

        // A generic VIEW intent lets the system pick whichever installed app or browser handles
        // the page address.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.facebook.com/ExampleApp-000000000000000/"));

        startActivity(intent);
    }

    private void gotoAboutScreen() {

        Intent intent = new Intent(this, AboutActivity.class);
        // CLEAR_TOP reuses an About screen already in this task and drops any activities above it,
        // instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
    }

    private void rateMe() {

        Uri uri = Uri.parse("market://details?id=com.drarora.clashfox");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store page out of the back stack. NEW_DOCUMENT with MULTIPLE_TASK
        // opens it in its own task, so leaving it returns here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {

            startActivity(intent);

        } catch (ActivityNotFoundException e) {

            // The market scheme throws ActivityNotFoundException when no store app can handle it,
            // so the same listing is then opened as a web page.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.drarora.clashfox")));
        }
    }

    private void sendShareIntent() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "ClashFox");
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=com.drarora.clashfox");
        // The chooser asks the user to pick a target app each time instead of using a default
        // share handler.
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    private void setupListview() {

        lvMoreList = findViewById(R.id.lv_ac_more);
        lvMoreList.setFooterDividersEnabled(false);

        mAdapter = new MoreAdapter(this);
        lvMoreList.setAdapter(mAdapter);

        lvMoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows are matched by index only, so the row order in MoreAdapter must follow
                // these cases; any position above 5 does nothing.
                switch (position) {

                    case 0:

                        // Only the first three actions log an analytics event through recordEvent
                        // before they run; the web pages and the About screen open without one.
                        recordEvent("list_item_more_share", "Share with Friends");
                        sendShareIntent();
                        break;

                    case 1:

                        recordEvent("list_item_more_rate", "Rate Me");
                        rateMe();
                        break;

                    case 2:

                        recordEvent("list_item_more_connect", "Connect with Us");
                        connectWithUs();
                        break;

                    case 3:

                        gotoWebViewScreen(getString(R.string.toolbar_title_privacy_policy_activity),
                                "http://help.example/privacy-policy");
                        break;

                    case 4:

                        gotoWebViewScreen(getString(R.string.toolbar_title_help_activity),
                                "http://help.example/help-and-support");
                        break;

                    case 5:

                        gotoAboutScreen();
                        break;

                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupListview, which looks the list up with findViewById.
        setContentView(R.layout.activity_more);

        setupToolbar(getString(R.string.toolbar_title_more_activity), true);

        setupListview();

        setupBannerAd();

        recordScreenView(TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // The Up arrow closes the screen, and the call still goes on to the base
                // implementation below.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}

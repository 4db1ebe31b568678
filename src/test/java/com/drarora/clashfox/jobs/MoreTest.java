/*
 * Opens the More screen as drawer item 8 and taps each list row by position. Share builds a
 * chooser around a send intent, rate opens the market link, and the social row sends a view
 * intent. Privacy and help open the web view screen with their titles and pages, and about shows a
 * version. The second test registers only a browser for http views and turns on activity checks.
 * The market link then cannot resolve, and rating must fall back to the web page. Both tests
 * depend on the row positions.
 */
package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.activity.AboutActivity;
import com.drarora.clashfox.ui.activity.MoreActivity;
import com.drarora.clashfox.ui.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The More screen from the home drawer (item 8): its rows send their intents or open their screens. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    /**
     * Checks that the screen is the web view activity with the given action-bar title and that its
     * WebView last loaded url.
     */
    private static void assertWebPage(Activity web, int title, String url) {
        assertTrue(web instanceof WebViewActivity);
        assertEquals(web.getString(title), ((AppCompatActivity) web).getSupportActionBar().getTitle().toString());
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.wv_ac_web_view)).getLastLoadedUrl());
    }

    @Test
    public void rowsSendTheirIntentsAndOpenTheirScreens() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        Activity more = Steps.openDrawerItem(host, host.launch(), 8);
        assertTrue(more instanceof MoreActivity);

        // Row 0: the chooser wraps the real intent in EXTRA_INTENT, so the send action and its
        // text are read from there.
        Steps.tapRow(more, R.id.lv_ac_more, 0);
        host.settle();
        Intent share = Steps.lastOutside(host);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.drarora.clashfox", sent.getStringExtra(Intent.EXTRA_TEXT));

        Steps.tapRow(more, R.id.lv_ac_more, 1);
        host.settle();
        assertEquals("market://details?id=com.drarora.clashfox", Steps.lastOutside(host).getDataString());

        Steps.tapRow(more, R.id.lv_ac_more, 2);
        host.settle();
        assertEquals(Intent.ACTION_VIEW, Steps.lastOutside(host).getAction());
        assertTrue(Steps.lastOutside(host).getDataString().startsWith("https://www.facebook.com/"));

        Steps.tapRow(more, R.id.lv_ac_more, 3);
        assertWebPage(host.settle(), R.string.toolbar_title_privacy_policy_activity, "http://help.example/privacy-policy");
        // The test goes back to More before the next row, because tapRow works on the more
        // instance.
        assertTrue(Steps.back(host) instanceof MoreActivity);

        Steps.tapRow(more, R.id.lv_ac_more, 4);
        assertWebPage(host.settle(), R.string.toolbar_title_help_activity, "http://help.example/help-and-support");
        Steps.back(host);

        Steps.tapRow(more, R.id.lv_ac_more, 5);
        Activity about = host.settle();
        assertTrue(about instanceof AboutActivity);
        // Only checks that some version text is set, whatever it is.
        assertTrue(((TextView) about.findViewById(R.id.tv_ac_about_version)).getText().length() > 0);
    }

    @Test
    public void withoutAStoreAppRatingOpensTheWebPage() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        Activity more = Steps.openDrawerItem(host, host.launch(), 8);
        // Only a browser answers: the market scheme finds no app.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(more.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(more.getPackageManager()).addIntentFilterForActivity(browser, filter);
        // checkActivities(true) makes startActivity throw for an intent that no registered
        // activity can handle, as on a device without a store app.
        shadowOf(more.getApplication()).checkActivities(true);

        Steps.tapRow(more, R.id.lv_ac_more, 1);
        host.settle();

        // The fallback uses the http scheme, the only one the registered browser filter accepts.
        assertEquals("http://play.google.com/store/apps/details?id=com.drarora.clashfox", Steps.lastOutside(host).getDataString());
    }
}

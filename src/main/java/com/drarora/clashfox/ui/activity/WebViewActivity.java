/*
 * Loads one URL taken from the launching intent into a WebView under a toolbar title and shows a
 * progress bar while each page loads. onCreate wires the views and the client, back first walks
 * the WebView's history, and onDestroy releases the WebView.
 */
package com.drarora.clashfox.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.drarora.clashfox.R;

/**
 * Shows a web page (help, privacy policy, links from notifications) under the given title.
 * Extras: "extra_screen_title" and "extra_web_url", both Strings. Links open in the same view and
 * back steps through its history before leaving the screen.
 */
public class WebViewActivity extends ClashBaseActivity {

    /**
     * Simple class name, passed to recordScreenView as this screen's name.
     */
    private static final String TAG = WebViewActivity.class.getSimpleName();

    public static final String EXTRA_SCREEN_TITLE = "extra_screen_title";
    public static final String EXTRA_WEB_URL = "extra_web_url";

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        String title = getIntent().getStringExtra(EXTRA_SCREEN_TITLE);
        String url = getIntent().getStringExtra(EXTRA_WEB_URL);

        // A missing title extra becomes an empty string, so setupToolbar never receives null.
        setupToolbar(title != null ? title : "", true);
        recordScreenView(TAG);

        progressBar = findViewById(R.id.pb_ac_web_view);
        webView = findViewById(R.id.wv_ac_web_view);
        // The client is set before loadUrl, so the first page's start and finish events already
        // toggle the bar.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });

        // With no URL nothing loads and neither callback fires, so the bar is hidden here or it
        // would stay visible.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // webView is null after onDestroy, so back then goes straight to the default handling.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Releases the WebView; clearing the field makes later calls skip it.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen at once, without stepping through the page
        // history as back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

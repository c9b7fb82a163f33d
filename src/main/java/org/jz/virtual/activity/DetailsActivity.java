/*
 * Opens the URI from the launching intent in a WebView.
 */
package org.jz.virtual.activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.elrerel.virtual.R;
import org.jz.virtual.utils.WebSettingsManager;

/**
 * Web page for the URI in the intent's data, shown in a WebView set up by WebSettingsManager.
 */
public class DetailsActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // The views are set up before loading, so the page loads with the shared settings and
        // client in place; an intent without data leaves the page blank.
        initView();
        Uri uri = getIntent().getData();
        if (uri != null) {
            webView.loadUrl(uri.toString());
        }
    }

    @Override
    public void initView() {
        webView = findViewById(R.id.webview);
        // The view is configured first, then its settings are handed to WebSettingsManager.
        WebSettingsManager.getInstance().configureWebView(webView);
        WebSettingsManager.getInstance().registerSettings(webView.getSettings());
        // Links open in this page rather than in another browser.
        webView.setWebViewClient(new WebViewClient());
    }
}

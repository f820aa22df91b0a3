package com.zenrivio.sslvpn.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Custom WebViewClient that keeps navigation inside the WebView.
 */
class LicenseWebViewClient extends WebViewClient {
    // The owner Activity for our access to other Activity methods
    final BaseActivity activity;

    /**
     * Save the owner Activity to simplify callbacks.
     *
     * @param activity the Activity that owns this WebViewClient
     */
    LicenseWebViewClient(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Intercept and control navigation events within the WebView
     *
     * @param view the WebView that the event originated in
     * @param url  the target URL
     * @return true if this WebViewClient will consume this navigation event
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // By default, we don't do anything for these navigation events
        return false;
    }

}

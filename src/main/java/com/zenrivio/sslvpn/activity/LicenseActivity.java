package com.zenrivio.sslvpn.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import com.zenrivio.sslvpn.R;

/**
 * Provide all of the relevant license information as a WebView.
 * The relevant information is loaded from assets/licenses.html.
 */
public class LicenseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_license);
        // Shows the Up affordance in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        WebView webview = (WebView)findViewById(R.id.license_webview);
        webview.loadUrl("file:///android_asset/licenses.html");
        // A transparent background lets the layout behind the license text show through.
        webview.setBackgroundColor(Color.TRANSPARENT);
        // Keeps link navigation inside the WebView.
        webview.setWebViewClient(new LicenseWebViewClient(this));
    }
}

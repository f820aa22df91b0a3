package com.zenrivio.sslvpn.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zenrivio.sslvpn.R;

/**
 * This Activity provides the End User License Agreement.
 * The user can scroll the content and accept or reject the Agreement.
 */
public class EULAActivity extends BaseActivity {
    /**
     * Initialize the Activity and load the webview with the content of assets/eula.html
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_eula);
        WebView webview = (WebView) findViewById(R.id.eula_webview);
        // A transparent background lets the layout behind the agreement show through.
        webview.loadUrl("file:///android_asset/eula.html");
        webview.setBackgroundColor(Color.TRANSPARENT);
        // The client keeps link navigation inside the WebView.
        webview.setWebViewClient(new LicenseWebViewClient(this));
    }

    /**
     * Record that the user has acknowledged the EULA, dismiss it, and launch {@link MainActivity}
     *
     * @param v the View that the click event originated in
     */
    public void onAcceptEULAClick(View v) {
        // Save the acknowledgment
        vpnController.acceptEula();
        // Launch the main Activity
        startActivity(new Intent(this, MainActivity.class));
        // Dismiss this Activity
        finish();
    }

    /**
     * Dismiss this Activity, without recording that the EULA was accepted
     *
     * @param v the View that the click event originated in
     */
    public void onRejectEULAClick(View v) {
        // Dismiss this Activity
        finish();
    }
}

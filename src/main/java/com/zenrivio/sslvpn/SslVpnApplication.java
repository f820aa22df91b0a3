/*
 * Initializes the logging, connection store and state services with the application context when
 * the process starts, before any activity is created, with logging set up first.
 */
package com.zenrivio.sslvpn;

import android.app.Application;

import com.zenrivio.sslvpn.service.ConnectionStore;
import com.zenrivio.sslvpn.service.LogService;
import com.zenrivio.sslvpn.service.StateService;

public class SslVpnApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        LogService.initialize(getApplicationContext());
        ConnectionStore.initialize(getApplicationContext());
        StateService.initialize(getApplicationContext());
    }
}

package com.zenrivio.sslvpn.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.view.MenuItem;

import com.zenrivio.sslvpn.R;
import com.zenrivio.sslvpn.connection.Connection;
import com.zenrivio.sslvpn.service.ConnectionStore;
import com.zenrivio.sslvpn.service.LogService;

import java.util.List;

public class MainActivity extends BaseActivity {
    private Connection pendingConnection;

    /**
     * Shortcut actions carry the connection id as a suffix, so only the prefix is matched. Returns
     * -1 for any other launch, or when the extra is absent.
     */
    static long getConnectionIdFromIntent(Intent intent) {
        final String action = intent.getAction();
        return (action != null && action.startsWith("com.zenrivio.sslvpn.action.SHORTCUT"))
                ? intent.getLongExtra("com.zenrivio.sslvpn.connectionId", -1)
                : -1;
    }

    /**
     * Shares a newly created log archive through the system chooser.
     */
    private void sendLogs() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri logArchive = LogService.getInstance().createLogArchive();

        // Allow the client app to read the log file
        intent.setType(getContentResolver().getType(logArchive));
        intent.putExtra(Intent.EXTRA_STREAM, logArchive);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Share only with apps that can handle the target type
        List<ResolveInfo> resInfoList =
                getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Read access is granted to every package able to handle the share. The intent flag alone
        // covers only the app the user picks.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, logArchive, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivity(Intent.createChooser(intent, getString(R.string.diagnostics_chooser_header)));
    }

    /**
     * Adds or removes a home screen shortcut for the connection.
     *
     * @param connectionId The connection id.
     * @param addShortcut True to install the shortcut, false to uninstall it.
     */
    public void updateShortcut(long connectionId, boolean addShortcut) {
        ConnectionStore cm = ConnectionStore.getInstance();
        Connection connection = cm.findById(connectionId);
        if (connection != null) {
            Intent shortcutIntent = new Intent(getApplicationContext(), MainActivity.class);
            // Appending the id makes each shortcut's action distinct, and
            // getConnectionIdFromIntent matches it by prefix.
            shortcutIntent.setAction("com.zenrivio.sslvpn.action.SHORTCUT." + connectionId);
            shortcutIntent.putExtra("com.zenrivio.sslvpn.connectionId", connectionId);

            Intent intent = new Intent();
            // Asks the launcher not to add a second copy of an existing shortcut.
            intent.putExtra("duplicate", false);
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, connection.getGatewayName());

            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launcher));

            // Install and uninstall send the same name and intent, so the uninstall request
            // describes exactly the shortcut that was added.
            if (addShortcut)
                intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            else
                intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");

            getApplicationContext().sendBroadcast(intent);
        }
    }

    /**
     * Asks for VPN permission if needed, then connects.
     */
    public void prepareAndConnect(Connection connection) {
        this.pendingConnection = connection;

        // Returns null when the user has already allowed this app to run a VPN. Otherwise it
        // returns the consent screen, whose answer comes back to onActivityResult with request
        // code 1.
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            startActivityForResult(intent, 1);
        } else { // Permission already granted
            vpnController.connect(this.pendingConnection);
        }
    }

    /**
     * Open a connection.
     *
     * @param connectionId The connection id.
     */
    public void openConnection(long connectionId) {
        // if selected connection is not on VPN
        if (!vpnController.isConfigurationActive(connectionId)) {
            if (vpnController.isConnected()) { // another connection is on VPN
                LogService.debug("MainActivity", "isActiveConnectionOpen...");
                showConnectionWarningDialog(connectionId);
            } else {
                // No active connection found, connect to requested connection
                connectById(connectionId);
            }
        }
    }

    /**
     * Connect to the connection that corresponds to given id.
     *
     * @param connectionId The connection id
     */
    public void connectById(long connectionId) {
        ConnectionStore cm = ConnectionStore.getInstance();
        // An unknown id yields null, which is passed on unchanged.
        Connection connection = cm.findById(connectionId);

        prepareAndConnect(connection);
    }

    /**
     * Add a shortcut on Android home screen.
     *
     * @param connectionId The connection id.
     */
    public void addShortcut(long connectionId) {
        updateShortcut(connectionId, true);
    }

    /**
     * Remove a shortcut.
     *
     * @param connectionId The connection id.
     */
    public void removeShortcut(long connectionId) {
        updateShortcut(connectionId, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If consent is refused, or the request code is different, no connection is attempted.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            vpnController.connect(pendingConnection);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Until the EULA is accepted, this activity hands over to EULAActivity and closes itself.
        if (!vpnController.isEulaAccepted()) {
            // Show EULA activity
            startActivity(new Intent(this, EULAActivity.class));
            // Dismiss this Activity
            finish();
        } else {
            // A shortcut launch leaves its connection id here for onStart to act on.
            pendingConnectionId = getConnectionIdFromIntent(getIntent());
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_menu_add:
                // A new connection can't be added while one is connected; a warning is shown
                // instead.
                if (vpnController.isConnected()) {
                    showWarningDialog();
                } else {
                    showAddConnectionDialog();
                }
                break;
            case R.id.action_menu_send_logs:
                sendLogs();
                break;
            case R.id.action_menu_about:
                showAboutDialog();
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A shortcut used while the activity already exists delivers its id here instead of
        // through onCreate.
        pendingConnectionId = getConnectionIdFromIntent(intent);
    }

    @Override
    protected void onStart() {
        // super.onStart runs while the id is still set, so BaseActivity skips restoring the auth
        // dialog for a shortcut launch.
        super.onStart();
        if (pendingConnectionId != -1) {
            openConnection(pendingConnectionId);
            // The id is cleared so a later restart doesn't open the connection again.
            pendingConnectionId = -1;
        }
    }
}

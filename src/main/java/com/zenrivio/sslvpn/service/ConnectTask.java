/*
 * Installs a connection on StateService and starts SslVpnService with an intent carrying the
 * remote IP, port and target config. When hasNoTarget is true, the host is resolved to an IP
 * first; otherwise the IP is left empty.
 */
package com.zenrivio.sslvpn.service;

import android.content.Intent;
import android.widget.Toast;

import com.zenrivio.sslvpn.R;
import com.zenrivio.sslvpn.connection.Connection;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Runs on the state thread. It replaces the service's connection and clears its accepted
 * certificate and credentials before starting.
 */
class ConnectTask implements Runnable {

    final StateService service;
    final Connection connection;

    ConnectTask(StateService service, Connection connection) {
        this.service = service;
        this.connection = connection;
    }

    @Override
    public void run() {
        connection.clearErrors();
        service.connection = connection;
        service.acceptedCertificateHash = null;
        service.clearCredentials();

        String hostname = null;
        // This default is kept only when the connection has a target; the hasNoTarget branch
        // overwrites it with the connection's own port.
        int port = 443;
        String config = connection.getTargetConfig();

        if (service.connection.hasNoTarget()) {
            hostname = service.connection.getHost();
            port = service.connection.getPort();
            LogService.info("StateService", "Connecting to " + hostname + ":" + port);
            try {
                // This is a blocking DNS lookup. On failure the task ends after a log entry and a
                // toast, with the new connection already installed and the credentials already
                // cleared.
                InetAddress inetAddress = InetAddress.getByName(hostname);
                service.remoteIp = inetAddress.getHostAddress();
            } catch (UnknownHostException e) {
                LogService.errorWithCause("StateService", "Cannot get ip address for address: " + hostname, e);
                Toast.makeText(service.context, R.string.connection_failed, Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            LogService.info("StateService", "Connecting to " + connection.getGatewayName() + ", id: " + connection.getId());
            service.remoteIp = "";
        }

        // Set on the connection directly, bypassing the events and notification handling in
        // setConnectionState.
        service.connection.setState(ConnectionState.DISCONNECTED);
        service.serviceIntent = new Intent(service.context, SslVpnService.class);
        // The HOSTNAME extra carries the resolved IP, or an empty string in the target case, not
        // the host name.
        service.serviceIntent.putExtra(SslVpnService.HOSTNAME, service.remoteIp);
        service.serviceIntent.putExtra(SslVpnService.PORT, port);
        service.serviceIntent.putExtra(SslVpnService.CONFIG, config);
        service.context.startService(service.serviceIntent);
    }
}

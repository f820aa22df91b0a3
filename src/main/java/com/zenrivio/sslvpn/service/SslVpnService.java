/*
 * An Android VpnService that runs an SslVpn tunnel on its own worker thread and connects it to the
 * rest of the app. onStartCommand stores the host, port and configuration from the Intent and
 * posts VpnConnectTask, which creates the SslVpn and a fresh VpnService.Builder. The public
 * methods then fill that builder and pass state and errors to StateService. They also answer
 * authentication, challenge and certificate queries, posting EventBus events to ask the UI when no
 * answer is ready. The UI's replies come back through handleMessage.
 */
package com.zenrivio.sslvpn.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import com.zenrivio.SslVpn;
import com.zenrivio.sslvpn.activity.MainActivity;
import com.zenrivio.sslvpn.connection.ConnectionEvent;

import java.net.InetAddress;

public class SslVpnService extends VpnService implements Handler.Callback {

    public static final String HOSTNAME = "com.zenrivio.sslvpn.hostname";
    public static final String PORT = "com.zenrivio.sslvpn.port";
    public static final String CONFIG = "com.zenrivio.sslvpn.config";

    private final StateService session;
    private final EventBus eventBus;
    private final Runnable connectTask;
    private Handler handler;

    /**
     * VpnConnectTask replaces this on each attempt and establish replaces it after use, so it
     * always collects settings for the next tunnel.
     */
    VpnService.Builder builder;
    private ParcelFileDescriptor tunnel;

    SslVpn vpn;

    String hostname;
    int port;
    String config;

    private WorkerThread workerThread;
    private static SslVpnService instance;
    /**
     * Holds one answer from the UI: a CHALLENGE_AVAILABLE event sets it and getChallenge clears
     * it.
     */
    private String challengeResponse = null;

    public SslVpnService() {
        eventBus = EventBus.getInstance();
        session = StateService.getInstance();
        connectTask = new VpnConnectTask(this);
    }

    private void stopVpn() {
        if (vpn != null) {
            vpn.closeVpnConnection();
        }
    }

    /**
     * Singleton accessor.
     *
     * @return SslVpnService the only instance of SslVpnService
     */
    public static SslVpnService getInstance() {
        return instance;
    }

    /**
     * addAddress, addDnsServer and addRoute work only after VpnConnectTask has created builder for
     * the current attempt. addAddress has VpnService's own form, which it overrides.
     */
    public boolean addAddress(InetAddress address, int prefixLength) {
        LogService.debug("SslVpnService", "Added address " + address.getHostAddress());
        builder.addAddress(address, prefixLength);
        return true;
    }

    public void addDnsServer(InetAddress address) {
        LogService.debug("SslVpnService", "Added DNS server " + address.getHostAddress());
        builder.addDnsServer(address);
    }

    public void addRoute(InetAddress address, int prefixLength) {
        LogService.debug("SslVpnService", "Added route " + address.getHostAddress() + "/" + prefixLength);
        builder.addRoute(address, prefixLength);
    }

    /**
     * Returns true when StateService reports credentials ready. Otherwise it posts ASK_AUTH and
     * returns false, and the later AUTH_AVAILABLE event calls vpn.authenticateUser.
     */
    public boolean authAvailable() {
        boolean authState = session.isReady();

        if (!authState) {
            LogService.info("SslVpnService", "Requesting authentication");
            eventBus.post(ConnectionEvent.ASK_AUTH);
        }

        LogService.debug("SslVpnService", "Authentication state requested, returning " + authState);
        return authState;
    }

    /**
     * While no response is stored, sends the challenge text to the UI under the "challenge" key
     * and returns false.
     */
    public boolean challengeAvailable(String challenge) {
        boolean challengeState = challengeResponse != null;
        if (!challengeState) {
            Bundle data = new Bundle();
            data.putString("challenge", challenge);
            eventBus.postWithData(ConnectionEvent.ASK_CHALLENGE, data);
        }
        LogService.debug("SslVpnService", "Challenge state requested, returning " + challengeState);
        return challengeState;
    }

    public void endpointSelected(String address, String port) {
        LogService.info("SslVpnService", "Endpoint selected: " + address + ":" + port);
        // Only the address is kept in the session; the port is only logged.
        session.setRemoteIp(address);
    }

    public ParcelFileDescriptor establish() {
        LogService.debug("SslVpnService", "SslVpnService establish");
        builder.setSession(session.getConnection().getGatewayName());
        // The configure intent lets the system open MainActivity from the VPN's status entry.
        Intent intent = new Intent(getBaseContext(), MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, 0);
        builder.setConfigureIntent(pendingIntent);
        tunnel = builder.establish();
        LogService.info("SslVpnService", "Vpn established");
        session.setConnectionState(ConnectionState.CONNECTED);
        // A fresh Builder keeps this tunnel's addresses, routes and DNS servers out of the next
        // establish.
        builder = new Builder();
        return tunnel;
    }

    public String getChallenge() {
        // Reading clears the stored response, so each response is handed out once and a second
        // call returns null.
        String response = challengeResponse;
        challengeResponse = null;
        return response;
    }

    public String getPassword() {
        return session.consumePassword();
    }

    public String getUsername() {
        return session.getUsername();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.what holds the ordinal set by EventBus. Every event posted on the bus arrives here,
        // and events not listed are ignored.
        switch (ConnectionEvent.values()[msg.what]) {
            case AUTH_AVAILABLE: {
                vpn.authenticateUser();
                break;
            }
            case CHALLENGE_AVAILABLE: {
                Bundle data = msg.getData();
                challengeResponse = data.getString("response", null);
                if (challengeResponse != null) {
                    LogService.debug("SslVpnService", "Challenge response is available, sending event");
                    vpn.notifyResponseAvailable();
                }
                break;
            }
            case CONNECTION_DISCONNECTED: {
                // The connection has been closed.
                // Close the connection with the remote server.
                stopVpn();
                break;
            }
            case CERTIFICATE_VALIDATED: {
                // Once the user accepts the certificate, the whole connect task runs again,
                // creating a new SslVpn and a new Builder.
                workerThread.post(connectTask);
                break;
            }
            default:
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }

    /**
     * The certificate is accepted without asking only when session.isCertificateAccepted accepts
     * the SHA-1 value. Otherwise the details go to the UI and false is returned.
     */
    public boolean isCertificateValid(String subject, String issuer, String md5, String sha1) {
        // The MD5 value is only shown to the user and plays no part in acceptance.
        boolean validState = session.isCertificateAccepted(sha1);
        if (!validState) {
            Bundle data = new Bundle();
            data.putString("subject", subject);
            data.putString("details", issuer);
            data.putString("md5hash", md5);
            data.putString("sha1hash", sha1);
            eventBus.postWithData(ConnectionEvent.ASK_CERTIFICATE_VALIDATION, data);
            LogService.debug("SslVpnService", "Asking certificate validation from user");
        }
        return validState;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // onCreate runs on the main thread, so this service handles EventBus events there. The
        // handler is unregistered in onDestroy.
        handler = eventBus.createHandler(this);
        workerThread = new WorkerThread("SslVpnService");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(handler);
        workerThread.quit();
    }

    @Override
    public void onRevoke() {
        super.onRevoke();

        stopVpn();
        session.setConnectionState(ConnectionState.DISCONNECTED);
        LogService.info("SslVpnService", "Vpn revoke called, connection closed.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogService.debug("SslVpnService", "SslVpnService start");
        hostname = intent.getStringExtra(HOSTNAME);
        // Port defaults to 443 when the Intent has no PORT extra.
        port = intent.getIntExtra(PORT, 443);
        config = intent.getStringExtra(CONFIG);
        workerThread.post(connectTask);
        // START_NOT_STICKY means that if the process is killed, the system does not recreate the
        // service until a new start request arrives.
        return START_NOT_STICKY;
    }

    public void reportError(int error, String message) {
        LogService.error("SslVpnService", "Error " + error + ": " + message);
        session.connection.addErrorCode(error);
    }

    public void reportState(int state) {
        // ConnectionState.fromCode maps the numeric state before StateService records it.
        ConnectionState connState = ConnectionState.fromCode(state);
        session.setConnectionState(connState);
        LogService.info("SslVpnService", "Connection state: " + connState);
    }

    public void saveConfig(String config) {
        session.saveConfiguration(config);
    }

    public void writeLog(int level, String tag, String message) {
        // level is an Android Log priority passed straight to LogService.write, so VERBOSE
        // messages are dropped and DEBUG messages reach only the file.
        LogService.getInstance().write(level, tag, message, null);
    }
}

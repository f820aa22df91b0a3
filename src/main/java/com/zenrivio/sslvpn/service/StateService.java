/*
 * Process-wide holder of the VPN session: the active Connection, resolved remote IP, accepted
 * certificate hash and in-memory credentials. initialize must run once with a context before
 * getInstance, which otherwise throws. connect and disconnect only queue ConnectTask and
 * DisconnectTask on one worker thread, so they run in call order off the caller's thread.
 * setConnectionState turns each state change into EventBus events and notifications, and
 * handleMessage reacts to incoming events, including the delayed timeout check for a stuck
 * CONNECTING state. The EULA flag is the only persisted value, kept in SharedPreferences.
 */
package com.zenrivio.sslvpn.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.zenrivio.sslvpn.R;
import com.zenrivio.sslvpn.activity.MainActivity;
import com.zenrivio.sslvpn.connection.Connection;
import com.zenrivio.sslvpn.connection.ConnectionEvent;

import java.util.Date;

/**
 * <code>StateService</code> has the information about the current state of the VPN connection. It contains the active
 * {@link Connection} if any, the remote host IP and the state of the connection as well.
 */
public class StateService implements Handler.Callback {

    private static final String PREFERENCES_KEY = "preferences";
    private static final String EULA_ACCEPTED_KEY = "eula_accepted";

    private static StateService instance;

    private final ConnectionStore connectionStore = ConnectionStore.getInstance();
    private final EventBus eventBus = EventBus.getInstance();

    private WorkerThread stateThread;
    private NotificationManager notificationManager;
    private SharedPreferences preferences;
    /**
     * Set when an auth request arrives even if no notification is posted; cleared only by
     * hideNotifications.
     */
    private boolean notificationShown = false;
    private String username;
    private String password;
    /**
     * These are package-visible so ConnectTask can write them directly from the worker thread.
     */
    Context context;
    protected Connection connection;
    String acceptedCertificateHash;
    String remoteIp;
    Intent serviceIntent;

    private StateService(Context applicationContext) {
        this.context = applicationContext;
        stateThread = new WorkerThread("StateServiceThread");
        notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registers this object as a callback; handleMessage reads message.what as a
        // ConnectionEvent ordinal.
        eventBus.createHandler(this);
        preferences = applicationContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Not synchronized; throws IllegalStateException until initialize has run.
     */
    public static StateService getInstance() {
        if (instance == null) {
            throw new IllegalStateException("StateService not initialized properly");
        }

        return instance;
    }

    /**
     * The class lock makes concurrent first calls build a single instance; later calls ignore
     * their context and return the existing one.
     */
    public static StateService initialize(Context context) {
        synchronized (StateService.class) {
            if (instance == null) {
                instance = new StateService(context);
            }
        }
        return instance;
    }

    /**
     * Null and DISCONNECTED count as inactive; every other state, even WAITING_RECONNECT or
     * CONNECTING, counts as active.
     */
    private boolean isActive(Connection connection) {
        return connection != null && connection.getState() != ConnectionState.DISCONNECTED;
    }

    /**
     * After this, isReady() stays false until both the user name and the password are set again.
     */
    final void clearCredentials() {
        username = null;
        password = null;
    }

    private void showAuthNotification() {
        // The flag is set before the state check, so it reads true even when the early return
        // posts nothing.
        notificationShown = true;
        // Needs a non-null connection; only CONFIGURED or RESTARTING lead to a notification.
        ConnectionState currState = connection.getState();
        if ((currState != ConnectionState.CONFIGURED) && (currState != ConnectionState.RESTARTING)) {
            return;
        }

        Intent activityIntent = new Intent(context, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, activityIntent, 0);

        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        String ticker = context.getString(R.string.auth_notification_title, connection.getGatewayName());

        Notification notification = new NotificationCompat.Builder(context).
                setContentTitle(ticker).
                setTicker(ticker).
                setSmallIcon(R.drawable.ic_about_to_expire).
                setLargeIcon(iconBitmap).
                setContentIntent(contentIntent).
                build();

        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // Id 100 is the auth prompt and 101 the activated notice, so showing the prompt removes
        // the notice.
        notificationManager.notify(100, notification);
        notificationManager.cancel(101); // Delete in case already present
    }

    private void hideNotifications() {
        notificationShown = false;
        notificationManager.cancel(100);
        notificationManager.cancel(101);
    }

    public void onConfigurationDeleted(long id) {
        // disconnect only queues a task, so the store deletion runs before the worker marks the
        // connection DISCONNECTED.
        if (isConfigurationActive(id)) {
            disconnect();
        }
        connectionStore.deleteConnection(id);
    }

    /**
     * Start to connect to the VPN.
     *
     * @param connection The {@link Connection} instance using which the connection done. Should not be null
     */
    public void connect(Connection connection) {
        if (connection == null) {
            LogService.error("StateService", "Connection instance cannot be null when connecting.");
            return;
        }

        // The queued DisconnectTask runs before the ConnectTask on the same worker thread, so the
        // old connection is closed before it is replaced.
        if (isConnected()) {
            disconnect();
        }

        stateThread.post(new ConnectTask(this, connection));
    }

    public void setConnectionState(ConnectionState newState) {
        LogService.debug("StateService", "setConnectionState: " + newState);
        // The bundle is built before any save below, so when a new connection reaches CONFIGURED,
        // the CONNECTION_ADDED bundle carries no configuration_id.
        Bundle bundle = new Bundle();
        if (connection != null && connection.getId() != null) {
            bundle.putLong("configuration_id", connection.getId());
        }

        // Only a real change acts; repeating the same state does nothing except for
        // AUTHENTICATING, which re-posts its event. A null connection makes the call a no-op.
        if ((connection != null) && (connection.getState() != newState)) {
            connection.setState(newState);
            switch(newState) {
            case CONFIGURED:
                // A connection without an id is stored on its first CONFIGURED and replaced by the
                // returned instance; one that has an id reports CONNECTION_CONNECTED instead.
                if (connection.getId() == null) {
                    connection = connectionStore.saveConnection(connection);
                    eventBus.postWithData(ConnectionEvent.CONNECTION_ADDED, bundle);
                } else {
                    eventBus.postWithData(ConnectionEvent.CONNECTION_CONNECTED, bundle);
                }
                connection.clearErrors();
                // The activated notification is shown only on API 21 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    showActivatedNotification();
                }
                break;
            case CONNECTING:
                eventBus.postWithData(ConnectionEvent.CONNECTION_CONNECTING, bundle);
                int connectionCheckDelay =
                    context.getResources().getInteger(R.integer.connection_check_delay);
                // Schedules a timeout: if the state is still CONNECTING when the check arrives,
                // handleMessage disconnects.
                eventBus.postDelayed(ConnectionEvent.CONNECTION_STATE_CHECK, connectionCheckDelay);
                break;
            case AUTHENTICATING:
                eventBus.postWithData(ConnectionEvent.CONNECTION_AUTHENTICATING, bundle);
                break;
            case DISCONNECTED:
                eventBus.postWithData(ConnectionEvent.CONNECTION_DISCONNECTED, bundle);
                hideNotifications();
                // Disconnecting drops the username and password, so isReady turns false.
                clearCredentials();
                break;
            case WAITING_RECONNECT:
                eventBus.postWithData(ConnectionEvent.CONNECTION_RECONNECT_WAIT, bundle);
                break;
            default:
                break;
            }

            // Every change other than into CONNECTING cancels a pending timeout check; for
            // example, CONNECTING followed by HANDSHAKING cancels it before it fires.
            if (newState != ConnectionState.CONNECTING) {
                eventBus.cancel(ConnectionEvent.CONNECTION_STATE_CHECK);
            }
        } else if ((connection != null) && (connection.getState() == ConnectionState.AUTHENTICATING)) {
            eventBus.postWithData(ConnectionEvent.CONNECTION_AUTHENTICATING, bundle);
        }
    }

    /**
     * Requires a non-null connection. Target, date and the current username are set in memory;
     * only a connection that already has an id is persisted and announced with CONNECTION_UPDATED.
     */
    public void saveConfiguration(String config) {
        LogService.info("StateService", "Saving configuration");
        connection.setTarget(config);
        connection.setDate(new Date());
        connection.setUsername(username);
        
        if (connection.getId() != null) {
            connection = connectionStore.saveConnection(connection);
            Bundle data = new Bundle();
            data.putLong("configuration_id", connection.getId());
            eventBus.postWithData(ConnectionEvent.CONNECTION_UPDATED, data);
        }

    }

    public ConnectionState getConnectionState() {
        return connection != null ? connection.getState() : ConnectionState.DISCONNECTED;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isConfigurationActive(long id) {
        if (connection != null) {
            // The Long id is unboxed against the primitive argument, so values are compared; a
            // matching connection counts only while it is not DISCONNECTED.
            if ((connection.getId() != null) && (connection.getId() == id)) {
                return isConnected();
            }
        }

        return false;
    }

    public ConnectionState getPreviousState() {
        return connection != null ? connection.getPreviousState() : ConnectionState.DISCONNECTED;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * A null stored hash never matches, not even a null argument.
     */
    public boolean isCertificateAccepted(String certificateHash) {
        return (acceptedCertificateHash != null) ? acceptedCertificateHash.equals(certificateHash) : false;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public void setAcceptedCertificateHash(String certificateHash) {
        this.acceptedCertificateHash = certificateHash;
    }

    public void disconnect() {
        // Asynchronous: the state stays unchanged until the worker thread runs the task.
        stateThread.post(new DisconnectTask(this));
    }

    void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }

    public boolean isConnected() {
        return isActive(connection);
    }

    public boolean isReady() {
        // consumePassword also nulls the password, so this becomes false once the password has
        // been read.
        return (username != null) && (password != null);
    }

    @Override
    public boolean handleMessage(Message message) {
        // message.what must be a ConnectionEvent ordinal; other values throw
        // ArrayIndexOutOfBoundsException.
        switch (ConnectionEvent.values()[message.what]) {
        case ASK_AUTH:
            showAuthNotification();
            break;
        case AUTH_AVAILABLE:
            hideNotifications();
            break;
        case CONNECTION_STATE_CHECK:
            // Fires after connection_check_delay; a connection still CONNECTING is treated as
            // failed and disconnected.
            if (connection != null && connection.getState() == ConnectionState.CONNECTING) {
                LogService.info("StateService", "Connection state check failed");
                disconnect();
            }
            break;
        default:
            break;
        }
        // Returning false lets the Handler's own handleMessage also run.
        return false;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Returns the password at most once; later calls get null until a new one is set.
     */
    public String consumePassword() {
        String password = this.password;
        this.password = null;
        return password;
    }

    /**
     * Posts id 101 without the sound and vibration defaults that the auth prompt uses, and leaves
     * notificationShown unchanged; needs a non-null connection.
     */
    void showActivatedNotification() {

        Intent activityIntent = new Intent(context, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, activityIntent, 0);

        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        String ticker = context.getString(R.string.actv_notification_title);
        String contentText = context.getString(R.string.actv_notification_info, connection.getGatewayName());

        Notification notification = new NotificationCompat.Builder(context).
        setContentTitle(ticker).
        setTicker(ticker).
        setContentText(contentText).
        setSmallIcon(R.drawable.ic_about_to_expire).
        setLargeIcon(iconBitmap).
        setContentIntent(contentIntent).
        build();

        notificationManager.notify(101, notification);
    }

    /**
     * Reflects auth requests, not the activated notice; see notificationShown.
     */
    public boolean isNotificationShown() {
        return notificationShown;
    }

    public boolean isEulaAccepted() {
        return preferences.getBoolean(EULA_ACCEPTED_KEY, false);
    }

    /**
     * apply() writes to disk in the background but updates the in-memory map at once, so
     * isEulaAccepted returns true right after.
     */
    public void acceptEula() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(EULA_ACCEPTED_KEY, true);
        editor.apply();
    }
}

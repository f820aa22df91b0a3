/*
 * Base activity that shows at most one dialog fragment at a time under the tag "dialog" and turns
 * connection events from the event bus into dialogs and toasts. onStart obtains a bus handler with
 * this activity as callback, and onStop unregisters it. handleMessage maps msg.what to a
 * ConnectionEvent and opens the auth, challenge, certificate or connecting dialog, or closes
 * dialogs on disconnect or after a connection is added. The ignoreFailure flag suppresses the
 * failure toast once a certificate dialog has been shown. While pendingConnectionId is -1, onStart
 * also restores the auth dialog and clears a stale connecting dialog.
 */
package com.zenrivio.sslvpn.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenrivio.sslvpn.R;
import com.zenrivio.sslvpn.connection.ConnectionEvent;
import com.zenrivio.sslvpn.fragment.AboutDialogFragment;
import com.zenrivio.sslvpn.fragment.AddConnectionDialogFragment;
import com.zenrivio.sslvpn.fragment.AuthDialogFragment;
import com.zenrivio.sslvpn.fragment.CertificateDialogFragment;
import com.zenrivio.sslvpn.fragment.ChallengeDialogFragment;
import com.zenrivio.sslvpn.fragment.ConnectingFragment;
import com.zenrivio.sslvpn.fragment.ConnectionActionFragment;
import com.zenrivio.sslvpn.fragment.ConnectionDetailsDialogFragment;
import com.zenrivio.sslvpn.fragment.ConnectionMenuDialog;
import com.zenrivio.sslvpn.fragment.RemoveConnectionDialogFragment;
import com.zenrivio.sslvpn.service.ConnectionState;
import com.zenrivio.sslvpn.service.EventBus;
import com.zenrivio.sslvpn.service.LogService;
import com.zenrivio.sslvpn.service.StateService;

/**
 * Base class for activities used in the application. Handles the setup of
 * dialogs, and provides access to the event bus.
 */
public abstract class BaseActivity extends Activity implements Handler.Callback {
    /**
     * The event bus.
     */
    protected final EventBus eventBus = EventBus.getInstance();
    /**
     * Provides access to the vpn connection state.
     */
    protected final StateService vpnController = StateService.getInstance();

    /**
     * Flag to suppress the connection failure toast.
     */
    private boolean ignoreFailure = false;
    /**
     * The event bus handler.
     */
    private Handler handler;

    /**
     * Pending connection id.
     */
    protected long pendingConnectionId = -1;

    /**
     * Closes whatever dialog is showing before adding the new one. As long as every dialog goes
     * through here, only one fragment carries the "dialog" tag.
     */
    private void showFragmentDialog(DialogFragment newFragment) {
        dismissCurrentDialog();

        FragmentManager fragmentManager = getFragmentManager();
        newFragment.show(fragmentManager, "dialog");

        // show() only schedules the transaction. Running it now lets an immediate
        // findFragmentByTag("dialog") find the new dialog rather than null or the old one, for
        // example in onStart, dismissConnectionDialogs or the next call here.
        fragmentManager.executePendingTransactions();
    }

    private Fragment findCurrentDialog() {
        return getFragmentManager().findFragmentByTag("dialog");
    }

    private void dismissCurrentDialog() {
        // The cast relies on the "dialog" tag being used only for DialogFragment instances, which
        // holds for every fragment this class adds.
        DialogFragment oldFragment = (DialogFragment) findCurrentDialog();

        LogService.debug("BaseActivity", "oldFragment: " + oldFragment);

        if (oldFragment != null) {
            oldFragment.dismiss();
        }
    }

    /**
     * Called on disconnect. It closes the current dialog only when it is the auth prompt or the
     * connecting dialog, so certificate, challenge and connection-management dialogs stay open.
     */
    private void dismissConnectionDialogs() {
        DialogFragment oldFragment = (DialogFragment) findCurrentDialog();

        if (oldFragment != null
                && (oldFragment instanceof AuthDialogFragment || oldFragment instanceof ConnectingFragment)) {
            oldFragment.dismiss();
        }
    }

    public void showAuthenticationDialog() {
        // Only show if we are doing stuff
        if (vpnController.isConnected()) {
            DialogFragment newFragment = new AuthDialogFragment();

            showFragmentDialog(newFragment);
        }
    }

    public void showConnectionWarningDialog(long connectionId) {
        LogService.debug("BaseActivity", "showConnectionWarningDialog");
        DialogFragment newFragment = ConnectionActionFragment.newInstance(connectionId);
        showFragmentDialog(newFragment);
    }

    public void showCertificateValidationDialog(Bundle data) {
        // Set before showing, so a later CONNECTION_DISCONNECTED without an id shows no failure
        // toast. It stays true until setIgnoreFailure(false) is called.
        this.ignoreFailure = true;
        DialogFragment newFragment = CertificateDialogFragment.newInstance(data);
        showFragmentDialog(newFragment);
    }

    public void showChallengeDialog(String message) {
        DialogFragment newFragment = ChallengeDialogFragment.newInstance(message);
        showFragmentDialog(newFragment);
    }

    public void setIgnoreFailure(boolean ignoreFailure) {
        this.ignoreFailure = ignoreFailure;
    }

    public void showAddConnectionDialog() {
        DialogFragment newFragment = new AddConnectionDialogFragment();
        showFragmentDialog(newFragment);
    }

    public void showConnectionDetailsDialog(long connectionId) {
        DialogFragment newFragment = ConnectionDetailsDialogFragment.newInstance(connectionId);
        showFragmentDialog(newFragment);
    }

    /**
     * Unlike showConnectionWarningDialog, the fragment is created without a connection id.
     */
    public void showWarningDialog() {
        DialogFragment newFragment = new ConnectionActionFragment();

        showFragmentDialog(newFragment);
    }

    public void showRemoveConnectionDialog(long connectionId) {
        DialogFragment newFragment = RemoveConnectionDialogFragment.newInstance(connectionId);
        showFragmentDialog(newFragment);
    }

    public void showConnectingDialog() {
        DialogFragment newFragment = new ConnectingFragment();
        showFragmentDialog(newFragment);
    }

    public void showItemMenuDialog(final long connectionId) {
        DialogFragment newFragment = ConnectionMenuDialog.newInstance(connectionId);

        showFragmentDialog(newFragment);
    }

    public void showAboutDialog() {
        DialogFragment newFragment = new AboutDialogFragment();

        showFragmentDialog(newFragment);
    }

    @Override
    public boolean handleMessage(Message msg) {
        Bundle data = msg.getData();
        long connectionId = data.getLong("configuration_id");
        // msg.what must be a ConnectionEvent ordinal; a value outside 0..values().length-1 throws
        // ArrayIndexOutOfBoundsException.
        ConnectionEvent event = ConnectionEvent.values()[msg.what];

        switch (event) {
            case ASK_AUTH:
                showAuthenticationDialog();
                break;
            case ASK_CHALLENGE:
                LogService.info("BaseActivity", "Requesting challenge response");
                showChallengeDialog(data.getString("challenge"));
                break;
            case ASK_CERTIFICATE_VALIDATION:
                showCertificateValidationDialog(data);
                break;
            case CONNECTION_DISCONNECTED:
                // Bundle.getLong returns 0 when "configuration_id" is absent, so 0 covers messages
                // carrying no id.
                // Only handle connection failure for connecting connection, not remote ones.
                if (connectionId == 0 && !ignoreFailure) {
                    Toast.makeText(this, R.string.connection_failed, Toast.LENGTH_SHORT).show();
                }
                dismissConnectionDialogs();
                break;
            case CONNECTION_CONNECTING:
            case CONNECTION_AUTHENTICATING:
                // The connecting dialog opens only for events without a configuration id. For
                // example, an id of 0 shows it, while an id of 7 is ignored.
                if (connectionId == 0) {
                    showConnectingDialog();
                }
                break;
            case CONNECTION_ADDED:
                // A newly added connection closes whatever dialog is open, such as the
                // add-connection dialog.
                dismissCurrentDialog();
                break;
            default:
                // Nothing to do
                break;

        }

        // Returning false tells the Handler the message was not consumed, so the Handler's own
        // handleMessage still runs after this one.
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new handler is obtained on every start. onStop unregisters it, so each start/stop pair
        // uses its own handler.
        handler = eventBus.createHandler(this);

        // MainActivity sets pendingConnectionId from a shortcut intent and calls super.onStart
        // before consuming and resetting it. So while a shortcut launch is pending, these dialog
        // restorations are skipped.
        if (this.pendingConnectionId == -1) {
            if (vpnController.isNotificationShown()) {
                FragmentManager fragmentManager = getFragmentManager();
                Fragment f = fragmentManager.findFragmentByTag("dialog");

                // Avoids opening a second auth dialog on top of one already showing.
                // showAuthenticationDialog still does nothing unless the controller reports a
                // connection.
                if (f == null || !(f instanceof AuthDialogFragment)) {
                    showAuthenticationDialog();
                }
            }

            Fragment f = findCurrentDialog();

            // A connecting dialog left over from before the activity stopped is closed once the
            // connection state is DISCONNECTED.
            if (f instanceof ConnectingFragment && vpnController.getConnectionState() == ConnectionState.DISCONNECTED) {
                dismissCurrentDialog();
            }
        }
    }

    @Override
    protected void onStop() {
        eventBus.unregister(handler);
        super.onStop();
    }
}

/*
 * Handles the authenticate button by storing the trimmed user name and the untrimmed password in
 * the shared state service, then posting AUTH_AVAILABLE on the event bus.
 */
package com.zenrivio.sslvpn.fragment;

import android.content.DialogInterface;
import android.widget.EditText;

import com.zenrivio.sslvpn.connection.ConnectionEvent;

class AuthClickListener implements DialogInterface.OnClickListener {
    final AuthDialogFragment fragment;
    final EditText passwordInput;

    AuthClickListener(AuthDialogFragment fragment, EditText passwordInput) {
        this.fragment = fragment;
        this.passwordInput = passwordInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        String username = fragment.usernameInput.getText().toString().trim();
        String secret = passwordInput.getText().toString();
        // The credentials are stored before the event is posted, so any handler of AUTH_AVAILABLE
        // already finds them.
        BaseDialogFragment.stateService.setUsername(username);
        BaseDialogFragment.stateService.setPassword(secret);
        BaseDialogFragment.eventBus.post(ConnectionEvent.AUTH_AVAILABLE);
    }
}

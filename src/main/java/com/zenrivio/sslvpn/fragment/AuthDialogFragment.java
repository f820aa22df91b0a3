/*
 * Asks for a user name and password when the connection needs authentication. The dialog is built
 * as an error dialog when the previous state was AUTHENTICATING, and the user name is filled from
 * saved state or from the current connection. On confirm both fields go to AuthClickListener, and
 * cancelling the dialog disconnects. The typed user name is saved across recreation, but the
 * password is not.
 */
package com.zenrivio.sslvpn.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zenrivio.sslvpn.R;
import com.zenrivio.sslvpn.service.ConnectionState;

public class AuthDialogFragment extends BaseDialogFragment {

    /**
     * Kept as a field so that AuthClickListener and onSaveInstanceState can read it after
     * creation.
     */
    EditText usernameInput;

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling, for example with back or a touch outside the dialog, aborts the connection
        // attempt.
        stateService.disconnect();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_auth, null);
        builder.setView(layout);
        // If the previous state is AUTHENTICATING when the dialog is built, it gets the error title
        // and the alert icon.
        if (stateService.getPreviousState() == ConnectionState.AUTHENTICATING) {
            builder.setTitle(R.string.auth_error_title);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }

        this.usernameInput = (EditText) layout.findViewById(R.id.auth_username_input);

        // A username saved across recreation takes priority over the connection's user name.
        if (savedInstanceState != null) {
            this.usernameInput.setText(savedInstanceState.getString("username"));
        }
        else if (stateService.getConnection() != null) {
            this.usernameInput.setText(stateService.getConnection().getUsername());
        }

        EditText passwordInput = (EditText) layout.findViewById(R.id.auth_password_input);
        // When a user name is already filled in, focus moves to the password field so the user can
        // type it directly.
        if (this.usernameInput.getText() != null && !this.usernameInput.getText().toString().equals(""))
            passwordInput.requestFocus();

        builder.setPositiveButton(R.string.auth_authenticate, new AuthClickListener(this,
                passwordInput));

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("username", this.usernameInput.getText().toString());
        super.onSaveInstanceState(outState);
    }
}

/*
 * Shows the dialog where the user enters a gateway address and port, with a watcher on each field
 * that clears its error while the user types. The positive button's real handler is attached only
 * after the dialog is shown, through AddConnectionShowListener, and that handler drives validation
 * and resolution.
 */
package com.zenrivio.sslvpn.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zenrivio.sslvpn.R;
import com.zenrivio.sslvpn.connection.Connection;

public class AddConnectionDialogFragment extends BaseDialogFragment {

  /**
   * Kept so that the show listener can fetch the positive button and the resolve task can dismiss
   * the dialog.
   */
  AlertDialog dialog;

  /**
   * Create the dialog for entering the gateway address and port; the input is
   * validated when the next button is pressed.
   */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    LayoutInflater inflater = getActivity().getLayoutInflater();
    View layout = inflater.inflate(R.layout.dialog_add, null);
    builder.setView(layout);
    // The null listener is replaced once the dialog shows, so a press that fails validation does
    // not close the dialog.
    builder.setPositiveButton(R.string.add_next, null);
    dialog = builder.create();

    EditText hostInput = (EditText) layout.findViewById(R.id.add_address_input);
    hostInput.addTextChangedListener(new AddressErrorWatcher(this, hostInput));

    EditText portInput = (EditText) layout.findViewById(R.id.add_port_input);
    portInput.addTextChangedListener(new PortErrorWatcher(this, portInput));

    Connection currentConnection = stateService.getConnection();
    if (currentConnection != null && currentConnection.hasNoTarget()) {
      hostInput.setText(currentConnection.getHost());
      portInput.setText("" + currentConnection.getPort());
    }

    dialog.setOnShowListener(new AddConnectionShowListener(this, hostInput, portInput));
    return dialog;
  }
}

/*
 * Once the add dialog is on screen, replaces its positive button's click handler with
 * AddConnectionClickListener, which keeps the dialog open while the input is invalid.
 */
package com.zenrivio.sslvpn.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

class AddConnectionShowListener implements DialogInterface.OnShowListener {

  final AddConnectionDialogFragment fragment;
  final EditText addressInput;
  final EditText portInput;

  AddConnectionShowListener(AddConnectionDialogFragment fragment, EditText addressInput,
      EditText portInput) {
    this.fragment = fragment;
    this.addressInput = addressInput;
    this.portInput = portInput;
  }

  @Override
  public void onShow(DialogInterface dialogInterface) {
    // The button exists only after the dialog is shown, so this lookup cannot be done in
    // onCreateDialog.
    Button button = fragment.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    button.setOnClickListener(new AddConnectionClickListener(this));
  }
}

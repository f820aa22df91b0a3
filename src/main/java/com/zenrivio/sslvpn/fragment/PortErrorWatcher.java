package com.zenrivio.sslvpn.fragment;

import android.text.Editable;
import android.widget.EditText;

/**
 * Clears the port error on any edit, as AddressErrorWatcher does for the address.
 */
class PortErrorWatcher extends DialogTextWatcher {

  final AddConnectionDialogFragment dialog;
  final EditText input;

  PortErrorWatcher(AddConnectionDialogFragment dialog, EditText input) {
    super(dialog);
    this.dialog = dialog;
    this.input = input;
  }

  @Override
  public void afterTextChanged(Editable s) {
    input.setError(null);
  }
}

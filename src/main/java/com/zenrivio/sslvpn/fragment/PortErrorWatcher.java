/*
 * Clears the port field's error marker on every edit, so a validation message disappears as soon
 * as the user changes the number.
 */
package com.zenrivio.sslvpn.fragment;

import android.text.Editable;
import android.widget.EditText;

class PortErrorWatcher extends DialogTextWatcher {

  final AddConnectionDialogFragment fragment;
  final EditText input;

  PortErrorWatcher(AddConnectionDialogFragment fragment, EditText input) {
    super(fragment);
    this.fragment = fragment;
    this.input = input;
  }

  @Override
  public void afterTextChanged(Editable s) {
    input.setError(null);
  }
}

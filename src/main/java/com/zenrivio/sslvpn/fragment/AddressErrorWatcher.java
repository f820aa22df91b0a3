/*
 * Clears the address field's error marker on every edit, so a message set by validation or by a
 * failed resolution disappears once the user changes the text.
 */
package com.zenrivio.sslvpn.fragment;

import android.text.Editable;
import android.widget.EditText;

class AddressErrorWatcher extends DialogTextWatcher {

  final AddConnectionDialogFragment fragment;
  final EditText input;

  AddressErrorWatcher(AddConnectionDialogFragment fragment, EditText input) {
    super(fragment);
    this.fragment = fragment;
    this.input = input;
  }

  @Override
  public void afterTextChanged(Editable s) {
    input.setError(null);
  }
}

package com.zenrivio.sslvpn.fragment;

import android.text.TextWatcher;

/**
 * Base of the field watchers of a dialog fragment. Only afterTextChanged is left to the
 * subclasses.
 */
abstract class DialogTextWatcher implements TextWatcher {

  DialogTextWatcher(BaseDialogFragment fragment) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }
}

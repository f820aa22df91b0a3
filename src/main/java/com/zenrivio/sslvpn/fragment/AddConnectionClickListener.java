/*
 * Validates the host and port typed into the add-connection dialog when its positive button is
 * pressed, and sets an inline error on each bad field. Only when both fields pass does it hand
 * them to the shared worker thread for name resolution.
 */
package com.zenrivio.sslvpn.fragment;

import android.view.View;

import com.zenrivio.sslvpn.R;

class AddConnectionClickListener implements View.OnClickListener {

  final AddConnectionShowListener listener;

  AddConnectionClickListener(AddConnectionShowListener listener) {
    this.listener = listener;
  }

  @Override
  public void onClick(View view) {
    // Validate Host
    String host = listener.addressInput.getText().toString().trim();
    boolean valid = true;
    // A host that is empty after trimming is rejected, so whitespace-only input such as "  "
    // counts as empty.
    if (host == null || host.equals("")) {
      listener.addressInput.setError(listener.fragment.getString(R.string.add_address_error));
      valid = false;
    }

    String portStr = listener.portInput.getText().toString();
    int port = 0;
    // Validate Port
    try {
      // Non-numeric or empty text throws NumberFormatException and gets the same error as an
      // out-of-range value such as 0 or 70000.
      port = Integer.parseInt(portStr);
      if (port < 1 || port > 65535) {
        listener.portInput.setError(listener.fragment.getString(R.string.add_port_error));
        valid = false;
      }
    } catch (NumberFormatException nfe) {
      listener.portInput.setError(listener.fragment.getString(R.string.add_port_error));
      valid = false;
    }

    // Host and Port are valid
    if (valid) {
      BaseDialogFragment.workerThread.post(new HostResolveTask(this, host, port));
    }
  }
}

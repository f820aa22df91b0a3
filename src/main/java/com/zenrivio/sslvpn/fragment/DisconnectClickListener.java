/*
 * Confirms a switch of connection. It disconnects the current connection, then connects the saved
 * connection whose id is in the fragment's arguments, or opens the add-connection dialog when the
 * fragment has no arguments.
 */
package com.zenrivio.sslvpn.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

class DisconnectClickListener implements DialogInterface.OnClickListener {
  final ConnectionActionFragment fragment;

  DisconnectClickListener(ConnectionActionFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    BaseDialogFragment.stateService.disconnect();
    Bundle bundleArgs = fragment.getArguments();
    if (bundleArgs != null) {
      long configId = bundleArgs.getLong("connection_id");
      fragment.mainActivity.connectById(configId);
    } else {
      fragment.mainActivity.showAddConnectionDialog();
    }
  }
}

package com.zenrivio.sslvpn.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.zenrivio.sslvpn.R;

/**
 * Warns that another connection is active. Continue disconnects it; with a connection id in the
 * arguments that connection is then opened, without one the add dialog follows.
 */
public class ConnectionActionFragment extends BaseDialogFragment {

  public static ConnectionActionFragment newInstance(long connectionId) {
    Bundle bundleArgs = new Bundle();
    bundleArgs.putLong("connection_id", connectionId);
    ConnectionActionFragment fragment = new ConnectionActionFragment();
    fragment.setArguments(bundleArgs);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(R.string.connection_action_message);
    builder.setPositiveButton(R.string.general_continue, new DisconnectClickListener(this));
    builder.setNegativeButton(R.string.general_cancel, null);
    return builder.create();
  }
}

package com.zenrivio.sslvpn.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zenrivio.sslvpn.R;

/**
 * Progress dialog shown while a new connection is being set up.
 */
public class ConnectingFragment extends BaseDialogFragment {

  /**
   * Cancelling ends the connection attempt, as the other prompts do.
   */
  @Override
  public void onCancel(DialogInterface dialog) {
    stateService.disconnect();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    ProgressDialog dialog = new ProgressDialog(getActivity());
    dialog.setIndeterminate(true);
    dialog.setMessage(getString(R.string.connecting_message));
    return dialog;
  }
}

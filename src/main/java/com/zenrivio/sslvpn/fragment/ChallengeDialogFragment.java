/*
 * Shows a challenge text taken from the argument bundle, with an input for the reply. Pressing
 * send hands the reply to ChallengeSendListener, and cancelling the dialog disconnects.
 */
package com.zenrivio.sslvpn.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenrivio.sslvpn.R;

public class ChallengeDialogFragment extends BaseDialogFragment {

  /**
   * Stores the challenge under "challenge" so that it survives fragment recreation through the
   * arguments bundle.
   */
  public static ChallengeDialogFragment newInstance(String challenge) {
    Bundle bundleArgs = new Bundle();
    bundleArgs.putString("challenge", challenge);
    ChallengeDialogFragment fragment = new ChallengeDialogFragment();
    fragment.setArguments(bundleArgs);
    return fragment;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    stateService.disconnect();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    Bundle bundleArgs = getArguments();
    String challenge = bundleArgs.getString("challenge");

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    LayoutInflater inflater = this.getActivity().getLayoutInflater();

    View layout = inflater.inflate(R.layout.dialog_challenge, null);
    builder.setView(layout);

    ((TextView) layout.findViewById(R.id.challenge_field)).setText(challenge);
    // The listener receives the inflated layout so it can read the reply field when the button is
    // pressed.
    builder.setPositiveButton(R.string.challenge_send, new ChallengeSendListener(this, layout));

    return builder.create();
  }
}

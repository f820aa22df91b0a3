/*
 * Reads the user's reply to a challenge and posts it on the event bus as CHALLENGE_AVAILABLE,
 * carried in a bundle under the key "response".
 */
package com.zenrivio.sslvpn.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenrivio.sslvpn.R;
import com.zenrivio.sslvpn.connection.ConnectionEvent;

class ChallengeSendListener implements DialogInterface.OnClickListener {
  final ChallengeDialogFragment fragment;
  final View view;

  ChallengeSendListener(ChallengeDialogFragment fragment, View view) {
    this.fragment = fragment;
    this.view = view;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The reply is taken verbatim, without the trimming the auth dialog applies to the user name.
    String responseToken = ((EditText) view.findViewById(R.id.challenge_input)).getText()
        .toString();
    Bundle bundle = new Bundle();
    bundle.putString("response", responseToken);
    BaseDialogFragment.eventBus.postWithData(ConnectionEvent.CHALLENGE_AVAILABLE, bundle);
  }
}

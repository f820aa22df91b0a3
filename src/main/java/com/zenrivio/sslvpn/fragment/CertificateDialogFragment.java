/*
 * Shows a server certificate's subject and SHA-1 fingerprint, both passed in the argument bundle,
 * and lets the user accept or reject it. Accepting records the fingerprint and posts validation,
 * while rejecting or cancelling disconnects. Dismissing the dialog by any path resets the
 * activity's failure-ignore flag.
 */
package com.zenrivio.sslvpn.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenrivio.sslvpn.R;

public class CertificateDialogFragment extends BaseDialogFragment {

  /**
   * The bundle must carry the strings "subject" and "sha1hash", which onCreateDialog reads back.
   */
  public static CertificateDialogFragment newInstance(Bundle args) {
    CertificateDialogFragment fragment = new CertificateDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    stateService.disconnect();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle bundleArgs = getArguments();
    String subject = bundleArgs.getString("subject");
    String fingerPrint = bundleArgs.getString("sha1hash");

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    LayoutInflater inflater = this.getActivity().getLayoutInflater();

    View layout = inflater.inflate(R.layout.dialog_cert, null);
    builder.setView(layout);

    builder.setTitle(R.string.cert_dialog_title);

    ((TextView) layout.findViewById(R.id.cert_subject_field)).setText(subject);
    // Inserts a zero-width space entity after each colon so the long fingerprint can wrap at
    // colons, for example "AB:CD" becomes "AB:" plus an invisible break point plus "CD". The
    // accept listener receives the raw fingerprint, not this display text.
    Spanned digest = Html.fromHtml(fingerPrint.replace(":", ":&#8203;"));
    ((TextView) layout.findViewById(R.id.cert_sha1_field)).setText(digest);

    builder.setPositiveButton(R.string.cert_confirm,
        new CertificateAcceptListener(this, fingerPrint));
    builder.setNegativeButton(R.string.general_reject, new CertificateRejectListener(this));

    return builder.create();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    mainActivity.setIgnoreFailure(false);
  }

}

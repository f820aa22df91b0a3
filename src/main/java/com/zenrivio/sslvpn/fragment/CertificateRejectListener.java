/*
 * Handles the reject button of the certificate dialog by disconnecting through the shared state
 * service and logging the choice under the dialog's tag.
 */
package com.zenrivio.sslvpn.fragment;

import android.content.DialogInterface;

import com.zenrivio.sslvpn.service.LogService;

class CertificateRejectListener implements DialogInterface.OnClickListener {
  final CertificateDialogFragment fragment;

  CertificateRejectListener(CertificateDialogFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    BaseDialogFragment.stateService.disconnect();
    LogService.debug("CertificateDialogFragment","User rejected certificate");
  }
}

/*
 * Runs when the user trusts the shown certificate: it records the certificate's fingerprint as
 * accepted in the state service, posts CERTIFICATE_VALIDATED and logs the choice.
 */
package com.zenrivio.sslvpn.fragment;

import android.content.DialogInterface;

import com.zenrivio.sslvpn.connection.ConnectionEvent;
import com.zenrivio.sslvpn.service.LogService;

class CertificateAcceptListener implements DialogInterface.OnClickListener {
  final CertificateDialogFragment fragment;
  final String certHash;

  CertificateAcceptListener(CertificateDialogFragment fragment, String certHash) {
    this.fragment = fragment;
    this.certHash = certHash;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The hash is saved before the event is posted, so handlers of CERTIFICATE_VALIDATED can
    // compare against it.
    BaseDialogFragment.stateService.setAcceptedCertificateHash(certHash);
    BaseDialogFragment.eventBus.post(ConnectionEvent.CERTIFICATE_VALIDATED);
    LogService.debug("CertificateDialogFragment", "User accepted certificate");
  }
}

/*
 * Opens the license screen as a new activity when the license title in the about dialog is tapped,
 * using the fragment's host activity as the intent's context.
 */
package com.zenrivio.sslvpn.fragment;

import android.content.Intent;
import android.view.View;

import com.zenrivio.sslvpn.activity.LicenseActivity;

class LicenseClickListener implements View.OnClickListener {

  final AboutDialogFragment fragment;

  LicenseClickListener(AboutDialogFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    Intent intent = new Intent(fragment.mainActivity, LicenseActivity.class);
    fragment.startActivity(intent);
  }
}

package com.zenrivio.sslvpn.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenrivio.sslvpn.R;

public class AboutDialogFragment extends BaseDialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    LayoutInflater inflater = getActivity().getLayoutInflater();
    View layout = inflater.inflate(R.layout.dialog_about, null);
    builder.setView(layout);

    TextView versionText = (TextView) layout.findViewById(R.id.about_version);
    versionText.setText(getString(R.string.about_version, "1.0.1.1009"));

    TextView copyrightText = (TextView) layout.findViewById(R.id.about_copyright);
    copyrightText.setText(getString(R.string.about_copyright, "2015"));

    TextView licenseTitleText = (TextView) layout.findViewById(R.id.about_license_title);
    // The listener keeps this fragment so it can reach the host activity when it starts the
    // license screen.
    licenseTitleText.setOnClickListener(new LicenseClickListener(this));

    return builder.create();
  }

}

/*
 * Shows a read-only dialog with a saved connection's gateway name and its list of server
 * endpoints. The connection id travels in the arguments bundle, and onCreateDialog looks the
 * connection up in ConnectionStore and renders each endpoint as a hostname:port line. The single
 * OK button only closes the dialog.
 */
package com.zenrivio.sslvpn.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenrivio.sslvpn.R;
import com.zenrivio.sslvpn.connection.Connection;
import com.zenrivio.sslvpn.connection.ServerEndpoint;
import com.zenrivio.sslvpn.service.ConnectionStore;

/**
 * Connection details Dialog fragment
 */

public class ConnectionDetailsDialogFragment extends BaseDialogFragment {

    /**
     * The id is stored as a long under "connection_id", the key that onCreateDialog reads back.
     */
    public static ConnectionDetailsDialogFragment newInstance(long configId) {
        Bundle bundleArgs = new Bundle();
        bundleArgs.putLong("connection_id", configId);
        ConnectionDetailsDialogFragment fragment = new ConnectionDetailsDialogFragment();
        fragment.setArguments(bundleArgs);
        return fragment;
    }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle bundleArgs = getArguments();
    long configId = bundleArgs.getLong("connection_id");
    // The result is used without a null check, so the id must belong to a stored connection.
    Connection connection = ConnectionStore.getInstance().findById(configId);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    LayoutInflater inflater = this.getActivity().getLayoutInflater();

    View layout = inflater.inflate(R.layout.dialog_details, null);
    builder.setView(layout);

    TextView gatewayNameText = (TextView) layout.findViewById(R.id.details_gateway_name);
    gatewayNameText.setText(connection.getGatewayName());

    TextView peerListText = (TextView) layout.findViewById(R.id.details_peers);
    String peerText = "";
    // One "hostname:port" line per endpoint, each ending in a newline. For example, two endpoints
    // give "a:443\nb:8443\n", and no endpoints leave the field empty.
    for (ServerEndpoint endpoint : connection.getGatewayEntries()) {
      peerText += endpoint.getHostname() + ":" + endpoint.getPort() + "\n";
    }

    peerListText.setText(peerText);

    // A null listener means the button simply closes the dialog.
    builder.setPositiveButton(R.string.general_ok, null);

    return builder.create();
  }
}

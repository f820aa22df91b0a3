/*
 * Asks the user to confirm removing a saved connection whose id travels in the arguments bundle.
 * onCreateDialog looks the connection up in ConnectionStore, puts its gateway name in the alert
 * title and lists its endpoints. The remove button hands the id to RemoveConnectionClickListener,
 * while cancel just closes the dialog.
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
 * Connection remove Dialog fragment
 */

public class RemoveConnectionDialogFragment extends BaseDialogFragment {

    /**
     * The id is stored as a long under "connection_id", the same key the details dialog uses.
     */
    public static RemoveConnectionDialogFragment newInstance(long configId) {
        Bundle bundleArgs = new Bundle();
        bundleArgs.putLong("connection_id", configId);
        RemoveConnectionDialogFragment fragment = new RemoveConnectionDialogFragment();
        fragment.setArguments(bundleArgs);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundleArgs = getArguments();
        long configId = bundleArgs.getLong("connection_id");
        // The connection is dereferenced right away for its name, so the id must still be in the
        // store.
        Connection connection = ConnectionStore.getInstance().findById(configId);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.remove_header, connection.getGatewayName()));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        LayoutInflater inflater = this.getActivity().getLayoutInflater();

        View layout = inflater.inflate(R.layout.dialog_remove, null);
        builder.setView(layout);

        TextView peerListText = (TextView) layout.findViewById(R.id.delete_peers);
        String peerText = "";
        // Same listing as the details dialog: one "hostname:port" line per endpoint, and an empty
        // field when there are none.
        for (ServerEndpoint endpoint : connection.getGatewayEntries()) {
          peerText += endpoint.getHostname() + ":" + endpoint.getPort() + "\n";
        }

        peerListText.setText(peerText);

        // The listener receives the id rather than the connection, since it only needs to report
        // which connection to delete.
        builder.setPositiveButton(R.string.remove_button,
            new RemoveConnectionClickListener(this, configId));
        builder.setNegativeButton(R.string.general_cancel, null);

        return builder.create();
    }
}

/*
 * Builds the action menu for one connection. newInstance stores the id in the fragment arguments,
 * so it is kept when the fragment is re-created. onCreateDialog reads the id back and asks the
 * state service whether that configuration is active. It then picks a matching item array and
 * click listener.
 */
package com.zenrivio.sslvpn.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.zenrivio.sslvpn.R;

public class ConnectionMenuDialog extends BaseDialogFragment {

    public static ConnectionMenuDialog newInstance( long configurationId ) {
        Bundle data = new Bundle();
        data.putLong( "connection_id", configurationId );
        ConnectionMenuDialog dialog = new ConnectionMenuDialog();
        dialog.setArguments( data );
        return dialog;
    }

    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        Bundle data = getArguments();
        long configurationId = data.getLong( "connection_id" );
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        // Each array goes with the listener whose switch maps that array's indices, so the two
        // must change together.
        if( stateService.isConfigurationActive( configurationId ) ) {
            builder.setItems( R.array.connected_actions, new ConnectedActionsClickListener( this, configurationId ) );
        }
        else {
            builder.setItems( R.array.not_connected_actions, new NotConnectedActionsClickListener( this, configurationId ) );
        }
        return builder.create();
    }
}

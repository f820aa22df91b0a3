package com.zenrivio.sslvpn.fragment;

import android.content.DialogInterface;

class ConnectedActionsClickListener implements DialogInterface.OnClickListener {
    final ConnectionMenuDialog dialog;
    final long connectionId;

    ConnectedActionsClickListener( ConnectionMenuDialog dialog, long connectionId ) {
        this.dialog = dialog;
        this.connectionId = connectionId;
    }

    public void onClick( DialogInterface dialog, int which ) {
        // Indices follow the order of R.array.connected_actions. Reordering that array changes
        // which action runs. disconnect takes no id.
        switch( which ) {
            case 0:
                this.dialog.mainActivity.showConnectionDetailsDialog( connectionId );
                break;
            case 1:
                BaseDialogFragment.stateService.disconnect();
                break;
            case 2:
                this.dialog.mainActivity.showRemoveConnectionDialog( connectionId );
                break;
        }
    }
}

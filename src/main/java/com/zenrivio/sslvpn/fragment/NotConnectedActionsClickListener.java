package com.zenrivio.sslvpn.fragment;

import android.content.DialogInterface;

class NotConnectedActionsClickListener implements DialogInterface.OnClickListener {
    final ConnectionMenuDialog dialog;
    final long connectionId;

    NotConnectedActionsClickListener( ConnectionMenuDialog dialog, long connectionId ) {
        this.dialog = dialog;
        this.connectionId = connectionId;
    }

    public void onClick( DialogInterface dialog, int which ) {
        // Indices follow R.array.not_connected_actions: 0 view, 1 add shortcut, 2 connect, 3 delete. Any
        // other index is ignored.
        switch( which ) {
            case 0:
            this.dialog.mainActivity.showConnectionDetailsDialog( connectionId );
            break;
            case 1:
            this.dialog.mainActivity.addShortcut( connectionId );
            break;
            case 2:
            this.dialog.mainActivity.openConnection( connectionId );
            break;
            case 3:
            this.dialog.mainActivity.showRemoveConnectionDialog( connectionId );
            break;
        }
    }
}

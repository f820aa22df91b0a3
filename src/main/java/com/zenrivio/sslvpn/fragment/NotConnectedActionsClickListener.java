/*
 * Handles a tap in the menu shown for a connection that is not active. It forwards the chosen
 * action and the connection id to the host activity.
 */
package com.zenrivio.sslvpn.fragment;

import android.content.DialogInterface;

class NotConnectedActionsClickListener implements DialogInterface.OnClickListener {
    final ConnectionMenuDialog fragment;
    final long connectionId;

    NotConnectedActionsClickListener( ConnectionMenuDialog fragment, long connectionId ) {
        this.fragment = fragment;
        this.connectionId = connectionId;
    }

    public void onClick( DialogInterface dialog, int which ) {
        // Indices follow R.array.not_connected_actions: 0 view, 1 add shortcut, 2 connect, 3 delete. Any
        // other index is ignored.
        switch( which ) {
            case 0:
            fragment.mainActivity.showConnectionDetailsDialog( connectionId );
            break;
            case 1:
            fragment.mainActivity.addShortcut( connectionId );
            break;
            case 2:
            // Connecting goes through the same activity method that ItemClickListener uses when a
            // row is tapped.
            fragment.mainActivity.openConnection( connectionId );
            break;
            case 3:
            fragment.mainActivity.showRemoveConnectionDialog( connectionId );
            break;
        }
    }
}

/*
 * Handles a tap in the menu shown for the active connection. It turns the chosen item index into
 * an action on the host activity or on the shared state service.
 */
package com.zenrivio.sslvpn.fragment;

import android.content.DialogInterface;

class ConnectedActionsClickListener implements DialogInterface.OnClickListener {
    final ConnectionMenuDialog fragment;
    final long connectionId;

    ConnectedActionsClickListener( ConnectionMenuDialog fragment, long connectionId ) {
        this.fragment = fragment;
        this.connectionId = connectionId;
    }

    public void onClick( DialogInterface dialog, int which ) {
        // Indices follow R.array.connected_actions, the array ConnectionMenuDialog pairs with this
        // listener: 0 shows details, 1 disconnects the current session, and 2 asks to remove the
        // connection. Any other index does nothing.
        switch( which ) {
            case 0:
                fragment.mainActivity.showConnectionDetailsDialog( connectionId );
                break;
            case 1:
                BaseDialogFragment.stateService.disconnect();
                break;
            case 2:
                fragment.mainActivity.showRemoveConnectionDialog( connectionId );
                break;
        }
    }
}

/*
 * Confirms deletion of a saved connection: it first asks the main activity to remove the
 * connection's shortcut, then tells the state service that the configuration with this id was
 * deleted.
 */
package com.zenrivio.sslvpn.fragment;

import android.content.DialogInterface;

class RemoveConnectionClickListener implements DialogInterface.OnClickListener {
    final RemoveConnectionDialogFragment fragment;
    final long connectionId;

    RemoveConnectionClickListener(RemoveConnectionDialogFragment fragment, long configId) {
        this.fragment = fragment;
        this.connectionId = configId;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        fragment.mainActivity.removeShortcut(connectionId);
        BaseDialogFragment.stateService.onConfigurationDeleted(connectionId);
    }
}

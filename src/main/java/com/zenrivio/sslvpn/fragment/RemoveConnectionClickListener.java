package com.zenrivio.sslvpn.fragment;

import android.content.DialogInterface;

class RemoveConnectionClickListener implements DialogInterface.OnClickListener {
    final RemoveConnectionDialogFragment dialog;
    final long connectionId;

    RemoveConnectionClickListener(RemoveConnectionDialogFragment dialog, long configId) {
        this.dialog = dialog;
        this.connectionId = configId;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The shortcut is removed first, then the store is told the configuration is deleted. Both
        // steps use the same id.
        dialog.mainActivity.removeShortcut(connectionId);
        BaseDialogFragment.stateService.onConfigurationDeleted(connectionId);
    }
}

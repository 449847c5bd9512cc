/*
 * Save button for sync setup: stores the credentials first, then refreshes the host, then closes
 * the dialog.
 */
package com.telvelin.everytask.ui.dialogs;

import android.view.View;

class SyncSaveClickListener implements View.OnClickListener {
    final SyncSetupDialog dialog;
    SyncSaveClickListener(final SyncSetupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        dialog.saveCredentials();
        dialog.listener.onRefresh();
        dialog.dismiss();
    }
}

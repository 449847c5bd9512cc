/*
 * Closes the sync setup dialog without calling saveCredentials, so edits to the fields are
 * discarded.
 */
package com.telvelin.everytask.ui.dialogs;

import android.view.View;

class SyncSetupCancelListener implements View.OnClickListener {
    final SyncSetupDialog dialog;
    SyncSetupCancelListener(SyncSetupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        dialog.dismiss();
    }
}

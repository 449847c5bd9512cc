/*
 * Closes the date and time dialog it was built with; it never calls saveDateValues or the host's
 * refresh callback.
 */
package com.telvelin.everytask.ui.dialogs;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final DateTimeDialogFragment dialog;
    DismissClickListener(DateTimeDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // don't save values; just dismiss the dialog
        dialog.dismiss();
    }
}

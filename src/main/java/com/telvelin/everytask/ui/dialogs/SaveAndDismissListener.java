/*
 * Save button for the date and time dialog: saveDateValues writes first, the host refreshes, then
 * the dialog closes.
 */
package com.telvelin.everytask.ui.dialogs;

import android.view.View;

class SaveAndDismissListener implements View.OnClickListener {
    final DateTimeDialogFragment dialog;
    SaveAndDismissListener(DateTimeDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.saveDateValues();
        dialog.listener.onRefresh();
        dialog.dismiss();
    }
}

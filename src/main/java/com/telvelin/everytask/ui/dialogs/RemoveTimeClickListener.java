/*
 * Clears the dialog's time flag and then redraws its time text, so the shown time matches the
 * cleared state.
 */
package com.telvelin.everytask.ui.dialogs;

import android.view.View;

class RemoveTimeClickListener implements View.OnClickListener {
    final DateTimeDialogFragment dialog;

    RemoveTimeClickListener(DateTimeDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.timePresent = false;
        dialog.refreshTimeText();
    }
}

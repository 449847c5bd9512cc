/*
 * On click, opens the time picker with key 0, but only once the date and time dialog's hasDate is
 * set.
 */
package com.telvelin.everytask.ui.dialogs;

import android.view.View;

class OpenTimePickerListener implements View.OnClickListener {
    final DateTimeDialogFragment dialog;
    OpenTimePickerListener(DateTimeDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.hasDate) {
            TimePickerDialog.show(dialog.getFragmentManager(), 0L);
        }
    }
}

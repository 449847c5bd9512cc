package com.telvelin.everytask.ui.dialogs;

import android.view.View;

/**
 * Opens the simple list dialog with key 0 on the date dialog's fragment manager.
 */
class OpenContextPickerListener implements View.OnClickListener {
    final DateTimeDialogFragment dialog;
    OpenContextPickerListener(DateTimeDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        SimpleListDialogFragment.showSimpleListDialog(0, dialog.getFragmentManager());
    }
}

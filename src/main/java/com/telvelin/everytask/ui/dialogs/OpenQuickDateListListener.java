/*
 * On click, opens the simple list dialog with key 0, using the fragment manager of the date and
 * time dialog.
 */
package com.telvelin.everytask.ui.dialogs;

import android.view.View;

class OpenQuickDateListListener implements View.OnClickListener {
    final DateTimeDialogFragment dialog;
    OpenQuickDateListListener(DateTimeDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        SimpleListDialogFragment.showSimpleListDialog(0, dialog.getFragmentManager());
    }
}

package com.telvelin.everytask.ui.dialogs;

import android.view.View;

/**
 * The cancel button for the sync setup dialog; it closes without saving anything.
 */
class CancelClickListener2 implements View.OnClickListener {
    final SyncSetupDialog dialog;
    CancelClickListener2(SyncSetupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        dialog.dismiss();
    }
}

/*
 * Positive-button handler for the validation alert; its click does nothing, and the alert closes
 * as standard dialog buttons do.
 */
package com.telvelin.everytask.ui.dialogs;

import android.content.DialogInterface;

class OkDialogListener implements DialogInterface.OnClickListener {
    final SyncCreateUserOkListener owner;
    OkDialogListener(final SyncCreateUserOkListener owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // just dismiss
    }
    
}

/*
 * Closes the sync setup dialog, then opens the account-creation dialog through the same fragment
 * manager.
 */
package com.telvelin.everytask.ui.dialogs;

import android.view.View;

class SyncSignupClickListener implements View.OnClickListener {
    final SyncSetupDialog dialog;
    SyncSignupClickListener(SyncSetupDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        dialog.dismiss();
        SyncCreateUserDialog.showSyncCreateUserDialog(dialog.getFragmentManager());
    }
    
}

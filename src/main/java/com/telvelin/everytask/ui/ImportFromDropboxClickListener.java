/*
 * Click handler that asks the owning activity to show its managed dialog with id 6, which the
 * activity builds in onCreateDialog.
 */
package com.telvelin.everytask.ui;

import android.view.View;

class ImportFromDropboxClickListener implements View.OnClickListener {
    final BackupDeleteActivity activity;

    ImportFromDropboxClickListener(BackupDeleteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showDialog(6);
    }
}

/*
 * Click handler that asks the owning activity to show its managed dialog with id 1, which the
 * activity builds in onCreateDialog.
 */
package com.telvelin.everytask.ui;

import android.view.View;

class ImportFromSdClickListener implements View.OnClickListener {
    final BackupDeleteActivity activity;

    ImportFromSdClickListener(BackupDeleteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showDialog(1);
    }
}

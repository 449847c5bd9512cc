/*
 * Dialog button handler that stores a new DropboxBackupTask in the activity's importTask field and
 * executes it only when startSyncTask returns true. No external-storage check is made before
 * starting.
 */
package com.telvelin.everytask.ui;

import android.content.DialogInterface;

class DropboxBackupConfirmListener implements DialogInterface.OnClickListener {
    final BackupDeleteActivity activity;

    DropboxBackupConfirmListener(BackupDeleteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.importTask = new DropboxBackupTask(this.activity);
        if (this.activity.startSyncTask(this.activity.importTask)) {
            this.activity.importTask.execute(new Void[0]);
        }
    }
}

/*
 * Dialog button handler that stores a new DropboxBackupTask in the activity's backupTask field and
 * executes it only when registerTask returns true. No external-storage check is made before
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
        this.activity.backupTask = new DropboxBackupTask(this.activity);
        if (this.activity.registerTask(this.activity.backupTask)) {
            this.activity.backupTask.execute(new Void[0]);
        }
    }
}

/*
 * Dialog button handler that starts an import from the linked Dropbox account. It stores a
 * DropboxImportTask in the activity's importTask field and runs it when registerTask allows. It
 * first requires external storage to be mounted and otherwise shows the import_failed_nosd toast.
 */
package com.telvelin.everytask.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.telvelin.everytask.R;
import com.telvelin.everytask.util.StorageUtils;

class DropboxImportConfirmListener implements DialogInterface.OnClickListener {
    final BackupDeleteActivity activity;

    DropboxImportConfirmListener(BackupDeleteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (StorageUtils.isExternalStorageMounted()) {
            this.activity.importTask = new DropboxImportTask(this.activity);
            // On a false return, the task is created and stored but never executed.
            if (this.activity.registerTask(this.activity.importTask)) {
                this.activity.importTask.execute(new Void[0]);
            }
        }
        else {
            Toast.makeText(this.activity, this.activity.getString(R.string.import_failed_nosd), Toast.LENGTH_SHORT).show();
        }
    }
}

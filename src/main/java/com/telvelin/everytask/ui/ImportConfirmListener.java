/*
 * Dialog button handler that starts a local import. When external storage is mounted, it stores a
 * new LocalImportTask in the activity's importTask field and runs it. Otherwise it shows a short
 * toast saying there is no storage.
 */
package com.telvelin.everytask.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.telvelin.everytask.R;
import com.telvelin.everytask.util.StorageUtils;

class ImportConfirmListener implements DialogInterface.OnClickListener {
    final BackupDeleteActivity activity;

    ImportConfirmListener(BackupDeleteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (StorageUtils.isExternalStorageMounted()) {
            this.activity.importTask = new LocalImportTask(this.activity);
            // registerTask decides whether the task may start. On false, the task stays in the
            // field but is never executed.
            if (this.activity.registerTask(this.activity.importTask)) {
                this.activity.importTask.execute(new Void[0]);
            }
        }
        else {
            Toast.makeText(this.activity, this.activity.getString(R.string.import_failed_nosd), Toast.LENGTH_SHORT).show();
        }
    }
}

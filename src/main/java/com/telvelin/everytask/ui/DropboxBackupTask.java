/*
 * Variant of LocalBackupTask that sends the JSON export to the user's linked Dropbox account
 * instead of a local folder. Only doInBackground is replaced. The progress dialog from
 * onPreExecute and the dismissal, toast and finish in showResult are inherited unchanged.
 */
package com.telvelin.everytask.ui;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dropbox.sync.android.DbxAccount;
import com.telvelin.everytask.provider.GtdDatabaseHelper;
import com.telvelin.everytask.util.DropboxJsonExporter;

class DropboxBackupTask extends LocalBackupTask {
    final BackupDeleteActivity activity2;

    DropboxBackupTask(BackupDeleteActivity activity) {
        super(activity);
        this.activity2 = activity;
    }

    @Override
    protected String doInBackground(Void... arg0) {
        String errorMessage = null;
        DbxAccount account = this.activity2.accountManager.getLinkedAccount();
        // Without a linked account nothing is exported and only a log entry is written.
        if (account == null) {
            Log.e("BackupDelete", "No linked account.");
        }
        else {
            this.activity2.getApplication().getDatabasePath("gtdappdb.sqlite");
            if (!isCancelled()) {
                GtdDatabaseHelper dbHelper = new GtdDatabaseHelper(this.activity2);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // The exporter receives the account rather than a folder, so no external directory
                // is prepared here.
                DropboxJsonExporter exporter = new DropboxJsonExporter(db, account);

                try {
                    exporter.exportAll();
                }
                catch (Exception ex3) {
                    Log.e("BackupDelete", ex3.getMessage(), ex3);
                    errorMessage = ex3.getMessage() != null ? ex3.getMessage() : ex3.toString();
                }
                dbHelper.close();
            }
        }
        return errorMessage;
    }
}

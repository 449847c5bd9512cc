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

    DropboxBackupTask(BackupDeleteActivity activity) {
        super(activity);
    }

    @Override
    protected String doInBackground(Void... params) {
        String errorMessage = null;
        DbxAccount account = this.activity.accountManager.getLinkedAccount();
        // Without a linked account nothing is exported and only a log entry is written.
        if (account == null) {
            Log.e("BackupDelete", "No linked account.");
        }
        else {
            this.activity.getApplication().getDatabasePath("gtdappdb.sqlite");
            if (!isCancelled()) {
                GtdDatabaseHelper dbHelper = new GtdDatabaseHelper(this.activity);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // The exporter receives the account rather than a folder, so no external directory
                // is prepared here.
                DropboxJsonExporter exporter = new DropboxJsonExporter(db, account);

                try {
                    exporter.exportAll();
                }
                catch (Exception ex) {
                    Log.e("BackupDelete", ex.getMessage(), ex);
                    errorMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
                }
                dbHelper.close();
            }
        }
        return errorMessage;
    }
}

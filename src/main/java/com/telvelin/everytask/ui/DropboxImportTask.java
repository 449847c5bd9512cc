/*
 * Restores the task database from JSON held in the user's linked Dropbox account. onPreExecute and
 * the result handling are inherited from LocalImportTask. That class opens the writable database
 * into the shared database field, drops its triggers, and has showImportResult recreate them.
 * doInBackground first asks the importer's getError for a message and runs importAll only when
 * that message is empty. After a successful import it records the import in shared preferences,
 * notifies observers and checks that the items provider returns rows.
 */
package com.telvelin.everytask.ui;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dropbox.sync.android.DbxAccount;
import com.telvelin.everytask.R;
import com.telvelin.everytask.provider.GtdItemsContract;
import com.telvelin.everytask.util.DropboxJsonImporter;
import com.telvelin.everytask.util.TaskManager;

class DropboxImportTask extends LocalImportTask {

    DropboxImportTask(BackupDeleteActivity activity) {
        super(activity);
    }

    @Override
    protected String doInBackground(Void... params) {
        TaskManager.getInstance(this.activity);

        String errorMessage = null;
        if (!isCancelled()) {
            DbxAccount account = this.activity.accountManager.getLinkedAccount();
            try {
                DropboxJsonImporter importer = new DropboxJsonImporter(database, account);
                // A non-empty string from getError is returned as the error, and importAll is
                // never reached. The text is fetched by a second call.
                if (!importer.getError().isEmpty()) {
                    errorMessage = importer.getError();
                }
                else {
                    if (!importer.importAll()) {
                        // When importAll returns false, the error text is whatever getError
                        // returns at that point.
                        errorMessage = importer.getError();
                    }
                    else {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext());
                        Editor editor = prefs.edit();
                        // commit writes the dbimported flag synchronously, before the notify and
                        // check query below.
                        editor.putBoolean("com.telvelin.everytask.dbimported", true);
                        editor.commit();

                        // Observers of the items URI are told to reload, then the thread waits one
                        // second before querying. An interrupt only logs and the import carries
                        // on.
                        this.activity.getContentResolver().notifyChange(GtdItemsContract.gtdItemsUri, null);
                        try {
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException ex) {
                            Log.e("BackupDelete", ex.getMessage(), ex);
                        }

                        try {
                            Cursor cursor = this.activity.getContentResolver().query(GtdItemsContract.gtdItemsUri, new String[] { "_id" }, null, null, null);
                            if (cursor != null) {
                                // Zero rows after a reported successful import turns into the
                                // dbupgradefailed message, which is returned at once.
                                try {
                                    if (cursor.getCount() == 0) {
                                        return this.activity.getString(R.string.dbupgradefailed);
                                    }
                                }
                                finally {
                                    cursor.close();
                                }
                            }
                        }
                        catch (Exception ex) {
                            Log.e("BackupDelete", ex.getMessage(), ex);
                            errorMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
                        }
                    }
                }
            }
            catch (Exception ex) {
                // Any exception from building the importer or importing becomes the error text
                // shown by showImportResult.
                Log.e("BackupDelete", ex.getMessage(), ex);
                errorMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            }
        }
        return errorMessage;
    }
}

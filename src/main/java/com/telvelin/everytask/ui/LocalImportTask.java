/*
 * Restores the task database from the JSON backup in the EveryTask folder on external storage.
 * onPreExecute runs on the UI thread, opens a writable database into the shared database field and
 * drops nine triggers, so none of them fire while the importer writes rows. doInBackground runs
 * JsonImporter against that handle and verifies the result through the content provider.
 * onPostExecute passes the error text, or null, to showImportResult, which recreates the triggers
 * before reporting. DropboxImportTask overrides only doInBackground and relies on the same
 * drop-import-recreate order.
 */
package com.telvelin.everytask.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.telvelin.everytask.R;
import com.telvelin.everytask.provider.GtdDatabaseHelper;
import com.telvelin.everytask.provider.GtdItemsContract;
import com.telvelin.everytask.util.JsonImporter;
import com.telvelin.everytask.util.TaskManager;

import java.io.File;

class LocalImportTask extends AsyncTask<Void, Void, String> {
    /**
     * Set in onPreExecute and then used by doInBackground, by DropboxImportTask and by
     * showImportResult. It is null until onPreExecute has run.
     */
    protected SQLiteDatabase database;
    final BackupDeleteActivity activity;

    LocalImportTask(BackupDeleteActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        GtdDatabaseHelper dbHelper = new GtdDatabaseHelper(this.activity);
        this.database = dbHelper.getWritableDatabase();

        // The triggers are dropped before the progress dialog appears. An SQL error here stops the
        // task before the dialog is shown.
        dropTriggers(this.database);
        this.activity.showDialog(4);
    }

    @Override
    protected String doInBackground(Void... params) {
        TaskManager.getInstance(this.activity);

        // This is the same folder LocalBackupTask writes to. It is only read here, never created.
        String destDir = Environment.getExternalStorageDirectory() + "/EveryTask";
        File backupFolder = new File(destDir);
        String errorMessage = null;
        // Cancellation before this point skips the import entirely.
        if (!isCancelled()) {
            try {
                JsonImporter importer = new JsonImporter(database, backupFolder);
                if (!importer.importAll()) {
                    // A false return from importAll is reported with the general dbupgradefailed
                    // text rather than a detailed message.
                    errorMessage = this.activity.getString(R.string.dbupgradefailed);
                }
                else {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext());
                    Editor editor = prefs.edit();
                    editor.putBoolean("com.telvelin.everytask.dbimported", true);
                    // commit stores the dbimported flag synchronously, before the change
                    // notification and the check query.
                    editor.commit();

                    // Observers of the items URI are asked to reload, and the thread then pauses
                    // one second before the check. An interrupt is only logged.
                    this.activity.getContentResolver().notifyChange(GtdItemsContract.gtdItemsUri, null);
                    try {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException ex) {
                        Log.e("BackupDelete", ex.getMessage(), ex);
                    }

                    try {
                        // Success is confirmed by querying just the _id column through the content
                        // provider. Zero rows turns a reported success into the dbupgradefailed
                        // error, while a null cursor leaves the result as success.
                        Cursor cursor = this.activity.getContentResolver().query(GtdItemsContract.gtdItemsUri, new String[] { "_id" }, null, null, null);
                        if (cursor != null) {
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
                        // An exception from the check query replaces the result with its message.
                        Log.e("BackupDelete", ex.getMessage(), ex);
                        errorMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
                    }
                }
            }
            catch (Exception ex) {
                Log.e("BackupDelete", ex.getMessage(), ex);
                errorMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            }
        }
        return errorMessage;
    }

    @Override
    protected void onPostExecute(String errorMessage) {
        showImportResult(errorMessage);
    }

    @Override
    protected void onCancelled() {
        // A cancelled task never reaches showImportResult, so the dropped triggers come back here.
        createTriggers(this.database);
        this.database.close();
    }

    private void dropTriggers(SQLiteDatabase database) {
        // These five statements have no IF EXISTS, so SQLite raises an error if any of those
        // triggers is missing, and the exception leaves onPreExecute. The last four tolerate
        // absence.
        database.execSQL(" DROP TRIGGER \"main\".\"delete_gtditems_remove_lists\" ");
        database.execSQL(" DROP TRIGGER \"main\".\"update_gtditems_context_tags\" ");
        database.execSQL(" DROP TRIGGER \"main\".\"insert_gtditems_context_tags\" ");
        database.execSQL(" DROP TRIGGER \"main\".\"update_gtditems_update_dates\" ");
        database.execSQL(" DROP TRIGGER \"main\".\"insert_gtditems_update_dates\" ");

        database.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"insert_gtditems_list_index\" ");
        database.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"update_gtditems_list_index\" ");
        database.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"delete_listitems\" ");
        database.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"update_listitems\" ");
    }

    /**
     * Recreates nine triggers from SQL held in string resources. It runs from showImportResult
     * after every completed import, whether it succeeded or failed, and from onCancelled.
     */
    private void createTriggers(SQLiteDatabase database) {
        database.execSQL(this.activity.getString(R.string.Trigger_GTDItemDeleteListItems));
        database.execSQL(this.activity.getString(R.string.Trigger_GTDItemInsertTagsContexts));
        database.execSQL(this.activity.getString(R.string.Trigger_GTDItemUpdateTagsContexts));
        database.execSQL(this.activity.getString(R.string.Trigger_GTDItemInsertUpdateDates));
        database.execSQL(this.activity.getString(R.string.Trigger_GTDItemUpdateChangeDates));
        database.execSQL(this.activity.getString(R.string.Trigger_GTDItemInsertListIndex));
        database.execSQL(this.activity.getString(R.string.Trigger_GTDItemUpdateListIndex));
        database.execSQL(this.activity.getString(R.string.Trigger_ListItemsDelete));
        database.execSQL(this.activity.getString(R.string.Trigger_ListItemUpdate));
    }

    protected void showImportResult(String errorMessage) {
        // The triggers are restored first, before any UI work, so they are back in place whatever
        // the outcome.
        createTriggers(this.database);
        this.database.close();
        if (this.activity.importProgress.isShowing()) {
            this.activity.importProgress.dismiss();
        }
        if (errorMessage == null) {
            Toast.makeText(this.activity, this.activity.getString(R.string.import_success), Toast.LENGTH_SHORT).show();
        }
        else {
            // The failure toast stays longer and appends the error after the import_failed text.
            Toast.makeText(this.activity, this.activity.getString(R.string.import_failed) + " - " + errorMessage, Toast.LENGTH_LONG).show();
        }
        // RESULT_OK is set in both cases; only the toast tells success from failure.
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.finish();
    }
}

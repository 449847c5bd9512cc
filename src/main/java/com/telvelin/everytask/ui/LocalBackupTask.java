/*
 * Background job that writes the whole task database as JSON into an EveryTask folder on external
 * storage. onPreExecute shows the activity's progress dialog, and doInBackground opens a writable
 * database and hands it to JsonExporter. onPostExecute passes the error text, or null on success,
 * to showResult. showResult dismisses backupProgress, toasts the outcome and finishes the
 * activity. DropboxBackupTask reuses everything except doInBackground.
 */
package com.telvelin.everytask.ui;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.telvelin.everytask.R;
import com.telvelin.everytask.provider.GtdDatabaseHelper;
import com.telvelin.everytask.util.JsonExporter;
import com.telvelin.everytask.util.TaskManager;

import java.io.File;

class LocalBackupTask extends AsyncTask<Void, Void, String> {
    final BackupDeleteActivity activity;

    LocalBackupTask(BackupDeleteActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        this.activity.showDialog(3);
    }

    @Override
    protected String doInBackground(Void... params) {
        TaskManager.getInstance(this.activity);

        this.activity.getApplication().getDatabasePath("gtdappdb.sqlite");
        // The target is the external storage root plus /EveryTask. mkdirs creates it along with
        // any missing parents on first use.
        String destDir = Environment.getExternalStorageDirectory() + "/EveryTask";
        File backupFolder = new File(destDir);
        if (!backupFolder.exists()) {
            backupFolder.mkdirs();
        }
        String errorMessage = null;
        // A task cancelled by now skips the export. AsyncTask then calls onCancelled instead of
        // onPostExecute, so no result toast appears.
        if (!isCancelled()) {
            GtdDatabaseHelper dbHelper = new GtdDatabaseHelper(this.activity);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            JsonExporter exporter = new JsonExporter(db, backupFolder);

            try {
                exporter.exportAll();
            }
            catch (Exception ex) {
                Log.e("BackupDelete", ex.getMessage(), ex);
                errorMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            }
            dbHelper.close();
        }
        return errorMessage;
    }

    @Override
    protected void onPostExecute(String errorMessage) {
        showResult(errorMessage);
    }

    /**
     * Shared with DropboxBackupTask. It must run on the UI thread, because it dismisses a dialog,
     * shows a toast and finishes the activity.
     */
    protected void showResult(String errorMessage) {
        // Dismissing only while showing leaves an already closed dialog alone.
        if (this.activity.backupProgress.isShowing()) {
            this.activity.backupProgress.dismiss();
        }
        if (errorMessage == null) {
            Toast.makeText(this.activity, this.activity.getString(R.string.backup_success), Toast.LENGTH_SHORT).show();
        }
        else {
            // The failure toast stays longer and appends the error after the backup_failed text,
            // for example "<backup_failed> - No space left".
            Toast.makeText(this.activity, this.activity.getString(R.string.backup_failed) + " - " + errorMessage, Toast.LENGTH_LONG).show();
        }
        // RESULT_OK is set for both outcomes, so only the toast tells them apart.
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.finish();
    }
}

/*
 * Runs one account sync against the server and reports the outcome on the list screen.
 * onPreExecute shows the action bar progress spinner. doInBackground logs in through ApiClient and
 * then lets SyncEngine synchronise a writable database using the returned token. Both authenticate
 * and the sync step record failures in the errorMessage field, which becomes the returned result.
 * onSyncFinished hides the spinner, toasts only when the activity's syncing flag is set, and
 * refreshes observers and the current list fragment.
 */
package com.telvelin.everytask.ui;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telvelin.everytask.R;
import com.telvelin.everytask.network.api.ApiClient;
import com.telvelin.everytask.network.api.RequestException;
import com.telvelin.everytask.provider.GtdDatabaseHelper;
import com.telvelin.everytask.provider.GtdItemsContract;
import com.telvelin.everytask.util.DateHelper;
import com.telvelin.everytask.util.SyncEngine;
import com.telvelin.everytask.util.TaskManager;

class SyncTask extends AsyncTask<Void, Void, String> {
    final GTDItemListActivity activity;
    ApiClient syncClient;
    String authToken;
    String errorMessage;
    /**
     * Holds the start time from DateHelper.now while running, in milliseconds as the later
     * division shows. onSyncFinished replaces it with the elapsed whole seconds.
     */
    long durationSeconds;

    SyncTask(GTDItemListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        this.activity.setSupportProgressBarIndeterminateVisibility(true);
    }

    @Override
    protected String doInBackground(Void... params) {
        TaskManager.getInstance(this.activity);
        durationSeconds = DateHelper.now();

        String errorMessage = null;
        // The field is reset because authenticate and the sync step both report through it, and a
        // null field means success.
        this.errorMessage = null;
        this.syncClient = new ApiClient(this.activity);
        // If login fails, the message recorded by authenticate is returned without opening the
        // database.
        if (authenticate()) {
            if (!isCancelled()) {
                GtdDatabaseHelper dbHelper = new GtdDatabaseHelper(this.activity);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                try {
                    new SyncEngine(db, this.activity, authToken).performSync();
                }
                catch (Exception ex) {
                    // toString keeps the exception class name with its message, for example
                    // "java.io.IOException: timeout".
                    this.errorMessage = ex.toString();
                    com.a.a.d.a(ex);
                    ex.printStackTrace();
                }
                // The helper is closed after the attempt whether or not the sync threw.
                dbHelper.close();
            }
            errorMessage = this.errorMessage;
        }
        else {
            errorMessage = this.errorMessage;
        }
        return errorMessage;
    }

    /**
     * Returns true only when login produced a token. Every failure leaves its text in errorMessage
     * for doInBackground to return.
     */
    private boolean authenticate() {
        boolean success = false;
        try {
            String email = SyncEngine.getUsername(this.activity);
            String pwHash = SyncEngine.getPassword(this.activity);
            // An empty stored email or password hash stops before any network call and records a
            // configuration message instead.
            if (!email.equals("") && !pwHash.equals("")) {
                this.authToken = this.syncClient.login(email, pwHash);
                success = true;
            }
            else {
                this.errorMessage = "Please configure the Sync Email and Password.";
            }
        }
        catch (RequestException ex) {
            // Only RequestException is caught here; its message becomes the sync error.
            this.errorMessage = ex.getMessage();
            ex.printStackTrace();
        }
        return success;
    }

    @Override
    protected void onPostExecute(String errorMessage) {
        onSyncFinished(errorMessage);
    }

    protected void onSyncFinished(String errorMessage) {
        this.activity.setSupportProgressBarIndeterminateVisibility(false);
        // Example: a start of 1,000,000 and an end of 1,007,500 give 7,500 / 1000 = 7 seconds,
        // truncated by integer division.
        durationSeconds = (DateHelper.now() - durationSeconds) / 1000;
        if (errorMessage == null) {
            com.google.a.a.a.n.b().a("EveryTask_Sync", "End_Sync_Success", SyncEngine.getUsername(this.activity), Long.valueOf(durationSeconds));
            // The toast appears only while syncing is true. StartSyncRunnable sets it false before
            // launching, so runs started there finish silently unless the flag is set again.
            if (this.activity.syncing) {
                Toast.makeText(this.activity, this.activity.getString(R.string.sync_success), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            com.google.a.a.a.n.b().a("EveryTask_Sync", "End_Sync_Failure", SyncEngine.getUsername(this.activity), Long.valueOf(durationSeconds));
            if (this.activity.syncing) {
                Toast.makeText(this.activity, this.activity.getString(R.string.sync_failed) + " - " + errorMessage, Toast.LENGTH_LONG).show();
            }
        }
        // The result, change notification and fragment refresh happen on success and failure
        // alike, so the lists reload after every sync attempt.
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.getContentResolver().notifyChange(GtdItemsContract.gtdItemsUri, null);
        this.activity.reloadCurrentListFragment();
    }
}

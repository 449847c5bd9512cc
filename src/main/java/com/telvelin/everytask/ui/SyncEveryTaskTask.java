/*
 * Runs one sync off the main thread and reports the outcome on the owning SyncEveryTaskActivity.
 * onPreExecute shows progress dialog 1. doInBackground logs in through ApiClient and, with the
 * returned token, runs SyncEngine on a writable database. onPostExecute dismisses the dialog,
 * shows a toast and finishes the activity. The result string is the error message, and null means
 * success.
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
import com.telvelin.everytask.util.DateHelper;
import com.telvelin.everytask.util.SyncEngine;

class SyncEveryTaskTask extends AsyncTask<Void, Integer, String> {

	final SyncEveryTaskActivity activity;
	/**
	 * Stays null on success; it is set by authenticate or by an exception during the sync.
	 */
	String errorMessage;
	/**
	 * First holds the start time from DateHelper.now; reportResult then replaces it with the
	 * elapsed time divided by 1000.
	 */
	long elapsedSeconds;
	String token;
	ApiClient syncClient;

	SyncEveryTaskTask(SyncEveryTaskActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		this.activity.showDialog(1);
	}

	protected String runSync(Void... params) {
		elapsedSeconds = DateHelper.now();
		errorMessage = null;
		syncClient = new ApiClient(this.activity);
		// A failed login returns its message at once. A cancel after login also stops here, but
		// AsyncTask then skips onPostExecute, so the null result is not reported.
		if (authenticate() == false) {
			return errorMessage;
		} else if (isCancelled()) {
			return errorMessage;
		}

		GtdDatabaseHelper databaseHelper = new GtdDatabaseHelper(this.activity);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		SyncEngine engine = null;
		try {
			engine = new SyncEngine(db, this.activity, token);
			engine.performSync();
		} catch (Exception e) {
			// Any exception from building or running the engine becomes the error text, so
			// execution still reaches the close call below.
			errorMessage = e.toString();
			com.a.a.d.a(e);
			e.printStackTrace();
		}

		databaseHelper.close();
		return errorMessage;
	}

	private boolean authenticate() {
		try {
			String email = SyncEngine.getUsername(this.activity);
			String password = SyncEngine.getPassword(this.activity);

			// Empty credentials fail before any network request is made.
			if (email.equals("") || password.equals("")) {
				errorMessage = "Please configure the Sync Email and Password.";
				return false;
			}

			token = syncClient.login(email, password);
		} catch (RequestException ex) {
			// The message is searched for "401" to show a friendly bad-login text.
			if (ex.getMessage().indexOf("401") >= 0) {
				errorMessage = "Either the username or password is incorrect.";
			} else {
				errorMessage = ex.getMessage();
			}
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	protected String doInBackground(Void... params) {
		return runSync(params);
	}

	protected void reportResult(String errMsg) {
		if (this.activity.progressDialog.isShowing()) {
			this.activity.progressDialog.dismiss();
		}

		// report success or failure
		elapsedSeconds = DateHelper.now() - elapsedSeconds;
		// Integer division treats the difference as milliseconds: a difference of 12500 becomes
		// 12, and the remainder is dropped.
		elapsedSeconds = elapsedSeconds / 1000;
		if (errMsg == null) {
			com.google.a.a.a.n.b().a("EveryTask_Sync", "End_Sync_Success", SyncEngine.getUsername(this.activity), elapsedSeconds);
			Toast.makeText(this.activity, this.activity.getString(R.string.sync_success), Toast.LENGTH_SHORT).show();
		} else {
			com.google.a.a.a.n.b().a("EveryTask_Sync", "End_Sync_Failure", SyncEngine.getUsername(this.activity), elapsedSeconds);
			Toast.makeText(this.activity, this.activity.getString(R.string.sync_failed) + " - " + errMsg, Toast.LENGTH_LONG).show();
		}

		// RESULT_OK is set whether the sync succeeded or failed, and then the screen closes.
		this.activity.setResult(Activity.RESULT_OK);
		this.activity.finish();
	}

	@Override
	protected void onPostExecute(String errMsg) {
		reportResult(errMsg);
	}
}

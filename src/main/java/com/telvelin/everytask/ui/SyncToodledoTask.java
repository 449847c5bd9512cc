/*
 * Runs one ToodledoSync pass in the background for SyncToodledoActivity. onPreExecute shows
 * progress dialog 1. The background step gets a token with the stored credentials, turns it into a
 * SessionKey, and syncs a writable database with it. onPostExecute dismisses the dialog, toasts
 * the outcome and closes the activity. The returned string is null on success and holds the error
 * text otherwise.
 */
package com.telvelin.everytask.ui;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telvelin.everytask.R;
import com.telvelin.everytask.provider.GtdDatabaseHelper;
import com.telvelin.everytask.sync.toodledosync.ToodledoApi;
import com.telvelin.everytask.sync.toodledosync.ToodledoAuthException;
import com.telvelin.everytask.hash.SessionKey;
import com.telvelin.everytask.util.DateHelper;
import com.telvelin.everytask.util.TaskManager;
import com.telvelin.everytask.util.ToodledoSync;

class SyncToodledoTask extends AsyncTask<Void, Integer, String> {

	final SyncToodledoActivity activity;
	/**
	 * Null means success; it is filled by authenticate or by the catch around the sync.
	 */
	String errorMessage;
	/**
	 * Starts as the DateHelper.now value and is turned into whole seconds in reportResult.
	 */
	long elapsedSeconds;
	SessionKey session;
	ToodledoApi syncClient;

	SyncToodledoTask(SyncToodledoActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		this.activity.showDialog(1);
	}

	protected String runSync(Void... params) {
		TaskManager.getInstance(this.activity);

		elapsedSeconds = DateHelper.now();
		errorMessage = null;
		syncClient = new ToodledoApi(this.activity);
		// Authentication failure returns its message. Cancellation after login returns null, and
		// AsyncTask then calls onCancelled rather than onPostExecute, so no toast or finish
		// happens.
		if (authenticate() == false) {
			return errorMessage;
		} else if (isCancelled()) {
			return errorMessage;
		}

		GtdDatabaseHelper databaseHelper = new GtdDatabaseHelper(this.activity);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		ToodledoSync engine = null;
		try {
			engine = new ToodledoSync(db, this.activity, session);
			// Any exception from the engine is turned into errorMessage, so the database helper
			// below is still closed.
			engine.sync();
		} catch (Exception e) {
			errorMessage = e.toString();
			com.a.a.d.a(e);
			e.printStackTrace();
		}

		databaseHelper.close();
		return errorMessage;
	}

	private boolean authenticate() {
		try {
			String email = ToodledoSync.getUsername(this.activity);
			String password = ToodledoSync.getPassword(this.activity);

			// Empty credentials stop here without any request to the API.
			if (email.equals("") || password.equals("")) {
				errorMessage = "Please configure the Sync Email and Password.";
				return false;
			}

			// The session needs both the token and the password, so the two calls must run in this
			// order.
			String token = syncClient.requestToken(email, password);
			session = syncClient.createSession(token, password);
		} catch (ToodledoAuthException ex) {
			// ToodledoAuthException messages are shown to the user unchanged.
			errorMessage = ex.getMessage();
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
		// The difference is divided by 1000 as milliseconds to seconds: for example, 9800 becomes
		// 9, because integer division truncates.
		elapsedSeconds = elapsedSeconds / 1000;
		if (errMsg == null) {
			com.google.a.a.a.n.b().a("Toodledo_Sync", "End_Sync_Success", ToodledoSync.getUsername(this.activity), elapsedSeconds);
			Toast.makeText(this.activity, this.activity.getString(R.string.sync_success), Toast.LENGTH_SHORT).show();
		} else {
			com.google.a.a.a.n.b().a("Toodledo_Sync", "End_Sync_Failure", ToodledoSync.getUsername(this.activity), elapsedSeconds);
			Toast.makeText(this.activity, this.activity.getString(R.string.sync_failed) + " - " + errMsg, Toast.LENGTH_LONG).show();
		}

		// The activity returns RESULT_OK on both success and failure, then finishes.
		this.activity.setResult(Activity.RESULT_OK);
		this.activity.finish();
	}

	@Override
	protected void onPostExecute(String errMsg) {
		reportResult(errMsg);
	}
}

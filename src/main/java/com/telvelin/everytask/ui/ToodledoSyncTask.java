/*
 * Runs a Toodledo sync off the UI thread and reports how it went. onPreExecute shows a progress
 * dialog. runSync then authenticates with the stored email and password, opens a writable database
 * and hands it to ToodledoSync. onPostExecute dismisses the dialog, sends the elapsed seconds to
 * EasyTracker, shows a toast and reloads the activity's list. The result string is null on success
 * and carries the error text otherwise; errorMessage is the shared slot that authenticate and the
 * sync's exception handler write into.
 */
package com.telvelin.everytask.ui;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telvelin.everytask.R;
import com.telvelin.everytask.provider.GtdDatabaseHelper;
import com.telvelin.everytask.provider.GtdItemsContract;
import com.telvelin.everytask.hash.SessionKey;
import com.telvelin.everytask.sync.toodledosync.ToodledoApi;
import com.telvelin.everytask.sync.toodledosync.ToodledoAuthException;
import com.telvelin.everytask.util.DateHelper;
import com.telvelin.everytask.util.TaskManager;
import com.telvelin.everytask.util.ToodledoSync;
import com.google.analytics.tracking.android.EasyTracker;

class ToodledoSyncTask extends AsyncTask<Void, Void, String> {
	final GTDItemListActivity activity;
	ToodledoApi client;
	SessionKey session;
	/**
	 * Holds the start time in milliseconds while syncing; showResult then overwrites it with the
	 * elapsed whole seconds.
	 */
	long startTime;
	/**
	 * Stays null unless a step fails, so a null result means success.
	 */
	String errorMessage;

	ToodledoSyncTask(GTDItemListActivity activity) {
		this.activity = activity;
	}

	protected void onPreExecute() {
		activity.showDialog(1);
	}

	@Override
	protected String doInBackground(Void... args) {
		return runSync(args);
	}

	protected String runSync(Void... args) { // run in background Thread

		TaskManager.getInstance(activity);
		startTime = DateHelper.currentTimeMillis();

		// Cleared first so that a null return signals success unless authenticate or the caught
		// exception sets it.
		errorMessage = null;

		client = new ToodledoApi(activity);

		// authenticate
		if (!authenticate())
			return errorMessage;

		// On a cancelled task AsyncTask calls onCancelled instead of onPostExecute, so this null
		// is never shown as a success toast.
		if (isCancelled())
			return null;

		GtdDatabaseHelper databaseHelper = new GtdDatabaseHelper(activity);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// Any exception from the sync becomes the result text through toString and is also sent to
		// the crash reporter. The close below runs after both a clean run and a caught failure.
		try {
			ToodledoSync sync = new ToodledoSync(db, activity, session);
			sync.sync();
		} catch (Exception e) {
			errorMessage = e.toString();
			com.crashlog.report.CrashReporter.sendException(e);
			e.printStackTrace();
		}
		databaseHelper.close();

		return errorMessage;
	}

	protected void onPostExecute(String result) { // ui-thread

		showResult(result);

	}

	private boolean authenticate() {
		try {
			String email = ToodledoSync.getUsername(activity);
			String password = ToodledoSync.getPassword(activity);
			// Either value being empty stops here, before any network request, with a
			// configuration message as the result.
			if (email.equals("") || password.equals("")) {
				errorMessage = "Please configure the Sync Email and Password.";
				return false;
			}

			// A ToodledoAuthException from either requestToken or createSession lands in the catch
			// below, and its message becomes the result.
			String token = client.requestToken(email, password);

			// The session needs both the token from requestToken and the raw password.
			session = client.createSession(token, password);
			return true;
		} catch (ToodledoAuthException e) {
			errorMessage = e.getMessage();
			e.printStackTrace();
			return false;
		}
	}

	protected void showResult(String result) {
		if (activity.progressDialog.isShowing()){
			activity.progressDialog.dismiss();
		}
		activity.setSupportProgressBarIndeterminateVisibility(false);
		// Integer division truncates: a start of 1000 ms and an end of 7500 ms give 6500 / 1000 =
		// 6 seconds.
		startTime = (DateHelper.currentTimeMillis() - startTime) / 1000;
		if (result == null) {
			EasyTracker.getTracker().sendEvent("Toodledo_Sync", "End_Sync_Success",
					ToodledoSync.getUsername(activity), startTime);
			Toast.makeText(activity, activity.getString(R.string.sync_success),
					Toast.LENGTH_SHORT).show();


		} else {
			EasyTracker.getTracker().sendEvent("Toodledo_Sync", "End_Sync_Failure",
					ToodledoSync.getUsername(activity), startTime);
			Toast.makeText(activity,
					activity.getString(R.string.sync_failed) + " - " + result,
					Toast.LENGTH_LONG).show();
		}
		// These steps run on both success and failure: the activity result is set to OK, observers
		// of gtdItemsUri are notified, and the current list is reloaded.
		activity.setResult(Activity.RESULT_OK);
		activity.getContentResolver().notifyChange(
				GtdItemsContract.gtdItemsUri,
				null);
		activity.reloadCurrentListFragment();
	}

}

/*
 * Shows the sync screen. One row starts a sync after a yes/no question, one row opens the sync
 * setup dialog, and a label shows the last sync time. Dialog ids are shared with the helper
 * classes: SyncEveryTaskClickListener shows id 0, the question built here, and SyncEveryTaskTask
 * shows id 1, the progress dialog, before it runs. The running task is kept in syncTask so
 * onDestroy can cancel it.
 */
package com.telvelin.everytask.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.telvelin.everytask.R;
import com.telvelin.everytask.util.DateHelper;
import com.telvelin.everytask.util.SyncEngine;

import java.util.Date;

public class SyncEveryTaskActivity extends BaseThemedActivity {

	/**
	 * Set by SyncConfirmListener when a sync starts, so it is null until the user confirms one.
	 */
	SyncEveryTaskTask syncTask;
	/**
	 * Created by onCreateDialog for id 1 and dismissed by SyncEveryTaskTask when it finishes; it
	 * is null until that dialog has been shown once.
	 */
	ProgressDialog progressDialog;

	private LinearLayout everytaskSyncRow;
	private LinearLayout configureSyncRow;
	private TextView lastSyncStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_everytask);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getString(R.string.app_name));
		actionBar.setDisplayShowTitleEnabled(true);

		this.everytaskSyncRow = (LinearLayout) findViewById(R.id.everytask_sync_row);
		this.everytaskSyncRow.setOnClickListener(new SyncEveryTaskClickListener(this));

		this.configureSyncRow = (LinearLayout) findViewById(R.id.configure_sync_row);
		this.configureSyncRow.setOnClickListener(new ConfigureSyncClickListener(this));

		this.lastSyncStatus = (TextView) findViewById(R.id.last_sync_status);
		// The label is filled once in onCreate, so a sync that finishes while the screen is open
		// does not update it.
		this.lastSyncStatus.setText(this.buildLastSyncText());
	}

	@Override
	protected void onStart() {
		super.onStart();
		com.google.a.a.a.n.a().a(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		com.google.a.a.a.n.a().b(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.cancelSyncTask();
	}

	private void cancelSyncTask() {
		if (this.syncTask != null) {
			// Only a running task is cancelled and cleared; a pending or finished task keeps its
			// reference.
			if (this.syncTask.getStatus() == AsyncTask.Status.RUNNING) {
				// Passing true lets AsyncTask interrupt the background thread, and onPostExecute
				// is then not called for this task.
				this.syncTask.cancel(true);
				this.syncTask = null;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	private String buildLastSyncText() {
		String status = "Last Sync: ";
		long synctime = SyncEngine.getLastSyncTime(this);
		// A stored time of zero or less counts as never synced, so the label stays as the bare
		// prefix "Last Sync: ".
		if (synctime > 0) {
			status += DateHelper.formatDateTime(this, new Date(synctime));
		}
		return status;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 0:
				dialog = new AlertDialog.Builder(this)
						.setMessage(getString(R.string.sync_everytask_question))
						.setPositiveButton(getString(R.string.sync_yes), new SyncConfirmListener(this))
						.setNegativeButton(getString(R.string.sync_no), null)
						.create();
				break;

			case 1:
				this.progressDialog = new ProgressDialog(this);
				this.progressDialog.setMessage(getString(R.string.sync_everytask_inprogress));
				dialog = this.progressDialog;
				break;

			default:
				dialog = null;
		}
		return dialog;
	}
}

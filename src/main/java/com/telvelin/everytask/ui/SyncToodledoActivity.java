/*
 * Shows the sync screen that drives ToodledoSync. One row starts a sync after a yes/no question,
 * and another opens SyncConfigDialog. A label shows the last sync time stored by ToodledoSync.
 * Dialog id 0 is the question, shown by SyncToodledoClickListener and confirmed through
 * ToodledoSyncConfirmListener. Dialog id 1 is the progress dialog, shown and dismissed by
 * SyncToodledoTask. The running task is held in syncTask so onDestroy can cancel it.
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
import com.telvelin.everytask.util.ToodledoSync;

import java.util.Date;

public class SyncToodledoActivity extends BaseThemedActivity {

	/**
	 * Assigned by ToodledoSyncConfirmListener when a sync starts, so it is null before then.
	 */
	SyncToodledoTask syncTask;
	/**
	 * Only exists after dialog id 1 has been shown once, which SyncToodledoTask does in
	 * onPreExecute.
	 */
	ProgressDialog progressDialog;

	private LinearLayout toodledoSyncRow;
	private LinearLayout configureSyncRow;
	private TextView lastSyncStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_toodledo);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getString(R.string.app_name));
		actionBar.setDisplayShowTitleEnabled(true);

		this.toodledoSyncRow = (LinearLayout) findViewById(R.id.toodledo_sync_row);
		this.toodledoSyncRow.setOnClickListener(new SyncToodledoClickListener(this));

		this.configureSyncRow = (LinearLayout) findViewById(R.id.configure_sync_row);
		this.configureSyncRow.setOnClickListener(new ConfigureToodledoClickListener(this));

		this.lastSyncStatus = (TextView) findViewById(R.id.last_sync_status);
		// Computed once at creation, so the label does not refresh while the screen stays open.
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
			// Only a task still running is cancelled and cleared; a pending or finished one is
			// left as it is.
			if (this.syncTask.getStatus() == AsyncTask.Status.RUNNING) {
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
		long synctime = ToodledoSync.getLastSyncTime(this);
		// Zero or a negative value means no sync time was recorded, and the text stays at just the
		// prefix "Last Sync: ".
		if (synctime > 0) {
			status += DateHelper.formatDateTime(this, new Date(synctime));
		}
		return status;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Each id's dialog is built once by the platform and then reused. Id 0 is the confirmation
		// question, whose "no" button simply closes it, and id 1 is the progress dialog; any other
		// id gives null.
		switch (id) {
			case 0:
				dialog = new AlertDialog.Builder(this)
						.setMessage(getString(R.string.sync_question))
						.setPositiveButton(getString(R.string.sync_yes), new ToodledoSyncConfirmListener(this))
						.setNegativeButton(getString(R.string.sync_no), null)
						.create();
				break;

			case 1:
				this.progressDialog = new ProgressDialog(this);
				this.progressDialog.setMessage(getString(R.string.sync_inprogress));
				dialog = this.progressDialog;
				break;

			default:
				dialog = null;
		}
		return dialog;
	}
}

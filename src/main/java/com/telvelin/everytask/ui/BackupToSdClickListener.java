/*
 * Asks the owning BackupDeleteActivity to show its dialog with id 0 on every click.
 */
package com.telvelin.everytask.ui;

import android.view.View;

class BackupToSdClickListener implements View.OnClickListener {

	final BackupDeleteActivity activity;

	BackupToSdClickListener(BackupDeleteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.showDialog(0);
	}
}

/*
 * Shows the dialog with id 5 on the owning BackupDeleteActivity each time the clicked view is
 * tapped.
 */
package com.telvelin.everytask.ui;

import android.view.View;

class BackupToDropboxClickListener implements View.OnClickListener {

	final BackupDeleteActivity activity;

	BackupToDropboxClickListener(BackupDeleteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.showDialog(5);
	}
}

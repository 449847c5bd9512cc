/*
 * Opens SyncSetupDialog through the activity's support fragment manager when the configure-sync
 * row of SyncEveryTaskActivity is tapped.
 */
package com.telvelin.everytask.ui;

import android.view.View;

import com.telvelin.everytask.ui.dialogs.SyncSetupDialog;

class ConfigureSyncClickListener implements View.OnClickListener {

	final SyncEveryTaskActivity activity;

	ConfigureSyncClickListener(SyncEveryTaskActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		SyncSetupDialog.show(this.activity.getSupportFragmentManager());
	}
}

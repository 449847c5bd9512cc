/*
 * Opens the SyncConfigDialog through the support fragment manager when the configure-sync row of
 * SyncToodledoActivity is tapped.
 */
package com.telvelin.everytask.ui;

import android.view.View;

import com.telvelin.everytask.ui.dialogs.SyncConfigDialog;

class ConfigureToodledoClickListener implements View.OnClickListener {

	final SyncToodledoActivity activity;

	ConfigureToodledoClickListener(SyncToodledoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		SyncConfigDialog.showSyncConfigDialog(this.activity.getSupportFragmentManager());
	}
}

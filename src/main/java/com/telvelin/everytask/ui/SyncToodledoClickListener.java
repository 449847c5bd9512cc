/*
 * Shows dialog id 0, the confirmation question of SyncToodledoActivity, on every tap of the sync
 * row.
 */
package com.telvelin.everytask.ui;

import android.view.View;

class SyncToodledoClickListener implements View.OnClickListener {

	final SyncToodledoActivity activity;

	SyncToodledoClickListener(SyncToodledoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.showDialog(0);
	}
}

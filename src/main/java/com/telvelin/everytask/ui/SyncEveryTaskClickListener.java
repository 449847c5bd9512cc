/*
 * Shows dialog id 0, the sync confirmation question of SyncEveryTaskActivity, each time the sync
 * row is tapped.
 */
package com.telvelin.everytask.ui;

import android.view.View;

class SyncEveryTaskClickListener implements View.OnClickListener {

	final SyncEveryTaskActivity activity;

	SyncEveryTaskClickListener(SyncEveryTaskActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.showDialog(0);
	}
}

/*
 * After a successful upgrade, returns to GTDItemListActivity, clearing the activities above it if
 * it is already in the task, and closes UpgradeActivity.
 */
package com.telvelin.everytask.ui;

import android.content.DialogInterface;
import android.content.Intent;

class UpgradeDoneListener implements DialogInterface.OnClickListener {

	final UpgradeActivity activity;

	UpgradeDoneListener(UpgradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(this.activity, GTDItemListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.activity.startActivity(intent);
		this.activity.finish();
	}
}

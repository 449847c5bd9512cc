package com.telvelin.everytask.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.telvelin.everytask.R;
import com.telvelin.everytask.util.TaskManager;
import com.telvelin.everytask.util.ToodledoSync;

/**
 * Starts a Toodledo sync once the user confirms, unless an EveryTask sync is already running.
 */
class ToodledoSyncConfirmListener implements DialogInterface.OnClickListener {

	final SyncToodledoActivity activity;

	ToodledoSyncConfirmListener(SyncToodledoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		com.a.a.d.c(ToodledoSync.getUsername(this.activity));
		TaskManager taskManager = TaskManager.getInstance(this.activity);
		// The check reads the EveryTask sync task, but this task is registered as the Toodledo sync
		// task. The toast text is the EveryTask one.
		if (!taskManager.isEverytaskSyncTaskRunning()) {
			this.activity.syncTask = new SyncToodledoTask(this.activity);
			taskManager.setToodledoSyncTask(this.activity.syncTask);
			this.activity.syncTask.execute();
		} else {
			Toast.makeText(this.activity, this.activity.getString(R.string.sync_everytask_already_inprogress), Toast.LENGTH_LONG)
					.show();
		}
	}
}

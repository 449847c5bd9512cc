/*
 * Handles the positive button of the sync question dialog in SyncEveryTaskActivity. It asks the
 * shared TaskManager whether a sync task is already running. If none is running, it creates a
 * SyncEveryTaskTask, registers it with the manager, stores it on the activity and starts it.
 * Otherwise it only shows a long toast.
 */
package com.telvelin.everytask.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.telvelin.everytask.R;
import com.telvelin.everytask.util.TaskManager;
import com.telvelin.everytask.util.ToodledoSync;

/**
 * Starts an EveryTask sync once the user confirms. Only one EveryTask sync may run at a time.
 */
class SyncConfirmListener implements DialogInterface.OnClickListener {

	final SyncEveryTaskActivity activity;

	SyncConfirmListener(SyncEveryTaskActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		com.a.a.d.c(ToodledoSync.getUsername(this.activity));
		TaskManager taskManager = TaskManager.getInstance(this.activity);
		if (!taskManager.isEverytaskSyncTaskRunning()) {
			// Keeping the task on the activity lets its onDestroy cancel a sync that is still
			// running.
			this.activity.syncTask = new SyncEveryTaskTask(this.activity);
			taskManager.setEverytaskSyncTask(this.activity.syncTask);
			this.activity.syncTask.execute();
		} else {
			Toast.makeText(this.activity, this.activity.getString(R.string.sync_everytask_already_inprogress), Toast.LENGTH_LONG)
					.show();
		}
	}
}

/*
 * Starts a SyncTask on the UI thread, where AsyncTask.execute has to be called. It reaches the
 * activity through the PostToUiRunnable that posted it.
 */
package com.telvelin.everytask.ui;

import com.telvelin.everytask.util.TaskManager;

class StartSyncRunnable implements Runnable {
    final PostToUiRunnable uiTask;

    StartSyncRunnable(PostToUiRunnable uiTask) {
        this.uiTask = uiTask;
    }

    @Override
    public void run() {
        TaskManager taskManager = TaskManager.getInstance(this.uiTask.activity);
        // A sync starts only when no sync, backup or restore task is running. Otherwise the request
        // is dropped, not queued.
        if (!taskManager.isEverytaskSyncTaskRunning() &&
            !taskManager.isBackupRestoreTaskRunning() &&
            !taskManager.isToodledoSyncTaskRunning()) {
            // Setting syncing to false makes SyncTask's onSyncFinished skip its toasts for this
            // run.
            this.uiTask.activity.syncing = false;
            this.uiTask.activity.everytaskSyncTask = new SyncTask(this.uiTask.activity);
            // The new task is registered with TaskManager through setEverytaskSyncTask before it executes.
            taskManager.setEverytaskSyncTask(this.uiTask.activity.everytaskSyncTask);
            this.uiTask.activity.everytaskSyncTask.execute(new Void[0]);
        }
    }
}

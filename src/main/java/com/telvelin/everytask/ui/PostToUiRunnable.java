/*
 * Runnable that, from whatever thread runs it, schedules a StartSyncRunnable on the activity's UI
 * thread.
 */
package com.telvelin.everytask.ui;

class PostToUiRunnable implements Runnable {
    final GTDItemListActivity activity;

    PostToUiRunnable(GTDItemListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new StartSyncRunnable(this));
    }
}

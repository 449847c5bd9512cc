/*
 * Keeps one process-wide instance that tracks the sync and backup/restore AsyncTasks plus a
 * ScheduledFuture, so callers can check whether each is still running or cancel the scheduled
 * work. Static helpers start the notification and scheduled-task services and refresh the widget
 * after a sync. The instance holds only the application context, taken on first creation.
 */
package com.telvelin.everytask.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.telvelin.everytask.service.NotificationService;
import com.telvelin.everytask.service.StartScheduledTasksService;

import java.util.concurrent.ScheduledFuture;

public class TaskManager {
	
	private static TaskManager instance;
	  
    private Context appContext;
    private AsyncTask everytaskSyncTask;
    private AsyncTask toodledoSyncTask;
    private AsyncTask backupRestoreTask;
    
    private ScheduledFuture scheduledFuture;
    
    private TaskManager(Context context){
    	appContext = context.getApplicationContext();
    }
    
    /**
     * Synchronized so concurrent first calls create a single instance; the context passed on later
     * calls is ignored.
     */
    public static synchronized TaskManager getInstance(Context context){
        if(instance == null)
      	  instance = new TaskManager(context);
        return instance;
    }
    
    public void setEverytaskSyncTask(AsyncTask task) {
      everytaskSyncTask = task;
    }
    
    public void setToodledoSyncTask(AsyncTask task) {
        toodledoSyncTask = task;
    }
    
    /**
     * A registered task counts as running until it reaches FINISHED, including while still
     * PENDING; with none registered this returns false.
     */
    public boolean isEverytaskSyncTaskRunning() {
        return (everytaskSyncTask != null && everytaskSyncTask.getStatus() != AsyncTask.Status.FINISHED);
    }
    
    public boolean isToodledoSyncTaskRunning() {
        return (toodledoSyncTask != null && toodledoSyncTask.getStatus() != AsyncTask.Status.FINISHED);
    }
    
    public void setScheduledFuture(ScheduledFuture future) {
    	scheduledFuture = future;
    }
    
    public void setBackupRestoreTask(AsyncTask task) {
        backupRestoreTask = task;
    }
    
    public boolean isBackupRestoreTaskRunning() {
        return (backupRestoreTask != null && backupRestoreTask.getStatus() != AsyncTask.Status.FINISHED);
    }
    
    /**
     * Cancels with interruption allowed and drops the reference, so isScheduled then reports
     * false.
     */
    public void cancelScheduledFuture() {
    	if(scheduledFuture != null) {
    		scheduledFuture.cancel(true);
    		scheduledFuture = null;
    	}
    }
    
    public boolean isScheduled() {
    	return (scheduledFuture != null);
    }
    
    public static void startNotificationService(Context context) {
        context.startService(new Intent(context, NotificationService.class));
    }
    
    public static void startScheduledTasksService(Context context) {
        context.startService(new Intent(context, StartScheduledTasksService.class));
    }
    
    /**
     * Starts the scheduled-tasks service, then broadcasts the widget update.
     */
    public static void updateAfterSync(Context context) {
    	startScheduledTasksService(context);
    	TaskHelper.sendWidgetUpdate(context);
    }
    
    public static void notifyAfterSync(Context context) {
    	startNotificationService(context);
    }
}

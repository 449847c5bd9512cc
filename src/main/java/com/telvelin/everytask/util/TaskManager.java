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
    private AsyncTask loadTask;
    private AsyncTask notifyTask;
    private AsyncTask moveTask;
    
    private ScheduledFuture scheduledFuture;
    
    private TaskManager(Context context){
    	appContext = context.getApplicationContext();
    }
    
    public static synchronized TaskManager getInstance(Context context){
        if(instance == null)
      	  instance = new TaskManager(context);
        return instance;
    }
    
    public void setLoadTask(AsyncTask task) {
      loadTask = task;
    }
    
    public void setNotifyTask(AsyncTask task) {
        notifyTask = task;
    }
    
    public boolean isLoadTaskRunning() {
        return (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED);
    }
    
    public boolean isNotifyTaskRunning() {
        return (notifyTask != null && notifyTask.getStatus() != AsyncTask.Status.FINISHED);
    }
    
    public void setScheduledFuture(ScheduledFuture future) {
    	scheduledFuture = future;
    }
    
    public void setMoveTask(AsyncTask task) {
        moveTask = task;
    }
    
    public boolean isMoveTaskRunning() {
        return (moveTask != null && moveTask.getStatus() != AsyncTask.Status.FINISHED);
    }
    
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
        Intent msgIntent = new Intent(context, NotificationService.class);
        context.startService(msgIntent);
    }
    
    public static void startScheduledTasksService(Context context) {
    	Intent scheduledIntent = new Intent(context, StartScheduledTasksService.class);
        context.startService(scheduledIntent);
    }
    
    public static void updateAfterSync(Context context) {
    	startScheduledTasksService(context);
    	TaskHelper.sendWidgetUpdate(context);
    }
    
    public static void notifyAfterSync(Context context) {
    	startNotificationService(context);
    }
}

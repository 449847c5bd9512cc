/*
 * Routes broadcasts by action. After boot it sets two wake-up alarms back to this receiver: one
 * with no action after a minute, and one with the scheduled-task action after two minutes. The
 * scheduled-task action starts the scheduled-task service through TaskManager. Any other intent,
 * including the action-less alarm, starts the notification service; both services set their next
 * alarm back to this receiver.
 */
package com.telvelin.everytask.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvelin.everytask.util.DateHelper;
import com.telvelin.everytask.util.TaskManager;

public class OnAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // Check reminders one minute after boot
            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            Intent reminderAlarmIntent = new Intent(context, OnAlarmReceiver.class);
            // Request code 0 and no action match the alarm NotificationService sets, so whichever
            // is set later replaces the other.
            PendingIntent reminderAlarmPendingIntent = PendingIntent.getBroadcast(
                    context, 0, reminderAlarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + DateHelper.MINUTE_MILLIS,
                    reminderAlarmPendingIntent);

            // Schedule the StartScheduledTasksService service
            Intent scheduledTasksIntent = new Intent(context,OnAlarmReceiver.class);
            scheduledTasksIntent.setAction("com.telvelin.everytask.START_SCHEDULED_TASK_ACTION") ;
            PendingIntent scheduledTasksPendingIntent = PendingIntent.getBroadcast(
                    context, 4535345, scheduledTasksIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // 1000 * 120 = 120,000 ms, two minutes, so this alarm is due one minute after the
            // reminder check.
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + 1000 * 120,
                    scheduledTasksPendingIntent);

        }
        else if ( "com.telvelin.everytask.START_SCHEDULED_TASK_ACTION".equals(intent.getAction())) {
            TaskManager.startScheduledTasksService(context);
        }
        else {
            TaskManager.startNotificationService(context);
        }

    }

}

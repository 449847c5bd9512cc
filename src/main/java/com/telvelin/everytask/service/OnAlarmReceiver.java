package com.telvelin.everytask.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvelin.everytask.util.TaskManager;

/**
 * Routes boot, scheduled-start and plain alarm broadcasts to the matching service.
 */
public class OnAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms do not survive a reboot, so both alarm chains are re-armed here.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // Check reminders one minute after boot
            AlarmManager myAM = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            // No action set, so this alarm falls to the else branch and starts the notification
            // service.
            Intent maintnanceIntent = new Intent(context, OnAlarmReceiver.class);
            PendingIntent pendingMaintenanceIntent = PendingIntent.getBroadcast(
                    context, 0, maintnanceIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            myAM.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + 1000 * 60,
                    pendingMaintenanceIntent);

            // Schedule the StartScheduledTasksService service
            Intent startScheduledTasksService = new Intent(context,OnAlarmReceiver.class);
            startScheduledTasksService.setAction("com.telvelin.everytask.START_SCHEDULED_TASK_ACTION") ;
            // The fixed request code and the action make this PendingIntent distinct from the
            // reminder alarm's, so the two alarms do not replace each other.
            PendingIntent startScheduledTasksServicePI = PendingIntent.getBroadcast(
                    context, 4535345, startScheduledTasksService,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Fires two minutes after boot, a minute after the reminder check.
            myAM.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + 1000 * 120,
                    startScheduledTasksServicePI);

        }
        else if ( "com.telvelin.everytask.START_SCHEDULED_TASK_ACTION".equals(intent.getAction())) {
            TaskManager.startScheduledTasksService(context);
        }
        else {
            // Any other action, including none, is treated as a reminder alarm.
            TaskManager.startNotificationService(context);
        }

    }

}

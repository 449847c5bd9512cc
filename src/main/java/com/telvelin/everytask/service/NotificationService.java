/*
 * Posts a notification for each uncompleted task whose reminder time has passed, then sets one
 * wake-up alarm for the next run. onHandleIntent queries the due tasks, builds one notification
 * per row and calls clearReminder on that row, so later runs skip a reminder that has already
 * fired. After the loop, getNextReminderTime supplies the earliest future reminder, with a
 * six-hour fallback when it returns 0. The alarm goes to OnAlarmReceiver, which starts the next
 * run. The reminder_time column is the shared state: above 0 means pending, and 0 means none.
 */
package com.telvelin.everytask.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.telvelin.everytask.R;
import com.telvelin.everytask.util.StorageUtils;
import com.telvelin.everytask.provider.GtdItemsContract;
import com.telvelin.everytask.ui.GTDItemDetailActivity;

import java.util.Date;

public class NotificationService extends IntentService {

    /**
     * Alternating off and on durations in milliseconds: wait 0, buzz 100, pause 200, buzz 100,
     * pause 100, buzz 100, which gives three short buzzes starting at once.
     */
    private static final long VIBRATE_PATTERN[] = { 0, 100, 200, 100, 100, 100 };

    /**
     * Column order matters: the loop reads index 0 as the task id and index 1 as the title.
     */
    private static final String[] PROJECTION = new String[] {
            "_id", "title" };
    private static final String SORT_ORDER = null;

    public NotificationService() {
        super("AlarmManagerService");
        // Don't retry if killed mid-task
        this.setIntentRedelivery(false);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onHandleIntent(Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(this);
        // Current time in milliseconds
        long now = new Date().getTime();

        // Uncompleted tasks whose reminder time has passed
        String selection =
                "reminder_time<? AND reminder_time > 0  AND completed = 0 ";

        ContentResolver resolver = getContentResolver();
        // The current time fills the single ? placeholder; a null cursor skips straight to
        // rescheduling the alarm.
        Cursor c = resolver.query(GtdItemsContract.gtdItemsUri,
                PROJECTION, selection, new String[] {
                        String.valueOf(now)  }, SORT_ORDER);

        if (c != null) {
            // Positions before the first row so the moveToNext loop visits row 0 first; an empty
            // cursor runs the loop zero times.
            c.moveToPosition(-1);

            while (c.moveToNext()) {
                Context context = getApplicationContext();

                String title = c.getString(1);
                long _id = c.getLong(0);


                // The ticker embeds the title through the string resource's format argument; the
                // content title is fixed, and the title reappears as the content text.
                String ticker = getString(R.string.notification_task_due, title);
                String contentTitle = getString(R.string.notification_only_task_due);



                // The task id gives each PendingIntent a different request code, so
                // FLAG_UPDATE_CURRENT does not overwrite an earlier task's extras, and each task its
                // own notification.
                int notifyId = (int) _id;

                // Open the task's detail screen when the notification is tapped
                Intent showTaskIntent = new Intent(context,
                        GTDItemDetailActivity.class);
                showTaskIntent.putExtra("midkey", _id);


                showTaskIntent.putExtra("mystring","my new string");

                // With SINGLE_TOP, if the detail screen is already on top, Android delivers this
                // intent to it instead of starting another instance.
                showTaskIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP );

                // Example: task 42 gets request code 42 here and notification id 42 below, so a
                // later run for task 42 replaces that same notification.
                PendingIntent pi = PendingIntent.getActivity(context,
                            notifyId, showTaskIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(
                        context);
                builder.setSmallIcon(R.drawable.everytask_small);



                Bitmap notif_bitmap = BitmapFactory.decodeResource(
                        this.getResources(), R.drawable.everytask_xlarge);

                if (StorageUtils.isJellyBean()) {
                    builder.setLargeIcon(notif_bitmap);
                } else {
                    builder.setLargeIcon(notif_bitmap);
                }



                // Uses the sound the user picked in system settings, through the settings
                // provider's notification_sound URI.
                builder.setSound(Uri
                        .parse("content://settings/system/notification_sound"));
                builder.setVibrate(VIBRATE_PATTERN);
                // Default led blinking
                builder.setDefaults(Notification.DEFAULT_LIGHTS);
                builder.setWhen(System.currentTimeMillis());
                builder.setAutoCancel(true);
                builder.setTicker(ticker);
                builder.setContentTitle(contentTitle);
                builder.setContentText(title);
                builder.setContentIntent(pi);
                Notification n = builder.getNotification();

                NotificationManager nm = (NotificationManager) this
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                nm.notify(notifyId, n);

                // Zeroing the reminder after notifying keeps this row out of the next run's
                // selection, so each reminder is shown once.
                clearReminder(_id);

            }

            c.close();

        }

        // Set alarm time for next reminder
        long sleepTime = getNextReminderTime();
        // 1000*60*360 = 21,600,000 ms, which still fits in an int.
        if (sleepTime == 0)
            sleepTime = System.currentTimeMillis() + (1000 * 60 * 360); // six
                                                                        // hours

        // Replace alarm
        AlarmManager alarmManager = (AlarmManager) this
                .getSystemService(Context.ALARM_SERVICE);
        // Request code 0, no action and the OnAlarmReceiver target match the PendingIntent built
        // in OnAlarmReceiver's boot branch, so set replaces that alarm rather than adding a second
        // one.
        alarmManager.set(AlarmManager.RTC_WAKEUP, sleepTime,
                PendingIntent.getBroadcast(this, 0, new Intent(this,
                        OnAlarmReceiver.class), 0));
    }

    /**
     * Takes MIN over rows with a reminder after now; 0 stays when the cursor is null or has no
     * first row, and the caller treats 0 as no reminder.
     */
    private long getNextReminderTime() {
        String[] projection = { "MIN(reminder_time)" };
        String selection = "reminder_time>? AND reminder_time > 0 ";
        long now = new Date().getTime();
        String[] selectionArgs = { String.valueOf(now) };
        ContentResolver resolver = getContentResolver();
        Cursor c = resolver.query(GtdItemsContract.gtdItemsUri,
                projection, selection, selectionArgs, null);

        long nextReminderTime = 0;

        if (c != null) {
            if (c.moveToFirst())
                nextReminderTime = c.getLong(0);
            c.close();
        }

        return nextReminderTime;
    }

    /**
     * Writes reminder_time 0 to the row with this id, addressed both by the item URI and by an _id
     * selection.
     */
    private void clearReminder(long taskId) {
        ContentValues values = new ContentValues();
        values.put("reminder_time", 0);

        String selection = "_id=?";
        String[] selectionArgs = { String.valueOf(taskId) };
        ContentResolver resolver = getContentResolver();
        Uri uri = GtdItemsContract.buildItemUri(String.valueOf(taskId));
        resolver.update(uri, values, selection, selectionArgs);
    }

}

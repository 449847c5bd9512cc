/*
 * Moves tasks whose start date has passed out of list item 11 into list item 2, then sets a
 * wake-up alarm for the next start date. onHandleIntent queries due rows with SELECTION, reads the
 * earliest future start date through getNextStartDate, and calls clearStartDate on each due row.
 * The alarm carries the scheduled-task action to OnAlarmReceiver, which starts this service again,
 * so each run schedules the next. With no future start date, the next check falls six hours later
 * (1000*60*360 = 21,600,000 ms).
 */
package com.telvelin.everytask.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import com.telvelin.everytask.provider.GtdItemsContract;

import java.util.Date;

public   class StartScheduledTasksService extends IntentService {

    private static final String[] PROJECTION = new String[] {
            "_id",
            "title" };
    private static final String SORT_ORDER = null;
    /**
     * Matches rows whose start date is set (above 0) and earlier than the bound time, and whose
     * list item id is 11; the ? is the only placeholder.
     */
    private static final String SELECTION = "start_date<? AND start_date > 0 AND gtd_list_item_id = " + String.valueOf(11);

    public StartScheduledTasksService() {
        super("AlarmManagerService");
        this.setIntentRedelivery(false);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onHandleIntent(Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(this);

        // Current time in milliseconds
        long now = new Date().getTime();

        ContentResolver resolver = getContentResolver();
        Cursor c = resolver.query(GtdItemsContract.gtdItemsUri,
                PROJECTION,
                SELECTION,
                new String[] { String.valueOf(now) },
                SORT_ORDER);

        // Next start time, looked up before the due tasks are moved
        long nextStartDate = getNextStartDate();


        if (c != null) {
            // Before the first row, so the loop starts at row 0; an empty cursor skips the loop.
            c.moveToPosition(-1);

            while (c.moveToNext()) {
                getApplicationContext();


                // Column 0 is _id, per PROJECTION.
                clearStartDate( c.getLong(0) );
            }

            c.close();

        }

        // Set alarm time for next task
        if (nextStartDate == 0)
            nextStartDate = System.currentTimeMillis() + (1000 * 60 * 360); // six
                                                                        // hours

        // Replace alarm
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        // The action makes OnAlarmReceiver start this service rather than the notification
        // service. Because the action differs, this PendingIntent differs from
        // NotificationService's even though both use request code 0.
        Intent scheduledTasksIntent = new Intent(this,OnAlarmReceiver.class);
        scheduledTasksIntent.setAction("com.telvelin.everytask.START_SCHEDULED_TASK_ACTION") ;
        // set replaces an earlier alarm with a matching PendingIntent rather than adding another.
        alarmManager.set(
                AlarmManager.RTC_WAKEUP,
                nextStartDate,
                PendingIntent.getBroadcast( this, 0, scheduledTasksIntent , 0));
    }

    /**
     * Grab the next scheduled task starting time from the GtdItems table
     */
    private long getNextStartDate() {
        // Takes the earliest start date after now among rows in list item 11; 0 stays when the
        // cursor is null or has no first row.
        String[] projection = { "MIN(start_date)" };
        String selection = "start_date>? AND start_date > 0 AND gtd_list_item_id = " + String.valueOf(11);

        long now = new Date().getTime();
        String[] selectionArgs = { String.valueOf(now) };
        ContentResolver resolver = getContentResolver();
        Cursor c = resolver.query(GtdItemsContract.gtdItemsUri,
                projection,
                selection,
                selectionArgs,
                null);

        long startTime = 0;
        if (c != null) {
            if (c.moveToFirst())
                startTime = c.getLong(0);
            c.close();
        }
        return startTime;
    }

    /**
     * Set the time to zero and reset the task's list association
     */
    private void clearStartDate(long taskId) {
        ContentValues values = new ContentValues();
        // Zeroing start_date and changing the list item id each take the row out of SELECTION, so
        // a task is moved only once.
        values.put("start_date", 0);
        values.put("gtd_list_item_id", 2);

        String selection = "_id=?";
        String[] selectionArgs = { String.valueOf(taskId) };
        ContentResolver resolver = getContentResolver();
        Uri uri = GtdItemsContract.buildItemUri(String.valueOf(taskId));
        resolver.update(uri, values, selection, selectionArgs);
    }

}

/*
 * Robolectric tests of the background services and the alarm receiver: passed reminders become
 * notifications and are cleared, a scheduled task whose start date has passed moves to list 2, and
 * a boot broadcast sets two alarms. Tasks are inserted through the provider with one time column
 * set, each service's onHandleIntent is called directly on the test thread, and results are read
 * back through the items URI.
 */
package com.telvelin.everytask.service;

import static com.telvelin.everytask.TestSupport.insertTask;
import static com.telvelin.everytask.TestSupport.taskValues;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.telvelin.everytask.provider.GtdItemsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();

	/**
	 * Inserts a "Call the bank" task in the given list with one time column set, returning its id
	 * as a string for use as a selection argument.
	 */
	private String insert(String column, long time, int list) {
		ContentValues values = taskValues("Call the bank", list);
		values.put(column, time);
		return String.valueOf(insertTask(values));
	}

	private long read(String id, String column) {
		Cursor c = resolver.query(GtdItemsContract.gtdItemsUri, new String[] { column }, "_id=?",
				new String[] { id }, null);
		c.moveToFirst();
		long value = c.getLong(0);
		c.close();
		return value;
	}

	@Test
	public void passedReminderIsNotifiedAndCleared() {
		// A minute in the past, in list 2.
		String id = insert("reminder_time", System.currentTimeMillis() - 60000, 2);
		// create() runs the service's onCreate before the intent, which carries no extras, is
		// handled.
		Robolectric.buildService(NotificationService.class).create().get().onHandleIntent(new Intent());

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertEquals("Call the bank",
				shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence("android.text").toString());
		// Cleared means the reminder time reads back as 0.
		assertEquals(0, read(id, "reminder_time"));
	}

	@Test
	public void twoPassedRemindersShowTwoNotifications() {
		insert("reminder_time", System.currentTimeMillis() - 60000, 2);
		insert("reminder_time", System.currentTimeMillis() - 30000, 2);
		Robolectric.buildService(NotificationService.class).create().get().onHandleIntent(new Intent());

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each passed reminder gets its own notification rather than one replacing the other.
		assertEquals(2, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void scheduledTaskWhoseStartPassedMovesToNext() {
		// List 11, with a start date a minute ago.
		String id = insert("start_date", System.currentTimeMillis() - 60000, 11);
		Robolectric.buildService(StartScheduledTasksService.class).create().get().onHandleIntent(new Intent());
		assertEquals(2, read(id, "gtd_list_item_id"));
	}

	@Test
	public void bootArmsBothAlarmsAndTheScheduledActionStartsItsService() {
		new OnAlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Boot must set exactly two alarms.
		assertEquals(2, shadowOf(am).getScheduledAlarms().size());

		// Cleared so the next started service can only be one the action below started.
		shadowOf(app).clearStartedServices();
		new OnAlarmReceiver().onReceive(app, new Intent("com.telvelin.everytask.START_SCHEDULED_TASK_ACTION"));
		assertEquals(StartScheduledTasksService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}

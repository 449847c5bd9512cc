/*
 * Checks how completing a repeating task moves its dates, and how the saved task filter narrows a
 * query. Rows go in through TestSupport helpers and the content provider. complete() or the item
 * dialog's positive button marks a task done and triggers rescheduling. read() then fetches the
 * resulting columns, and each result is compared with dates built by date().
 */
package com.telvelin.everytask.util;

import static com.telvelin.everytask.TestSupport.addContext;
import static com.telvelin.everytask.TestSupport.idle;
import static com.telvelin.everytask.TestSupport.insertTask;
import static com.telvelin.everytask.TestSupport.taskValues;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.telvelin.everytask.R;
import com.telvelin.everytask.model.TaskFilter;
import com.telvelin.everytask.provider.GtdItemsContract;
import com.telvelin.everytask.ui.ItemDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TaskHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();
	private final String[] weekdays = context.getResources().getStringArray(R.array.repeat_weekdays);

	/**
	 * Builds local midnight of a 1-based calendar date. clear() zeroes the time fields, and the
	 * month is shifted to Calendar's 0-based form, so date(2027, 1, 11) is 11 January 2027 at
	 * 00:00.
	 */
	private static long date(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, day);
		return cal.getTimeInMillis();
	}

	/**
	 * Inserts a task on list 2 with the given due date, repeat type, repeat count and weekday
	 * string, and returns its row id.
	 */
	private int repeatingTask(long due, int type, int number, String days) {
		ContentValues values = taskValues("Repeat", 2);
		values.put("due_date", due);
		values.put("repeat_period_type", type);
		values.put("repeat_period_number", number);
		values.put("repeat_weekdays", days);
		return (int) insertTask(values);
	}

	/** Marks the task done as the list does, then lets TaskHelper reschedule it. */
	private void complete(int id) {
		ContentValues values = new ContentValues();
		values.put("completed", 1);
		resolver.update(GtdItemsContract.buildItemUri(String.valueOf(id)), values, "_id=?",
				new String[] { String.valueOf(id) });
		TaskHelper.rescheduleTask(id, context);
	}

	/**
	 * Returns the chosen columns of one task as longs, in the order given. The ids used here
	 * always come from inserts, so the row exists.
	 */
	private long[] read(int id, String... columns) {
		Cursor c = resolver.query(GtdItemsContract.gtdItemsUri, columns, "_id=?",
				new String[] { String.valueOf(id) }, null);
		c.moveToFirst();
		long[] values = new long[columns.length];
		for (int i = 0; i < columns.length; i++)
			values[i] = c.getLong(i);
		c.close();
		return values;
	}

	@Test
	public void weeklyOnMondayMovesToNextMondayAndReopens() {
		// Due Wednesday 6 January 2027 at 10:00. After completion the expected due date is Monday
		// 11 January at 00:00, so the time of day is dropped and completed is reset to 0.
		int id = repeatingTask(date(2027, 1, 6) + 10 * DateHelper.HOUR_MILLIS, 3, 1, weekdays[1]);
		// Mark complete from the task's dialog
		Activity dialog = Robolectric.buildActivity(ItemDialogActivity.class,
				new Intent(context, ItemDialogActivity.class).putExtra("midkey", id)).setup().get();
		dialog.findViewById(R.id.buttonPositive).performClick();
		idle();
		long[] row = read(id, "due_date", "completed");
		assertEquals(date(2027, 1, 11), row[0]);
		assertEquals(0, row[1]);
	}

	@Test
	public void monthlyLastFridayLandsOnLastFriday() {
		// 29 January 2027 is a Friday. February 2027 has only four Fridays (5, 12, 19, 26), so a
		// count of 5 is expected to land on the 26th, the last one.
		int id = repeatingTask(date(2027, 1, 29), 5, 5, weekdays[5]);
		complete(id);
		assertEquals(date(2027, 2, 26), read(id, "due_date")[0]);
	}

	@Test
	public void weeklyOnSundayOnlyAdvancesFromSunday() {
		// 10 January 2027 is itself a Sunday. Completing it must skip to the following Sunday, the
		// 17th, rather than keep the same day.
		int id = repeatingTask(date(2027, 1, 10), 3, 1, weekdays[0]);
		complete(id);
		assertEquals(date(2027, 1, 17), read(id, "due_date")[0]);
	}

	@Test
	public void startWithoutDueDateShiftsByOneIntervalAndIsScheduled() {
		// With no due date the start date moves by exactly one day, keeping its time. The row is
		// also expected to move from list 2 to list 11.
		long start = DateHelper.now() - 2 * DateHelper.HOUR_MILLIS;
		ContentValues values = taskValues("Daily", 2);
		values.put("start_date", start);
		values.put("repeat_period_type", 2);
		values.put("repeat_period_number", 1);
		int id = (int) insertTask(values);
		complete(id);
		long[] row = read(id, "start_date", "gtd_list_item_id");
		assertEquals(start + DateHelper.DAY_MILLIS, row[0]);
		assertEquals(11, row[1]);
	}

	@Test
	public void filterWithContextAndTodaySelectsOnlyTheMatchingTask() {
		String contextId = String.valueOf(addContext("office"));

		// Noon today keeps the matching task inside today whatever the time zone offset. The other
		// two tasks each fail one condition: one has no context, the other is due a week later.
		long today = DateHelper.startOfToday() + 12 * DateHelper.HOUR_MILLIS;
		int match = task("Match", today, contextId);
		task("No context", today, null);
		task("Next week", today + DateHelper.WEEK_MILLIS, contextId);

		TaskFilter filter = new TaskFilter(context);
		filter.setDueFilter(2);
		filter.setContexts(contextId);
		// buildFilterClause receives only the Context, so the filter must be saved before the
		// query for the clause to reflect it.
		filter.saveFilter();

		Cursor c = resolver.query(GtdItemsContract.gtdItemsUri, new String[] { "_id" },
				"gtd_list_item_id=2 AND completed=0 " + TaskHelper.buildFilterClause(context, 2, false), null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(match, c.getInt(0));
		c.close();
	}

	/**
	 * Inserts a task on list 2. When contextId is given, it also adds a link row tying the task to
	 * that context.
	 */
	private int task(String title, long due, String contextId) {
		ContentValues values = taskValues(title, 2);
		values.put("due_date", due);
		int id = (int) insertTask(values);
		if (contextId != null) {
			ContentValues link = new ContentValues();
			link.put("gtditem_id", id);
			link.put("list_item_id", contextId);
			resolver.insert(com.telvelin.everytask.provider.GtdItemListContract.gtdItemListUri, link);
		}
		return id;
	}
}

/*
 * Static time helpers in epoch milliseconds: fixed duration constants, current-time readers,
 * day-boundary math in the default Calendar and time zone, and display text through Android's
 * locale-aware DateFormat and DateUtils. Day-based results are built on stripTime, which zeroes
 * the clock fields so values land on local midnight. The three group methods ignore their Context
 * and share one labeling routine.
 */
package com.telvelin.everytask.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class DateHelper {

	/**
	 * Fixed-length units, e.g. DAY_MILLIS is 86,400,000; days of 23 or 25 hours around
	 * daylight-saving shifts are handled by the Calendar-based methods, not by these constants.
	 */
	public static final long MINUTE_MILLIS = 60L * 1000;
	public static final long HOUR_MILLIS = 60L * MINUTE_MILLIS;
	public static final long DAY_MILLIS = 24L * HOUR_MILLIS;
	public static final long WEEK_MILLIS = 7L * DAY_MILLIS;

	public static long now() {
		return new Date().getTime();
	}

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	public static long startOfToday() {
		return stripTime(new Date());
	}

	public static long startOfTomorrow() {
		return getDateForOffset(1);
	}

	/** Midnight of the day that lies the given number of days from today. */
	public static long getDateForOffset(int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startOfToday());
		// Calendar rolls over month and year ends, e.g. an offset of 1 on Jan 31 gives Feb 1 at
		// midnight; negative offsets go back.
		cal.add(Calendar.DAY_OF_MONTH, days);
		return cal.getTimeInMillis();
	}

	public static long addMonths(long time, int months) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// The day is clamped to the target month's length, e.g. Jan 31 plus one month gives Feb 28
		// or 29 at the same time of day.
		cal.add(Calendar.MONTH, months);
		return cal.getTimeInMillis();
	}

	/** Midnight at the start of the date's day. */
	public static long stripTime(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	public static String formatDate(Context context, Date date) {
		return DateFormat.getMediumDateFormat(context).format(date);
	}

	public static String formatDate(Context context, long time) {
		return formatDate(context, new Date(time));
	}

	/** Follows the 12/24-hour setting. */
	public static String formatTime(Context context, Date date) {
		return DateFormat.getTimeFormat(context).format(date);
	}

	public static String formatDateTime(Context context, Date date) {
		return formatDate(context, date) + " " + formatTime(context, date);
	}

	public static String getDueDateGroup(Context context, long time) {
		return getDayGroup(time);
	}

	public static String getStartDateGroup(Context context, long time) {
		return getDayGroup(time);
	}

	public static String getCompletedDateGroup(Context context, long time) {
		return getDayGroup(time);
	}

	/** One label per day ("Today", "Tomorrow", "In 3 days", a date); "" when there is no date. */
	private static String getDayGroup(long time) {
		// Zero and negative times count as unset, so every such item falls into the same empty
		// group.
		if (time <= 0)
			return "";
		// Both arguments are midnights, so the gap is whole days and two times on the same day
		// always get the same label.
		return DateUtils.getRelativeTimeSpanString(stripTime(new Date(time)), startOfToday(),
				DateUtils.DAY_IN_MILLIS).toString();
	}
}

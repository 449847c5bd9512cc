/*
 * Stand-in for the shrunk date library class a.a.a.q that TaskHelper.computeNextDueDate calls:
 * a local date, handing every call on to joda-time's LocalDate (and its day-of-month property).
 */
package a.a.a;

import org.joda.time.LocalDate;

import java.util.Date;

public class q {

	private final LocalDate date;

	public q(long millis) {
		this(new LocalDate(millis));
	}

	private q(LocalDate date) {
		this.date = date;
	}

	/** ISO day of week, 1 Monday .. 7 Sunday. */
	public int h() {
		return date.getDayOfWeek();
	}

	/** Plus weeks. */
	public q c(int weeks) {
		return new q(date.plusWeeks(weeks));
	}

	/** Minus weeks. */
	public q d(int weeks) {
		return new q(date.minusWeeks(weeks));
	}

	/** Same ISO week, on the given day of week. */
	public q e(int dayOfWeek) {
		return new q(date.withDayOfWeek(dayOfWeek));
	}

	/** Plus months. */
	public q b(int months) {
		return new q(date.plusMonths(months));
	}

	/** Month of year. */
	public int f() {
		return date.getMonthOfYear();
	}

	/** The day-of-month property. */
	public DayOfMonth m() {
		return new DayOfMonth(date.dayOfMonth());
	}

	/** Midnight of this date, local time. */
	public Date d() {
		return date.toDate();
	}

	public static class DayOfMonth {

		private final LocalDate.Property property;

		DayOfMonth(LocalDate.Property property) {
			this.property = property;
		}

		/** Last day of the month. */
		public q d() {
			return new q(property.withMaximumValue());
		}

		/** First day of the month. */
		public q e() {
			return new q(property.withMinimumValue());
		}
	}
}

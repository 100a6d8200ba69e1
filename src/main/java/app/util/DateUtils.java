/*
 * Static clock helpers built on the system clock and the default time zone. getTodayStartMillis
 * caches today's midnight in a static field that clearCachedMidnight resets; the other helpers
 * compute from the current time on each call.
 */
package app.util;

import java.util.Calendar;
import java.util.TimeZone;

/** Clock helpers; dates are milliseconds since 1970, midnight is local midnight. */
public abstract class DateUtils {

	/** Start of the day computed last; 0 until the first call or after clearCachedMidnight. */
	private static long cachedMidnight = 0;

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/** Local midnight that started today, computed again once a day has passed since it. */
	public static long getTodayStartMillis() {
		long now = currentTimeMillis();
		// Recomputed when nothing is cached, when a full day has passed, or when the clock went
		// back before it; at 23:59 only 86,340,000 ms have passed, so the cached value is kept.
		if (cachedMidnight == 0 || now - cachedMidnight >= 86400000L || now < cachedMidnight) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(now);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			cachedMidnight = calendar.getTimeInMillis();
		}
		return cachedMidnight;
	}

	public static void clearCachedMidnight() {
		cachedMidnight = 0;
	}

	/** True when the date has a time of day other than local 00:00:00.000. */
	public static boolean isNotMidnight(long date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		return calendar.get(Calendar.HOUR_OF_DAY) != 0 || calendar.get(Calendar.MINUTE) != 0
				|| calendar.get(Calendar.SECOND) != 0 || calendar.get(Calendar.MILLISECOND) != 0;
	}

	/** Current offset of the device time zone from UTC, as "+02:00" or "-05:30". */
	public static String getTimezoneOffsetLabel() {
		int offsetMinutes = TimeZone.getDefault().getOffset(currentTimeMillis()) / 60000;
		char sign = offsetMinutes < 0 ? '-' : '+';
		offsetMinutes = Math.abs(offsetMinutes);
		// An offset of -19,800,000 ms is -330 minutes, giving "-05:30"; Locale.US keeps the digits
		// ASCII.
		return String.format(java.util.Locale.US, "%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
	}

	public static long minutesFromNow(int minutes) {
		// The long literal makes the product long, so large minute counts don't overflow int.
		return currentTimeMillis() + minutes * 60000L;
	}
}

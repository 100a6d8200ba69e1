/*
 * Splits a millisecond time into calendar fields and builds it back. Both steps use the one zone
 * chosen by zoneType, so a round trip keeps the instant to the second. computeSnoozeTime keeps
 * this object's time of day but takes the date from the current clock.
 */
package app.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A date split into fields (month zero-based, as DatePickerDialog takes it) in the local zone
 * (zoneType 0) or in UTC (zoneType 1), with the quick choices of the snooze list.
 */
public class SnoozeTime {

	public int year, month, dayOfMonth, hourOfDay, minute, second;
	/** 0 reads and writes the fields in the local zone, 1 in UTC. */
	public int zoneType;

	public SnoozeTime(long millis, int zoneType) {
		this.zoneType = zoneType;
		Calendar calendar = newCalendar();
		calendar.setTimeInMillis(millis);
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		second = calendar.get(Calendar.SECOND);
	}

	private Calendar newCalendar() {
		// Any zoneType other than 1 uses the device's default zone.
		return zoneType == 1 ? Calendar.getInstance(TimeZone.getTimeZone("UTC")) : Calendar.getInstance();
	}

	/** The fields as milliseconds in this zone. */
	public long toMillis() {
		Calendar calendar = newCalendar();
		// clear() also zeroes the milliseconds, so toMillis drops anything below a second. Fields
		// out of range roll over, because Calendar is lenient by default.
		calendar.clear();
		calendar.set(year, month, dayOfMonth, hourOfDay, minute, second);
		return calendar.getTimeInMillis();
	}

	/** Rows of the quick choice list: row 0 opens the date picker, rows 1 to 6 are the choices 0 to 5. */
	public static String[] getSnoozeLabels() {
		return new String[] { "Pick a date...", "Today", "Tomorrow", "Next week", "In 2 weeks", "Next month", "No date" };
	}

	/**
	 * The date of choice 0 to 5, counted from today at this time of day: today, tomorrow, in 7
	 * days, in 14 days, in one month, and 0 for no date.
	 */
	public long computeSnoozeTime(int choice) {
		// Choice 5 returns before the clock is read.
		if (choice == 5) return 0;
		SnoozeTime today = new SnoozeTime(DateUtils.currentTimeMillis(), zoneType);
		Calendar calendar = newCalendar();
		calendar.clear();
		// Combines today's date with this object's hour, minute and second. With 09:30:00 in the
		// fields and a snooze made on the 3rd, choice 1 gives the 4th at 09:30:00.
		calendar.set(today.year, today.month, today.dayOfMonth, hourOfDay, minute, second);
		switch (choice) {
			case 1: calendar.add(Calendar.DAY_OF_MONTH, 1); break;
			case 2: calendar.add(Calendar.DAY_OF_MONTH, 7); break;
			case 3: calendar.add(Calendar.DAY_OF_MONTH, 14); break;
			// Choice 0, and any number outside 1 to 4, adds nothing and gives today. Adding a
			// month pins the day to the end of the month: from 31 January it gives the last day of
			// February.
			case 4: calendar.add(Calendar.MONTH, 1); break;
		}
		return calendar.getTimeInMillis();
	}
}

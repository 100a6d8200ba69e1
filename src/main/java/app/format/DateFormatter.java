package app.format;

import android.content.Context;

import app.resources.ResourceHelper;
import app.util.DateUtils;
import app.util.DeviceUtils;

import com.rennevan.BaseApplication;
import com.rennevan.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Provides methods to format dates with preset formats and specific days of the week or other
 * specific details depending on the requirements of the app. */
public abstract class DateFormatter {

	/** Returns the date formatted with the default format based on the current locale,
	 * or an empty string if the date is 0. */
	public static String formatDate(long date) {
		return formatDateInZone(date, false, null);
	}

	/** Returns the date formatted with the default format; the flag is not used. */
	public static String formatDateOption(long date, boolean preferFull) {
		return formatDateInZone(date, preferFull, null);
	}

	/** Formats the date with the medium date format of the locale (long format for Japanese),
	 * or in the UTC time zone when the zone is "utc". The flag is not used. */
	public static String formatDateInZone(long date, boolean preferFull, String zone) {
		// A date of 0 means no date and gives an empty text.
		if (date == 0) return "";
		if ("utc".equals(zone)) {
			// UTC formats are cached separately so the local formats keep the device time zone.
			if (utcDateFormat == null) {
				utcDateFormat = android.text.format.DateFormat.getMediumDateFormat(BaseApplication.getInstance().getApplicationContext());
				utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			}
			return formatWith(utcDateFormat, date);
		}
		// Use the long date format if the device language code is Japanese
		boolean japanese = "JA".equals(DeviceUtils.getLanguageCode().toUpperCase());
		if (dateFormat == null) {
			Context context = BaseApplication.getInstance().getApplicationContext();
			if (japanese) dateFormat = android.text.format.DateFormat.getLongDateFormat(context);
			else dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
		}
		return formatWith(dateFormat, date);
	}

	/** Format both the date and the hour: {@link #formatDate(long)} and {@link #formatTime(long)}.
	 * Don't show the time at midnight, display only the date. */
	public static String formatDateAndTime(long date, boolean usePrefs) {
		String result = formatDateOption(date, usePrefs);
		if (DateUtils.isNotMidnight(date)) {
			result += " " + formatTime(date);
		}
		return result;
	}

	/** Returns the date in the UTC time zone, followed by the UTC time if it is not midnight. */
	public static String formatUtcDateTime(long date) {
		// Force the use of the UTC time zone
		String result = formatDateInZone(date, false, "utc");
		if (DateUtils.isNotMidnight(date)) {
			// Add the hours
			result += " " + formatUtcTime(date);
		}
		return result;
	}

	/** Returns the name of the weekday. */
	public static String formatWeekday(long date) {
		// A new format on each call uses the default locale and time zone.
		DateFormat sdf = new SimpleDateFormat("EEEE");
		return formatWith(sdf, date);
	}

	/** Formats a number of minutes as hours and minutes, or only minutes under an hour. */
	public static String formatHoursMinutes(long minutes) {
		// Display with hours and minutes if needed
		int hours = (int) minutes / 60;
		int minutesLeft = (int) (minutes % 60);
		StringBuilder buffer = new StringBuilder();
		// 125 minutes give hours 2 and 5 minutes left: "2" + hour unit + "05". 45 gives only "45"
		// + minute unit, and 0 gives "".
		if (hours > 0) {
			buffer.append(hours + ResourceHelper.getStringSafe(R.string.date_unit_h));
			if (minutesLeft > 0) {
				// Pads the minutes to two digits after the hours.
				if (minutesLeft < 10) buffer.append("0");
				buffer.append(minutesLeft);
			}
		} else if (minutesLeft > 0) {
			// Only minutes
			buffer.append(minutesLeft + ResourceHelper.getStringSafe(R.string.date_unit_mn));
		}
		return buffer.toString();
	}

	/** Processes the date passed with the specified format. */
	private static String formatWith(DateFormat sdf, long date) {
		return sdf.format(new Date(date));
	}

	/** Returns a full date including the day of the week. */
	public static String formatWeekdayAndDate(long date) {
		return formatWeekday(date) + " " + formatDate(date);
	}

	/** Format a long date with the format March 2010. */
	public static String formatMonthYear(long date) {
		if (date == 0) return ResourceHelper.getStringSafe(R.string.date_no_month);
		DateFormat sdf = new SimpleDateFormat("MMMM y");
		return formatWith(sdf, date);
	}

	/** Format a long date with the format Mar 2010. */
	public static String formatShortMonthYear(long date) {
		if (date == 0) return ResourceHelper.getStringSafe(R.string.date_no_month);
		DateFormat sdf = new SimpleDateFormat("MMM y");
		return formatWith(sdf, date);
	}

	/** Returns the current date and time. */
	public static String formatNow() {
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(BaseApplication.getInstance().getApplicationContext());
		// Always 24-hour time with seconds, whatever the locale time setting.
		DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		Date now = new Date();
		return dateFormat.format(now) + " " + timeFormat.format(now);
	}

	/** Format the time of the provided date using the default locale. */
	public static String formatTime(long date) {
		if (timeFormat == null) {
			timeFormat = android.text.format.DateFormat.getTimeFormat(BaseApplication.getInstance().getApplicationContext());
		}
		return formatWith(timeFormat, date);
	}

	/** Format the date relative to now as: {days} days, {hours} h or {minutes} mn,
	 * followed by "ago" for the past or preceded by "in" for the future. */
	public static String formatRelativeTime(long date) {
		long now = DateUtils.currentTimeMillis();
		long elapsed = now - date;
		// A positive difference means the date is in the past.
		boolean past = elapsed > 0;
		elapsed = Math.abs(elapsed);
		// First display very short elapsed time periods
		if (elapsed < android.text.format.DateUtils.MINUTE_IN_MILLIS) return "just now";
		// Select and format the time period in the appropriate time units
		StringBuilder time = new StringBuilder("");
		// Integer division truncates: 90 minutes gives "1 h", and 47 hours gives "1 days".
		if (elapsed > android.text.format.DateUtils.DAY_IN_MILLIS) {
			long days = elapsed / android.text.format.DateUtils.DAY_IN_MILLIS;
			time.append(days + " days ");
		} else if (elapsed > android.text.format.DateUtils.HOUR_IN_MILLIS) {
			long hours = elapsed / android.text.format.DateUtils.HOUR_IN_MILLIS;
			time.append(hours + " h ");
		} else if (elapsed > android.text.format.DateUtils.MINUTE_IN_MILLIS) {
			long minutes = elapsed / android.text.format.DateUtils.MINUTE_IN_MILLIS;
			time.append(minutes + " mn ");
		}
		return past ? (time.toString() + " ago") : ("in " + time.toString());
	}

	/** Format the time in UTC time zone and the time format based on the locale settings. */
	private static String formatUtcTime(long date) {
		if (utcTimeFormat == null) {
			utcTimeFormat = android.text.format.DateFormat.getTimeFormat(BaseApplication.getInstance().getApplicationContext());
			utcTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		return formatWith(utcTimeFormat, date);
	}

	/** Reset the cached date and time formatters, so the latest device settings are used. */
	public static void resetFormats() {
		// The next call recreates them from the current device settings; the UTC formats are kept.
		dateFormat = null;
		timeFormat = null;
	}

	// Format objects with different settings, used cached
	// The date format is based on the locale
	private static DateFormat dateFormat;
	private static DateFormat utcDateFormat;
	private static DateFormat timeFormat;
	private static DateFormat utcTimeFormat;
}

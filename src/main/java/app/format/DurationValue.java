package app.format;

import app.resources.ResourceHelper;

import com.rennevan.R;

/** Value holder for a duration in days with the ability to break it apart into logical units
 * like weeks and months. */
public class DurationValue {
	public int amount;
	public int unit;

	public DurationValue(long days) {
		// Unit 2 is months, 1 is weeks and 0 is days
		if (days % 30 == 0) {
			amount = (int) days / 30;
			unit = 2;
		} else if (days % 7 == 0) {
			amount = (int) days / 7;
			unit = 1;
		} else {
			amount = (int) days;
			unit = 0;
		}
	}

	public static String describe(long days) {
		if (days <= 0) return "none";
		// Uses 360-day years: 720 gives 2 years, while 365 is not a multiple of 360, 30 or 7 and
		// gives "365 days".
		if (days % 360 == 0) {
			int years = (int) days / 360;
			return years == 1 ? ResourceHelper.getStringSafe(R.string.duration_year) : ResourceHelper.formatResource(R.string.duration_years, years);
		}
		if (days % 30 == 0) {
			int months = (int) days / 30;
			return months == 1 ? ResourceHelper.getStringSafe(R.string.duration_month) : ResourceHelper.formatResource(R.string.duration_months, months);
		}
		if (days % 7 == 0) {
			int weeks = (int) days / 7;
			return weeks == 1 ? ResourceHelper.getStringSafe(R.string.duration_week) : ResourceHelper.formatResource(R.string.duration_weeks, weeks);
		}
		int count = (int) days;
		return count == 1 ? ResourceHelper.getStringSafe(R.string.duration_day) : ResourceHelper.formatResource(R.string.duration_days, count);
	}

	public long toDays() {
		int days;
		switch (unit) {
			case 0: days = amount; break;
			case 1: days = amount * 7; break;
			case 2: days = amount * 30; break;
			// Any unit other than 0, 1 or 2 throws.
			default: throw new Error("Invalid unit index");
		}
		return days;
	}

	/** Label ids of the duration choices, matching the values in unitDays. */
	public static final int[] unitLabelIds = new int[] {
		R.string.no,
		R.string.yet,
		R.string.duration_day,
		R.string.duration_week,
		R.string.duration_month,
		R.string.quarter_plural,
		R.string.semester_plural,
		R.string.duration_year,
	};

	/**
	 * Parallel to unitLabelIds: the same index must hold the matching label, and both arrays must
	 * keep the same length.
	 */
	public static final int[] unitDays = new int[] { -1, 0, 1, 7, 30, 90, 180, 360 };
}

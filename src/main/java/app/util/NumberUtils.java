/*
 * Lenient conversions between text and numbers, so bad input in a form field never throws.
 */
package app.util;

/** Number parsing and printing; the parse methods give 0 for null or unreadable text. */
public abstract class NumberUtils {

	public static int parseInt(String text) {
		if (text == null) return 0;
		try {
			// Surrounding spaces are ignored. Out-of-range text such as "3000000000" also throws
			// NumberFormatException, so it too gives 0.
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static long parseLong(String text) {
		if (text == null) return 0;
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static double parseDouble(String text) {
		if (text == null) return 0;
		try {
			// Only a decimal point is read: "1,5" gives 0, while "1e3" gives 1000.0.
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String intToString(int value) {
		return Integer.toString(value);
	}

	public static String longToString(long value) {
		return Long.toString(value);
	}

	/** Whole numbers are printed without a decimal part, so 2.0 gives "2" and 1.5 gives "1.5". */
	public static String floatToString(float value) {
		// The cast to long and back compares equal only for whole values. NaN and the infinities
		// fail the comparison and fall through to Float.toString.
		if (value == (long) value) return Long.toString((long) value);
		return Float.toString(value);
	}
}

/*
 * Index lookups and membership tests on "|" separated texts; each call splits the text again.
 */
package app.util;

/** Reads "|" separated option strings such as "a|b|c"; null text reads as empty. */
public abstract class OptionStrings {

	/** The part at index, or null when the text is null or has no such part. */
	public static String getOptionAt(String text, int index) {
		if (text == null) return null;
		// split drops trailing empty parts but keeps inner ones. "a||b" gives "a", "" and "b",
		// while "a|b|" gives only two parts, so index 2 is null.
		String[] parts = text.split("\\|");
		return index >= 0 && index < parts.length ? parts[index] : null;
	}

	/** True when one of the parts equals option. */
	public static boolean containsOption(String text, String option) {
		if (text == null || option == null) return false;
		String[] parts = text.split("\\|");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].equals(option)) return true;
		}
		return false;
	}
}

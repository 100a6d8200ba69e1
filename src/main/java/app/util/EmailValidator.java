/*
 * Static helpers for addresses and labels. isValid matches the address against Android's
 * EMAIL_ADDRESS pattern, and encode percent-encodes text for a URI. The three label methods all go
 * through Strings.normalizeText and differ only in how they treat null.
 */
package app.util;

import android.net.Uri;
import android.util.Patterns;

/** Email address check, and clean-up of labels and texts put into URIs. */
public abstract class EmailValidator {

	/** True for a well-formed address; null or empty is not valid. */
	public static boolean isValid(String email) {
		if (email == null || email.length() == 0) return false;
		return Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	/** Encodes the text for use in a URI query, as in "geo:0,0?q=...". */
	public static String encode(String text) {
		return Uri.encode(text);
	}

	/**
	 * Puts a label on one line: white space runs become one space and the ends are trimmed, so a
	 * trailing " (*)" required mark stays as it is. Null stays null.
	 */
	public static String sanitize(String label) {
		return Strings.normalizeText(label);
	}

	/** The label cleaned as by sanitize. */
	public static String format(String label) {
		return sanitize(label);
	}

	/** The label cleaned as by sanitize; null gives "". */
	public static String formatLabel(String label) {
		return label == null ? "" : sanitize(label);
	}
}

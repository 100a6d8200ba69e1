/*
 * One static helper that shortens text, optionally ending it with an ellipsis character.
 */
package app.format;

/** Shortens texts to a length limit. */
public abstract class TextTruncator {

	/**
	 * The text cut to at most maxLength characters; -1 (any negative limit) keeps it whole. With
	 * addEllipsis the last kept character is replaced by "\u2026". Null stays null.
	 */
	public static String truncate(String text, int maxLength, boolean addEllipsis) {
		if (text == null || maxLength < 0 || text.length() <= maxLength) return text;
		// The ellipsis takes the last allowed place: "Hello world" with limit 5 gives "Hell…"; a
		// limit of 0 skips this branch and gives an empty string.
		if (addEllipsis && maxLength > 0) return text.substring(0, maxLength - 1) + "\u2026";
		return text.substring(0, maxLength);
	}
}

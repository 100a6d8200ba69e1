/*
 * Two text normalizers that keep null as null: one for one-line display, one for accent-blind
 * matching.
 */
package app.util;

import java.text.Normalizer;

/** Text clean-up for labels and searches. */
public abstract class Strings {

	/** Runs of white space, line breaks included, become one space; ends are trimmed. */
	public static String normalizeText(String text) {
		if (text == null) return null;
		return text.replaceAll("\\s+", " ").trim();
	}

	/** Accents are removed so "é" matches "e"; case is left as it is. */
	public static String normalizeSearch(String text) {
		if (text == null) return null;
		String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
		// NFD splits "é" into "e" plus a combining accent, and the Unicode block pattern then
		// removes the accent. Letters with no decomposition, such as "ø", are kept as they are.
		return decomposed.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}
}

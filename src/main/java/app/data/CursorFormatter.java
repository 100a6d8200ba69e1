/*
 * Concatenates every cursor row into one string: formatQuotedList quotes column 0 values inside
 * parentheses, and formatPairs joins columns 0 and 1 as key:value separated by pipes.
 */
package app.data;

import android.database.Cursor;

// Formats cursor rows into compact strings (quoted lists, key:value pipes).
public abstract class CursorFormatter {
	public static String formatQuotedList(Cursor cs) {
		if (!cs.moveToFirst()) return "()";
		StringBuilder sb = new StringBuilder();

		do {
			String value = cs.getString(0);

			// An empty builder marks the first row, so values a and b give ('a','b'); an empty
			// cursor has already returned "()".
			if (sb.length() == 0) {
				sb.append("(");
			} else {
				sb.append(",");
			}
			sb = sb.append("'").append(value).append("'");
		} while (cs.moveToNext());
		return sb.append(")").toString();
	}

	public static String formatPairs(Cursor cs) {
		if (!cs.moveToFirst()) return "";
		StringBuilder sb = new StringBuilder();

		do {
			String key = cs.getString(0);
			String value = cs.getString(1);

			if (sb.length() > 0) sb.append("|");
			sb = sb.append(key).append(":").append(value);
		} while (cs.moveToNext());
		return sb.toString();
	}
}

/*
 * Normalizes a script's where clause before it is handed to SQLite.
 */
package app.sql;

/** Helpers for the SQL given by the app scripts. */
public abstract class SqlUtils {

	/**
	 * The script's where condition as a selection for SQLiteDatabase: trimmed, and null when there
	 * is no condition (null, empty or blank), so every row is selected.
	 */
	public static String toSqlWhere(String where) {
		// "  " gives null and " id=1 " gives "id=1"; the text is otherwise passed on unchanged.
		if (where == null) return null;
		where = where.trim();
		return where.length() == 0 ? null : where;
	}
}

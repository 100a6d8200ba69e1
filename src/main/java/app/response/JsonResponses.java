/*
 * Turns database rows into the JSON text the scripts read, and JSON back into list items or an
 * error message. fromCursor and recordFromCursor both go through toRecord, which asks columnValue
 * for each column. columnValue takes the type from the TableSchema when it knows the column and
 * from SQLite's stored type otherwise, then returns a number, a formatted string or the raw text.
 * parseItems and extractMessage parse JSON and fall back to an empty list or null on bad input.
 */
package app.response;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.data.TableSchema;
import app.form.FormField;
import app.format.CurrencyFormatter;
import app.format.DateFormatter;
import app.format.TextFormatter;

/**
 * JSON answers for the scripts: query rows as records, the empty answers, list items read from
 * JSON, and the error message of a server answer.
 */
public abstract class JsonResponses {

	/**
	 * Fixed texts for an empty array and an empty object, matching what fromCursor gives for no
	 * rows and toRecord for no columns.
	 */
	public static final String EMPTY_LIST = "[]";
	public static final String EMPTY_RECORD = "{}";

	/** All rows of the cursor, from the first, as a JSON array of records. */
	public static String fromCursor(Cursor cursor, TableSchema schema) {
		JSONArray rows = new JSONArray();
		// moveToFirst starts from the first row wherever the cursor stood and returns false on an
		// empty cursor, which then gives "[]"; afterwards the cursor is past the last row.
		if (cursor.moveToFirst()) {
			do {
				rows.put(toRecord(cursor, schema));
			} while (cursor.moveToNext());
		}
		return rows.toString();
	}

	/** The current row of the cursor as a JSON record. */
	public static String recordFromCursor(Cursor cursor, TableSchema schema) {
		// The cursor must already stand on a row; it is not moved.
		return toRecord(cursor, schema).toString();
	}

	/**
	 * Each column by its type in the schema: 1 text, 2 integer, 3 real, or a ColumnFormats code
	 * (100 text, 200 date, 201 long date, 202 time, 203 date and time, 204 duration in minutes,
	 * 205 month, 300 price, 400 distance in meters), which gives the formatted text. A column the
	 * schema doesn't know keeps the type SQLite stored; SQL NULL gives null.
	 */
	private static JSONObject toRecord(Cursor cursor, TableSchema schema) {
		JSONObject record = new JSONObject();
		int count = cursor.getColumnCount();
		for (int i = 0; i < count; i++) {
			String name = cursor.getColumnName(i);
			try {
				// Columns are keyed by the cursor's column name, so a later column with the same
				// name replaces an earlier one.
				record.put(name, columnValue(cursor, i, name, schema));
			} catch (JSONException e) {
				// a value JSON cannot hold (NaN or infinite) leaves its column out
			}
		}
		return record;
	}

	private static Object columnValue(Cursor cursor, int i, String name, TableSchema schema) {
		// SQL NULL is checked first, so no formatter below ever receives a missing value.
		if (cursor.isNull(i)) return JSONObject.NULL;
		int type;
		if (schema != null && schema.hasColumn(name)) {
			// A known column uses its schema type whatever SQLite stored, so a date column holding
			// an integer is formatted by its code.
			type = schema.columnType(name);
		} else {
			int stored = cursor.getType(i);
			// Stored integers map to 2, floats to 3, and any other stored type to 1, which reaches
			// the default branch.
			type = stored == Cursor.FIELD_TYPE_INTEGER ? 2 : stored == Cursor.FIELD_TYPE_FLOAT ? 3 : 1;
		}
		switch (type) {
			// Only types 2 and 3 stay JSON numbers; every other type becomes a string.
			case 2: return cursor.getLong(i);
			case 3: return cursor.getDouble(i);
			case 100: return TextFormatter.truncateText(cursor.getString(i));
			case 200: return DateFormatter.formatDate(cursor.getLong(i));
			case 201: return DateFormatter.formatWeekdayAndDate(cursor.getLong(i));
			case 202: return DateFormatter.formatTime(cursor.getLong(i));
			case 203: return DateFormatter.formatDateAndTime(cursor.getLong(i), false);
			case 204: return DateFormatter.formatHoursMinutes(cursor.getLong(i));
			case 205: return DateFormatter.formatMonthYear(cursor.getLong(i));
			case 300: return CurrencyFormatter.formatCurrency(cursor.getDouble(i), null, -1);
			// The distance is read as a double and narrowed to float for formatDistance.
			case 400: return TextFormatter.formatDistance((float) cursor.getDouble(i));
			// Type 1 and any code not listed above give the text as stored.
			default: return cursor.getString(i);
		}
	}

	/** List items from a JSON array of item objects; unreadable JSON gives an empty list. */
	public static ArrayList<FormField> parseItems(String json) {
		ArrayList<FormField> items = new ArrayList<>();
		// Null input gives an empty list rather than an error.
		if (json == null) return items;
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				// optJSONObject gives null for entries that are not objects, so an array of a
				// number and one object yields one item.
				if (item != null) items.add(FormField.fromJson(item));
			}
		} catch (JSONException e) {
			// unreadable JSON: no items
		}
		return items;
	}

	/**
	 * The error of a server answer such as {"error":"CODE","msg":"text"}: msg when given, else the
	 * error code. Null when the answer has no error or is not a JSON object.
	 */
	public static String extractMessage(String body) {
		if (body == null || body.length() == 0) return null;
		try {
			JSONObject answer = new JSONObject(body);
			// A body without an "error" key gives null even when it has "msg".
			if (!answer.has("error")) return null;
			String error = answer.optString("error", null);
			// msg takes priority over the code: {"error":"E1","msg":"Bad"} gives "Bad", while
			// {"error":"E1"} gives "E1".
			return answer.optString("msg", error);
		} catch (JSONException e) {
			return null;
		}
	}
}

/*
 * Wraps a JSONObject as a key/value record that can be filled from JSON text or typed puts, read
 * back by key, and then copied into ContentValues or serialized again.
 */
package app.data;

import android.content.ContentValues;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

// Minimal JSON-backed row record (parse/put/get); used to move rows into ContentValues.
public class JsonRecord {
	private JSONObject json;

	public JsonRecord() {
		json = new JSONObject();
	}

	/**
	 * Unparsable source leaves an empty record instead of throwing.
	 */
	public JsonRecord(String source) {
		try {
			json = new JSONObject(source);
		} catch (JSONException e) {
			json = new JSONObject();
		}
	}

	public boolean containsKey(String key) {
		return json.has(key);
	}

	/**
	 * Returns null when the key is absent rather than throwing.
	 */
	public String getString(String key) {
		try {
			return json.getString(key);
		} catch (JSONException e) {
			return null;
		}
	}

	public void putLong(String key, long value) {
		if (key == null) return;
		try {
			json.put(key, value);
		} catch (JSONException e) {
		}
	}

	/**
	 * Null values are dropped, so this never removes an existing key.
	 */
	public void putString(String key, String value) {
		if (key == null || value == null) return;
		try {
			json.put(key, value);
		} catch (JSONException e) {
		}
	}

	/**
	 * String and numeric entries keep their type; anything else, such as a boolean, is stored as
	 * its toString, so true becomes "true".
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		Iterator<String> keys = json.keys();

		while (keys.hasNext()) {
			String key = keys.next();
			try {
				Object entry = json.get(key);

				if (entry instanceof String) {
					values.put(key, (String)entry);
				} else if (entry instanceof Long) {
					values.put(key, (Long)entry);
				} else if (entry instanceof Integer) {
					values.put(key, (Integer)entry);
				} else if (entry instanceof Float) {
					values.put(key, (Float)entry);
				} else if (entry instanceof Double) {
					values.put(key, (Double)entry);
				} else {
					values.put(key, entry.toString());
				}
			} catch (JSONException e) {}
		}
		return values;
	}

	public String toJsonString() {
		return json.toString();
	}
}

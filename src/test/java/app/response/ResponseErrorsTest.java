package app.response;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

import app.data.ColumnFormats;
import app.data.TableSchema;

// Query answers: each column is written by its schema type or its Format.x code.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResponseErrorsTest {

	@Test
	public void formatsCursorColumnsByType() throws Exception {
		Locale saved = Locale.getDefault();
		Locale.setDefault(Locale.FRANCE);
		try {
			checkColumns();
		} finally {
			Locale.setDefault(saved);
		}
	}

	private void checkColumns() throws Exception {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		TableSchema created = new TableSchema("Tasks", "item", "id;name;qty INTEGER;price REAL;dist REAL");
		db.execSQL(created.buildCreateSql());
		db.execSQL("INSERT INTO tasks_item (id, name, qty, price, dist) VALUES ('1', '007', 3, 2.5, 1500)");
		db.execSQL("INSERT INTO tasks_item (id, name, qty, price, dist) VALUES ('2', NULL, 0, 0, 20)");

		TableSchema schema = TableSchema.fromDatabase(db, "tasks_item");
		String[] columns = { "id", "name", "qty", "price", "Format.distance(dist) AS d", "qty + 1 AS n" };
		ColumnFormats.extractFormats(schema, columns);
		Cursor cursor = db.query("tasks_item", columns, null, null, null, null, "id");
		JSONArray rows = new JSONArray(ResponseErrors.fromCursor(cursor, schema));

		assertEquals(2, rows.length());
		JSONObject first = rows.getJSONObject(0);
		assertEquals("007", first.get("name"));
		assertEquals(3L, ((Number) first.get("qty")).longValue());
		assertEquals(2.5, first.getDouble("price"), 0);
		assertEquals("1.5km", first.get("d"));
		assertEquals(4L, ((Number) first.get("n")).longValue());
		JSONObject second = rows.getJSONObject(1);
		assertTrue(second.isNull("name"));
		assertEquals("20m", second.get("d"));

		cursor.moveToFirst();
		assertEquals("1", new JSONObject(ResponseErrors.recordFromCursor(cursor, schema)).get("id"));
		cursor.close();
		Cursor empty = db.query("tasks_item", null, "id='x'", null, null, null, null);
		assertEquals(ResponseErrors.EMPTY_LIST, ResponseErrors.fromCursor(empty, schema));
	}

	@Test
	public void extractsTheErrorOfAServerAnswer() {
		assertEquals("Password too short", ResponseErrors.extractMessage("{\"error\":\"WEAKPASSWORD\",\"msg\":\"Password too short\"}"));
		assertEquals("EXISTS", ResponseErrors.extractMessage("{\"error\":\"EXISTS\"}"));
		assertNull(ResponseErrors.extractMessage("{\"userid\":\"5\"}"));
		assertNull(ResponseErrors.extractMessage("<html>"));
	}
}

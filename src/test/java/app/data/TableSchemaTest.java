/*
 * Creates a table from a column definition string, then compares a longer definition with the live
 * table and adds only the new columns, checking what the database reports afterwards.
 */
package app.data;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Job 8: an app's Config.tables create its tables and, on a newer version, alter them.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TableSchemaTest {

	@Test
	public void createsThenAltersATableFromAppColumnDefs() {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		TableSchema v1 = new TableSchema("Tasks", "item", "id;name;qty INTEGER");
		// The namespace is lowercased and joined to the name with an underscore.
		assertEquals("tasks_item", v1.tableName);
		db.execSQL(v1.buildCreateSql());
		for (int i = 0; i < v1.columnCount(); i++) {
			String index = v1.buildIndexSql(i);
			// buildIndexSql gives null for columns that need no index, so only real statements
			// run.
			if (index != null) db.execSQL(index);
		}

		TableSchema v2 = new TableSchema("Tasks", "item", "id;name;qty INTEGER;price REAL;due DATE");
		// fromDatabase reads the live columns; subtracting them from v2 leaves price and due.
		TableSchema added = v2.subtract(TableSchema.fromDatabase(db, v1.tableName));
		assertEquals(2, added.columnCount());
		for (int i = 0; i < added.columnCount(); i++) db.execSQL(added.buildAddColumnSql(i));

		TableSchema now = TableSchema.fromDatabase(db, "tasks_item");
		assertEquals(5, now.columnCount());
		assertEquals(3, now.columnType("price"));
		assertEquals(2, now.columnType("due"));
		db.execSQL("INSERT INTO tasks_item (id, name) VALUES ('1', 'a')");
		// A row inserted without a price reads back as "0.0", so the added column gets a zero
		// default rather than NULL.
		assertEquals("0.0", android.database.DatabaseUtils.stringForQuery(db, "SELECT price FROM tasks_item", null));
	}

	@Test
	@Config(qualifiers = "tr-rTR") // a device set to Turkish: "integer" upper-cases to "İNTEGER" there
	public void lowercaseTypesKeepTheirTypeOnATurkishDevice() {
		// Type parsing must not depend on the device locale, so a lowercase integer type gets the
		// same type as an uppercase one.
		assertEquals(2, new TableSchema("Tasks", "item", "id;qty integer").columnType("qty"));
	}
}

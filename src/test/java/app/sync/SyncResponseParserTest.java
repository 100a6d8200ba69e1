/*
 * Feeds JSON sync responses to SyncResponseParser and records each callback in Recorder. The
 * parser starts a section with the channel's title and table definition, then asks prepareInsert
 * for a statement over the channel's cols. It reports deleted ids and finishes with either
 * onSyncComplete or onSyncError. Rows land in Recorder's in-memory database, so tests query what
 * was stored. changed stays null unless onSyncComplete ran, which tells a failed sync apart.
 */
package app.sync;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// A sync response read through Jackson's streaming parser lands in the local tables.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SyncResponseParserTest {

	/**
	 * Recorder keeps the current section's table name because prepareInsert, called after
	 * onSectionStart, builds its INSERT against it.
	 */
	static class Recorder implements SyncCallback {
		final SQLiteDatabase db = SQLiteDatabase.create(null);
		String table;
		ArrayList<String> deleted;
		long lastBuildDate = -1;
		Boolean changed;
		String action;
		String error;

		public void onSectionStart(String tableName, String createSql) {
			table = tableName;
			// The channel's description is run as DDL, so the table exists before any insert is
			// prepared.
			if (createSql != null) db.execSQL(createSql);
		}
		public void onDeleted(ArrayList<String> ids) { deleted = ids; }
		public SQLiteStatement prepareInsert(ArrayList<String> columns) {
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < columns.size(); i++) marks.append(i == 0 ? "?" : ",?");
			// There is one placeholder per column. For id, name, qty this gives INSERT INTO jobs
			// (id,name,qty) VALUES (?,?,?).
			return db.compileStatement("INSERT INTO " + table + " (" + String.join(",", columns) + ") VALUES (" + marks + ")");
		}
		public void onSectionEnd() {}
		public void onProgress(int percent) {}
		public void onSyncComplete(long lastBuildDate, boolean dataChanged, String action) {
			this.lastBuildDate = lastBuildDate;
			this.changed = dataChanged;
			this.action = action;
		}
		public void onSyncError(String message) { error = message; }
	}

	private static Recorder parse(String json) {
		Recorder r = new Recorder();
		new SyncResponseParser(r).parse(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
		return r;
	}

	@Test
	public void insertsRowsAndReportsDeletionsAndBuildDate() {
		// count and the nested skip object are not asserted and must not disturb parsing. The
		// second row mixes a null, a decimal and one value more than there are columns.
		Recorder r = parse("{\"lastBuildDate\": 1700000000123, \"count\": 3, \"skip\": {\"a\": [1, 2]},"
				+ " \"action\": \"reload\", \"channels\": [{\"title\": \"jobs\","
				+ " \"description\": \"CREATE TABLE jobs (id TEXT, name TEXT, qty TEXT)\","
				+ " \"cols\": [\"id\", \"name\", \"qty\"],"
				+ " \"items\": [[\"1\", \"Pump\", 4], [\"2\", null, 7.5, \"extra\"]],"
				+ " \"deleteditems\": [\"9\"]}]}");

		assertNull(r.error);
		assertEquals(1700000000123L, r.lastBuildDate);
		assertEquals(Boolean.TRUE, r.changed);
		assertEquals("reload", r.action);
		assertEquals("[9]", String.valueOf(r.deleted));
		Cursor c = r.db.rawQuery("SELECT id, name, qty FROM jobs ORDER BY id", null);
		assertTrue(c.moveToNext());
		// The integer 4 reads back as 4, with no decimal part added.
		assertEquals("1|Pump|4", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
		assertTrue(c.moveToNext());
		// The JSON null must read back as an empty string, because a SQL NULL would join as the
		// text null. The extra fourth value has no column and is dropped.
		assertEquals("2||7.5", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
		assertFalse(c.moveToNext());
		c.close();
	}

	@Test
	public void malformedResponseIsReportedAsError() {
		// The text stops mid-object, so the parser must report an error and never call
		// onSyncComplete.
		Recorder r = parse("{\"lastBuildDate\": 5, \"channels\": [{\"title\": ");
		assertNotNull(r.error);
		assertNull(r.changed);
	}

	@Test
	public void aRowThatCannotBeStoredFailsTheSync() {
		// Both rows carry id 1 under a PRIMARY KEY. The second insert therefore violates the
		// constraint, and that failure must end the sync as an error.
		Recorder r = parse("{\"lastBuildDate\": 5, \"channels\": [{\"title\": \"jobs\","
				+ " \"description\": \"CREATE TABLE jobs (id TEXT PRIMARY KEY)\", \"cols\": [\"id\"],"
				+ " \"items\": [[\"1\"], [\"1\"]]}]}");
		assertNotNull(r.error);
		assertNull(r.changed);
	}
}

/*
 * Checks how OutboxStore.enqueueWithId names the target table inside the JSON item it queues. An
 * in-memory database holds only the outbox table the call writes to. The stored item text is
 * parsed back to read its _table field.
 */
package app.sync;

import static org.junit.Assert.*;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.data.JsonRecord;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Job: a change to a table whose name holds "_" reaches the server under that table's name.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OutboxStoreTest {

	@Test
	public void queuedItemNamesTheTableWithOnlyTheNamespaceDotted() throws Exception {
		// create(null) opens an in-memory database that is gone once closed.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE rennevan_outbox4 (id TEXT PRIMARY KEY, item TEXT)");
		JsonRecord record = new JsonRecord();
		record.putString("id", "n1");
		OutboxStore.enqueueWithId(db, "POST", "crm_contact_notes", record, "q1");
		JSONObject item = new JSONObject(DatabaseUtils.stringForQuery(db, "SELECT item FROM rennevan_outbox4", null));
		// Only the first underscore becomes a dot: crm_contact_notes gives crm.contact_notes, and
		// the later underscore is kept.
		assertEquals("crm.contact_notes", item.getString("_table"));
		db.close();
	}
}

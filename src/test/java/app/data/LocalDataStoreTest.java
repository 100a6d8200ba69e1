/*
 * Runs LocalDataStore against a real database under a test application. Each test starts from a
 * tasks_item table of three rows at one position, two of them not done. The tests check deletes,
 * updates, geo queries, list caching and the fallback label, and count the changes the store
 * queues as pending.
 */
package app.data;

import static org.junit.Assert.*;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.rennevan.BaseApplication;

import app.form.FormField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Jobs: a script's query.deleteWhere / query.update change rows by a where and queue them for the
// server; query.optionsNearby and the map list the nearby rows of a table; a list page binds rows.
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalDataStoreTest.App.class)
public class LocalDataStoreTest {

	/** BaseApplication without the app start: getInstance() gives the context the store needs */
	public static class App extends BaseApplication {
		/**
		 * Leaves out the app's start-up, so only the application instance exists for the store.
		 */
		@Override
		public void onCreate() {
		}
	}

	private LocalDataStore store;
	private SQLiteDatabase db;

	@Before
	public void openStore() {
		store = new LocalDataStore(null, null);
		store.reopen(); // the shared database an earlier test of the app left open
		store.openDatabase("tester");
		store.setNamespace("tasks");
		db = store.getDatabase();
		// Namespace tasks and table item give tasks_item; done is declared INTEGER, so done=0
		// compares as a number.
		store.createOrUpgradeTable(db, new TableSchema("tasks", "item", "id;name;geo;done INTEGER"));
		db.execSQL("INSERT INTO tasks_item (id, name, geo, done) VALUES ('a','Ann','52.5,13.4',0), ('b','Bob','52.5,13.4',0), ('c','Cid','52.5,13.4',1)");
	}

	@After
	public void dropSharedDatabase() {
		// The same reopen runs after each test, so no test hands its database on to the next.
		store.reopen();
	}

	private long count(String sql) {
		return DatabaseUtils.longForQuery(db, sql, null);
	}

	@Test
	public void deleteWhereQueuesTheDeletedRows() {
		// Rows a and b match done=0, so one row is left and the two deleted rows are queued.
		store.deleteWhere("item", "done=0");
		assertEquals(1, count("SELECT count(*) FROM tasks_item"));
		assertEquals(2, store.getPendingCount());
	}

	@Test
	public void updateRecordsQueuesTheUpdatedRows() {
		// Only a and b change, yet all three rows then have done=1; only the two changed rows are
		// queued.
		store.updateRecords("item", "{\"done\":1}", "done=0");
		assertEquals(3, count("SELECT count(*) FROM tasks_item WHERE done=1"));
		assertEquals(2, store.getPendingCount());
	}

	@Test
	public void queryGeoJsonKeepsToTheWhere() {
		// Only c is done, so the result is its id and name, "c:Cid", even though all three rows
		// lie at the searched position.
		assertEquals("c:Cid", store.queryGeoJson("item", "done=1", "52.5,13.4", "5000"));
	}

	@Test
	public void listsOfAnotherOrderOrCommandAreNotTakenFromTheCache() {
		// The same table and columns with another sort, and then with another onClick command,
		// must each give a fresh list; a cache keyed on less would return a or go(a) twice.
		assertEquals("a", ((FormField) store.listWithGroups("item", "name", null, "name", null, null).get(0)).key);
		assertEquals("c", ((FormField) store.listWithGroups("item", "name", null, "name DESC", null, null).get(0)).key);
		assertEquals("go(a)", ((FormField) store.listGeoRecords("item", "52.5,13.4", "5000", "go(a)", null).get(0)).onClick);
		assertEquals("go(b)", ((FormField) store.listGeoRecords("item", "52.5,13.4", "5000", "go(b)", null).get(0)).onClick);
	}

	@Test
	public void aRowWithoutANameIsListedUnderTheFallbackLabel() {
		db.execSQL("INSERT INTO tasks_item (id, name) VALUES ('d', NULL)");
		// A null name gets a fallback label from resources, and listRecords must use the same
		// label.
		FormField row = (FormField) store.listWithGroups("item", "name", "id='d'", "name", null, null).get(0);
		assertEquals(app.resources.ResourceHelper.getStringSafe(2131755075), row.label);
		assertEquals(row.label, ((FormField) store.listRecords("item", "name", "id='d'", null, null).get(0)).label);
	}

	@Test
	public void listGeoRecordsOfAMissingTableIsEmpty() {
		// A missing table yields an empty list, not an exception.
		assertEquals(0, store.listGeoRecords("nothing", "52.5,13.4", "5000", null, null).size());
	}
}

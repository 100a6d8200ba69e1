/*
 * Checks that GroupColorMap.load returns null, rather than failing, when the queried table does
 * not exist.
 */
package app.data;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Job: the map lists a table's nearby records; colors come from <ns>_groups only when both tables have them.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GroupColorMapTest {

	@Test
	public void noColorsWhenTheQueriedTableIsMissing() {
		// A fresh in-memory database has no tables, so neither crm_sites nor any groups table
		// exists.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		assertNull(GroupColorMap.load(db, "crm_sites", "crm"));
		db.close();
	}
}

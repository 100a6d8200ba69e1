package app.sql;

import static org.junit.Assert.*;

import org.junit.Test;

// Script where conditions become SQLiteDatabase selections; no condition selects every row.
public class SqlUtilsTest {

	@Test
	public void keepsTheConditionAndTurnsNoConditionIntoNull() {
		assertEquals("status=1 AND name LIKE 'a%'", SqlUtils.toSqlWhere("  status=1 AND name LIKE 'a%' "));
		assertNull(SqlUtils.toSqlWhere(null));
		assertNull(SqlUtils.toSqlWhere(""));
		assertNull(SqlUtils.toSqlWhere("   "));
	}
}

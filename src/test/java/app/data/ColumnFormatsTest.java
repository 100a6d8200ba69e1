/*
 * Checks ColumnFormats.extractFormats on a schema with a REAL column, both with no columns and
 * with a mixed list.
 */
package app.data;

import static org.junit.Assert.*;

import org.junit.Test;

// Job: query.selectFormat(table, columns, ...) reads columns with Format.x(column) AS alias entries.
public class ColumnFormatsTest {

	@Test
	public void noColumnsGivenSelectsAll() {
		// A null column list must pass without throwing; there is nothing else to assert.
		ColumnFormats.extractFormats(new TableSchema("crm", "orders", "id;total REAL"), null);
	}

	@Test
	public void onlyFormatCallsAreRewritten() {
		TableSchema schema = new TableSchema("crm", "orders", "id;total REAL");
		String[] columns = {"count(*) AS n", "Format.price(total) AS t"};
		// The array is rewritten in place: the Format call becomes its bare column, while plain
		// expressions stay as they are.
		ColumnFormats.extractFormats(schema, columns);
		assertEquals("count(*) AS n", columns[0]);
		assertEquals("total AS t", columns[1]);
	}
}

/*
 * Returns four fresh schemas on each call; makeTableKey lower-cases and joins each name, so
 * System.library becomes system_library.
 */
package app.data;

// Built-in table schemas.
public abstract class SchemaTables {
	public static TableSchema[] createTables() {
		TableSchema[] tables = new TableSchema[4];

		tables[0] = new TableSchema("System","library","id;version;title;apptitle;appicon;apprank;expired INTEGER");
		tables[1] = new TableSchema("System","settings","id;value");
		tables[2] = new TableSchema("rennevan","outbox4","id;item");
		tables[3] = new TableSchema("rennevan","settings2","id;value");

		return tables;
	}
}

package app.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

// Schema builder; compares schemas, writes SQL statements (CREATE TABLE/INDEX, INSERT, ALTER TABLE).
public class TableSchema {
	public String tableName;
	/**
	 * List order drives CREATE TABLE, ALTER and index positions, while columnsByName must hold the
	 * same ColumnDef objects for lookups.
	 */
	private ArrayList columns;
	private HashMap columnsByName;

	/**
	 * Starts with no columns; fromDatabase and subtract fill both collections themselves.
	 */
	private TableSchema(String table) {
		tableName = table;
		columns = new ArrayList(10);
		columnsByName = new HashMap(10);
	}

	public TableSchema(String prefix, String table, String columnDefs) {
		tableName = makeTableKey(prefix, table);
		columns = ColumnDef.parseColumnDefs(columnDefs);
		rebuildIndex();
	}

	public TableSchema(String table, String columnNameDefs) {
		tableName = table;
		columns = ColumnDef.parseNamedColumnDefs(columnNameDefs);
		rebuildIndex();
	}

	private void addColumn(String column, String definition) {
		ColumnDef col = new ColumnDef(column, definition);
		columns.add(col);
		columnsByName.put(col.columnName, col);
	}

	public static TableSchema fromDatabase(SQLiteDatabase db, String table) {
		String sql = "PRAGMA table_info(" + table + ")";
		TableSchema schema = null;
		Cursor cs = db.rawQuery(sql, null);

		if (cs.moveToFirst()) {
			schema = new TableSchema(table);

			do {
				// 0-based cursor values; PRAGMA columns: 0=cid, 1=name, 2=type, 3=notnull, 4=default, 5=pk
				schema.addColumn(cs.getString(1), cs.getString(2));
			} while (cs.moveToNext());
		}
		cs.close();
		return schema;
	}

	/**
	 * rennevan plus outbox4 becomes rennevan_outbox4; a table name that already contains a dot
	 * ignores the prefix, so A.B becomes a_b.
	 */
	public static String makeTableKey(String prefix, String table) {
		if (table.indexOf('.') == -1) table = prefix + "." + table;
		return table.replace('.','_').toLowerCase();
	}

	/**
	 * With duplicate names, the later ColumnDef wins in the map while the list keeps both.
	 */
	private void rebuildIndex() {
		int size = columns.size();

		columnsByName = new HashMap(size);
		for (int i=0;i<size;i++) {
			ColumnDef col = (ColumnDef)columns.get(i);
			columnsByName.put(col.columnName, col);
		}
	}

	public int columnCount() {
		return columns.size();
	}

	public String columnName(int index) {
		return ((ColumnDef)columns.get(index)).columnName;
	}

	public int columnType(String name) {
		// Throws NullPointerException for an unknown name, so callers check hasColumn first, as
		// isTextColumn does.
		return ((ColumnDef)columnsByName.get(name)).sqlType;
	}

	/**
	 * Keeps this schema's order and shares its ColumnDef objects rather than copying them.
	 */
	public TableSchema subtract(TableSchema other) {
		TableSchema result = new TableSchema(tableName);
		int size = columns.size();

		for (int i=0;i<size;i++) {
			ColumnDef col = (ColumnDef)columns.get(i);
			if (!other.hasColumn(col.columnName)) {
				result.columns.add(col);
				result.columnsByName.put(col.columnName, col);
			}
		}
		return result;
	}

	public boolean hasColumn(String name) {
		return columnsByName.containsKey(name);
	}

	public boolean isTextColumn(String column) {
		if (!hasColumn(column)) return false;
		// A type code of 1 is what marks a text column.
		return columnType(column) == 1;
	}

	/**
	 * Columns unknown to this schema are set to null in the caller's list, and the placeholders
	 * follow the remaining entries in order. For example, [id, junk, value] on system_settings
	 * gives INSERT OR REPLACE INTO system_settings (id,value) VALUES (?,?) and leaves [id, null,
	 * value]. strict drops OR REPLACE.
	 */
	public String buildInsertSql(ArrayList valueFields, boolean strict) {
		StringBuilder columnList = new StringBuilder();
		StringBuilder valueList = new StringBuilder();
		int size = valueFields.size();
		Boolean first = true;

		for (int i=0;i<size;i++) {
			String column = (String)valueFields.get(i);

			if (!columnsByName.containsKey(column)) {
				valueFields.set(i,null);
				continue;
			}
			if (!first) {
				columnList.append(",");
				valueList.append(",");
			}
			columnList.append(column);
			valueList.append("?");
			first = false;
		}
		return (strict ? "INSERT" : "INSERT OR REPLACE") + " INTO " + tableName +
			" (" + columnList.toString() + ") VALUES (" + valueList + ")";
	}

	/**
	 * A new name goes only into the map, so hasColumn, columnType and buildInsertSql see it, but
	 * columnCount and the CREATE, ALTER and index builders do not.
	 */
	public void setColumnType(String name, int type) {
		ColumnDef col;

		if (columnsByName.containsKey(name)) {
			col = (ColumnDef)columnsByName.get(name);
			col.sqlType = type;
		} else {
			col = new ColumnDef(name,"");
			col.sqlType = type;
			columnsByName.put(name,col);
		}
	}

	public String buildAddColumnSql(int column) {
		ColumnDef def = (ColumnDef)columns.get(column);
		String sql = "ALTER TABLE " + tableName + " ADD ";
		sql += def.sqlDefinition();
		return sql;
	}

	public String buildCreateSql() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE " + tableName + " (");
		int size = columns.size();
		for (int i=0;i<size;i++) {
			ColumnDef col = (ColumnDef)columns.get(i);
			if (i > 0) sql.append(", ");
			sql.append(col.sqlDefinition());
		}
		sql.append(")");
		return sql.toString();
	}

	/**
	 * Index 0 is never indexed. Only names ending in id, or equal to status or name, qualify, and
	 * name columns get COLLATE LOCALIZED. A userid column yields CREATE INDEX IF NOT EXISTS
	 * <table>_userid_idx.
	 */
	public String buildIndexSql(int column) {
		String name, order;

		if (column == 0) return null;
		ColumnDef col = (ColumnDef)columns.get(column);
		if (!col.columnName.endsWith("id") && !col.columnName.equals("status") && !col.columnName.equals("name")) return null;
		order = col.columnName.equals("name") ? "  COLLATE LOCALIZED " : "";
		name = tableName + "_" + col.columnName + "_idx";
		return "CREATE INDEX IF NOT EXISTS " + name + " ON " + tableName + " (" + col.columnName + order + ")";
	}
}

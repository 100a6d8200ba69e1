/*
 * Parses compact column-list strings into name/type pairs and renders each pair as a SQLite column
 * definition. splitDefinitions splits on a group separator, then splits each trimmed non-empty
 * piece on a definition separator; the two public parsers supply ';' with ' ' and '|' with ':'.
 * Declared types collapse to three codes. sqlDefinition turns a code back into a typed column with
 * a default, except that a column named id always becomes the text primary key.
 */
package app.data;

import java.util.ArrayList;
import java.util.Locale;

public class ColumnDef
{
	public int sqlType;
	public String columnName;
	
	public ColumnDef(String columnName , String type)
	{
		this.columnName = columnName;
		// 1 = text, 2 = integer/date, 3 = real
		switch(type.toUpperCase(Locale.US))
		{
			case "REAL" : this.sqlType = 3;
				break;
			case "INTEGER" : this.sqlType = 2;
				break;
			case "TEXT" : this.sqlType = 1;
				break;
			case "DATE" : this.sqlType = 2;
				break;
			default: this.sqlType = 1;
		}
	}
	
	/**
	 * Converts a String to generic ColumnDef objects
	 */
	public static ArrayList splitDefinitions(String columnList, String groupSep, String defSep)
	{
		String[] definitions = columnList.split(groupSep);
		ArrayList arr = new ArrayList(definitions.length);
		String[] parts;
		String name;
		String type;
		for(int i=0; i<definitions.length; i++)
		{
			String str = definitions[i].trim();
			if(str.length()>0)
			{
				parts = str.split(defSep);
				name = parts[0];
				// A piece without a type part defaults to TEXT, and parts after the second are
				// ignored; "price REAL;name" yields price with code 3 and name with code 1.
				type = (parts.length>1) ? parts[1] : "TEXT";
				arr.add(new ColumnDef(name, type));
			}
		}
		return arr;
	}
	
	/**
	 * Parses "columnName dataType;columnName dataType" definitions
	 */
	public static ArrayList parseColumnDefs(String columnList)
	{
		return splitDefinitions(columnList, ";", " ");
	}
	/**
	 * Parses "columnName:dataType|columnName:dataType" definitions
	 */
	public static ArrayList parseNamedColumnDefs(String columnList)
	{
		// Separators are regular expressions, which is why the pipe is escaped here.
		return splitDefinitions(columnList, "\\|", ":");
	}
	
	/**
	 * Returns the SQL definitions
	 */
	public String sqlDefinition()
	{
		if("id".equals(columnName))
			return "id TEXT PRIMARY KEY NOT NULL";
		switch(sqlType)
		{
			case 3 : return columnName+" REAL DEFAULT 0";
			case 2 : return columnName+" INTEGER DEFAULT 0";
			case 1: return columnName+" TEXT DEFAULT ''";
		}
		throw new Error("invalid SQL Type");
	}
	
}

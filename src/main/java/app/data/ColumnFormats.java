/*
 * Rewrites select-column expressions of the form Format.name(column) AS alias so the query returns
 * the raw column, and records on the schema which format code applies to that alias. An entry is
 * left untouched when it has no " AS ", or when the text before it does not start with "Format."
 * or has no "(". A null array is skipped, and the array is modified in place.
 */
package app.data;

public abstract class ColumnFormats
{
	
	public static void extractFormats(TableSchema schema, String[] columns)
	{
		// extracting column format
		for(int i=0; columns != null && i<columns.length; i++)
		{
			String col = columns[i];
			String formatName;
			// detecting formatting column
			int asIdx = col.indexOf(" AS ");
			if(asIdx>-1
				&& (formatName = col.substring(0, asIdx).trim()).startsWith("Format.") && formatName.indexOf("(")>-1)
			{
				// strip Format.x function statement
				int bIdx = formatName.indexOf("(");
				// Takes the text between "(" and the last character, relying on the call ending in
				// ")": "Format.price(amount) AS total" becomes "amount AS total", and alias total
				// gets the price code.
				String formatColumnName = formatName.substring(bIdx+1, formatName.length()-1);
				formatName = formatName.substring(0, bIdx);
			
				// get column alias
				String alias = col.substring(asIdx+4).trim();
				// identify column type
				schema.setColumnType(alias, toFormatType(formatName));
				
				// replace patch (now column will contain the native data)
				columns[i] = formatColumnName + " AS "+alias;
			}
		}

	}
	
	private static int toFormatType(String format)
	{
		if("Format.date".equals(format))
			return 200;
		else if("Format.longdate".equals(format))
			return 201;
		else if("Format.time".equals(format))
			return 202;
		else if("Format.datetime".equals(format))
			return 203;
		else if("Format.month".equals(format))
			return 205;
		else if("Format.duration".equals(format))
			return 204;
		else if("Format.price".equals(format))
			return 300;
		else if("Format.distance".equals(format))
			return 400;
		else if("Format.text".equals(format))
			return 100;
		// Any unrecognised format name gets code 1.
		return 1;
	}
}

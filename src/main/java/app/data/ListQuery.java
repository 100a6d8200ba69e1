/*
 * Builds the column projection for a list query and turns each cursor row into a FormField list
 * item. The constructor puts id at position 0 and the semicolon-separated columns after it. It
 * treats the first three as name and two subtitles, picking a display format from the end of each
 * name. setGroupColors appends groupid and status, so it must run before getColumns, and the
 * cursor must follow the getColumns order because toItem reads by position.
 */
package app.data;

import app.form.FormField;
import app.format.CurrencyFormatter;
import app.format.DateFormatter;
import app.format.TextFormatter;
import app.resources.ResourceHelper;
import app.util.DeviceUtils;

import android.database.Cursor;

import com.rennevan.R;

import java.util.ArrayList;

public class ListQuery
{
	/**
	 * Projection in cursor order; position 0 is always id.
	 */
	private ArrayList columns;
	private int idIndex;
	private int nameIndex, subtitleIndex1, subtitleIndex2;
	private int nameFormat, subtitleFormat1, subtitleFormat2;
	private int groupIdIndex, statusIndex;
	public GroupColorMap groupColors;
	private String onClick, extras;
	private int labelMaxLength;

	public ListQuery(String columnList, String  onClick, String extras)
	{
		columns = new ArrayList();
		columns.add("id");
		labelMaxLength = DeviceUtils.isTablet() ? 300 : 100;
		
		this.idIndex = 0;
		nameIndex = -1;
		subtitleIndex1 = -1;
		subtitleIndex2 = -1;
		this.onClick = onClick;
		this.extras = extras;

		// An empty columnList still splits into one empty string, so nameIndex is set to 1 even
		// then.
		String[] cols = columnList.split(";");
		for(int i=0; i<cols.length; i++)
			columns.add(cols[i]);
		
		if(cols.length>=1)
		{
			nameIndex = 1;
			nameFormat = detectFormat(cols[0]);
		} 
		if(cols.length>=2)
		{
			subtitleIndex1 = 2;
			subtitleFormat1 = detectFormat(cols[1]);
		}
		if(cols.length>=3)
		{
			subtitleIndex2 = 3;
			subtitleFormat2 = detectFormat(cols[2]);
		}
	}
	
	// format codes come from detectFormat
	private static String formatColumn(Cursor csr, int idx, int format)
	{
		// Code 1 reads a double and truncates it to long before date formatting, codes 3 and 4
		// read longs, and code 0 or any other code returns the raw string.
		switch(format)
		{
			case 1 : return DateFormatter.formatDate((long) csr.getDouble(idx));
			case 2 : return CurrencyFormatter.formatCurrency(csr.getDouble(idx), null, 2);
			case 3 : return DateFormatter.formatHoursMinutes(csr.getLong(idx));
			case 4 : return TextFormatter.formatFileSize(csr.getLong(idx));
			case 5 : return TextFormatter.truncateText(csr.getString(idx));
		};
		return csr.getString(idx);
	}
	
	/**
	 * Detects formatting from suffix
	 */
	private static int detectFormat(String colName)
	{
		// Suffix checks run in this order and are case-sensitive; "update" ends with "date" and
		// gets code 1, while "unitcost" gets code 3 and is shown as hours and minutes.
		if(colName.endsWith("date"))
			return 1; 
		else if(colName.endsWith("price") || colName.endsWith("amount"))
			return 2; 
		else if(colName.endsWith("size"))
			return 4; 
		else if(colName.endsWith("cost"))
			return 3; 
		else if(colName.endsWith("description"))
			return 5; 
		return 0;
	}
	
	public void setGroupColors(GroupColorMap groupColors) 
	{ 
		this.groupColors = groupColors;
		columns.add("groupid");
		// Indices are read right after each append, so with three display columns groupid sits at
		// 4 and status at 5; a second call appends both again and points at the later copies.
		groupIdIndex = columns.size()-1;
		columns.add("status");
		statusIndex = columns.size()-1;
	}

	public FormField toBasicItem(Cursor csr)
	{
		FormField item = new FormField();
		item.type = 0;
		item.onClick = onClick;
		item.setExtras(extras);
		// Reads fixed positions 0 and 1 rather than the stored indices, and applies no formatting
		// or truncation.
		item.key = csr.getString(0);
		item.label = csr.getString(1);
		// fallback label for empty names
		if(item.label==null || item.label.length()==0)
			item.label = ResourceHelper.getStringSafe(R.string.no_name);
		return item;
	}
	
	public FormField toItem(Cursor csr)
	{
		FormField item = new FormField();
		item.type = 2;
		item.onClick = onClick;
		item.setExtras(extras);
		item.key = csr.getString(idIndex);
		// Only a name column with a detected format is truncated to labelMaxLength; a plain name
		// is used as is.
		if(nameFormat==0)
			item.label = csr.getString(nameIndex);
		else
			item.label = TextFormatter.truncateTextTo(csr.getString(nameIndex), labelMaxLength, true);

		// fallback label for empty names
		if(item.label==null || item.label.length()==0)
			item.label = ResourceHelper.getStringSafe(R.string.no_name);
		
		// formatting subtitles
		String subtitle1 = (subtitleIndex1!=-1) ? formatColumn(csr, subtitleIndex1, subtitleFormat1) : null;
		String subtitle2 = (subtitleIndex2!=-1) ? formatColumn(csr, subtitleIndex2, subtitleFormat2) : null;
		// Subtitles are joined with ", " and a null one is skipped: A and B give "A, B", A and
		// null give "A", and two nulls give an empty string.
		StringBuilder sb = new StringBuilder();
		if (subtitle1 != null)
			sb.append(subtitle1);
		if (subtitle2 != null) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(subtitle2);
		}
		item.value = sb.toString();
		// adding color
		if(groupColors!=null && groupIdIndex>-1 && statusIndex>-1)
		{
			String groupId = csr.getString(groupIdIndex);
			int status = csr.getInt(statusIndex);
			String color = groupColors.getColor(groupId, status);
			if(color!=null)
				item.putExtra("color", color);
		}

		return item;
	}
	
	/**
	 * Copies the projection into a new array in cursor order.
	 */
	public String[] getColumns() {
		String[] aColumns = new String[columns.size()];
		columns.toArray(aColumns);
		return aColumns;
	}

}

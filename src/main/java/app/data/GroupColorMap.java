package app.data;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps group ids to color names, loaded from the groups table that belongs to a table alias.
 */
public class GroupColorMap
{
	private JSONObject colors;
	
	private GroupColorMap(JSONObject colors)
	{
		this.colors = colors;
	}

	/**
	 * Loads group colors from a 'groups' table (if exists)
	 * @param db      database session
	 * @param tableName  the querried table name
	 * @param alias  the querried table alias
	 */
	public static GroupColorMap load(SQLiteDatabase db, String tableName, String alias)
	{
		// detect table structure
		TableSchema tableSchema = TableSchema.fromDatabase(db, tableName);
		// Coloring needs groupid, status and polygeo on the queried table; if any is missing, no
		// map is returned.
		if(tableSchema == null || !tableSchema.hasColumn("groupid") 
			|| !tableSchema.hasColumn("status") 
			|| !tableSchema.hasColumn("polygeo")) 
			return null;

		String groupsTableName = TableSchema.makeTableKey(alias, "groups");
		TableSchema groupsTable = TableSchema.fromDatabase(db, groupsTableName);	
		// Null is returned when the groups table or its color column is absent, so callers must
		// check for null.
		if(groupsTable == null || groupsTable.hasColumn("color")==false)
			return null;
		
		// load group colors
		JSONObject colors = new JSONObject();
		Cursor csr = null;
		
		// Query, JSON and memory errors are absorbed; the map then keeps whatever rows were read
		// before the error.
		try
		{
			csr = db.query(groupsTableName, new String[] {"id", "color"}, "color!=''", null, null, null, null);
			if(csr.moveToFirst())
			{
				do
				{
					colors.put(csr.getString(0), csr.getString(1));
				}
				while(csr.moveToNext());
			}
		}
		catch(JSONException je)
		{
			je.getMessage();
		}
		catch(SQLException se)
		{
			se.getMessage();
		}
		catch(OutOfMemoryError oom)
		{
			oom.getMessage();
		}
		finally
		{
			if(csr!=null)
				csr.close();
		}
		
		return new GroupColorMap(colors);
	}

	/**
	 * Returns the group color
	 * @param groupId   group id
	 * @param status    data status
	 */
	public String getColor(String groupId, int status)
	{
		// Status 1 is always gray; a null or empty group id gives null; an unknown id gives an
		// empty string from optString.
		return ((status == 1) 
			? "gray"
			: (groupId != null && groupId.length() != 0) ? colors.optString(groupId) : null);
	}

}

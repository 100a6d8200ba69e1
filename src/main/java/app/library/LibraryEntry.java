/*
 * Holds one row of system_library. Entries get a lower-cased id and are filled by fillFrom, which
 * reads cursor positions in the order of columns. getName and getColor derive display values from
 * the app title labels, and toJson serializes a list of entries.
 */
package app.library;

import app.account.ServerUrls;
import app.util.DeviceUtils;
import app.util.NumberUtils;
import app.util.SelectOption;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryEntry {
	
	public String version;
	public boolean expired;
	public String title;
	private String appTitle;
	public String icon;
	public String color;
	public int rank = 999;
	public String id;   // id of the library
	

	
	public LibraryEntry(String id) {
		this.id = id.toLowerCase();
	}

	
	public static LibraryEntry find(String appid, SQLiteDatabase db){
		
		Cursor cursor = db.query("system_library", columns, null, null, null, null, null);
		
		if (cursor.moveToFirst()){
			do {
				String id = ServerUrls.normalizePackage(cursor.getString(0));
				
				if (appid.equalsIgnoreCase(id)){			
					// The entry takes the id as passed, lower-cased, not the stored one.
					LibraryEntry entry = new LibraryEntry(appid);
					entry.fillFrom(cursor);
					cursor.close();
					
					return entry;	
				}
				
			}while(cursor.moveToNext());
		}
		
		cursor.close();
		return null;
	}
	
	
	public static String toJson(ArrayList libraries){
	
    	JSONArray array = new JSONArray();
    	
    	for (Object obj : libraries){
    		LibraryEntry entry = (LibraryEntry)obj;
    		
    		JSONObject json = new JSONObject();
    		try {
    			json.put("id", entry.id);
				json.put("name", entry.getName());
				json.put("icon", entry.icon);
				json.put("color", entry.getColor());
			} catch (JSONException e) {}
			
			array.put(json);
    	}
    	
    	return array.toString();
	}
	
	
	public String getColor(){
		if (appTitle != null)
			color =  SelectOption.formatLabels("color", appTitle);
		
		return color;
	}
	
	
	public String getName(){
		
		String lan = DeviceUtils.getLanguageCode();
		
		if (appTitle != null && !appTitle.isEmpty()){
			String name = SelectOption.formatLabels(lan, appTitle);	
			// Falls back from the device language to English and then to a placeholder. A null or
			// empty app title returns the plain title instead.
			if (name.length() == 0)
				name = SelectOption.formatLabels("en", appTitle);
			
			if (name.length() == 0)
				name = "#NO APP NAME"; 
			
			return name;
		}
		
		return title;
	}
	
	
	public void fillFrom(Cursor c){
		
		// Index 0, the id, is read by callers. These indices must match the order of columns.
		version = c.getString(1);
		expired = c.getInt(2) == 1;
		
		title = c.getString(3);
		appTitle = c.getString(4);
		
		this.icon = c.getString(5);
		if (icon == null || icon.isEmpty())
			icon = "app2";
		
		rank = NumberUtils.parseInt(c.getString(6));
		// A rank parsed as 0 becomes 999, so unranked libraries sort last.
		if (rank == 0)
			rank = 999;
	}



	public static String[] columns = new String[] {
		"id", "version", "expired", "title", "apptitle",  "appicon", "apprank"
	};

}

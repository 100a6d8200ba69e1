package app.data;

import app.account.GeoUtils;
import app.form.FormField;
import app.format.TextFormatter;
import app.util.NumberUtils;

import android.database.Cursor;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Sorts by distance items and generates the geomap 
 *
 */
public class NearbyItemsCollector implements Comparator
{
	private ArrayList results;
	private Location userLocation;
	private FormField currentItem;
	private int radiusMeters;
	private String onClick;
	public GroupColorMap colorSource;
	
	public NearbyItemsCollector(String location, String radius, String onClick, String tags)
	{
		// Null when the location string cannot be parsed; hasLocation reports this.
		this.userLocation = GeoUtils.parseLocation(location);
		// The radius argument is parsed in meters.
		this.radiusMeters = NumberUtils.parseInt(radius);
		this.onClick = onClick;
        this.results = new ArrayList(1000);
        this.currentItem = createCurrentItem(location);
	}
	
	private FormField createCurrentItem(String location)
	{
		FormField currentItem = new FormField();
		currentItem.type = 2;
		currentItem.label = "CURRENT";
		currentItem.value = location;
		currentItem.putExtra("color", "blue");
		return currentItem;
	}
	
	/**
	 * Adds new nearby item with Geo
	 * @param csr row with id, label, geo and, when coloring, polygeo, groupid and status
	 */
	public void addNearbyWithGeo(Cursor csr)
	{
		// A failure while reading or measuring a row skips only that row; items already collected
		// stay.
		try
		{
			String geoString = csr.getString(2);
			Location loc = GeoUtils.parseLocation(geoString);
			if( loc != null)
			{
				// extracting distance between device and location
				int distance = (int)loc.distanceTo( this.userLocation);
	            if(distance<=radiusMeters)
	            {
	            	// valid option, add it with distance suffix
	            	FormField location = new FormField();
					location.type = 2;
					location.key = csr.getString(0);
					location.label = csr.getString(1);
					location.putExtra("geo", geoString);
					location.value = TextFormatter.formatDistance(distance);
					location.onClick = onClick;
					// index carries the distance and is the sort key used by compare.
					location.index = distance;
					// setting color
					if(colorSource!=null)
					{
						// setting polygeo (for radius display)
						String polyGeo = csr.getString(3);
						if(polyGeo!=null && polyGeo.length()>0)
							location.putExtra("polygeo", polyGeo);
						String groupId = csr.getString(4);
						int status = csr.getInt(5);
						String color = colorSource.getColor(groupId, status);
						if(color!=null)
							location.putExtra("color", color);
					}
					
					results.add(location);
	            }
	        }
        }
		catch(Exception e) { e.getMessage(); }
	}
	
	/**
	 * Adds new nearby item with id, label and distance only
	 * @param csr row with id, label and geo
	 */
	public void addNearby(Cursor csr)
	{
		try
		{
			Location loc = GeoUtils.parseLocation(csr.getString(2));
			if( loc != null)
			{
				// extracting distance between device and location
				int distance = (int)loc.distanceTo( this.userLocation);
	            if(distance<=radiusMeters)
	            {
	            	// valid option, add it with distance suffix
	            	FormField location = new FormField();
					location.key = csr.getString(0);
					location.label = csr.getString(1);
					location.index = distance;
					results.add(location);
	            }
	        }
        }
		catch(Exception e) { e.getMessage(); }
	}
	
	/**
	 * Distance comparator
	 */
	public int compareDistance(FormField a, FormField b)
	{
		// This cannot overflow, because both distances are non-negative ints no larger than the
		// radius.
		return a.index - b.index;
	}
	
	@Override
	public int compare(Object a, Object b)
	{
		return compareDistance((FormField) a, (FormField) b);
	}
    
    /**
     * Sorts locations by distance and return them
     */
	public ArrayList getResults()
	{
		// Sorts in place, so the returned list is the collector's own list.
		Collections.sort(results, this);
		return results;
	}
	/**
	 * Sorts locations by distance and generates a nearby map
	 * format: id1:label1|id2:label2
	 */
	public String buildSummary()
	{
		Collections.sort(results, this);
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<results.size(); i++)
		{
	    	FormField location = (FormField) results.get(i);
	    	if(sb.length() > 0)
	    		sb.append("|");
	    	// The loop breaks only after index 5001 is appended, so the summary holds at most 5002
	    	// entries; an empty result gives "".
	    	sb.append(location.key+":"+location.label);
	    	// limiting nearby result
	    	if(i>5000)
	    		break;
		}
		return sb.toString();
	}
	
	public boolean hasLocation()
	{
		return this.userLocation != null;
	}

}

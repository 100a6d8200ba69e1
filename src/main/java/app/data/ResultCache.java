/*
 * Caches query result lists under keys that join table alias, SQL and where clause with ':', and
 * invalidate drops every entry for one alias. Each Hashtable call is synchronized on its own, but
 * invalidate's scan and removals are separate steps.
 */
package app.data;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class ResultCache
{
	private Hashtable cache;
	
	public ResultCache()
	{
		cache = new Hashtable();
	}
	
	/**
	 * Generates cacheKey for a query
	 */
	public static String buildKey(String tableAlias, String sql, String whereClause)
	{
		// Alias "a", sql "s" and a null where clause give "a:s:null".
		return tableAlias+":"+sql+":"+whereClause;
	}
	
	/**
	 * Invalidates cache by tableAlias
	 */
	public void invalidate(String tableAlias)
	{
		if(cache.isEmpty()==false)
		{		
			// Keys are collected first and removed afterwards, so the key set is not changed while
			// it is being iterated.
			ArrayList del = new ArrayList();
			Iterator it = cache.keySet().iterator();
			String alias;
			while(it.hasNext())
			{
				// The trailing ':' keeps alias "a" from matching keys of alias "ab".
				if((alias = (String) it.next()).startsWith(tableAlias+":"))
					del.add(alias);
			}
			for(Object key : del)
				cache.remove(key);
		}
	}
	
	/**
	 * Clears cache
	 */
	public void clear()
	{
		cache.clear();
	}
	
	public boolean contains(String key) {
		return cache.containsKey(key);
	}
	
	public ArrayList get(String key) {
		return (ArrayList) cache.get(key);
	}
	
	public void put(String key, ArrayList val) {
		cache.put(key, val);
	}
}

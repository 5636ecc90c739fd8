/*
 * Stores values in a tree of nested HashMaps addressed by a key path of any length: every key but
 * the last selects a child map, and the last key selects the stored value. putValue creates
 * missing child maps along the path. getValue walks the same path and gives null as soon as a step
 * is missing. containsKey, containsValue, remove and size are all built on getValue, and a path
 * that stops early yields the child map itself, so they can inspect a whole branch.
 */
package com.dallevan.platform.system.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DoubleKeyMap {
	
	/**
	 * Root map; each value is either a stored value or a child map created by putValue.
	 */
	private Map map = new HashMap();
	
    public boolean isEmpty() {
    	if (map == null || map.isEmpty() || map.size() == 0)
    		return true;
    	else
    		return false;
       
    }

    public void clear() {
        map.clear();
    }

    private void clear(Map aCacheMap) {
        Iterator aItem = aCacheMap.values().iterator();
        while (aItem.hasNext()) {
            Object aChildCache = aItem.next();
            if (aChildCache != null && aChildCache instanceof Map) {
                clear((Map) aChildCache);
            }
        }
        aCacheMap.clear();
    }

    public Object getValue(Object ... aKeyAttr) {
        Object aValue = null;
        
        if (aKeyAttr != null && aKeyAttr.length > 0)
        {
	        Map aCacheMap = map;
	        // Only the first length-1 keys are walked, and each must hold a Map or the cast throws
	        // ClassCastException; for keys (a,b,c) the loop visits a and b, then c is read from
	        // the last map.
	        for (int i=0;i<aKeyAttr.length-1;i++)
	        {
	        	if (aCacheMap.get(aKeyAttr[i]) == null) 
	        	{
	        		return aValue;
	        	}
	        	aCacheMap = (Map) aCacheMap.get(aKeyAttr[i]);
	        }
	        aValue = aCacheMap.get(aKeyAttr[aKeyAttr.length-1]);
        }
        return aValue;
    }
    

    public void putValue(Object aValue, Object ...  aKeyAttr) {
        
        // A null or empty key list stores nothing and returns silently.
        if (aKeyAttr != null && aKeyAttr.length > 0)
        {
        	Map aCacheMap = map;
	        for (int i=0;i<aKeyAttr.length - 1;i++)
	        {
	        	if (aCacheMap.get(aKeyAttr[i]) != null) 
	        		aCacheMap = (Map) aCacheMap.get(aKeyAttr[i]);
	        	else 
	        	{	
	        		aCacheMap.put(aKeyAttr[i], new HashMap());
	        		aCacheMap = (Map) aCacheMap.get(aKeyAttr[i]);
	        	}
	        }
	        aCacheMap.put(aKeyAttr[aKeyAttr.length-1], aValue);
        }
    }

    

    public boolean containsKey(Object ... keys) {
        // A path whose stored value is null counts as absent.
        if (getValue(keys) != null)
        	return true;
        else 
        	return false;
        
    }

    /**
     * 判断某个跟key有对应的的值是否等于指定的值
     *
     * @param aValue Object
     * @param keys Object
     * @return boolean
     */
    public boolean containsValue(Object aValue, Object... keys) {
        Object aCache = getValue(keys);
        if (aCache != null && aCache instanceof Map) {
            return ((Map) aCache).containsValue(aValue);
        }
        else if (aCache != null) {
            return aCache.equals(aValue);
        }
        return false;
    }

    public void remove(Object ... keys) {
		Map aCacheMap = map;
        // Only the last map on the path loses its entry; intermediate maps stay in place even when
        // emptied.
        if (containsKey(keys)) {
        	for (int i=0;i<keys.length - 1;i++)
        		aCacheMap = (Map) aCacheMap.get(keys[i]);
            aCacheMap.remove(keys[keys.length - 1]);
        }
    }

    public int size(Object ... keys) {
    	// After putValue(v,"a","b","c"), size("a","b") is 1, and size("a","b","c") is 0 unless v
    	// is itself a Map.
    	Object aCache = getValue(keys);
        if (aCache != null && aCache instanceof Map) {
            return ((Map) aCache).size();
        }
        else {
            return 0;
        }
    }
    
    public int size() {
        return map.size();
    }
}

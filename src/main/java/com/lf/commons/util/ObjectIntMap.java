package com.lf.commons.util;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * A map that keeps its keys in insertion order; putting a key again replaces its value and keeps
 * its place.
 */
public class ObjectIntMap
{
	private final LinkedHashMap<Object, Object> map;

	public ObjectIntMap(int initialCapacity)
	{
		// A negative capacity would make LinkedHashMap throw IllegalArgumentException; 1 is the
		// floor.
		map = new LinkedHashMap<Object, Object>(Math.max(initialCapacity, 1));
	}

	public void put(Object key, Object value)
	{
		map.put(key, value);
	}

	public Object get(Object key)
	{
		return map.get(key);
	}

	public boolean containsKey(Object key)
	{
		return map.containsKey(key);
	}

	public Object remove(Object key)
	{
		return map.remove(key);
	}

	public void clear()
	{
		map.clear();
	}

	/**
	 * The keys in insertion order.
	 */
	public Enumeration<?> keys()
	{
		// This enumerates a copy, so later changes to the map do not affect it.
		return getKeys().elements();
	}

	/**
	 * A copy of the keys in insertion order.
	 */
	public Vector<?> getKeys()
	{
		return new Vector<Object>(map.keySet());
	}

	public int size()
	{
		return map.size();
	}
}

package com.lf.commons.settings;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Named values, kept in the order they were set.
 */
public class Settings {

	/** the values by key */
	protected final Map<String, Object> values = new LinkedHashMap<>();

	public Settings() {
	}

	/**
	 * Sets the value of a key, replacing the one it had.
	 */
	public void setProperty(String key, Object value) {
		values.put(key, value);
	}

	/**
	 * Returns the value of a key, or null when it has none.
	 */
	public Object getProperty(String key) {
		return values.get(key);
	}

	/**
	 * Returns the value of a key as an int; throws when the key has no value or it is no number.
	 */
	public int getInt(String key) {
		Object value = requireValue(key);
		return value instanceof Number ? ((Number)value).intValue() : Integer.parseInt(value.toString().trim());
	}

	/**
	 * Returns the value of a key as a boolean; throws when the key has no value.
	 */
	public boolean getBoolean(String key) {
		Object value = requireValue(key);
		return value instanceof Boolean ? (Boolean)value : Boolean.parseBoolean(value.toString().trim());
	}

	public void setInt(String key, int value) {
		values.put(key, value);
	}

	public void setBoolean(String key, boolean value) {
		values.put(key, value);
	}

	private Object requireValue(String key) {
		Object value = values.get(key);
		if (value == null) {
			throw new NoSuchElementException("No value for " + key);
		}
		return value;
	}
}

package com.lf.commons.settings;

import java.util.LinkedHashMap;
import java.util.Map;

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
}

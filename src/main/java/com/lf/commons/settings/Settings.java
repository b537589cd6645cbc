package com.lf.commons.settings;

import com.lf.commons.util.ObjectIntMap;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Named values, kept in the order they were set.
 */
public class Settings {

	/** the values by key */
	protected final Map<String, Object> values = new LinkedHashMap<>();
	/** the data types by their Java class */
	private final Map<Class, DataType> dataTypes = new HashMap<>();
	private boolean sorted;
	private boolean enabled;

	public Settings() {
	}

	/**
	 * Sets the value of a key, replacing the one it had.
	 */
	public void setProperty(String key, Object value) {
		// A key that is set again keeps its first place in the order.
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
		// A Number is truncated, so 2.9 gives 2; text is trimmed, so " 42 " gives 42.
		return value instanceof Number ? ((Number)value).intValue() : Integer.parseInt(value.toString().trim());
	}

	/**
	 * Returns the value of a key as a boolean; throws when the key has no value.
	 */
	public boolean getBoolean(String key) {
		Object value = requireValue(key);
		// Any text other than "true" in some case, such as "yes", gives false.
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
		// A key stored with a null value counts as having no value.
		if (value == null) {
			throw new NoSuchElementException("No value for " + key);
		}
		return value;
	}

	/**
	 * @param sorted true to list the values sorted by key (see {@link #isSorted()})
	 */
	public Settings(boolean sorted) {
		// enabled stays false, so getDataType returns null until setEnabled(true) is called.
		this.sorted = sorted;
	}

	/**
	 * Enables or disables the data types: only enabled settings give them by {@link #getDataType(Class)}.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Registers a data type for its Java class, replacing the one the class had.
	 */
	public void addDataType(DataType type) {
		dataTypes.put(type.getType(), type);
	}

	/**
	 * Returns the data type registered for a Java class; null when there is none or the settings are
	 * not enabled.
	 */
	public DataType getDataType(Class c) {
		return enabled ? dataTypes.get(c) : null;
	}

	/** Removes all values. */
	public void clear() {
		// Only the values are removed; the data types and both flags are kept.
		values.clear();
	}

	/** the encoding the values are written in */
	public String getEncoding() {
		// no caller sets an encoding, so it is always UTF-8
		return "UTF-8";
	}

	/** true when the values are to be listed sorted by key */
	public boolean isSorted() {
		return sorted;
	}

	/**
	 * Returns a copy of the values, in the order they were set.
	 */
	public ObjectIntMap getValues() {
		ObjectIntMap copy = new ObjectIntMap(values.size());
		// This is a copy, so changes to it leave these settings unchanged.
		values.forEach(copy::put);
		return copy;
	}
}

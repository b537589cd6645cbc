package com.lf.commons.db;

import javax.swing.ImageIcon;

/**
 * Describes one database connector: its key (the connector's class name), its readable name, its
 * logo and whether its driver can be used.
 */
public class DatabaseInfo {

	private final String key;
	private final String name;
	private final ImageIcon icon;
	private final boolean valid;

	public DatabaseInfo(String key, String name, ImageIcon icon, boolean valid) {
		this.key = key;
		this.name = name;
		this.icon = icon;
		this.valid = valid;
	}

	/** the connector's class name */
	public String getKey() {
		return key;
	}

	/** the readable name of the database */
	public String getName() {
		return name;
	}

	/** the short code of the connector: the simple name of its class */
	public String getCode() {
		// For example, "a.b.FooDatabase" gives "FooDatabase". A key with no dot is returned whole,
		// as lastIndexOf gives -1 and the substring starts at 0.
		return key == null ? null : key.substring(key.lastIndexOf('.') + 1);
	}

	/** true when the connector's driver is available */
	public boolean isValid() {
		return valid;
	}
}

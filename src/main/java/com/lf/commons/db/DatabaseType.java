package com.lf.commons.db;

/**
 * <p>
 * Enumeration listing all supported database products.
 * </p>
 *
 */
public enum DatabaseType {
	/** Apache Derby */
	APACHE_DERBY("Apache Derby", "derby"),
	/** MariaDB */
	MARIADB("MariaDB", "mariadb"),
	/** Microsoft SQL Server */
	MS_SQL_SERVER("Microsoft SQL Server", "mssql"),
	/** MySQL */
	MYSQL("MySQL", "mysql"),
	/** Oracle */
	ORACLE("Oracle", "oracle"),
	/** PostgreSQL */
	POSTGRESQL("PostgreSQL", "postgresql");

	/**
	 * Both strings are stored as given; they are public final fields, so no getters exist.
	 */
	private DatabaseType(final String displayName, final String urlName) {
		this.displayName = displayName;
		this.urlName = urlName;
	}

	/** readable name of the database product */
	public final String displayName;
	/** short identifier of the database product */
	public final String urlName;

	/**
	 * Returns all supported database types.
	 * 
	 * @return All supported database types.
	 */
	public static DatabaseType[] all() {
		// values() already yields a new array per call, so the extra clone is harmless and keeps
		// callers from sharing the enum's array.
		return values().clone();
	}

	/**
	 * Returns database type where enumeration value is equals to given name.
	 * 
	 * @param name Name of database type to look for.
	 * @return Matched database type.
	 * @throws IllegalArgumentException if no matching database type exists.
	 */
	public static DatabaseType byName(final String name) {
		// The name must match the constant exactly, such as "MYSQL", not the display name "MySQL"
		// or the url name "mysql"; a null name throws NullPointerException.
		return Enum.valueOf(DatabaseType.class, name);
	}
}

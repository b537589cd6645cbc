package com.lf.commons.db.derby;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Helpers for Apache Derby databases.
 */
public final class DerbyUtil {

	private DerbyUtil() {
	}

	/**
	 * Sets a property of the database that the connection is open on
	 * (<code>SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY</code>).
	 */
	public static void setDatabaseProperty(Connection connection, String key, String value) throws SQLException {
		// Key and value are bound as parameters, so a quote in them needs no escaping.
		try (CallableStatement cs = connection.prepareCall("call SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY(?, ?)")) {
			cs.setString(1, key);
			cs.setString(2, value);
			cs.execute();
		}
	}
}

package com.lf.commons.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Helpers for JDBC statements, result sets and urls.
 */
public final class JdbcUtil {

	private JdbcUtil() {
	}

	/**
	 * Closes a result set, statement or connection, ignoring null and any error.
	 */
	public static void close(AutoCloseable x) {
		try {
			// Swallows errors, so it can run in a finally block without hiding the exception
			// already in flight.
			if (x != null) x.close();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Executes a statement that returns no result set (an update or DDL).
	 *
	 * @return true once it has run
	 */
	public static boolean execute(Connection connection, String sql) throws SQLException {
		try (Statement stmt = connection.createStatement()) {
			stmt.executeUpdate(sql);
		}
		// Failures come as SQLException, never as false.
		return true;
	}

	/**
	 * Executes a query with a scrollable, read-only result set; closing the result set closes its statement.
	 */
	public static ResultSet executeQuery(Connection connection, String sql) throws SQLException {
		return executeQuery(connection, sql, ResultSet.CONCUR_READ_ONLY);
	}

	/**
	 * Executes a query with a scrollable result set of the given concurrency
	 * ({@link ResultSet#CONCUR_READ_ONLY} or {@link ResultSet#CONCUR_UPDATABLE}).
	 */
	public static ResultSet executeQuery(Connection connection, String sql, int concurrency) throws SQLException {
		Statement stmt = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, concurrency);
		// Closing the returned result set also closes its statement, so the caller closes only the
		// result set.
		stmt.closeOnCompletion();
		return stmt.executeQuery(sql);
	}

	/**
	 * Executes an insert and returns its statement, whose generated keys can then be read.
	 */
	public static Statement executeWithGeneratedKeys(Connection connection, String sql) throws SQLException {
		Statement stmt = connection.createStatement();
		stmt.executeUpdate(sql, Statement.RETURN_GENERATED_KEYS);
		// The caller must close the returned statement.
		return stmt;
	}

	/**
	 * Returns the parameters of a JDBC url, given as <code>?a=b&amp;c=d</code> (split on <code>&amp;</code>
	 * only) or <code>;a=b;c=d</code>.
	 */
	public static Properties parseUrl(String url) {
		Properties p = new Properties();
		int q = url.indexOf('?'), s = url.indexOf(';');
		int start = q < 0 ? s : (s < 0 ? q : Math.min(q, s));
		if (start < 0) return p;
		// After a '?', only '&' splits, so a ';' later in the url stays within a value.
		for (String pair : url.substring(start + 1).split(start == q ? "&" : ";")) {
			int eq = pair.indexOf('=');
			// A pair with no '=' or an empty name is skipped. Only the first '=' splits, so a
			// value may hold '='.
			if (eq > 0) p.setProperty(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return p;
	}

	/**
	 * Returns the class of the given name, or null when it cannot be loaded.
	 */
	public static Class<?> findClass(String name) {
		try {
			return Class.forName(name);
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * Returns the non-null values of the current row, by column label.
	 */
	public static Properties rowToProperties(ResultSet rs) throws SQLException {
		Properties p = new Properties();
		ResultSetMetaData meta = rs.getMetaData();
		// JDBC columns start at 1. A SQL NULL leaves its label out.
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			String value = rs.getString(i);
			if (value != null) p.setProperty(meta.getColumnLabel(i), value);
		}
		return p;
	}

	/**
	 * Readies the current row of an updatable result set for insertRow or updateRow: a column the
	 * row holds no value for (reading it fails, as on an Oracle insert row whose column was never
	 * updated) is set to null, so the driver has a value for every column.
	 */
	public static void prepareRow(ResultSet rs) throws SQLException {
		int count = rs.getMetaData().getColumnCount();
		for (int i = 1; i <= count; i++) {
			try {
				// Only probes whether the column can be read; the value is discarded.
				rs.getObject(i);
			} catch (SQLException e) {
				rs.updateNull(i);
			}
		}
	}

	/**
	 * Opens a connection for the url with a new instance of the driver class; for a database (db not
	 * null) the connection is passed on to {@link ConnectionHooks#onConnect}.
	 *
	 * @param props the connection properties; null for none
	 */
	public static Connection openConnection(String url, String driverClass, Properties props, AbstractDatabase db) throws SQLException {
		Class<?> c = findClass(driverClass);
		if (c == null) throw new SQLException("Driver " + driverClass + " not available");
		Connection connection;
		try {
			// A new driver instance on every call; null props become empty ones.
			connection = ((java.sql.Driver) c.getDeclaredConstructor().newInstance()).connect(url, props != null ? props : new Properties());
		} catch (ReflectiveOperationException e) {
			throw new SQLException("Driver " + driverClass + " not available", e);
		}
		// Driver.connect returns null when the url is not for that driver.
		if (connection == null) throw new SQLException("Driver " + driverClass + " does not accept the url");
		if (db != null) ConnectionHooks.onConnect(connection, db.maskPassword(url), db);
		return connection;
	}

	/**
	 * Returns the text to store for a string: an empty one as a single blank (read back as empty by
	 * {@link ColumnValueMapper}), any other as it is.
	 */
	public static String toDbString(String s) {
		// For example, "" becomes " ", while null and "a" stay as they are.
		return (s != null && s.isEmpty()) ? " " : s;
	}
}

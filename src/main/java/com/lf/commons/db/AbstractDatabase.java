package com.lf.commons.db;

import com.lf.commons.core.Log;
import com.lf.commons.db.meta.TableInfo;
import com.lf.commons.util.StringUtil;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * A database reached through a JDBC driver, described by properties. The connectors extend it and
 * override the defaults here where their database differs.
 */
public abstract class AbstractDatabase {

	/** the properties that describe the database (PARAM_DB_HOST, PARAM_DB_USER, ...) */
	protected Properties properties;
	/** the open connection of the database, or null */
	protected Connection connection;
	/** the url the open connection was made with */
	protected String connectionUrl;
	/** the type of the database, as the <code>dbms</code> of its queries */
	protected String dbType;
	/** the readable name of the database */
	protected String dbName;
	/** the class name of the JDBC driver */
	protected String driverClass;
	/** the readable name of the JDBC driver */
	protected String driverName;

	/**
	 * Null when the design-time constructor was used.
	 */
	private ConnectionHooks support;
	private Driver driver;
	/**
	 * Names ignore case, so "Orders" and "ORDERS" share one override. A null name cannot be
	 * stored.
	 */
	private final Map<String, String> schemaOverrides = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	/** design time only */
	protected AbstractDatabase() {
	}

	/**
	 * @param properties the properties that describe the database
	 * @param hooks the support of the database
	 */
	public AbstractDatabase(Properties properties, ConnectionHooks hooks) {
		// The properties are kept, not copied, so later changes to them are seen here.
		this.properties = properties;
		this.support = hooks;
	}

	/** Replaces the password of a connection url by asterisks. */
	public abstract String maskPassword(String url);

	/** Connects with the url: 0 when connected, 2 when the login is refused, 1 on other errors. */
	public abstract int tryConnect(String url);

	/** the url of the open connection, or one built from the properties */
	public abstract String getConnectionUrl();

	public abstract String getUser();

	public abstract String getPassword();

	/** the properties that describe the database */
	public Properties getProperties() {
		return properties;
	}

	/** the support given to the constructor */
	public ConnectionHooks getSupport() {
		return support;
	}

	/** the type of the database, as the <code>dbms</code> of its queries */
	public String getDbType() {
		return dbType;
	}

	/**
	 * the schema the database works in: PARAM_DB_SCHEMA, else (when connected) the open connection's
	 * schema, else its catalog, else the user's name
	 */
	public String getSchema() {
		// An explicit PARAM_DB_SCHEMA wins even when connected.
		String schema = properties.getProperty("PARAM_DB_SCHEMA");
		if (schema == null && isConnected()) {
			try {
				schema = connection.getSchema();
				// The catalog stands in when the driver reports no schema.
				if (schema == null) schema = connection.getCatalog();
			} catch (SQLException e) {
				// On an error the user's name is used.
				Log.logException(e);
			}
		}
		// getUser may itself return null.
		return schema != null ? schema : getUser();
	}

	/** the catalog of the database: PARAM_DB_NAME */
	public String getCatalog() {
		return properties.getProperty("PARAM_DB_NAME");
	}

	/** the driver of <code>driverClass</code> */
	public synchronized Driver getDriver() throws SQLException {
		// Created once and then reused; a failed load leaves it null, so the next call tries
		// again.
		if (driver == null) {
			try {
				driver = (Driver) Class.forName(driverClass).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new SQLException("Driver " + driverClass + " not available", e);
			}
		}
		return driver;
	}

	/** Opens a new connection for the url, through {@link #openConnection(String)}. */
	public Connection connect(String url) throws SQLException {
		return openConnection(url);
	}

	/** Opens a connection for the url with the driver and tells the hooks, through {@link JdbcUtil#openConnection}. */
	public Connection openConnection(String url) throws SQLException {
		// This makes a new driver instance and ignores the one from getDriver. Empty properties
		// are passed, so everything the driver needs must be in the url.
		return JdbcUtil.openConnection(url, driverClass, new Properties(), this);
	}

	/** Closes a connection opened by {@link #connect(String)}. */
	public void closeConnection(Connection c, String url) throws SQLException {
		if (c != null) c.close();
	}

	/** true when the open connection is usable */
	public boolean isConnected() {
		return testConnection(connection);
	}

	/** true when the connection is usable */
	public boolean testConnection(Connection c) {
		try {
			// isValid waits up to 5 seconds. Any SQLException counts as not usable.
			return c != null && c.isValid(5);
		} catch (SQLException e) {
			return false;
		}
	}

	/** the open connection of a connected database */
	public Connection getConnection(String schema) throws SQLException {
		if (!isConnected()) throw new SQLException("Not connected");
		return connection;
	}

	/** 0 when the database is or gets connected and the schema exists, else the connect code or -1 */
	public int validate(String schema) {
		// Connects only when not connected. The connect codes 1 and 2 are passed on; -1 means
		// connected, but the schema is not listed.
		int rc = isConnected() ? 0 : tryConnect(getConnectionUrl());
		if (rc != 0) return rc;
		return schemaExists(connection, schema) ? 0 : -1;
	}

	/** Sets the schema that the sequence or table of a name is kept in; names ignore case. */
	public void setSchemaOverride(String name, String schema) {
		schemaOverrides.put(name, schema);
	}

	/** the schema set for a name, or null */
	public String getSchemaOverride(String name) {
		return schemaOverrides.get(name);
	}

	/** the separator between a schema and a name */
	public String getSeparator() {
		return ".";
	}

	/** the logo of the database */
	public abstract ImageIcon getIcon();

	public boolean supportsSequences() {
		return false;
	}

	/** the object type a sequence is stored as */
	public String getSequenceType() {
		return "TABLE";
	}

	public abstract boolean sequenceExists(String schema, String name);

	public abstract boolean createSequence(String schema, String name, int initval);

	public abstract int currentSequenceValue(String schema, String name);

	public abstract int nextSequenceValue(String schema, String name);

	public abstract boolean setSequenceValue(String schema, String name, int value);

	public abstract boolean dropSequence(String schema, String name);

	/** true when the connection's metadata lists the schema */
	public boolean schemaExists(Connection c, String name) {
		ResultSet rs = null;
		try {
			rs = c.getMetaData().getSchemas();
			while (rs.next()) {
				// Names compare ignoring case. Any error is logged and counts as not found.
				if (rs.getString("TABLE_SCHEM").equalsIgnoreCase(name)) return true;
			}
		} catch (Exception e) {
			Log.logException(e);
		} finally {
			// The result set is closed on every path.
			JdbcUtil.close(rs);
		}
		return false;
	}

	/**
	 * Returns the {@link TableInfo} of the tables of a schema whose names match the include pattern
	 * and not the exclude pattern (null: no filter), or null on an error.
	 */
	public Vector getTableInfos(Connection c, String schema, String tableNamesInclude, String tableNamesExclude, String[] tableTypes) {
		// An empty vector means no table matched, and null means an error, so callers can tell the
		// two apart.
		Vector tableInfos = new Vector(0);
		ResultSet rs = null;
		try {
			DatabaseMetaData metaData = c.getMetaData();
			// Null catalog and name pattern take all tables. Filtering by name is done below, not
			// by a JDBC pattern.
			rs = metaData.getTables(null, schema, null, tableTypes);
			while (rs.next()) {
				String name = rs.getString("TABLE_NAME");
				// The include test runs first, but a name matching both patterns is dropped either
				// way.
				if (tableNamesInclude != null && !StringUtil.matches(name, tableNamesInclude)) continue;
				if (tableNamesExclude != null && StringUtil.matches(name, tableNamesExclude)) continue;
				TableInfo ti = TableInfo.create(metaData, rs);
				// A table whose metadata cannot be read is skipped; it does not fail the whole
				// list.
				if (ti != null) tableInfos.addElement(ti);
			}
		} catch (Exception e) {
			Log.logException(e);
			tableInfos = null;
		} finally {
			JdbcUtil.close(rs);
		}
		return tableInfos;
	}

	/** the Java class of the values of a column type, or null */
	public Class getJavaClass(int type, String typeName) {
		// Types not listed, such as Types.BIGINT or Types.BOOLEAN, give null.
		switch (type) {
			case Types.CHAR: case Types.VARCHAR: return String.class;
			case Types.INTEGER: return Integer.class;
			case Types.NUMERIC: case Types.DECIMAL: return BigDecimal.class;
			case Types.DATE: return java.sql.Date.class;
			case Types.TIME: return java.sql.Time.class;
			case Types.TIMESTAMP: return java.sql.Timestamp.class;
			case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB: return byte[].class;
			// Long text is mapped to char[], as getChars reads it.
			case Types.LONGVARCHAR: case Types.CLOB: return char[].class;
			default: return null;
		}
	}

	/** true when the column type holds binary data */
	public boolean isBinaryType(int type) {
		return type == Types.BLOB || type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY;
	}

	public byte[] getBytes(ResultSet rs, int columnIndex) throws SQLException {
		return rs.getBytes(columnIndex);
	}

	public byte[] getBytes(ResultSet rs, String columnName) throws SQLException {
		return rs.getBytes(columnName);
	}

	public char[] getChars(ResultSet rs, int columnIndex) throws SQLException {
		String s = rs.getString(columnIndex);
		return s != null ? s.toCharArray() : null;
	}

	public char[] getChars(ResultSet rs, String columnName) throws SQLException {
		String s = rs.getString(columnName);
		return s != null ? s.toCharArray() : null;
	}

	public InputStream getBinaryStream(int columnIndex, ResultSet rs) throws SQLException {
		return rs.getBinaryStream(columnIndex);
	}

	public InputStream getBinaryStream(String columnName, ResultSet rs) throws SQLException {
		return rs.getBinaryStream(columnName);
	}

	public Reader getCharacterStream(int columnIndex, ResultSet rs) throws SQLException {
		return rs.getCharacterStream(columnIndex);
	}

	public Reader getCharacterStream(String columnName, ResultSet rs) throws SQLException {
		return rs.getCharacterStream(columnName);
	}

	public void updateBytes(ResultSet rs, int columnIndex, byte[] value) throws SQLException {
		rs.updateBytes(columnIndex, value);
	}

	public void updateBytes(ResultSet rs, String columnName, byte[] value) throws SQLException {
		rs.updateBytes(columnName, value);
	}

	public void updateBinaryStream(ResultSet rs, int columnIndex, InputStream source) throws SQLException {
		rs.updateBinaryStream(columnIndex, source);
	}

	public void updateBinaryStream(ResultSet rs, String columnName, InputStream source) throws SQLException {
		rs.updateBinaryStream(columnName, source);
	}

	public void updateChars(ResultSet rs, int columnIndex, char[] value) throws SQLException {
		// value must not be null.
		rs.updateString(columnIndex, new String(value));
	}

	public void updateChars(ResultSet rs, String columnName, char[] value) throws SQLException {
		rs.updateString(columnName, new String(value));
	}

	public void updateCharacterStream(ResultSet rs, int columnIndex, Reader source) throws SQLException {
		rs.updateCharacterStream(columnIndex, source);
	}

	public void updateCharacterStream(ResultSet rs, String columnName, Reader source) throws SQLException {
		rs.updateCharacterStream(columnName, source);
	}

	public void updateString(ResultSet rs, String columnLabel, String value) throws SQLException {
		rs.updateString(columnLabel, value);
	}

	public Object getObject(ResultSet rs, int columnIndex) throws SQLException {
		return rs.getObject(columnIndex);
	}

	public Object getObject(ResultSet rs, String columnName) throws SQLException {
		// Goes through the index form, so an override of getObject(ResultSet, int) also covers
		// access by name.
		return getObject(rs, rs.findColumn(columnName));
	}

	/** Opens a new connection with the current url ({@link #getConnectionUrl()}). */
	public Connection connectWithCurrentUrl() throws SQLException {
		return connect(getConnectionUrl());
	}

	/** Inserts the insert row of an updatable result set. */
	public void insertRow(ResultSet rs) throws SQLException {
		rs.insertRow();
	}

	/** Writes the changes of the current row of an updatable result set. */
	public void updateRow(ResultSet rs) throws SQLException {
		rs.updateRow();
	}

	/** true when the database is kept in local files rather than on a server */
	public boolean isFileBased() {
		return false;
	}

	/**
	 * a new connection ({@link #connect(String)}) when the database is connected with that url, else
	 * null; the caller closes it
	 */
	public Connection getOpenConnection(String url) throws SQLException {
		// Returns a new connection, never the open one. The url must equal connectionUrl exactly,
		// case included.
		return isConnected() && url != null && url.equals(connectionUrl) ? connect(url) : null;
	}

	/** a description of the database: its readable name */
	public String getDescription() {
		return dbName;
	}

	/** true when changes are logged to SYSCHANGELOG: the property PARAM_DB_CHANGELOG is "true" */
	public boolean isChangelogEnabled() {
		// A missing value, or any value other than "true" ignoring case, gives false.
		return Boolean.parseBoolean(properties.getProperty("PARAM_DB_CHANGELOG"));
	}

	/** true when the column type holds character large objects */
	public boolean isClobType(int type) {
		return type == Types.CLOB || type == Types.NCLOB || type == Types.LONGVARCHAR || type == Types.LONGNVARCHAR;
	}

	/** the text of a column of the current row, or null */
	public String readValue(ResultSet rs, int columnIndex) throws SQLException {
		return rs.getString(columnIndex);
	}

	/**
	 * Returns the value of a column (upper-case name) of the current row as text ("" for NULL), through
	 * {@link ColumnValueMapper}; null when it cannot be read.
	 */
	public String getColumnValue(ResultSet rs, String column) {
		String[] value = new ColumnValueMapper().readColumn(this, rs, column);
		// The text is the first element of the mapper's result.
		return (value != null) ? value[0] : null;
	}

	/**
	 * Sets a column (upper-case name) of the current row to the value of a text (null: NULL), through
	 * {@link ColumnValueMapper}; false when it cannot be set.
	 */
	public boolean setColumnValue(ResultSet rs, String column, String text) {
		return new ColumnValueMapper().writeColumn(this, rs, column, text, null);
	}
}

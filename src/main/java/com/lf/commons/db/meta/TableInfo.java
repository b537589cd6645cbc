package com.lf.commons.db.meta;

import com.lf.commons.core.Log;
import com.lf.commons.db.JdbcUtil;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The metadata of a table: its row of {@link DatabaseMetaData#getTables}, its primary key columns
 * and its imported keys.
 */
public class TableInfo {

	private final Properties properties;
	/**
	 * One Properties per key column, as read from its metadata row.
	 */
	private final List<Properties> primaryKeys = new ArrayList<>();
	private final List<Properties> importedKeys = new ArrayList<>();

	public TableInfo(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Reads the table of the current row of a {@link DatabaseMetaData#getTables} result with its keys.
	 *
	 * @return the table info, or null when the metadata cannot be read
	 */
	public static TableInfo create(DatabaseMetaData metaData, ResultSet tableRow) {
		ResultSet keys = null;
		try {
			// The table row is read first, because its catalog, schema and name address the key
			// lookups below. A NULL catalog or schema is passed on as null.
			TableInfo tab = new TableInfo(JdbcUtil.rowToProperties(tableRow));
			String catalog = tab.properties.getProperty("TABLE_CAT");
			String schema = tab.properties.getProperty("TABLE_SCHEM");
			String table = tab.properties.getProperty("TABLE_NAME");
			keys = metaData.getImportedKeys(catalog, schema, table);
			while (keys.next()) tab.addImportedKey(JdbcUtil.rowToProperties(keys));
			// Closing here keeps only one metadata result open at a time. The finally block closes
			// the second, or the first if reading it failed.
			JdbcUtil.close(keys);
			keys = metaData.getPrimaryKeys(catalog, schema, table);
			while (keys.next()) tab.addPrimaryKey(JdbcUtil.rowToProperties(keys));
			return tab;
		} catch (Exception e) {
			Log.logException(e);
			// Any failure discards the partly read keys.
			return null;
		} finally {
			JdbcUtil.close(keys);
		}
	}

	/** the table's row of the metadata */
	public Properties getProperties() {
		return properties;
	}

	public void addPrimaryKey(Properties key) {
		primaryKeys.add(key);
	}

	public void addImportedKey(Properties key) {
		importedKeys.add(key);
	}

	/** the rows of {@link DatabaseMetaData#getPrimaryKeys}, one per key column */
	public List<Properties> getPrimaryKeys() {
		// The list itself is returned, so changes to it change this info.
		return primaryKeys;
	}
}

package com.lf.commons.db.changelog;

import com.lf.commons.core.Log;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.ColumnValueMapper;
import com.lf.commons.db.JdbcUtil;
import com.lf.commons.db.Queries;
import com.lf.commons.db.Query;
import com.lf.commons.hex.Hex;
import com.lf.commons.i18n.ConstructorTags;
import com.lf.commons.json.JsonUtil;

import java.beans.Beans;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Base implementation to insert changelogs into SYSCHANGELOG.
 */
@Queries(queries = {
		@Query(name = "QUERY_SYSCHANGELOG", sql = "select %SYSCHANGELOG%.* from %SYSCHANGELOG% where 1=0", concurrency = "CONCUR_UPDATABLE", replacePatterns = "%SYSCHANGELOG%", replaceValues = "%BATTMANSYS%.SYSCHANGELOG", replace = true) })
public class ChangelogSupport {

	/** Digest algorithm used for digest tags */
	public static final String SHA1_ALGORITHM = "SHA1";
	/** Constant text value in case of null input */
	public static final String NULL_TEXT = "null";
	/** Constant text value in case of null input */
	public static final String NULL_VALUE = NULL_TEXT;
	/** Constant text value in case of LOB input */
	public static final String LOB_TEXT = "[Unknown LOB data]";

	/**
	 * Type of an insert operation written to SYSCHANGELOG.
	 */
	public static final char INSERT_TYPE = 'I';
	/**
	 * Type of an update operation written to SYSCHANGELOG.
	 */
	public static final char UPDATE_TYPE = 'U';
	/**
	 * Type of a delete operation written to SYSCHANGELOG.
	 */
	public static final char DELETE_TYPE = 'D';

	
	@ConstructorTags(
	    tags = {}
	)
	public ChangelogSupport() throws InstantiationException {
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	/**
	 * Create an insert record to SYSCHANGELOG.
	 * 
	 * @param dbconn The database object used for creating changelogs.
	 * @param tableName The table on which the change has been performed to be
	 *                  logged.
	 * @param row The full row of new values inserted.
	 * @param id The id of the row where the change has been performed(if
	 *           exists).
	 * @param side Prefix of the changelog column names.
	 * @return <code>true</code> if creating log successful, otherwise
	 *         <code>false</code>.
	 */
	public static boolean insertChangelog(final AbstractDatabase dbconn,
			final String tableName,
			final ColumnValueMapper row,
			final Integer id,
			final String side) {
		if ((row == null) || (tableName == null)) {
			return false;
		}
		final String value = toJson(row, dbconn);
		if (value == null) {
			return false;
		}
		ResultSet rs = null;
		try {
			// The query selects no rows (where 1=0) and is only used to get an updatable result
			// set on which to insert.
			String query = Log.getQuery(
					ChangelogSupport.class,
					"QUERY_SYSCHANGELOG",
					dbconn);
			query = query.replace("%SYSCHANGELOG%", changelogTable(dbconn));
			rs = JdbcUtil.executeQuery(dbconn.getConnection(dbconn.getSchema()),
					query,
					ResultSet.CONCUR_UPDATABLE);
			// Create an insertable row.
			rs.moveToInsertRow();
			// Create a new log id.
			final int logid = dbconn.nextSequenceValue(dbconn.getSchemaOverride("SYSCHANGELOG"), "SYSCHANGELOG");
			// Add all column values.
			rs.updateInt(side + "ID", logid);
			rs.updateString(side + "TYPE", String.valueOf(INSERT_TYPE));
			rs.updateString(side + "TABLE", tableName);
			if (id != null) {
				rs.updateInt(side + "ROWID", id.intValue());
			}
			else {
				rs.updateObject(side + "ROWID", null);
			}
			// An insert has no earlier state, so BEFORE stays null and only AFTER holds the JSON.
			rs.updateObject(side + "BEFORE", null);
			rs.updateString(side + "AFTER", value);
			rs.updateTimestamp(side + "CREATED", new Timestamp((new Date()).getTime()));
			// CRUSER takes the catalog name from the database support, not a separate user name.
			rs.updateString(side + "CRUSER", dbconn.getSupport().getCatalog(dbconn));
			rs.updateObject(side + "CHANGED", null);
			rs.updateObject(side + "CHUSER", null);
			rs.updateString(side + "ROWSTATE", "A");
			// Insert changelog insertion.
			rs.insertRow();
		}
		catch (final Exception ex) {
			Log.logException(ex);
			return false;
		}
		finally {
			// Closing here runs on both success and failure, so the result set is released even
			// after insertRow throws.
			JdbcUtil.close(rs);
		}
		return true;
	}

	/**
	 * Create an update record to SYSCHANGELOG.
	 * 
	 * @param dbconn The database object used for creating changelogs.
	 * @param tableName The table on which the change has been performed to be
	 *                  logged.
	 * @param before The full row with all values of the row before the update.
	 * @param after The full row with all values of the row after the update.
	 * @param id The id of the row where the change has been performed(if
	 *           exists).
	 * @param side Prefix of the changelog column names.
	 * @return <code>true</code> if creating log successful, otherwise
	 *         <code>false</code>.
	 */
	public static boolean updateChangelog(final AbstractDatabase dbconn,
			final String tableName,
			final ColumnValueMapper before,
			final ColumnValueMapper after,
			final Integer id,
			final String side) {
		// Both row images are needed; a missing one means no log row is written.
		if ((before == null) || (after == null) || (tableName == null)) {
			return false;
		}
		final String before_ = toJson(before, dbconn);
		if (before_ == null) {
			return false;
		}
		final String after_ = toJson(after, dbconn);
		if (after_ == null) {
			return false;
		}
		ResultSet rs = null;
		try {
			String query = Log.getQuery(
					ChangelogSupport.class,
					"QUERY_SYSCHANGELOG",
					dbconn);
			query = query.replace("%SYSCHANGELOG%", changelogTable(dbconn));
			rs = JdbcUtil.executeQuery(dbconn.getConnection(dbconn.getSchema()),
					query,
					ResultSet.CONCUR_UPDATABLE);
			// Create an insertable row.
			rs.moveToInsertRow();
			// Create a new log id.
			final int logid = dbconn.nextSequenceValue(dbconn.getSchemaOverride("SYSCHANGELOG"), "SYSCHANGELOG");
			// Add all column values.
			rs.updateInt(side + "ID", logid);
			rs.updateString(side + "TYPE", String.valueOf(UPDATE_TYPE));
			rs.updateString(side + "TABLE", tableName);
			if (id != null) {
				rs.updateInt(side + "ROWID", id.intValue());
			}
			else {
				rs.updateObject(side + "ROWID", null);
			}
			rs.updateString(side + "BEFORE", before_);
			rs.updateString(side + "AFTER", after_);
			rs.updateTimestamp(side + "CREATED", new Timestamp((new Date()).getTime()));
			rs.updateString(side + "CRUSER", dbconn.getSupport().getCatalog(dbconn));
			rs.updateObject(side + "CHANGED", null);
			rs.updateObject(side + "CHUSER", null);
			rs.updateString(side + "ROWSTATE", "A");
			// Insert changelog insertion.
			rs.insertRow();
		}
		catch (final Exception ex) {
			Log.logException(ex);
			return false;
		}
		finally {
			JdbcUtil.close(rs);
		}
		return true;
	}

	/**
	 * Create a delete record to SYSCHANGELOG.
	 * 
	 * @param dbconn The database object used for creating changelogs.
	 * @param tableName The table on which the change has been performed to be
	 *                  logged.
	 * @param row The full row of values deleted.
	 * @param id The id of the row where the change has been performed (if
	 *           exists).
	 * @param side Prefix of the changelog column names.
	 * @return <code>true</code> if creating log successful, otherwise
	 *         <code>false</code>.
	 */
	public static boolean deleteChangelog(final AbstractDatabase dbconn,
			final String tableName,
			final ColumnValueMapper row,
			final Integer id,
			final String side) {
		if ((row == null) || (tableName == null)) {
			return false;
		}
		final String value = toJson(row, dbconn);
		if (value == null) {
			return false;
		}
		ResultSet rs = null;
		try {
			String query = Log.getQuery(
					ChangelogSupport.class,
					"QUERY_SYSCHANGELOG",
					dbconn);
			query = query.replace("%SYSCHANGELOG%", changelogTable(dbconn));
			rs = JdbcUtil.executeQuery(dbconn.getConnection(dbconn.getSchema()),
					query,
					ResultSet.CONCUR_UPDATABLE);
			// Create an insertable row.
			rs.moveToInsertRow();
			// Create a new log id.
			final int logid = dbconn.nextSequenceValue(dbconn.getSchemaOverride("SYSCHANGELOG"), "SYSCHANGELOG");
			// Add all column values.
			rs.updateInt(side + "ID", logid);
			rs.updateString(side + "TYPE", String.valueOf(DELETE_TYPE));
			rs.updateString(side + "TABLE", tableName);
			if (id != null) {
				rs.updateInt(side + "ROWID", id.intValue());
			}
			else {
				rs.updateObject(side + "ROWID", null);
			}
			// A delete keeps its last state in BEFORE, mirroring insert, and AFTER stays null.
			rs.updateString(side + "BEFORE", value);
			rs.updateObject(side + "AFTER", null);
			rs.updateTimestamp(side + "CREATED", new Timestamp((new Date()).getTime()));
			rs.updateString(side + "CRUSER", dbconn.getSupport().getCatalog(dbconn));
			rs.updateObject(side + "CHANGED", null);
			rs.updateObject(side + "CHUSER", null);
			rs.updateString(side + "ROWSTATE", "A");
			// Insert changelog insertion.
			rs.insertRow();
		}
		catch (final Exception ex) {
			Log.logException(ex);
			return false;
		}
		finally {
			JdbcUtil.close(rs);
		}
		return true;
	}

	/**
	 * Returns SYSCHANGELOG, qualified with the schema its schema override gives (none: unqualified).
	 */
	private static String changelogTable(final AbstractDatabase db) {
		final String schema = db.getSchemaOverride("SYSCHANGELOG");
		return (schema != null) ? schema + db.getSeparator() + "SYSCHANGELOG" : "SYSCHANGELOG";
	}

	/**
	 * Serializes the given row to JSON.
	 * 
	 * @param row The row to serialize.
	 * @param db The database connection.
	 * @return The JSON text or <code>null</code> if row is <code>null</code>.
	 */
	private static String toJson(final ColumnValueMapper row, final AbstractDatabase db) {
		if (row != null) {
			final PropertiesJsonAdapter adapter = new PropertiesJsonAdapter();
			return JsonUtil.toJson(row, ColumnValueMapper.class, adapter);
		}
		return null;
	}

	/**
	 * Reads the row from given {@link ResultSet}. LOB columns are replaced by a
	 * constant string.
	 * 
	 * @param rs The result set to generate the row-String from.
	 * @param db The database connection.
	 * @param replaces The column replacement list in case column replacement is
	 *                 needed.
	 * @return The generated {@link ColumnValueMapper} from rs. May be
	 *         <code>null</code> if anything goes wrong.
	 */
	public static ColumnValueMapper readRow(final ResultSet rs, final AbstractDatabase db, final List replaces) {
		// With changelog disabled nothing is read and null is returned, the same value as on
		// failure.
		if (!db.isChangelogEnabled()) {
			return null;
		}
		ColumnValueMapper row = null;
		try {
			final ResultSetMetaData metaData = rs.getMetaData();
			final int colCount = metaData.getColumnCount();
			row = new ColumnValueMapper();
			row.setConnector(db);
			// get all columns and values, LOB columns excluded.
			for (int i = 1; i <= colCount; i++) {
				// Column names are upper-cased, so replacement entries must use upper-case names
				// to match.
				final String colName = metaData.getColumnName(i).toUpperCase();
				// do not add LOB columns but set them to "[Unknown LOB data]"
				final String replace = lookupMapping(colName, replaces);
				// A replacement takes precedence even over LOB columns, so a LOB can be given a
				// custom text.
				if (replace != null) {
					row.setProperty(colName, replace);
				}
				else if (!db.isBinaryType(metaData.getColumnType(i))
						&& !db.isClobType(metaData.getColumnType(i))) {
					// Only non-LOB columns are read; LOB values are never loaded, avoiding large
					// data in the log.
					final String val = db.readValue(rs, i);
					row.setProperty(colName, val);
				}
				else {
					row.setProperty(colName, LOB_TEXT);
				}
			}
		}
		catch (final Exception ex) {
			Log.logException(ex);
			// On any error a half-filled row is discarded, so callers get either a complete row or
			// null.
			if (row != null) {
				row.clear();
				row = null;
			}
		}
		return row;
	}

	private static String lookupMapping(final String column, final List replaces) {
		Pair replacement = null;
		// A null list means no replacements; the first pair whose left side equals the column
		// wins.
		if (replaces != null) {
			replacement = (Pair) replaces.stream()
				.filter(r -> column.equals(((Pair)r).getLeft()))
				.findFirst().orElse(null);
		}
		String value = null;
		if (replacement != null) {
			// The right side is cast to String, so a pair with a non-String value throws
			// ClassCastException.
			value = (String)replacement.getRight();
		}
		return value;
	}

	/**
	 * <p>
	 * Creates a digest tag for the given bytes.
	 * <b>Example:</b><code>"[SHA1=21b7686f87a4ac9df1e5d14528a65c5bd5448490]"</code>
	 * </p>
	 * 
	 * @param bytes The bytes to generate the digest.
	 * @return A formatted digest tag describing given byte array.
	 */
	public static String digestTag(final byte[] bytes) {
		// A null input yields the text "null" instead of a tag, the same value as when hashing
		// fails.
		if (bytes == null) {
			return NULL_VALUE;
		}
		try {
			final StringBuilder buffer = new StringBuilder(0);
			final MessageDigest sha1 = MessageDigest.getInstance(SHA1_ALGORITHM);
			sha1.update(bytes);
			final byte[] value = sha1.digest();
			final int size = value.length;
			for (int i = 0; i < size; i++) {
				// Each digest byte is appended as hex; a SHA1 digest is 20 bytes, giving 40 hex
				// digits inside the tag.
				buffer.append(Hex.toHex(value[i], false));
			}
			// Build and return the SHA1 hash.
			return "[SHA1=" + buffer + "]";
		}
		catch (final Exception ex) {
			return NULL_VALUE;
		}
	}

	/**
	 * <p>
	 * Creates a digest tag for the UTF-8 bytes of the given String.
	 * </p>
	 * 
	 * @param string The String value to generate the tag for.
	 * @return A formatted digest tag describing the input.
	 */
	public static String hashTag(final String string) {
		// Strings are hashed by their UTF-8 bytes, so the same text always gives the same tag
		// regardless of platform charset.
		return (string != null
				? digestTag(string.getBytes(StandardCharsets.UTF_8))
				: NULL_VALUE);
	}

}

package com.lf.commons.db;

import com.lf.commons.core.Log;
import com.lf.commons.db.changelog.ChangelogSupport;
import com.lf.commons.settings.DataType;
import com.lf.commons.settings.DataTypeFactory;
import com.lf.commons.settings.Settings;
import com.lf.commons.settings.types.BigDecimalType;
import com.lf.commons.settings.types.BigIntegerType;
import com.lf.commons.settings.types.ByteArrayType;
import com.lf.commons.settings.types.CharArrayType;
import com.lf.commons.settings.types.DateType;
import com.lf.commons.settings.types.IntegerType;
import com.lf.commons.settings.types.ShortType;
import com.lf.commons.settings.types.StringType;
import com.lf.commons.settings.types.TimeType;
import com.lf.commons.settings.types.TimestampType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * A simple utility that reads and writes column values of a {@link ResultSet}
 * as strings, using the registered (Java) data types.
 * 
 */
public class ColumnValueMapper extends Settings {
	/**
	 * These fields are only held for callers. readColumn and writeColumn take the connector as a
	 * parameter and do not read any of them.
	 */
	protected AbstractDatabase 	connector = null;
	protected String 			catalogName = null;
	protected String 			schemaName = null;
	protected TypeHandler		typeHandler = null;

	/**
	 * The constructor.
	 */
	public ColumnValueMapper() {
		//init superclass 
		super(false);
		// The mapper is enabled at construction, so the data types registered below can be looked
		// up right away.
		super.setEnabled(true);

		//default Java types to be supported
		addDataType(DataTypeFactory.create(String.class));
		// Only the classes registered here can be mapped. If the connector reports any other Java
		// type, read and write throw IllegalArgumentException, which is logged and turns into a
		// null or false result.
		addDataType(DataTypeFactory.create(Integer.class));
		addDataType(DataTypeFactory.create(Short.class));
		addDataType(DataTypeFactory.create(Date.class));
		addDataType(DataTypeFactory.create(Time.class));
		addDataType(DataTypeFactory.create(Timestamp.class));
		addDataType(DataTypeFactory.create(BigDecimal.class));
		addDataType(DataTypeFactory.create(BigInteger.class));
		addDataType(DataTypeFactory.create(byte[].class));
		addDataType(DataTypeFactory.create(char[].class));
		
	}

	/**
	 * Utility functionality that retrieves the actual value from
	 * the present record, thus from the passed {@link ResultSet}. 
	 * 
	 * @param conn provides database-specific type handling
	 * @param rs specifies the present record
	 * @param colname specifies the column to be read
	 * @return result array that contains the return value (index == 0) as string, the Java class name (index == 1) to be used
	 * 			and a flag denoting, if the return value was <code>null</code> (index == 2).
	 * */
	public String[] readColumn(AbstractDatabase conn, ResultSet rs, String colname) {
		// Any failure is logged and ends in a null return. Callers must tell this apart from an
		// SQL NULL, which returns an array whose index 2 is "true".
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			int colcount = rsmd.getColumnCount();

			for (int i = 1; i <= colcount; i++) {
				// Column names are upper-cased before the comparison, so colname must already be
				// upper case. The first matching column wins.
				if (rsmd.getColumnName(i).toUpperCase().equals(colname)) {
					// When the metadata says the column cannot hold NULL, the int is read
					// directly, without a null check.
					boolean notNullable = ((rsmd.isNullable(i)) == ResultSetMetaData.columnNoNulls);
					int metatype = rsmd.getColumnType(i);
					Class fieldtype = conn.getJavaClass(metatype, rsmd.getColumnTypeName(i));

					DataType ds = super.getDataType(fieldtype);
					if (ds == null) throw new IllegalArgumentException("Field type " + fieldtype + " provided by connector is not supported (metadatatype=" + metatype + ")");

					Object value = null;

					if (ds instanceof StringType) {
						value = rs.getString(i);
						// A value made of a single blank character is reduced to an empty string,
						// so " " becomes "".
						if ((value != null) && (((String)value).length() == 1) && (((String)value).trim().isEmpty())) value = "";
					} else if (ds instanceof IntegerType) {
						if (!notNullable) {
							// getInt returns 0 for SQL NULL, so getObject is checked first. This
							// keeps NULL distinguishable from a real 0.
							value = rs.getObject(i);
							if (value != null) value = rs.getInt(i);
						} else {
							value = rs.getInt(i);
						}
					} else if (ds instanceof ShortType) {
						value = rs.getObject(i);
						if (value != null) value = rs.getShort(i);
					} else if (ds instanceof BigIntegerType) {
						value = rs.getBigDecimal(i);
						if (value != null) value = ((BigDecimal)value).toBigInteger();
					} else if (ds instanceof DateType) {
						value = rs.getDate(i);
					} else if (ds instanceof TimeType) {
						value = rs.getTime(i);
					} else if (ds instanceof TimestampType) {
						value = rs.getTimestamp(i);
					} else if (ds instanceof BigDecimalType) {
						value = rs.getBigDecimal(i);
					} else if (ds instanceof ByteArrayType) {
						value = conn.getBytes(rs, i);
					} else if (ds instanceof CharArrayType) {
						value = conn.getChars(rs, i);
					} else {
						throw new IllegalArgumentException("Unknown handler type " + ds.getClass().getName());
					}

					// A null value becomes "" with the flag "true". For example, a NULL integer
					// column gives {"", fieldtype's class name, "true"}.
					String valstr = (value != null) ? ds.format(value) : "";
					return new String[]{valstr, fieldtype.getName(), String.valueOf(value == null)};
				}
			}
		} catch (Exception e) {
			Log.logException(e);
		}
		// Also reached when no column matches colname.
		return null;
	}

	/**
	 * Utility functionality that writes an actual value to the present record, thus to the passed {@link ResultSet}. 
	 * 
	 * @param conn provides database-specific type handling
	 * @param rs specifies the present record
	 * @param colname specifies the column to be updated
	 * @param newval specifies the new value of the column to be updated
	 * @param changelogTags optional - if not null, outputs the table change log tags for a BLOB or CLOB column updated
	 * @return true, if the column was properly updated
	 * */
	public boolean writeColumn(AbstractDatabase conn, ResultSet rs, String colname, String newval, List changelogTags) {
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			int colcount = rsmd.getColumnCount();

			for (int i = 1; i <= colcount; i++) {
				if (rsmd.getColumnName(i).toUpperCase().equals(colname)) {
					int metatype = rsmd.getColumnType(i);
					Class fieldtype = conn.getJavaClass(metatype, rsmd.getColumnTypeName(i));

					DataType ds = super.getDataType(fieldtype);
					if (ds == null) throw new IllegalArgumentException("Field type " + fieldtype + " provided by connector is not supported (metadatatype=" + metatype + ", colname=" + colname + ")");

					// A null value clears the column for every type, before any parsing is
					// attempted.
					if (newval == null) {
						rs.updateObject(i, null);
						return true;
					}

					// The text is parsed with the registered type. A parse failure is caught below
					// and the method returns false.
					Object value = ds.parse(newval);

					if (ds instanceof StringType) {
						rs.updateString(i, JdbcUtil.toDbString((String)value));
						return true;
					} else if (ds instanceof IntegerType) {
						rs.updateInt(i, ((Integer)value).intValue());
						return true;
					} else if (ds instanceof ShortType) {
						rs.updateShort(i, ((Short)value).shortValue());
						return true;
					} else if (ds instanceof BigIntegerType) {
						rs.updateBigDecimal(i, new BigDecimal((BigInteger)value));
						return true;
					} else if (ds instanceof DateType) {
						rs.updateDate(i, (Date)value);
						return true;
					} else if (ds instanceof TimeType) {
						rs.updateTime(i, (Time)value);
						return true;
					} else if (ds instanceof TimestampType) {
						rs.updateTimestamp(i, (Timestamp)value);
						return true;
					} else if (ds instanceof BigDecimalType) {
						rs.updateBigDecimal(i, (BigDecimal)value);
						return true;
					} else if (ds instanceof ByteArrayType) {
						byte[] blobColumn = (byte[])value;
						conn.updateBytes(rs, i, blobColumn);
						if (changelogTags != null) {
							// Changelog tags are only produced for BLOB and CLOB writes. Each tag
							// is a (column, tag) pair computed from the content just written.
							changelogTags.add(new ImmutablePair(colname, ChangelogSupport.digestTag(blobColumn)));
						}
						return true;
					} else if (ds instanceof CharArrayType) {
						char[] clobColumn = (char[])value;
						conn.updateChars(rs, i, clobColumn);
						if (changelogTags != null) {
							changelogTags.add(new ImmutablePair(colname, ChangelogSupport.hashTag(new String(clobColumn))));
						}
						return true;
					} else {
						throw new IllegalArgumentException("Unknown handler type " + ds.getClass().getName());
					}
				}
			}
		} catch (Exception e) {
			Log.logException(e);
		}
		// Returned when no column name matches or when any step throws.
		return false;
	}

	/**
	 * Sets the connector used.
	 * 
	 * @param conn the connector to set
	 */
	public void setConnector(AbstractDatabase conn) {
		connector = conn;
	}

	/**
	 * Returns the connector used.
	 * 
	 * @return the connector used
	 */
	public AbstractDatabase getConnector() {
		return connector;
	}

	/**
	 * Sets the catalog name.
	 * 
	 * @param cn the catalog name to set
	 */
	public void setCatalogName(String cn) {
		catalogName = cn;
	}

	/**
	 * Returns the catalog name.
	 * 
	 * @return the catalog name
	 */
	public String getCatalogName() {
		return catalogName;
	}

	/**
	 * Sets the schema name.
	 * 
	 * @param sn the schema name to set
	 */
	public void setSchemaName(String sn) {
		schemaName = sn;
	}

	/**
	 * Returns the schema name.
	 * 
	 * @return the schema name
	 */
	public String getSchemaName() {
		return schemaName;
	}

	/**
	 * Sets the type handler.
	 * 
	 * @param th the type handler to set
	 */
	public void setTypeHandler(TypeHandler th) {
		typeHandler = th;
	}

	/**
	 * Returns the type handler used.
	 * 
	 * @return the type handler
	 */
	public TypeHandler getTypeHandler() {
		return typeHandler;
	}
}

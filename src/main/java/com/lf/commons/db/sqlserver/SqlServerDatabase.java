/*
 * Adapts the shared database base class to SQL Server. It builds a JDBC URL from the PARAM_DB_*
 * properties, connects through the driver registered when the class loads, and masks the password
 * before anything is logged. Each sequence method builds a qualified "SEQ_" name and looks up by
 * name a SQL template matching an entry in the @Queries annotation. It then substitutes the
 * placeholders, runs the statement on a connection from connect(getConnectionUrl()) and hands that
 * connection to closeConnection in finally. Failures are logged and reported as false or -1
 * instead of being thrown.
 */
package com.lf.commons.db.sqlserver;

import com.lf.commons.core.Log;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.ConnectionHooks;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.JdbcUtil;
import com.lf.commons.db.Queries;
import com.lf.commons.db.Query;
import com.lf.commons.gui.IconLoader;
import com.lf.commons.util.StringUtil;

import java.beans.Beans;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.ImageIcon;

/**
 * The replaceValues entries are sample values; at run time the sequence methods substitute
 * %sequence%, %initval% and %nextval% themselves with String.replace and replaceAll.
 */
@Queries(queries={
	@Query(name="SEQUENCE_CREATE",
			sql="create sequence %sequence% as INT start with %initval% INCREMENT BY 1", 
			method="executeUpdate",
			dbms=SqlServerDatabase.PRODUCT_NAME,
			replacePatterns="%sequence%,%initval%",
			replaceValues="%BATTMANDATA%.SEQ_TEST,42",
			replace=true),
		@Query(name="SEQUENCE_CHECK",
			sql="SELECT name FROM sys.objects WHERE object_id = OBJECT_ID(N'%sequence%') AND type = 'SO'",
			dbms=SqlServerDatabase.PRODUCT_NAME,
			replacePatterns="%sequence%",
			replaceValues="%BATTMANDATA%.SEQ_TEST",
			replace=true),
		@Query(name="SEQUENCE_CURRVAL",
			sql="SELECT current_value FROM sys.sequences WHERE object_id = OBJECT_ID(N'%sequence%')",
			dbms=SqlServerDatabase.PRODUCT_NAME,
			replacePatterns="%sequence%",
			replaceValues="%BATTMANDATA%.SEQ_TEST",
			replace=true),
		@Query(name="SEQUENCE_NEXTVAL",
			sql="SELECT NEXT VALUE FOR %sequence%",
			dbms=SqlServerDatabase.PRODUCT_NAME,
			replacePatterns="%sequence%",
			replaceValues="%BATTMANDATA%.SEQ_TEST",
			replace=true),	
		@Query(name="SEQUENCE_RESTART",
			sql="ALTER SEQUENCE %sequence% RESTART WITH %nextval%", 
			method="executeUpdate",
			dbms=SqlServerDatabase.PRODUCT_NAME,
			replacePatterns="%sequence%,%nextval%",
			replaceValues="%BATTMANDATA%.SEQ_TEST,1",
			replace=true),
		@Query(name="SEQUENCE_DROP",
			sql="DROP sequence %sequence%", 
			method="executeUpdate",
			dbms=SqlServerDatabase.PRODUCT_NAME,
			replacePatterns="%sequence%",
			replaceValues="%BATTMANDATA%.SEQ_TEST",
			replace=true)
      })
public class SqlServerDatabase extends AbstractDatabase {
	
	// Stored as dbName by the main constructor and used as the display name in createDescriptor.
	public static final String SHORT_NAME = "SQL Server";
	
	// Serves both as dbType and as the dbms tag on each query template above, so the two must stay
	// equal.
	public static final String PRODUCT_NAME = "Microsoft SQL Server";
	
	public static final String DRIVER_CLASS_NAME = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	
	public static final String DRIVER_DISPLAY_NAME = "Microsoft SQL Server Driver";
	
    // Resolved once from the classpath when the class loads; getIcon and createDescriptor pass it
    // to IconLoader as a string.
    public static final URL LOGO_URL = SqlServerDatabase.class.getResource("/com/lf/commons/resource/sqlserver_logo_16.png");
    
    /**
     * register the driver.
     */
    static {
        // Any failure, such as the driver jar being absent, is swallowed so the class still loads;
        // isDriverAvailable reports availability separately.
        try {			
            DriverManager.registerDriver((java.sql.Driver) Class.forName(DRIVER_CLASS_NAME).newInstance());
        } catch (Exception ignored) {
        }
    }
    
    public SqlServerDatabase() throws InstantiationException {
    	// Only design-time tools such as a GUI builder may use this constructor; at run time it
    	// always throws.
    	if (!Beans.isDesignTime()) {
    		// reserved for JavaBeans !!
    	    throw new InstantiationException("Do not use this constructor!");
    	}
    }
    
    public SqlServerDatabase(Properties properties, ConnectionHooks hooks) {
    	super(properties, hooks);
    	// Only the presence of the keys is checked, so blank values pass. This guarantees that
    	// buildUrl's host and port branches are taken.
    	if (!properties.containsKey("PARAM_DB_HOST") || !properties.containsKey("PARAM_DB_PORT")
    		|| !properties.containsKey("PARAM_DB_NAME") || !properties.containsKey("PARAM_DB_USER")
    		|| !properties.containsKey("PARAM_DB_USER_PWD")) {
    		throw new IllegalArgumentException("Database host, port, name, and default user must be specified!");
    	}
    	// These inherited fields are set only after validation succeeds.
    	this.dbName = SHORT_NAME;
    	this.dbType = PRODUCT_NAME;
    	this.driverClass = DRIVER_CLASS_NAME;
    	this.driverName = DRIVER_DISPLAY_NAME;
    }

	@Override
	public String maskPassword(String url) {
		// The URL is parsed only to learn the password; the masking itself is a text replacement.
		// For example, "...;user=sa;password=pw;" becomes "...;user=sa;password=***;". The pattern
		// needs the leading ';', which buildUrl always places before "password=". With no password
		// or an empty one, the URL is returned unchanged.
		Properties parsedUrl = JdbcUtil.parseUrl(url);
		StringBuffer buf = new StringBuffer(0);
		buf.append(url);
		String pwd = parsedUrl.getProperty("password");
		if ((pwd != null) && (!pwd.isEmpty())) {
			StringUtil.replace(buf, ";password=" + pwd, ";password=***");
		}
		return buf.toString();
	}
	
	public String buildUrl() {
		StringBuilder sb = new StringBuilder(0);
		sb.append("jdbc:sqlserver://");
		if (properties.containsKey("PARAM_DB_HOST")) {
			sb.append(properties.getProperty("PARAM_DB_HOST"));
			if (properties.containsKey("PARAM_DB_PORT")) {
				sb.append(":" + properties.getProperty("PARAM_DB_PORT") + ";");
	    	}
		}
		sb.append("databaseName=" + properties.getProperty("PARAM_DB_NAME") + ";");
		sb.append("user=" + properties.getProperty("PARAM_DB_USER") + ";");
		if (properties.containsKey("PARAM_DB_USER_PWD")) {
			sb.append("password=" + properties.getProperty("PARAM_DB_USER_PWD") + ";");
		}
		if (properties.containsKey("PARAM_DB_ADDITIONAL_PARAMS") && (!StringUtil.isBlank(properties.getProperty("PARAM_DB_ADDITIONAL_PARAMS")))) {
			String additionalParams = properties.getProperty("PARAM_DB_ADDITIONAL_PARAMS");
			// A ';' is added only when the extra parameters don't already start with one.
			if (!additionalParams.startsWith(";")) {
				sb.append(";");
			}
			sb.append(additionalParams);
		}
		return sb.toString();
	}
	
	// Unlike tryConnect, this neither checks for an existing connection nor records connectionUrl.
	// The empty Properties work because user and password are already in the URL. The connect hook
	// receives only the masked URL.
	public Connection openConnection(String url) throws SQLException {
		String maskedUrl = maskPassword(url);
		Log.log(Level.CONFIG, "Connecting to " + maskedUrl);
		// Unlike tryConnect, the connection is returned to the caller and not stored on
		// this instance, so the caller must close it.
		Connection conn = getDriver().connect(url, new Properties());
		// run connect hook!
		ConnectionHooks.onConnect(conn, maskPassword(url), this);
		return conn;
	}
	
	@Override
	public synchronized int tryConnect(String url) {
        if (super.isConnected()) {
           return 0;
        } else {
           try {
				String maskedUrl = maskPassword(url);
				Log.log(Level.CONFIG, "Connecting to " + maskedUrl);
				connection = getDriver().connect(url, new Properties());
				// run connect hook!
				ConnectionHooks.onConnect(connection, maskPassword(url), this);
				// connectionUrl is recorded only after the connect hook returns without throwing.
				connectionUrl = url;
				return 0;
            } catch (SQLException ex) { 
            	Log.log(Level.CONFIG, ex.getMessage());
            	Log.log(Level.CONFIG, ex.getSQLState());
            	if ((ex.getSQLState() != null) && (ex.getSQLState().equals("S0001"))) { 
            		return 2; 
            	}
            	// no password given: treat as wrong credentials
				if ((getPassword() == null) || (getPassword().trim().isEmpty())) {
            		return 2;
            	}
            	Log.logException(ex);
            } catch (Exception ex) {
            	Log.logException(ex);
            }
           return 1;
        }
	}
	
	@Override
	public boolean isConnected() {
		// The stored connection is probed on each call rather than trusted; this may be null
		// before tryConnect succeeds.
		return super.testConnection(this.connection);
	}
	
	@Override
	public String getConnectionUrl() {
		// Before tryConnect succeeds, the URL is rebuilt from the properties, so the sequence
		// methods can run on an instance that never connected.
		if (isConnected()) {
			return this.connectionUrl;
		} else {
			return buildUrl();
		}
	}
	
	@Override
	public String getUser() {
		// Falls back to "" when the key is missing.
		return properties.getProperty("PARAM_DB_USER", "");
	}
	
	@Override
	public String getPassword() {
		return properties.getProperty("PARAM_DB_USER_PWD", "");
	}
	
	@Override
	public boolean sequenceExists(String schema, String seqName) {
		// A schema override for seqName wins over the schema argument, and a null schema leaves
		// the name unqualified. For example, schema "dbo" and seqName "ORDER" give "dbo" +
		// getSeparator() + "SEQ_ORDER".
		String sequence = "SEQ_" + seqName;
		if (super.getSchemaOverride(seqName) != null) {
			schema = super.getSchemaOverride(seqName);
		}
		if (schema != null) {
			sequence = schema + getSeparator() + sequence; 
		}
		Connection conn = null;
		ResultSet rslt = null;
		boolean result = false;
		try {
			// Each call opens its own connection and returns it through closeConnection in
			// finally, whatever the outcome.
			conn = connect(getConnectionUrl());
			// The name is inserted straight into the SQL text.
			String sql = Log.getQuery(SqlServerDatabase.class, "SEQUENCE_CHECK", this).replace("%sequence%", sequence);
			// The inner catch keeps query failures apart from connection failures; in both cases
			// result stays false.
			try {
				rslt = JdbcUtil.executeQuery(conn, sql);
				// The sequence counts as existing if the check query returns at least one row.
				result = rslt.next();
			} catch (Exception ex) {
				Log.logException(ex);
			}
		} catch (Exception ex) {
			Log.logException(ex);
		} finally {
			JdbcUtil.close(rslt);
			try {
				closeConnection(conn, getConnectionUrl());
			} catch (Exception ex) {
				// ignore
			}
		}
		return result;
	}
	
	@Override
	public boolean createSequence(String schema, String seqName, int initval) {
		// Validated before any connection is opened, so a bad value throws instead of returning
		// false.
		if (initval < 1) {
			throw new IllegalArgumentException("Parameter initval must be >= 1");
		}
		String sequence = "SEQ_" + seqName;
		if (super.getSchemaOverride(seqName) != null) {
			schema = super.getSchemaOverride(seqName);
		}
		if (schema != null) {
			sequence = schema + getSeparator() + sequence; 
		}
		Connection conn = null;
		boolean result = false;
		try {
			conn = connect(getConnectionUrl());
			// Auto-commit makes the CREATE SEQUENCE take effect without an explicit commit.
			conn.setAutoCommit(true);
			// The regex group matches the literal placeholder, and a decimal number contains no
			// '$', so the replacement is inserted as is. With initval 42 the statement ends "start
			// with 42 INCREMENT BY 1".
			String sql = Log.getQuery(SqlServerDatabase.class, "SEQUENCE_CREATE", this).replace("%sequence%", sequence).replaceAll("(%initval%)", String.valueOf(initval));
			result = JdbcUtil.execute(conn, sql);

		} catch (Exception ex) {
			Log.logException(ex);
		} finally {
			try {
				closeConnection(conn, getConnectionUrl());
			} catch (Exception ex) {
				// ignore
			}
		}
		return result;
	}
	
	@Override
	public int currentSequenceValue(String schema, String seqName) {
		String sequence = "SEQ_" + seqName;
		if (super.getSchemaOverride(seqName) != null) {
			schema = super.getSchemaOverride(seqName);
		}
		if (schema != null) {
			sequence = schema + getSeparator() + sequence; 
		}
		Connection conn = null;
		ResultSet rslt = null;
		// -1 is returned when no row comes back or on any failure, so callers cannot tell these
		// cases apart.
		int res = -1;
		try {
			conn = connect(getConnectionUrl());
			String sql = Log.getQuery(SqlServerDatabase.class, "SEQUENCE_CURRVAL", this).replace("%sequence%", sequence);
			try {
				rslt = JdbcUtil.executeQuery(conn, sql);
				if (rslt.next()) {
					res = rslt.getInt(1);
				}	
			} catch (Exception ex) {
				Log.logException(ex);
			}	
		} catch (Exception ex) {
			Log.logException(ex);
		} finally {
			JdbcUtil.close(rslt);
			try {
				closeConnection(conn, getConnectionUrl());
			} catch (Exception ex) {
				// ignore
			}
		}
		return res;
	}
	
	
	@Override
	public int nextSequenceValue(String schema, String seqName) {
		String sequence = "SEQ_" + seqName;
		if (super.getSchemaOverride(seqName) != null) {
			schema = super.getSchemaOverride(seqName);
		}
		if (schema != null) {
			sequence = schema + getSeparator() + sequence; 
		}
		Connection conn = null;
		ResultSet rslt = null;
		int res = -1;
		try {
			conn = connect(getConnectionUrl());
			// NEXT VALUE FOR advances the sequence on every call, even if the caller discards the
			// result.
			String sql = Log.getQuery(SqlServerDatabase.class, "SEQUENCE_NEXTVAL", this).replace("%sequence%", sequence);
			try {
				rslt = JdbcUtil.executeQuery(conn, sql);
				if (rslt.next()) {
					res = rslt.getInt(1);
				}	
			} catch (Exception ex) {
				Log.logException(ex);
			}	
		} catch (Exception ex) {
			Log.logException(ex);
		} finally {
			JdbcUtil.close(rslt);
			try {
				closeConnection(conn, getConnectionUrl());
			} catch (Exception ex) {
				// ignore
			}
		}
		return res;
	}
	
	@Override
	public boolean setSequenceValue(String schema, String seqName, int initval) {
		if (initval < 1) {
			throw new IllegalArgumentException("Parameter initval must be >= 1");
		}
		String sequence = "SEQ_" + seqName;
		if (super.getSchemaOverride(seqName) != null) {
			schema = super.getSchemaOverride(seqName);
		}
		if (schema != null) {
			sequence = schema + getSeparator() + sequence; 
		}
		Connection conn = null;
		boolean res = false;
		try {
			conn = connect(getConnectionUrl());
			// After RESTART WITH initval, the next NEXT VALUE FOR returns initval; for example, 1
			// makes nextSequenceValue return 1.
			String sql = Log.getQuery(SqlServerDatabase.class, "SEQUENCE_RESTART", this).replace("%sequence%", sequence).replaceAll("(%nextval%)", String.valueOf(initval));
			try {
				res = JdbcUtil.execute(conn, sql);
			} catch (Exception ex) {
				Log.logException(ex);
			}	
		} catch (Exception ex) {
			Log.logException(ex);
		} finally {
			try {
				closeConnection(conn, getConnectionUrl());
			} catch (Exception ex) {
				// ignore
			}
		}
		return res;
	}
	
	
	@Override
	public boolean dropSequence(String schema, String seqName) {
		String sequence = "SEQ_" + seqName;
		if (super.getSchemaOverride(seqName) != null) {
			schema = super.getSchemaOverride(seqName);
		}
		if (schema != null) {
			sequence = schema + getSeparator() + sequence; 
		}
		Connection conn = null;
		boolean res = false;
		try {
			conn = connect(getConnectionUrl());
			// Only the sequence name is substituted; DROP takes no value.
			String sql = Log.getQuery(SqlServerDatabase.class, "SEQUENCE_DROP", this).replace("%sequence%", sequence);
			try {
				res = JdbcUtil.execute(conn, sql);
			} catch (Exception ex) {
				Log.logException(ex);
			}	
		} catch (Exception ex) {
			Log.logException(ex);
		} finally {
			try {
				closeConnection(conn, getConnectionUrl());
			} catch (Exception ex) {
				// ignore
			}
		}
		return res;
	}
	
	@Override
	public ImageIcon getIcon() {
		return IconLoader.load(String.valueOf(LOGO_URL));
	}
	
	@Override
	public boolean isFileBased() {
		// Server-based: the connection needs host and port rather than a local file.
		return false;
	}
	
	public static DatabaseInfo createDescriptor() {
		// The availability flag is computed when the descriptor is built, so a driver added to the
		// classpath later is not reflected in it.
		return new DatabaseInfo(SqlServerDatabase.class.getName(),
				SHORT_NAME,
				IconLoader.load(String.valueOf(LOGO_URL)),
        		isDriverAvailable());
	}	
	
	public static boolean isDriverAvailable() {
		// Checks that the driver class can be found, independent of whether the static
		// registration succeeded.
		return (JdbcUtil.findClass(DRIVER_CLASS_NAME) != null);
	}
	
	// Produces exactly the keys the constructor and buildUrl read. No argument may be null, since
	// Properties rejects null values; the port is stored as its decimal string.
	public static Properties createProperties(String host, int port, String dbName, String addParams, String user, String password) {
		Properties props = new Properties();
		props.setProperty("PARAM_DB_HOST", host);
		props.setProperty("PARAM_DB_PORT", String.valueOf(port));
		props.setProperty("PARAM_DB_NAME", dbName);
		props.setProperty("PARAM_DB_ADDITIONAL_PARAMS", addParams);
		props.setProperty("PARAM_DB_USER", user);
		props.setProperty("PARAM_DB_USER_PWD", password);
		return props;
	}
	
	@Override
	public Class getJavaClass(int type, String typeName) {
		// Maps only the listed JDBC type codes and returns null for any other, such as BIGINT or
		// BIT. LONGVARCHAR maps to char[] rather than String.
		if (type == java.sql.Types.VARCHAR) {
			return String.class;
		} else if (type == java.sql.Types.CHAR) {
			return String.class;
		} else if (type == java.sql.Types.INTEGER) {
			return Integer.class;
		} else if (type == java.sql.Types.DATE) {
			return java.sql.Date.class;
		} else if (type == java.sql.Types.TIME) {
			return java.sql.Time.class;
		} else if (type == java.sql.Types.TIMESTAMP) {
			return java.sql.Timestamp.class;
		} else if (type == java.sql.Types.NUMERIC) {
			return java.math.BigDecimal.class;
		} else if (type == java.sql.Types.LONGVARBINARY) {
			return byte[].class;
		} else if (type == java.sql.Types.VARBINARY) {
			return byte[].class;
		} else if (type == java.sql.Types.LONGVARCHAR) { 
			return char[].class;
		}
		return null;
	}
}

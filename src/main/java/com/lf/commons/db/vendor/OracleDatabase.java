/*
 * Adapts the shared database layer to Oracle over the thin JDBC driver. The constructor checks the
 * connection parameters, and buildUrl and buildConnectionProperties turn them into a URL and
 * driver properties. tryConnect opens and holds the main connection, which isConnected probes with
 * a query on dual. Each sequence method opens its own connection through the inherited connect,
 * fills one of the SQL templates declared on the class, runs it, and closes the connection in
 * finally. They log failures and return false or -1 instead of throwing. The LOB update methods
 * copy data into temporary CLOBs or BLOBs before binding them to an updatable result set.
 */
package com.lf.commons.db.vendor;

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
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.ImageIcon;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

import org.apache.commons.io.IOUtils;

/**
 * Each template is fetched by name with Log.getQuery and its %placeholders% are filled by
 * replaceAll in the sequence methods. SEQUENCE_CHECK and SEQUENCE_CURRVAL take the bare sequence
 * name and owner as separate values. The other templates take a name that may be schema-qualified.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
@Queries(queries = {
        @Query(name = "SEQUENCE_CREATE", sql = "create sequence %sequence% start with %initval% increment by 1 nocache", method = "executeUpdate", dbms = OracleDatabase.DB_TYPE, replacePatterns = "%sequence%,%initval%", replaceValues = "%BATTMANDATA%.SEQ_TEST,42", replace = true),
        @Query(name = "SEQUENCE_CHECK", sql = "select object_name from all_objects where object_name = '%sequence%' and owner = '%schema%' and object_type = 'SEQUENCE'", dbms = OracleDatabase.DB_TYPE, replacePatterns = "%sequence%,%schema%", replaceValues = "%BATTMANDATA%.SEQ_TEST,SAMPLEUSER", replace = true),
        @Query(name = "SEQUENCE_SETVAL", sql = "alter sequence %sequence% restart start with %nextval%", method = "executeUpdate", dbms = OracleDatabase.DB_TYPE, replacePatterns = "%sequence%,%nextval%", replaceValues = "%BATTMANDATA%.SEQ_TEST,42", replace = true),
        @Query(name = "SEQUENCE_NEXTVAL", sql = "select %sequence%.nextval from DUAL", dbms = OracleDatabase.DB_TYPE, replacePatterns = "%sequence%", replaceValues = "%BATTMANDATA%.SEQ_TEST", replace = true),
        @Query(name = "SEQUENCE_CURRVAL", sql = "select last_number from all_sequences where sequence_name = '%sequencesimple%' and sequence_owner = '%sequenceowner%'", dbms = OracleDatabase.DB_TYPE, replacePatterns = "%sequencesimple%,%sequenceowner%", replaceValues = "SEQ_TEST,C##SAMPLEUSER", replace = true),
        @Query(name = "SEQUENCE_DROP", sql = "drop sequence %sequence%", method = "executeUpdate", dbms = OracleDatabase.DB_TYPE, replacePatterns = "%sequence%", replaceValues = "%BATTMANDATA%.SEQ_TEST", replace = true)
})
public class OracleDatabase extends AbstractDatabase {

    // Used both as the dbms key of the query templates above and as the dbType set in the
    // constructor.
    public final static String DB_TYPE = "Oracle";
    public final static String DB_PRODUCT = "Oracle";
    // Loaded reflectively in the static block and looked up again by isDriverAvailable.
    public final static String DRIVER_CLASS = "oracle.jdbc.OracleDriver";
    public final static String DRIVER_NAME = "Oracle Driver";

    // Resolved once from the classpath. Class.getResource yields null when the image is absent,
    // and String.valueOf then hands the text "null" to IconLoader.
    public final static URL logoUrl;

    static {
        // register the Oracle driver with JDBC
        try {
            // Any failure is swallowed, so the class still loads when the driver jar is not on the
            // classpath; isDriverAvailable reports that case separately.
            DriverManager.registerDriver((Driver) Class.forName(DRIVER_CLASS).newInstance());
        } catch (Exception e) {
            // ignore
        }

        logoUrl = OracleDatabase.class.getResource("/com/lf/commons/resource/oracle_logo_16.png");

    }

    // True only when PARAM_DB_SID equals "xe" in any letter case. It is decided once, in the
    // parameterised constructor.
    public boolean expressEdition = false;

    public OracleDatabase() throws InstantiationException {
        // Only design-time bean tooling may create an instance without parameters; at run time
        // this constructor always throws.
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
    }

    public OracleDatabase(Properties params, ConnectionHooks hooks) {
        super(params, hooks);
        // This is a JVM-wide system property, so it applies to every connection made by the
        // process, not just this instance.
        System.getProperties().setProperty("oracle.jdbc.J2EE13Compliant", "true");
        // All six keys must be present, but a value may be empty. For example, an empty
        // PARAM_DB_SID passes this check and lets buildUrl fall back to PARAM_DB_SERVICE.
        if (!(params.containsKey("PARAM_DB_HOST") && params.containsKey("PARAM_DB_PORT") && params.containsKey("PARAM_DB_NAME") && params.containsKey("PARAM_DB_SID") && params.containsKey("PARAM_DB_USER") && params.containsKey("PARAM_DB_USER_PWD"))) {
            throw new IllegalArgumentException("Database host, port, SID, and default user/password must be specified!");
        }
        dbType = DB_TYPE;
        dbName = DB_PRODUCT;

        driverClass = DRIVER_CLASS;
        driverName = DRIVER_NAME;

        // The "" default keeps equalsIgnoreCase from failing if the SID value were missing.
        this.expressEdition = params.getProperty("PARAM_DB_SID", "").equalsIgnoreCase("xe");
    }

    @Override
    public String maskPassword(String url) {
        StringBuffer sb = new StringBuffer(0);
        String passwordPart = StringUtil.find(url, "(/.*@)");
        sb.append(url);
        StringUtil.replace(sb, passwordPart, "/***@");
        return sb.toString();
    }

    // The url carries user and password inline, as "jdbc:oracle:thin:user/pwd@host:port", so it
    // must pass through maskPassword before it is logged.
    public String buildUrl() {
        StringBuilder url = new StringBuilder(0);
        url.append("jdbc:oracle:thin:");
        url.append(properties.getProperty("PARAM_DB_USER"));
        url.append('/');
        url.append(properties.getProperty("PARAM_DB_USER_PWD"));
        url.append('@');
        url.append(properties.getProperty("PARAM_DB_HOST"));
        url.append(':');
        url.append(properties.getProperty("PARAM_DB_PORT"));

        // A non-blank SID wins and is appended as ":SID". Otherwise a non-blank service is
        // appended as "/service". For example, host db, port 1521, empty SID and service SRV give
        // "jdbc:oracle:thin:u/p@db:1521/SRV". When both are blank, the URL ends at the port.
        String sid = properties.getProperty("PARAM_DB_SID");
        String service = properties.getProperty("PARAM_DB_SERVICE");

        if (sid != null && !sid.trim().isEmpty()) {
            url.append(':');
            url.append(sid);
        } else if (service != null && !service.trim().isEmpty()) {
            url.append('/');
            url.append(service);
        }

        // The extra parameters get a leading '?' unless they already have one, so "a=b" yields
        // "...?a=b" and "?a=b" is not doubled.
        if (properties.containsKey("PARAM_DB_ADDITIONAL_PARAMS") && !StringUtil.isBlank(properties.getProperty("PARAM_DB_ADDITIONAL_PARAMS"))) {
            String addParams = properties.getProperty("PARAM_DB_ADDITIONAL_PARAMS");
            if (!addParams.startsWith("?")) {
                url.append("?");
            }
            url.append(addParams);
        }
        return url.toString();
    }

    // returns 0 when connected, 2 when the login is refused or no password is set, 1 otherwise
    @Override
    public synchronized int tryConnect(String url) {

        // A live connection is reused as is and reported as success; the url argument is then
        // ignored and this.connectionUrl keeps the earlier value.
        if (isConnected()) {
            return 0;
        }

        try {

            // Only the masked form is logged; the driver receives the raw URL with the password.
            String maskedUrl = maskPassword(url);
            Log.log(Level.CONFIG, "Connecting to " + maskedUrl);

            final Properties props = buildConnectionProperties();
            connection = getDriver().connect(url, props);

            ConnectionHooks.onConnect(connection, maskPassword(url), this);

            // The URL is recorded only after the connection and the hooks succeed, so
            // getConnectionUrl reports it only for a live connection.
            this.connectionUrl = url;
            return 0;

        } catch (SQLException se) {

            String msg = se.getMessage();
            Log.log(Level.CONFIG, msg);

            /*
             the password is clearly wrong if
             SQL State == 72000 AND Oracle error code ORA-01017
             */
            if (se.getSQLState() != null && se.getSQLState().equals("72000")) {
                // Removing the ORA-01017 marker and comparing lengths is a containment test. Any
                // shorter result means the marker appeared, so the login was refused.
                if (msg.replaceAll("(ORA[\\-]01017:)", "").length() < msg.length()) {
                    return 2;
                }
            }

            // An empty password is reported as a login problem (2) whatever the actual SQL error
            // was.
            if (getPassword() == null || getPassword().trim().isEmpty()) {
                return 2;
            }

            // Only errors that are not classed as login problems are logged with their full
            // exception.
            Log.logException(se);

            return 1;
        } catch (Exception e) {
            Log.logException(e);
            return 1;
        }
    }

    // User and password go into the properties only when a connect-as role is set. Otherwise the
    // driver takes them from the URL built by buildUrl.
    protected Properties buildConnectionProperties() {
        final Properties props = new Properties();
        String connectAs = properties.getProperty("PARAM_DB_CONNECT_AS");
        if (connectAs != null && !connectAs.trim().isEmpty()) {
            props.put("user", getUser());
            props.put("password", getPassword());
            props.put("internal_logon", connectAs);
        }

        // Any value other than "true" (ignoring case) leaves remarks reporting off.
        boolean useRemarks = Boolean.parseBoolean(properties.getProperty("PARAM_DB_ORACLE_REMARKS", "false"));
        if (useRemarks) {
            props.put("remarksReporting", "true");
        }

        // Encryption algo
        String algo = properties.getProperty("PARAM_DB_ENCRYPTION_ALGO", "");
        // A non-blank algorithm makes both encryption and checksumming required. The algorithm is
        // wrapped in parentheses, so "AES256" becomes "(AES256)".
        if (algo != null && !algo.trim().isEmpty()) {
            props.put("oracle.net.encryption_client", "REQUIRED");
            props.put("oracle.net.encryption_types_client", "(" + algo + ")");
            props.put("oracle.net.crypto_checksum_client", "REQUIRED");
            props.put("oracle.net.crypto_checksum_types_client", "(MD5)");
        }

        return props;
    }

    @Override
    public boolean isConnected() {
        // Each call runs a round trip to the server, and tryConnect, getConnectionUrl and
        // openConnection all go through it.
        return testConnection(connection);
    }

    @Override
    public boolean testConnection(Connection connection) {
        boolean alive = false;
        try {
            if (connection == null) {
                return alive;
            }

            Statement stmt = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // The query returns a result set, so execute yields true on a working connection. Any
            // exception, such as one from a closed connection, leaves alive false.
            alive = stmt.execute("SELECT 1 FROM dual");
            stmt.close();
        } catch (Exception ex) {
            // ignore exception
        }

        return alive;
    }

    @Override
    public String getConnectionUrl() {
        // While connected, the URL that actually opened the connection is returned. Otherwise the
        // URL is rebuilt from the current properties, so property edits show up only when
        // disconnected.
        if (isConnected()) {
            return connectionUrl;
        }
        return buildUrl();
    }

    @Override
    public Connection openConnection(String url) throws SQLException {
        // Extra connections are opened only after the main connection is up, so login problems
        // surface in tryConnect first.
        if (!isConnected()) {
            throw new IllegalStateException("Not connected!");
        }

        String maskedUrl = maskPassword(url);
        Log.log(Level.CONFIG, "Connecting to " + maskedUrl);

        final Properties props = buildConnectionProperties();
        // The new connection is separate from the main one and is returned to the caller, who must
        // close it.
        Connection connection = getDriver().connect(url, props);

        ConnectionHooks.onConnect(connection, maskPassword(url), this);

        return connection;
    }

    @Override
    public Connection connectWithCurrentUrl() throws SQLException {
        // Opens an extra connection to the same target as the main one, or to a freshly built URL
        // if the main one is not live.
        return openConnection(getConnectionUrl());
    }

    @Override
    public String getUser() {
        // The "" default means the caller never receives null here.
        return properties.getProperty("PARAM_DB_USER", "");
    }

    @Override
    public String getPassword() {
        return properties.getProperty("PARAM_DB_USER_PWD", "");
    }

    @Override
    public boolean sequenceExists(String schema, String sequence) {
        // The name is not schema-qualified, because the schema is matched separately against the
        // owner column.
        String target = "SEQ_" + sequence;

        // A per-sequence schema override from the superclass replaces whatever schema the caller
        // passed. The other sequence methods apply it the same way.
        if (super.getSchemaOverride(sequence) != null) {
            schema = super.getSchemaOverride(sequence);
        }

        Connection c = null;
        ResultSet rs = null;
        boolean found = false;

        try {
            // Every sequence method pairs the inherited connect with closeConnection on the same
            // URL in finally.
            c = connect(getConnectionUrl());

            // The check compares names exactly, so sequence and schema must be given in the case
            // the dictionary stores them in, which is usually upper case. Without a schema the
            // sequence belongs to the login user.
            String sql = Log.getQuery(OracleDatabase.class, "SEQUENCE_CHECK", this)
                    .replaceAll("(%sequence%)", target)
                    .replaceAll("(%schema%)", (schema != null) ? schema : getUser());
            try {

                rs = JdbcUtil.executeQuery(c, sql);
                // Any matching row counts as existing. A false result means either absent or that
                // the check failed, since errors are only logged.
                found = rs.next();

            } catch (Exception ex) {
                Log.logException(ex);
            }
        } catch (Exception e) {
            Log.logException(e);
        } finally {

            // The result set is closed before the connection, and close errors never escape.
            JdbcUtil.close(rs);

            try {
                closeConnection(c, getConnectionUrl());
            } catch (Exception ex) {
                // silent close
            }
        }
        return found;
    }

    @Override
    public boolean createSequence(String schema, String sequence, int initval) {
        // Values below 1 are rejected before any connection is opened.
        if (initval < 1) {
            throw new IllegalArgumentException("Parameter initval must be >= 1");
        }

        String target = "SEQ_" + sequence;

        if (super.getSchemaOverride(sequence) != null) {
            schema = super.getSchemaOverride(sequence);
        }
        if (schema != null) {
            // With a schema the name is qualified, e.g. schema "APP" and sequence "ORDER" give
            // "APP" + getSeparator() + "SEQ_ORDER".
            target = schema + getSeparator() + target;
        }

        Connection c = null;
        boolean success = false;

        try {

            c = connect(getConnectionUrl());
            // Auto-commit is switched on before the DDL runs, as in setSequenceValue and
            // dropSequence.
            c.setAutoCommit(true);

            String sql = Log.getQuery(OracleDatabase.class, "SEQUENCE_CREATE", this)
                    .replaceAll("(%sequence%)", target)
                    .replaceAll("(%initval%)", String.valueOf(initval));

            // Any exception leaves success false. Otherwise the result is whatever
            // JdbcUtil.execute reports.
            success = JdbcUtil.execute(c, sql);

        } catch (Exception e) {
            Log.logException(e);
        } finally {
            try {
                closeConnection(c, getConnectionUrl());
            } catch (Exception ex) {
                // silent close
            }
        }

        return success;
    }

    @Override
    public int currentSequenceValue(String schema, String sequence) {
        // The name is left unqualified here because the dictionary query takes name and owner as
        // separate values.
        String target = "SEQ_" + sequence;

        if (super.getSchemaOverride(sequence) != null) {
            schema = super.getSchemaOverride(sequence);
        }

        Connection c = null;
        ResultSet rs = null;
        int val = -1;

        try {
            // last_number is read from the dictionary rather than CURRVAL, so no NEXTVAL is needed
            // in the session first; the result is -1 when no row matches. The owner is the schema,
            // else the login user.
            String sql = Log.getQuery(OracleDatabase.class, "SEQUENCE_CURRVAL", this)
                    .replaceAll("(%sequencesimple%)", target)
                    .replaceAll("(%sequenceowner%)", (schema != null) ? schema : getUser());

            c = connect(getConnectionUrl());
            rs = JdbcUtil.executeQuery(c, sql);

            // The sequence is created nocache, so last_number is the next value to be issued.
            if (rs.next()) {
                // For example, a sequence just created with initval 42 and never advanced has
                // last_number 42, so 41 is returned.
                val = rs.getInt(1) - 1;
            }

        } catch (Exception e) {
            Log.logException(e);
        } finally {

            JdbcUtil.close(rs);

            try {
                closeConnection(c, getConnectionUrl());
            } catch (Exception ex) {
                // silent close
            }
        }

        return val;
    }

    @Override
    public int nextSequenceValue(String schema, String sequence) {
        // The name is schema-qualified here, because NEXTVAL is selected directly from the
        // sequence.
        String target = "SEQ_" + sequence;

        if (super.getSchemaOverride(sequence) != null) {
            schema = super.getSchemaOverride(sequence);
        }
        if (schema != null) {
            target = schema + getSeparator() + target;
        }

        Connection c = null;
        ResultSet rs = null;
        int val = -1;

        try {
            String sql = Log.getQuery(OracleDatabase.class, "SEQUENCE_NEXTVAL", this)
                    .replaceAll("(%sequence%)", target);

            c = connect(getConnectionUrl());
            rs = JdbcUtil.executeQuery(c, sql);

            // If no row came back, getInt throws, and the catch leaves val at -1. Every successful
            // call consumes one value of the sequence.
            rs.next();
            val = rs.getInt(1);

        } catch (Exception e) {
            Log.logException(e);
        } finally {

            JdbcUtil.close(rs);

            try {
                closeConnection(c, getConnectionUrl());
            } catch (Exception ex) {
                // silent close
            }
        }
        return val;
    }

    @Override
    public boolean setSequenceValue(String schema, String sequence, int nextval) {
        // Values below 1 are rejected before any connection is opened; the message names initval
        // although the parameter is nextval.
        if (nextval < 1) {
            throw new IllegalArgumentException("Parameter initval must be >= 1");
        }

        String target = "SEQ_" + sequence;

        if (super.getSchemaOverride(sequence) != null) {
            schema = super.getSchemaOverride(sequence);
        }
        if (schema != null) {
            target = schema + getSeparator() + target;
        }

        Connection c = null;
        boolean success = false;

        try {

            c = connect(getConnectionUrl());
            c.setAutoCommit(true);

            // The restart clause makes the sequence resume at nextval. A following
            // nextSequenceValue call with nextval 100 returns 100.
            String sql = Log.getQuery(OracleDatabase.class, "SEQUENCE_SETVAL", this)
                    .replaceAll("(%sequence%)", target)
                    .replaceAll("(%nextval%)", String.valueOf(nextval));

            success = JdbcUtil.execute(c, sql);

        } catch (Exception e) {
            Log.logException(e);
        } finally {

            try {
                closeConnection(c, getConnectionUrl());
            } catch (Exception ex) {
                // silent close
            }
        }

        return success;
    }

    @Override
    public boolean dropSequence(String schema, String sequence) {

        // Qualified as schema, separator and SEQ_ name, the same way createSequence builds it, so
        // both act on the same object.
        String target = "SEQ_" + sequence;

        if (super.getSchemaOverride(sequence) != null) {
            schema = super.getSchemaOverride(sequence);
        }
        if (schema != null) {
            target = schema + getSeparator() + target;
        }

        Connection c = null;
        boolean success = false;

        try {

            c = connect(getConnectionUrl());
            c.setAutoCommit(true);

            String sql = Log.getQuery(OracleDatabase.class, "SEQUENCE_DROP", this)
                    .replaceAll("(%sequence%)", target);

            success = JdbcUtil.execute(c, sql);

        } catch (Exception e) {
            Log.logException(e);
        } finally {
            try {
                closeConnection(c, getConnectionUrl());
            } catch (Exception ex) {
                // silent close
            }
        }

        return success;
    }

    @Override
    public ImageIcon getIcon() {
        // The icon is loaded again on every call from the URL resolved in the static block.
        return IconLoader.load(String.valueOf(logoUrl));
    }

    @Override
    public boolean supportsSequences() {
        return true;
    }

    @Override
    public void updateChars(ResultSet rs, String column, char[] data) {
        try {
            // The temporary CLOB lives on the result set's own connection for the session. It is
            // filled from position 1 and closed before binding to the column. Errors are only
            // logged, so the row update can go ahead without this column's new value.
            CLOB clob = CLOB.createTemporary(rs.getStatement().getConnection(), true, CLOB.DURATION_SESSION);
            clob.open(CLOB.MODE_READWRITE);
            Writer clobWriter = clob.setCharacterStream(1L);
            clobWriter.write(data);
            clobWriter.flush();
            clobWriter.close();
            clob.close();
            rs.updateClob(column, clob);
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    @Override
    public void updateChars(ResultSet rs, int column, char[] data) {
        try {
            // Same steps as the column-name variant, addressing the column by its index.
            CLOB clob = CLOB.createTemporary(rs.getStatement().getConnection(), true, CLOB.DURATION_SESSION);
            clob.open(CLOB.MODE_READWRITE);
            Writer clobWriter = clob.setCharacterStream(1L);
            clobWriter.write(data);
            clobWriter.flush();
            clobWriter.close();
            clob.close();
            rs.updateClob(column, clob);
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    @Override
    public void updateCharacterStream(ResultSet rs, String column, Reader reader) {
        try {
            CLOB clob = CLOB.createTemporary(rs.getStatement().getConnection(), true, CLOB.DURATION_SESSION);
            clob.open(CLOB.MODE_READWRITE);
            Writer clobWriter = clob.setCharacterStream(1L);
            // IOUtils.copy reads the reader to its end; the reader itself is not closed here, so
            // the caller still owns it.
            IOUtils.copy(reader, clobWriter);
            clobWriter.flush();
            clobWriter.close();
            clob.close();
            rs.updateClob(column, clob);
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    @Override
    public void updateCharacterStream(ResultSet rs, int column, Reader reader) {
        try {
            CLOB clob = CLOB.createTemporary(rs.getStatement().getConnection(), true, CLOB.DURATION_SESSION);
            clob.open(CLOB.MODE_READWRITE);
            Writer clobWriter = clob.setCharacterStream(1L);
            IOUtils.copy(reader, clobWriter);
            clobWriter.flush();
            clobWriter.close();
            clob.close();
            rs.updateClob(column, clob);
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    @Override
    public void updateBytes(ResultSet rs, String column, byte[] data) {
        try {
            // Same temporary-LOB sequence as updateChars, using a session-duration BLOB written
            // through a binary stream from position 1.
            BLOB blob = BLOB.createTemporary(rs.getStatement().getConnection(), true, BLOB.DURATION_SESSION);
            blob.open(BLOB.MODE_READWRITE);
            OutputStream os = blob.setBinaryStream(1L);
            os.write(data);
            os.flush();
            os.close();
            blob.close();
            rs.updateBlob(column, blob);
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    @Override
    public void updateBytes(ResultSet rs, int column, byte[] bytes) {
        try {
            // Same steps as the column-name variant, addressing the column by its index.
            BLOB blob = BLOB.createTemporary(rs.getStatement().getConnection(), true, BLOB.DURATION_SESSION);
            blob.open(BLOB.MODE_READWRITE);
            OutputStream os = blob.setBinaryStream(1L);
            os.write(bytes);
            os.flush();
            os.close();
            blob.close();
            rs.updateBlob(column, blob);
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    @Override
    public void updateBinaryStream(ResultSet rs, String column, InputStream input) {
        int len = -1;
        // The input is copied in chunks of up to 1024 bytes until read returns -1. For example,
        // 2500 bytes arrive as 1024, 1024 and 452. The input stream is left open for the caller.
        byte data[] = new byte[1024];
        try {
            BLOB blob = BLOB.createTemporary(rs.getStatement().getConnection(), true, BLOB.DURATION_SESSION);
            blob.open(BLOB.MODE_READWRITE);
            OutputStream os = blob.setBinaryStream(1L);
            while ((len = input.read(data)) != -1) {
                os.write(data, 0, len);
            }
            os.flush();
            os.close();
            blob.close();
            rs.updateBlob(column, blob);
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    @Override
    public void updateBinaryStream(ResultSet rs, int column, InputStream input) {
        int len = -1;
        // Same chunked copy as the column-name variant, addressing the column by its index.
        byte data[] = new byte[1024];
        try {
            BLOB blob = BLOB.createTemporary(rs.getStatement().getConnection(), true, BLOB.DURATION_SESSION);
            blob.open(BLOB.MODE_READWRITE);
            OutputStream os = blob.setBinaryStream(1L);
            while ((len = input.read(data)) != -1) {
                os.write(data, 0, len);
            }
            os.flush();
            os.close();
            blob.close();
            rs.updateBlob(column, blob);
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    @Override
    public Class getJavaClass(int type, String typeName) {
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

            // Columns the driver reports as TIMESTAMP but whose type name is DATE map to
            // java.sql.Date rather than Timestamp.
            if ("DATE".equals(typeName)) {
                return java.sql.Date.class;
            }
            return java.sql.Timestamp.class;

        } else if (type == java.sql.Types.NUMERIC) {
            return BigDecimal.class;
        } else if (type == java.sql.Types.BLOB) {
            return byte[].class;
        } else if (type == java.sql.Types.CLOB) {
            return char[].class;
        }

        // Types not listed above, such as Types.BIGINT or Types.NVARCHAR, yield null.
        return null;
    }

    @Override
    public boolean isBinaryType(int type) {
        // Only BLOB counts as binary; Types.BINARY and Types.VARBINARY return false.
        return type == java.sql.Types.BLOB;
    }

    public static DatabaseInfo createInfo() {
        // The icon is loaded and driver availability is checked at the time of each call, not
        // cached.
        return new DatabaseInfo(OracleDatabase.class.getName(), DB_TYPE, IconLoader.load(String.valueOf(logoUrl)), isDriverAvailable());
    }

    public static boolean isDriverAvailable() {
        return JdbcUtil.findClass(DRIVER_CLASS) != null;
    }

    // Properties.setProperty rejects null, so every String argument must be non-null; pass "" for
    // unused ones. An empty sid lets buildUrl use service. The result holds every key the
    // constructor requires, but no encryption algorithm.
    public static Properties createProperties(String host, int port, String dbname, String addParams, String sid, String service, String user, String pwd, String connectAs, boolean useOracleRemarks) {
        final Properties props = new Properties();
        props.setProperty("PARAM_DB_HOST", host);
        props.setProperty("PARAM_DB_PORT", String.valueOf(port));
        props.setProperty("PARAM_DB_NAME", dbname);
        props.setProperty("PARAM_DB_ADDITIONAL_PARAMS", addParams);
        props.setProperty("PARAM_DB_SID", sid);
        props.setProperty("PARAM_DB_SERVICE", service);
        props.setProperty("PARAM_DB_USER", user);
        props.setProperty("PARAM_DB_USER_PWD", pwd);
        props.setProperty("PARAM_DB_CONNECT_AS", connectAs);
        props.setProperty("PARAM_DB_ORACLE_REMARKS", String.valueOf(useOracleRemarks));
        return props;
    }

    @Override
    public void insertRow(ResultSet rs) throws SQLException {
        // The row goes through JdbcUtil.prepareRow before the driver call, and updateRow keeps the
        // same order.
        JdbcUtil.prepareRow(rs);
        rs.insertRow();
    }

    @Override
    public void updateRow(ResultSet rs) throws SQLException {
        JdbcUtil.prepareRow(rs);
        rs.updateRow();
    }

    @Override
    public String getSequenceType() {
        return "SEQUENCE";
    }

    @Override
    public Object getObject(ResultSet rs, int columnNumber) throws SQLException {
        try {
            return rs.getObject(columnNumber);
        } catch (SQLException sqle) {
            // String.valueOf turns a null message into "null", so the prefix test cannot fail on
            // it. After the warning the original exception is rethrown unchanged.
            if (String.valueOf(sqle.getMessage()).startsWith("ORA-17003")) {
                String columnName = rs.getMetaData().getColumnName(columnNumber);
                Log.log(Level.WARNING, "Please check proper initialization of Oracle column " + columnName);
            }
            throw sqle;
        }
    }

}

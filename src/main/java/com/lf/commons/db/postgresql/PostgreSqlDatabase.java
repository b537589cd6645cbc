package com.lf.commons.db.postgresql;

import com.lf.commons.core.Log;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.ConnectionHooks;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.JdbcUtil;
import com.lf.commons.db.Queries;
import com.lf.commons.db.Query;
import com.lf.commons.db.meta.TableInfo;
import com.lf.commons.io.IoUtil;
import com.lf.commons.gui.IconLoader;
import com.lf.commons.util.ReflectionUtil;
import com.lf.commons.util.StringUtil;

import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.ImageIcon;

import org.postgresql.jdbc.PgResultSet;

/**
 * Object representation of a PostgreSQL database.
 * 
 */
@Queries(
  queries = {
    @Query(
      name="SEQUENCE_CREATE",
      sql="create sequence %sequence% start %initval%",
      method="executeUpdate",
      parameterValues="%sequence%,%initval%",
      dbms=PostgreSqlDatabase.DB_TYPE,
      replace=true,
      replaceValues="%BATTMANDATA%.SEQ_TEST,42"),
    @Query(
      name="SCHEMA_CHECK",
      sql="select nspname from pg_catalog.pg_namespace where nspname = '%schema%'",
      parameterValues="%schema%",
      dbms=PostgreSqlDatabase.DB_TYPE,
      replaceValues="battman"),
    @Query(
      name="SEQUENCE_CHECK",
      sql="select sequence_name from information_schema.sequences where sequence_name = '%sequence%' and sequence_schema = '%schema%'",
      parameterValues="%sequence%,%schema%",
      dbms=PostgreSqlDatabase.DB_TYPE,
      replace=true,
      replaceValues="%BATTMANDATA%.SEQ_TEST,BATTMAN"),
    @Query(
      name="SEQUENCE_SETVAL",
      sql="alter sequence %sequence% restart with %nextval%",
      method="executeUpdate",
      parameterValues="%sequence%,%nextval%",
      dbms=PostgreSqlDatabase.DB_TYPE,
      replace=true,
      replaceValues="%BATTMANDATA%.SEQ_TEST,42"),
    @Query(
      name="SEQUENCE_NEXTVAL",
      sql="select coalesce(nextval('%sequence%'),0)",
      dbms=PostgreSqlDatabase.DB_TYPE,
      concurrency="CONCUR_UPDATABLE",
      parameterValues="%sequence%",
      replace=true,
      replaceValues="%BATTMANDATA%.SEQ_TEST"),
    @Query(
      name="SEQUENCE_CURRVAL",
      sql="select last_value, is_called from %sequence%",
      dbms=PostgreSqlDatabase.DB_TYPE,
      parameterValues="%sequence%",
      replace=true,
      replaceValues="%BATTMANDATA%.SEQ_TEST"),
    @Query(
      name="SEQUENCE_DROP",
      sql="drop sequence %sequence%",
      method="executeUpdate",
      dbms=PostgreSqlDatabase.DB_TYPE,
      parameterValues="%sequence%",
      replace=true,
      replaceValues="%BATTMANDATA%.SEQ_TEST")
  }
)
public class PostgreSqlDatabase 
  extends
    AbstractDatabase
{

    /**
     * The type of the database.
     */
    public static final String DB_TYPE = "PostgreSQL";
    
    /**
     * The name of the database.
     */
    public static final String DB_NAME = "PostgreSQL";
    
    /**
     * The class name of the database driver.
     */
    public static final String DRIVER_CLASS = "org.postgresql.Driver";
    
    /**
     * The name of the database driver.
     */
    public static final String DRIVER_NAME = "PostgreSQL Driver";
    
    /**
     * The URL of the database logo.
     */
    public static final URL LOGO_URL = PostgreSqlDatabase.class.getResource("/com/lf/commons/resource/postgresql_logo_16.png");

    static{
      try{
        // When the driver is missing, registration is skipped silently and isDriverAvailable
        // reports false.
        DriverManager.registerDriver((Driver) Class.forName(DRIVER_CLASS).newInstance());
      }
      catch(Exception e){
        // driver not available
      }
    }
    
    /** Creates a new instance of PostgreSqlDatabase (design time only) */
    public PostgreSqlDatabase() 
      throws 
        InstantiationException
    {
      super();
      // This constructor exists only for GUI builders. At runtime it always throws, so the
      // properties-based constructor must be used.
      if(!Beans.isDesignTime()){
        throw new InstantiationException("Do not use this constructor!");
      }
    }

    /**
     * Creates a database described by the given properties.
     * @param properties
     *           the properties which describe the database.
     * @param hooks the connection hooks to use.
     */
    public PostgreSqlDatabase(
        Properties properties,
        ConnectionHooks hooks
      ) 
        throws 
          IllegalArgumentException
    {
      super(properties,hooks);
      // check for required database values
      if(
        !properties.containsKey("PARAM_DB_HOST") ||
        !properties.containsKey("PARAM_DB_PORT") ||
        !properties.containsKey("PARAM_DB_NAME") ||
        !properties.containsKey("PARAM_DB_USER") ||
        !properties.containsKey("PARAM_DB_USER_PWD")
      ){
        // All five keys must be present even though buildJdbcUrl treats host, port and password as
        // optional. Empty values still pass this check.
        throw new IllegalArgumentException("Database host, port, name, and default user must be specified!");
      }
      this.dbType = DB_TYPE;
      this.dbName = DB_NAME;
      this.driverClass = DRIVER_CLASS;
      this.driverName = DRIVER_NAME;
    }
    
    /**
     * Replaces the password by asterisks in a connection url
     * @param connectionUrl
     *           the connection url.
     * @return
     *           the modified connection url.
     */
    @Override
    public String maskPassword(
        String connectionUrl
      )
    {
      Properties props = JdbcUtil.parseUrl(connectionUrl);
      StringBuffer sb = new StringBuffer(0);
      sb.append(connectionUrl);
      String password = props.getProperty("password");
      // Only the literal "password=<value>" text is replaced, so a password that appears encoded
      // differently in the url stays visible.
      if(password!=null && !password.isEmpty()){
        StringUtil.replace(sb,"password="+password,"password=***");
      }
      return sb.toString();
    }
    
    /**
     * Creates the JDBC connection url using the properties specified at construction time.
     * @return
     *           the JDBC connection url.
     */
    public String buildJdbcUrl(
      ){
        StringBuilder sb = new StringBuilder(0);
        // jdbc:postgresql://host:port/database?user=user&password=password&ssl=true
        sb.append("jdbc:postgresql://");
        // Host and port are optional here even though the constructor requires them, so this also
        // works on properties edited after construction.
        if(this.properties.containsKey("PARAM_DB_HOST")){
          // server
          sb.append(this.properties.getProperty("PARAM_DB_HOST"));
          if(this.properties.containsKey("PARAM_DB_PORT")){
            sb.append(":"+this.properties.getProperty("PARAM_DB_PORT"));
          }
        }
        // A missing PARAM_DB_NAME ends up in the url as the text "null".
        sb.append("/"+this.properties.getProperty("PARAM_DB_NAME"));
        // username + password, URL-encoded so that a reserved character such as '&' stays in the value
        sb.append("?user="+URLEncoder.encode(this.properties.getProperty("PARAM_DB_USER"),StandardCharsets.UTF_8));
        if(this.properties.containsKey("PARAM_DB_USER_PWD")){
          sb.append("&password="+URLEncoder.encode(this.properties.getProperty("PARAM_DB_USER_PWD"),StandardCharsets.UTF_8));
        }
        if(this.properties.containsKey("PARAM_DB_ADDITIONAL_PARAMS") && !StringUtil.isBlank(this.properties.getProperty("PARAM_DB_ADDITIONAL_PARAMS"))){
          // additional parameters are separated by '&'
          String additionalParams = this.properties.getProperty("PARAM_DB_ADDITIONAL_PARAMS");
          // A leading '&' is added only when missing, so "ssl=true" and "&ssl=true" give the same
          // url.
          if(!additionalParams.startsWith("&")){
            sb.append("&");
          }
          sb.append(additionalParams);
        }
        return sb.toString();
      }
      
    /**
     * Tries to open a connection for the current user using the specified connection url.
     * @param connectionUrl
     *           the connection url to use.
     * @return
     *           the opened connection.
     * @exception java.sql.SQLException
     *            in case anything went wrong while attempting to connect to the database.
     */
    public Connection openConnection(
        String connectionUrl
      )
        throws 
          SQLException
    {
      String connectionUrlMasked = maskPassword(connectionUrl);
      // Anmeldeversuch auf console ausgeben
      Log.log(Level.CONFIG,"Connecting to "+connectionUrlMasked);
      Connection con = getDriver().connect(connectionUrl,new Properties());
      // The hook receives the masked url, while the driver gets the real one.
      ConnectionHooks.onConnect(con,maskPassword(connectionUrl),this);
      return con;
    }
    
    /**
     * Tries to open a connection for the current user using the JDBC connection url.
     * @return
     *           0 on success, 1 if connection failed, 2 in case of user authentication problems.
     */
    @Override
    public synchronized int tryConnect(
        String connectionUrl
      )
    {
      // sollte bereits eine verbindung bestehen, so wird diese nicht neu geöffnet!
      if(isConnected()){
        return 0;
      }
      try{
        String connectionUrlMasked = maskPassword(connectionUrl);
        // anmeldeversuch auf console ausgeben
        Log.log(Level.CONFIG,"Connecting to "+connectionUrlMasked);
        this.connection = getDriver().connect(connectionUrl,new Properties());
        ConnectionHooks.onConnect(this.connection,maskPassword(connectionUrl),this);
        // The url is stored only after a successful connect, so getConnectionUrl keeps building a
        // fresh url until a connect succeeds.
        this.connectionUrl = connectionUrl;
        return 0;
      } catch (SQLException e){
        String msg = e.getMessage();
        String sqlState = e.getSQLState();
        // try to distinguish between connection and authentication errors.
        if((sqlState!=null && sqlState.equals("08004")) || (msg.replaceAll("(authentication[ ]failed|user[ ]name)","").length() < msg.length())){
          // Code 2 tells the caller to ask for credentials again rather than report a connection
          // failure.
          return 2;
        }
        else{
          // Verbindungsfehler.
          if(this.getPassword()==null || this.getPassword().trim().isEmpty()){
            // no password given, treated as authentication problem
            return 2;
          }
          Log.logException(e);
        }
      }
      catch(Exception e){
        // driver usw..
        Log.logException(e);
      }
      // alle unbekannten fehler..
      return 1;
    }
    
    /**
     * Determines if database connection is open.
     * @return
     *           true if database connection is open, false if not.
     */
    @Override
    public boolean isConnected(
      ){
        return testConnection(this.connection);
      }
    
    /**
     * Determines if connection to database is veritable or not.
     * @param connection the connection.
     * @return whether the connection is usable or not.
     */
    @Override
    public boolean testConnection(
        Connection connection
     ){
     Statement stmt = null;
     try{
       if(connection==null){
         return false;
       }
       // Any failure, including a closed or broken connection, is treated as not connected. The
       // result is true because the select returns a result set.
       stmt = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
       boolean result = stmt.execute("select current_date");
       stmt.close();
       return result;
     }
     catch(Exception e){
       // do not waste the user's time with our dull problems..
       JdbcUtil.close(stmt);
     }
     return false;
   }

    /**
     * Returns the current JDBC connection url while connected, otherwise a newly built one.
     * @return
     *         the JDBC connection url.
     */
    @Override
    public String getConnectionUrl(
      ){
        // Each call runs a test query against the server while the connection is open.
        if(isConnected()){
          return this.connectionUrl;
        }
        return buildJdbcUrl();
      }
    
    /**
     * Returns the user to connect with.
     * @return the user name.
     */
    @Override
    public String getUser(
    ){
      return this.properties.getProperty("PARAM_DB_USER","");
    }

    /**
     * Returns the password for the user.
     * @return the password.
     */
    @Override
    public String getPassword(
    ){
      return this.properties.getProperty("PARAM_DB_USER_PWD","");
    }
    
    // sequence stuff
    
    @Override
    public boolean sequenceExists(
        String schema,
        String name
      )
    {
      // Sequences are always named with a "seq_" prefix, so for name "ORDERS" the query looks for
      // "seq_orders".
      String sequence = "seq_"+name;
      // transliterate schema
      if(super.getSchemaOverride(name.toUpperCase())!=null){
        schema = super.getSchemaOverride(name.toUpperCase()); 
      }
      // try connection
      Connection connection = null;
      boolean rc = false;
      ResultSet rs = null; 
      try{
        connection = connect(getConnectionUrl());
        String query = Log.getQuery(PostgreSqlDatabase.class,"SEQUENCE_CHECK",this);
        // Names are lower-cased because they are compared against the catalog spelled in lower
        // case; without a schema the connection's own is searched. The name is spliced into the
        // SQL text, so a quote or a regex replacement character such as '$' in it changes the query.
        query = query.replaceAll("(%sequence%)",sequence.toLowerCase());
        query = query.replaceAll("(%schema%)",(schema != null ? schema : connection.getSchema()).toLowerCase());
        rs = JdbcUtil.executeQuery(connection,query);
        rc = rs.next();
      }
      catch(Exception e){
        Log.logException(e);
      }
      finally{
        JdbcUtil.close(rs);
        try{closeConnection(connection,getConnectionUrl());}catch(Exception ee){}
      }
      return rc;
    }
    
    @Override
    public boolean createSequence(
      String schema,
      String name,
      int initval
      )
    {
      // The sequence starts at initval, so values below 1 are rejected before any connection is
      // opened.
      if(initval < 1){
        throw new IllegalArgumentException("Parameter initval must be >= 1");
      }
      String sequence = "seq_"+name;
      // transliterate schema
      if(super.getSchemaOverride(name.toUpperCase())!=null){
        schema = super.getSchemaOverride(name.toUpperCase()); 
      }
      if(schema != null){
        // The schema qualifies the name, for example "app" + separator + "seq_orders", and the
        // whole qualified name is lower-cased below.
        sequence = schema + getSeparator() + sequence;
      }
      
      // try connection
      Connection connection = null;
      boolean rc = false;
      try{
        connection = connect(getConnectionUrl());
        // force autocommit explicitly
        connection.setAutoCommit(true);
        String query = Log.getQuery(PostgreSqlDatabase.class,"SEQUENCE_CREATE",this);
        query = query.replaceAll("(%sequence%)",sequence.toLowerCase());
        query = query.replaceAll("(%initval%)",String.valueOf(initval));
        rc = JdbcUtil.execute(connection,query);
      }
      catch(Exception e){
        Log.logException(e);
      }
      finally{
        try{closeConnection(connection,getConnectionUrl());}catch(Exception ee){}
      }
      return rc;
    }

    @Override
    public int currentSequenceValue(
      String schemaName,
      String sequenceName
      )
    {
      String sequence = "seq_"+sequenceName;
      // transliterate schema name
      if(super.getSchemaOverride(sequenceName.toUpperCase())!=null){
        schemaName = super.getSchemaOverride(sequenceName.toUpperCase()); 
      }
      if(schemaName != null){
        sequence = schemaName + getSeparator() + sequence;
      }
      // connect
      Connection connection = null;
      ResultSet rs = null;
      int value = -1;
      try{
        String query = Log.getQuery(PostgreSqlDatabase.class,"SEQUENCE_CURRVAL",this);
        query = query.replaceAll("(%sequence%)",sequence.toLowerCase());
        // ask for current sequence value
        connection = connect(getConnectionUrl());
        rs = JdbcUtil.executeQuery(connection,query);
        // The result of next() is unchecked, so if the sequence row is missing getInt throws and
        // the method returns -1.
        rs.next();
        // get value from set
        value = rs.getInt("last_value");
      }
      catch(Exception e){
        Log.logException(e);
      }
      finally{
        JdbcUtil.close(rs);
        try{closeConnection(connection,getConnectionUrl());}catch(Exception ee){}
      }
      return value;
    }
    
    @Override
    public int nextSequenceValue(
      String schemaName,
      String sequenceName
      )
    {
      String sequence = "seq_"+sequenceName;
      // transliterate schema name
      if(super.getSchemaOverride(sequenceName.toUpperCase())!=null){
        schemaName = super.getSchemaOverride(sequenceName.toUpperCase()); 
      }
      if(schemaName != null){
        sequence = schemaName + getSeparator() + sequence;
      }
      // connect
      Connection connection = null;
      int value = -1;
      try{
        String query = Log.getQuery(PostgreSqlDatabase.class,"SEQUENCE_NEXTVAL",this);
        query = query.replaceAll("(%sequence%)",sequence.toLowerCase());
        // execute an update to ask for next sequence value
        connection = connect(getConnectionUrl());
        // force autocommit explicitly
        connection.setAutoCommit(true);
        // The result set is held in a local that the finally block never closes; only closing the
        // connection releases it.
        ResultSet valueSet = JdbcUtil.executeQuery(connection,query,ResultSet.CONCUR_UPDATABLE);
        valueSet.next();
        // get value from set
        value = valueSet.getInt(1);
      }
      catch(Exception e){
        Log.logException(e);
      }
      finally{
        try{closeConnection(connection,getConnectionUrl());}catch(Exception ee){}
      }
      return value;
    }
    
    @Override
    public boolean setSequenceValue(
      String schemaName,
      String sequenceName,
      int newValue
      )
    {
      // The sequence restarts with newValue, so the next nextval returns exactly newValue.
      if(newValue<1){
        throw new IllegalArgumentException("Parameter initval must be >= 1");
      }
      String sequence = "seq_"+sequenceName;
      // transliterate schema name
      if(super.getSchemaOverride(sequenceName.toUpperCase())!=null){
        schemaName = super.getSchemaOverride(sequenceName.toUpperCase()); 
      }
      if(schemaName != null){
        sequence = schemaName + getSeparator() + sequence;
      }
      // connect
      Connection connection = null;
      boolean rc = false;
      try{
        String query = Log.getQuery(PostgreSqlDatabase.class,"SEQUENCE_SETVAL",this);
        query = query.replaceAll("(%sequence%)",sequence.toLowerCase());
        query = query.replaceAll("(%nextval%)",String.valueOf(newValue));
        // execute an update to set current sequence value
        connection = connect(getConnectionUrl());
        JdbcUtil.execute(connection,query);
        // Success is reported once execute returns without an exception, whatever its boolean
        // result.
        rc = true;
      }
      catch(Exception e){
        Log.logException(e);
      }
      finally{
        try{closeConnection(connection,getConnectionUrl());}catch(Exception ee){}
      }
      return rc;
    }
    
    
    @Override
    public boolean dropSequence(
      String schema,
      String name
     )
    {
     String sequence = "seq_"+name;
     // transliterate schema
     if(super.getSchemaOverride(name.toUpperCase())!=null){
       schema = super.getSchemaOverride(name.toUpperCase()); 
     }
     if(schema != null){
       sequence = schema + getSeparator() + sequence;
     }
     // try connection
     Connection connection = null;
     boolean rc = false;
     try{
       connection = connect(getConnectionUrl());
       // force autocommit explicitly
       connection.setAutoCommit(true);
       String query = Log.getQuery(PostgreSqlDatabase.class,"SEQUENCE_DROP",this);
       query = query.replaceAll("(%sequence%)",sequence.toLowerCase());
       rc = JdbcUtil.execute(connection,query);
     }
     catch(Exception e){
       Log.logException(e);
     }
     finally{
       try{closeConnection(connection,getConnectionUrl());}catch(Exception ee){}
     }
     return rc;
   }
    
    @Override
    public ImageIcon getIcon(
      ){
        return IconLoader.load(String.valueOf(LOGO_URL));
      }
   
    @Override
    public boolean supportsSequences(
        ){
      return true;
    }
    
    @Override
    public void updateBytes(
      ResultSet rs,
      String columnName, 
      byte[] value
      )
        throws SQLException
    {
      rs.updateBytes(columnName, value);
    }

    @Override
    public void updateBytes(
      ResultSet rs,
      int columnIndex, 
      byte[] value
      )
        throws SQLException
    {
      rs.updateBytes(columnIndex, value);
    }
    
    @Override
    public void updateBinaryStream(
      ResultSet resultSet,
      String columnName, 
      InputStream source
      )
        throws SQLException
    {
      byte[] bytes = null;
      try{
        bytes = IoUtil.readBytes(source);
      }
      catch(Exception e){
        Log.logException(e);
        // If reading the stream fails, the update is aborted and the column keeps its value.
        throw new SQLException(e);
      }
      resultSet.updateBytes(columnName, bytes);
    }

    @Override
    public void updateBinaryStream(
      ResultSet resultSet,
      int columnIndex, 
      InputStream source
      )
        throws SQLException
    {
      byte[] bytes = null;
      try{
        bytes = IoUtil.readBytes(source);
      }
      catch(Exception e){
        Log.logException(e);
        throw new SQLException(e);
      }
      resultSet.updateBytes(columnIndex, bytes);
    }
    
    @Override
    public byte[]
     getBytes(
      ResultSet rs,
      String columnName
      )
        throws SQLException
    {
      return rs.getBytes(columnName);
    }
    
    @Override
    public byte[]
      getBytes(
       ResultSet rs,
       int columnIndex
       )
         throws SQLException
     {
       return rs.getBytes(columnIndex);
     }

    @Override
    public InputStream
      getBinaryStream(
       String columnName, 
       ResultSet rs
       )
         throws SQLException
     {
       byte[] bytes = rs.getBytes(columnName);
       // A SQL NULL column gives null, as getBytes does.
       return (bytes != null) ? new ByteArrayInputStream(bytes) : null;
     }
    
    @Override
    public InputStream
      getBinaryStream(
       int columnIndex, 
       ResultSet rs
       )
         throws SQLException
     {
       byte[] bytes = rs.getBytes(columnIndex);
       return (bytes != null) ? new ByteArrayInputStream(bytes) : null;
     }
    
    @Override
    public Class getJavaClass(
      int columnType, 
      String columnTypeName
      )
    {
      if(columnType==Types.VARCHAR){
        return String.class;
      }
      if(columnType==Types.CHAR){
        return String.class;
      }
      if(columnType==Types.INTEGER){
        return Integer.class;
      }
      if(columnType==Types.DATE){
        return Date.class;
      }
      if(columnType==Types.TIME){
        return Time.class;
      }
      if(columnType==Types.TIMESTAMP){
        return Timestamp.class;
      }
      if(columnType==Types.NUMERIC){
        return BigDecimal.class;
      }
      if(columnType==Types.BINARY){
        return byte[].class;      
      }
      if(columnType==Types.LONGVARCHAR){
        // LONGVARCHAR maps to char[], which matches the getChars and updateChars accessors. Types
        // not listed here return null.
        return char[].class;
      }
      return null;
    }

    /**
     * Returns true whenever the column type denoted by the specified type code should be treated as a binary data type.
     * @param type 
     *            the data type id.
     */
    @Override
    public boolean isBinaryType(
      int type
      ){
      // Only BINARY counts as binary, which matches getJavaClass mapping BINARY to byte[].
      if(type == Types.BINARY){
        return true;
      }
      return false;      
    }
    
    // static helper methods for dealing with Postgresql 
    
    /**
     * Creates database info objects
     * @return
     *           the database info object.
     */
    public static DatabaseInfo createDatabaseInfo(
      ){
        return new DatabaseInfo(PostgreSqlDatabase.class.getName(),DB_TYPE,IconLoader.load(String.valueOf(LOGO_URL)),isDriverAvailable());
      }
      
    /**
     * Checks if the database specific driver is in the path
     * @return true of driver is available.
     */
    public static boolean isDriverAvailable(
      ){
        return JdbcUtil.findClass(DRIVER_CLASS)!=null;
    }
    
    /**
     * Creates property object for creating a connection in compliance with database driver.
     * @param host
     *           The host to connect to.
     * @param port
     *           The port to connect to.
     * @param name
     *           The name of the database to connect to.
     * @param parameters
     *           Driver specific parameters.
     * @param user
     *           The user to connect with.
     * @param password
     *           The password corresponding to the user.
     * @return
     *           Property object with filled values for keys PARAM_DB_HOST, PARAM_DB_PORT, PARAM_DB_NAME, PARAM_DB_ADDITIONAL_PARAMS, PARAM_DB_USER and PARAM_DB_USER_PWD.
     */
    public static Properties buildProperties(
        String host,
        int port,
        String name,
        String parameters,
        String user,
        String password
      ){
        Properties properties = new Properties();
        properties.setProperty("PARAM_DB_HOST",host);
        properties.setProperty("PARAM_DB_PORT",String.valueOf(port));
        properties.setProperty("PARAM_DB_NAME",name);
        // Properties rejects null values, so every argument here must be non-null.
        properties.setProperty("PARAM_DB_ADDITIONAL_PARAMS",parameters);
        properties.setProperty("PARAM_DB_USER",user);
        properties.setProperty("PARAM_DB_USER_PWD",password);
        return properties;
      }

    @Override
    public String getSequenceType(){
      return "SEQUENCE";
    }
    
    @Override
    public boolean schemaExists(
        Connection currentConnection,
        String name
      ){
        boolean rc = false;
        ResultSet rs = null; 
        try{
          String query = Log.getQuery(PostgreSqlDatabase.class,"SCHEMA_CHECK",this);
          query = query.replaceAll("(%schema%)",name.toLowerCase());
          try{
            rs = JdbcUtil.executeQuery(currentConnection,query);
            rc = rs.next();
          }
          catch(Exception e){
            Log.logException(e);
          }
        } catch (Exception e) {
          Log.logException(e);
        } finally{
          JdbcUtil.close(rs);
        }
        return rc;
      }
    
    @Override
    public Vector getTableInfos(
      Connection connection,
      String schema,
      String tableNamesInclude,
      String tableNamesExclude,
      String[] tableTypes
    )
      {
        Vector tableInfos = null;
        // get meta data..
        ResultSet rs = null;
        try{
          String catalog = null;
          // build table info
          DatabaseMetaData metaData = connection.getMetaData();
          // prepare a list of available schemas (uppercase)
          rs = metaData.getSchemas();
          while(rs.next()){
            String tableSchema = rs.getString("TABLE_SCHEM");
            tableSchema = tableSchema.toUpperCase();
            Log.log(Level.CONFIG,"Analyzing schema "+tableSchema);
            // The schema argument must already be upper case, because the names from the metadata
            // are upper-cased before this comparison.
            if(tableSchema.equals(schema)){
              tableInfos = new Vector(0);
              try
              {
                catalog = rs.getString("TABLE_CATALOG");
              }
              catch(Exception e)
              {
                // catalog stays unknown
              }
              // The catalog of the first matching schema limits the table lookup. If that catalog
              // cannot be read, it stays null, which means any catalog.
              break;
            }
          }
          JdbcUtil.close(rs);
          // ensure we got some table info
          if(tableInfos == null){
            // An unknown schema gives an empty vector, while an error gives null, so callers can
            // tell the two apart.
            return new Vector(0);
          }
          // get a list of all tables in the schema (upcased);
          rs = metaData.getTables(catalog,schema.toLowerCase(),null,tableTypes);
          while(rs.next()){
            String tableName = rs.getString("TABLE_NAME");
            tableName = tableName.toUpperCase();
            String tableSchema = rs.getString("TABLE_SCHEM");
            tableSchema = tableSchema.toUpperCase();
            Log.log(Level.CONFIG,"Analyzing table "+tableSchema+"."+tableName);
            // filter schema
            if(!tableSchema.equals(schema)){
              continue;
            }
            // filter tablename if requested
            if(tableNamesInclude != null){
              // Include and exclude patterns are matched against the upper-cased table name.
              // Exclusion wins when both match.
              if(!StringUtil.matches(tableName,tableNamesInclude)){
               continue; 
              }  
            }
            if(tableNamesExclude != null){
              if(StringUtil.matches(tableName,tableNamesExclude)){
               continue; 
              }  
            }
            TableInfo ti = TableInfo.create(
                metaData,
                rs
              );
            if(ti != null){
              tableInfos.addElement(ti);
            }
          }
        }
        catch(Exception e){
          Log.logException(e);
          // discard the partial table info
          if(tableInfos != null){
            // Any error discards partial results, so callers never see an incomplete list.
            tableInfos.removeAllElements();
            tableInfos = null;
          }
        }
        finally{
          JdbcUtil.close(rs);
        }
        return tableInfos;
      }
        
  @Override
  public void updateChars(
    ResultSet resultSet,
    String columnName, 
    char[] value
    )
      throws SQLException
  {
    resultSet.updateString(columnName, new String(value));
  }

  @Override
  public void updateChars(
    ResultSet resultSet,
    int columnIndex, 
    char[] value
    )
      throws SQLException
  {
    resultSet.updateString(columnIndex, new String(value));
  }

  @Override
  public void updateCharacterStream(
    ResultSet resultSet,
    String columnName, 
    Reader source
    )
      throws SQLException
  {
    char[] value = null;
    try{
      value = IoUtil.readChars(source);
    }
    catch(Exception e){
      Log.logException(e);
      // If reading fails, the update is aborted with the reader's error.
      throw new SQLException(e);
    }
    resultSet.updateString(columnName, new String(value));
  }

  @Override
  public void updateCharacterStream(
    ResultSet resultSet,
    int columnIndex, 
    Reader source
    )
      throws SQLException
  {
    char[] value = null;
    try{
      value = IoUtil.readChars(source);
    }
    catch(Exception e){
      Log.logException(e);
      throw new SQLException(e);
    }
    resultSet.updateString(columnIndex, new String(value));
  }
  
  @Override
  public char[]
   getChars(
    ResultSet rs,
    String columnName
    )
      throws SQLException
  {
    String chars = rs.getString(columnName);
    return chars!=null?chars.toCharArray():null;
  }
  
  @Override
  public char[]
    getChars(
     ResultSet rs,
     int columnIndex
     )
       throws SQLException
   {
     String chars = rs.getString(columnIndex);
     return chars!=null?chars.toCharArray():null;
   }

  @Override
  public Reader
    getCharacterStream(
     String columnName, 
     ResultSet rs
     )
       throws SQLException
   {
     String chars = rs.getString(columnName);
     return chars!=null?new StringReader(chars):null;
   }
  
  @Override
  public Reader
    getCharacterStream(
     int columnIndex, 
     ResultSet rs
     )
       throws SQLException
   {
     String chars = rs.getString(columnIndex);
     return chars!=null?new StringReader(chars):null;
   }

  /**
   * Returns the column value; while on the insert row of a PgResultSet the pending update value is returned.
   */
  @Override
  public Object getObject(
      ResultSet resultSet,
      int columnIndex
      ) throws SQLException{
    String colName = resultSet.getMetaData().getColumnName(columnIndex);
    if(resultSet instanceof PgResultSet){
      try {
        // Reads the driver's private insert-row state by field name, so a driver that renames
        // these fields throws here; the catch below then logs a warning and falls back to the
        // plain getObject call.
        boolean inInsertRow = (Boolean)ReflectionUtil.getFieldValue(resultSet,"onInsertRow");
        HashMap updateValues = (HashMap) ReflectionUtil.getFieldValue(resultSet,"updateValues");
        if(inInsertRow && updateValues!=null){
          // Pending values are keyed by the metadata column name exactly as the driver reports it,
          // so a name differing only in case finds no entry and yields null.
          Object value = updateValues.get(colName);
          // Wird hier ein NULL-wert uebergeben, so enthaelt updateValues
          // einen entsprechenden wert vom typ org.postgresql.jdbc.PgResultSet$NullObject
          if(value!=null && value.getClass().getName().equals("org.postgresql.jdbc.PgResultSet$NullObject")){
            // dann liegt hier eben ein NULL-eintrag vor
            value = null;
          }
          // While on the insert row this returns the pending value even when the column was never
          // set, which gives null rather than reading from the result set.
          return value;
        }
      }
      catch(Exception e) {
        Log.log(Level.WARNING,"Error while retrieving column "+colName+": "+e.getMessage());
      }
    }
    return resultSet.getObject(columnIndex);
  }

  @Override
  public void updateString(
      ResultSet resultSet,
      String columnLabel,
      String value
      ) throws SQLException{
    // column labels are passed on in lower case
    super.updateString(resultSet,columnLabel.toLowerCase(),value);
  }
  
}

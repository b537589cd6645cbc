package com.lf.commons.db;

import com.lf.commons.core.Log;
import com.lf.commons.db.derby.DerbyDatabase;
import com.lf.commons.db.impl.MySqlDatabase;
import com.lf.commons.db.postgresql.PostgreSqlDatabase;
import com.lf.commons.db.sqlserver.SqlServerDatabase;
import com.lf.commons.db.update.SchemaProps;
import com.lf.commons.db.vendor.OracleDatabase;
import com.lf.commons.query.QueryBuilder;

import java.sql.Connection;
import java.util.logging.Level;

/**
 * The support a database is given at construction: schema, catalog, availability and connection
 * members that a database specific support implements (see {@link DefaultDatabaseSupport}). As a
 * data source it lists the {@link DatabaseInfo} of the connectors in the build.
 */
public abstract class ConnectionHooks {

	/**
	 * Built on the first getEntries call and reused after it.
	 */
	private DatabaseInfo[] entries;

	/**
	 * Called by the connectors when a connection has been made.
	 *
	 * @param connection the new connection
	 * @param maskedUrl its url, the password masked
	 * @param db the database it belongs to
	 */
	public static void onConnect(Connection connection, String maskedUrl, AbstractDatabase db) {
		// Only the masked url is logged, so the password does not reach the log or the viewers.
		// The viewers get the line even at CONFIG.
		Log.log(Level.CONFIG, "Connected to " + maskedUrl);
	}

	/**
	 * Returns the descriptions of the connectors in the build, one per connector, the same instances
	 * on every call.
	 */
	public DatabaseInfo[] getEntries() {
		// Not synchronized: concurrent first calls may each build an array, and the instances are
		// only the same once the field is set. The array order is the order listed here.
		if (entries == null) entries = new DatabaseInfo[] {
			PostgreSqlDatabase.createDatabaseInfo(),
			MySqlDatabase.createDriverInfo(),
			OracleDatabase.createInfo(),
			SqlServerDatabase.createDescriptor(),
			DerbyDatabase.createDriverDescriptor(),
		};
		return entries;
	}

	/**
	 * Returns the description of the connector with the given key, or null when there is none.
	 */
	public DatabaseInfo getEntry(String key) {
		for (DatabaseInfo info : getEntries()) {
			// The first entry with the key wins; a null key matches none.
			if (info.getKey().equals(key)) return info;
		}
		return null;
	}

	public abstract String getSchemaName(AbstractDatabase db);

	public abstract String getCatalog(AbstractDatabase db);

	public abstract boolean isAvailable(AbstractDatabase db, boolean explicit, Boolean open, boolean dryOnly);

	public abstract boolean isValidIdentifier(String identifier);

	public abstract boolean isExcluded(String table);

	public abstract boolean isOpen(AbstractDatabase db);

	public abstract boolean supportsSchemaName(String schemaName);

	public abstract boolean supportsCatalog(String catalogName);

	public abstract boolean supportsSchemas(AbstractDatabase db);

	public abstract boolean acceptsSchema(AbstractDatabase db, SchemaProps schemaProps);

	public abstract boolean supportsAlias(String aliasName);

	public abstract boolean supportsLowercaseNames(String name);

	public abstract void initialize(SelectSpec spec);

	public abstract QueryBuilder createQueryBuilder(SelectSpec spec, boolean concat_replace, boolean stream, boolean simplify, boolean debug);

	public abstract Connection connect(AbstractDatabase db, String url);

	public abstract SchemaProps loadSchemaProps(AbstractDatabase db, Connection connection);

	public abstract boolean hasColumn(String tableName, String columnName, String displayName);

	public abstract boolean matchesSchema(String dbUser, String schemaName);
}

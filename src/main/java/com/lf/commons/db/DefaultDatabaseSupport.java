package com.lf.commons.db;

import com.lf.commons.db.update.SchemaProps;
import com.lf.commons.query.QueryBuilder;

import java.sql.Connection;

/**
 * Default support for databases without specific features. Database specific
 * implementations may override the methods they need.
 */
@SuppressWarnings("static-method")
public class DefaultDatabaseSupport extends ConnectionHooks {

	@Override
	public String getSchemaName(final AbstractDatabase db) {
		if (db == null) {
			throw new NullPointerException();
		}
		return db.getSchema();
	}

	@Override
	public String getCatalog(final AbstractDatabase db) {
		// Unlike getSchemaName, a null database is not checked and fails on the call itself.
		return db.getCatalog();
	}

	@Override
	public boolean isAvailable(final AbstractDatabase db, final boolean explicit, final Boolean open, final boolean dryOnly) {
		if (db == null) {
			throw new NullPointerException();
		}
		// A validation failure and any exception both count as unavailable, so callers never see
		// an exception from here beyond the null check.
		boolean available = false;
		try {
			// a result of 0 means the schema can be reached
			// connected first, so that the schema can follow the open connection
			int status = db.tryConnect(db.getConnectionUrl());
			if (status == 0) status = db.validate(db.getSchema());
			// Any non-zero status, positive or negative, is treated as unreachable.
			available = status == 0;
		} catch (final Exception ignored) {
			available = false;
		}
		return available;
	}

	@Override
	public boolean isValidIdentifier(final String identifier) {
		return true;
	}

	@Override
	public boolean isExcluded(final String table) {
		return false;
	}

	@Override
	public synchronized boolean isOpen(final AbstractDatabase db) {
		if (db == null) {
			throw new NullPointerException();
		}
		return db.isConnected();
	}

	@Override
	public boolean supportsSchemaName(final String schemaName) {
		// in the default implementation every schema name will do
		return true;
	}

	@Override
	public boolean supportsCatalog(final String catalogName) {
		// in the default implementation every catalog name will do
		return true;
	}

	@Override
	public boolean supportsSchemas(final AbstractDatabase db) {
		return true;
	}

	@Override
	public boolean acceptsSchema(final AbstractDatabase db, final SchemaProps schemaProps) {
		// by default every schema is ok
		return true;
	}

	@Override
	public boolean supportsAlias(final String aliasName) {
		// in the default implementation every alias name will do
		return true;
	}

	@Override
	public boolean supportsLowercaseNames(final String name) {
		return true;
	}

	@Override
	public void initialize(final SelectSpec spec) {
	}

	/**
	 * Returns null, so callers of the default support get no query builder and must handle that.
	 */
	@Override
	public QueryBuilder createQueryBuilder(final SelectSpec spec, final boolean concat_replace, final boolean stream, final boolean simplify, final boolean debug) {
		return null;
	}

	@Override
	public Connection connect(final AbstractDatabase db, final String url) {
		Connection connection;
		try {
			// Connection failures are swallowed and reported as a null connection, so callers must
			// check for null before use.
			connection = db.connect(url);
		} catch (Exception e) {
			connection = null;
		}
		return connection;
	}

	@Override
	public SchemaProps loadSchemaProps(final AbstractDatabase db, final Connection connection) {
		// by default empty schema properties are returned
		return new SchemaProps();
	}
	
	@Override
	public boolean hasColumn(final String tableName, final String columnName, final String displayName) {
		return false;
	}
	
	/**
	 * Always false here, so no user is ever matched to a schema unless a subclass overrides this.
	 */
	@Override
	public boolean matchesSchema(String dbUser, String schemaName) {
		return false;
	}
}

/*
 * Connects the test connectors for the kinds "pg" and "mysql" from system properties with
 * defaults, and supplies the per-database column type names and a statement runner used by the
 * database tests.
 */
package com.lf.commons.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lf.commons.db.impl.MySqlDatabase;
import com.lf.commons.db.postgresql.PostgreSqlDatabase;

import java.sql.Connection;

/** The test databases: "pg" (PostgreSQL) and "mysql" (MariaDB), connected. */
public final class Dbs {

	public static AbstractDatabase connect(String kind) {
		String host = System.getProperty(kind + ".host", "127.0.0.1"), name = System.getProperty(kind + ".database", "test");
		AbstractDatabase db = kind.equals("pg")
				? new PostgreSqlDatabase(PostgreSqlDatabase.buildProperties(host, Integer.getInteger("pg.port", 5432), name, "",
						System.getProperty("pg.user", "postgres"), ""), new DefaultDatabaseSupport())
				: new MySqlDatabase(MySqlDatabase.createProperties(host, Integer.getInteger("mysql.port", 3306), name, "",
						System.getProperty("mysql.user", "root"), ""), new DefaultDatabaseSupport());
		// A tryConnect result of 0 means connected; asserting it here stops a test before it runs
		// without a database.
		assertEquals(0, db.tryConnect(db.getConnectionUrl()));
		return db;
	}

	/** the column types of bytes and of timestamps */
	public static String bytes(String kind) {
		return kind.equals("pg") ? "bytea" : "varbinary(64)";
	}

	public static String timestamp(String kind) {
		return kind.equals("pg") ? "timestamp" : "datetime";
	}

	public static void run(Connection c, String... sql) throws Exception {
		// Runs in order on one connection; the first failing statement throws and the rest are
		// skipped.
		for (String s : sql) JdbcUtil.execute(c, s);
	}
}

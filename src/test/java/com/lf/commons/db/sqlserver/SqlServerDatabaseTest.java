/*
 * Tests SqlServerDatabase without a live server. It checks the url built from createProperties,
 * password masking, rejection of properties without a user, failure codes against a local port
 * that nothing listens on, the JDBC-type to Java-class mapping, and the driver check and
 * DefaultDatabaseSupport entry.
 */
package com.lf.commons.db.sqlserver;

import static org.junit.jupiter.api.Assertions.*;

import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.DefaultDatabaseSupport;

import java.net.ServerSocket;
import java.sql.Types;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class SqlServerDatabaseTest {

	static SqlServerDatabase db(int port, String addParams, String password) {
		Properties p = SqlServerDatabase.createProperties("127.0.0.1", port, "test", addParams, "sa", password);
		return new SqlServerDatabase(p, new DefaultDatabaseSupport());
	}

	@Test
	void urlAndMasking() {
		SqlServerDatabase db = db(1433, "encrypt=false", "s3cret");
		String url = db.getConnectionUrl();
		// Extra parameters follow the password after a doubled ';'. With empty extras (two lines
		// down) the url ends at "password=;".
		assertEquals("jdbc:sqlserver://127.0.0.1:1433;databaseName=test;user=sa;password=s3cret;;encrypt=false", url);
		assertEquals("jdbc:sqlserver://127.0.0.1:1433;databaseName=test;user=sa;password=***;;encrypt=false", db.maskPassword(url));
		assertEquals("jdbc:sqlserver://127.0.0.1:1433;databaseName=test;user=sa;password=;", db(1433, "", "").getConnectionUrl());
		Properties noUser = SqlServerDatabase.createProperties("h", 1, "d", "", "u", "p");
		noUser.remove("PARAM_DB_USER");
		// Once the PARAM_DB_USER key is removed, the constructor throws IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> new SqlServerDatabase(noUser, null));
	}

	@Test
	void tryConnectAgainstClosedPort() throws Exception {
		int port;
		// Binding port 0 yields a free port, and closing the socket straight away leaves nothing
		// listening there for the connect attempts.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		SqlServerDatabase db = db(port, "", "s3cret");
		// 1 means the server could not be reached and isConnected stays false. An empty password
		// turns the same failure into 2.
		assertEquals(1, db.tryConnect(db.getConnectionUrl()));
		assertFalse(db.isConnected());
		SqlServerDatabase noPassword = db(port, "", "");
		assertEquals(2, noPassword.tryConnect(noPassword.getConnectionUrl()));
	}

	@Test
	void typeMappingDriverQueriesAndEntry() {
		SqlServerDatabase db = db(1433, "", "x");
		// The type name refines the JDBC type: nchar under CHAR gives String, varbinary and image
		// give byte[], and text under LONGVARCHAR gives char[].
		assertEquals(String.class, db.getJavaClass(Types.CHAR, "nchar"));
		assertEquals(Integer.class, db.getJavaClass(Types.INTEGER, "int"));
		assertEquals(java.sql.Timestamp.class, db.getJavaClass(Types.TIMESTAMP, "datetime"));
		assertEquals(byte[].class, db.getJavaClass(Types.VARBINARY, "varbinary"));
		assertEquals(byte[].class, db.getJavaClass(Types.LONGVARBINARY, "image"));
		assertEquals(char[].class, db.getJavaClass(Types.LONGVARCHAR, "text"));
		// BIT has no mapping and yields null.
		assertNull(db.getJavaClass(Types.BIT, "bit"));

		assertTrue(SqlServerDatabase.isDriverAvailable());
		DatabaseInfo info = new DefaultDatabaseSupport().getEntry(SqlServerDatabase.class.getName());
		assertTrue(info.isValid());
	}
}

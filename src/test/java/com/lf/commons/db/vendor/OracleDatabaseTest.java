/*
 * Tests OracleDatabase offline. It checks how createProperties values become a thin-driver url
 * (SID form versus service form, plus extra parameters), password masking, rejection of a missing
 * SID key, and the Properties handed to the driver. It also checks failure codes against a closed
 * local port, the type mapping and the support entry.
 */
package com.lf.commons.db.vendor;

import static org.junit.jupiter.api.Assertions.*;

import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.DefaultDatabaseSupport;

import java.net.ServerSocket;
import java.sql.Types;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class OracleDatabaseTest {

	/**
	 * Fixed user scott and database orcl, with an empty role and a false flag. As the
	 * connectionProperties test shows, these add nothing to the driver properties. sid and service
	 * choose the url form.
	 */
	static OracleDatabase db(String host, int port, String addParams, String sid, String service, String pwd) {
		Properties p = OracleDatabase.createProperties(host, port, "orcl", addParams, sid, service, "scott", pwd, "", false);
		return new OracleDatabase(p, new DefaultDatabaseSupport());
	}

	/** a port on this machine that nothing listens on */
	static int closedPort() throws Exception {
		// Port 0 asks the system for a free port. The socket closes on return, leaving the port
		// free with nothing listening.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	void urlWithSidServiceAndParametersAndMasking() {
		OracleDatabase sid = db("dbhost", 1521, "", "XE", "orclpdb", "tiger");
		// A non-empty SID wins: the url uses host:port:SID and the service name is ignored. The
		// SID XE also sets expressEdition.
		assertEquals("jdbc:oracle:thin:scott/tiger@dbhost:1521:XE", sid.getConnectionUrl());
		assertTrue(sid.expressEdition);
		// With an empty SID the service form host:port/service is used, and expressEdition is
		// false.
		OracleDatabase service = db("dbhost", 1522, "", "", "orclpdb", "tiger");
		assertEquals("jdbc:oracle:thin:scott/tiger@dbhost:1522/orclpdb", service.getConnectionUrl());
		assertFalse(service.expressEdition);
		// Extra parameters are appended after '?'. A leading '?' in them, as in the next case, is
		// not doubled.
		assertEquals("jdbc:oracle:thin:scott/tiger@dbhost:1522/orclpdb?a=1",
				db("dbhost", 1522, "a=1", "", "orclpdb", "tiger").getConnectionUrl());
		assertEquals("jdbc:oracle:thin:scott/tiger@dbhost:1521:ORCL?b=2",
				db("dbhost", 1521, "?b=2", "ORCL", "", "tiger").getConnectionUrl());
		// Only the password between '/' and '@' is replaced by ***.
		assertEquals("jdbc:oracle:thin:scott/***@dbhost:1522/orclpdb", service.maskPassword(service.getConnectionUrl()));
		// a url without user/pwd@ has nothing to mask
		assertEquals("jdbc:oracle:thin:@//db1:1521/svc", service.maskPassword("jdbc:oracle:thin:@//db1:1521/svc"));
		Properties missingSid = OracleDatabase.createProperties("h", 1, "d", "", "", "s", "u", "p", "", false);
		missingSid.remove("PARAM_DB_SID");
		// The constructor rejects a missing PARAM_DB_SID key, as opposed to an empty value.
		assertThrows(IllegalArgumentException.class, () -> new OracleDatabase(missingSid, null));
	}

	@Test
	void connectionProperties() {
		OracleDatabase plain = db("h", 1521, "", "XE", "", "tiger");
		// With no role, no flag and no encryption algorithm the driver properties are empty, so
		// user and password appear only in the url.
		assertTrue(plain.buildConnectionProperties().isEmpty());

		Properties p = OracleDatabase.createProperties("h", 1521, "d", "", "XE", "", "sys", "pw", "SYSDBA", true);
		// Setting an algorithm adds required encryption with the algorithm wrapped in parentheses,
		// plus required checksumming with MD5. The role fills internal_logon and the true flag
		// fills remarksReporting.
		p.setProperty("PARAM_DB_ENCRYPTION_ALGO", "AES256");
		Properties c = new OracleDatabase(p, null).buildConnectionProperties();
		assertEquals("sys", c.get("user"));
		assertEquals("pw", c.get("password"));
		assertEquals("SYSDBA", c.get("internal_logon"));
		assertEquals("true", c.get("remarksReporting"));
		assertEquals("REQUIRED", c.get("oracle.net.encryption_client"));
		assertEquals("(AES256)", c.get("oracle.net.encryption_types_client"));
		assertEquals("REQUIRED", c.get("oracle.net.crypto_checksum_client"));
		assertEquals("(MD5)", c.get("oracle.net.crypto_checksum_types_client"));
	}

	@Test
	void tryConnectAgainstClosedPort() throws Exception {
		int port = closedPort();
		OracleDatabase db = db("127.0.0.1", port, "", "XE", "", "tiger");
		assertEquals(1, db.tryConnect(db.getConnectionUrl()));
		assertFalse(db.isConnected());
		// After the failed attempt, connectWithCurrentUrl throws IllegalStateException.
		assertThrows(IllegalStateException.class, db::connectWithCurrentUrl);
		OracleDatabase noPassword = db("127.0.0.1", port, "", "XE", "", "");
		// As with SQL Server, an empty password turns the failure code into 2.
		assertEquals(2, noPassword.tryConnect(noPassword.getConnectionUrl()));
	}

	@Test
	void typeMappingDriverQueriesAndEntry() {
		OracleDatabase db = db("h", 1521, "", "XE", "", "tiger");
		assertEquals(String.class, db.getJavaClass(Types.VARCHAR, "VARCHAR2"));
		// The type name decides the class: DATE and TIMESTAMP share Types.TIMESTAMP yet map
		// differently, and NUMBER maps to BigDecimal under NUMERIC but to null under BIGINT.
		assertEquals(java.sql.Date.class, db.getJavaClass(Types.TIMESTAMP, "DATE"));
		assertEquals(java.sql.Timestamp.class, db.getJavaClass(Types.TIMESTAMP, "TIMESTAMP"));
		assertEquals(java.math.BigDecimal.class, db.getJavaClass(Types.NUMERIC, "NUMBER"));
		assertEquals(byte[].class, db.getJavaClass(Types.BLOB, "BLOB"));
		assertEquals(char[].class, db.getJavaClass(Types.CLOB, "CLOB"));
		assertNull(db.getJavaClass(Types.BIGINT, "NUMBER"));
		assertTrue(db.isBinaryType(Types.BLOB));
		// Only BLOB counts as binary here; VARBINARY does not.
		assertFalse(db.isBinaryType(Types.VARBINARY));

		assertTrue(OracleDatabase.isDriverAvailable());
		DatabaseInfo info = new DefaultDatabaseSupport().getEntry(OracleDatabase.class.getName());
		assertTrue(info.isValid());
	}
}

/*
 * Runs PostgreSqlDatabase against a live server whose host, port, database and user come from the
 * pg.host, pg.port, pg.database and pg.user system properties, with local defaults. Each test
 * builds fresh instances through the db helpers and then checks one area: connection result codes
 * and password masking, sequences with and without a schema override, schema and table metadata,
 * column helpers on updatable result sets, and the DefaultDatabaseSupport registry. The tests
 * reuse fixed object names (T3SEQ, T3OSEQ, schema t3ovr, tables t3_tab and t3_other), so each
 * drops or recreates what it needs before asserting, which keeps reruns repeatable.
 */
package com.lf.commons.db.postgresql;

import static org.junit.jupiter.api.Assertions.*;

import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.DefaultDatabaseSupport;
import com.lf.commons.db.JdbcUtil;
import com.lf.commons.db.impl.MySqlDatabase;
import com.lf.commons.db.meta.TableInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class PostgreSqlDatabaseTest {

	/**
	 * Builds properties with an empty extra-parameter string. A non-null schema goes under
	 * PARAM_DB_SCHEMA, while null leaves that key unset. Every instance made here gets a
	 * DefaultDatabaseSupport.
	 */
	static PostgreSqlDatabase db(String user, String password, String schema) {
		Properties p = PostgreSqlDatabase.buildProperties(System.getProperty("pg.host", "127.0.0.1"),
				Integer.getInteger("pg.port", 5432), System.getProperty("pg.database", "test"), "", user, password);
		if (schema != null) p.setProperty("PARAM_DB_SCHEMA", schema);
		return new PostgreSqlDatabase(p, new DefaultDatabaseSupport());
	}

	/**
	 * Default connection: the user from pg.user (postgres if unset), a blank password and no
	 * schema.
	 */
	static PostgreSqlDatabase db() {
		return db(System.getProperty("pg.user", "postgres"), "", null);
	}

	@Test
	void connectsAndRefusesUnknownRoleAndMasksPassword() {
		PostgreSqlDatabase db = db();
		// Result codes checked in this test: 0 for a successful connection and 1 when nothing
		// answers at the port.
		assertEquals(0, db.tryConnect(db.getConnectionUrl()));
		assertTrue(db.isConnected());
		PostgreSqlDatabase nobody = db("t3_no_such_role", "", null);
		// 2 from the blank-password case: the server reports an unknown role, not a failed login
		assertEquals(2, nobody.tryConnect(nobody.getConnectionUrl()));
		// Nothing listens on local port 1, so the attempt fails without reaching a login and
		// yields 1. This instance is built with a null support object.
		PostgreSqlDatabase closedPort = new PostgreSqlDatabase(
				PostgreSqlDatabase.buildProperties("127.0.0.1", 1, "test", "", "postgres", "pw"), null);
		assertEquals(1, closedPort.tryConnect(closedPort.getConnectionUrl()));
		// With a ';' inside the password, the masked url must show password=*** and keep no trace
		// of the password text.
		String masked = db("u", "s3;cret", null).maskPassword(db("u", "s3;cret", null).getConnectionUrl());
		assertTrue(masked.contains("password=***") && !masked.contains("cret"), masked);
		// a password with an '&' stays one value of the url
		masked = db("u", "s3&cret", null).maskPassword(db("u", "s3&cret", null).getConnectionUrl());
		assertTrue(masked.endsWith("password=***") && !masked.contains("cret"), masked);
	}

	@Test
	void sequencesWithAndWithoutSchemaOverride() throws Exception {
		PostgreSqlDatabase db = db();
		// createSequence rejects a null schema with IllegalArgumentException, while
		// nextSequenceValue(null, ...) is accepted further down once an override exists.
		assertThrows(IllegalArgumentException.class, () -> db.createSequence(null, "T3SEQ", 0));
		// Clears a sequence left by an earlier run. The result is not checked because the sequence
		// may not exist.
		db.dropSequence("public", "T3SEQ");
		assertTrue(db.createSequence("public", "T3SEQ", 5));
		assertTrue(db.sequenceExists("public", "T3SEQ"));
		// The start value 5 is the first value handed out and the next call gives 6.
		// currentSequenceValue then reports that last value, 6, without advancing.
		assertEquals(5, db.nextSequenceValue("public", "T3SEQ"));
		assertEquals(6, db.nextSequenceValue("public", "T3SEQ"));
		assertEquals(6, db.currentSequenceValue("public", "T3SEQ"));
		// After setSequenceValue(42), the next value is 42 itself, not 43.
		assertTrue(db.setSequenceValue("public", "T3SEQ", 42));
		assertEquals(42, db.nextSequenceValue("public", "T3SEQ"));
		assertTrue(db.dropSequence("public", "T3SEQ"));
		assertFalse(db.sequenceExists("public", "T3SEQ"));

		// Creates t3ovr through a plain connection so the override has a target schema. "if not
		// exists" lets reruns pass.
		try (Connection c = db.connect(db.getConnectionUrl())) {
			JdbcUtil.execute(c, "create schema if not exists t3ovr");
		}
		// overrides ignore case: PostgreSqlDatabase looks them up by the upper-case name
		db.setSchemaOverride("t3oseq", "t3ovr");
		// Drops through both instances: db, which has the override, clears any copy in t3ovr, and
		// db() clears any copy in public.
		db.dropSequence("public", "T3OSEQ");
		db().dropSequence("public", "T3OSEQ");
		assertTrue(db.createSequence("public", "T3OSEQ", 3));
		assertTrue(db.sequenceExists("public", "T3OSEQ"));
		// A fresh db() without overrides finds the sequence in t3ovr and not in public, so create
		// used the override even though the caller passed public.
		assertTrue(db().sequenceExists("t3ovr", "T3OSEQ"));
		assertFalse(db().sequenceExists("public", "T3OSEQ"));
		// With the override in place the passed schema does not matter, so null still reaches
		// t3ovr and returns the start value 3.
		assertEquals(3, db.nextSequenceValue(null, "T3OSEQ"));
		assertTrue(db.dropSequence("public", "T3OSEQ"));
		assertFalse(db().sequenceExists("t3ovr", "T3OSEQ"));
	}

	@Test
	void schemasTablesColumnHelpersAndPendingInsertValue() throws Exception {
		PostgreSqlDatabase db = db();
		// tryConnect must succeed first. getConnection then opens a connection for the instance's
		// schema.
		assertEquals(0, db.tryConnect(db.getConnectionUrl()));
		Connection c = db.getConnection(db.getSchema());
		assertTrue(db.schemaExists(c, "public"));
		assertFalse(db.schemaExists(c, "t3_absent"));

		// Dropping both tables first makes the test repeatable.
		JdbcUtil.execute(c, "drop table if exists t3_tab, t3_other");
		JdbcUtil.execute(c, "create table t3_tab (id int primary key, b bytea, c text)");
		JdbcUtil.execute(c, "create table t3_other (id int)");
		// "PUBLIC" and the pattern "T3_.*" are expected to match the lower-case tables, and
		// "T3_OTHER" to leave t3_other out, so only t3_tab remains. Its TABLE_NAME comes back in
		// the stored lower case.
		Vector infos = db.getTableInfos(c, "PUBLIC", "T3_.*", "T3_OTHER", new String[] {"TABLE"});
		assertEquals(1, infos.size());
		TableInfo ti = (TableInfo) infos.get(0);
		assertEquals("t3_tab", ti.getProperties().getProperty("TABLE_NAME"));
		assertEquals("id", ti.getPrimaryKeys().get(0).getProperty("COLUMN_NAME"));

		// CONCUR_UPDATABLE enables the insert row. Columns are written by name or by 1-based
		// index, where 2 is b and 3 is c.
		ResultSet rs = JdbcUtil.executeQuery(c, "select id, b, c from t3_tab", ResultSet.CONCUR_UPDATABLE);
		rs.moveToInsertRow();
		rs.updateInt("id", 1);
		db.updateBytes(rs, "b", new byte[] {1, 2, 3});
		db.updateChars(rs, 3, "hello".toCharArray());
		// getObject reads back the values pending in the insert row before insertRow is called.
		assertEquals("hello", db.getObject(rs, "c"));
		assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) db.getObject(rs, 2));
		// After insertRow the cursor stays on the insert row, so the second row is filled in
		// place, this time through the stream helpers.
		rs.insertRow();
		rs.updateInt("id", 2);
		db.updateBinaryStream(rs, 2, new ByteArrayInputStream(new byte[] {9}));
		db.updateCharacterStream(rs, "c", new StringReader("world"));
		rs.insertRow();
		JdbcUtil.close(rs);

		// Read-only query ordered by id, so row 1 comes first.
		rs = JdbcUtil.executeQuery(c, "select id, b, c from t3_tab order by id");
		rs.next();
		assertArrayEquals(new byte[] {1, 2, 3}, db.getBytes(rs, "b"));
		assertArrayEquals("hello".toCharArray(), db.getChars(rs, 3));
		rs.next();
		// getBinaryStream takes the column before the result set, the reverse argument order of
		// getBytes.
		assertArrayEquals(new byte[] {9}, db.getBinaryStream(2, rs).readAllBytes());
		assertEquals("world", new String(db.getChars(rs, "c")));
		JdbcUtil.close(rs);

		// a stream that fails while read aborts the update and the stored bytes stay; NULL reads as no stream
		ResultSet upd = JdbcUtil.executeQuery(c, "select id, b, c from t3_tab where id = 2", ResultSet.CONCUR_UPDATABLE);
		upd.next();
		InputStream failing = new InputStream() {
			public int read() throws IOException {
				throw new IOException("t3 read failure");
			}
		};
		// The IOException from the stream surfaces as SQLException. updateString and updateRow
		// still work on the same row afterwards.
		assertThrows(SQLException.class, () -> db.updateBinaryStream(upd, "b", failing));
		upd.updateString("c", "again");
		upd.updateRow();
		JdbcUtil.close(upd);
		// Nulling row 1's bytea lets the test check that getBinaryStream returns null. Row 2 still
		// reads {9} after the failed stream update.
		JdbcUtil.execute(c, "update t3_tab set b = null where id = 1");
		rs = JdbcUtil.executeQuery(c, "select id, b from t3_tab order by id");
		rs.next();
		assertNull(db.getBinaryStream("b", rs));
		rs.next();
		assertArrayEquals(new byte[] {9}, db.getBytes(rs, "b"));
		JdbcUtil.close(rs);
	}

	@Test
	void supportReportsAvailabilityAndListsConnectors() {
		DefaultDatabaseSupport support = new DefaultDatabaseSupport();
		PostgreSqlDatabase present = db();
		// isAvailable with these arguments connects a reachable instance. Afterwards getSchema
		// reports "public" even though none was set, and isOpen is true.
		assertTrue(support.isAvailable(present, false, null, false));
		assertEquals("public", present.getSchema());
		assertTrue(support.isOpen(present));
		// A schema that does not exist makes isAvailable false even though the login itself works.
		assertFalse(support.isAvailable(db(System.getProperty("pg.user", "postgres"), "", "t3_absent"), false, null, false));

		// getEntry looks entries up by fully qualified class name and returns null for an unknown
		// name.
		DatabaseInfo pg = support.getEntry(PostgreSqlDatabase.class.getName());
		assertTrue(pg.isValid());
		assertNotNull(support.getEntry(MySqlDatabase.class.getName()));
		assertNull(support.getEntry("no.such.Database"));
	}
}

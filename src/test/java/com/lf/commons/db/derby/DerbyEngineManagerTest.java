/*
 * Checks the Derby engine manager on databases in a per-test temp directory. It covers start and
 * stop with maintenance calls, and changing a user's password once authentication is required. It
 * checks that an encrypted database boots only with its key. It also covers connection result
 * codes, sequences kept as identity tables, and the byte column helpers. Each database is created
 * on its first start through PARAM_DB_CREATE.
 */
package com.lf.commons.db.derby;

import static org.junit.jupiter.api.Assertions.*;

import com.lf.commons.db.DefaultDatabaseSupport;
import com.lf.commons.db.JdbcUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DerbyEngineManagerTest {

	static {
		System.setProperty("derby.stream.error.file", new File(System.getProperty("java.io.tmpdir"), "lf-commons-derby.log").getPath());
	}

	@TempDir
	Path dir;

	/**
	 * Each name is its own database directory inside the temp directory.
	 */
	DerbyDatabase db(String name, String pwd) {
		return new DerbyDatabase(DerbyDatabase.createConnectionProperties(dir.resolve(name).toString(), "app", pwd, false, "", ""),
				new DefaultDatabaseSupport());
	}

	DerbyEngineManager engine(DerbyDatabase db) {
		db.getProperties().setProperty("PARAM_DB_CREATE", "true");
		DerbyEngineManager engine = new DerbyEngineManager();
		engine.setDatabase(db);
		return engine;
	}

	@Test
	void startsStopsMaintainsAndChangesPasswords() throws Exception {
		DerbyEngineManager e = engine(db("plain", "pw1"));
		assertTrue(java.sql.Driver.class.isAssignableFrom(Class.forName(e.getDriverClassName())));
		// testConnection is false until start and true after it.
		assertFalse(e.testConnection());
		assertTrue(e.start());
		assertTrue(e.testConnection());
		assertTrue(e.checkpoint());
		assertTrue(e.freeze());
		assertTrue(e.unfreeze());
		assertTrue(e.stop());

		// with authentication required, only the password set last connects
		assertTrue(e.setUserPassword("app", "pw1"));
		Connection c = JdbcUtil.openConnection(e.database.getConnectionUrl(), DerbyDatabase.DRIVER_CLASS, null, e.database);
		DerbyUtil.setDatabaseProperty(c, "derby.authentication.provider", "BUILTIN");
		DerbyUtil.setDatabaseProperty(c, "derby.connection.requireAuthentication", "true");
		c.close();
		assertTrue(e.stop());
		assertTrue(e.setUserPassword("app", "pw2"));
		// setUserPassword also updates the connector's own password.
		assertEquals("pw2", e.database.getPassword());
		assertTrue(e.testConnection());
		DerbyDatabase old = db("plain", "pw1");
		// A connector still holding pw1 gets 2, the same code a wrong password gives on MariaDB.
		assertEquals(2, old.tryConnect(old.getConnectionUrl()));
		assertTrue(e.stop());
	}

	@Test
	void encryptedDatabaseBootsOnlyWithItsKey() {
		DerbyDatabase db = db("secret", "pw");
		Properties p = db.getProperties();
		p.setProperty("PARAM_DB_ENCRYPTION", "true");
		p.setProperty("PARAM_DB_ENCRYPTION_ALGO", "AES/CBC/NoPadding");
		p.setProperty("PARAM_DB_ENCRYPTION_KEY", "000102030405060708090a0b0c0d0e0f");
		DerbyEngineManager e = engine(db);
		assertTrue(e.start());
		assertTrue(e.stop());
		// After stop, testConnection is false again.
		assertFalse(e.testConnection());
		// Without the create flag, a wrong key cannot start a new database. Start fails with it
		// and succeeds again with the original key.
		p.remove("PARAM_DB_CREATE");
		p.setProperty("PARAM_DB_ENCRYPTION_KEY", "0f0e0d0c0b0a09080706050403020100");
		assertFalse(e.start());
		p.setProperty("PARAM_DB_ENCRYPTION_KEY", "000102030405060708090a0b0c0d0e0f");
		assertTrue(e.start());
		assertTrue(e.stop());
	}

	@Test
	void connectsAndKeepsSequencesAsIdentityTables() throws Exception {
		DerbyDatabase db = db("conn", "t4-secret");
		// 1 before the database exists, and 0 once start has created it.
		assertEquals(1, db.tryConnect(db.getConnectionUrl()));
		DerbyEngineManager e = engine(db);
		assertTrue(e.start());
		assertEquals(0, db.tryConnect(db.getConnectionUrl()));
		// The masked URL no longer holds the password.
		assertFalse(db.maskPassword(db.getConnectionUrl()).contains("t4-secret"));
		assertTrue(new DefaultDatabaseSupport().getEntry(DerbyDatabase.class.getName()).isValid());

		// Start value 0 is rejected.
		assertThrows(IllegalArgumentException.class, () -> db.createSequence("APP", "T4", 0));
		assertTrue(db.createSequence("APP", "T4", 42));
		assertTrue(db.isConnected());
		assertTrue(db.sequenceExists("APP", "T4"));
		assertEquals(42, db.currentSequenceValue("APP", "T4"));
		// next adds 1 and returns the new value, which current then reports; after setting 7, the
		// next value is 8.
		assertEquals(43, db.nextSequenceValue("APP", "T4"));
		assertEquals(43, db.currentSequenceValue("APP", "T4"));
		assertTrue(db.setSequenceValue("APP", "T4", 7));
		assertEquals(8, db.nextSequenceValue("APP", "T4"));
		assertTrue(db.dropSequence("APP", "T4"));
		assertFalse(db.sequenceExists("APP", "T4"));
		// The override maps T4O to APP, so the schema argument T4_ABSENT is replaced and the
		// sequence lives in APP.
		db.setSchemaOverride("T4O", "APP");
		assertTrue(db.createSequence("T4_ABSENT", "T4O", 1));
		assertTrue(db.sequenceExists("T4_ABSENT", "T4O"));
		assertEquals(2, db.nextSequenceValue("T4_ABSENT", "T4O"));

		Connection c = db.connect(db.getConnectionUrl());
		JdbcUtil.execute(c, "create table T4_TAB (ID int primary key, B blob)");
		ResultSet rs = JdbcUtil.executeQuery(c, "select ID, B from T4_TAB", ResultSet.CONCUR_UPDATABLE);
		rs.moveToInsertRow();
		rs.updateInt(1, 1);
		// Bytes are written through updateBytes by column name and through updateBinaryStream by
		// index 2, then read back with getBytes by index and by name.
		db.updateBytes(rs, "B", new byte[] {1, 2, 3});
		rs.insertRow();
		rs.updateInt(1, 2);
		db.updateBinaryStream(rs, 2, new ByteArrayInputStream(new byte[] {9}));
		rs.insertRow();
		JdbcUtil.close(rs);
		rs = JdbcUtil.executeQuery(c, "select B from T4_TAB order by ID");
		rs.next();
		assertArrayEquals(new byte[] {1, 2, 3}, db.getBytes(rs, 1));
		rs.next();
		assertArrayEquals(new byte[] {9}, db.getBytes(rs, "B"));
		JdbcUtil.close(rs);
		c.close();
		assertTrue(e.stop());
	}
}

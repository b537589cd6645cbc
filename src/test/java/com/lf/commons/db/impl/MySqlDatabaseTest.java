/*
 * Checks the MariaDB connector against a server taken from system properties. It covers connect
 * result codes and password masking, and login with a password holding URL-reserved characters. It
 * checks that the query declared for the connector's type is picked. It also covers sequences
 * emulated as tables, schema and table metadata, the LOB helpers, and how getObject falls back
 * when the driver refuses a value.
 */
package com.lf.commons.db.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.lf.commons.core.Log;
import com.lf.commons.db.Dbs;
import com.lf.commons.db.DefaultDatabaseSupport;
import com.lf.commons.db.JdbcUtil;
import com.lf.commons.db.Queries;
import com.lf.commons.db.Query;
import com.lf.commons.db.meta.TableInfo;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class MySqlDatabaseTest {

	/**
	 * Two queries share the name q, and only the second is limited to MySQL.
	 */
	@Queries(queries = {@Query(name = "q", sql = "all"), @Query(name = "q", sql = "my", dbms = "MySQL")})
	static class Dao {
	}

	/**
	 * The user comes from mysql.user and defaults to root.
	 */
	static MySqlDatabase db(String password) {
		return db(System.getProperty("mysql.user", "root"), password);
	}

	static MySqlDatabase db(String user, String password) {
		return new MySqlDatabase(MySqlDatabase.createProperties(System.getProperty("mysql.host", "127.0.0.1"),
				Integer.getInteger("mysql.port", 3306), System.getProperty("mysql.database", "test"), "",
				user, password), new DefaultDatabaseSupport());
	}

	@Test
	void connectsRefusesWrongPasswordAndPicksQueriesOfItsType() throws Exception {
		MySqlDatabase db = db("");
		assertEquals(0, db.tryConnect(db.getConnectionUrl()));
		assertTrue(new DefaultDatabaseSupport().isAvailable(db(""), false, null, false));
		MySqlDatabase wrong = db("t3-wrong");
		// 2 is the code for a refused password, where 0 means connected.
		assertEquals(2, wrong.tryConnect(wrong.getConnectionUrl()));
		assertFalse(wrong.maskPassword(wrong.getConnectionUrl()).contains("t3-wrong"));
		// a password with characters that a url reserves logs in as it is
		JdbcUtil.execute(db.getConnection(null), "drop user if exists 't3amp'@'%'");
		JdbcUtil.execute(db.getConnection(null), "create user 't3amp'@'%' identified by 'a&b=c+d e'");
		JdbcUtil.execute(db.getConnection(null), "grant all on " + System.getProperty("mysql.database", "test") + ".* to 't3amp'@'%'");
		// The password holds &, =, + and a space; the 0 result shows it reaches the server as
		// given.
		MySqlDatabase amp = db("t3amp", "a&b=c+d e");
		assertEquals(0, amp.tryConnect(amp.getConnectionUrl()));
		// A MySQL connector gets the query limited to MySQL, and a null connector gets the
		// unrestricted one.
		assertEquals("my", Log.getQuery(Dao.class, "q", db));
		assertEquals("all", Log.getQuery(Dao.class, "q", null));
		// A name with no declared query gives null.
		assertNull(Log.getQuery(MySqlDatabase.class, "SEQUENCE_DROP", null));
	}

	@Test
	void sequencesAsAutoIncrementTables() {
		MySqlDatabase db = db("");
		String schema = System.getProperty("mysql.database", "test");
		// Dropped first, ignoring the result, so that a leftover from an earlier run cannot make
		// create fail.
		db.dropSequence(schema, "T3M");
		assertTrue(db.createSequence(schema, "T3M", 5));
		assertTrue(db.sequenceExists(schema, "T3M"));
		// Current starts at the given 5 and next returns 6; after setting 20, next returns 21.
		assertEquals(5, db.currentSequenceValue(schema, "T3M"));
		assertEquals(6, db.nextSequenceValue(schema, "T3M"));
		assertEquals(6, db.currentSequenceValue(schema, "T3M"));
		assertTrue(db.setSequenceValue(schema, "T3M", 20));
		assertEquals(21, db.nextSequenceValue(schema, "T3M"));
		assertTrue(db.dropSequence(schema, "T3M"));
		assertFalse(db.sequenceExists(schema, "T3M"));

		// The override maps T3MO to the test database, so the absent schema t3_absent passed in is
		// replaced.
		db.setSchemaOverride("T3MO", schema);
		db.dropSequence("t3_absent", "T3MO");
		assertTrue(db.createSequence("t3_absent", "T3MO", 1));
		assertTrue(db.sequenceExists("t3_absent", "T3MO"));
		assertEquals(2, db.nextSequenceValue("t3_absent", "T3MO"));
		assertTrue(db.dropSequence("t3_absent", "T3MO"));
	}

	@Test
	void catalogsTablesAndColumnHelpers() throws Exception {
		MySqlDatabase db = db("");
		String schema = System.getProperty("mysql.database", "test");
		assertEquals(0, db.tryConnect(db.getConnectionUrl()));
		Connection c = db.getConnection(schema);
		assertTrue(db.schemaExists(c, schema));
		assertFalse(db.schemaExists(c, "t3_absent"));

		JdbcUtil.execute(c, "drop table if exists t3m_tab, t3m_other");
		JdbcUtil.execute(c, "create table t3m_tab (id int primary key, b blob, c text)");
		JdbcUtil.execute(c, "create table t3m_other (id int)");
		// "t3m_.*" matches both tables, and naming t3m_other as the third argument leaves only
		// t3m_tab.
		Vector infos = db.getTableInfos(c, schema, "t3m_.*", "t3m_other", new String[] {"TABLE"});
		assertEquals(1, infos.size());
		TableInfo ti = (TableInfo) infos.get(0);
		assertEquals(schema, ti.getProperties().getProperty("TABLE_SCHEM"));
		assertEquals("id", ti.getPrimaryKeys().get(0).getProperty("COLUMN_NAME"));

		ResultSet rs = JdbcUtil.executeQuery(c, "select id, b, c from t3m_tab", ResultSet.CONCUR_UPDATABLE);
		rs.moveToInsertRow();
		rs.updateInt("id", 1);
		db.updateBytes(rs, "b", new byte[] {1, 2, 3});
		// updateChars writes a char array to the text column, and getChars reads it back as one.
		db.updateChars(rs, "c", "hello".toCharArray());
		rs.insertRow();
		rs.updateInt("id", 2);
		db.updateBinaryStream(rs, 2, new ByteArrayInputStream(new byte[] {9}));
		rs.insertRow();
		JdbcUtil.close(rs);

		rs = JdbcUtil.executeQuery(c, "select id, b, c from t3m_tab order by id");
		rs.next();
		assertArrayEquals(new byte[] {1, 2, 3}, db.getBytes(rs, 2));
		assertArrayEquals("hello".toCharArray(), db.getChars(rs, "c"));
		// getObject gives a String for text and, below, a byte[] for the blob.
		assertEquals("hello", db.getObject(rs, "c"));
		rs.next();
		assertArrayEquals(new byte[] {9}, (byte[]) db.getObject(rs, 2));
		JdbcUtil.close(rs);
	}

	@Test
	void getObjectFallsBackWhenTheDriverRefusesAValue() throws Exception {
		MySqlDatabase db = db("");
		// This driver parameter makes zero dates throw instead of reading as null, and the empty
		// sql_mode lets the server store '0000-00-00'.
		db.getProperties().setProperty("PARAM_DB_ADDITIONAL_PARAMS", "zeroDateTimeBehavior=EXCEPTION");
		StringBuilder warnings = new StringBuilder();
		// Collects messages logged under com.lf.commons; removed in finally so other tests keep
		// their handlers unchanged.
		Handler h = new Handler() {
			public void publish(LogRecord r) { warnings.append(r.getMessage()).append('\n'); }
			public void flush() { }
			public void close() { }
		};
		Logger.getLogger("com.lf.commons").addHandler(h);
		try (Connection c = db.connect(db.getConnectionUrl())) {
			Dbs.run(c, "set session sql_mode = ''", "drop table if exists t3m_zero", "create table t3m_zero (d date not null, n date)",
					"insert into t3m_zero values ('0000-00-00', '0000-00-00')");
			ResultSet rs = JdbcUtil.executeQuery(c, "select d, n from t3m_zero");
			assertTrue(rs.next());
			// The plain driver read throws, so each null below comes from the fallback in
			// db.getObject.
			assertThrows(SQLException.class, () -> rs.getObject(1));
			// NOT NULL: read again by its Java class (getDate, refused as well: null and a warning);
			// nullable: null without a read
			assertNull(db.getObject(rs, "d"));
			assertNull(db.getObject(rs, 2));
			assertTrue(warnings.toString().contains("Error while retrieving column d:"), warnings.toString());
			assertFalse(warnings.toString().contains("column n"), warnings.toString());
			JdbcUtil.close(rs);
			JdbcUtil.execute(c, "drop table t3m_zero");
		} finally {
			Logger.getLogger("com.lf.commons").removeHandler(h);
		}
	}
}

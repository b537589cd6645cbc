/*
 * Checks changelog helpers on PostgreSQL and MariaDB. It checks the SHA-1 tags made for bytes and
 * strings. It also writes insert, update and delete entries whose before and after rows are stored
 * as JSON in a SYSCHANGELOG table in its own schema. Row snapshots come from readRow on an
 * updatable result set, and the LOB column is recorded by its tag.
 */
package com.lf.commons.db.changelog;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.ColumnValueMapper;
import com.lf.commons.db.Dbs;
import com.lf.commons.db.JdbcUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ChangelogSupportTest {

	/**
	 * Lower-case hex of the SHA-1 digest, for comparison with the tags.
	 */
	static String sha1(byte[] b) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(b));
	}

	@Test
	void digestAndHashTags() throws Exception {
		byte[] b = {1, 2, (byte) 0xfe};
		// The tag form is "[SHA1=<hex>]"; a string is hashed over its UTF-8 bytes, two bytes for
		// "ä".
		assertEquals("[SHA1=" + sha1(b) + "]", ChangelogSupport.digestTag(b));
		assertEquals("[SHA1=" + sha1("ä".getBytes(StandardCharsets.UTF_8)) + "]", ChangelogSupport.hashTag("ä"));
		// Null gives the text "null" rather than a null reference.
		assertEquals("null", ChangelogSupport.digestTag(null));
		assertEquals("null", ChangelogSupport.hashTag(null));
	}

	@ParameterizedTest
	@ValueSource(strings = {"pg", "mysql"})
	void logsInsertUpdateAndDeleteAsJsonRows(String kind) throws Exception {
		AbstractDatabase db = Dbs.connect(kind);
		Connection c = db.getConnection(null);
		// MariaDB uses databases where PostgreSQL uses schemas, and only PostgreSQL needs cascade
		// to drop a schema that still has tables.
		String ts = Dbs.timestamp(kind), schema = kind.equals("pg") ? "schema" : "database";
		Dbs.run(c, "drop " + schema + " if exists t6cl" + (kind.equals("pg") ? " cascade" : ""), "create " + schema + " t6cl",
				"create table t6cl.SYSCHANGELOG (CL_ID int primary key, CL_TYPE char(1), CL_TABLE varchar(30), CL_ROWID int, CL_BEFORE text,"
						+ " CL_AFTER text, CL_CREATED " + ts + ", CL_CRUSER varchar(30), CL_CHANGED " + ts + ", CL_CHUSER varchar(30), CL_ROWSTATE char(1))",
				"create table t6cl.T6SRC (ID int primary key, NAME varchar(20), DATA " + Dbs.bytes(kind) + ")",
				"insert into t6cl.T6SRC values (7, 'a=b', null)");
		// The override places SYSCHANGELOG in t6cl. The sequence, taking schema, name and start
		// value 1, supplies the CL_ID values.
		db.setSchemaOverride("SYSCHANGELOG", "t6cl");
		assertTrue(db.createSequence("t6cl", "SYSCHANGELOG", 1));
		ResultSet rs = JdbcUtil.executeQuery(c, "select * from t6cl.T6SRC", ResultSet.CONCUR_UPDATABLE);
		assertTrue(rs.next());
		// Until PARAM_DB_CHANGELOG is "true", readRow returns null.
		assertNull(ChangelogSupport.readRow(rs, db, null));

		db.getProperties().setProperty("PARAM_DB_CHANGELOG", "true");
		// Taken before DATA is written, so this snapshot has no tag for DATA.
		ColumnValueMapper before = ChangelogSupport.readRow(rs, db, null);
		List tags = new ArrayList();
		assertTrue(new ColumnValueMapper().writeColumn(db, rs, "DATA", "0102", tags));
		rs.updateRow();
		// Given the tag list, this snapshot records DATA as its SHA-1 tag instead of the bytes.
		ColumnValueMapper after = ChangelogSupport.readRow(rs, db, tags);
		rs.close();
		assertTrue(ChangelogSupport.insertChangelog(db, "T6SRC", after, 7, "CL_"));
		assertTrue(ChangelogSupport.updateChangelog(db, "T6SRC", before, after, 7, "CL_"));
		assertTrue(ChangelogSupport.deleteChangelog(db, "T6SRC", after, null, "CL_"));
		// Each call without the needed snapshot returns false and writes nothing, so the table
		// ends with exactly three entries.
		assertFalse(ChangelogSupport.insertChangelog(db, "T6SRC", null, 7, "CL_"));
		assertFalse(ChangelogSupport.updateChangelog(db, "T6SRC", before, null, 7, "CL_"));
		assertFalse(ChangelogSupport.deleteChangelog(db, "T6SRC", null, 7, "CL_"));

		// the rows as JSON: values escaped as in properties files, the LOB as a tag
		String lob = "[Unknown LOB data]", tag = "[SHA1\\=" + sha1(new byte[]{1, 2}) + "]";
		// Each row holds the type, the row id, and the DATA of CL_BEFORE and CL_AFTER, where null
		// means the column is NULL. An insert has only an after row and a delete only a before
		// row.
		String[][] expected = {{"I", "7", null, tag}, {"U", "7", lob, tag}, {"D", null, tag, null}};
		rs = JdbcUtil.executeQuery(c, "select * from t6cl.SYSCHANGELOG order by CL_ID");
		for (String[] e : expected) {
			assertTrue(rs.next());
			assertEquals(e[0], rs.getString("CL_TYPE"));
			assertEquals("T6SRC", rs.getString("CL_TABLE"));
			assertEquals(e[1], rs.getString("CL_ROWID"));
			assertEquals(db.getCatalog(), rs.getString("CL_CRUSER"));
			// i = 2 checks the before JSON and i = 3 the after JSON, against the same indexes of
			// the expected row.
			for (int i = 2; i < 4; i++) {
				String json = rs.getString(i == 2 ? "CL_BEFORE" : "CL_AFTER");
				if (e[i] == null) {
					assertNull(json);
					continue;
				}
				JsonObject o = JsonParser.parseString(json).getAsJsonObject();
				assertEquals("7", o.get("ID").getAsString());
				assertEquals("a\\=b", o.get("NAME").getAsString());
				assertEquals(e[i], o.get("DATA").getAsString());
			}
		}
		assertFalse(rs.next());
		rs.close();
		JdbcUtil.execute(c, "drop " + schema + " t6cl" + (kind.equals("pg") ? " cascade" : ""));
	}
}

/*
 * Checks a column mapper against PostgreSQL and MariaDB. It writes text into an updatable result
 * set row and reads each column back as text, together with its Java class name and a null flag.
 * Each test creates table T6CVM with one row keyed 1 and writes through the mapper. It commits
 * with updateRow, reopens the row through row() to read the stored values, and drops the table at
 * the end. The second test overrides the connector's type mapping so that Short and BigInteger
 * columns are covered.
 */
package com.lf.commons.db;

import static org.junit.jupiter.api.Assertions.*;

import com.lf.commons.db.changelog.ChangelogSupport;
import com.lf.commons.db.postgresql.PostgreSqlDatabase;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ColumnValueMapperTest {

	/**
	 * Opens the single row of T6CVM as updatable and moves onto it. The tests call this again
	 * after updateRow so that reads see the stored values and not pending updates.
	 */
	static ResultSet row(Connection c) throws Exception {
		ResultSet rs = JdbcUtil.executeQuery(c, "select * from T6CVM", ResultSet.CONCUR_UPDATABLE);
		assertTrue(rs.next());
		return rs;
	}

	@ParameterizedTest
	@ValueSource(strings = {"pg", "mysql"})
	void writesAndReadsEachTypeAsText(String kind) throws Exception {
		AbstractDatabase db = Dbs.connect(kind);
		Connection c = db.getConnection(null);
		Dbs.run(c, "drop table if exists T6CVM", "create table T6CVM (ID int primary key, S varchar(20), N int, D date, TS "
				+ Dbs.timestamp(kind) + ", AMT decimal(10,2), B " + Dbs.bytes(kind) + ", C text)", "insert into T6CVM (ID) values (1)");
		// Pairs of column name and text. Each read must return exactly the written text, so
		// formats matter: the timestamp reads back with ".0", and AMT keeps two places from
		// decimal(10,2).
		String[][] values = {{"S", "a b"}, {"N", "42"}, {"D", "2024-02-29"}, {"TS", "2024-02-29 13:14:15.0"}, {"AMT", "12.50"},
				{"B", "00ff10"}, {"C", "long text"}};
		ColumnValueMapper m = new ColumnValueMapper();
		List tags = new ArrayList();
		ResultSet rs = row(c);
		for (String[] v : values) assertTrue(m.writeColumn(db, rs, v[0], v[1], tags), v[0]);
		rs.updateRow();
		rs.close();
		rs = row(c);
		for (String[] v : values) {
			// readColumn gives text, Java class name, and "true" or "false" for SQL NULL, in that
			// order.
			String[] read = m.readColumn(db, rs, v[0]);
			assertEquals(v[1], read[0], v[0]);
			assertEquals("false", read[2]);
		}
		assertEquals("java.lang.Integer", m.readColumn(db, rs, "N")[1]);
		// LOB writes give their tags: bytes always, text where the database reports it as a CLOB (MariaDB)
		assertEquals(Pair.of("B", ChangelogSupport.digestTag(HexFormat.of().parseHex("00ff10"))), tags.get(0));
		// Tags are added in write order, and B is written before C, so the byte tag is first on
		// both databases.
		assertEquals(kind.equals("pg") ? 1 : 2, tags.size());

		// NULL and the empty string, which is stored as one blank and read back as empty
		assertTrue(m.writeColumn(db, rs, "N", null, null));
		assertTrue(m.writeColumn(db, rs, "S", "", null));
		rs.updateRow();
		rs.close();
		rs = row(c);
		// NULL reads as empty text with the null flag "true", so only the third element tells NULL
		// apart from an empty value.
		assertArrayEquals(new String[]{"", "java.lang.Integer", "true"}, m.readColumn(db, rs, "N"));
		assertEquals(" ", rs.getString("S"));
		assertEquals("", m.readColumn(db, rs, "S")[0]);
		assertEquals("", db.getColumnValue(rs, "N"));
		// a text that is no value of the type, an unknown column and a name not in upper case fail
		assertFalse(m.writeColumn(db, rs, "N", "x", null));
		assertFalse(db.setColumnValue(rs, "NOPE", "1"));
		assertNull(m.readColumn(db, rs, "NOPE"));
		// "s" fails where "S" works, so column lookup depends on the upper-case name.
		assertNull(m.readColumn(db, rs, "s"));
		rs.close();
		JdbcUtil.execute(c, "drop table T6CVM");
	}

	@Test
	void writesAndReadsShortAndBigIntegerColumns() throws Exception {
		AbstractDatabase pg = Dbs.connect("pg");
		Connection c = pg.getConnection(null);
		Dbs.run(c, "drop table if exists T6CVM", "create table T6CVM (ID int primary key, SM smallint, BI bigint)", "insert into T6CVM (ID) values (1)");
		// a connector of the calling program that maps these column types to the registered Short and BigInteger
		AbstractDatabase db = new PostgreSqlDatabase(pg.getProperties(), null) {
			@Override
			public Class getJavaClass(int type, String name) {
				// SMALLINT maps to Short and BIGINT to BigInteger, and every other type keeps the
				// default mapping; the class name that readColumn reports follows this override.
				return type == Types.SMALLINT ? Short.class : type == Types.BIGINT ? java.math.BigInteger.class : super.getJavaClass(type, name);
			}
		};
		ColumnValueMapper m = new ColumnValueMapper();
		ResultSet rs = row(c);
		assertTrue(m.writeColumn(db, rs, "SM", "-7", null));
		assertTrue(m.writeColumn(db, rs, "BI", "12345678901234", null));
		rs.updateRow();
		rs.close();
		rs = row(c);
		assertArrayEquals(new String[]{"-7", "java.lang.Short", "false"}, m.readColumn(db, rs, "SM"));
		// 12345678901234 is beyond the int range of about 2.1 billion, so the value only survives
		// if it is kept as a BigInteger.
		assertArrayEquals(new String[]{"12345678901234", "java.math.BigInteger", "false"}, m.readColumn(db, rs, "BI"));
		rs.close();
		JdbcUtil.execute(c, "drop table T6CVM");
	}
}

/*
 * Checks that query annotations on a class are loaded as properties under two key modes, with
 * detail keys stored only when requested and only when they differ from defaults. Also checks
 * lookup of database types by their constant name.
 */
package com.lf.commons.db;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class QueryCatalogTest {

	/**
	 * Three queries: a plain one, one with every detail set, and one whose sql is a single space.
	 */
	@Queries(queries = {
		@Query(name = "all", sql = "SELECT * FROM T"),
		@Query(name = "upd", sql = "UPDATE T SET A=?", method = "executeUpdate", concurrency = "CONCUR_UPDATABLE",
			resultSetType = "TYPE_FORWARD_ONLY", test = false, dbms = "MYSQL", prepare = true, parameterValues = "1",
			replace = true, replacePatterns = "%T%", replaceValues = "T1"),
		@Query(name = "blank", sql = " ", method = "execute")
	})
	static class Dao {
	}

	@Test
	void loadsQueriesInBothPrefixModesWithDetails() {
		QueryPropertiesLoader loader = new QueryPropertiesLoader();
		// The count is 2 because the blank query's sql is not stored. Keys are bare query names,
		// and false leaves out every detail key.
		assertEquals(2, loader.loadQueryProperties(Dao.class, QueryPropertiesLoader.PREFIX_KEY_ONLY, false));
		assertEquals("SELECT * FROM T", loader.getProperty("all"));
		assertNull(loader.getProperty("upd.method"));

		// In class-name mode each key starts with the binary class name and a colon, as in
		// "com.lf.commons.db.QueryCatalogTest$Dao:upd".
		String p = Dao.class.getName() + ":";
		assertEquals(2, loader.loadQueryProperties(Dao.class, QueryPropertiesLoader.PREFIX_CLASS_NAME, true));
		assertEquals("UPDATE T SET A=?", loader.getProperty(p + "upd"));
		assertEquals("executeUpdate", loader.getProperty(p + "upd.method"));
		assertEquals("CONCUR_UPDATABLE", loader.getProperty(p + "upd.concurrency"));
		assertEquals("TYPE_FORWARD_ONLY", loader.getProperty(p + "upd.rstype"));
		// The flags test, prepare and replace are stored as Boolean objects, not text.
		assertEquals(false, loader.getProperty(p + "upd.test"));
		assertEquals("MYSQL", loader.getProperty(p + "upd.dbms"));
		assertEquals(true, loader.getProperty(p + "upd.prepare"));
		assertEquals("1", loader.getProperty(p + "upd.pvalues"));
		assertEquals(true, loader.getProperty(p + "upd.replace"));
		assertEquals("%T%", loader.getProperty(p + "upd.rpatterns"));
		assertEquals("T1", loader.getProperty(p + "upd.rvalues"));
		// defaults are not stored, a blank sql is not stored but its details are
		assertNull(loader.getProperty(p + "all.method"));
		assertNull(loader.getProperty(p + "blank"));
		assertEquals("execute", loader.getProperty(p + "blank.method"));
	}

	@Test
	void rejectsMissingClassAndUnknownPrefixMode() {
		QueryPropertiesLoader loader = new QueryPropertiesLoader();
		assertThrows(NullPointerException.class, () -> loader.loadQueryProperties(null, QueryPropertiesLoader.PREFIX_KEY_ONLY, false));
		// 3 matches neither mode this test uses and is rejected; a null class fails first with
		// NullPointerException.
		assertThrows(IllegalArgumentException.class, () -> loader.loadQueryProperties(Dao.class, 3, false));
	}

	@Test
	void databaseTypesByConstantName() {
		// Six database types are defined.
		assertEquals(6, DatabaseType.all().length);
		assertEquals("postgresql", DatabaseType.byName("POSTGRESQL").urlName);
		assertEquals("MariaDB", DatabaseType.byName("MARIADB").displayName);
		// byName matches the constant name exactly, so lower-case "mysql" throws
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> DatabaseType.byName("mysql"));
	}
}

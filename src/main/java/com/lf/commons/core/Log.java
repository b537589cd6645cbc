package com.lf.commons.core;

import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.Queries;
import com.lf.commons.db.Query;
import com.lf.commons.i18n.ConstructorTags;
import com.lf.commons.i18n.Tag;
import com.lf.commons.util.TextUtil;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Central logging of the library: plain lines, exceptions and numbered messages whose
 * templates are read from the resource <code>messages.properties</code> beside this class.
 */
public final class Log {

	private static final Logger LOGGER = Logger.getLogger("com.lf.commons");
	private static final Properties MESSAGES = new Properties();
	/** the texts of each registered class, by key */
	private static final Map<Class<?>, Map<String, String>> TEXTS = new HashMap<>();
	/** the library's own properties, such as help ids, read from <code>commons.properties</code> beside this class */
	private static final Properties PROPERTIES = new Properties();
	/** the viewers that also get the lines Log writes, by name */
	private static final Map<String, LogViewer> VIEWERS = new ConcurrentHashMap<>();

	static {
		// A missing resource leaves no templates and a read error is only logged, so class loading
		// never fails here; message() then writes just "id: ".
		try(InputStream in = Log.class.getResourceAsStream("messages.properties")) {
			if(in != null) MESSAGES.load(in);
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, "Message templates cannot be read", e);
		}
		try(InputStream in = Log.class.getResourceAsStream("commons.properties")) {
			if(in != null) PROPERTIES.load(in);
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, "Library properties cannot be read", e);
		}
	}

	private Log() {
	}

	/**
	 * Logs a line at the given level.
	 */
	public static void log(Level level, String text) {
		// Viewers get the line whatever the level, even when the logger's level filters it out.
		LOGGER.log(level, text);
		show(text);
	}

	/**
	 * Logs a throwable with its stack trace.
	 */
	public static void logException(Throwable t) {
		LOGGER.log(Level.WARNING, String.valueOf(t), t);
		show(String.valueOf(t));
	}

	/**
	 * Logs the numbered message <code>id</code>, replacing one pattern of its template by the value.
	 */
	public static void message(String id, Level level, String pattern, String value) {
		message(id, level, new String[]{pattern}, new String[]{value});
	}

	/**
	 * Logs the numbered message <code>id</code>, replacing each pattern of its template by the value at
	 * the same index.
	 */
	public static void message(String id, Level level, String[] patterns, String[] values) {
		// An unknown id gives an empty template. For example, the template "File {0} missing" with
		// pattern "{0}" and value "a.txt" gives "id: File a.txt missing".
		String text = MESSAGES.getProperty(id, "");
		// Stops at the shorter array, so extra patterns or values are ignored. Replacements run in
		// order, so a value holding a later pattern is replaced again.
		for(int i = 0; i < patterns.length && i < values.length; i++) {
			// A null value is written as "null".
			text = text.replace(patterns[i], String.valueOf(values[i]));
		}
		log(level, id + ": " + text);
	}

	/**
	 * Registers the texts that the {@link ConstructorTags} of a class declare.
	 *
	 * @param owner the object whose class declares them
	 * @param c the class that declares them
	 */
	public static synchronized void registerStrings(Object owner, Class<?> c) {
		// Only the first registration of a class reads its tags; later calls keep the cached
		// texts.
		if(TEXTS.containsKey(c)) return;
		Map<String, String> texts = new HashMap<>();
		for(Constructor<?> ctor : c.getDeclaredConstructors()) {
			ConstructorTags tags = ctor.getAnnotation(ConstructorTags.class);
			if(tags != null) {
				// A repeated key replaces the earlier text. getDeclaredConstructors has no fixed
				// order, so a key repeated across constructors has no fixed winner.
				for(Tag tag : tags.tags()) texts.put(tag.key(), tag.text());
			}
		}
		TEXTS.put(c, texts);
	}

	/**
	 * Returns the text of a key that a class declares in its {@link ConstructorTags}, or the key itself
	 * where it declares none.
	 */
	public static synchronized String getText(Class<?> c, String key) {
		// Registers on first use, so no earlier registerStrings call is needed. It holds the same
		// lock, as TEXTS is a plain HashMap.
		registerStrings(null, c);
		return TEXTS.get(c).getOrDefault(key, key);
	}

	/**
	 * Returns the sql of the {@link Query} of that name in the {@link Queries} of a class: where
	 * several share the name, the one whose <code>dbms</code> is the database's type, else the one for
	 * <code>ALL</code>; null when there is none.
	 */
	public static String getQuery(Class<?> c, String name, AbstractDatabase db) {
		Queries queries = c.getAnnotation(Queries.class);
		String sql = null;
		if(queries == null) return null;
		for(Query q : queries.queries()) {
			if(!q.name().equals(name)) continue;
			// A query for the database's type is returned at once. An ALL query is only kept as
			// the fallback, and a later one replaces an earlier one. With db null, only ALL
			// queries are found.
			if(db != null && q.dbms().equals(db.getDbType())) return q.sql();
			if("ALL".equals(q.dbms())) sql = q.sql();
		}
		return sql;
	}

	/**
	 * Returns a property of the library, such as a help id, or null where it has none.
	 */
	public static String getProperty(String key) {
		return PROPERTIES.getProperty(key);
	}

	/**
	 * Registers a viewer under a name, in place of one registered under that name before; while
	 * registered, it also gets each line that Log writes.
	 */
	public static synchronized void registerLogViewer(String name, LogViewer viewer) {
		// The concurrent map takes no null name or viewer.
		VIEWERS.put(name, viewer);
	}

	/** Passes a line that Log writes, at any level, to the registered viewers. */
	private static void show(String line) {
		// Iterating the concurrent map needs no lock, so a viewer registered during a write does
		// not break the loop.
		for(LogViewer v : VIEWERS.values()) v.addText(line + TextUtil.LINE_END);
	}
}

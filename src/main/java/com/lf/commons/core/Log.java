package com.lf.commons.core;

import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Central logging of the library: plain lines, exceptions and numbered messages whose
 * templates are read from the resource <code>messages.properties</code> beside this class.
 */
public final class Log {

	private static final Logger LOGGER = Logger.getLogger("com.lf.commons");
	private static final Properties MESSAGES = new Properties();

	static {
		try(InputStream in = Log.class.getResourceAsStream("messages.properties")) {
			if(in != null) MESSAGES.load(in);
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, "Message templates cannot be read", e);
		}
	}

	private Log() {
	}

	/**
	 * Logs a line at the given level.
	 */
	public static void log(Level level, String text) {
		LOGGER.log(level, text);
	}

	/**
	 * Logs a throwable with its stack trace.
	 */
	public static void logException(Throwable t) {
		LOGGER.log(Level.WARNING, String.valueOf(t), t);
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
		String text = MESSAGES.getProperty(id, "");
		for(int i = 0; i < patterns.length && i < values.length; i++) {
			text = text.replace(patterns[i], String.valueOf(values[i]));
		}
		log(level, id + ": " + text);
	}
}

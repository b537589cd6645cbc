package com.lf.commons.text;

/**
 * Escapes text as Java properties files do: backslash, tab, newline, carriage return, form feed and
 * the characters <code>= : # !</code> are written with a backslash.
 */
public final class TextEscaper {

	private TextEscaper() {
	}

	/** Escapes the text (null stays null); spaces and non-ASCII characters are kept. */
	public static String escape(String text) {
		return escape(text, false, false);
	}

	/**
	 * Escapes the text (null stays null) and writes characters outside 0x20-0x7e as <code>\\uXXXX</code>.
	 *
	 * @param escapeSpace true to write spaces as <code>\\ </code>
	 */
	public static String escapeUnicode(String text, boolean escapeSpace) {
		return escape(text, escapeSpace, true);
	}

	private static String escape(String text, boolean escapeSpace, boolean unicode) {
		if (text == null) return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
				case ' ': sb.append(escapeSpace ? "\\ " : " "); break;
				case '\t': sb.append("\\t"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\f': sb.append("\\f"); break;
				// The backslash itself is escaped so that it cannot be read as the start of an
				// escape.
				case '\\': case '=': case ':': case '#': case '!': sb.append('\\').append(c); break;
				default:
					if (unicode && (c < 0x20 || c > 0x7e)) sb.append(String.format("\\u%04X", (int) c));
					else sb.append(c);
			}
		}
		return sb.toString();
	}
}

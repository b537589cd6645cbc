package com.lf.commons.util;

import org.apache.commons.lang3.StringUtils;

/**
 * Helpers for strings and string buffers.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * Replaces the first occurrence of a text in a buffer.
	 */
	public static void replace(StringBuffer sb, String search, String replacement) {
		int i = sb.indexOf(search);
		if(i >= 0) sb.replace(i, i + search.length(), replacement);
	}

	/**
	 * True when the whole text matches the regular expression.
	 */
	public static boolean matches(String text, String pattern) {
		return text != null && text.matches(pattern);
	}

	/**
	 * True when the text is null, empty or only white space.
	 */
	public static boolean isBlank(String text) {
		return StringUtils.isBlank(text);
	}
}

package com.lf.commons.util;

import org.apache.commons.lang3.StringUtils;

/**
 * Helpers for strings and string buffers.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * Formats rows of cells as a text table, each column as wide as its widest cell plus the gap,
	 * each row ended by the line separator (the system's when null).
	 */
	public static String formatTable(Object[][] rows, int gap, String lineSeparator) {
		String eol = lineSeparator != null ? lineSeparator : System.lineSeparator();
		int[] widths = new int[0];
		for (Object[] row : rows) {
			// Rows may differ in length, and the widths grow to fit the longest row.
			if (row.length > widths.length) {
				widths = java.util.Arrays.copyOf(widths, row.length);
			}
			for (int i = 0; i < row.length; i++) {
				// A null cell prints as "null", which is four characters wide.
				widths[i] = Math.max(widths[i], String.valueOf(row[i]).length());
			}
		}
		StringBuilder sb = new StringBuilder();
		for (Object[] row : rows) {
			for (int i = 0; i < row.length; i++) {
				String cell = String.valueOf(row[i]);
				sb.append(cell);
				if (i < row.length - 1) {
					// The last cell gets no padding. For example, rows {a, bbb} and {cc, d} with
					// gap 1 give widths 2 and 3, and the first line is "a  bbb".
					sb.append(" ".repeat(widths[i] - cell.length() + gap));
				}
			}
			sb.append(eol);
		}
		return sb.toString();
	}

	/**
	 * Replaces the first occurrence of a text in a buffer; a null or absent text leaves it unchanged.
	 */
	public static void replace(StringBuffer sb, String search, String replacement) {
		// An empty search text matches at 0, so the replacement is put in front.
		int i = search == null ? -1 : sb.indexOf(search);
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

	/**
	 * Returns the first part of the text that the regular expression matches, or null when none does.
	 */
	public static String find(String text, String regex) {
		// The pattern is compiled again on every call.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex).matcher(text);
		return m.find() ? m.group() : null;
	}
}

package com.lf.commons.util;

/**
 * Constants for texts.
 */
public final class TextUtil {

	private TextUtil() {
	}

	/** the end of a line in texts shown by Swing components */
	public static final String LINE_END = "\n";
}

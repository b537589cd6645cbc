package com.lf.commons.util;

/**
 * Helpers for strings and string buffers.
 */
public final class StringUtil {

	private StringUtil() {
	}
}

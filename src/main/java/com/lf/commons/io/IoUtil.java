package com.lf.commons.io;

/**
 * Helpers for streams, readers and files.
 */
public final class IoUtil {

	private IoUtil() {
	}
}

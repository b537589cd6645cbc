package com.lf.commons.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.apache.commons.io.IOUtils;

/**
 * Helpers for streams, readers and files.
 */
public final class IoUtil {

	private IoUtil() {
	}

	/**
	 * Reads a stream to its end.
	 */
	public static byte[] readBytes(InputStream in) throws IOException {
		return IOUtils.toByteArray(in);
	}

	/**
	 * Reads a reader to its end.
	 */
	public static char[] readChars(Reader in) throws IOException {
		return IOUtils.toCharArray(in);
	}
}

package com.lf.commons.io;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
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

	private static Path norm(File f) {
		// Normalizing is lexical, so "a/../b" becomes "b", but symbolic links are not followed.
		return f.getAbsoluteFile().toPath().normalize();
	}

	/**
	 * Tells whether child lies below parent, at any depth.
	 */
	public static boolean isChildOf(File child, File parent) {
		Path c = norm(child), p = norm(parent);
		// Whole name elements are compared, so /a/bc is not below /a/b; a path is not its own
		// child.
		return !c.equals(p) && c.startsWith(p);
	}

	/**
	 * Tells whether two files name the same path once made absolute and normalized.
	 */
	public static boolean isSameFile(File a, File b) {
		return norm(a).equals(norm(b));
	}

	/**
	 * The folders above a path, the nearest first and the root last.
	 */
	public static Vector<File> splitPath(String path) {
		Vector<File> parents = new Vector<>();
		// "/x/y/z" gives /x/y, /x and /; a relative "a/b" gives only "a".
		for(File f = new File(path).getParentFile(); f != null; f = f.getParentFile()) {
			parents.addElement(f);
		}
		return parents;
	}

	/**
	 * The roots without null entries, duplicates and, unless asked for, hidden files.
	 *
	 * @param showHidden true to keep hidden files
	 */
	public static File[] filterRoots(File[] roots, boolean showHidden) {
		List<File> kept = new ArrayList<>();
		for(File f : roots) {
			// Duplicates are found by File.equals, which compares path text.
			if(f != null && !kept.contains(f) && (showHidden || !f.isHidden())) kept.add(f);
		}
		return kept.toArray(new File[0]);
	}

	/**
	 * The entries of a folder, or null when it cannot be read.
	 */
	public static File[] listChildren(File dir) {
		return dir.listFiles();
	}

	/**
	 * Reads a stream to its end.
	 */
	public static byte[] readBytes(InputStream in) throws IOException {
		// The stream is read to its end but is not closed here.
		return IOUtils.toByteArray(in);
	}

	/**
	 * Reads a reader to its end.
	 */
	public static char[] readChars(Reader in) throws IOException {
		return IOUtils.toCharArray(in);
	}
}

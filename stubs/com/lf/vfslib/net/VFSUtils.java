/*
 * Stand-in: a small working replacement, written for this library, for the VFS helper class its
 * combos import, on commons-vfs2.
 */
package com.lf.vfslib.net;

import java.util.Vector;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

/**
 * Helpers for VFS files.
 */
public final class VFSUtils {

	private VFSUtils() {
	}

	/**
	 * @param refresh true to drop cached state first
	 * @return false also when the file cannot be read
	 */
	public static boolean isDirectory(FileObject file, boolean refresh) {
		try {
			if(refresh) file.refresh();
			return file.isFolder();
		} catch(FileSystemException e) {
			return false;
		}
	}

	/**
	 * @param refresh true to drop cached state first
	 * @return false also when the file cannot be read
	 */
	public static boolean exists(FileObject file, boolean refresh) {
		try {
			if(refresh) file.refresh();
			return file.exists();
		} catch(FileSystemException e) {
			return false;
		}
	}

	/**
	 * The file's URI for display, its password replaced by the mask.
	 *
	 * @param mask the text shown for a password, null for <code>***</code>
	 */
	public static String getDisplayURIObfuscated(FileObject file, String mask) {
		String m = (mask == null) ? "***" : mask;
		return file.getName().getURI().replaceFirst("^([^:/]+://[^:/@]*:)[^@/]*@", "$1" + m.replace("$", "\\$") + "@");
	}

	/**
	 * Tells whether child lies below parent, at any depth.
	 */
	public static boolean isChildOf(FileObject child, FileObject parent) {
		return parent.getName().isDescendent(child.getName());
	}

	/**
	 * Tells whether parent lies above child, at any depth.
	 */
	public static boolean isParentOf(FileObject parent, FileObject child) {
		return isChildOf(child, parent);
	}

	/**
	 * The folders above a file, the nearest first and the root last.
	 */
	public static Vector getParents(FileObject file) throws FileSystemException {
		Vector parents = new Vector();
		for(FileObject p = file.getParent(); p != null; p = p.getParent()) {
			parents.addElement(p);
		}
		return parents;
	}
}

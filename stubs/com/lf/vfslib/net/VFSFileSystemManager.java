/*
 * Stand-in: a small working replacement, written for this library, for the VFS file system manager
 * its combos import. It resolves URIs with the commons-vfs2 standard manager.
 */
package com.lf.vfslib.net;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.VFS;

/**
 * Resolves the files of a connection.
 */
public class VFSFileSystemManager {

	/**
	 * @param uri the file's URI
	 * @param connection the connection it belongs to (the stand-in needs no options from it)
	 */
	public FileObject resolveFile(String uri, VFSConnection connection) throws FileSystemException {
		return VFS.getManager().resolveFile(uri);
	}
}

/*
 * Stand-in: a small working replacement, written for this library, for the VFS connection class
 * its combos import. It holds a base URI and resolves files through commons-vfs2.
 */
package com.lf.vfslib.net;

/**
 * A connection to a VFS location, given by its URI.
 */
public class VFSConnection {

	private final String uri;
	private final VFSFileSystemManager manager = new VFSFileSystemManager();

	/**
	 * @param uri the location, e.g. <code>file:///home/user</code>
	 */
	public VFSConnection(String uri) {
		this.uri = uri;
	}

	public VFSFileSystemManager getFileSystemManager() {
		return manager;
	}

	/**
	 * The connection's URI with the initial path and then the directory path appended; null parts
	 * are left out.
	 */
	public String getURI(String initialPath, String directoryPath) {
		StringBuilder sb = new StringBuilder(uri);
		for(String p : new String[]{initialPath, directoryPath}) {
			if(p == null || p.isEmpty()) continue;
			if(sb.charAt(sb.length() - 1) != '/' && !p.startsWith("/")) sb.append('/');
			sb.append(p);
		}
		return sb.toString();
	}
}

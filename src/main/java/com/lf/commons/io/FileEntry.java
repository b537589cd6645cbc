package com.lf.commons.io;

/**
 * An entry of an editor's file list.
 */
public class FileEntry
{
	private final FileRef file;

	public FileEntry(FileRef file)
	{
		// The file is kept as given, with no null check.
		this.file = file;
	}

	public FileRef getFile()
	{
		return file;
	}
}

/*
 * Wraps a java.io.File to edit and gives back the file and its last name element.
 */
package com.lf.commons.io;

import java.io.File;

/**
 * A file to edit.
 */
public class FileRef
{
	private final File file;

	public FileRef(File file)
	{
		this.file = file;
	}

	public File getFile()
	{
		return file;
	}

	public String getName()
	{
		return file.getName();
	}
}

/*
 * Declares the contract for a file editor: opening a FileRef as an EditorDocument, tracking a
 * modified flag with save and close checks, giving a name, title and icon, holding FileEntry items
 * with one current, and notifying EditorListener objects.
 */
package com.lf.commons.editor;

import com.lf.commons.io.FileEntry;
import com.lf.commons.io.FileRef;
import com.lf.commons.ui.EditorDocument;
import com.lf.commons.ui.EditorOptions;

import java.awt.Component;
import java.io.InputStream;

import javax.swing.Icon;

public interface Editor 
{
	public abstract EditorDocument openFile(FileRef file, boolean readOnly);
	public abstract boolean isEditable();
	public abstract FileRef getFile();
	public abstract InputStream getInputStream();
	public abstract Component getComponent();

	public abstract void setOptions(EditorOptions options);
	
	public abstract boolean isModified();
	public abstract void save();
	public abstract boolean canClose();
	public abstract void setModified(boolean modified);
	
	public abstract String getName();
	public abstract String getTitle();
	public abstract Icon getIcon();
	
	public abstract void setFiles(FileEntry[] files, FileEntry current);
	public abstract FileEntry[] getFiles();
	public abstract FileEntry getCurrentFile();
	public abstract void refresh();
	public abstract EditorDocument getDocument();
	/**
	 * EditorRegistry.findEditor asks each registered editor this, then returns a new instance of
	 * that editor's class instead of the registered object.
	 */
	public abstract boolean canOpen(FileRef file);
	
	public abstract void addEditorListener(EditorListener listener);
	public abstract void removeEditorListener(EditorListener listener);
	
	public abstract String getEditorId();
	
}

package com.lf.commons.editor;

public interface EditorListener
{
	/**
	 * Event id passed to editorChanged() when the editor has changed.
	 */
	public static final int CHANGED = 1;
	
	/**
	 * event carries an id such as CHANGED.
	 */
	public void editorChanged(Editor editor, int event);
}

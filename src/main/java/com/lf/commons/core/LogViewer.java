package com.lf.commons.core;

/**
 * Shows lines of text; registered with {@link Log#registerLogViewer}, it also gets the lines Log writes.
 */
public interface LogViewer {

	/** Adds text (ended by a line end where it is a whole line). */
	void addText(String text);
}

package com.lf.commons.db.update;

import java.util.Vector;

/**
 * The steps of a database update, in the order they were run.
 */
public class UpdateLog {

	/**
	 * Each Vector call is synchronized, so steps can be added from several threads.
	 */
	private final Vector<UpdateLogEntry> entries = new Vector<>();

	/**
	 * Records a step.
	 */
	public void addEntry(UpdateLogEntry entry) {
		entries.addElement(entry);
	}

	/**
	 * Returns the steps recorded so far, as a copy.
	 */
	public Vector getEntries() {
		// Callers get a copy, so changing it leaves the log unchanged.
		return new Vector<>(entries);
	}
}

package com.lf.commons.db;

/**
 * Starts, stops and maintains the engine of an embedded database.
 */
public interface DatabaseEngine {

	/** the class name of the connector the engine serves */
	String getDriverClassName();

	/** true when a connection to the database can be made */
	boolean testConnection();

	/** Starts the engine (creating the database where asked); true when it can then be connected. */
	boolean start();

	/** Shuts the database down; true on success. */
	boolean stop();

	/** Writes a checkpoint of the database; true on success. */
	boolean checkpoint();

	/** Freezes the database, so that its files can be copied; true on success. */
	boolean freeze();

	/** Ends a {@link #freeze()}; true on success. */
	boolean unfreeze();

	/** Sets the password of a user of the database; true on success. */
	boolean setUserPassword(String username, String password);
}

package com.lf.commons.db.update;

import java.util.Properties;

/**
 * Properties of a database schema, as a database support loads them.
 */
public class SchemaProps extends Properties {

	/**
	 * Properties is serializable, so the subclass declares its own version id.
	 */
	private static final long serialVersionUID = 1L;
}

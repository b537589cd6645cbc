/*
 * Keeps a java.sql.Timestamp as its toString text and trims the input before Timestamp.valueOf
 * parses it.
 */
package com.lf.commons.settings.types;

import com.lf.commons.settings.DataType;

import java.sql.Timestamp;

/**
 * A timestamp as <code>yyyy-mm-dd hh:mm:ss[.f...]</code>.
 */
public class TimestampType extends DataType {
	public TimestampType() {
		super(Timestamp.class, String::valueOf, s -> Timestamp.valueOf(s.trim()));
	}
}

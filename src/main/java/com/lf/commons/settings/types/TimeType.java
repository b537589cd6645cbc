/*
 * Keeps a java.sql.Time as hh:mm:ss text and trims white space before parsing it.
 */
package com.lf.commons.settings.types;

import com.lf.commons.settings.DataType;

import java.sql.Time;

/**
 * A time as <code>hh:mm:ss</code>.
 */
public class TimeType extends DataType {
	public TimeType() {
		super(Time.class, String::valueOf, s -> Time.valueOf(s.trim()));
	}
}

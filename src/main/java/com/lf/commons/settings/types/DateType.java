/*
 * Keeps a java.sql.Date as yyyy-mm-dd text and trims the text before parsing it.
 */
package com.lf.commons.settings.types;

import com.lf.commons.settings.DataType;

import java.sql.Date;

/**
 * A date as <code>yyyy-mm-dd</code>.
 */
public class DateType extends DataType {
	public DateType() {
		super(Date.class, String::valueOf, s -> Date.valueOf(s.trim()));
	}
}

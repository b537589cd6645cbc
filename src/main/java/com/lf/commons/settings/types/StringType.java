package com.lf.commons.settings.types;

import com.lf.commons.settings.DataType;

/**
 * Text kept as it is.
 */
public class StringType extends DataType {
	public StringType() {
		// The text is not trimmed, and null stays null both ways.
		super(String.class, v -> (String) v, s -> s);
	}
}

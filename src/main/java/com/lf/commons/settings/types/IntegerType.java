package com.lf.commons.settings.types;

import com.lf.commons.settings.DataType;

/**
 * An int as decimal text.
 */
public class IntegerType extends DataType {
	public IntegerType() {
		// This throws NumberFormatException for non-digits or values beyond the int range.
		super(Integer.class, String::valueOf, s -> Integer.valueOf(s.trim()));
	}
}

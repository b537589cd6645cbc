package com.lf.commons.settings.types;

import com.lf.commons.settings.DataType;

/**
 * A short as decimal text.
 */
public class ShortType extends DataType {
	public ShortType() {
		// This throws NumberFormatException for values outside -32768..32767.
		super(Short.class, String::valueOf, s -> Short.valueOf(s.trim()));
	}
}

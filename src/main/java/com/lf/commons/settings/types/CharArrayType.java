package com.lf.commons.settings.types;

import com.lf.commons.settings.DataType;

/**
 * Characters as the text they make.
 */
public class CharArrayType extends DataType {
	public CharArrayType() {
		// Unlike the other types, this one does not trim the text.
		super(char[].class, v -> new String((char[]) v), String::toCharArray);
	}
}

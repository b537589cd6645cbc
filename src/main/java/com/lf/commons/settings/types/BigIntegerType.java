package com.lf.commons.settings.types;

import com.lf.commons.settings.DataType;

import java.math.BigInteger;

/**
 * A big integer as decimal text.
 */
public class BigIntegerType extends DataType {
	public BigIntegerType() {
		// White space around the text is trimmed before parsing.
		super(BigInteger.class, String::valueOf, s -> new BigInteger(s.trim()));
	}
}

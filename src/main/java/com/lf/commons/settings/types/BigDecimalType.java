package com.lf.commons.settings.types;

import com.lf.commons.settings.DataType;

import java.math.BigDecimal;

/**
 * A decimal as plain text (no exponent).
 */
public class BigDecimalType extends DataType {
	public BigDecimalType() {
		// toPlainString avoids the exponent, so 1E+3 is written as "1000".
		super(BigDecimal.class, v -> ((BigDecimal) v).toPlainString(), s -> new BigDecimal(s.trim()));
	}
}

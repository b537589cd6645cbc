package com.lf.commons.settings.types;

import com.lf.commons.settings.DataType;

import java.util.HexFormat;

/**
 * Bytes as lower-case hex digits, two per byte.
 */
public class ByteArrayType extends DataType {
	public ByteArrayType() {
		// {0x0A, (byte) 0xFF} gives "0aff"; an odd number of digits throws
		// IllegalArgumentException.
		super(byte[].class, v -> HexFormat.of().formatHex((byte[]) v), s -> HexFormat.of().parseHex(s.trim()));
	}
}

package com.lf.commons.hex;

/**
 * Hexadecimal text of bytes.
 */
public final class Hex {

	private Hex() {
	}

	/** the two hex digits of a byte, upper or lower case */
	public static String toHex(byte b, boolean upper) {
		// Masking gives 0..255, so the byte -1 becomes "ff" or "FF".
		return String.format(upper ? "%02X" : "%02x", b & 0xff);
	}
}

package com.lf.commons.vfs;

/**
 * Helpers that format names and locations and collect components for the Swing parts.
 */
public final class LocationFormatter {

	private LocationFormatter() {
	}

	/**
	 * Returns the name of a dock location: top (1), left (2), bottom (3), right (4), else the number.
	 */
	public static String format(int location) {
		switch (location) {
			case 1: return "top";
			case 2: return "left";
			case 3: return "bottom";
			case 4: return "right";
			default: return String.valueOf(location);
		}
	}
}

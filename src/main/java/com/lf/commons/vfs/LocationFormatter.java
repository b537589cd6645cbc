package com.lf.commons.vfs;

/**
 * Helpers that format names and locations and collect components for the Swing parts.
 */
public final class LocationFormatter {

	private LocationFormatter() {
	}
}

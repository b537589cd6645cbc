package com.lf.commons.util;

/**
 * Helpers for listeners, their callers and windows.
 */
public final class ListenerUtils {

	private ListenerUtils() {
	}
}

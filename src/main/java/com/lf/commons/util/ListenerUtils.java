package com.lf.commons.util;

/**
 * Helpers for listeners, their callers and windows.
 */
public final class ListenerUtils {

	private ListenerUtils() {
	}

	/**
	 * Returns a copy of the array, of the same component type, with the element appended.
	 */
	public static <T> T[] appendElement(T[] array, T element) {
		T[] result = java.util.Arrays.copyOf(array, array.length + 1);
		result[array.length] = element;
		return result;
	}
}

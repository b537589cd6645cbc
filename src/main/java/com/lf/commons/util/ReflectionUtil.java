package com.lf.commons.util;

import java.lang.reflect.Field;

/**
 * Reflection helpers.
 */
public final class ReflectionUtil {

	private ReflectionUtil() {
	}

	/**
	 * Returns the value of a field of an object, declared in its class or a superclass, whatever its access.
	 */
	public static Object getFieldValue(Object target, String fieldName) throws ReflectiveOperationException {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				// getDeclaredField sees only fields declared in c itself; when a subclass hides a
				// field, the nearest class wins.
				Field f = c.getDeclaredField(fieldName);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(fieldName);
	}
}

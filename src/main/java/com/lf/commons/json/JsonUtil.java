package com.lf.commons.json;

import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;

/**
 * JSON helpers over gson.
 */
public final class JsonUtil {

	private JsonUtil() {
	}

	/**
	 * Returns the JSON text of an object, written by the adapter given for its type; null values are
	 * kept and no HTML characters are escaped.
	 */
	public static <T> String toJson(T object, Class<T> type, TypeAdapter<T> adapter) {
		// Passing the type rather than object.getClass() makes the adapter apply even to a
		// subclass instance. A new Gson is built on every call.
		return new GsonBuilder().registerTypeAdapter(type, adapter).serializeNulls().disableHtmlEscaping()
				.create().toJson(object, type);
	}
}

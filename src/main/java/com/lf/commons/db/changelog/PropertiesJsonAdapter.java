/*
 * Turns a ColumnValueMapper into a flat JSON object of its name/value pairs;
 * ChangelogSupport.toJson passes it to JsonUtil for each logged row. write hands each row to
 * writeProperties, which escapes names and values according to the mapper's encoding and orders
 * them by name when the mapper is sorted.
 */
package com.lf.commons.db.changelog;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.lf.commons.db.ColumnValueMapper;
import com.lf.commons.text.TextEscaper;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * JSON adapter for {@link com.lf.commons.db.ColumnValueMapper}.
 *
 */
public class PropertiesJsonAdapter extends TypeAdapter<ColumnValueMapper> {

	public void writeProperties(final JsonWriter writer, final ColumnValueMapper properties) throws IOException {
		// This is an exact, case-sensitive match on the encoding name; any other encoding uses
		// plain TextEscaper.escape for both names and values.
		final boolean unicode_escapes = properties.getEncoding().equals("ISO-8859-1 Unicode Escapes");
		writer.beginObject();
		if (properties.isSorted()) {
			// Collect and sort property names.
			final Vector<String> names = new Vector<String>(0);
			final Enumeration<?> keys = properties.getValues().keys();
			while (keys.hasMoreElements()) {
				names.addElement((String) keys.nextElement());
			}
			// Natural String order is case-sensitive, so the keys "b", "A" and "a" are written as
			// "A", "a", "b".
			Collections.sort(names);
			// Write sorted property name/value pairs to JSON.
			final int size = names.size();
			for (int i = 0; i < size; i++) {
				final String name = names.elementAt(i);
				// Each value is cast to String, so the mapper must hold only String values when it
				// is written.
				final String value = (String) properties.getValues().get(name);

				writer.name(unicode_escapes ? TextEscaper.escapeUnicode(name, true) : TextEscaper.escape(name));
				writer.value(unicode_escapes ? TextEscaper.escapeUnicode(value, false) : TextEscaper.escape(value));
			}
			// Cleanup our collection of property names.
			names.removeAllElements();
		} else {
			// Write name/value pairs in arbitrary order to JSON.
			final Enumeration<?> keys = properties.getValues().keys();
			// Without sorting, pairs follow the key enumeration order of the value table, which
			// this code does not fix.
			while (keys.hasMoreElements()) {
				final String name = (String) keys.nextElement();
				final String value = (String) properties.getValues().get(name);

				writer.name(unicode_escapes ? TextEscaper.escapeUnicode(name, true) : TextEscaper.escape(name));
				writer.value(unicode_escapes ? TextEscaper.escapeUnicode(value, false) : TextEscaper.escape(value));
			}
		}
		writer.endObject();
	}

	public ColumnValueMapper parse(final JsonReader reader) {
		return null;
	}

	@Override
	public ColumnValueMapper read(final JsonReader input) throws IOException {
		return parse(input);
	}

	@Override
	public void write(final JsonWriter output, final ColumnValueMapper value) throws IOException {
		writeProperties(output, value);
	}
}

package com.lf.commons.settings;

import java.util.function.Function;

/**
 * A Java type whose values are kept as text: {@link #format(Object)} gives the text of a value,
 * {@link #parse(String)} the value of a text.
 */
public class DataType {
	private final Class type;
	private final Function<Object, String> formatter;
	private final Function<String, Object> parser;

	/**
	 * The functions are applied as given, so null values and texts reach them without a check.
	 */
	protected DataType(Class type, Function<Object, String> formatter, Function<String, Object> parser) {
		this.type = type;
		this.formatter = formatter;
		this.parser = parser;
	}

	/** the Java class of the values */
	public Class getType() {
		return type;
	}

	/** the text of a value */
	public String format(Object value) {
		return formatter.apply(value);
	}

	/** the value of a text; throws (e.g. NumberFormatException) when the text is no such value */
	public Object parse(String text) {
		return parser.apply(text);
	}
}

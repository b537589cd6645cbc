package com.lf.commons.gui.combo;

/**
 * An item of a combo box: a value shown as a text.
 */
public class ComboItem {
	private final Object value;
	private final String text;

	public ComboItem(Object value, String text) {
		this.value = value;
		this.text = text;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		// The default combo renderer shows this text, not the value.
		return text;
	}
}

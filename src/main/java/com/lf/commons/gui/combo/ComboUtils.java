package com.lf.commons.gui.combo;

import javax.swing.JComboBox;

/**
 * Helpers for combo boxes of {@link ComboItem}s.
 */
public final class ComboUtils {

	private ComboUtils() {
	}

	/**
	 * Returns the first item of the combo whose value, as text, equals the given text; null when none does.
	 */
	public static ComboItem findItem(JComboBox combo, String value) {
		for (int i = 0; i < combo.getItemCount(); i++) {
			Object o = combo.getItemAt(i);
			// A null value compares as "null"; items that are not ComboItems are skipped.
			if (o instanceof ComboItem && String.valueOf(((ComboItem) o).getValue()).equals(value)) return (ComboItem) o;
		}
		return null;
	}
}

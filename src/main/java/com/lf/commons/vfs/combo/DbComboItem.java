package com.lf.commons.vfs.combo;

import com.lf.commons.db.DatabaseInfo;

/**
 * One item of a database combo: the {@link DatabaseInfo} entry it stands for and the text shown
 * for it.
 */
public class DbComboItem {

	/** the entry, null for an item that wraps none (a hint) */
	private final DatabaseInfo entry;
	/** the text shown */
	private final String text;

	/**
	 * Makes the item of an entry.
	 *
	 * @param entry the entry
	 * @param text the text shown for it
	 */
	public DbComboItem(DatabaseInfo entry, String text) {
		this.entry = entry;
		this.text = text;
	}

	/**
	 * Makes an item that wraps no entry, such as a hint.
	 *
	 * @param key not kept: the item wraps no entry whatever the key
	 * @param text the text shown
	 */
	public DbComboItem(String key, String text) {
		this((DatabaseInfo) null, text);
	}

	/**
	 * Makes the empty item: it wraps the given blank entry and shows no text.
	 *
	 * @param entry the blank entry
	 */
	public static DbComboItem empty(DatabaseInfo entry) {
		// The entry is kept as given with blank text, so the combo shows an empty row.
		return new DbComboItem(entry, "");
	}

	/**
	 * Returns the entry, or null when the item wraps none.
	 */
	public DatabaseInfo getEntry() {
		return entry;
	}

	@Override
	public String toString() {
		// The combo's default renderer shows this text.
		return text;
	}
}

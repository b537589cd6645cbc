package com.lf.commons.unit;

import com.lf.commons.settings.Settings;

/**
 * A part that keeps its settings under a group and hears units being registered and unregistered.
 */
public interface UnitAware {

	/**
	 * Reads its settings under the group.
	 */
	void configureUnit(String groupId, Settings settings);

	/**
	 * Stores its settings under the group.
	 */
	void storeUnit(String groupId, Settings settings);

	void unitRegistered(Unit unit, String group);

	void unitUnregistered(Unit unit, String group);
}

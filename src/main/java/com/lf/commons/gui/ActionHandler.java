package com.lf.commons.gui;

import com.lf.commons.unit.Unit;

/**
 * Names the actions of a part and carries them out; the window that hosts the part makes an
 * {@link ActionItem} for each name.
 */
public interface ActionHandler extends Unit {

	/**
	 * Returns the names of the actions, in menu order.
	 */
	String[] getMenuItems();

	/**
	 * Hands over the actions made for the names; the handler enables those it can carry out.
	 */
	void setActions(ActionItem[] actions);

	/**
	 * Drops the actions handed over.
	 */
	void clearActions();

	/**
	 * Carries out the action.
	 */
	void onAction(ActionItem action);
}

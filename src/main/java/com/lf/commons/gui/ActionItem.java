package com.lf.commons.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * A named action of an {@link ActionHandler}, disabled until the handler enables it; performing it
 * calls the handler's {@link ActionHandler#onAction}.
 */
public class ActionItem extends AbstractAction {

	protected final String name;
	protected final ActionHandler handler;

	public ActionItem(String name, ActionHandler handler) {
		// The name is also the text that a menu or button shows for the action.
		super(name);
		this.name = name;
		this.handler = handler;
		// It stays disabled until the handler enables it in setActions.
		setEnabled(false);
	}

	/**
	 * Returns the action of that name, or null.
	 */
	public static ActionItem find(ActionItem[] actions, String name) {
		// With duplicate names the first match wins; a null name matches nothing.
		for (ActionItem action : actions) {
			if (action.getName().equals(name)) {
				return action;
			}
		}
		return null;
	}

	public String getName() {
		return name;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The event is dropped; the handler tells actions apart by the item alone.
		handler.onAction(this);
	}
}

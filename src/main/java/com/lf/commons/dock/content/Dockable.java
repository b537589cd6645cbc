package com.lf.commons.dock.content;

import com.lf.commons.gui.ActionHandler;
import com.lf.commons.gui.Context;

import java.awt.Component;

import javax.swing.Icon;

/**
 * Content that a {@link ContentFrame} hosts, and that tells its {@link DockableListener}s what
 * happens to it.
 */
public interface Dockable {

	String getTitle();

	String getDescription();

	Icon getIcon();

	/**
	 * Returns the component the frame shows.
	 */
	Component getComponent();

	Context getContext();

	boolean isAvailable();

	/**
	 * Called by the frame that takes the content in, with the place it shows it at.
	 */
	void setContainer(ContentFrame container, String position);

	ContentFrame getContainer();

	/**
	 * Returns the handler of the content's actions, or null.
	 */
	ActionHandler getUnit();

	/**
	 * Shows the current state again.
	 */
	void refresh();

	/**
	 * ContentFrame calls fireAdded at the end of setContent. On close it calls fireClosing,
	 * fireRemoved (with CENTER) and fireClosed, in that order.
	 */
	void fireAdded();

	void fireRemoved(ContentFrame container, String position);

	void fireClosing();

	void fireClosed();

	/**
	 * ContentFrame calls these as the frame becomes shown or stops being shown.
	 */
	void fireSelected();

	void fireDeselected();
}

/*
 * Callbacks for what happens to a Dockable; ContentFrame.close calls the matching fire methods in
 * the order closing, removed, closed.
 */
package com.lf.commons.dock.content;

/**
 * Hears what happens to a {@link Dockable}.
 */
public interface DockableListener {

	void containerSet(ContentFrame container, String position, Dockable dockable);

	void added(Dockable dockable);

	void removed(ContentFrame container, String position, Dockable dockable);

	void closing(Dockable dockable);

	void closed(Dockable dockable);

	/**
	 * ContentFrame fires selection when it is added to a parent and deselection when it is taken
	 * out of one.
	 */
	void selected(Dockable dockable);

	void deselected(Dockable dockable);
}

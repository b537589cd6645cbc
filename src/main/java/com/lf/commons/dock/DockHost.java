package com.lf.commons.dock;

/**
 * The panel of a {@link DockContainer} that shows its docked windows, one per edge (1 top, 2 left,
 * 3 bottom, 4 right).
 */
public interface DockHost {

	/**
	 * Takes every docked window out.
	 */
	void resetLayout();

	/**
	 * Sets the thickness of the dividers between the edges and the middle.
	 */
	void setDividerSize(int size);

	/**
	 * Shows the window's component at the given edge, replacing the one there.
	 */
	void dockWindow(DockWindow dw, int preferredLocation);

	/**
	 * Takes the window out of the edge that shows it.
	 */
	void undockWindow(DockWindow dw);

	/**
	 * Takes the window out of the given edge, if it holds one.
	 */
	void removeWindow(int preferredLocation);
}

package com.lf.commons.dock;

/**
 * The panel of a {@link DockContainer} that shows its docked windows, one per edge (SwingConstants
 * TOP, LEFT, BOTTOM, RIGHT).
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
	void dockWindow(DockWindow dw, int location);

	/**
	 * Takes the window out of the edge that shows it.
	 */
	void undockWindow(DockWindow dw);

	/**
	 * Takes the window out of the given edge, if it holds one.
	 */
	void removeWindow(int location);
}

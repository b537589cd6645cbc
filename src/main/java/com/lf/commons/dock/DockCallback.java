package com.lf.commons.dock;

/**
 * Handed to {@link DockContainer#moveWindow}: once the window is taken out of where it was, docks
 * it back into the container at its dock location.
 */
public class DockCallback implements Runnable {

	protected final DockContainer dock;
	protected final DockWindow window;

	public DockCallback(DockContainer dock, DockWindow window) {
		this.dock = dock;
		this.window = window;
	}

	@Override
	public void run() {
		// The location is read when run, after moveWindow has taken the window out, so the last
		// edge set is used.
		dock.dockWindow(window, window.getDockLocation());
	}
}

package com.lf.commons.dock.windows;

import com.lf.commons.dock.DockWindow;

/**
 * A dock window of its own kind, so that {@link com.lf.commons.dock.WindowStates#findFirstWindow}
 * finds it among the windows of a container.
 */
public class DividerWindow extends DockWindow {

	/**
	 * It has no state of its own; only its class sets it apart.
	 */
	public DividerWindow() {
		super();
	}
}

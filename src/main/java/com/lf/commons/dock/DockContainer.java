package com.lf.commons.dock;

import com.lf.commons.awt.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Holds a {@link DockHost} (a {@link SplitDockPanel}) and the windows docked into it; a window
 * keeps its container while it floats or is hidden.
 */
public class DockContainer extends JPanel {

	protected final DockHost host;

	/** the windows docked here so far, in docking order */
	protected final List<DockWindow> windows = new ArrayList<>();

	public DockContainer() {
		super(new BorderLayout());
		// The casts to Component below need the host to be one. SplitDockPanel is.
		host = new SplitDockPanel();
		add((Component)host, BorderLayout.CENTER);
	}

	/**
	 * Docks the window at a location (a SwingConstants edge) and shows it there.
	 */
	public void dockWindow(DockWindow window, int location) {
		// The window that held this edge before stays in windows, and its buttonPressed is not
		// cleared here.
		host.dockWindow(window, location);
		// Docking again moves the window without listing it twice.
		if (!windows.contains(window)) {
			windows.add(window);
		}
		window.dockContainer = this;
		window.dockLocation = location;
		window.buttonPressed = true;
		revalidate();
		repaint();
	}

	/**
	 * Returns the windows of this container that are of the given class.
	 */
	public DockWindow[] getWindows(Class type) {
		List<DockWindow> found = new ArrayList<>();
		for (DockWindow window : windows) {
			if (type.isInstance(window)) {
				found.add(window);
			}
		}
		return found.toArray(new DockWindow[0]);
	}

	/**
	 * Hides the window: takes it out of its edge, or hides its floating window.
	 */
	public void hideWindow(DockWindow window) {
		// A floating window keeps windowMode, so it can be shown floating again. A docked one is
		// undocked only if it really lies inside the host.
		if (window.isWindowMode()) {
			Window floating = WindowUtil.getWindow(window.getComponent());
			if (floating != null) {
				floating.setVisible(false);
			}
			window.setWindowVisible(false);
		} else if (isDocked(window)) {
			host.undockWindow(window);
		}
		window.buttonPressed = false;
		revalidate();
		repaint();
	}

	/**
	 * Takes the window out of its edge or its floating window (which is closed), then lets the
	 * callback place it.
	 */
	public void moveWindow(DockWindow window, DockCallback callback) {
		if (window.isWindowMode()) {
			// The floating window is looked up while the component still lies inside it.
			Window floating = WindowUtil.getWindow(window.getComponent());
			Container parent = window.getComponent().getParent();
			if (parent != null) {
				parent.remove(window.getComponent());
			}
			if (floating != null) {
				floating.dispose();
			}
			// Cleared so that the callback docks the window instead of treating it as floating.
			window.setWindowMode(false);
		} else if (isDocked(window)) {
			host.undockWindow(window);
		}
		// The callback runs even when the window was neither floating nor docked.
		callback.run();
	}

	private boolean isDocked(DockWindow window) {
		// True for a component at any depth inside the host.
		return SwingUtilities.isDescendingFrom(window.getComponent(), (Component)host);
	}
}

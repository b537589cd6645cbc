/*
 * Provides static helpers for docked windows. It finds the DockContainer that owns a component,
 * saves and restores a DockWindow's sizes, modes and floating-window geometry in Settings, reads
 * back a saved edge, prints a window's state and simulates a toggle click. restoreState and
 * saveState share the key constants, each stored under the caller's prefix plus a colon. saveState
 * also stores the edge, which only readLocation reads back.
 */
package com.lf.commons.dock;

import com.lf.commons.settings.Settings;
import com.lf.commons.awt.WindowUtil;
import com.lf.commons.dock.windows.DividerWindow;
import com.lf.commons.i18n.ConstructorTags;
import com.lf.commons.util.StringUtil;
import com.lf.commons.vfs.LocationFormatter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;

import javax.swing.JFrame;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

public class WindowStates {


	/**
	 * Fails outside design time, so the class can only be used through its static methods.
	 */
	@ConstructorTags(tags = {})
	public WindowStates() throws InstantiationException {
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	/**
	 * Prefers the first ancestor reported for DockContainer's class name. Otherwise it scans all
	 * parents for the first DockWindow and returns that window's container. It returns null when
	 * neither is found.
	 */
	public static DockContainer findDock(Component component) {
		Container[] cont = WindowUtil.getParents(component, DockContainer.class.getName());
		if (cont.length >= 1) {
			return (DockContainer)cont[0];
		}
		cont = WindowUtil.getParents(component, null);

		DockContainer dock = null;
		for (int i = 0; i < cont.length; ++i) {
			if (cont[i] instanceof DockWindow) {
				DockWindow dockWindow = (DockWindow)cont[i];
				dock = dockWindow.getDockContainer();
				break;
			}
		}
		return dock;
	}

	/**
	 * For example, the prefix files gives the key files:width.
	 */
	protected static final String widthKey = "width";
	protected static final String heightKey = "height";
	protected static final String modeKey = "mode";
	protected static final String automaticKey = "automatic";
	protected static final String buttonVisibleKey = "buttonVisible";
	protected static final String locationKey = "location";
	protected static final String windowModeKey = "windowmode";
	protected static final String windowWidthKey = "windowwidth";
	protected static final String windowHeightKey = "windowheight";
	protected static final String windowLocXKey = "windowlocx";
	protected static final String windowLocYKey = "windowlocy";
	protected static final String windowStateKey = "windowstate";
	protected static final String windowVisibleKey = "windowvisible";

	/**
	 * Each value is read in its own try, so a missing or unreadable key leaves that property
	 * unchanged and does not stop the rest. Sizes and mode are applied before the floating-window
	 * flags and geometry. The dock edge is not restored here; readLocation reads it.
	 */
	public static void restoreState(String pref, Settings settings, DockWindow dockWindow) {
		try {
			dockWindow.setPreferredWidth(settings.getInt(pref + ":" + widthKey));
		} catch (Exception exc) {
		}
		try {
			dockWindow.setPreferredHeight(settings.getInt(pref + ":" + heightKey));
		} catch (Exception exc) {
		}
		try {
			// mode 4 is never restored, mode 1 is used instead
			int mo = settings.getInt(pref + ":" + modeKey);
			boolean minimized = (mo == 4);
			if (!minimized) {
				dockWindow.setMode(mo);
			} else {
				dockWindow.setMode(1);
			}
		} catch (Exception exc) {
		}
		try {
			dockWindow.setAutomatic(settings.getBoolean(pref + ":" + automaticKey));
		} catch (Exception exc) {
		}
		try {
			dockWindow.setButtonVisible(settings.getBoolean(pref + ":" + buttonVisibleKey));
		} catch (Exception exc) {
		}
		try {
			dockWindow.setWindowMode(settings.getBoolean(pref + ":" + windowModeKey));
		} catch (Exception exc) {
		}
		try {
			dockWindow.setWindowVisible(settings.getBoolean(pref + ":" + windowVisibleKey));
		} catch (Exception exc) {
		}
		try {
			dockWindow.setWindowX(settings.getInt(pref + ":" + windowLocXKey));
		} catch (Exception exc) {
		}
		try {
			dockWindow.setWindowY(settings.getInt(pref + ":" + windowLocYKey));
		} catch (Exception exc) {
		}
		try {
			dockWindow.setWindowWidth(settings.getInt(pref + ":" + windowWidthKey));
		} catch (Exception exc) {
		}
		try {
			dockWindow.setWindowHeight(settings.getInt(pref + ":" + windowHeightKey));
		} catch (Exception exc) {
		}
		try {
			dockWindow.setWindowState(settings.getInt(pref + ":" + windowStateKey));
		} catch (Exception exc) {
		}
	}

	/**
	 * Writes the docked sizes, mode, flags and edge first, then the floating geometry. In window
	 * mode with an enclosing window, the window's location, the component's own size and the frame
	 * state are first copied into the DockWindow. Otherwise the geometry last set on the
	 * DockWindow is written as it stands.
	 */
	public static void saveState(String pref, Settings settings, DockWindow dockWindow) {
		settings.setInt(pref + ":" + widthKey, dockWindow.getPreferredWidth());
		settings.setInt(pref + ":" + heightKey, dockWindow.getPreferredHeight());
		settings.setInt(pref + ":" + modeKey, dockWindow.getMode());
		settings.setBoolean(pref + ":" + automaticKey, dockWindow.isAutomatic());
		settings.setBoolean(pref + ":" + buttonVisibleKey, dockWindow.isButtonVisible());
		settings.setInt(pref + ":" + locationKey, dockWindow.getDockLocation());
		settings.setBoolean(pref + ":" + windowModeKey, dockWindow.isWindowMode());
		settings.setBoolean(pref + ":" + windowVisibleKey, dockWindow.isWindowVisible());
		Window floatingWindow = WindowUtil.getWindow(dockWindow.getComponent());
		if (dockWindow.isWindowMode()) {
			if (floatingWindow != null) {
				dockWindow.setWindowX(floatingWindow.getLocation().x);
				dockWindow.setWindowY(floatingWindow.getLocation().y);
				dockWindow.setWindowWidth(dockWindow.getComponent().getSize().width);
				dockWindow.setWindowHeight(dockWindow.getComponent().getSize().height);
				// save window state
				JFrame floatingFrame = (JFrame)WindowUtil.getWindow(dockWindow.getComponent());
				if (floatingFrame != null) {
					dockWindow.setWindowState(floatingFrame.getState());
				}
			}
		}
		settings.setInt(pref + ":" + windowLocXKey, dockWindow.getWindowX());
		settings.setInt(pref + ":" + windowLocYKey, dockWindow.getWindowY());
		settings.setInt(pref + ":" + windowWidthKey, dockWindow.getWindowWidth());
		settings.setInt(pref + ":" + windowHeightKey, dockWindow.getWindowHeight());
		settings.setInt(pref + ":" + windowStateKey, dockWindow.getWindowState());
	}

	/**
	 * Falls back to the given location when the key is missing, unreadable, or not an edge.
	 */
	public static int readLocation(String pref, Settings settings, int location) {
		// For example, a stored 0, which is SwingConstants.CENTER, is not an edge, so the given
		// location is returned.
		int l = location;
		try {
			l = settings.getInt(pref + ":" + locationKey);
			if (l != SwingConstants.TOP &&
				l != SwingConstants.BOTTOM &&
				l != SwingConstants.LEFT &&
				l != SwingConstants.RIGHT) {
				l = location;
			}
		}
		catch(Exception exc) {
		}
		return l;
	}

	/**
	 * Names the mode values 1 to 3 for dumpWindow; any other value, including 4, gives null.
	 */
	public static String locationName(int l) {
		String ln = null;
		if (l == 1) {
			ln = "PINNED";
		} else if (l == 2) {
			ln = "UNPINNED";
		} else if (l == 3) {
			ln = "EXCLUSIVE";
		}
		return ln;
	}

	/**
	 * Prints one label and value row per property to standard output as a formatted table. The
	 * mode appears by name and the edge through LocationFormatter.
	 */
	public static void dumpWindow(DockWindow dockWindow) {
		Object[][] mat = {
							 { "window id:", dockWindow.getWindowId() },
							 { "title:", dockWindow.getTitle() },
							 { "tooltip:", dockWindow.getTooltip() },
							 { "component:", dockWindow.getComponent().getClass() },
							 { "preferred width:", dockWindow.getPreferredWidth() },
							 { "preferred height:", dockWindow.getPreferredHeight() },
							 { "mode:", locationName(dockWindow.getMode()) },
							 { "automatic:", dockWindow.isAutomatic() },
							 { "button visible:", dockWindow.isButtonVisible() },
							 { "button pressed:", dockWindow.isButtonPressed() },
							 { "location:", LocationFormatter.format(dockWindow.getDockLocation()) }
						 };
		System.out.print("\n" + StringUtil.formatTable(mat, 5, null));
	}

	/**
	 * Flips the selection, then calls each ActionListener directly with one event carrying the
	 * button's action command. Any exception is swallowed, and listeners after one that throws are
	 * not called.
	 */
	public static void clickToggle(JToggleButton toggle) {
		// fire actions
		try {
			toggle.setSelected(!toggle.isSelected());
			ActionListener[] listeners = toggle.getListeners(ActionListener.class);
			final ActionEvent evt = new ActionEvent(
								 toggle,
								 0,
								 toggle.getActionCommand());
			for (ActionListener listener : listeners) {
				listener.actionPerformed(evt);
			}
		}
		catch(Exception e) {
		}
	}

	/**
	 * Returns the first DividerWindow the container reports, or null when the container is null or
	 * reports none.
	 */
	public static DividerWindow findFirstWindow(DockContainer dock) {
		if (dock != null) {
			DockWindow[] wins = dock.getWindows(DividerWindow.class);
			if (wins.length >= 1) {
				return (DividerWindow)wins[0];
			}
		}
		return null;
	}

	/**
	 * Asks the window's own container to move it, passing a DockCallback built from that container
	 * and the window.
	 */
	public static void moveToDock(final DockWindow actual) {
		final DockContainer dock = actual.getDockContainer();
		dock.moveWindow(actual, new DockCallback(dock, actual));
	}


}

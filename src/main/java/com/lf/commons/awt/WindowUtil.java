package com.lf.commons.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Helpers that find the containers and windows around a component.
 */
public final class WindowUtil {

	private WindowUtil() {
	}

	/**
	 * Returns the parents of a component, nearest first, that are of the named class (or extend or
	 * implement it); all of them when the name is null.
	 */
	public static Container[] getParents(Component component, String className) {
		List<Container> parents = new ArrayList<>();
		// The walk starts at the parent, so the component itself is never included, even when it
		// is of the named class.
		for (Container c = component.getParent(); c != null; c = c.getParent()) {
			if (className == null || isOfClass(c.getClass(), className)) {
				parents.add(c);
			}
		}
		return parents.toArray(new Container[0]);
	}

	private static boolean isOfClass(Class<?> type, String className) {
		if (type == null) {
			return false;
		}
		// Superclasses and interfaces are searched recursively, so an interface inherited from a
		// superclass or a superinterface also matches.
		if (type.getName().equals(className) || isOfClass(type.getSuperclass(), className)) {
			return true;
		}
		for (Class<?> iface : type.getInterfaces()) {
			if (isOfClass(iface, className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the window that holds the component (the component itself if it is one), or null.
	 */
	public static Window getWindow(Component component) {
		// getWindowAncestor on a window returns its owning window, not the window itself, so a
		// window is returned directly.
		if (component instanceof Window) {
			return (Window)component;
		}
		return SwingUtilities.getWindowAncestor(component);
	}
}

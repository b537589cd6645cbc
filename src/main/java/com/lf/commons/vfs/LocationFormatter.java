package com.lf.commons.vfs;

import java.awt.Component;
import java.awt.Container;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Helpers that format names and locations and collect components for the Swing parts.
 */
public final class LocationFormatter {

	private LocationFormatter() {
	}

	/**
	 * Returns the name of a dock location (a SwingConstants edge), else the number.
	 */
	public static String format(int location) {
		switch (location) {
			case SwingConstants.TOP: return "top";
			case SwingConstants.LEFT: return "left";
			case SwingConstants.BOTTOM: return "bottom";
			case SwingConstants.RIGHT: return "right";
			// Any other value, such as SwingConstants.CENTER (0), gives the number as text.
			default: return String.valueOf(location);
		}
	}

	/**
	 * Waits until the Swing events queued before this call have run, at most the given time.
	 * On the event dispatch thread it returns at once, since those events can only run after it.
	 *
	 * @param millis the longest wait in milliseconds
	 */
	public static void pause(long millis) {
		if(SwingUtilities.isEventDispatchThread()) return;
		CountDownLatch done = new CountDownLatch(1);
		// This runs after every event queued so far, so an open latch means they have all run.
		SwingUtilities.invokeLater(done::countDown);
		try {
			// On timeout the method returns anyway; the result is not checked.
			done.await(millis, TimeUnit.MILLISECONDS);
		} catch(InterruptedException e) {
			// This restores the interrupt flag that catching the exception cleared.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Returns a name followed by its code in parentheses, e.g. "PostgreSQL (PostgreSqlDatabase)";
	 * the name alone when there is no code.
	 *
	 * @param name the name
	 * @param code the code, may be null or empty
	 */
	public static String format(String name, String code) {
		if(code == null || code.isEmpty()) return name;
		return name + " (" + code + ")";
	}

	/**
	 * Adds the components inside a container, at any depth, to the list: those of the filter class,
	 * or all when the filter is null.
	 */
	public static void collectComponents(Container container, List list, Class filter) {
		for(Component c : container.getComponents()) {
			// The walk is depth first, each container before its contents; isInstance also accepts
			// subclasses.
			if(filter == null || filter.isInstance(c)) list.add(c);
			if(c instanceof Container) collectComponents((Container)c, list, filter);
		}
	}
}

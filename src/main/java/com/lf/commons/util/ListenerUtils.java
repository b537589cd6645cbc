package com.lf.commons.util;

/**
 * Helpers for listeners, their callers and windows.
 */
public final class ListenerUtils {

	private ListenerUtils() {
	}

	/**
	 * Returns a copy of the array, of the same component type, with the element appended.
	 */
	public static <T> T[] appendElement(T[] array, T element) {
		// copyOf keeps the runtime component type, so a String[] stays a String[].
		T[] result = java.util.Arrays.copyOf(array, array.length + 1);
		result[array.length] = element;
		return result;
	}

	/**
	 * Tells whether the array holds an element equal to x.
	 */
	public static boolean contains(Object x, Object[] array) {
		if(array == null) return false;
		for(Object o : array) {
			// A null x matches a null element.
			if(o == null ? x == null : o.equals(x)) return true;
		}
		return false;
	}

	/**
	 * Names the method that calls this one, as <code>Class.method</code>.
	 *
	 * @param withLine true to add the line number, as <code>Class.method:line</code>
	 */
	public static String callerInfo(boolean withLine) {
		// Frame 0 is this method, so skipping one frame gives its caller; a nested class shows as
		// Outer$Inner.
		StackWalker.StackFrame f = StackWalker.getInstance().walk(s -> s.skip(1).findFirst()).orElse(null);
		if(f == null) return "";
		String cls = f.getClassName().substring(f.getClassName().lastIndexOf('.') + 1);
		return cls + "." + f.getMethodName() + (withLine ? ":" + f.getLineNumber() : "");
	}

	/**
	 * Tells whether this runs on Windows Vista or later (version 6 and up).
	 */
	public static boolean isModernWindows() {
		String os = System.getProperty("os.name", "");
		if(!os.startsWith("Windows")) return false;
		try {
			// An os.version such as "10.0" parses to 10.0; one that cannot be parsed counts as not
			// modern.
			return Double.parseDouble(System.getProperty("os.version", "0")) >= 6.0;
		} catch(NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Shows the help topic in a help window that does not block the program. A stand-in for the help
	 * viewer of the program that uses the library: it shows the topic id in a message box.
	 */
	public static void showHelp(String topic) {
		javax.swing.JDialog dialog = new javax.swing.JOptionPane(topic, javax.swing.JOptionPane.INFORMATION_MESSAGE).createDialog("Help");
		// createDialog returns a modal dialog, and this line makes it non-blocking.
		dialog.setModal(false);
		dialog.setVisible(true);
	}
}

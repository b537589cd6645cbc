package com.lf.commons.gui;

/**
 * Loads the icons that the library ships as resources.
 */
public final class IconLoader {

	private IconLoader() {
	}
}

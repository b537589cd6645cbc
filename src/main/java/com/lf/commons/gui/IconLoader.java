package com.lf.commons.gui;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads the icons that the library ships as resources.
 */
public final class IconLoader {

	private IconLoader() {
	}

	/**
	 * Loads the icon at a url, or returns null when the url is not valid.
	 */
	public static ImageIcon load(String url) {
		try {
			return new ImageIcon(new URL(url));
		} catch(Exception e) {
			return null;
		}
	}
}

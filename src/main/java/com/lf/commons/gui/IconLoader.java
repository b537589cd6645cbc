package com.lf.commons.gui;

import java.net.URL;

import javax.swing.ImageIcon;
/**
 * Loads the icons that the library ships as resources.
 */
public final class IconLoader {

	private IconLoader() {
	}

	/** a blank 16x16 icon, for entries that have none */
	public static final URL EMPTY_ICON = IconLoader.class.getResource("/com/lf/commons/resource/empty_16.png");

	/**
	 * Loads the icon at a url, or returns null when the url is not valid.
	 */
	public static ImageIcon load(String url) {
		try {
			// A malformed or null url lands in the catch, but an unreadable image at a valid url
			// still gives an icon.
			return new ImageIcon(new URL(url));
		} catch(Exception e) {
			return null;
		}
	}
}

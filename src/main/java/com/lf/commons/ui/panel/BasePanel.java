package com.lf.commons.ui.panel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * A panel that shows one main component in its middle, besides whatever else it lays out.
 */
public class BasePanel extends JPanel {

	/** the main component, or null */
	protected Component component;

	public BasePanel() {
		super(new BorderLayout());
	}

	/**
	 * Shows the component in the middle of the panel in place of the one there; null only removes.
	 */
	public void setComponent(Component component) {
		if (this.component != null) {
			// The old component is removed first; otherwise it would stay a child of the panel
			// next to the new one.
			remove(this.component);
		}
		this.component = component;
		if (component != null) {
			add(component, getComponentConstraints());
		}
		// Children changed on a panel that is already shown need a new layout and a repaint to
		// appear.
		revalidate();
		repaint();
	}

	/**
	 * The layout constraints of the main component; a panel with another layout names its middle.
	 */
	protected Object getComponentConstraints() {
		return BorderLayout.CENTER;
	}
}

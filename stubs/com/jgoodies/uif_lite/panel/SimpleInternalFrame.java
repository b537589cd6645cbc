// Stand-in: a small replacement for the JGoodies UIF Lite SimpleInternalFrame, written for this
// project from the calls it makes (see README.md, stubs/). It is not the original class.
package com.jgoodies.uif_lite.panel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A panel with a header strip and a content pane; the header shows whether it is selected.
 */
public class SimpleInternalFrame extends JPanel {

	private final JPanel header = new JPanel();
	private final JPanel contentPane = new JPanel(new BorderLayout());

	public SimpleInternalFrame() {
		super(new BorderLayout());
		add(header, BorderLayout.NORTH);
		add(contentPane, BorderLayout.CENTER);
		setSelected(false);
	}

	public JPanel getContentPane() {
		return contentPane;
	}

	public void setSelected(boolean selected) {
		header.setBackground(UIManager.getColor(selected ? "List.selectionBackground" : "Panel.background"));
		header.repaint();
	}
}

package com.lf.commons.gui.field;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A field that shows and edits a text value.
 */
public class ValueField extends JPanel {
	private final JTextField field = new JTextField();

	public ValueField() {
		// In the center of a BorderLayout, the text field fills the whole panel.
		super(new BorderLayout());
		add(field, BorderLayout.CENTER);
	}

	public String getValue() {
		return field.getText();
	}

	public void setValue(String value) {
		field.setText(value);
	}
}

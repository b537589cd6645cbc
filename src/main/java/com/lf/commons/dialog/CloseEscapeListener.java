package com.lf.commons.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Handles closing the window the same way as an escape keystroke on the dialog.
 */
class CloseEscapeListener extends WindowAdapter {
	
	final CommonDialog owner;
	
	CloseEscapeListener(CommonDialog theowner) {
		owner = theowner;
	}

	@Override
	public void windowClosing(WindowEvent event) {
		// Closing the window is routed through the owner's action handler with the escape command,
		// so both paths share one close logic.
		owner.actionPerformed(new ActionEvent(
				owner.getRootPane(), 0,
				"allowEscapeOnKeyStroke"));
	}
}

package com.lf.commons.dialog;

import com.lf.commons.core.LogViewer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A dialog that runs a task and shows its progress: the info text at the top, the lines added by
 * {@link #addText} in the middle and the status set by {@link #setStatus} at the bottom. Status
 * codes: 1 running, 2 done, 4 invalid handler, 5 failed, 6 cancelled.
 */
public class TaskDialog extends JDialog implements LogViewer {

	private final JTextArea lines = new JTextArea(12, 50);
	private final JLabel statusLabel = new JLabel();

	/**
	 * @param task the task, run on a thread of its own when the dialog is first shown, if start is set
	 * @param info the text shown at the top, with the icon
	 * @param description the tool tip of the info text
	 * @param statusText the status shown until the task sets one
	 * @param handle the handle of the task, part of its thread's name
	 * @param modified not used by this dialog
	 * @param pane not used by this dialog
	 * @param options not used by this dialog
	 * @param process not used by this dialog
	 * @param autoProgress not used by this dialog
	 * @param canStop not used by this dialog
	 * @param canInfo not used by this dialog
	 */
	public TaskDialog(final Runnable task, String info, String description, String statusText, final int handle,
			boolean modified, boolean pane, int options, boolean process, Icon icon, final boolean start,
			boolean autoProgress, boolean canStop, boolean canInfo, String title, boolean modal) {
		// A null owner gives a dialog that belongs to no window.
		super((Window) null, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		// Closing only disposes the dialog; nothing here stops the task's thread.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JLabel infoLabel = new JLabel(info, icon, JLabel.LEADING);
		infoLabel.setToolTipText(description);
		infoLabel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		lines.setEditable(false);
		statusLabel.setText(statusText);
		JButton close = new JButton("Close");
		close.addActionListener(e -> dispose());
		JPanel south = new JPanel(new BorderLayout());
		south.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 4));
		south.add(statusLabel, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(close);
		south.add(buttons, BorderLayout.EAST);
		getContentPane().add(infoLabel, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(lines), BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				// windowOpened fires once, when the dialog is first shown, so the task starts at
				// most once. With handle 7 the thread is named "TaskDialog-7".
				if (start) new Thread(task, "TaskDialog-" + handle).start();
			}
		});
		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * Adds text below the lines shown; may be called from any thread.
	 */
	@Override
	public void addText(final String text) {
		// The text is appended as given, so the caller supplies any line breaks.
		onEdt(() -> lines.append(text));
	}

	/**
	 * Sets the status: the code, and the text that is shown as status and added to the lines; may be
	 * called from any thread.
	 */
	public void setStatus(final int code, final String text) {
		// text must not be null, since trim is called on it. "Done\n" adds a line to the text
		// area, and the label shows "Done".
		onEdt(() -> {
			lines.append(text);
			statusLabel.setText(text.trim());
		});
	}

	private static void onEdt(Runnable r) {
		// On the event thread the change runs at once. Other threads queue it, and invokeLater
		// keeps the calls of one thread in order.
		if (SwingUtilities.isEventDispatchThread()) r.run();
		else SwingUtilities.invokeLater(r);
	}
}

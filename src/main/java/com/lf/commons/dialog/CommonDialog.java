package com.lf.commons.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A dialog that shows DialogItem pages, one at a time, above OK, Reset and Cancel buttons.
 * Closing the window (through CloseEscapeListener) and the escape key both reach actionPerformed
 * with the escape command, which closes the dialog and disposes its items.
 */
public class CommonDialog extends JDialog implements ActionListener, ChangeListener {

	/** command of the escape key and of closing the window */
	static final String ESCAPE = "allowEscapeOnKeyStroke";
	static final String OK = "ok";
	static final String RESET = "reset";

	/**
	 * items and the tabs of pages stay parallel: each item, child or not, gets one tab at the same
	 * index, and stateChanged relies on it.
	 */
	private final List<DialogItem> items = new ArrayList<>();
	private final List<ItemObserver> observers = new ArrayList<>();
	private final JTabbedPane pages = new JTabbedPane();
	final JButton okButton = new JButton("OK");
	final JButton resetButton = new JButton("Reset");
	private DialogItem current;

	public CommonDialog(Window owner, String title, boolean modal) {
		super(owner, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		// Closing the window must not just hide it. CloseEscapeListener routes it to close(), so
		// the items get disposed.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new CloseEscapeListener(this));
		// WHEN_IN_FOCUSED_WINDOW lets escape work whichever component inside has the focus.
		getRootPane().registerKeyboardAction(this, ESCAPE,
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		JButton cancelButton = new JButton("Cancel");
		okButton.setActionCommand(OK);
		resetButton.setActionCommand(RESET);
		cancelButton.setActionCommand(ESCAPE);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (JButton button : new JButton[] { okButton, resetButton, cancelButton }) {
			button.addActionListener(this);
			buttons.add(button);
		}
		// Both buttons stay disabled until switchTo shows a page.
		okButton.setEnabled(false);
		resetButton.setEnabled(false);
		// Adding the first tab selects it and fires stateChanged, which shows the first item.
		pages.addChangeListener(this);
		getContentPane().add(pages, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	public void addItemObserver(ItemObserver observer) {
		observers.add(observer);
	}

	/**
	 * Binds the item to this dialog and adds its component as a page, then its children after it;
	 * the first page is shown.
	 */
	public void addItem(DialogItem item) {
		// The item must be in items before its tab is added, because adding the first tab fires
		// stateChanged, which calls items.get(index).
		items.add(item);
		item.setDialog(this);
		// Observers hear onAttach before the tab exists, so before any onShow of the item.
		for (ItemObserver observer : observers) {
			observer.onAttach(item);
		}
		pages.addTab(item.getTitle(), item.getIcon(), item.getComponent(), item.getDescription());
		for (DialogItem child : item.getChildren()) {
			addItem(child);
		}
	}

	/**
	 * Removes the item's page (hiding it first when shown) and unbinds it from this dialog, then its
	 * children.
	 */
	public void removeItem(DialogItem item) {
		// An item that is not in the dialog is ignored; this also covers children that were never
		// added.
		int index = items.indexOf(item);
		if (index < 0) {
			return;
		}
		// The item leaves items before its tab. Removing a selected tab fires stateChanged, and
		// the new index must already match items.
		items.remove(index);
		pages.removeTabAt(index);
		for (ItemObserver observer : observers) {
			observer.onDetach(item);
		}
		item.setDialog(null);
		for (DialogItem child : item.getChildren()) {
			removeItem(child);
		}
	}

	@Override
	public void stateChanged(ChangeEvent event) {
		// The index is -1 once no tab is left, and then the shown page is only hidden.
		int index = pages.getSelectedIndex();
		switchTo(index < 0 ? null : items.get(index));
	}

	private void switchTo(DialogItem next) {
		// Selecting the shown item again does nothing, so update and show are not repeated.
		if (next == current) {
			return;
		}
		// The old page is hidden, and its observers told, before current changes.
		if (current != null) {
			current.hide();
			for (ItemObserver observer : observers) {
				observer.onHide(current);
			}
		}
		current = next;
		// without a model there is nothing to edit: reset stays valid, OK is disabled
		okButton.setEnabled(next != null && next.getModel() != null);
		resetButton.setEnabled(next != null);
		if (next != null) {
			// update runs before show, the same call Reset makes, so a page always shows fresh
			// values.
			next.update();
			next.show();
			for (ItemObserver observer : observers) {
				observer.onShow(next);
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		String command = event.getActionCommand();
		// OK and the escape command both end in close().
		if (OK.equals(command)) {
			close();
		} else if (RESET.equals(command)) {
			if (current != null) {
				current.update();
			}
		} else if (ESCAPE.equals(command)) {
			close();
		}
	}

	/**
	 * Hides the shown page, tells the observers, disposes every item and then the dialog.
	 */
	private void close() {
		// The listener goes first, so no selection change during disposal shows a page again.
		pages.removeChangeListener(this);
		// The shown page gets hide and onHide before the items get onClose and dispose.
		switchTo(null);
		// items holds the children too, since addItem adds them to the same list.
		for (DialogItem item : items) {
			for (ItemObserver observer : observers) {
				observer.onClose(item);
			}
			item.dispose();
		}
		dispose();
	}
}

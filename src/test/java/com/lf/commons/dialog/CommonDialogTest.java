/*
 * Swing tests of CommonDialog using pages that write every call the dialog makes on them into a
 * shared events list, next to an ItemObserver that records attach, detach, show, hide and close
 * notifications. Both tests run on the event thread and compare the whole list, so the order of
 * calls is part of the contract: adding pages, switching tabs, removing a parent page with its
 * child, and closing. They also check which buttons are enabled for a selected page with or
 * without a Settings model.
 */
package com.lf.commons.dialog;

import static org.junit.jupiter.api.Assertions.*;

import com.lf.commons.settings.Settings;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class CommonDialogTest {

	/**
	 * Shared by the observer and every Page, so one list shows how page calls and observer
	 * notifications interleave. JUnit creates a new test instance, and so a fresh list, for each
	 * test.
	 */
	final List<String> events = new ArrayList<>();

	final ItemObserver observer = new ItemObserver() {
		public void onAttach(DialogItem item) { events.add("attach " + item.getTitle()); }
		public void onDetach(DialogItem item) { events.add("detach " + item.getTitle()); }
		public void onShow(DialogItem item) { events.add("onShow " + item.getTitle()); }
		public void onHide(DialogItem item) { events.add("onHide " + item.getTitle()); }
		public void onClose(DialogItem item) { events.add("close " + item.getTitle()); }
	};

	/** a page that records the calls the dialog makes on it */
	class Page implements DialogItem {
		final String title;
		final Settings model;
		final JPanel panel = new JPanel();
		final List<DialogItem> children = new ArrayList<>();
		/**
		 * Set by the dialog through setDialog and expected to be null again after removeItem.
		 */
		CommonDialog dialog;

		Page(String title, Settings model) {
			this.title = title;
			this.model = model;
		}

		public String getTitle() { return title; }
		public String getDescription() { return title + " page"; }
		public ImageIcon getIcon() { return null; }
		public Component getComponent() { return panel; }
		public void setDialog(CommonDialog dialog) { this.dialog = dialog; }
		public void update() { events.add("update " + title); }
		public void show() { events.add("show " + title); }
		public void hide() { events.add("hide " + title); }
		public void dispose() { events.add("dispose " + title); }
		public void addChild(DialogItem child) { children.add(child); }
		public DialogItem getParent() { return null; }
		/**
		 * Returns a new array, so callers cannot change the children list through it.
		 */
		public DialogItem[] getChildren() { return children.toArray(new DialogItem[0]); }
		public Settings getModel() { return model; }
	}

	/**
	 * The observer is registered before any page is added, so every attach is recorded. pack and
	 * setVisible then make the first page update and show.
	 */
	CommonDialog open(Page... pages) {
		CommonDialog dialog = new CommonDialog(null, "Options", false);
		dialog.addItemObserver(observer);
		for (Page page : pages) {
			dialog.addItem(page);
		}
		dialog.pack();
		dialog.setVisible(true);
		return dialog;
	}

	@Test
	void closingTheWindowClosesTheDialogAndItsPages() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Page a = new Page("a", new Settings());
			Page b = new Page("b", null);
			CommonDialog dialog = open(a, b);
			// Adding a page hands it the dialog. Only the first, selected page's panel is showing.
			assertSame(dialog, a.dialog);
			assertTrue(a.panel.isShowing());
			assertFalse(b.panel.isShowing());
			assertTrue(dialog.okButton.isEnabled());

			((JTabbedPane)dialog.getContentPane().getComponent(0)).setSelectedIndex(1);
			// Per the event list, switching tabs hides a and notifies onHide before b is updated
			// and shown.
			assertTrue(b.panel.isShowing());
			assertFalse(a.panel.isShowing());
			assertFalse(dialog.okButton.isEnabled(), "no model: OK disabled");
			assertTrue(dialog.resetButton.isEnabled(), "no model: reset still valid");

			// Closing hides the shown page, then closes and disposes each page in insertion order:
			// a, then b.
			dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
			assertFalse(dialog.isDisplayable());
			assertEquals(List.of("attach a", "update a", "show a", "onShow a", "attach b",
					"hide a", "onHide a", "update b", "show b", "onShow b",
					"hide b", "onHide b", "close a", "dispose a", "close b", "dispose b"), events);
		});
	}

	@Test
	void childPagesResetOkAndRemovingAPage() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Page a = new Page("a", new Settings());
			Page child = new Page("a1", null);
			a.addChild(child);
			Page b = new Page("b", new Settings());
			CommonDialog dialog = open(a, b);
			JTabbedPane pages = (JTabbedPane) dialog.getContentPane().getComponent(0);
			// a child gets its page right after its parent
			assertEquals(3, pages.getTabCount());
			// Tab order is a, a1, b.
			assertEquals("a1", pages.getTitleAt(1));
			assertSame(dialog, child.dialog);
			events.clear();
			// Removing a parent also detaches its child. The event list shows the selection moving
			// to a1 before a is detached, then on to b before a1 is detached.
			dialog.removeItem(a);
			assertNull(a.dialog);
			assertNull(child.dialog);
			assertEquals(1, pages.getTabCount());
			assertTrue(b.panel.isShowing());
			// Reset produces one more update of the selected page b, the last entry in the list.
			dialog.resetButton.doClick();
			assertEquals(List.of("hide a", "onHide a", "update a1", "show a1", "onShow a1", "detach a",
					"hide a1", "onHide a1", "update b", "show b", "onShow b", "detach a1", "update b"), events);

			// b has a model, so OK is enabled and a click disposes the dialog.
			dialog.okButton.doClick();
			assertFalse(dialog.isDisplayable());
		});
	}
}

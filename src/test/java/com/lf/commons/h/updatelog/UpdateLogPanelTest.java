/*
 * Tests the update-log panel in three ways: how its table renders each column, how the window
 * hosting it docks and runs its popup actions, and which help topic it shows. Every check runs
 * inside an edt block. log() builds a five-entry log with statuses -1 to 3 that two tests share,
 * and cell() renders one cell through the table's own renderer. heard() records the dockable
 * events the panel raises, in order. The window test keeps its objects in fields so that three
 * separate edt blocks can share them, and it disposes the frame in a finally block even when a
 * check fails.
 */
package com.lf.commons.h.updatelog;

import static com.lf.commons.dock.SplitDockPanelTest.edt;
import static org.junit.jupiter.api.Assertions.*;

import com.lf.commons.core.Log;
import com.lf.commons.db.update.UpdateLog;
import com.lf.commons.db.update.UpdateLogEntry;
import com.lf.commons.dock.DockContainer;
import com.lf.commons.dock.content.ContentFrame;
import com.lf.commons.dock.content.Dockable;
import com.lf.commons.dock.content.DockableListener;
import com.lf.commons.gui.ActionItem;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class UpdateLogPanelTest {

	/**
	 * Builds one entry per status from -1 to 3, and status + 1 indexes the action and step arrays.
	 * For status 1 the entry holds 11, "update", "1.1", 21, "task", 1, "step 1". Status 0 gets a
	 * null version.
	 */
	static UpdateLog log() {
		UpdateLog log = new UpdateLog();
		String[] actions = { "pre", "update", "post", "update", "other" };
		String[] steps = { "sql", "task", "sql", "task", "other" };
		for (int status = -1; status <= 3; status++) {
			log.addEntry(new UpdateLogEntry(status + 10, actions[status + 1], status == 0 ? null : "1." + status,
					status + 20, steps[status + 1], status, "step " + status));
		}
		return log;
	}

	/**
	 * Asks the table for the renderer of the cell and renders its current value, unselected and
	 * without focus; the cast relies on that renderer returning a JLabel.
	 */
	static JLabel cell(JTable table, int row, int column) {
		return (JLabel)table.getCellRenderer(row, column)
				.getTableCellRendererComponent(table, table.getValueAt(row, column), false, false, row, column);
	}

	/**
	 * The listener appends each event name as it arrives, and the returned list is the one it
	 * fills, so callers see events raised later.
	 */
	static List<String> heard(UpdateLogPanel panel) {
		List<String> events = new ArrayList<>();
		panel.addListener(new DockableListener() {
			public void containerSet(ContentFrame c, String p, Dockable d) { events.add("containerSet"); }
			public void added(Dockable d) { events.add("added"); }
			public void removed(ContentFrame c, String p, Dockable d) { events.add("removed"); }
			public void closing(Dockable d) { events.add("closing"); }
			public void closed(Dockable d) { events.add("closed"); }
			public void selected(Dockable d) { events.add("selected"); }
			public void deselected(Dockable d) { events.add("deselected"); }
		});
		return events;
	}

	@Test
	void showsTheEntriesInSevenRenderedColumns() throws Exception {
		edt(() -> {
			UpdateLog log = log();
			JTable table = new UpdateLogPanel("Log", null, null, log, null).table;
			assertEquals(7, table.getColumnCount());
			assertEquals("Act. #", table.getColumnName(0));
			assertEquals("Description", table.getColumnName(6));
			assertEquals(5, table.getRowCount());

			// Expected texts per row are the action label and its tooltip, then the step label and
			// its tooltip. The last row carries "other" as action and step, so all four are empty.
			String[][] texts = {
				{ "Pre-Update", "Executed BEFORE the update", "SQL", "Step consists of SQL commands" },
				{ "Update", "Step is part of the update", "Custom", "Executes task with custom functionality" },
				{ "Post-Update", "Executed AFTER the update", "SQL", "Step consists of SQL commands" },
				{ "Update", "Step is part of the update", "Custom", "Executes task with custom functionality" },
				{ "", "", "", "" } };
			// The tooltip keys line up with the rows, that is with status + 1; the check below
			// requires the shown tooltip to come from Log.getText and to differ from the raw key.
			String[] tips = { "STATUS_IGNORED_TOOLTIP", "STATUS_UNKNOWN_TOOLTIP", "STATUS_OK_TOOLTIP",
					"STATUS_WARNING_TOOLTIP", "STATUS_ERROR_TOOLTIP" };
			String[] icons = { String.valueOf(UpdateLogCellRenderer.iconIgnored), String.valueOf(UpdateLogCellRenderer.iconUnknown),
					String.valueOf(UpdateLogCellRenderer.iconOk), String.valueOf(UpdateLogCellRenderer.iconWarning),
					String.valueOf(UpdateLogCellRenderer.iconError) };
			for (int row = 0; row < 5; row++) {
				// Row r holds the entry with status r - 1, so row 0 is status -1 and row 2 is
				// status 1, matching the order of log().
				int status = row - 1;
				assertEquals(String.valueOf(status + 10), cell(table, row, 0).getText());
				assertEquals(texts[row][0], cell(table, row, 1).getText());
				assertEquals(texts[row][1], cell(table, row, 1).getToolTipText());
				// Status 0 was given a null version, and its cell text stays null rather than
				// becoming an empty string.
				assertEquals(status == 0 ? null : "1." + status, cell(table, row, 2).getText());
				assertEquals(String.valueOf(status + 20), cell(table, row, 3).getText());
				assertEquals(texts[row][2], cell(table, row, 4).getText());
				assertEquals(texts[row][3], cell(table, row, 4).getToolTipText());
				JLabel statusCell = cell(table, row, 5);
				// The status column shows only an icon and a tooltip, never text.
				assertNull(statusCell.getText());
				assertEquals(Log.getText(UpdateLogCellRenderer.class, tips[row]), statusCell.getToolTipText());
				assertNotEquals(tips[row], statusCell.getToolTipText());
				assertEquals(icons[row], ((ImageIcon)statusCell.getIcon()).getDescription());
				assertEquals("step " + status, cell(table, row, 6).getToolTipText());
			}
			assertFalse(table.getModel().isCellEditable(0, 1));

			// a status outside -1..3 shows nothing
			UpdateLogCellRenderer renderer = new UpdateLogCellRenderer();
			// Renders the value 7 in the status column with a fresh renderer, outside the range
			// that has icons.
			JLabel odd = (JLabel)renderer.getTableCellRendererComponent(table, 7, false, false, 0, 5);
			assertNull(odd.getIcon());
			assertNull(odd.getToolTipText());
		});
	}

	/**
	 * Fields rather than locals, because the lambdas of the later edt blocks read and assign them.
	 */
	UpdateLog log;
	UpdateLogPanel panel;
	List<String> events;
	UpdateLogWindow window;
	DockContainer dock;
	JFrame frame;
	Component[] items;

	@Test
	void windowDocksAtItsSideAndRunsThePanelsActions() throws Exception {
		try {
			edt(() -> {
				log = log();
				panel = new UpdateLogPanel("Log", null, null, log, null);
				events = heard(panel);
				window = new UpdateLogWindow();

				dock = new DockContainer();
				frame = new JFrame();
				frame.setContentPane(dock);
				frame.setSize(600, 400);
				frame.setVisible(true);

				// Setting the content gives the table the window's popup menu and makes the window
				// both the panel's container and its parent.
				window.setContent(panel);
				assertSame(window.getComponentPopupMenu(), panel.table.getComponentPopupMenu());
				assertSame(window, panel.getContainer());
				assertSame(window, panel.getParent());
				window.dock(dock);
				assertEquals("Update Log", window.getTitle());
				assertEquals("Shows the results of database updates", window.getTooltip());
				assertEquals(2, window.getDockLocation());
				assertEquals(190, window.getPreferredWidth());
				assertTrue(SwingUtilities.isDescendingFrom(window, dock));
			});
			// A second edt block, so the docking done in the first has raised its events before
			// the panel's selection is checked.
			edt(() -> {
				// shown in the dock, the panel is selected
				assertEquals(List.of("containerSet", "added", "selected"), events);
				// Item 1 reloads the table, item 2 takes the window out of its parent, item 3
				// opens help and item 0 closes, as the checks below show.
				items = window.getComponentPopupMenu().getComponents();
				assertEquals(4, items.length);
				for (Component item : items) {
					assertTrue(item.isEnabled(), ((JMenuItem)item).getText());
				}

				// Adding an entry to the log leaves the table at 5 rows until the reload item is
				// clicked; the row count then becomes 6, with the new entry in row 5.
				log.addEntry(new UpdateLogEntry(30, "post", "2.0", 1, "sql", 1, "added later"));
				assertEquals(5, panel.table.getRowCount());
				((JMenuItem)items[1]).doClick(0);
				assertEquals(6, panel.table.getRowCount());
				assertEquals("added later", panel.table.getValueAt(5, 6));

				((JMenuItem)items[2]).doClick(0);
				// The window leaves its parent but stays listed in the dock, and the panel's last
				// event is a deselection.
				assertNull(window.getParent());
				assertSame(window, dock.getWindows(UpdateLogWindow.class)[0]);
				assertEquals("deselected", events.get(events.size() - 1));

				// Docks the window again before asking for help; helpShown then finds the help
				// dialog, returns its topic and disposes it.
				window.dock(dock);
				((JMenuItem)items[3]).doClick(0);
				assertEquals(window.getHelpId(), helpShown());
			});
			edt(() -> {
				// Clears the events so that only those of closing are compared.
				events.clear();
				((JMenuItem)items[0]).doClick(0);
				// Closing raises closing, deselected, removed and closed in this order, detaches
				// the window and the panel, and drops the popup menu.
				assertEquals(List.of("closing", "deselected", "removed", "closed"), events);
				assertNull(window.getParent());
				assertNull(panel.getParent());
				assertNull(window.getComponentPopupMenu());
			});
		} finally {
			edt(() -> frame.dispose());
		}
	}

	@Test
	void helpNeedsATopicAndThePanelsOwnComesFirst() throws Exception {
		edt(() -> {
			// With a null log the table has no rows.
			UpdateLogPanel panel = new UpdateLogPanel("Log", null, null, null, null);
			assertEquals(0, panel.table.getRowCount());
			ActionItem[] actions = { new ActionItem("Refresh", panel), new ActionItem("Help", panel) };
			panel.setActions(actions);
			assertTrue(actions[0].isEnabled());
			// Without a help topic the Help action starts disabled, while Refresh is enabled.
			assertFalse(actions[1].isEnabled());

			UpdateLogWindow window = new UpdateLogWindow();
			window.setContent(panel);
			// The panel's own topic is set after the window hosts it, and it is the topic shown,
			// not the window's help id.
			panel.setHelpTopic("own.topic");
			panel.onAction(ActionItem.find(actions, "Help"));
			assertEquals("own.topic", helpShown());
		});
	}

	/** the topic of the help window shown, which is then closed */
	static String helpShown() {
		// Scans every window for a showing dialog titled "Help" and reads the message of its first
		// content component as an option pane; it returns null when no such dialog is showing.
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing() && "Help".equals(((JDialog)w).getTitle())) {
				Object topic = ((JOptionPane)((JDialog)w).getContentPane().getComponent(0)).getMessage();
				w.dispose();
				return (String)topic;
			}
		}
		return null;
	}
}

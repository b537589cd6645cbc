/*
 * Tests WindowStates. It saves a DockWindow's fields into Settings under "<prefix>:<key>" names
 * and restores them, and reads a stored edge location with a fallback. It also finds the
 * DockContainer holding a component, moves a floating window back to its dock, flips a toggle
 * button while firing its listeners, and prints a window's fields as an aligned table. Swing work
 * runs through SplitDockPanelTest.edt, except the dump, which runs on the test thread.
 */
package com.lf.commons.dock;

import static com.lf.commons.dock.SplitDockPanelTest.edt;
import static com.lf.commons.dock.SplitDockPanelTest.find;
import static org.junit.jupiter.api.Assertions.*;

import com.lf.commons.dock.windows.DividerWindow;
import com.lf.commons.settings.Settings;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.Test;

class WindowStatesTest {

	@Test
	void savedStateRestoresAndLocationFallsBack() throws Exception {
		edt(() -> {
			DockContainer dock = new DockContainer();
			DockWindow a = new DockWindow();
			// Docked at edge 3, so the saved location is 3.
			dock.dockWindow(a, 3);
			a.setPreferredWidth(321);
			a.setPreferredHeight(123);
			a.setMode(3);
			a.setAutomatic(true);
			a.setButtonVisible(false);
			a.setWindowVisible(true);
			a.setWindowX(11);
			a.setWindowY(22);
			a.setWindowWidth(333);
			a.setWindowHeight(444);
			// Every field gets a non-default value, so the round trip through Settings can be
			// compared field by field.
			a.setWindowState(6);
			Settings settings = new Settings();
			WindowStates.saveState("w", settings, a);

			DockWindow b = new DockWindow();
			WindowStates.restoreState("w", settings, b);
			// Values follow the order of state(). Window mode reads false because a was never
			// floated.
			assertArrayEquals(new Object[] { 321, 123, 3, true, false, false, true, 11, 22, 333, 444, 6 }, state(b));
			assertArrayEquals(state(a), state(b));

			// a minimized window comes back pinned; keys that are missing leave the rest as it was
			settings.setInt("w:mode", 4);
			// The prefix w now holds mode 4.
			WindowStates.restoreState("w", settings, b);
			assertEquals(1, b.getMode());
			DockWindow c = new DockWindow();
			Object[] fresh = state(c);
			// A prefix with no keys leaves a fresh window exactly as constructed.
			WindowStates.restoreState("none", settings, c);
			assertArrayEquals(fresh, state(c));

			// The stored edge 3 is returned when present and the default otherwise. An
			// out-of-range 7 or a non-number also falls back to the default.
			assertEquals(3, WindowStates.readLocation("w", settings, 2));
			assertEquals(2, WindowStates.readLocation("none", settings, 2));
			settings.setInt("w:location", 7);
			assertEquals(4, WindowStates.readLocation("w", settings, 4));
			settings.setProperty("w:location", "x");
			assertEquals(1, WindowStates.readLocation("w", settings, 1));
		});
	}

	/**
	 * Snapshot of every field that saveState and restoreState handle, in a fixed order, so windows
	 * can be compared with assertArrayEquals.
	 */
	static Object[] state(DockWindow w) {
		return new Object[] { w.getPreferredWidth(), w.getPreferredHeight(), w.getMode(), w.isAutomatic(),
				w.isButtonVisible(), w.isWindowMode(), w.isWindowVisible(), w.getWindowX(), w.getWindowY(),
				w.getWindowWidth(), w.getWindowHeight(), w.getWindowState() };
	}

	@Test
	void findsTheDockAndMovesAFloatingWindowBack() throws Exception {
		JFrame[] frame = new JFrame[1];
		try {
			edt(() -> {
				DockContainer dock = new DockContainer();
				DockWindow w = new DockWindow();
				JLabel label = new JLabel("content");
				w.add(label);
				dock.dockWindow(w, 2);
				// findDock walks up from a component inside a docked window to its DockContainer.
				// A loose label gives null.
				assertSame(dock, WindowStates.findDock(label));
				assertNull(WindowStates.findDock(new JLabel()));

				// findFirstWindow returns null for null and for a dock holding only a plain
				// DockWindow, but finds a docked DividerWindow. getWindows(DockWindow.class)
				// counts both windows.
				assertNull(WindowStates.findFirstWindow(dock));
				assertNull(WindowStates.findFirstWindow(null));
				DividerWindow divider = new DividerWindow();
				dock.dockWindow(divider, 4);
				assertSame(divider, WindowStates.findFirstWindow(dock));
				assertEquals(2, dock.getWindows(DockWindow.class).length);

				// hideWindow takes w out of the dock and releases its button.
				dock.hideWindow(w);
				assertNull(w.getParent());
				assertFalse(w.isButtonPressed());

				// float it: found through its DockWindow, its live bounds are saved
				frame[0] = new JFrame();
				frame[0].add(w);
				frame[0].setBounds(30, 40, 300, 200);
				frame[0].setVisible(true);
				w.setWindowMode(true);
				assertSame(dock, WindowStates.findDock(label));
				Settings settings = new Settings();
				WindowStates.saveState("f", settings, w);
				// The saved x is the frame's live location and the height is the window's current
				// size. location still records edge 2.
				assertEquals(frame[0].getLocation().x, settings.getInt("f:windowlocx"));
				assertEquals(w.getSize().height, settings.getInt("f:windowheight"));
				assertEquals(2, settings.getInt("f:location"));

				// moveToDock puts the window back into the left panel, ends window mode, presses
				// its button and disposes the frame.
				WindowStates.moveToDock(w);
				assertSame(find(dock, "panelLeft"), w.getParent());
				assertFalse(w.isWindowMode());
				assertTrue(w.isButtonPressed());
				assertFalse(frame[0].isDisplayable());
			});
		} finally {
			// The frame is null if the test failed before creating it.
			edt(() -> { if (frame[0] != null) frame[0].dispose(); });
		}
	}

	@Test
	void clickToggleFlipsAndFires() throws Exception {
		edt(() -> {
			JToggleButton toggle = new JToggleButton();
			toggle.setActionCommand("go");
			List<String> fired = new ArrayList<>();
			toggle.addActionListener(e -> fired.add(e.getActionCommand() + toggle.isSelected()));
			// Each call flips the selection and then fires an action event with the action
			// command. The listener therefore sees true, then false.
			WindowStates.clickToggle(toggle);
			WindowStates.clickToggle(toggle);
			assertEquals(List.of("gotrue", "gofalse"), fired);

			// a failing listener stops the ones called after it (added before it), nothing escapes
			JToggleButton other = new JToggleButton();
			other.addActionListener(e -> fired.add("skipped"));
			other.addActionListener(e -> { throw new IllegalStateException(); });
			// The selection has already flipped when the listener throws, so it stays true, and
			// clickToggle returns normally.
			WindowStates.clickToggle(other);
			assertTrue(other.isSelected());
			assertEquals(List.of("gotrue", "gofalse"), fired);
		});
	}

	@Test
	void dumpWindowPrintsAnAlignedTable() throws Exception {
		// The dock is built on the event thread. System.out is swapped for a buffer during the
		// dump and restored in finally.
		DockContainer[] dock = new DockContainer[1];
		DockWindow w = new DockWindow();
		w.title = "Log";
		edt(() -> { dock[0] = new DockContainer(); dock[0].dockWindow(w, 2); });
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			WindowStates.dumpWindow(w);
		} finally {
			System.setOut(out);
		}
		// \R matches any line break, so the split works with any platform line separator.
		String[] lines = buf.toString().trim().split("\\R");
		assertEquals(11, lines.length);
		// The first line is expected to end in "null", so its length minus four gives the column
		// where values start. The title and location lines are checked against that column.
		int column = lines[0].length() - "null".length();
		assertTrue(lines[1].startsWith("title:") && lines[1].endsWith("Log"));
		assertEquals(column, lines[1].length() - "Log".length());
		assertEquals("location:", lines[10].substring(0, column).trim());
		assertEquals("left", lines[10].substring(column));
		assertEquals("PINNED", lines[6].substring(column));
	}
}

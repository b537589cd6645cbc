/*
 * Swing tests of SplitDockPanel. Windows docked at edges 1 to 4 (top, left, bottom, right) land in
 * panels named after their edge, and each edge's "All" wrapper is visible while occupied and
 * hidden once emptied by undocking, removing or resetting. The divider tests place the panel in a
 * real frame and dispatch synthetic drag events at screen coordinates, then check the resulting
 * preferred sizes, including clamping at the panel edge and at zero. WindowStatesTest reuses the
 * edt and find helpers.
 */
package com.lf.commons.dock;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

public class SplitDockPanelTest {

	/**
	 * A step like Runnable that may throw checked exceptions.
	 */
	public interface Step { void run() throws Exception; }

	/**
	 * Runs the step with invokeAndWait and rethrows whatever it threw on the calling thread.
	 * Errors such as assertion failures and Exceptions are caught apart, so each surfaces
	 * unwrapped rather than inside an InvocationTargetException.
	 */
	public static void edt(Step step) throws Exception {
		Exception[] failure = new Exception[1];
		Error[] error = new Error[1];
		SwingUtilities.invokeAndWait(() -> {
			try { step.run(); } catch (Exception e) { failure[0] = e; } catch (Error e) { error[0] = e; }
		});
		if (error[0] != null) throw error[0];
		if (failure[0] != null) throw failure[0];
	}

	/**
	 * Depth-first search by component name through the whole tree. Returns the first match, or
	 * null if none is found.
	 */
	static Component find(Container root, String name) {
		for (Component c : root.getComponents()) {
			if (name.equals(c.getName())) return c;
			if (c instanceof Container) {
				Component found = find((Container)c, name);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	void docksAtEdgesUndocksRemovesAndResets() throws Exception {
		edt(() -> {
			SplitDockPanel panel = new SplitDockPanel();
			String[] edges = { "Top", "Left", "Bottom", "Right" };
			DockWindow[] dw = new DockWindow[4];
			for (int i = 0; i < 4; i++) {
				dw[i] = new DockWindow();
				// i + 1 maps array indexes 0 to 3 onto edges 1 to 4, in the same order as the
				// edges array.
				panel.dockWindow(dw[i], i + 1);
			}
			for (int i = 0; i < 4; i++) {
				assertSame(find(panel, "panel" + edges[i]), dw[i].getParent(), edges[i]);
				assertTrue(find(panel, "panel" + edges[i] + "All").isVisible(), edges[i]);
			}
			// docking again at an edge replaces the window there
			DockWindow other = new DockWindow();
			// Edge 3 is Bottom, which already holds dw[2].
			panel.dockWindow(other, 3);
			assertNull(dw[2].getParent());
			assertSame(find(panel, "panelBottom"), other.getParent());

			panel.undockWindow(dw[0]);
			assertNull(dw[0].getParent());
			assertFalse(find(panel, "panelTopAll").isVisible());
			// Undocking a window that is not docked, or docking at edge 5, throws
			// IllegalArgumentException.
			assertThrows(IllegalArgumentException.class, () -> panel.undockWindow(dw[0]));
			assertThrows(IllegalArgumentException.class, () -> panel.dockWindow(dw[0], 5));

			panel.removeWindow(3);
			assertNull(other.getParent());
			// A second removeWindow on the now-empty edge does not throw.
			panel.removeWindow(3);
			assertFalse(find(panel, "panelBottomAll").isVisible());

			JLabel middle = new JLabel("middle");
			panel.setCurrentComponent(middle);
			assertSame(panel, middle.getParent());

			// resetLayout takes out the remaining left and right windows and hides every edge
			// wrapper.
			panel.resetLayout();
			assertNull(dw[1].getParent());
			assertNull(dw[3].getParent());
			for (String edge : edges) {
				assertFalse(find(panel, "panel" + edge + "All").isVisible(), edge);
			}
		});
	}

	@Test
	void draggingADividerSetsThePreferredSize() throws Exception {
		JFrame[] frame = new JFrame[1];
		try {
			edt(() -> {
				SplitDockPanel panel = new SplitDockPanel();
				DockWindow left = new DockWindow();
				DockWindow top = new DockWindow();
				panel.dockWindow(left, 2);
				panel.dockWindow(top, 1);
				frame[0] = new JFrame();
				frame[0].setContentPane(panel);
				frame[0].setSize(700, 500);
				frame[0].setVisible(true);
				// validate lays the panel out so screen locations are real before any drag.
				frame[0].validate();

				Point leftOrigin = find(panel, "panelLeft").getLocationOnScreen();
				// The drag ends 150 pixels right of the left panel's origin, so the width becomes
				// 150. Likewise the top drag ends 80 pixels below its panel, giving height 80.
				drag(find(panel, "panelLeftDivider"), leftOrigin.x + 150, leftOrigin.y + 50);
				assertEquals(150, left.getPreferredWidth());

				Point topOrigin = find(panel, "panelTop").getLocationOnScreen();
				drag(find(panel, "panelTopDivider"), topOrigin.x + 50, topOrigin.y + 80);
				assertEquals(80, top.getPreferredHeight());

				// a drag past the panel's edge stops at it
				Point origin = panel.getLocationOnScreen();
				// The target lies 40 pixels left of the panel, so the width is clamped to the
				// distance from the left panel's origin to the panel's left edge.
				drag(find(panel, "panelLeftDivider"), origin.x - 40, leftOrigin.y + 50);
				assertEquals(origin.x - leftOrigin.x, left.getPreferredWidth());
			});
		} finally {
			edt(() -> frame[0].dispose());
		}
	}

	@Test
	void draggingPastTheOppositeDividerStopsShrinkingAtZero() throws Exception {
		JFrame[] frame = new JFrame[1];
		try {
			edt(() -> {
				SplitDockPanel panel = new SplitDockPanel();
				DockWindow[] dw = new DockWindow[4];
				for (int i = 0; i < 4; i++) {
					dw[i] = new DockWindow();
					panel.dockWindow(dw[i], i + 1);
				}
				frame[0] = new JFrame();
				frame[0].setContentPane(panel);
				frame[0].setSize(700, 500);
				frame[0].setVisible(true);
				frame[0].validate();
				Point end = panel.getLocationOnScreen();
				// end becomes the panel's bottom-right corner on screen.
				end.translate(panel.getWidth(), panel.getHeight());
				// Sets the bottom and right dividers 60 pixels in from that corner before the
				// opposite dividers push against them.
				drag(find(panel, "panelBottomDivider"), end.x - 300, end.y - 60);
				drag(find(panel, "panelRightDivider"), end.x - 60, end.y - 60);
				panel.validate();
				// Each round drags the top and left dividers to the far corner and lays the panel
				// out again. After 60 rounds, the bottom height and right width are expected to be
				// exactly 0 and not negative.
				for (int i = 0; i < 60; i++) {
					drag(find(panel, "panelTopDivider"), end.x, end.y);
					drag(find(panel, "panelLeftDivider"), end.x, end.y);
					panel.validate();
				}
				assertEquals(0, dw[2].getPreferredHeight());
				assertEquals(0, dw[3].getPreferredWidth());
			});
		} finally {
			edt(() -> frame[0].dispose());
		}
	}

	/**
	 * Sends a single MOUSE_DRAGGED with button 1 held. The component-relative x and y are 0, so
	 * only the screen coordinates carry the target position.
	 */
	static void drag(Component divider, int xOnScreen, int yOnScreen) {
		divider.dispatchEvent(new MouseEvent(divider, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(),
				InputEvent.BUTTON1_DOWN_MASK, 0, 0, xOnScreen, yOnScreen, 0, false, MouseEvent.NOBUTTON));
	}
}

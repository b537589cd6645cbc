/*
 * Places a main component in a 4 by 4 TableLayout grid and surrounds it with docked windows, one
 * per screen edge, each of which the user resizes by dragging its divider. Each edge has a
 * container that holds an edge panel and a divider strip facing the middle. The edge panel has a
 * SimpleInternalFrame header at North and the docked window's component in CENTER. dockWindow,
 * removeWindow and resetLayout change those CENTER slots and the windows table, then call
 * updateLayout. updateLayout derives every track size, span and visibility from what is docked and
 * which windows are maximized. Dragging stores the new size in the DockWindow, which updateLayout
 * reads back through getPreferredWidth and getPreferredHeight.
 */
package com.lf.commons.dock;

import com.jgoodies.uif_lite.panel.SimpleInternalFrame;
import com.lf.commons.ui.panel.BasePanel;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.Beans;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Hosts up to four docked windows, one per edge (SwingConstants TOP, LEFT, BOTTOM, RIGHT), each in the
 * CENTER of its edge panel, with a draggable divider panel between the edge and the middle.
 */
public class SplitDockPanel extends BasePanel implements DockHost, MouseMotionListener {


	/**
	 * Maps each component in an edge panel's CENTER slot to the DockWindow that supplied it.
	 * updateLayout and getWindowAt look windows up by that component, so the entry must exist
	 * before updateLayout runs with the component docked. dockWindow adds entries; removeWindow
	 * and resetLayout remove them.
	 */
	private final Hashtable windows = new Hashtable(0);

	/**
	 * Divider thickness in pixels. mouseDragged also uses it as the margin that keeps a dragged
	 * divider inside this panel and one thickness clear of the opposite divider.
	 */
	private int dividerSize = 6;

	public SplitDockPanel() {
		initComponents();
		// In a GUI builder the component tree is built, but no sizes, visibility or drag listeners
		// are applied.
		if (Beans.isDesignTime()) {
			return;
		}

		// Reapplies the thickness to all four dividers. updateLayout then hides every edge, since
		// nothing is docked yet.
		setDividerSize(dividerSize);
		updateLayout();

		// Only motion events are needed, because dragging a divider resizes its edge live.
		topDivider.addMouseMotionListener(this);
		bottomDivider.addMouseMotionListener(this);
		leftDivider.addMouseMotionListener(this);
		rightDivider.addMouseMotionListener(this);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (windows != null) {
			windows.clear();
		}
	}

	/**
	 * Empties every edge back to just its header frame and forgets all windows. updateLayout then
	 * finds no CENTER component anywhere and hides all four edges.
	 */
	@Override
	public void resetLayout() {
		windows.clear();

		topPanel.removeAll();
		topPanel.add("North", topDeco);

		bottomPanel.removeAll();
		bottomPanel.add("North", bottomDeco);

		leftPanel.removeAll();
		leftPanel.add("North", leftDeco);

		rightPanel.removeAll();
		rightPanel.add("North", rightDeco);

		updateLayout();
	}

	/**
	 * Only the thickness matters, because BorderLayout stretches the North and South dividers
	 * across the width and the East and West dividers over the height. The current length is just
	 * carried along. The change takes effect at the next layout.
	 */
	@Override
	public void setDividerSize(int size) {
		dividerSize = size;

		Dimension dim = new Dimension(topDivider.getWidth(), dividerSize);
		topDivider.setPreferredSize(dim);
		bottomDivider.setPreferredSize(dim);

		dim = new Dimension(dividerSize, leftDivider.getHeight());
		leftDivider.setPreferredSize(dim);
		rightDivider.setPreferredSize(dim);
	}

	/**
	 * Rows are top, two middle rows and bottom; columns are left, two middle columns and right. An
	 * empty edge gets size 0 and a hidden container. A docked edge gets PREFERRED, with its
	 * panel's preferred size taken from the DockWindow. A maximized edge gets FILL and spans into
	 * the middle cells. This must run after every change to the CENTER slots or to the windows
	 * table.
	 */
	private void updateLayout() {

		Component compTop;
		Component compBottom;
		Component compLeft;
		Component compRight;

		compTop = ((BorderLayout)topPanel.getLayout()).getLayoutComponent(BorderLayout.CENTER);
		compBottom = ((BorderLayout)bottomPanel.getLayout()).getLayoutComponent(BorderLayout.CENTER);
		compLeft = ((BorderLayout)leftPanel.getLayout()).getLayoutComponent(BorderLayout.CENTER);
		compRight = ((BorderLayout)rightPanel.getLayout()).getLayoutComponent(BorderLayout.CENTER);

		// True when either side edge holds a window. Then a maximized top or bottom window stays at
		// its preferred height and is not stretched.
		boolean sideDocked = (compLeft != null || compRight != null);

		topContainer.setVisible(compTop != null);
		bottomContainer.setVisible(compBottom != null);
		leftContainer.setVisible(compLeft != null);
		rightContainer.setVisible(compRight != null);

		TableLayout layout = (TableLayout)getLayout();
		// These are the defaults with nothing docked: the edges collapse to 0 and the two middle
		// tracks share the space equally.
		double[] dr = { 0, TableLayout.FILL, TableLayout.FILL, 0 };
		double[] dc = { 0, TableLayout.FILL, TableLayout.FILL, 0 };

		boolean topMaximized = compTop != null && ((DockWindow)windows.get(compTop)).isMaximized();
		boolean bottomMaximized = compBottom != null && ((DockWindow)windows.get(compBottom)).isMaximized();
		boolean leftMaximized = compLeft != null && ((DockWindow)windows.get(compLeft)).isMaximized();
		boolean rightMaximized = compRight != null && ((DockWindow)windows.get(compRight)).isMaximized();

		// A maximized top spans rows 0 to 2 across all columns, which are also the rows of any
		// side window. It is therefore only stretched when neither side is docked.
		if (compTop != null) {
			dr[0] = topMaximized && !sideDocked ? TableLayout.FILL : TableLayout.PREFERRED;
		}
		if (compBottom != null) {
			dr[3] = bottomMaximized && !sideDocked ? TableLayout.FILL : TableLayout.PREFERRED;
		}
		// Side windows need no such condition, because a maximized side spans only columns and
		// leaves the full-width top and bottom rows alone.
		if (compLeft != null) {
			dc[0] = leftMaximized ? TableLayout.FILL : TableLayout.PREFERRED;
		}
		if (compRight != null) {
			dc[3] = rightMaximized ? TableLayout.FILL : TableLayout.PREFERRED;
		}

		layout.setRow(dr);
		layout.setColumn(dc);

		// The current size supplies the length that the layout stretches anyway. Only the
		// DockWindow's width or height decides the edge's thickness.
		Dimension dim = getSize();
		if (compLeft != null) {
			DockWindow dwLeft = (DockWindow)windows.get(compLeft);
			if (leftMaximized) {
				// A maximized left window spans columns 0 to 2. If the right window is also
				// maximized, the left stops at column 1; with all four columns FILL, each window
				// then takes half the width.
				layout.setConstraints(leftContainer, createConstraints(0, 1, rightMaximized ? 1 : 2, 2));
			} else {
				layout.setConstraints(leftContainer, createConstraints(0, 1, 0, 2));
				leftPanel.setPreferredSize(new Dimension(dwLeft.getPreferredWidth(), dim.height));
			}
		}
		if (compRight != null) {
			DockWindow dwRight = (DockWindow)windows.get(compRight);
			if (rightMaximized) {
				// A maximized right window spans columns 1 to 3, or columns 2 to 3 beside a
				// maximized left window.
				layout.setConstraints(rightContainer, createConstraints(leftMaximized ? 2 : 1, 1, 3, 2));
			} else {
				layout.setConstraints(rightContainer, createConstraints(3, 1, 3, 2));
				rightPanel.setPreferredSize(new Dimension(dwRight.getPreferredWidth(), dim.height));
			}
		}

		// A maximized side has no divider, so it cannot be dragged to a new width.
		leftDivider.setVisible(compLeft != null && !leftMaximized);
		rightDivider.setVisible(compRight != null && !rightMaximized);

		if (compTop != null) {
			DockWindow dwTop = (DockWindow)windows.get(compTop);
			if (topMaximized && !sideDocked) {
				// A maximized top spans rows 0 to 2, or rows 0 to 1 when the bottom is maximized
				// too, so each takes half the height.
				layout.setConstraints(topContainer, createConstraints(0, 0, 3, bottomMaximized ? 1 : 2));
			} else {
				layout.setConstraints(topContainer, createConstraints(0, 0, 3, 0));
				topPanel.setPreferredSize(new Dimension(dim.width, dwTop.getPreferredHeight()));
			}
		}
		if (compBottom != null) {
			DockWindow dwBottom = (DockWindow)windows.get(compBottom);
			if (bottomMaximized && !sideDocked) {
				layout.setConstraints(bottomContainer, createConstraints(0, topMaximized ? 2 : 1, 3, 3));
			} else {
				layout.setConstraints(bottomContainer, createConstraints(0, 3, 3, 3));
				bottomPanel.setPreferredSize(new Dimension(dim.width, dwBottom.getPreferredHeight()));
			}
		}

		// Top and bottom dividers stay visible while a side is docked, because a maximized top or
		// bottom then keeps its preferred height and can still be resized.
		topDivider.setVisible(compTop != null && (!topMaximized || sideDocked));
		bottomDivider.setVisible(compBottom != null && (!bottomMaximized || sideDocked));

		// Applies the new rows, columns and constraints at once rather than waiting for the next
		// validation.
		doLayout();

	}

	/**
	 * FULL in both directions makes each component take the whole span of its cells.
	 */
	private TableLayoutConstraints createConstraints(int col1, int row1, int col2, int row2) {
		return new TableLayoutConstraints(col1, row1, col2, row2, TableLayout.FULL, TableLayout.FULL);
	}

	/**
	 * Puts the window's component in the CENTER of the chosen edge panel, replacing any component
	 * already there. It deselects that edge's header and registers the window in the windows table
	 * before updateLayout, which looks it up. A location other than the four edge constants throws
	 * before anything is changed.
	 */
	@Override
	public synchronized void dockWindow(DockWindow dw, int location) {
		if (location == SwingConstants.TOP) {
			Component comp = ((BorderLayout)topPanel.getLayout()).getLayoutComponent(BorderLayout.CENTER);
			if (comp != null) {
				topPanel.remove(comp);
			}
			topPanel.add(BorderLayout.CENTER, dw.getComponent());
			topDeco.setSelected(false);
		} else if (location == SwingConstants.BOTTOM) {
			Component comp = ((BorderLayout)bottomPanel.getLayout()).getLayoutComponent(BorderLayout.CENTER);
			if (comp != null) {
				bottomPanel.remove(comp);
			}
			bottomPanel.add(BorderLayout.CENTER, dw.getComponent());
			bottomDeco.setSelected(false);
		} else if (location == SwingConstants.LEFT) {
			Component comp = ((BorderLayout)leftPanel.getLayout()).getLayoutComponent(BorderLayout.CENTER);
			if (comp != null) {
				leftPanel.remove(comp);
			}
			leftPanel.add(BorderLayout.CENTER, dw.getComponent());
			leftDeco.setSelected(false);
		} else if (location == SwingConstants.RIGHT) {
			Component comp = ((BorderLayout)rightPanel.getLayout()).getLayoutComponent(BorderLayout.CENTER);
			if (comp != null) {
				rightPanel.remove(comp);
			}
			rightPanel.add(BorderLayout.CENTER, dw.getComponent());
			rightDeco.setSelected(false);
		} else {
			throw new IllegalArgumentException("Unknown window location");
		}

		windows.put(dw.getComponent(), dw);
		updateLayout();
	}

	/**
	 * Finds the edge by comparing the window's component, by identity, with each CENTER slot in
	 * the order top, bottom, left, right, then delegates to removeWindow. A window docked on no
	 * edge throws IllegalArgumentException.
	 */
	@Override
	public void undockWindow(DockWindow dw) {
		Component comp = dw.getComponent();
		Component compTop = ((BorderLayout)topPanel.getLayout()).getLayoutComponent(BorderLayout.CENTER);
		Component compBottom = ((BorderLayout)bottomPanel.getLayout()).getLayoutComponent(BorderLayout.CENTER);
		Component compLeft = ((BorderLayout)leftPanel.getLayout()).getLayoutComponent(BorderLayout.CENTER);
		Component compRight = ((BorderLayout)rightPanel.getLayout()).getLayoutComponent(BorderLayout.CENTER);

		if (comp == compTop) {
			removeWindow(SwingConstants.TOP);
		} else if (comp == compBottom) {
			removeWindow(SwingConstants.BOTTOM);
		} else if (comp == compLeft) {
			removeWindow(SwingConstants.LEFT);
		} else if (comp == compRight) {
			removeWindow(SwingConstants.RIGHT);
		} else {
			throw new IllegalArgumentException("Unknown window");
		}

	}

	/**
	 * Removes the component in that edge's CENTER slot and its windows entry, then lays the grid
	 * out again. An empty edge returns early without a relayout. A value other than the four edge
	 * constants throws.
	 */
	@Override
	public synchronized void removeWindow(int location) {
		Component comp = null;

		if (location == SwingConstants.TOP) {
			BorderLayout layout = (BorderLayout)topPanel.getLayout();
			comp = layout.getLayoutComponent(BorderLayout.CENTER);
			if (comp == null) {
				return;
			}
			topPanel.remove(((BorderLayout)topPanel.getLayout()).getLayoutComponent(BorderLayout.CENTER));
		} else if (location == SwingConstants.BOTTOM) {
			BorderLayout layout = (BorderLayout)bottomPanel.getLayout();
			comp = layout.getLayoutComponent(BorderLayout.CENTER);
			if (comp == null) {
				return;
			}
			bottomPanel.remove(((BorderLayout)bottomPanel.getLayout()).getLayoutComponent(BorderLayout.CENTER));
		} else if (location == SwingConstants.LEFT) {
			BorderLayout layout = (BorderLayout)leftPanel.getLayout();
			comp = layout.getLayoutComponent(BorderLayout.CENTER);
			if (comp == null) {
				return;
			}
			leftPanel.remove(((BorderLayout)leftPanel.getLayout()).getLayoutComponent(BorderLayout.CENTER));
		} else if (location == SwingConstants.RIGHT) {
			BorderLayout layout = (BorderLayout)rightPanel.getLayout();
			comp = layout.getLayoutComponent(BorderLayout.CENTER);
			if (comp == null) {
				return;
			}
			rightPanel.remove(((BorderLayout)rightPanel.getLayout()).getLayoutComponent(BorderLayout.CENTER));
		} else {
			throw new IllegalArgumentException("Unknown window location");
		}

		windows.remove(comp);

		updateLayout();
	}

	/**
	 * Set by setCurrentComponent together with the BasePanel component.
	 */
	protected Component currentComponent;
	public void setCurrentComponent(Component component) {
		this.currentComponent = component;
		setComponent(component);
	}

	/**
	 * The main component fills the middle cells, between the four edges.
	 */
	@Override
	protected Object getComponentConstraints() {
		return createConstraints(1, 1, 2, 2);
	}

	/**
	 * Returns null when the edge is empty or when the location is not one of the four edge
	 * constants.
	 */
	private synchronized DockWindow getWindowAt(int location) {
		DockWindow dw = null;
		BorderLayout layout = null;
		Component comp = null;

		if (location == SwingConstants.TOP) {
			layout = (BorderLayout)topPanel.getLayout();
		} else if (location == SwingConstants.BOTTOM) {
			layout = (BorderLayout)bottomPanel.getLayout();
		} else if (location == SwingConstants.LEFT) {
			layout = (BorderLayout)leftPanel.getLayout();
		} else if (location == SwingConstants.RIGHT) {
			layout = (BorderLayout)rightPanel.getLayout();
		}

		if (layout != null) {
			comp = layout.getLayoutComponent(BorderLayout.CENTER);
			if (comp != null) {
				dw = (DockWindow)windows.get(comp);
			}
		}

		return dw;
	}


	/**
	 * For each edge, puts the edge panel in the container's center and the divider on the side
	 * facing the middle: South for top, East for left, West for right, North for bottom. Each edge
	 * panel starts with only its header frame at North. This runs before the design-time check in
	 * the constructor, so builders see the full tree.
	 */
	private void initComponents() {
		topContainer = new JPanel();
		topPanel = new JPanel();
		topDeco = new SimpleInternalFrame();
		topDivider = new JPanel();
		leftContainer = new JPanel();
		leftPanel = new JPanel();
		leftDeco = new SimpleInternalFrame();
		leftDivider = new JPanel();
		rightContainer = new JPanel();
		rightPanel = new JPanel();
		rightDeco = new SimpleInternalFrame();
		rightDivider = new JPanel();
		bottomContainer = new JPanel();
		bottomPanel = new JPanel();
		bottomDeco = new SimpleInternalFrame();
		bottomDivider = new JPanel();

		setName("this");
		// The same defaults updateLayout writes.
		setLayout(new TableLayout(new double[][] {
				{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.FILL, TableLayout.PREFERRED},
				{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.FILL, TableLayout.PREFERRED}
		}));
		topContainer.setName("panelTopAll");
		topContainer.setLayout(new BorderLayout());
		topPanel.setName("panelTop");
		topPanel.setLayout(new BorderLayout());
		topDeco.setName("decoTop");
		topDeco.getContentPane().setLayout(new BorderLayout());
	
		topPanel.add(topDeco, "North");
	
		topContainer.add(topPanel, "Center");
		// This is the same 6 px as the dividerSize default; outside design time the constructor
		// reapplies the field.
		topDivider.setPreferredSize(new Dimension(0, 6));
		topDivider.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
		topDivider.setName("panelTopDivider");
		topDivider.setLayout(new BorderLayout());
	
		topContainer.add(topDivider, "South");
	
		// The initial spans match the non-maximized constraints that updateLayout writes: top and
		// bottom cover all four columns, and the sides cover the two middle rows.
		add(topContainer, new TableLayoutConstraints(0, 0, 3, 0, TableLayout.FULL, TableLayout.FULL));
		
		leftContainer.setName("panelLeftAll");
		leftContainer.setLayout(new BorderLayout());
		leftPanel.setName("panelLeft");
		leftPanel.setLayout(new BorderLayout());
		leftDeco.setName("decoLeft");
		leftDeco.getContentPane().setLayout(new BorderLayout());
	
		leftPanel.add(leftDeco, "North");
	
		leftContainer.add(leftPanel, "Center");
		leftDivider.setPreferredSize(new Dimension(6, 0));
		leftDivider.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
		leftDivider.setName("panelLeftDivider");
		leftDivider.setLayout(new BorderLayout());
	
		leftContainer.add(leftDivider, "East");
	
		add(leftContainer, new TableLayoutConstraints(0, 1, 0, 2, TableLayout.FULL, TableLayout.FULL));
		
		rightContainer.setName("panelRightAll");
		rightContainer.setLayout(new BorderLayout());
		rightPanel.setName("panelRight");
		rightPanel.setLayout(new BorderLayout());
		rightDeco.setName("decoRight");
		rightDeco.getContentPane().setLayout(new BorderLayout());
	
		rightPanel.add(rightDeco, "North");
	
		rightContainer.add(rightPanel, "Center");
		rightDivider.setPreferredSize(new Dimension(6, 0));
		rightDivider.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
		rightDivider.setName("panelRightDivider");
		rightDivider.setLayout(new BorderLayout());
	
		rightContainer.add(rightDivider, "West");
	
		add(rightContainer, new TableLayoutConstraints(3, 1, 3, 2, TableLayout.FULL, TableLayout.FULL));
		
		bottomContainer.setName("panelBottomAll");
		bottomContainer.setLayout(new BorderLayout());
		bottomPanel.setName("panelBottom");
		bottomPanel.setLayout(new BorderLayout());
		bottomDeco.setName("decoBottom");
		bottomDeco.getContentPane().setLayout(new BorderLayout());
	
		bottomPanel.add(bottomDeco, "North");
	
		bottomContainer.add(bottomPanel, "Center");
		bottomDivider.setPreferredSize(new Dimension(0, 6));
		bottomDivider.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
		bottomDivider.setName("panelBottomDivider");
		bottomDivider.setLayout(new BorderLayout());
	
		bottomContainer.add(bottomDivider, "North");
	
		add(bottomContainer, new TableLayoutConstraints(0, 3, 3, 3, TableLayout.FULL, TableLayout.FULL));
	}

	private JPanel topContainer;
	private JPanel topPanel;
	private SimpleInternalFrame topDeco;
	private JPanel topDivider;
	private JPanel leftContainer;
	private JPanel leftPanel;
	private SimpleInternalFrame leftDeco;
	private JPanel leftDivider;
	private JPanel rightContainer;
	private JPanel rightPanel;
	private SimpleInternalFrame rightDeco;
	private JPanel rightDivider;
	private JPanel bottomContainer;
	private JPanel bottomPanel;
	private SimpleInternalFrame bottomDeco;
	private JPanel bottomDivider;

	@Override
	public void mouseDragged(MouseEvent evt) {
		int currentX = evt.getXOnScreen();
		int currentY = evt.getYOnScreen();

		Point thisPoint = getLocationOnScreen();
		int minX = thisPoint.x;
		// For example, a panel at screen x 100 with width 800 and dividerSize 6 gives minX 100 and
		// maxX 894.
		int maxX = thisPoint.x + getWidth() - dividerSize;
		int minY = thisPoint.y;
		int maxY = thisPoint.y + getHeight() - dividerSize;

		Object source = evt.getSource();
		if (source == topDivider) {
			Dimension dimOldTop = topPanel.getSize();
			Point pointTop = topPanel.getLocationOnScreen();

			boolean changedBottom = false;
			// getLocationOnScreen throws when the bottom divider is not showing. maxY then keeps
			// the panel bound and changedBottom stays false, so the bottom window is never shrunk.
			try {
				maxY = Math.min(maxY, bottomDivider.getLocationOnScreen().y - dividerSize);
				changedBottom = true;
			}
			catch(Exception e) {
			}

			if (currentY < minY) {
				currentY = minY;
			} else if (currentY > maxY) {
				// Pushing down past the bottom divider shrinks the bottom window by 2 px per event,
				// but only while that divider is above this panel's bottom minus one divider
				// thickness, so the bottom window stops at no height.
				if (changedBottom && maxY < thisPoint.y + getHeight() - (dividerSize << 1)) {
					Dimension dim = bottomPanel.getPreferredSize();
					bottomPanel.setPreferredSize(new Dimension(dim.width, dim.height - 2));
					getWindowAt(SwingConstants.BOTTOM).setPreferredHeight(bottomPanel.getPreferredSize().height);
					bottomPanel.setSize(bottomPanel.getPreferredSize());
					bottomPanel.setVisible(false);
					bottomPanel.setVisible(true);
					maxY += 2;
				}
				currentY = maxY;
			}
			// The top height is the clamped pointer y less the top panel's screen y. For example,
			// take a panel top of 100, height 600, dividerSize 6 and the bottom divider at 500:
			// maxY is 494. A drag to 520 shrinks the bottom by 2, making maxY 496, and the top
			// panel gets 396 px.
			topPanel.setPreferredSize(new Dimension(dimOldTop.width, currentY - pointTop.y));
			getWindowAt(SwingConstants.TOP).setPreferredHeight(topPanel.getPreferredSize().height);
			// setSize applies the height at once. Hiding and then showing the panel makes Swing
			// revalidate and repaint, so the container picks up the new preferred size.
			topPanel.setSize(topPanel.getPreferredSize());
			topPanel.setVisible(false);
			topPanel.setVisible(true);
		} else if (source == bottomDivider) {
			Dimension dimOldBottom = bottomPanel.getSize();

			boolean changedTop = false;
			try {
				// The lowest allowed y is just under the top divider, or the panel top when the
				// top divider is not showing.
				minY = Math.max(minY, topDivider.getLocationOnScreen().y + dividerSize);
				changedTop = true;
			}
			catch(Exception e) {
			}

			if (currentY < minY) {
				// Pushing up shrinks the top window by 2 px per event, but only while the top
				// divider still lies below the panel top plus one divider thickness.
				if (changedTop && minY > thisPoint.y + dividerSize) {
					Dimension dim = topPanel.getPreferredSize();
					topPanel.setPreferredSize(new Dimension(dim.width, dim.height - 2));
					getWindowAt(SwingConstants.TOP).setPreferredHeight(topPanel.getPreferredSize().height);
					topPanel.setSize(topPanel.getPreferredSize());
					topPanel.setVisible(false);
					topPanel.setVisible(true);
					minY -= 2;
				}
				currentY = minY;
			} else if (currentY > maxY) {
				currentY = maxY;
			}
			// The bottom height runs from the pointer to maxY, because the divider sits above the
			// bottom panel. For example, a panel top of 100, height 600 and dividerSize 6 give
			// maxY 694, and a drag to 600 makes the bottom 94 px.
			bottomPanel.setPreferredSize(new Dimension(dimOldBottom.width, maxY - currentY));
			getWindowAt(SwingConstants.BOTTOM).setPreferredHeight(bottomPanel.getPreferredSize().height);
			bottomPanel.setSize(bottomPanel.getPreferredSize());
			bottomPanel.setVisible(false);
			bottomPanel.setVisible(true);
		} else if (source == leftDivider) {
			Dimension dimOldLeft = leftPanel.getSize();
			Point pointLeft = leftPanel.getLocationOnScreen();

			boolean changedRight = false;
			try {
				// This is the same bound as in the vertical case: one divider thickness left of
				// the right divider, or the panel bound when that divider is not showing.
				maxX = Math.min(maxX, rightDivider.getLocationOnScreen().x - dividerSize);
				changedRight = true;
			}
			catch(Exception e) {
			}

			if (currentX < minX) {
				currentX = minX;
			} else if (currentX > maxX) {
				// As in the vertical case, the right window shrinks only while it has a width.
				if (changedRight && maxX < thisPoint.x + getWidth() - (dividerSize << 1)) {
					Dimension dim = rightPanel.getPreferredSize();
					rightPanel.setPreferredSize(new Dimension(dim.width - 2, dim.height));
					getWindowAt(SwingConstants.RIGHT).setPreferredWidth(rightPanel.getPreferredSize().width);
					rightPanel.setSize(rightPanel.getPreferredSize());
					rightPanel.setVisible(false);
					rightPanel.setVisible(true);
					maxX += 2;
				}
				currentX = maxX;
			}
			// The left width is the clamped pointer x less the left panel's screen x.
			leftPanel.setPreferredSize(new Dimension(currentX - pointLeft.x, dimOldLeft.height));
			getWindowAt(SwingConstants.LEFT).setPreferredWidth(leftPanel.getPreferredSize().width);
			leftPanel.setSize(leftPanel.getPreferredSize());
			leftPanel.setVisible(false);
			leftPanel.setVisible(true);
		} else if (source == rightDivider) {
			Dimension dimOldRight = rightPanel.getSize();

			boolean changedLeft = false;
			try {
				minX = Math.max(minX, leftDivider.getLocationOnScreen().x + dividerSize);
				changedLeft = true;
			}
			catch(Exception e) {
			}

			if (currentX < minX) {
				// Pushing left shrinks the left window by 2 px per event, but only while the left
				// divider lies right of the panel's left edge plus one divider thickness.
				if (changedLeft && minX > thisPoint.x + dividerSize) {
					Dimension dim = leftPanel.getPreferredSize();
					leftPanel.setPreferredSize(new Dimension(dim.width - 2, dim.height));
					getWindowAt(SwingConstants.LEFT).setPreferredWidth(leftPanel.getPreferredSize().width);
					leftPanel.setSize(leftPanel.getPreferredSize());
					leftPanel.setVisible(false);
					leftPanel.setVisible(true);
					minX -= 2;
				}
				currentX = minX;
			} else if (currentX > maxX) {
				currentX = maxX;
			}
			// The right width is maxX minus the pointer x, because the divider sits on the right
			// panel's west side.
			rightPanel.setPreferredSize(new Dimension(maxX - currentX, dimOldRight.height));
			getWindowAt(SwingConstants.RIGHT).setPreferredWidth(rightPanel.getPreferredSize().width);
			rightPanel.setSize(rightPanel.getPreferredSize());
			rightPanel.setVisible(false);
			rightPanel.setVisible(true);
		}
	}

	/**
	 * Hover needs no handling, because each divider already carries its resize cursor.
	 */
	@Override
	public void mouseMoved(MouseEvent evt) {
	}

}

package com.lf.commons.dock;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * A window of a {@link DockContainer}: a panel that is docked at an edge of the container or floats
 * in a window of its own, with the state {@link WindowStates} saves and restores.
 */
public class DockWindow extends JPanel {

	/**
	 * These three have no setters. ContentFrame.dock sets them through the fields.
	 */
	protected String windowId;
	protected String title;
	protected String tooltip;
	/** the container that docked the window, or null */
	protected DockContainer dockContainer;

	/** size at a left or right edge (width) and at a top or bottom edge (height) */
	protected int preferredWidth = 200;
	protected int preferredHeight = 200;
	/** 1 pinned, 2 unpinned, 3 exclusive, 4 minimized */
	protected int mode = 1;
	protected boolean automatic;
	protected boolean buttonVisible = true;
	/** true while the window is shown by the container */
	protected boolean buttonPressed;
	/** the edge it is or was docked at: SwingConstants TOP, LEFT, BOTTOM or RIGHT */
	protected int dockLocation;
	protected boolean maximized;

	/** true while the window floats in a window of its own, with these bounds and state */
	protected boolean windowMode;
	/**
	 * Whether the floating window is shown. hideWindow clears it and leaves windowMode set.
	 */
	protected boolean windowVisible;
	/**
	 * The bounds and state of the floating window are kept as plain values, with no bounds check,
	 * for WindowStates to save and restore.
	 */
	protected int windowX;
	protected int windowY;
	protected int windowWidth;
	protected int windowHeight;
	protected int windowState;

	/**
	 * BorderLayout, because content is added at CENTER and fills the panel.
	 */
	public DockWindow() {
		super(new BorderLayout());
	}

	/**
	 * Returns the component that is docked or floats: the window itself.
	 */
	public Component getComponent() {
		return this;
	}

	public DockContainer getDockContainer() {
		return dockContainer;
	}

	public String getWindowId() {
		return windowId;
	}

	public String getTitle() {
		return title;
	}

	public String getTooltip() {
		return tooltip;
	}

	public int getPreferredWidth() {
		return preferredWidth;
	}

	public void setPreferredWidth(int preferredWidth) {
		this.preferredWidth = preferredWidth;
	}

	public int getPreferredHeight() {
		return preferredHeight;
	}

	public void setPreferredHeight(int preferredHeight) {
		this.preferredHeight = preferredHeight;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public boolean isAutomatic() {
		return automatic;
	}

	public void setAutomatic(boolean automatic) {
		this.automatic = automatic;
	}

	public boolean isButtonVisible() {
		return buttonVisible;
	}

	public void setButtonVisible(boolean buttonVisible) {
		this.buttonVisible = buttonVisible;
	}

	/**
	 * No setter: DockContainer sets it through the field when it docks or hides the window.
	 */
	public boolean isButtonPressed() {
		return buttonPressed;
	}

	/**
	 * 0 until the window is first docked. 0 is SwingConstants.CENTER, not an edge, and a
	 * DockCallback run before then passes that.
	 */
	public int getDockLocation() {
		return dockLocation;
	}

	public boolean isMaximized() {
		return maximized;
	}

	public boolean isWindowMode() {
		return windowMode;
	}

	/**
	 * Only the flag changes. No window is opened or closed.
	 */
	public void setWindowMode(boolean windowMode) {
		this.windowMode = windowMode;
	}

	public boolean isWindowVisible() {
		return windowVisible;
	}

	public void setWindowVisible(boolean windowVisible) {
		this.windowVisible = windowVisible;
	}

	public int getWindowX() {
		return windowX;
	}

	public void setWindowX(int windowX) {
		this.windowX = windowX;
	}

	public int getWindowY() {
		return windowY;
	}

	public void setWindowY(int windowY) {
		this.windowY = windowY;
	}

	public int getWindowWidth() {
		return windowWidth;
	}

	public void setWindowWidth(int windowWidth) {
		this.windowWidth = windowWidth;
	}

	public int getWindowHeight() {
		return windowHeight;
	}

	public void setWindowHeight(int windowHeight) {
		this.windowHeight = windowHeight;
	}

	public int getWindowState() {
		return windowState;
	}

	public void setWindowState(int windowState) {
		this.windowState = windowState;
	}
}

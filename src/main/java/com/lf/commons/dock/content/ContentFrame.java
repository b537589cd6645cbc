package com.lf.commons.dock.content;

import com.lf.commons.dock.DockContainer;
import com.lf.commons.dock.DockWindow;
import com.lf.commons.gui.ActionHandler;
import com.lf.commons.gui.ActionItem;
import com.lf.commons.vfs.LocationFormatter;

import java.awt.BorderLayout;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * A dock window that hosts one {@link Dockable}. Subclasses fill in {@link #properties}; {@link #dock}
 * docks the window by them. The content's actions are offered in the window's popup menu, and the
 * content is selected while the window is shown.
 */
public class ContentFrame extends DockWindow {

	/**
	 * What a content frame is docked with.
	 */
	public static class FrameProperties {
		public String title;
		public String tooltip;
		public URL iconUrl;
		public int width = 200;
		public int height = 200;
		/** the SwingConstants edge: TOP, LEFT, BOTTOM or RIGHT */
		public int dockSide = SwingConstants.LEFT;
		public boolean visible = true;
		public String id;
	}

	/**
	 * Subclasses fill this in before dock(), which reads it. Later changes take effect at the next
	 * dock.
	 */
	protected final FrameProperties properties = new FrameProperties();

	/** the help topic of the window, or null */
	protected String helpId;

	protected Dockable content;

	public ContentFrame() {
		super();
		// ancestorAdded fires when the frame becomes shown by being added or made visible, and
		// ancestorRemoved when it stops. So docking selects the content and hiding deselects it.
		// content is null before setContent and after close.
		addAncestorListener(new AncestorListener() {
			@Override
			public void ancestorAdded(AncestorEvent event) {
				if (content != null) {
					content.fireSelected();
				}
			}

			@Override
			public void ancestorRemoved(AncestorEvent event) {
				if (content != null) {
					content.fireDeselected();
				}
			}

			@Override
			public void ancestorMoved(AncestorEvent event) {
			}
		});
	}

	public String getHelpId() {
		return helpId;
	}

	/**
	 * Shows the content in the window, hands its actions to it and tells it it was added.
	 */
	public void setContent(Dockable dockable) {
		content = dockable;
		add(dockable.getComponent(), BorderLayout.CENTER);
		dockable.setContainer(this, BorderLayout.CENTER);
		ActionHandler handler = dockable.getUnit();
		if (handler != null) {
			String[] names = handler.getMenuItems();
			// One action per menu name, in the handler's order.
			ActionItem[] actions = new ActionItem[names.length];
			JPopupMenu menu = new JPopupMenu();
			for (int i = 0; i < names.length; i++) {
				actions[i] = new ActionItem(names[i], handler);
				menu.add(actions[i]);
			}
			setComponentPopupMenu(menu);
			// Each component inside gets the frame's menu, unless it has a popup menu of its own.
			if (dockable.getComponent() instanceof JComponent) {
				List<JComponent> inside = new ArrayList<JComponent>();
				inside.add((JComponent)dockable.getComponent());
				LocationFormatter.collectComponents((JComponent)dockable.getComponent(), inside, JComponent.class);
				for (JComponent c : inside) {
					c.setInheritsPopupMenu(true);
				}
			}
			// The handler gets its actions once the menu holds them.
			handler.setActions(actions);
		}
		// The content hears added last, after its container and actions are set.
		dockable.fireAdded();
	}

	/**
	 * Docks the window into the container at its side with its size, title and tooltip; hides it
	 * there when it is not visible.
	 */
	public void dock(DockContainer container) {
		// Copied before docking, so the host sees the title and sizes when it places the window.
		windowId = properties.id;
		title = properties.title;
		tooltip = properties.tooltip;
		preferredWidth = properties.width;
		preferredHeight = properties.height;
		// A window that is not visible is still docked first, so that it has a container and an
		// edge. It ends up hidden, with buttonPressed false.
		container.dockWindow(this, properties.dockSide);
		if (!properties.visible) {
			container.hideWindow(this);
		}
	}

	/**
	 * Hides the window in its container and takes the content out, telling it it is closing and
	 * closed.
	 */
	public void close() {
		// Order: closing, then hide (which deselects the content while it is still set), then
		// removed and closed. A second call only hides the window.
		Dockable closing = content;
		if (closing != null) {
			closing.fireClosing();
		}
		if (getDockContainer() != null) {
			getDockContainer().hideWindow(this);
		}
		if (closing != null) {
			// Cleared first, so that later ancestor events of the frame skip the content.
			content = null;
			remove(closing.getComponent());
			setComponentPopupMenu(null);
			if (closing.getUnit() != null) {
				closing.getUnit().clearActions();
			}
			closing.fireRemoved(this, BorderLayout.CENTER);
			closing.fireClosed();
		}
	}
}

package com.lf.commons.vfs.render;

import com.lf.commons.gui.IconLoader;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.border.EmptyBorder;

/**
 * Shows a {@link VfsComboItem} with its name and icon, indented by its level in the open list.
 * Items without an icon get a blank one so their names line up.
 */
public class VfsComboRenderer extends DefaultListCellRenderer {

	/** pixels of indentation per level */
	public static final int INDENT = 10;

	private static final Icon EMPTY = new ImageIcon(IconLoader.EMPTY_ICON);

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The default rendering sets the selection colours and font first. Values other than a
		// VfsComboItem keep its text and icon unchanged.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if(value instanceof VfsComboItem) {
			VfsComboItem item = (VfsComboItem) value;
			setText(item.name);
			setIcon(item.icon != null ? item.icon : EMPTY);
			// index -1 is the closed combo's own display, shown without indentation
			setBorder(new EmptyBorder(1, 1 + (index < 0 ? 0 : item.level * INDENT), 1, 1));
		}
		// The one renderer instance is returned and reconfigured for every cell.
		return this;
	}
}

package com.lf.commons.vfs.render;

import java.io.File;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.filechooser.FileSystemView;

import org.apache.commons.vfs2.FileObject;

/**
 * One directory of a directory combo: the directory (a {@link File} or a VFS {@link FileObject}),
 * its level below the top of the list, and the name and icon shown for it.
 */
public class VfsComboItem {

	/** the directory, a File or a FileObject */
	public final Object file;
	/** how deep the item is indented, 0 for the top */
	public final int level;
	/** the text shown */
	public final String name;
	/** the icon shown, null when the file has none */
	public final Icon icon;

	private VfsComboItem(Object file, int level, String name, Icon icon) {
		this.file = file;
		this.level = level;
		this.name = name;
		this.icon = icon;
	}

	/**
	 * Makes the item of a directory. A File gets the name and icon that the system shows for it; a
	 * FileObject gets its base name (the URI without password for a root) and no icon.
	 *
	 * @param file a File or a FileObject
	 * @param level the indentation level
	 * @param combo the combo the item is made for
	 */
	public static VfsComboItem create(Object file, int level, JComboBox combo) {
		String name;
		Icon icon = null;
		if(file instanceof File) {
			File f = (File) file;
			FileSystemView view = FileSystemView.getFileSystemView();
			name = view.getSystemDisplayName(f);
			icon = view.getSystemIcon(f);
			// Some roots have no display name, so the path is shown instead.
			if(name == null || name.isEmpty()) name = f.getPath();
		} else {
			// Anything that is not a File must be a FileObject, or this cast throws
			// ClassCastException.
			FileObject fo = (FileObject) file;
			name = fo.getName().getBaseName();
			// A root's base name is empty, so its public URI, without the password, is shown
			// instead.
			if(name.isEmpty()) name = fo.getPublicURIString();
		}
		return new VfsComboItem(file, level, name, icon);
	}

	@Override
	public String toString() {
		return name;
	}
}

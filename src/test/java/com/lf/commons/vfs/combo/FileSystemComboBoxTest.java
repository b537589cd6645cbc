package com.lf.commons.vfs.combo;

import static org.junit.jupiter.api.Assertions.*;

import com.lf.commons.vfs.render.VfsComboItem;

import java.awt.Component;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSystemComboBoxTest {

	@TempDir
	Path tmp;

	static int indexOf(FileSystemComboBox combo, File f) {
		for(int i = 0; i < combo.getItemCount(); i++) {
			if(((VfsComboItem) combo.getItemAt(i)).file.equals(f)) return i;
		}
		return -1;
	}

	int indent(FileSystemComboBox combo, int i) {
		Component c = combo.getRenderer().getListCellRendererComponent(new JList(), combo.getItemAt(i), i, false, false);
		return ((JComponent) c).getInsets().left;
	}

	@Test
	void listsRootsAndAddsMissingLevels() throws Exception {
		FileSystemComboBox combo = new FileSystemComboBox();
		SwingUtilities.invokeAndWait(() -> {});
		assertTrue(combo.getRootsLoaded());
		for(File root : FileSystemView.getFileSystemView().getRoots()) {
			assertEquals(0, ((VfsComboItem) combo.getItemAt(indexOf(combo, root))).level);
		}

		// a folder two levels below a listed one: both missing levels come right after it
		File target = tmp.resolve("d").toFile();
		assertTrue(target.mkdir());
		File mid = target.getParentFile();
		int p = indexOf(combo, mid.getParentFile());
		assertTrue(p >= 0, "the temp folder's parent is listed");
		int level = ((VfsComboItem) combo.getItemAt(p)).level;
		int count = combo.getItemCount();
		combo.setDirectory(target, null);
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(count + 2, combo.getItemCount());
		assertEquals(p + 1, indexOf(combo, mid));
		assertEquals(p + 2, indexOf(combo, target));
		assertEquals(level + 1, ((VfsComboItem) combo.getItemAt(p + 1)).level);
		assertEquals(level + 2, ((VfsComboItem) combo.getItemAt(p + 2)).level);
		assertTrue(indent(combo, p) < indent(combo, p + 1) && indent(combo, p + 1) < indent(combo, p + 2));
		assertEquals(target, combo.getSelectedFile());

		// a missing folder changes nothing; the next folder replaces the levels added before
		combo.setDirectory(new File(target, "missing"), null);
		assertEquals(count + 2, combo.getItemCount());
		combo.setDirectory(mid, null);
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(count + 1, combo.getItemCount());
		assertEquals(-1, indexOf(combo, target));
		assertEquals(mid, combo.getSelectedFile());
	}
}

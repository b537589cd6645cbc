/*
 * Tests a combo box that lists the file-system roots and the folders below them, each item
 * carrying a depth level that the renderer shows as indentation. The combo loads its roots through
 * the event thread, and the test waits for that queued work with empty invokeAndWait calls.
 * Setting a directory inserts each missing folder after its nearest listed ancestor, one level
 * deeper, and selects it. A folder that does not exist leaves the list unchanged, and a later
 * folder drops the levels added before. Two calls made back to back from the event thread both
 * report completion.
 */
package com.lf.commons.vfs.combo;

import static org.junit.jupiter.api.Assertions.*;

import com.lf.commons.vfs.render.VfsComboItem;

import java.awt.Component;
import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSystemComboBoxTest {

	@TempDir
	Path tmp;

	/**
	 * Returns the index of the first item whose file equals f, or -1 when the file is not listed.
	 */
	static int indexOf(FileSystemComboBox combo, File f) {
		for(int i = 0; i < combo.getItemCount(); i++) {
			if(((VfsComboItem) combo.getItemAt(i)).file.equals(f)) return i;
		}
		return -1;
	}

	/**
	 * Renders the item into a fresh list and takes its left inset as the measure of indentation.
	 */
	int indent(FileSystemComboBox combo, int i) {
		Component c = combo.getRenderer().getListCellRendererComponent(new JList(), combo.getItemAt(i), i, false, false);
		return ((JComponent) c).getInsets().left;
	}

	@Test
	void listsRootsAndAddsMissingLevels() throws Exception {
		FileSystemComboBox combo = new FileSystemComboBox();
		// An empty task run with invokeAndWait returns only after the work already queued on the
		// event thread has finished.
		SwingUtilities.invokeAndWait(() -> {});
		assertTrue(combo.getRootsLoaded());
		for(File root : FileSystemView.getFileSystemView().getRoots()) {
			assertEquals(0, ((VfsComboItem) combo.getItemAt(indexOf(combo, root))).level);
		}

		// a folder below the nearest listed one: each missing level comes right after it, one deeper
		File target = tmp.resolve("d").toFile();
		assertTrue(target.mkdir());
		File mid = target.getParentFile();
		// Walks up from the temp folder until a listed folder is found, counting the target and
		// each unlisted folder. If the temp folder's parent is listed at p, added is 2: the temp
		// folder lands at p + 1 and d at p + 2.
		File listed = mid;
		int added = 1;
		for(; indexOf(combo, listed) < 0; added++) listed = listed.getParentFile();
		int p = indexOf(combo, listed);
		int level = ((VfsComboItem) combo.getItemAt(p)).level;
		int count = combo.getItemCount();
		combo.setDirectory(target, null);
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(count + added, combo.getItemCount());
		assertEquals(p + added - 1, indexOf(combo, mid));
		assertEquals(p + added, indexOf(combo, target));
		for(int i = 1; i <= added; i++) {
			assertEquals(level + i, ((VfsComboItem) combo.getItemAt(p + i)).level);
			// Each added item is indented more than the one above it.
			assertTrue(indent(combo, p + i - 1) < indent(combo, p + i));
		}
		assertEquals(target, combo.getSelectedFile());

		// a missing folder changes nothing; the next folder replaces the levels added before
		combo.setDirectory(new File(target, "missing"), null);
		assertEquals(count + added, combo.getItemCount());
		combo.setDirectory(mid, null);
		SwingUtilities.invokeAndWait(() -> {});
		// Selecting the temp folder drops d, leaving one item fewer than before.
		assertEquals(count + added - 1, combo.getItemCount());
		assertEquals(-1, indexOf(combo, target));
		assertEquals(mid, combo.getSelectedFile());

		// two calls in quick succession from the event thread run one after the other
		CountDownLatch both = new CountDownLatch(2);
		SwingUtilities.invokeAndWait(() -> {
			combo.setDirectory(target, both::countDown);
			combo.setDirectory(mid, both::countDown);
		});
		assertTrue(both.await(30, TimeUnit.SECONDS));
		// The completion order decides which folder ends up selected, so the expected count and
		// index add one when d won.
		int deep = target.equals(combo.getSelectedFile()) ? 1 : 0;
		assertEquals(count + added - 1 + deep, combo.getItemCount());
		assertEquals(p + added - 1 + deep, indexOf(combo, combo.getSelectedFile()));
	}
}

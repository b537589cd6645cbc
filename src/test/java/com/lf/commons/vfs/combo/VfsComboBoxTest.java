/*
 * Tests a combo box that lists folders of a commons-vfs2 connection, here a temp folder a holding
 * b/c. After connecting, it lists the chain from the root down to a, with levels 0 upwards.
 * paths() turns each item into a path@level string so that whole lists can be compared. Setting a
 * deeper folder adds the missing levels and selects it. A folder that does not exist is only
 * logged as a warning. A call from the event thread runs its work elsewhere and reports completion
 * through the given callback, and the test waits for it with latches.
 */
package com.lf.commons.vfs.combo;

import static org.junit.jupiter.api.Assertions.*;

import com.lf.commons.vfs.render.VfsComboItem;
import com.lf.vfslib.net.VFSConnection;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.apache.commons.vfs2.FileObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VfsComboBoxTest {

	@TempDir
	Path tmp;

	/**
	 * Returns once the work queued on the event thread so far has run.
	 */
	static void flush() throws Exception {
		SwingUtilities.invokeAndWait(() -> {});
	}

	static List<String> paths(VfsComboBox combo) {
		List<String> l = new ArrayList<>();
		for(int i = 0; i < combo.getItemCount(); i++) {
			VfsComboItem it = (VfsComboItem) combo.getItemAt(i);
			l.add(((FileObject) it.file).getName().getPath() + "@" + it.level);
		}
		return l;
	}

	@Test
	void listsChainAndAddsMissingLevels() throws Exception {
		File a = tmp.resolve("a").toFile();
		File c = new File(a, "b/c");
		assertTrue(c.mkdirs());
		VFSConnection conn = new VFSConnection(a.toURI().toString());
		VfsComboBox combo = new VfsComboBox();
		combo.connect(conn);
		flush();
		assertTrue(combo.isInitialized());

		// the chain from the root to a, each folder one level deeper
		List<String> chain = new ArrayList<>();
		Path p = a.toPath();
		// Builds the paths from the deepest to the root, inserting each at the front. For /t/x/a
		// this gives "/", "/t", "/t/x", "/t/x/a", which then get "@0" to "@3".
		for(int i = p.getNameCount(); i >= 0; i--) {
			String s = (i == 0) ? "/" : "/" + p.subpath(0, i).toString().replace(File.separatorChar, '/');
			chain.add(0, s);
		}
		for(int i = 0; i < chain.size(); i++) chain.set(i, chain.get(i) + "@" + i);
		assertEquals(chain, paths(combo));

		// a deeper folder adds b and c below a and selects c
		FileObject fc = conn.getFileSystemManager().resolveFile(conn.getURI("b/c", null), conn);
		combo.setDirectory(fc, null);
		flush();
		int n = chain.size();
		List<String> deeper = new ArrayList<>(chain);
		// Derives the entries for b and c from a's: "/t/x/a@3" becomes "/t/x/a/b@4" and
		// "/t/x/a/b/c@5".
		deeper.add(chain.get(n - 1).replace("@" + (n - 1), "/b@" + n));
		deeper.add(chain.get(n - 1).replace("@" + (n - 1), "/b/c@" + (n + 1)));
		assertEquals(deeper, paths(combo));
		assertSame(fc, combo.getSelectedFile());

		// a folder that does not exist is only logged
		List<LogRecord> logged = new ArrayList<>();
		Handler h = new Handler() {
			public void publish(LogRecord r) { logged.add(r); }
			public void flush() {}
			public void close() {}
		};
		// The handler catches the records of the "com.lf.commons" logger and of the loggers below
		// it, and the finally block removes it again.
		Logger.getLogger("com.lf.commons").addHandler(h);
		try {
			combo.setDirectory(conn.getFileSystemManager().resolveFile(conn.getURI("missing", null), conn), null);
			flush();
		} finally {
			Logger.getLogger("com.lf.commons").removeHandler(h);
		}
		assertEquals(deeper, paths(combo));
		assertSame(fc, combo.getSelectedFile());
		// At least one WARNING record mentions "missing", while the list and the selection stay as
		// they were.
		assertTrue(logged.stream().anyMatch(r -> r.getLevel() == Level.WARNING && r.getMessage().contains("missing")));

		// from the event thread the work runs on its own thread; a listed folder drops the added
		// levels and is selected
		FileObject fa = fc.getParent().getParent();
		CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeAndWait(() -> combo.setDirectory(fa, done::countDown));
		// Waits up to 10 seconds for the callback, then flushes so that event-thread work queued
		// by then finishes before the list is checked.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		flush();
		assertEquals(chain, paths(combo));
		assertSame(fa, combo.getSelectedFile());

		// two calls in quick succession from the event thread run one after the other
		CountDownLatch both = new CountDownLatch(2);
		FileObject fb = fc.getParent();
		SwingUtilities.invokeAndWait(() -> {
			combo.setDirectory(fc, both::countDown);
			combo.setDirectory(fb, both::countDown);
		});
		assertTrue(both.await(30, TimeUnit.SECONDS));
		// If c ended selected the list runs down to c (n + 2 items); if b did, it stops at b (n +
		// 1).
		assertEquals(deeper.subList(0, (combo.getSelectedFile() == fc) ? n + 2 : n + 1), paths(combo));

		combo.clearItems();
		assertEquals(0, combo.getItemCount());
	}
}

/*
 * Shows file-system locations in a combo box drawn by VfsComboRenderer. The constructor loads the
 * roots, two or three levels deep depending on the platform. setDirectory inserts the path from
 * the deepest listed ancestor down to a directory, first dropping the nodes the previous call
 * inserted. Work runs on a new thread when started on the event thread and inline otherwise, while
 * the model changes are posted to the event thread with invokeLater. addedNodes records the
 * inserted nodes and is the lock that serialises setDirectory runs.
 */
package com.lf.commons.vfs.combo;

import com.lf.commons.core.Log;
import com.lf.commons.io.IoUtil;
import com.lf.commons.util.ListenerUtils;
import com.lf.commons.vfs.LocationFormatter;
import com.lf.commons.vfs.render.VfsComboItem;
import com.lf.commons.vfs.render.VfsComboRenderer;

import java.awt.event.ItemListener;
import java.beans.Beans;
import java.io.File;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

public class FileSystemComboBox extends JComboBox {
	
	/**
	 * Holds the nodes inserted by the latest setDirectory run and doubles as its lock.
	 */
	private final Vector addedNodes = new Vector<>(0);
	/**
	 * Volatile because the initializer thread may write it while other threads read it; it becomes
	 * true when loading ends, whether it succeeded or failed.
	 */
	private volatile boolean rootsLoaded = false;
	
	public FileSystemComboBox() {
		super();
		if(Beans.isDesignTime()) {
			return;
		}
		super.setRenderer(new VfsComboRenderer());
		Runnable runner = () -> {
			FileSystemView view = FileSystemView.getFileSystemView();
			File[] roots = view.getRoots();
			try {
				addRoots(roots, 0);
			}catch(Exception ex) {
				return;
			}finally{
				rootsLoaded = true;
			}
		};
		// On the event thread the root scan runs on a new thread, so getRootsLoaded may still be
		// false after construction; elsewhere it runs in the caller.
		if(SwingUtilities.isEventDispatchThread()) {
			Thread thread = new Thread(runner, "[commons] File System Combo Initializer");
			thread.start();
		}else {
			runner.run();
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if(addedNodes != null) {
			addedNodes.removeAllElements();
		}
	}
	
	public File getSelectedFile() {
		if(Beans.isDesignTime()) {
			return null;
		}
		VfsComboItem sel = (VfsComboItem)super.getSelectedItem();
		return (sel != null) ? (File)sel.file : null;
	}
	
	/**
	 * The argument must be an existing directory, otherwise a warning is logged and nothing
	 * changes. When called on the event thread, sync runs on the worker thread rather than the
	 * event thread.
	 */
	public void setDirectory(final File file, Runnable sync) {
		if(Beans.isDesignTime()) {
			return;
		}
		if(!file.isDirectory() || !file.exists()) {
			Log.log(Level.WARNING, "Directory " + file + " cannot be accessed");
			return;
		}
		Runnable runner = () -> {
			VfsComboItem parent = null;
			File parentFile = null;
			int parentIdx = -1;
			
			VfsComboItem lastNode = null;
			
			// Item listeners are detached while items change, so the intermediate states fire no
			// item events. contains keeps a listener from being re-added twice across the
			// early returns and finally.
			ItemListener[] listeners = super.getItemListeners();
			for(ItemListener listener : listeners) {
				super.removeItemListener(listener);
			}
			try{
				// Removals are only posted, while addedNodes is cleared at once, so the count read
				// below can still include these nodes.
				for(VfsComboItem node : (Vector<VfsComboItem>)addedNodes) {
					SwingUtilities.invokeLater(() -> super.removeItem(node));
				}
				addedNodes.removeAllElements();
				LocationFormatter.pause(5000);
				int nodeCount = super.getItemCount();
				for(int i=0;i<nodeCount;i++) {
					final VfsComboItem item = (VfsComboItem)super.getItemAt(i);
					File current = (File)item.file;
					// An exact match selects the existing item without inserting anything.
					// Deselecting first makes the following setSelectedItem a change even when the
					// item was already selected.
					if(current.equals(file)) {
						for(ItemListener listener : listeners) {
							if(!ListenerUtils.contains(listener, super.getItemListeners())) {
								super.addItemListener(listener);
							}
						}
						SwingUtilities.invokeLater(() -> {
							super.setSelectedIndex(-1);
							super.setSelectedItem(item);
						});
						if(sync!=null) {
							LocationFormatter.pause(5000);
							sync.run();
						}
						return;
					}
					// Overwritten on each match, so the last listed ancestor in item order becomes
					// the insertion parent.
					if(IoUtil.isChildOf(file, current)) {
						parent = item;
						parentFile = current;
						parentIdx = i;
					}
				}
				// Without any listed ancestor, nothing is inserted; listeners are restored and
				// sync still runs.
				if(parent == null) {
					Log.log(Level.WARNING, "No parent found for " + file);
					for(ItemListener listener : listeners) {
						if(!ListenerUtils.contains(listener, super.getItemListeners())) {
							super.addItemListener(listener);
						}
					}
					if(sync!=null) {
						LocationFormatter.pause(5000);
						sync.run();
					}
					return;
				}
				// The file itself is put at index 0, then the parent and every element above it
				// are dropped, leaving only the path below it.
				Vector nodes = IoUtil.splitPath(file.toString());
				nodes.insertElementAt(file, 0);
				for(int i=0;i<nodes.size();i++) {
					File current = (File)nodes.elementAt(i);
					// Removes the parent itself and everything above it; i-- re-examines the
					// element that moved into the freed index.
					if(current.equals(parentFile) || IoUtil.isSameFile(current, parentFile) || IoUtil.isChildOf(parentFile, current)) {
						nodes.remove(i);
						i--;
					}
				}
				int ns = nodes.size();
				// Depth counts down from parent.level + ns. With parent depth 1 and 3 nodes the
				// depths are 4, 3, 2. Each node is inserted right after the parent, above the
				// nodes inserted before it.
				int depth = parent.level + ns;
				for(int i =0;i<ns;i++) {
					File current = (File)nodes.elementAt(i);
					final VfsComboItem node = VfsComboItem.create(current, depth, this);
					// When the parent is the last item, nodes are appended instead of inserted;
					// the final copy lets the lambda capture the index.
					if(parentIdx+1 < super.getItemCount()) {
						final int insertAt = parentIdx;
						SwingUtilities.invokeLater(() -> super.insertItemAt(node, insertAt+1));
					}else {
						SwingUtilities.invokeLater(() -> super.addItem(node));
					}
					LocationFormatter.pause(5000);
					addedNodes.addElement(node);
					// Remembers the node for the requested directory, so it can be selected once
					// all posted inserts have run.
					if(current.equals(file)) {
						lastNode = node;
					}
					depth--;
				}
				nodes.removeAllElements();
			}catch(Exception ex) {
				// logged; the selection below is still refreshed
				Log.logException(ex);
			}finally{
				for(ItemListener listener : listeners) {
					if(!ListenerUtils.contains(listener, super.getItemListeners())) {
						super.addItemListener(listener);
					}
				}
			}
			// When no node matched, or an exception cut the loop short, the posted task only
			// clears the selection.
			final VfsComboItem item = lastNode;
			SwingUtilities.invokeLater(() -> {
				super.setSelectedIndex(-1);
				if(item != null) {
					super.setSelectedItem(item);
				}
			});
			if(sync!=null) {
				LocationFormatter.pause(5000);
				sync.run();
			}
		};
		// One run at a time, so a second call cannot clear and fill addedNodes while the first runs.
		if(SwingUtilities.isEventDispatchThread()) {
			Thread thread = new Thread(() -> { synchronized(addedNodes) { runner.run(); } }, "[commons] File System Combo Directory Setter");
			thread.start();
		}else {
			synchronized(addedNodes) {
				runner.run();
			}
		}
	}
	
	/**
	 * Recursive: each level of children is added one depth deeper. It stops past depth 2 when
	 * ListenerUtils.isModernWindows holds and past depth 1 otherwise, and at depth 2 keeps only
	 * drives. Roots are depth 0, their children depth 1, and only on that platform drives at depth
	 * 2.
	 */
	private void addRoots(File[] roots, int startingDepth) {
		if((roots==null) || (roots.length==0)) {
			return;
		}
		if(ListenerUtils.isModernWindows()) {
			if(startingDepth>2) {
				return;
			}
		}else {
			if(startingDepth > 1) {
				return;
			}
		}
		File[] cleaned = IoUtil.filterRoots(roots, false);
		FileSystemView fsv = FileSystemView.getFileSystemView();
		for(File f : cleaned) {
			if(!f.isDirectory()) {
				continue;
			}else if(startingDepth==2) {
				if(!fsv.isDrive(f)) {
					continue;
				}
			}
			final VfsComboItem rootItem = VfsComboItem.create(f, startingDepth, this);
			Log.log(Level.FINE, getClass().getSimpleName() + ": Root directory " + f);
			SwingUtilities.invokeLater(() -> super.addItem(rootItem));
			// Floppy drives and computer nodes are listed but their children are not read.
			if(fsv.isFloppyDrive(f)) {
				continue;
			}
			if(fsv.isComputerNode(f)) {
				continue;
			}else {
				File[] sub = null;
				try {
					sub = IoUtil.listChildren(f);
				}catch(Exception ex) {
					// reported as a timeout below
				}
				// A null child list, whether from an exception or a null result, is logged as a
				// timeout; addRoots then returns at once on null, so that branch ends.
				if(sub==null) {
					Log.log(Level.WARNING, "Reading combo entries for " + f + ": timeout");
				}
				addRoots(sub, startingDepth+1);
			}
		}
	}
	
	public boolean getRootsLoaded() {
		return rootsLoaded;
	}
	
}

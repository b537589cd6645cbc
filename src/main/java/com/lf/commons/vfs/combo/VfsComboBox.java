package com.lf.commons.vfs.combo;

import com.lf.commons.core.Log;
import com.lf.commons.vfs.LocationFormatter;
import com.lf.commons.vfs.render.VfsComboItem;
import com.lf.commons.vfs.render.VfsComboRenderer;
import com.lf.commons.util.ListenerUtils;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSFileSystemManager;
import com.lf.vfslib.net.VFSUtils;

import java.awt.event.ItemListener;
import java.beans.Beans;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.apache.commons.vfs2.FileObject;

/**
 * Combo of the directory chain of a VFS location, root first. Items added by setDirectory() are
 * kept in items so a later call or clearItems() can take them out again.
 */
public class VfsComboBox extends JComboBox
{
	protected VFSConnection connection = null;
	protected Vector items = new Vector(0);
	
	private volatile boolean initialized = false;
	// Held by each setDirectory run, so two calls do not clear and fill items at the same time.
	private final Object setting = new Object();
	

	
	public VfsComboBox()
	{
		super();
		
		// In a GUI builder no connection exists, so the renderer is left at its default and the
		// combo stays enabled.
		if (Beans.isDesignTime())
			return;
		
		super.setRenderer(new VfsComboRenderer());
		// Starts disabled; nothing shown here enables it again, so a caller has to do that once
		// items are present.
		super.setEnabled(false);
	}
	
	/**
	 * Clean up before destruction.
	 */
	protected void finalize() throws Throwable {
		super.finalize();
		if (items != null) {
			items.removeAllElements();
		}
	}

	public void connect(VFSConnection vfsconn)
	{
		connectWithPath(vfsconn, null, null);
	}
	
	public void connectWithPath(VFSConnection vfsconn, final String initialPath, final String directoryPath)
	{
		if (vfsconn == null)
			throw new NullPointerException("Parameter vfsconn is required");
		this.connection = vfsconn;
		// Resolving the path may touch the network. initialized turns true even when it fails, so
		// a caller waiting on isInitialized() never waits forever.
		Runnable r = () -> {
			VFSFileSystemManager vfsman = vfsconn.getFileSystemManager();
			try {
				FileObject dir = vfsman.resolveFile(vfsconn.getURI(initialPath, directoryPath), vfsconn);
				fillParents(dir);
			} catch (Exception e) {
				// The directory could not be resolved, the combo stays empty
				Log.logException(e);
			} finally {
				initialized = true;
			}
		};
		
		// On the event dispatch thread the work goes to a new thread so the UI stays responsive.
		// From any other thread it runs inline and is done when this method returns.
		if (SwingUtilities.isEventDispatchThread()) {
			Thread t = new Thread(r, "[commons] VFS Combo Initializer");
			t.start();
		}
		else
			r.run();
	}
	
	public VFSConnection getConnection()
	{
		return connection;
	}
	
	public FileObject getSelectedFile()
	{
		if (Beans.isDesignTime())
			return null;
		
		VfsComboItem item = (VfsComboItem)super.getSelectedItem();
		return (item!=null)?(FileObject)item.file:null;
	}
	
	/**
	 * If being run from the event dispatching thread, the work is done in a separate
	 * thread, otherwise it is run in the current thread.
	 * @param dir		the directory to select
	 * @param onFinish	run when done, may be null
	 */
	public void setDirectory(final FileObject dir, final Runnable onFinish)
	{
		if (Beans.isDesignTime())
			return;
		
		Runnable r = () -> {
			if (!VFSUtils.isDirectory(dir, false) || !VFSUtils.exists(dir, false)) {
				Log.log(Level.WARNING, "Directory "+VFSUtils.getDisplayURIObfuscated(dir, null) + " cannot be accessed");
				return;
			}
			
			VfsComboItem deepestParent = null;
			FileObject deepestParentDir = null;
			int deepestParentIndex = -1;
			VfsComboItem selectedItem = null;
			
			// Temporarily remove all item listeners we could find to avoid
			// having this trigger events as we play around with the items.
			// (do NOT take this as an example of how to create correct application
			// logic)
			ItemListener[] ilisteners = super.getItemListeners();
			for (ItemListener l : ilisteners)
				super.removeItemListener(l);
				
			try {
				// Step 1: Remove the items added by a previous call
				for (Object o : items)
				{
					VfsComboItem item = (VfsComboItem)o;
					
					SwingUtilities.invokeLater(() -> {
						super.removeItem(item);
					});
				}
				items.removeAllElements();
				
				
				// Removals above are only queued with invokeLater. This pause gives them time to
				// run before getItemCount() below reads the combo.
				LocationFormatter.pause(5000);
				
				int itemCount = super.getItemCount();
				
				// Step2: Check if the directory we've been asked to set already exists in the combo
				// or if it's a completely new item.
				int idx = 0;
				// Walks every item and remembers the last one that dir is a child of. With items
				// in root-to-leaf order, that is the deepest ancestor already shown.
				while (idx < itemCount)
				{
					VfsComboItem item = (VfsComboItem)super.getItemAt(idx);
					FileObject itemFile = (FileObject)item.file;
					// The directory is already listed, so nothing is added and only the selection
					// changes.
					if (itemFile.equals(dir)) {
						for (ItemListener l : ilisteners)
							if (!ListenerUtils.contains(l, super.getItemListeners()))
								super.addItemListener(l);
						
						SwingUtilities.invokeLater(() -> {
							// Clearing the selection first makes setSelectedItem take effect even
							// when the same item was already selected.
							super.setSelectedIndex(-1);
							super.setSelectedItem(item);
						});
						
						if (onFinish != null) {
							LocationFormatter.pause(5000);
							onFinish.run();
						}
						return;
					}
					else if (VFSUtils.isChildOf(dir, itemFile)) {
						deepestParent = item;
						deepestParentDir = itemFile;
						deepestParentIndex = idx;
					}
					++idx;
				}
				
				// Step 3: A brand new item, find out its parents and add them
				if (deepestParent == null) {
					Log.log(Level.WARNING, "No parent found for "+VFSUtils.getDisplayURIObfuscated(dir, null));
					
					for (ItemListener l : ilisteners)
						if (!ListenerUtils.contains(l, super.getItemListeners()))
							super.addItemListener(l);
					
					// With no shown ancestor, dir cannot be placed in the chain, so every item is
					// dropped rather than leaving a stale selection, on the event thread before onFinish.
					SwingUtilities.invokeLater(() -> clearItems());
					if (onFinish != null) {
						LocationFormatter.pause(5000);
						onFinish.run();
					}
					return;
				}
				
				Vector parents = VFSUtils.getParents(dir);
				// Puts dir itself at index 0, ahead of its ancestors.
				parents.insertElementAt(dir, 0);
				// Skip the deepest parent and its ancestors, they are already in the combo.
				for (int i = 0; i < parents.size(); i++) {
					FileObject fo = (FileObject)parents.elementAt(i);
					// Drops the deepest shown parent and everything above it, since they are
					// already items. Stepping i back after a removal keeps the next element from
					// being skipped.
					if (fo.equals(deepestParentDir) || VFSUtils.isParentOf(fo, deepestParentDir)) {
						parents.remove(i);
						--i;
					}
				}
				int max = parents.size();
				// Levels count down from deepest parent level + number of new items. For example,
				// parent level 1 with 2 new items gives dir level 3 and its parent level 2.
				int startLevel = deepestParent.level + max;
				for (int i = 0; i < max; i++) {
					FileObject fo = (FileObject)parents.elementAt(i);
					final VfsComboItem item = VfsComboItem.create(fo, startLevel, this);
					
					// Each new item goes right after the deepest parent, pushing earlier ones
					// down, so the farthest ancestor ends up nearest that parent. The pause lets
					// each queued insert run before the next size check.
					if ((deepestParentIndex +1) < super.getItemCount())
					{
						final int parentIndex = deepestParentIndex;
						SwingUtilities.invokeLater(() -> {
							super.insertItemAt(item, parentIndex+1);
						});
					}
					else
						SwingUtilities.invokeLater(() -> {
							super.addItem(item);
						});
					LocationFormatter.pause(5000);
					items.addElement(item);
					if (fo.equals(dir))
						selectedItem = item;
					--startLevel;
				}
				parents.removeAllElements();
			
			} catch (Exception e) {
				// Logged, the selection is still reset below
				Log.logException(e);
			} finally {
				// Listeners come back even after an exception. The contains check stops a listener
				// from being registered twice.
				for (ItemListener l : ilisteners)
					if (!ListenerUtils.contains(l, super.getItemListeners()))
						super.addItemListener(l);
			}
			
			final VfsComboItem fitem = selectedItem;
			SwingUtilities.invokeLater(() -> {
				super.setSelectedIndex(-1);
				if (fitem != null) {
					super.setSelectedItem(fitem);
				}
			});
			
			if (onFinish != null) {
				// The pause gives the queued selection change time to run before onFinish sees the
				// combo.
				LocationFormatter.pause(5000);
				onFinish.run();
			}
			
		};
		if (SwingUtilities.isEventDispatchThread()) {
			Thread t = new Thread(() -> { synchronized (setting) { r.run(); } }, "[commons] VFS Combo Directory Setter");
			t.start();
		}
		else
			synchronized (setting) { r.run(); }
	}
	
	/**
	 * Clears items added to this combo by the setDirectory() method.
	 */
	public void clearItems()
	{
		// Temporarily remove all item listeners we could find to avoid
		// having this trigger events as we play around with the items.
		// (do NOT take this as an example of how to create correct application
		// logic)
		ItemListener[] ilisteners = super.getItemListeners();
		for (ItemListener l : ilisteners)
			super.removeItemListener(l);
		
		for (Object o : items) {
			// The removeAllItems() call below empties the combo anyway; items still has to be
			// emptied so setDirectory() does not try to remove these again.
			super.removeItem(o);
		}
		items.removeAllElements();
		super.removeAllItems();
		
		for (ItemListener l : ilisteners) {
			if (!ListenerUtils.contains(l, super.getItemListeners()))
				super.addItemListener(l);
		}
	}
	
	private void fillParents(FileObject dir)
	{
		// Runs off the event thread during connect, so this touches the Swing model outside the
		// EDT.
		super.removeAllItems();
		
		if (dir == null)
			return;
		
		Vector dirs = new Vector(0);
		FileObject parent = dir;
		
		// Temporarily remove all item listeners we could find to avoid
		// having this trigger events as we play around with the items.
		// (do NOT take this as an example of how to create correct application
		// logic)
		ItemListener[] ilisteners = super.getItemListeners();
		for (ItemListener l : ilisteners)
			super.removeItemListener(l);
		
		try {
			// When dir is not a directory (for example a file), only its ancestors are listed.
			if (VFSUtils.isDirectory(dir, false))
				dirs.addElement(parent);
			// Prepends each ancestor, so dirs ends in root-first order and index i is used as the
			// item's level.
			while (parent.getParent() != null) {
				parent = parent.getParent();
				dirs.insertElementAt(parent, 0);
			}
			// A non-directory with no parent leaves dirs empty, so the object itself is still
			// shown.
			if (dirs.isEmpty())
				dirs.addElement(parent);
			int max = dirs.size();
			for (int i = 0; i < max; i++) {
				FileObject fo = (FileObject)dirs.elementAt(i);
				final VfsComboItem item = VfsComboItem.create(fo, i, this);
				Log.log(Level.FINE, ListenerUtils.callerInfo(false) + ": added directory " + VFSUtils.getDisplayURIObfuscated(fo, null));
				SwingUtilities.invokeLater(() -> {
					super.addItem(item);
				});

			} 
		} catch (Exception e) {
			Log.logException(e);
		} finally {
			dirs.removeAllElements();
			
			for (ItemListener l : ilisteners)
				if (!ListenerUtils.contains(l, super.getItemListeners()))
					super.addItemListener(l);
		}
	}


	/**
	 * 
	 * @return		True, once the connect routine has finished. False, if not.
	 */
	public boolean isInitialized() {
		return initialized;
	}
	
}

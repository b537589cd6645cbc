/*
 * Shows database entries from a ConnectionHooks source in a Swing combo box, optionally led by one
 * shared empty item that stands for "no selection". Every setter that really changes a display
 * flag rebuilds the whole list through rebuild, which re-reads the source and restores the
 * previous selection by matching entry names. The select and find methods scan the items by name,
 * key or object identity. The getters report the empty item, and any call at design time, as null.
 * selectByKey and selectEmptyItem re-post themselves to the event thread and can suppress action
 * events by detaching listeners during the change.
 */
package com.lf.commons.vfs.combo;

import com.lf.commons.db.ConnectionHooks;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.gui.IconLoader;
import com.lf.commons.vfs.LocationFormatter;

import java.awt.event.ActionListener;
import java.beans.Beans;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

public class DbComboBox extends JComboBox {
	
	/**
	 * Stays null until setDataSource, and rebuild does nothing while it is null. Flags set earlier
	 * therefore take effect only on the first setDataSource.
	 */
	protected ConnectionHooks dataSource = null;
	protected boolean onlyValid = false;
	protected boolean selectAllowed = false;
	protected boolean showCode = true;
	protected boolean hasEmptyItem = true;
	
	/**
	 * Created lazily on the first rebuild with hasEmptyItem on, then reused across rebuilds, so
	 * the == checks in the getters keep recognising it.
	 */
	protected DbComboItem emptyItem = null;
	
	/**
	 * nextIdx is the index the next added item will get. It starts at 1 when the empty item leads.
	 * With the empty item and entries A and B, where B was selected before, B is found at index 2
	 * and reselected.
	 */
	private void rebuild(){
		if(dataSource==null) {
			return;
		}
		// Read before removeAllItems, because clearing the model discards the current selection.
		DbComboItem sel = (DbComboItem)super.getSelectedItem();
		DatabaseInfo selEntry = (sel!=null) ? sel.getEntry() : null;
		super.removeAllItems();
		int selectedIdx = -1;
		int nextIdx = 0;
		
		if(hasEmptyItem) {
			if(emptyItem==null) {
				ImageIcon empty = IconLoader.load(String.valueOf(IconLoader.EMPTY_ICON));
				DatabaseInfo dbEmpty = new DatabaseInfo("", "", empty, false);
				emptyItem = DbComboItem.empty(dbEmpty);
			}
			super.addItem(emptyItem);
			nextIdx++;
		}
		
		DatabaseInfo[] entries = dataSource.getEntries();
		for(DatabaseInfo entry : entries) {
			String key = entry.getKey();
			if(key==null) {
				continue;
			}
			// Each entry is fetched again by key; entries with a null key, or with no current
			// entry, are left out.
			DatabaseInfo current = dataSource.getEntry(key);
			if(current==null) {
				continue;
			}
			if(onlyValid && !current.isValid()) {
				continue;
			}
			String name = current.getName();
			if(showCode) {
				name = LocationFormatter.format(name, current.getCode());
			}
			
			super.addItem(new DbComboItem(current, name));
			
			if(selEntry != null) {
				// Matched by name, not identity, so a freshly fetched object for the same name
				// stays selected. With duplicate names, the last match wins.
				if(current.getName().equals(selEntry.getName())) {
					selectedIdx = nextIdx;
				}
			}
			
			nextIdx++;
		}
		
		// Without a match, the selection is whatever the model set while the items were re-added.
		if(selectedIdx != -1) {
			super.setSelectedIndex(selectedIdx);
		}
	}
	
	/**
	 * Null is rejected, and the list is rebuilt at once from the new source.
	 */
	public void setDataSource(ConnectionHooks dataSource) {
		if(dataSource == null) {
			throw new NullPointerException();
		}
		this.dataSource = dataSource;
		rebuild();
	}
	
	public ConnectionHooks getDataSource(){
		return dataSource;
	}
	
	/**
	 * Returns early when the value is unchanged, so a rebuild only happens on a real change.
	 */
	public void setOnlyValid(boolean onlyValid){
		if(onlyValid == this.onlyValid) {
			return;
		}
		this.onlyValid = onlyValid;
		rebuild();
	}
	
	public boolean getOnlyValid(){
		return onlyValid;
	}
	
	public void setShowCode(boolean showCode){
		if(showCode == this.showCode) {
			return;
		}
		this.showCode = showCode;
		rebuild();
	}
	
	public boolean getShowCode(){
		return showCode;
	}
	
	public void setSelectAllowed(boolean selectAllowed){
		if(selectAllowed == this.selectAllowed) {
			return;
		}
		this.selectAllowed = selectAllowed;
		rebuild();
	}
	
	public boolean getSelectAllowed(){
		return selectAllowed;
	}
	
	public void setHasEmptyItem(boolean hasEmptyItem){
		if(hasEmptyItem == this.hasEmptyItem) {
			return;
		}
		this.hasEmptyItem = hasEmptyItem;
		rebuild();
	}
	
	public boolean getHasEmptyItem(){
		return hasEmptyItem;
	}
	
	/**
	 * Only the first item whose entry is equal to the argument is removed; nothing happens without
	 * a match.
	 */
	public void removeEntry(DatabaseInfo entry) {
		if(entry == null) {
			throw new NullPointerException();
		}
		int ic = super.getItemCount();
		for(int i=0;i<ic;i++) {
			DbComboItem item = (DbComboItem)super.getItemAt(i);
			DatabaseInfo current = item.getEntry();
			if(current.equals(entry)) {
				super.removeItemAt(i);
				return;
			}
		}
	}
	
	/**
	 * Removes only the first item whose entry name equals the argument, skipping items with a null
	 * name.
	 */
	public void removeByName(String name) {
		if(name == null) {
			throw new NullPointerException();
		}
		int ic = super.getItemCount();
		for(int i=0;i<ic;i++) {
			DbComboItem item = (DbComboItem)super.getItemAt(i);
			DatabaseInfo current = item.getEntry();
			String curName = current.getName();
			if(curName == null) {
				continue;
			}else if(curName.equals(name)){
				super.removeItemAt(i);
				return;
			}
		}
	}
	
	/**
	 * Compares with ==, so an equal but distinct DatabaseInfo selects nothing. Without a match,
	 * the selection is unchanged.
	 */
	public void selectEntry(DatabaseInfo entry) {
		if(Beans.isDesignTime()) {
			return;
		}
		if(entry == null) {
			throw new NullPointerException();
		}
		int ic = super.getItemCount();
		for(int i =0;i<ic;i++) {
			DbComboItem item = (DbComboItem)super.getItemAt(i);
			DatabaseInfo current = item.getEntry();
			if(current==entry){
				super.setSelectedIndex(i);
				return;
			}
		}
	}
	
	public DatabaseInfo getSelectedEntry() {
		if(Beans.isDesignTime()) {
			return null;
		}
		DbComboItem selected = (DbComboItem)super.getSelectedItem();
		// The empty item is only treated as null while hasEmptyItem is on.
		if(hasEmptyItem && selected == emptyItem) {
			selected = null;
		}
		return (selected!=null) ? selected.getEntry() : null;
	}
	
	public String getSelectedName() {
		if(Beans.isDesignTime()) {
			return null;
		}
		DbComboItem selected = (DbComboItem)super.getSelectedItem();
		if(hasEmptyItem && selected == emptyItem) {
			selected = null;
		}
		if(selected == null) {
			return null;
		}
		DatabaseInfo di = selected.getEntry();
		if(di==null) {
			return null;
		}
		return di.getName();
	}
	
	/**
	 * Selects the first item whose name matches; otherwise the selection is unchanged.
	 */
	public void selectByName(String name) {
		if(Beans.isDesignTime()) {
			return;
		}
		if(name == null) {
			throw new NullPointerException();
		}
		int ic = super.getItemCount();
		for(int i=0;i<ic;i++) {
			DbComboItem item = (DbComboItem)super.getItemAt(i);
			DatabaseInfo nfo = item.getEntry();
			String curName = nfo.getName();
			if(curName==null) {
				continue;
			}else if(curName.equals(name)) {
				super.setSelectedIndex(i);
				return;
			}
		}
	}
	
	public String getSelectedKey() {
		if(Beans.isDesignTime()) {
			return null;
		}
		DbComboItem selected = (DbComboItem)super.getSelectedItem();
		if(hasEmptyItem && selected == emptyItem) {
			selected = null;
		}
		if(selected == null) {
			return null;
		}
		DatabaseInfo di = selected.getEntry();
		if(di==null) {
			return null;
		}
		return di.getKey();
	}
	
	/**
	 * Off the event thread, the call re-posts itself and returns at once, so the selection is not
	 * yet applied when it returns. With silent, all action listeners are detached around
	 * setSelectedIndex so it fires no action event. The finally block re-adds them even when the
	 * selection throws, and that exception is swallowed.
	 */
	public void selectByKey(final String key, final boolean silent) {
		if(Beans.isDesignTime()) {
			return;
		}
		if(key==null) {
			throw new NullPointerException();
		}
		if(!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> selectByKey(key, silent));
			return;
		}
		int ic = super.getItemCount();
		for(int i=0;i<ic;i++) {
			DbComboItem item = (DbComboItem)super.getItemAt(i);
			DatabaseInfo nfo = item.getEntry();
			String curKey = nfo.getKey();
			if(curKey==null) {
				continue;
			}else if(curKey.equals(key)) {
				// The snapshot is taken before removal, so finally can restore exactly these
				// listeners in their original order.
				ActionListener[] listeners = super.getActionListeners();
				if(silent) {
					for(ActionListener listener : listeners) {
						removeActionListener(listener);
					}
				}
				try{
					super.setSelectedIndex(i);
				}catch(Exception ex) {
					return;
				}finally{
					if(silent) {
						for(ActionListener listener : listeners) {
							addActionListener(listener);
						}
					}
				}
				return;
			}
		}
	}
	
	/**
	 * Does nothing without an empty item. It has no design-time check and otherwise follows the
	 * same thread and silent rules as selectByKey.
	 */
	public void selectEmptyItem(final boolean silent) {
		if(!hasEmptyItem) {
			return;
		}
		if(!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> selectEmptyItem(silent));
			return;
		}
		int ic = super.getItemCount();
		for(int i=0;i<ic;i++) {
			DbComboItem item = (DbComboItem)super.getItemAt(i);
			if(item == emptyItem) {
				ActionListener[] listeners = super.getActionListeners();
				if(silent) {
					for(ActionListener listener : listeners) {
						removeActionListener(listener);
					}
				}
				try{
					super.setSelectedIndex(i);
				}catch(Exception ex) {
					return;
				}finally{
					if(silent) {
						for(ActionListener listener : listeners) {
							addActionListener(listener);
						}
					}
				}
				return;
			}
		}
	}
	
	public boolean isEmptyItemSelected() {
		return ((hasEmptyItem) && (super.getSelectedItem() == emptyItem));
	}
	
	public DbComboItem getEmptyItem() {
		return emptyItem;
	}
	
	/**
	 * Rebuilds first, so the minimum size reflects the current item texts before it becomes the
	 * preferred size.
	 */
	public void resizeToFit() {
		rebuild();
		super.setPreferredSize(super.getMinimumSize());
	}
	
	/**
	 * Returns the first item whose entry has this key, or null. The empty item is not skipped, so
	 * its entry's key is compared as well.
	 */
	public DbComboItem findItemByKey(String key) {
		if(key==null) {
			throw new NullPointerException();
		}
		int ic = super.getItemCount();
		for(int i=0;i<ic;i++) {
			DbComboItem item = (DbComboItem)super.getItemAt(i);
			DatabaseInfo nfo = item.getEntry();
			String curKey = nfo.getKey();
			if(curKey==null) {
				continue;
			}else if(curKey.equals(key)) {
				return item;
			}
		}
		return null;
	}
}

/*
 * Lists every entry of a ConnectionHooks source in a combo box, behind an optional hint item whose
 * text is looked up through Log.getText under the HINT_ITEM tag. Each flag change rebuilds the
 * list and restores the previous selection by object identity. The hint item counts as no
 * selection: getSelectedEntry reports it as null, and selectByKey and hasKey skip it.
 */
package com.lf.commons.vfs.combo;

import com.lf.commons.db.ConnectionHooks;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.i18n.ConstructorTags;
import com.lf.commons.i18n.Tag;
import com.lf.commons.core.Log;
import com.lf.commons.vfs.LocationFormatter;

import javax.swing.JComboBox;

public class DbHintComboBox extends JComboBox {
	
	protected ConnectionHooks dataSource = null;
	protected boolean showCode = true;
	protected boolean hasHintItem = true;
	
	/**
	 * Built once from the looked-up hint text and reused, so == comparisons keep matching it
	 * across rebuilds.
	 */
	protected DbComboItem hintItem = null;
	
	/**
	 * Declares the HINT_ITEM key and its default text, which rebuild reads through Log.getText.
	 */
	@ConstructorTags(tags = {@Tag(key="HINT_ITEM",text="Please choose")})
	public DbHintComboBox() {
		super();
	}
	
	/**
	 * Synchronized on the instance. It calls getEntries with no null check, so it requires
	 * setDataSource to have run before setShowCode or setHasHintItem changes a value.
	 */
	private synchronized void rebuild(){
		DbComboItem sel = (DbComboItem)super.getSelectedItem();
		DatabaseInfo selEntry = (sel!=null) ? sel.getEntry() : null;
		super.removeAllItems();
		int selectedIdx = -1;
		
		if(hasHintItem) {
			if(hintItem==null) {
				String hint = Log.getText(DbHintComboBox.class, "HINT_ITEM");
				hintItem = new DbComboItem("", hint);
			}
			super.addItem(hintItem);
		}
		
		DatabaseInfo[] entries = dataSource.getEntries();
		for(int i=0;i<entries.length;i++) {
			DatabaseInfo entry = entries[i];
			String name = entry.getName();
			if(showCode) {
				name = LocationFormatter.format(name, entry.getCode());
			}
			
			super.addItem(new DbComboItem(entry, name));
			
			// Identity match: if the source returns new objects, the old selection is not
			// restored.
			if(entry == selEntry) {
				// The index of the item just added, whether or not the hint item is present.
				selectedIdx = super.getItemCount() - 1;
			}
		}
		
		if(selectedIdx != -1) {
			super.setSelectedIndex(selectedIdx);
		}
	}
	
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
	
	public void setHasHintItem(boolean hasHintItem){
		if(hasHintItem == this.hasHintItem) {
			return;
		}
		this.hasHintItem = hasHintItem;
		rebuild();
	}
	
	public boolean getHasHintItem(){
		return hasHintItem;
	}
	
	public void removeEntry(DatabaseInfo entry) {
		if(entry == null) {
			throw new NullPointerException();
		}
		int ic = super.getItemCount();
		for(int i=0;i<ic;i++) {
			DbComboItem item = (DbComboItem)super.getItemAt(i);
			DatabaseInfo current = item.getEntry();
			// Calls equals on the argument, so items are compared to it in order, and only the
			// first equal item is removed.
			if(entry.equals(current)) {
				super.removeItemAt(i);
				return;
			}
		}
	}
	
	public DatabaseInfo getSelectedEntry() {
		DbComboItem selected = (DbComboItem)super.getSelectedItem();
		if(hasHintItem && selected == hintItem) {
			selected = null;
		}
		return (selected!=null) ? selected.getEntry() : null;
	}
	
	/**
	 * Selects the first non-hint item whose key equals the argument; otherwise the selection is
	 * unchanged.
	 */
	public void selectByKey(String key) {
		if(key==null) {
			throw new NullPointerException();
		}
		int ic = super.getItemCount();
		for(int i=0;i<ic;i++) {
			DbComboItem item = (DbComboItem)super.getItemAt(i);
			if(hasHintItem && item == hintItem) {
				continue;
			}
			DatabaseInfo nfo = item.getEntry();
			String curKey = nfo.getKey();
			if(curKey.equals(key)) {
				super.setSelectedItem(item);
				return;
			}
		}
	}
	
	public void selectHintItem() {
		if(!hasHintItem) {
			return;
		}
		super.setSelectedItem(hintItem);
	}
	
	/**
	 * Same scan as selectByKey, but it only reports whether a match exists.
	 */
	public boolean hasKey(String key) {
		if(key==null) {
			throw new NullPointerException();
		}
		int ic = super.getItemCount();
		for(int i=0;i<ic;i++) {
			DbComboItem item = (DbComboItem)super.getItemAt(i);
			if(hasHintItem && item == hintItem) {
				continue;
			}
			DatabaseInfo nfo = item.getEntry();
			String curKey = nfo.getKey();
			if(curKey.equals(key)) {
				return true;
			}
		}
		return false;
	}
	
}

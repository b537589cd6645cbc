package com.lf.commons.db;

import com.lf.commons.core.Log;
import com.lf.commons.vfs.LocationFormatter;
import com.lf.commons.gui.combo.ComboItem;
import com.lf.commons.gui.combo.ComboUtils;
import com.lf.commons.gui.field.ValueField;
import com.lf.commons.util.ListenerUtils;
import com.lf.commons.util.ObjectIntMap;

import java.beans.Beans;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * This class may be used to bind a default {@link java.sql.ResultSet} to fields - consisting of
 * {@link JTextComponent}, {@link JComboBox}, {@link ValueField} and {@link JCheckBox} elements.
 *
 */
@SuppressWarnings("unchecked")
public class ResultSetBinding {
	protected String 										target = null;
	/**
	 * State is kept per result set. A result set must first pass through bindComponents before it
	 * can be loaded or saved.
	 */
	protected Hashtable<ResultSet, ObjectIntMap>			componentsByResultSet = null;
	protected Hashtable<ResultSet, AbstractDatabase>		connectorsByResultSet = null;
	/**
	 * These hold the bound column names not yet handled. Names are added only by bindComponents
	 * and removed as components are loaded or saved, so they reflect every call since binding.
	 */
	protected Vector										loadLosers = null;
	protected Vector										writeLosers = null;

	/**
	 * Not functional, use {@link #ResultSetBinding(String)} instead.
	 * 
	 * @throws InstantiationException if not called at design time
	 */
	public ResultSetBinding() throws InstantiationException {
		if(!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
	}
	
	/**
	 * The constructor.
	 * 
	 * @param tn the target name of the binding
	 */
	public ResultSetBinding(String tn) {
		target = tn;
	}

	/**
	 * Empties the per-result-set maps and the loser lists.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		
		if(componentsByResultSet != null) {
			Enumeration e = componentsByResultSet.keys();
			while(e.hasMoreElements()) {
				ObjectIntMap om = componentsByResultSet.get(e.nextElement());
				om.clear();
			}
			componentsByResultSet.clear();
		}
		if(connectorsByResultSet != null) {
			connectorsByResultSet.clear();
		}
		if(loadLosers != null) {
			loadLosers.removeAllElements();
		}
		if(writeLosers != null) {
			writeLosers.removeAllElements();
		}
	}
	
	/**
	 * This method finds components within the specified containers that may be bound. 
	 * <p>
	 * The naming schema of the target components is: <code>[I18N_]COMPONENTPREFIX_DBFIELDNAME[_I18N]</code> 
	 * <p><ul>
	 * <li>The KEY in the returned {@link ObjectIntMap} will be the dbfieldname.
	 * <li>The VALUE in the returned {@link ObjectIntMap} will be the associated graphic component.
	 * </ul>
	 * 
	 * @param conn the database connector used
	 * @param rs  the result set
	 * @param containers the parent container(s) of the components to be bound to the passed result set
	 * @return a hash of the bound components by their respective database field names
	 */
 	public synchronized ObjectIntMap bindComponents(AbstractDatabase conn, ResultSet rs, java.awt.Container... containers) {
		//remember the connector
		if(componentsByResultSet == null) connectorsByResultSet = new Hashtable<ResultSet, AbstractDatabase>(1);
		// The connector is recorded before the containers are checked, so it stays registered even
		// when the call throws.
		connectorsByResultSet.put(rs, conn);
		
		//ERROR
		if(containers.length == 0) throw new IllegalArgumentException("Parameter containers is invalid, specify at least one container");

		//init
		ObjectIntMap retval = new ObjectIntMap(0);
		if(componentsByResultSet == null) componentsByResultSet = new Hashtable<ResultSet, ObjectIntMap>(1);
		// Binding the same result set again replaces its previous component map.
		componentsByResultSet.put(rs, retval);
		if(loadLosers == null) loadLosers = new Vector(0);
		if(writeLosers == null) writeLosers = new Vector(0);
		
		//check all components
		Vector tmp = new Vector(0);
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			int colcount = rsmd.getColumnCount();
			String[] colnames = new String[colcount];
			
			//init cols
			for(int i=1; i<=colcount; i++) {
				// Upper-cased so they compare with the part of component names after the prefix.
				colnames[i - 1] = rsmd.getColumnName(i).toUpperCase();
			}
			
			//match cols
			if(colnames.length >= 1) {

				//get all components
				for(java.awt.Container c : containers) {
					LocationFormatter.collectComponents(c, tmp, null);
				}
				Enumeration e = tmp.elements();
				while(e.hasMoreElements()) { 
					java.awt.Component comp = (java.awt.Component)e.nextElement();

					//named?
					String compname = comp.getName();
					if(compname == null) continue;

					//I18N? PREFIX? name?
					compname = compname.replaceFirst("(^I18N_)", "");
					compname = compname.replaceFirst("(_I18N$)", "");
					String[] ns = compname.split("[_]");
					// A name needs at least one prefix segment, so names without an underscore are
					// ignored. All that follows the prefix is the column: "TXT_CUST_NO" is looked
					// up as "CUST_NO".
					if(ns.length >= 2) {
						String colname = compname.substring(ns[0].length() + 1);

						//check 
						if(ListenerUtils.contains(colname, colnames)) {
							// The first component found for a column wins. Later components with
							// the same column are only logged.
							if(!retval.containsKey(colname)) {
								retval.put(colname, comp);
								loadLosers.addElement(colname);
								writeLosers.addElement(colname);
							} else {
								Log.message("COMMONS-0026", Level.WARNING, new String[]{"(%field%)"}, new String[]{colname});
							}
						}
					}
				}
			}
		} catch(Exception e) {
			Log.logException(e);
		} finally {
			// The temporary list is emptied even when collection fails.
			tmp.removeAllElements();
		}

		//keep them
		Log.message("COMMONS-0027", Level.CONFIG, new String[]{"(%count%)", "(%target%)"}, new String[]{String.valueOf(retval.size()), (target != null) ? target : "?"});
		return retval;
	}
 	
	/**
	 * This method assigns the value of the field (obtained from the passed {@link ResultSet})
	 * to all {@link JTextComponent} and {@link JCheckBox} components associated with it,
	 * so they may display or use it.
	 * <p>
	 * <b>Note:</b> This method should be called outside the <i>AWT Event Dispatch Thread</i> (EDT).
	 * 
	 * @param rs represents the record providing the value to be assigned
	 * @return true, if  every associated component was assigned the field's value
	 */
	public boolean loadFromResultSet(ResultSet rs) {
		// Text components and check boxes are loaded here, off the EDT. Combo boxes and
		// ValueFields are loaded by loadFromResultSetEdt on the EDT. Both calls are needed for a
		// full load.
		if(SwingUtilities.isEventDispatchThread()) throw new IllegalStateException("Do not call from EDT");
		if(componentsByResultSet != null && componentsByResultSet.containsKey(rs)) {

			ObjectIntMap fields = componentsByResultSet.get(rs);
			String fieldname = null;
			java.lang.Object fieldval = null;
			try {
				ResultSetMetaData rsmd = rs.getMetaData();
				int colcount = rsmd.getColumnCount();
				String[] colnames = new String[colcount];
				
				//init cols
				for(int i=1; i<=colcount; i++) {
					colnames[i - 1] = rsmd.getColumnName(i).toUpperCase();
				}

				AbstractDatabase conn = connectorsByResultSet.get(rs);
				for(String colname : colnames) {

					//associated component
					fieldname = colname;
					java.awt.Component comp = (java.awt.Component)fields.get(colname);
					
					//has value?
					if(comp != null) {
						if(comp instanceof JTextComponent) {
							String fvs = conn.getColumnValue(rs, colname);
							// A value made only of whitespace is shown as empty text.
							fieldval = ((fvs != null) && fvs.trim().isEmpty() ? "" : fvs);
							((JTextComponent)comp).setText((String)fieldval);
							loadLosers.removeElement(colname);
						}
						else if(comp instanceof JCheckBox) {
							((JCheckBox)comp).setSelected("Y".equals(conn.getColumnValue(rs, colname)));
							loadLosers.removeElement(colname);
						}
					}
				}
			} catch(Exception e) {
				// fieldname holds the column being processed when the failure happened.
				Log.log(java.util.logging.Level.WARNING, ListenerUtils.callerInfo(true) + ": dbfield=" + fieldname);
				Log.logException(e);
				// Processing stops at the first failing column, so the remaining columns keep
				// their previous contents.
				return false;
			}
		}
		else throw new IllegalArgumentException("Parameter rs is invalid, add the binding first");
		return true;
	}

	/**
	 * This method assigns the value of the field (obtained from the passed {@link ResultSet})
	 * to all {@link JComboBox} and {@link ValueField} components associated with it,
	 * so they may display or use it.
	 * <p>
	 * <b>Note:</b> This method should be called from within the <i>AWT Event Dispatch Thread</i> (EDT).
	 * 
	 * @param rs represents the record providing the value to be assigned
	 * @return true, if  every associated component was assigned the field's value
	 */
	public boolean loadFromResultSetEdt(ResultSet rs) {
		if(!SwingUtilities.isEventDispatchThread()) throw new IllegalStateException("Do not call from thread");
		if(componentsByResultSet != null && componentsByResultSet.containsKey(rs)) {

			ObjectIntMap fields = componentsByResultSet.get(rs);
			String fieldname = null;
			java.lang.Object fieldval = null;
			try {
				ResultSetMetaData rsmd = rs.getMetaData();
				int colcount = rsmd.getColumnCount();
				String[] colnames = new String[colcount];
				
				//init cols
				for(int i=1; i<=colcount; i++) {
					colnames[i - 1] = rsmd.getColumnName(i).toUpperCase();
				}

				AbstractDatabase dbc = connectorsByResultSet.get(rs);
				for(String colname : colnames) {

					fieldname = colname;
					java.awt.Component comp = (java.awt.Component)fields.get(colname);

					//has value?
					if(comp != null) {
						if(comp instanceof JComboBox) {
							String fvs = dbc.getColumnValue(rs, colname);
							if(fvs != null) {
								// Items are matched on the trimmed value. When nothing matches,
								// the selection stays as it was, but the column still counts as
								// loaded.
								ComboItem ddc = ComboUtils.findItem((JComboBox)comp, fvs.trim());
								if(ddc != null) {
									((JComboBox)comp).setSelectedItem(ddc);
								}
							}
							loadLosers.removeElement(colname);
						}
						else if(comp instanceof ValueField) {
							String fvs = dbc.getColumnValue(rs, colname);
							fieldval = ((fvs != null) && fvs.trim().isEmpty() ? "" : fvs); 
							((ValueField)comp).setValue((String)fieldval);
							loadLosers.removeElement(colname);
						}
					}
				}
			} catch(Exception e) {
				Log.log(java.util.logging.Level.WARNING, ListenerUtils.callerInfo(true) + ": dbfield=" + fieldname);
				Log.logException(e);
				return false;
			}
		}
		else throw new IllegalArgumentException("Parameter rs is invalid, add the binding first");
		return true;
	}

	/**
	 * Outputs the components NOT loaded from {@link ResultSet} by {@link #loadFromResultSet(ResultSet)}.
	 */
	public void debugPrintLoadLosers() {
		if(loadLosers != null && !loadLosers.isEmpty()) {
			StringBuilder sb = new StringBuilder("\n\n  ");
			// Entries are numbered 001, 002 and so on.
			DecimalFormat dcf = new DecimalFormat("000");
			try {
				int i = 1;
				int count = loadLosers.size();
				while(i <= count) {
					String fieldname = (String)loadLosers.elementAt(i - 1);
					sb.append(dcf.format(i)).append(". dbfield = ").append(fieldname).append("\n  ");
					i++;
				}
			} catch(Exception e) {
				sb.append("\n  ResultSetBinding.debugPrintLoadLosers: ").append(e.getMessage());
				Log.logException(e);
			}
			System.out.println(ListenerUtils.callerInfo(false) + sb.toString());
		}
	}

	/**
	 * Saves the actual value of the bound (<code>JTextComponent</code>, <code>JComboBox</code>, 
	 * {@link ValueField} or <code>JCheckBox</code>) components in the {@link ResultSet}.
	 * 
	 * @param rs the result set
	 * @return true, if the value was successfully saved in the result set
	 */
	public boolean saveToResultSet(ResultSet rs) {
		if(SwingUtilities.isEventDispatchThread()) throw new IllegalStateException("Do not call from EDT");
		if(componentsByResultSet != null && componentsByResultSet.containsKey(rs)) {

			ObjectIntMap fields = componentsByResultSet.get(rs);
			String fieldname = null;
			try {
				ResultSetMetaData rsmd = rs.getMetaData();
				int colcount = rsmd.getColumnCount();
				String[] colnames = new String[colcount];
				
				//init cols
				for(int i=1; i<=colcount; i++) {
					colnames[i - 1] = rsmd.getColumnName(i).toUpperCase();
				}

				AbstractDatabase dbc = connectorsByResultSet.get(rs);
				for(String colname : colnames) {
					fieldname = colname;
					java.awt.Component comp = (java.awt.Component)fields.get(colname);
					if(comp != null) {
						if(comp instanceof JTextComponent) {
							String fvs = ((JTextComponent)comp).getText();
							dbc.setColumnValue(rs, colname, fvs);
							writeLosers.removeElement(colname);
						}
						else if(comp instanceof JComboBox) {
							Object ddc = ((JComboBox)comp).getSelectedItem();
							// A ComboItem contributes its value. Any other selected object is
							// stringified, and no selection clears the column.
							dbc.setColumnValue(rs, colname, Objects.toString((ddc instanceof ComboItem) ? ((ComboItem)ddc).getValue() : ddc, null));
							writeLosers.removeElement(colname);
						}
						else if(comp instanceof ValueField) {
							String fvs = ((ValueField)comp).getValue();
							dbc.setColumnValue(rs, colname, fvs);
							writeLosers.removeElement(colname);
						}
						else if(comp instanceof JCheckBox) {
							String fvs = ((JCheckBox)comp).isSelected() ? "Y" : "N";
							dbc.setColumnValue(rs, colname, fvs);
							writeLosers.removeElement(colname);
						}
					}
				}
			} catch(Exception e) {
				Log.log(java.util.logging.Level.WARNING, ListenerUtils.callerInfo(true) + ": dbfield=" + fieldname);
				Log.logException(e);
				return false;
			}
		}
		else throw new IllegalArgumentException("Parameter rs is invalid, add the binding first");
		return true;
	}

	/**
	 * Outputs the components NOT written to {@link ResultSet} by {@link #saveToResultSet(ResultSet)}.
	 */
	public void debugPrintWriteLosers()	{
		if(writeLosers != null && !writeLosers.isEmpty()) {
			StringBuilder sb = new StringBuilder("\n\n  ");
			DecimalFormat dcf = new DecimalFormat("000");
			try {
				int i = 1;
				int count = writeLosers.size();
				while(i <= count) {
					String fieldname = (String)writeLosers.elementAt(i - 1);
					sb.append(dcf.format(i)).append(". dbfield = ").append(fieldname).append("\n  ");
					i++;
				}
			} catch(Exception e) {
				sb.append("\n  ResultSetBinding.debugPrintWriteLosers: ").append(e.getMessage());
				Log.logException(e);
			}
			System.out.println(ListenerUtils.callerInfo(false) + sb.toString());
		}
	}

	/**
	 * Prints the collected components to the console.
	 * 
	 * @param fields the collected components to be printed
	 */
	public static void debugPrint(ObjectIntMap fields) {
		StringBuilder sb = new StringBuilder("\n\n  ");
		DecimalFormat dcf = new DecimalFormat("000");
		try {
			int i = 1;
			Enumeration e = fields.keys();
			while(e.hasMoreElements()) {
				String k = (String)e.nextElement();
				java.awt.Component c = (java.awt.Component)fields.get(k);
				sb.append(dcf.format(i)).append(". dbfield = ").append(k).append(", comp = ").append(c.getClass().getSimpleName()).append("\n  ");
				i++;
			}
		} catch(Exception e) {
			sb.append("\n  ResultSetBinding.debugPrint: ").append(e.getMessage());
			Log.logException(e);
		}
		System.out.println(ListenerUtils.callerInfo(false) + sb.toString());
	}

}

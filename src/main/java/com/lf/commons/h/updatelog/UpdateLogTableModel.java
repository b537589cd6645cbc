/*
 * Read-only table model that serves the owning panel's columnNames, columnClasses and rows arrays
 * directly. Replacing owner.rows and firing a data-changed event is therefore enough to show new
 * entries.
 */
package com.lf.commons.h.updatelog;

import javax.swing.table.AbstractTableModel;

class UpdateLogTableModel extends AbstractTableModel {
  final UpdateLogPanel owner;
  
  UpdateLogTableModel(UpdateLogPanel owner) {
    super();
    this.owner = owner;
  }
  
  @Override
  public int getColumnCount() {
    return this.owner.columnNames.length;
  }
  
  @Override
  public String getColumnName(int column) {
    return this.owner.columnNames[column];
  }
  
  @Override
  public Class getColumnClass(int column) {
    return this.owner.columnClasses[column];
  }
  
  @Override
  public int getRowCount() {
    return this.owner.rows.length;
  }
  
  @Override
  public Object getValueAt(int row, int column) {
    return this.owner.rows[row][column];
  }
}

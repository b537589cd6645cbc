/*
 * Placeholder table model used until the real model is installed: a DefaultTableModel that permits
 * editing only in columns 1 and 2, read by index from a seven-entry flag array.
 */
package com.lf.commons.h.updatelog;

import javax.swing.table.DefaultTableModel;

class EditableColumnsTableModel extends DefaultTableModel {
  final UpdateLogPanel owner;
        
  boolean[] editableColumns = {
    false,
    true,
    true,
    false,
    false,
    false,
    false
  };
  
  EditableColumnsTableModel(UpdateLogPanel owner, Object[][] rows, Object[] columns) {
    super(rows, columns);
    
    this.owner = owner;
  }

  @Override
  public boolean isCellEditable(int row, int column) {
     return this.editableColumns[column];
  }
}

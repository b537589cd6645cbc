/*
 * Renders every cell of the update log table with one shared label, choosing the text, tooltip,
 * icon and alignment by column index. Action type and step type codes become localized labels.
 * Integer status codes become an icon and a tooltip with no text. The other columns show their
 * values as plain text. The texts come from Log.getText under this class's keys, and the
 * constructor annotation declares their default wording.
 */
package com.lf.commons.h.updatelog;

import com.lf.commons.core.Log;
import com.lf.commons.gui.IconLoader;
import com.lf.commons.i18n.ConstructorTags;
import com.lf.commons.i18n.Tag;

import java.awt.Component;
import java.net.URL;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class UpdateLogCellRenderer extends DefaultTableCellRenderer {
  /**
   * These are classpath resource URLs. On every paint of a status cell they are passed as strings
   * to IconLoader.load.
   */
  public static final URL iconIgnored = UpdateLogCellRenderer.class.getResource("/com/lf/commons/resource/folder_forbidden_16.png");
  public static final URL iconUnknown = UpdateLogCellRenderer.class.getResource("/com/lf/commons/resource/help2_16.png");
  public static final URL iconOk = UpdateLogCellRenderer.class.getResource("/com/lf/commons/resource/check_16.png");
  public static final URL iconWarning = UpdateLogCellRenderer.class.getResource("/com/lf/commons/resource/warning_16.png");
  public static final URL iconError = UpdateLogCellRenderer.class.getResource("/com/lf/commons/resource/flash_16.png");
  
  /**
   * Declares each key that the rendering code later looks up through Log.getText, together with
   * its default English text.
   */
  @ConstructorTags(tags={
    @Tag(key="ACTION_TYPE_PRE", text="Pre-Update"),
    @Tag(key="ACTION_TYPE_UPDATE", text="Update"),
    @Tag(key="ACTION_TYPE_POST", text="Post-Update"),
    @Tag(key="ACTION_TYPE_PRE_TOOLTIP", text="Executed BEFORE the update"),
    @Tag(key="ACTION_TYPE_UPDATE_TOOLTIP", text="Step is part of the update"),
    @Tag(key="ACTION_TYPE_POST_TOOLTIP", text="Executed AFTER the update"),
    @Tag(key="STEP_TYPE_SQL", text="SQL"),
    @Tag(key="STEP_TYPE_TASK", text="Custom"),
    @Tag(key="STEP_TYPE_SQL_TOOLTIP", text="Step consists of SQL commands"),
    @Tag(key="STEP_TYPE_TASK_TOOLTIP", text="Executes task with custom functionality"),
    @Tag(key="STATUS_IGNORED_TOOLTIP", text="This update step has been ignored"),
    @Tag(key="STATUS_UNKNOWN_TOOLTIP", text="The status of this step is unknown"),
    @Tag(key="STATUS_OK_TOOLTIP", text="This update step has been successful"),
    @Tag(key="STATUS_WARNING_TOOLTIP", text="Execution was successful but with warnings"),
    @Tag(key="STATUS_ERROR_TOOLTIP", text="This step produced an error, update was interrupted")
  })
  public UpdateLogCellRenderer() {
    super();
  }
  
  @Override
  public Component getTableCellRendererComponent(JTable table, Object cellValue, boolean isSelected, boolean hasFocus, int row, int column) {    
    // The super call applies selection colors, focus border and a default text. The same component
    // is reused for every cell, so each branch below must set text, tooltip, icon and alignment
    // again, or values from the previously painted cell would remain.
    super.getTableCellRendererComponent(table, cellValue, isSelected, hasFocus, row, column);
    
    // The column index is the view index. The panel turns off header reordering, so it always
    // equals the model column that the rows array was filled in.
    if (column == 0) {
      setText(String.valueOf(cellValue));
      setToolTipText(getText());
      setIcon(null);
      setHorizontalAlignment(RIGHT);
      
    } else if (column == 1) {     
      String text = "";
      String tooltip = "";
      // The cast expects the action type to be a String. Null is mapped to "" because a switch on
      // a null String throws NullPointerException. "" and any unlisted code fall through to empty
      // text and tooltip.
      String value = (String)cellValue;
      if (value == null) {
        value = "";
      }
      
      switch (value) {
        case "pre":
          text = Log.getText(UpdateLogCellRenderer.class, "ACTION_TYPE_PRE");
          tooltip = Log.getText(UpdateLogCellRenderer.class, "ACTION_TYPE_PRE_TOOLTIP");
          break;

        case "update":
          text = Log.getText(UpdateLogCellRenderer.class, "ACTION_TYPE_UPDATE");
          tooltip = Log.getText(UpdateLogCellRenderer.class, "ACTION_TYPE_UPDATE_TOOLTIP");
          break;

        case "post":
          text = Log.getText(UpdateLogCellRenderer.class, "ACTION_TYPE_POST");
          tooltip = Log.getText(UpdateLogCellRenderer.class, "ACTION_TYPE_POST_TOOLTIP");
          break;
      }
      
      setText(text);
      setToolTipText(tooltip);
      setIcon(null);
      setHorizontalAlignment(LEFT);
      
    } else if (column == 2) {
      // A null version shows as a blank cell. Columns 0 and 3 use String.valueOf directly, so a
      // null there would display the word "null".
      setText(cellValue != null ? String.valueOf(cellValue) : null);
      setToolTipText(getText());
      setIcon(null);
      setHorizontalAlignment(RIGHT);

    } else if (column == 3) {
      setText(String.valueOf(cellValue));
      setToolTipText(getText());
      setIcon(null);
      setHorizontalAlignment(RIGHT);
      
    } else if (column == 4) {
      String text = "";
      String tooltip = "";
      // As in column 1, a null step type becomes "". Any value other than "sql" or "task" renders
      // blank.
      String value = (String)cellValue;
      if (value == null) {
        value = "";
      }
      
      if (value.equals("sql")) {
        text = Log.getText(UpdateLogCellRenderer.class, "STEP_TYPE_SQL");
        tooltip = Log.getText(UpdateLogCellRenderer.class, "STEP_TYPE_SQL_TOOLTIP");
        
      } else if (value.equals("task")) {
        text = Log.getText(UpdateLogCellRenderer.class, "STEP_TYPE_TASK");
        tooltip = Log.getText(UpdateLogCellRenderer.class, "STEP_TYPE_TASK_TOOLTIP");
      }
      
      setText(text);
      setToolTipText(tooltip);
      setIcon(null);
      setHorizontalAlignment(LEFT);
      
    } else if (column == 5) {
      ImageIcon icon = null;
      String tooltip = null;
      
      // Unboxing requires a non-null Integer status. A status outside the five listed codes leaves
      // both icon and tooltip null, so the cell shows nothing.
      int value = (Integer)cellValue;
      
      // Status codes: 3 error, -1 ignored, 1 ok, 0 unknown, 2 warning
      if (value == 3) {
        icon = IconLoader.load(iconError.toString());
        tooltip = Log.getText(UpdateLogCellRenderer.class, "STATUS_ERROR_TOOLTIP");
        
      } else if (value == -1) {
        icon = IconLoader.load(iconIgnored.toString());
        tooltip = Log.getText(UpdateLogCellRenderer.class, "STATUS_IGNORED_TOOLTIP");
        
      } else if (value == 1) {
        icon = IconLoader.load(iconOk.toString());
        tooltip = Log.getText(UpdateLogCellRenderer.class, "STATUS_OK_TOOLTIP");
        
      } else if (value == 0) {
        icon = IconLoader.load(iconUnknown.toString());
        tooltip = Log.getText(UpdateLogCellRenderer.class, "STATUS_UNKNOWN_TOOLTIP");
        
      } else if (value == 2) {
        icon = IconLoader.load(iconWarning.toString());
        tooltip = Log.getText(UpdateLogCellRenderer.class, "STATUS_WARNING_TOOLTIP");
      }
      
      // Status is shown only as the icon. Clearing the text hides the value the super call wrote.
      setText(null);
      setToolTipText(tooltip);
      setIcon(icon);
      setHorizontalAlignment(LEFT);
      
    } else if (column == 6) {
      // The description is cast as a String. A null value gives an empty label and no tooltip.
      setText((String)cellValue);
      setToolTipText(getText());
      setIcon(null);
      setHorizontalAlignment(LEFT);

    } else {
      // An unexpected column is logged only. The cell keeps whatever the super call set, and the
      // text, tooltip, icon and alignment from the previous cell may carry over.
      Log.log(Level.WARNING, "Unknown column " + column + " with value " + cellValue);
    }
    
    return this;
  }
}

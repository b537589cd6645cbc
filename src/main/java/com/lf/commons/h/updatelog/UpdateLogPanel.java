/*
 * Dockable panel that shows the entries of an UpdateLog in a seven-column table. The full
 * constructor localizes the column names and copies each log entry into the rows array through
 * loadEntries. It then swaps the table's placeholder model for an UpdateLogTableModel that reads
 * those arrays, and installs one UpdateLogCellRenderer for the column classes. Refresh rebuilds
 * the rows and fires a data-changed event on the current model. The panel is its own action
 * handler for the Close Tab, Refresh, Hide Window and Help menu items, and it relays docking
 * events to the registered DockableListener objects.
 */
package com.lf.commons.h.updatelog;

import com.lf.commons.settings.Settings;
import com.lf.commons.core.Log;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.update.UpdateLog;
import com.lf.commons.db.update.UpdateLogEntry;
import com.lf.commons.dock.DockContainer;
import com.lf.commons.dock.DockWindow;
import com.lf.commons.dock.WindowStates;
import com.lf.commons.dock.content.ContentFrame;
import com.lf.commons.dock.content.Dockable;
import com.lf.commons.dock.content.DockableListener;
import com.lf.commons.gui.ActionHandler;
import com.lf.commons.gui.ActionItem;
import com.lf.commons.gui.Context;
import com.lf.commons.i18n.ConstructorTags;
import com.lf.commons.i18n.Tag;
import com.lf.commons.unit.Unit;
import com.lf.commons.unit.UnitAware;
import com.lf.commons.util.ListenerUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.Beans;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class UpdateLogPanel extends JPanel implements Dockable, ActionHandler, UnitAware, ListSelectionListener {
  protected String title = null;
  
  protected Icon icon = null;
  
  protected Context context = null;
  
  protected ContentFrame container = null;
  
  protected boolean enabled = true;
  
  /**
   * Set only by the full constructor. Its length fixes the width of each row and the table model's
   * column count.
   */
  protected String[] columnNames;
  
  /**
   * Column types reported by UpdateLogTableModel, in the same order loadEntries fills each row.
   * setupTable registers the renderer per class, so only Integer and String are covered.
   */
  protected Class[] columnClasses = {
    Integer.class,
    String.class,
    String.class,
    Integer.class,
    String.class,
    Integer.class,
    String.class
  };
  
  /**
   * Rebuilt whole by each loadEntries call. The table model reads it live, so there is no separate
   * copy to keep in sync.
   */
  protected Object[][] rows = null;
  
  protected UpdateLog updateLog = null;
  
  /**
   * Action names must match exactly the strings tested in setActions and onAction.
   */
  protected String[] menuItems = {
    "Close Tab",
    "Refresh",
    "Hide Window",
    "Help"
  };
  
  protected ActionItem[] actions = null;
  
  /**
   * Raw Vector of DockableListener objects, created only in the full constructor. The fire methods
   * cast it and iterate over it.
   */
  protected Vector listeners;
  
  protected String helpTopic = null;
  
  protected AbstractDatabase database = null;
  
  protected JTable table;
  
  @ConstructorTags(tags={
    @Tag(key="COLUMN_ACTION", text="Act. #"),
    @Tag(key="COLUMN_TYPE", text="Act. Type"),
    @Tag(key="COLUMN_VERSION", text="Vers."),
    @Tag(key="COLUMN_GROUP", text="Grp. #"),
    @Tag(key="COLUMN_STEP", text="Step"),
    @Tag(key="COLUMN_STATUS", text=""),
    @Tag(key="COLUMN_DESCRIPTION", text="Description")
  })
  public UpdateLogPanel() {
    // Builds only the widgets. columnNames, listeners and the real table model stay unset, so
    // loadEntries, setupTable and the fire methods expect the full constructor.
    initComponents();
  }
  
  public UpdateLogPanel(String title, Icon icon, Context context, UpdateLog updateLog, AbstractDatabase database) {
    initComponents();
    
    // Design tools get just the placeholder layout, with no text lookups and no data loading.
    if (Beans.isDesignTime()) {
      return;
    }
    
    Log.registerStrings(this, UpdateLogPanel.class);
    
    this.listeners = new Vector(0);
    // Must be set before loadEntries, which sizes every row by columnNames.length.
    this.columnNames = new String[]{
      Log.getText(UpdateLogPanel.class, "COLUMN_ACTION"),
      Log.getText(UpdateLogPanel.class, "COLUMN_TYPE"),
      Log.getText(UpdateLogPanel.class, "COLUMN_VERSION"),
      Log.getText(UpdateLogPanel.class, "COLUMN_GROUP"),
      Log.getText(UpdateLogPanel.class, "COLUMN_STEP"),
      Log.getText(UpdateLogPanel.class, "COLUMN_STATUS"),
      Log.getText(UpdateLogPanel.class, "COLUMN_DESCRIPTION")
    };
    
    this.title = title;
    this.icon = icon;
    this.context = context;
    this.updateLog = updateLog;
    this.database = database;
    
    // loadEntries runs first and fires on the placeholder model. setupTable then replaces that
    // model with one reading the rows just built, and the column widths are set after that.
    loadEntries();
    setupTable();
    refreshState();
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    if (this.listeners != null) {
      this.listeners.removeAllElements();
    }
  }

  /**
   * The new model replaces the column set, so the widths and renderer must be applied after the
   * swap. A table already on screen requires the swap on the event thread.
   */
  public void setupTable() {
    UpdateLogTableModel tableModel = new UpdateLogTableModel(this);
    try {
      Runnable task = () -> {
        table.setModel(tableModel);
      };
      // invokeAndWait throws when called from the event dispatch thread itself, so the task runs
      // directly there.
      if (SwingUtilities.isEventDispatchThread()) {
        task.run();
        
      } else {
        SwingUtilities.invokeAndWait(task);
      }
    }
    catch (Exception ex) { }

    // Scales each base width, for example 50*1.28 gives 64 px and 350*1.28 gives 448 px. The int
    // cast truncates, so 30*1.28 = 38.4 becomes 38.
    double factor = 1.28;

    this.table.getColumnModel().getColumn(0).setPreferredWidth((int)(50*factor));
    this.table.getColumnModel().getColumn(1).setPreferredWidth((int)(80*factor));
    this.table.getColumnModel().getColumn(2).setPreferredWidth((int)(50*factor));
    this.table.getColumnModel().getColumn(3).setPreferredWidth((int)(50*factor));
    this.table.getColumnModel().getColumn(4).setPreferredWidth((int)(70*factor));
    this.table.getColumnModel().getColumn(5).setPreferredWidth((int)(30*factor));
    this.table.getColumnModel().getColumn(6).setPreferredWidth((int)(350*factor));

    UpdateLogCellRenderer renderer = new UpdateLogCellRenderer();
    // Renderers are registered per column class, not per column. With only Integer and String in
    // use, the loop repeats two registrations that together cover all seven columns.
    for (int i=0; i<this.table.getColumnCount(); i++) {
      this.table.setDefaultRenderer(this.table.getColumnClass(i), renderer);
    }

    this.table.setShowGrid(false);
    this.table.setIntercellSpacing(new Dimension(0, 0));
    // Each completed selection change reaches valueChanged, which calls refreshState.
    this.table.getSelectionModel().addListSelectionListener(this);        
    // Keeps view indices equal to model indices, which the renderer's column switch depends on.
    this.table.getTableHeader().setReorderingAllowed(false);        
  }
  
  @Override
  public String getTitle() {
    return title;
  }
  
  @Override
  public String getDescription() {
    return title;
  }
  
  @Override
  public Icon getIcon() {
    return icon;
  }
  
  @Override
  public Component getComponent() {
    return this;
  }
  
  @Override
  public Context getContext() {
    return context;
  }
  
  @Override
  public boolean isAvailable() {
    return enabled;
  }
  
  /**
   * Stores the frame before notifying the listeners, so a listener calling getContainer sees the
   * new frame.
   */
  @Override
  public void setContainer(ContentFrame container, String position) {
    this.container = container;
    for (DockableListener listener : (Vector<DockableListener>)this.listeners) {
      listener.containerSet(container, position, this);
    }
  }
  
  @Override
  public void fireAdded() {
    for (DockableListener listener : (Vector<DockableListener>)this.listeners) {
      listener.added(this);
    }
  }
  
  @Override
  public void fireRemoved(ContentFrame container, String position) {
    for (DockableListener listener : (Vector<DockableListener>)this.listeners) {
      listener.removed(container, position, this);
    }
  }
  
  @Override
  public void fireClosing()  {
    for (DockableListener listener : (Vector<DockableListener>)this.listeners) {
      listener.closing(this);
    }
  }
  
  @Override
  public void fireClosed() {
    for (DockableListener listener : (Vector<DockableListener>)this.listeners) {
      listener.closed(this);
    }
  }
  
  @Override
  public void fireSelected()  {
    for (DockableListener listener : (Vector<DockableListener>)this.listeners) {
      listener.selected(this);
    }
  }
  
  @Override
  public void fireDeselected() {
    for (DockableListener listener : (Vector<DockableListener>)this.listeners) {
      listener.deselected(this);
    }
  }
    
  @Override
  public ContentFrame getContainer() {
    return container;
  }
  
  @Override
  public void refresh() {
    loadEntries();
    refreshState();
  }
  
  @Override
  public ActionHandler getUnit() {
    return this;
  }
  
  @Override
  public String[] getMenuItems() {
    return menuItems;
  }
  
  /**
   * A null array only clears the actions. The first three named actions are always enabled when
   * found. Help is enabled only when this panel or its container has a help topic.
   */
  @Override
  public void setActions(ActionItem[] actions) {
    this.actions = actions;
    if (this.actions == null) {
      return;
    }
    
    ActionItem action = ActionItem.find(actions, "Close Tab");
    if (action != null) {
      action.setEnabled(true);
    }
    
    action = ActionItem.find(actions, "Refresh");
    if (action != null) {
      action.setEnabled(true);
    }
    
    action = ActionItem.find(actions, "Hide Window");
    if (action != null) {
      action.setEnabled(true);
    }
    
    action = ActionItem.find(actions, "Help");
    String containerHelpTopic = this.container != null ? this.container.getHelpId() : null;
    if (action != null && (helpTopic != null || containerHelpTopic != null)) {
      action.setEnabled(true);
    }
    
    refreshState();
  }
  
  @Override
  public void clearActions() {
    this.actions = null;
  }
  
  /**
   * Close Tab and Hide Window act through the container. Hide Window casts it to DockWindow and
   * acts only if a dock containing this panel is found.
   */
  @Override
  public void onAction(ActionItem action) {
    switch (action.getName()) {
      case "Close Tab":
        this.container.close();
        break;

      case "Refresh":
        refresh();
        break;
        
      case "Hide Window":
        DockContainer dockContainer = WindowStates.findDock(this);
        if (dockContainer != null) {
          DockWindow dockWindow = (DockWindow)this.container;
          dockContainer.hideWindow(dockWindow);
        }
        break; 
        
      case "Help":
        // The panel's own help topic takes priority. The container's id is used only when the
        // panel has none, and if neither exists nothing is shown.
        String containerHelpTopic = this.container != null ? this.container.getHelpId() : null;
        if (this.helpTopic != null) {
          ListenerUtils.showHelp(this.helpTopic);
          
        } else {
          if (containerHelpTopic != null) {
            ListenerUtils.showHelp(containerHelpTopic);
          }
        }
        break;
    }
  }

  /**
   * With no update log, the table gets zero rows. Otherwise each UpdateLogEntry becomes one row,
   * in this order: action number, action type, version id, group number, step type, status code,
   * description. This order matches columnClasses and the renderer's columns.
   */
  protected void loadEntries() {
    Vector entries;
    if (this.updateLog != null) {
      entries = this.updateLog.getEntries();
    } else {
      entries = new Vector(0);
    }
    
    int rowCount = entries.size();
    this.rows = new Object[rowCount][this.columnNames.length];
    for (int i=0; i<rowCount; i++) {
      UpdateLogEntry entry = (UpdateLogEntry)entries.elementAt(i);
      this.rows[i][0] = entry.getActionNo();
      this.rows[i][1] = entry.getActionType();
      this.rows[i][2] = entry.getActionVersionId();
      this.rows[i][3] = entry.getGroupNo();
      this.rows[i][4] = entry.getStepType();
      this.rows[i][5] = entry.getStatus();
      this.rows[i][6] = entry.getStepDescription();
    }
    
    // Tell listeners that data has changed
    AbstractTableModel tableModel = (AbstractTableModel)this.table.getModel();
    tableModel.fireTableDataChanged();
    
    this.table.invalidate();
    this.table.repaint();
  }
  
  /**
   * Empty hook, called after construction, after refresh, after setActions and after each
   * completed selection change.
   */
  protected void refreshState() {
  }

  @Override
  public void configureUnit(String groupId, Settings settings) {    
  }
  
  @Override
  public void storeUnit(String groupId, Settings settings) {
  }
  
  @Override
  public void unitRegistered(Unit unit, String group) {
  }
  
  @Override
  public void unitUnregistered(Unit unit, String group) {
  }
  
  /**
   * Duplicates are ignored, so a listener added twice receives each event once.
   */
  public void addListener(DockableListener listener) {
    if (!this.listeners.contains(listener)) {
      this.listeners.addElement(listener);
    }
  }
  
  public void removeListener(DockableListener listener) {
    this.listeners.remove(listener);
  }
  
  public void setHelpTopic(String helpTopic) {
    this.helpTopic = helpTopic;
  }

  private void initComponents() {
    JPanel panelUpdate = new JPanel();
    JScrollPane scrollPaneUpdate = new JScrollPane();
    this.table = new JTable();

    setBorder(null);
    setName("this");
    setLayout(new BorderLayout());

    panelUpdate.setName("panelUpdate");
    // One filling column and two rows: a 15 px row and a filling row. The constraint 0,0,0,1 spans
    // both rows, so the scroll pane also covers the top 15 px.
    panelUpdate.setLayout(new TableLayout(new double[][] {{TableLayout.FILL}, {15.0, TableLayout.FILL}}));

    scrollPaneUpdate.setName("scrollPaneUpdate");

    // One-row, seven-column placeholder with columns 1 and 2 editable. It stays in use until
    // setupTable installs the read-only UpdateLogTableModel.
    this.table.setModel(new EditableColumnsTableModel(this,
      new Object[][] {{"", null, null, null, null, "", null}},
      new String[] {"Action", "Type", "Version", "Group", "Step", "Status", "Description"}
    ));
    this.table.setShowHorizontalLines(false);
    this.table.setShowVerticalLines(false);
    this.table.setFocusTraversalPolicyProvider(true);
    // Auto-resize is off, so the preferred widths set in setupTable stay as set and a wide table
    // scrolls horizontally.
    this.table.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
    this.table.setName("tableUpdate");
    scrollPaneUpdate.setViewportView(this.table);

    panelUpdate.add(scrollPaneUpdate, new TableLayoutConstraints(0, 0, 0, 1, TableLayout.FULL, TableLayout.FULL));

    add(panelUpdate, BorderLayout.CENTER);

  }

  @Override
  public void valueChanged(ListSelectionEvent event) {
    // Ignores the intermediate events of a drag selection, so refreshState runs once per finished
    // change.
    if (event.getValueIsAdjusting()) {
      return;
    }
    
    refreshState();
  }
}

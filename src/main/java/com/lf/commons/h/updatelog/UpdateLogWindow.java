/*
 * Dockable frame for the update log. Its constructor fills the inherited properties with a
 * localized title and tooltip, an icon, a 190 by 190 size, the left dock side and visibility, and
 * reads its help id from a property.
 */
package com.lf.commons.h.updatelog;

import com.lf.commons.core.Log;
import com.lf.commons.dock.content.ContentFrame;
import com.lf.commons.i18n.ConstructorTags;
import com.lf.commons.i18n.Tag;

import java.beans.Beans;

import javax.swing.SwingConstants;

public class UpdateLogWindow extends ContentFrame {
  
  @ConstructorTags(tags={
    @Tag(key="TITLE", text="Update Log"),
    @Tag(key="TOOLTIP", text="Shows the results of database updates")
  })
  public UpdateLogWindow() {
    super();
    
    // Design-time instances skip the text lookups and keep the default properties.
    if (Beans.isDesignTime()) {
      return;
    }

    properties.title = Log.getText(UpdateLogWindow.class, "TITLE");
    properties.tooltip = Log.getText(UpdateLogWindow.class, "TOOLTIP");
    properties.iconUrl = UpdateLogWindow.class.getResource("/com/lf/commons/resource/data_edit_16.png");
    properties.width = 190;
    properties.height = 190;
    properties.dockSide = SwingConstants.LEFT;
    properties.visible = true;
    properties.id = UpdateLogWindow.class.getSimpleName();
    helpId = Log.getProperty("COMMONS_HELP_ID_DATABASE_UPDATE_LOG_WINDOW");
  }
}

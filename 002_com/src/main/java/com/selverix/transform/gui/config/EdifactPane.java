package com.selverix.transform.gui.config;

import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.EdiFormatSource;
import com.selverix.transform.gui.model.FactSource;
import com.selverix.transform.gui.model.FormatNode;
import com.selverix.transform.gui.model.ProjectModel;

public class EdifactPane extends EdiConfigPanel
{
  public EdifactPane(DataFormatPanel parent, boolean isSource)
  {
    super(parent,isSource);
    // The superclass constructor has already run, so data and the border are only in place
    // once buildLayout() is called below.
    data = parent.getDataFormat().getEdifactFormat();
    setBorder(GuiUtils.createTitledBorder("dataFormatEDIFACT"));
    buildLayout();
  }

  /**
   * Supplies the EDIFACT data source, a FactSource over the project, format and node.
   */
  protected EdiFormatSource createData(ProjectModel model,
      DataFormat source,
      FormatNode node)
  {
    return new FactSource(model,source,node);
  }


}

package com.selverix.transform.gui.config;

import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.EdiFormatSource;
import com.selverix.transform.gui.model.FormatNode;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.X12SourceDef;

/**
 * The panel that allows editing the X12 import data
 * for the project configuration.
 */
public class EdiX12Panel
    extends EdiConfigPanel
{
    /**
     * Creates the options panel for EDI data.
     * @param dataFormatPanel the parent panel for this one.
     * @param structureMode true if this panel is located in the
     * project configuration mode (the source data format panel).
     */
    public EdiX12Panel(
        DataFormatPanel dataFormatPanel,
        boolean structureMode
    )
    {
        super( dataFormatPanel, structureMode );

        // The X12 format node is set before buildLayout() runs, so the layout is built from the
        // model's data.
        data = dataFormatPanel.getDataFormat().getEdix12Format();
        setBorder( GuiUtils.createTitledBorder( "dataFormatEDIX12" ) );
        buildLayout();
    }

    protected EdiFormatSource createData(
        ProjectModel project,
        DataFormat dataFormat,
        FormatNode anotherOne
    )
    {
        // Each node this panel creates is an X12SourceDef built from the given project, data
        // format and other node.
        return new X12SourceDef( project, dataFormat, anotherOne );
    }
}

package com.selverix.transform.gui.config;

import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.EdiFormatSource;
import com.selverix.transform.gui.model.FormatNode;
import com.selverix.transform.gui.model.HipaaFormat;
import com.selverix.transform.gui.model.ProjectModel;

/**
 * Subclass of {@link com.selverix.transform.gui.config.EdiConfigPanel} that
 * configures the data source for HIPAA files.
 *
 */
public class EdiHipaaPane extends EdiConfigPanel {

	/**
	 * The super constructor sees the passed flag; data is then set to the model's HIPAA format
	 * node, before buildLayout uses it.
	 */
	public EdiHipaaPane(DataFormatPanel dataFormatPanel, boolean data) {
		super(dataFormatPanel, data);
		this.data = dataFormatPanel.getDataFormat().getHipaaFormat();
		setBorder(GuiUtils.createTitledBorder("dataFormatEDIHIPAA"));
		buildLayout();
	}

	/**
	 * Factory hook: this pane always creates a HipaaFormat source.
	 */
	@Override
	protected EdiFormatSource createData(
		ProjectModel project, DataFormat format, FormatNode dataFormat) {
		return new HipaaFormat(project, format, dataFormat);
	}

}

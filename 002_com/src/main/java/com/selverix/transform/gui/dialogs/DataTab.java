/*
 * Wraps one DataFormat in an editable tab and builds a new DataFormat from the selected entry
 * editor's data. The model is set before buildContent runs.
 */
package com.selverix.transform.gui.dialogs;

import com.selverix.transform.gui.config.DataFormatPanel;
import com.selverix.transform.gui.config.EntryEditor;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.FormatNode;

import java.awt.BorderLayout;

public class DataTab extends DataFormatPanel {

    public DataTab(PdfTabPane tabbedPane, DataFormat format) {
        super(false, true);
        model = format;

        add(buildContent(), BorderLayout.CENTER);
    }

    /**
     * Returns null when no pane is selected, its input fails validation, or it rejects the
     * collected node. Otherwise it builds a new format named id in the model's project, holding
     * the node under its type.
     */
    public DataFormat createDataFormat(String id) {
        EntryEditor configPane = getSelectedPane();
        if (configPane != null && configPane.validateInput()) {
            FormatNode dfd = configPane.collectData();
            if (configPane.isAcceptable(dfd)) {
                DataFormat data = new DataFormat(model.getProject(), id);
                data.setFormatData(dfd.getType(), dfd);
                return data;
            }
        }
        return null;
    }
}

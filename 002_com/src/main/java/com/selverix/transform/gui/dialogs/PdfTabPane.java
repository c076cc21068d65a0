/*
 * Tab pane for PDF data formats. The constructor adds one DataTab per format from the config
 * dialog and inserts a single new tab when that list is empty. New tab content gets a generated
 * unique name and a new DataFormat in the structure node's project.
 */
package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.editors.TabbedPanel;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.PdfSourceDef;
import com.selverix.transform.gui.tree.BaseNode;

import java.util.List;

public class PdfTabPane extends TabbedPanel {
    private PdfSourceDef structureNode;

    public PdfTabPane(ConfigDialog dialog) {
        super(1);
        structureNode = dialog.getStructureNode();

        List m = dialog.getFormats();
        int size = m.size();

        for (int n = 0; n < size; n++) {
            DataFormat df = (DataFormat) m.get(n);
            insertTabAt(n, df.getName(), new DataTab(this, df));
        }
        if (size == 0) {
            insertNewTab(0);
        }
    }

    /**
     * Tries the resource name with suffix _1, _2 and so on, taking the first that is both free and
     * valid; if name_1 is taken, name_2 is used.
     */
    public Object[] createTabContent() {
        String tab = GuiResources.getDefaultString("pdfTab");
        int n = 1;
        while (true) {
            String _tab = tab + "_" + n;
            if (isTitleAvailable(_tab)) {
                tab = _tab;
                DataFormat format = new DataFormat(structureNode.getProject(), tab);
                return new Object[]{tab, new DataTab(this, format)};
            } else {
                n++;
            }
        }
    }

    protected boolean isTitleAvailable(String name) {
        return super.isTitleAvailable(name) && BaseNode.validateName(0, name) == null;
    }
}

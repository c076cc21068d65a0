package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.TabEditorPanel;
import com.selverix.framework.gui.SelverixDialog;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.PdfSourceDef;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Dialog with a tabbed pane that builds a data format for each page.
 */
public class ConfigDialog extends SelverixDialog {

    /**
     * the structure node being processed.
     */
    private PdfSourceDef structureNode;
    /**
     * the formats being built.
     */
    private List formats;
    /**
     * the tabbed editor pane.
     */
    private PdfTabPane pdfTabPane;

    /**
     * Constructor for the pdfTabPane editor.
     * @param owner the owner frame, obviously.
     * @param structureNode the node underlying all of this fun.
     * @param formats the initial formats, copied into this dialog.
     */
    public ConfigDialog(JFrame owner, PdfSourceDef structureNode, List formats) {
        super(owner, true);
        this.structureNode = structureNode;
        // The incoming list is copied, so the caller's list is never changed. getFormats returns
        // this internal copy.
        this.formats = new ArrayList();
        this.formats.addAll(formats);
        // ---- set main title
        String title = GuiResources.getDefaultString("pdfDialogTitle");
        setTitle(title);
        // ---- main content pane
        Container contentPane = getContentPane();
        // ---- center tabbed pane
        pdfTabPane = new PdfTabPane(this);
        TabEditorPanel container = new TabEditorPanel(pdfTabPane);
        contentPane.add(container, BorderLayout.CENTER);
        // ---- button panel
        JPanel south = createButtonPanel(true, true, true, HORIZONTAL);
        // The 128 px strut is inserted at index 0, in front of the buttons.
        south.add(Box.createHorizontalStrut(128), 0);
        contentPane.add(south, BorderLayout.SOUTH);
        // ---- finish off
        setHelpPage("pagePDFDialog");
    }

    // ---- simple assessor methods

    public PdfTabPane getPdfTabPane() {
        return pdfTabPane;
    }

    public PdfSourceDef getStructureNode() {
        return structureNode;
    }

    public List getFormats() {
        return formats;
    }

    /**
     * Checks the tabbed panel and builds a data format for the page(s.)
     */
    protected boolean checkInput() {
        // ---- build a format for each page
        int count = pdfTabPane.getComponentCount();
        // The list is cleared before rebuilding. If a tab fails, the list keeps only the formats
        // built before that tab.
        formats.clear();
        for (int n = 0; n < count; n++) {
            // Every component of the tabbed pane must be a DataTab.
            DataTab elementPane = (DataTab) pdfTabPane.getComponentAt(n);
            // Each tab is selected before its format is built. On failure, the tab that failed
            // stays selected.
            pdfTabPane.setSelectedIndex(n);
            // The tab title is passed to buildFormat along with the tab.
            DataFormat format = elementPane.createDataFormat(pdfTabPane.getTitleAt(n));
            if (format == null) {
                return false;
            }
            formats.add(format);
        }
        return true;
    }
}

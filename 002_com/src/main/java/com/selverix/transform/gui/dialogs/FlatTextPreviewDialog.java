/*
 * Shows a FlatDataDef as an XML tree in a dialog with a button row and a help page. The tree is
 * built once, from flatDataDef.toElement, when the constructor calls previewPanel, so it reflects
 * the definition as it stood then; a window-opened listener expands it after the dialog appears.
 */
package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.SearchTree;
import com.selverix.framework.gui.SelverixDialog;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.model.FlatDataDef;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jdom.Document;

public class FlatTextPreviewDialog extends SelverixDialog
{
    private FlatDataDef flatDataDef;
    SearchTree previewView;
    private JScrollPane previewScroll;

    public FlatTextPreviewDialog(Dialog dialog, FlatDataDef flatDataDef)
    {
        super(dialog, true);
        this.flatDataDef = flatDataDef;
        
		String title = GuiResources.getDefaultString("flattextConfigWizardTitle");
		setTitle(title);
        
        Container contentPane = getContentPane();
		JPanel center = previewPanel();
		contentPane.add(center, BorderLayout.CENTER);
		JPanel south = wrapWithSeparators((Component) createButtonPanel(true, false, true, HORIZONTAL), HORIZONTAL);
		contentPane.add(south, BorderLayout.SOUTH);
		
		addWindowListener(new WindowAdapter()
		{
		    public void windowOpened(WindowEvent e)
		    {
		        // Making the root visible puts it at row 0 so expansion starts there; it is hidden
		        // again afterwards.
		        previewView.setRootVisible(true);
		        previewView.expandToLimit(previewView.getPathForRow(0));
		        previewView.setRootVisible(false);
		    }
		});
		
		setHelpPage("pageFlattextConfigWizardDialog");
    }
    
    private JPanel previewPanel()
    {
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        p.add(FlatTextConfigWizard.labelRow("flattextConfigDialogPreviewLabel"));
        p.add(Box.createVerticalStrut(5));
        previewScroll = new JScrollPane(previewView());
        p.add(FlatTextConfigWizard.wrapWithMargin(previewScroll));
		// Sets the preferred size of the scroll pane to 480 by 320 pixels.
		previewScroll.setPreferredSize(new Dimension(480, 320));
        return p;
    }

	/**
	 * Created lazily, but previewPanel calls it during construction, so the window listener always
	 * finds it set.
	 */
	public SearchTree previewView()
	{
		if (previewView == null)
		{
			previewView = new SearchTree();
			Document document = new Document(flatDataDef.toElement());
			previewView.loadDocument(document, false, null, "UTF-8");
        }
		
		return previewView;
	}

}

package com.selverix.transform.gui.config;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import com.selverix.framework.gui.TabEditorPanel;
import com.selverix.transform.gui.PagePanel;
import com.selverix.transform.gui.ProjectConfigPanel;
import com.selverix.transform.gui.model.ProjectModel;

/**
 * The panel that contains the EDI Formatter definitions.
 */
public class EdiPagePanel
extends JPanel
{
    /**
     * The owner panel.
     */
    private ProjectConfigPanel owner;
	
	/**
	 * The control that allows editing the EDI formatters.
	 */
	private EdiFormatterTabs editor;
	
	public EdiPagePanel( ProjectConfigPanel owner ) 
	{
	    super( new BorderLayout() );
        this.owner = owner;
	    // The editor gets this panel as its owner and must exist before the container that wraps
	    // it.
	    editor = new EdiFormatterTabs( this );
	    TabEditorPanel container = new TabEditorPanel( editor );
	    add( container, BorderLayout.CENTER );
		PagePanel.registerPage( this, "pageEDIFormatter" );
	}
	
    public ProjectModel getProject()
    {
        // Delegates to the owner on every call, so no project is cached here.
        return owner.getProject();
    }

    public ProjectConfigPanel getOwner()
    {
        return owner;
    }

	/**
     * Returns the control that allows editing the EDI formatters.
     */
    public EdiFormatterTabs getEditor()
    {
        return editor;
    }
}

/*
 * Page holding the period editor: a PeriodTabbedPane wrapped in a TabEditorPanel fills the centre,
 * and the pane registers itself under "pageXbrlPeriod".
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.TabEditorPanel;
import com.selverix.transform.gui.PagePanel;
import com.selverix.transform.gui.ProjectConfigPanel;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
    The pane for the period definitions.
 */
public class XbrlPeriodPane extends JPanel
{
  private ProjectConfigPanel owner; 
  private PeriodTabbedPane editorPane;

  public XbrlPeriodPane(ProjectConfigPanel owner)
  {
    super(new BorderLayout());
    this.owner = owner;

    editorPane = new PeriodTabbedPane(this);
    TabEditorPanel container = new TabEditorPanel(editorPane);
    add(container,BorderLayout.CENTER);
    PagePanel.registerPage(this,"pageXbrlPeriod");
  }

  /**
   * GET.
   * @return Project.
   */
  public ProjectModel getProject()
  {
    // Asked from the owner on every call; nothing is cached here.
    return owner.getProject();
  }

  public ProjectConfigPanel getOwner()
  {
    return owner;
  }

  public PeriodTabbedPane getEditorPane()
  {
    return editorPane;
  }

}

/*
 * Produces a mapping report for the current project. A MapReporter built from the source tree's
 * root node and the project renders the report as a string. That string is written to a fixed HTML
 * file in the working directory and opened through GuiUtils.showHelp. When the source tree has no
 * root, an error message is shown and nothing is written.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.tree.RootNode;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.SplitWorkspacePane;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.util.ExceptionHelper;
import com.selverix.transform.gui.util.report.MapReporter;
import com.selverix.transform.util.xml.ParserHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Action used to generate a mapping report for a project.
 */
public class ReportAction implements ActionListener {

  private static Action reportAction;

  private static ReportAction instance;


  private ReportAction() {}

  /**
   * Invoked when an action occurs.
   */
  public void actionPerformed(ActionEvent e) {
    // get the necessary components
    Designer designer = Designer.getInstance();
    ProjectModel project = FileMediator.getInstance().getCurrentProject();
    SplitWorkspacePane transformPane =
        designer.getCenterPane().getCurrentWindow().getWorkspacePane();
    RootNode sourceRoot = transformPane.getSourcePane()
                    .getTreePane().getTree().getRootNode();
    if(sourceRoot == null) {
      String error = GuiResources.getDefaultString("reportNoSourceError");
      GuiUtils.showErrorMessage(designer, error);
      return;
    }
    
    // generate the report
    try {
      MapReporter reporter = new MapReporter(sourceRoot, project);
      String report = reporter.report();
      // A relative name, so the file lands in the JVM working directory and each run overwrites
      // the previous report. deleteOnExit removes it only when the JVM exits normally.
      File tmpfile = new File("_goxml_report_.html");
      tmpfile.deleteOnExit();
      Writer w = new FileWriter(tmpfile);
      // The writer is closed even when writing fails. Any failure, including one from showHelp, is
      // shown in a dialog by the catch below.
      try {
        w.write(report);
      } finally {
        w.close();
      }
      // The file path is turned into a system ID before being handed to the help viewer.
      GuiUtils.showHelp(ParserHelper.getSystemID(tmpfile.getPath()));
    } catch(Throwable ex) {
      ExceptionHelper.showException(designer, ex);
    }
  }

  public static Action getAction() {
    // Created once and bound to the shared listener; FileMediator.updateMenuState enables it only
    // while a project is open.
    if(reportAction == null) {
      Icon icon = GuiUtils.loadIcon("report");
      reportAction = Actions.createActionFromKey(getInstance(),
          "runReport", "runReportToolTip", 0, 0, icon);
    }

    return reportAction;
  }

  protected static ReportAction getInstance() {
    if(instance == null) {
      instance = new ReportAction();
    }

    return instance;
  }
}

/*
 * A singleton that owns the list of open projects, the index of the current one and the
 * recent-file history, and keeps the tool bar menu, Window menu, recent-files menu, center pane
 * and stored settings in step with them. Opening runs activateProject, then load, then
 * registerOpenProject and addToHistory. Closing runs closeProject, then removeProject. loadConfig
 * rebuilds all of this state from the settings. Most changes end in updateMenuState, which enables
 * or disables the file actions from the current lists. currentIndex must point at the project
 * being removed when removeProject runs.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.ToggleAction;
import com.selverix.framework.gui.action.Mediator;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.MainMenuBar;
import com.selverix.transform.gui.MainToolBar;
import com.selverix.transform.gui.ProjectDeckPanel;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.ProjectRegistry;
import com.selverix.transform.gui.util.DesignerConfigStore;
import com.selverix.transform.gui.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log.Priority;

/**
 * Manages document-level interaction between project data.  The mediator
 * object is used by various Action classes to carry out file requests
 * through the GUI.
 * <p/>
 * The application is limited to a maximum of four (4) open projects at
 * one time.  This is enforced by this mediator class, the complete list
 * of open projects is maintained here.
 */
public class FileMediator implements Mediator {
  /**
   * Checked in updateMenuState, which disables New, Open and every history slot once this many
   * projects are open.
   */
  public static final int MAX_OPEN_PROJECTS = 4;
  /**
   * Caps the history list in addToHistory and sizes the slot arrays in FileHistoryAction.
   */
  public static final int MAX_HISTORY = 9;

  private static FileMediator instance;

  /**
   * Null until the first project is registered or loadConfig runs. New projects are inserted at
   * index 0, which shifts the existing ones up by one.
   */
  private List openProjects;
  /**
   * -1 means there is no current project; getCurrentProject then returns fallbackProject.
   */
  private int currentIndex = -1;
  /**
   * Most recent first; untitled projects are never added.
   */
  private List history;
  private ProjectModel fallbackProject;

  private FileMediator() {
  }

  /** Create new project with a valid project file */
  public void newProject() throws ResourceException {
    ProjectModel project = ProjectRegistry.createProject();
    registerOpenProject(project);
  }

  /** Open a project file */
  public void openProject(String fileName) throws ResourceException {
    // A ResourceException from opening the file propagates before anything is registered.
    ProjectModel project = ProjectRegistry.openProject(fileName);
    activateProject(project);
  }

  /** Select an open project */
  public void selectOpenProject(int index) throws ResourceException {
    try {
      ProjectModel project = (ProjectModel)openProjects.get(index);
      activateProject(project);
    } catch(IndexOutOfBoundsException ex) {}
  }

  /** Open a project file from the history list */
  public void openHistoryProject(int index) throws ResourceException {
    try {
      ProjectModel project = (ProjectModel)history.get(index);
      activateProject(project);
    } catch(IndexOutOfBoundsException ex) {}
  }

  /** Activate previously opened project file make it active */
  public void activateProject(ProjectModel project) throws ResourceException {
    try {
      // A non-null result is a load error that still lets the project be registered and added to
      // history before the error is shown and logged. A ResourceException instead takes the
      // project out of history, marks it unloaded and is rethrown to the caller.
      String error = project.load();
      registerOpenProject(project);
      addToHistory(project);
      if(error != null) {
        GuiUtils.showErrorMessage(Designer.getInstance(), error);
        project.log.log(Priority.ERROR, error, null);
      }
    } catch(ResourceException ex) {
      removeFromHistory(project);
      project.setLoaded(false);
      throw ex;
    }
  }

  private void registerOpenProject(ProjectModel project) {
    boolean dirty = false;
    Designer designer = Designer.getInstance();
    MainToolBar designerToolBar = designer.getToolBarPane();
    if(openProjects == null) {
      openProjects = new ArrayList();
    }
    // indexOf uses ProjectModel equality, so reactivating a project that is already open only
    // makes it current.
    int index = openProjects.indexOf(project);
    if(index == -1) {
      // A project not yet open goes into the center pane and to the front of the list, so
      // currentIndex 0 is the new project.
      designer.getCenterPane().addProject(project);
      // the new project is now the current project
      openProjects.add(0, project);
      currentIndex = 0;
      designerToolBar.getToolBarMenu().insertProject(0, project);
      dirty = true;
    } else if(index != currentIndex) {
      currentIndex = index;
      dirty = true;
      designerToolBar.getToolBarMenu().selectIndex(currentIndex);
    }
    // Settings, the Window menu and the visible pane are touched only when the current project
    // changed; activating the project that is already current does nothing here.
    if(dirty) {
      DesignerConfigStore config = designer.getSettings();
      config.setCurrentProject(currentIndex);
      config.setOpenProjects(openProjects);

      MainMenuBar designerMenuBar = designer.getMainMenuBar();
      designerMenuBar.updateWindowMenu(openProjects, currentIndex);

      designer.getCenterPane().showProject(project);

      updateMenuState();
    }
  }

  private void addToHistory(ProjectModel project) {
    if(project.isUntitled()) {
      return;
    }

    if(history == null) {
      history = new ArrayList(MAX_HISTORY);
    }
    // Move-to-front: a new entry goes in at index 0, and an existing one is taken out and put back
    // there, so no project appears twice.
    int historyIndex = history.indexOf(project);
    if(historyIndex == -1) {
      history.add(0, project);
    } else if(historyIndex != 0) {
      history.remove(historyIndex);
      history.add(0, project);
    }

    // truncate history
    for(int n = history.size()-1; n >= MAX_HISTORY; n--) {
      history.remove(n);
    }

    Designer designer = Designer.getInstance();
    MainMenuBar designerMenuBar = designer.getMainMenuBar();
    designerMenuBar.updateRecentFiles(history);

    DesignerConfigStore config = designer.getSettings();
    config.setHistoryProjects(history);
  }

  private void removeFromHistory(ProjectModel project) {
    if(history == null) {
      return;
    }

    // Called when a load fails, so that file drops off the recent-files menu.
    int historyIndex = history.indexOf(project);
    if(historyIndex == -1) {
      return;
    }

    history.remove(historyIndex);

    Designer designer = Designer.getInstance();
    MainMenuBar designerMenuBar = designer.getMainMenuBar();
    designerMenuBar.updateRecentFiles(history);

    DesignerConfigStore config = designer.getSettings();
    config.setHistoryProjects(history);
  }

  /** Save all modified project files */
  public boolean saveAll() throws ResourceException {
    if(openProjects != null) {
      Iterator iter = openProjects.iterator();
      while(iter.hasNext()) {
        ProjectModel project = (ProjectModel)iter.next();
        if(project.isDirty()) {
          // an untitled project is activated before it is saved
          if(project.isUntitled()) {
            // This makes the project current before saveProject hands the work to the
            // SaveProjectAsAction chooser, which takes no project argument.
            activateProject(project);
          }
          // Stops at the first project that is not saved, for example when the file chooser is
          // cancelled. Later projects stay unsaved and the menu state is not refreshed.
          if(!saveProject(project)) {
            return false;
          }
        }
      }
    }
    updateMenuState();
    return true;
  }

  /** Save the currently active project file */
  public boolean saveCurrentProject() throws ResourceException {
    ProjectModel project = getCurrentProject();
    if(project != null) {
      if(saveProject(project)) {
        updateMenuState();
        return true;
      }
    }
    return false;
  }

  private boolean saveProject(ProjectModel project) throws ResourceException {
    if(project.isUntitled()) {
      // an untitled project has no file yet, so a file has to be chosen
      return SaveProjectAsAction.getInstance().chooseFile();
    } else {
      return project.save();
    }
  }

  /** Save the current project file as a new file */
  public boolean saveProjectAs(String fileName) throws ResourceException {
    // getCurrentProject may return fallbackProject when no project is open, and that project may
    // be null.
    ProjectModel project = getCurrentProject();
    if(project != null) {
      if(project.saveAs(fileName)) {
        // The tool bar entry at currentIndex is replaced, so the renamed project keeps its place
        // in the open list.
        showProject(project);
        addToHistory(project);

        return true;
      }
    }
    return false;
  }

  /**
   * Refreshes every view of the current project after it gets a new file name, without changing
   * which project is current.
   */
  private void showProject(ProjectModel project) {
    Designer designer = Designer.getInstance();
    MainToolBar designerToolBar = designer.getToolBarPane();
    designerToolBar.getToolBarMenu().replaceProject(currentIndex, project);

    DesignerConfigStore config = designer.getSettings();
    config.setOpenProjects(openProjects);

    MainMenuBar designerMenuBar = designer.getMainMenuBar();
    designerMenuBar.updateWindowMenu(openProjects, currentIndex);

    designer.getCenterPane().refreshProject(project);
    updateMenuState();
  }

  /** Close the current project */
  public void closeCurrentProject() {
    ProjectModel project = getCurrentProject();
    if(project == null) {
      return;
    }

    // Since terminating is false, the project is removed from the open list unless the save prompt
    // is cancelled or fails.
    closeProject(project, false);
  }

  /**
   * Prompt the user to save the modifications in each project if
   * necessary and then close all open projects.
   */
  public boolean closeAllProjects(boolean terminating) throws ResourceException {
    if(openProjects != null) {
      // The list is copied because closeProject removes entries from openProjects during the loop.
      ProjectModel[] projects =
              (ProjectModel[])openProjects.toArray(new ProjectModel[0]);
      for(int n = 0; n < projects.length; n++) {
        // closeProject saves a titled dirty project through SaveProjectAction, which takes no
        // project argument, so each dirty project is made current first.
        if(projects[n].isDirty()) {
          // dirty projects are activated before they are closed
          activateProject(projects[n]);
        } else if(!terminating || projects[n].isUntitled()) {
          // a project that is removed below is made current first, as removeProject expects
          registerOpenProject(projects[n]);
        }
        // A cancelled prompt or a failed save stops here and leaves the remaining projects open.
        // When terminating, a clean titled project is neither made current nor removed, so it
        // stays in openProjects.
        if(!closeProject(projects[n], terminating)) {
          return false;
        }
      }
    }

    updateMenuState();
    return true;
  }

  /** Close a project */
  private boolean closeProject(ProjectModel project, boolean terminating) {
    try {
      if(project.isDirty()) {
        //Both untitled and normal projects go this way
        String queryMessage = GuiResources.getDefaultString("queryFileDirty");
        // YES saves, NO discards the changes, and any other answer, such as cancel or closing the
        // dialog, aborts the close.
        int retval = GuiUtils.askOkCancel(Designer.getInstance(), queryMessage);
        if(retval == JOptionPane.YES_OPTION) {
          if(project.isUntitled()) {
            if(!SaveProjectAsAction.getInstance().chooseFile()) {
              return false;
            }
          } else {
            SaveProjectAction.getInstance().save();
          }
        } else if(retval != JOptionPane.NO_OPTION) {
          return false;
        }
      }
      // When terminating, titled projects stay in the list; untitled projects are removed in every
      // case.
      if(project.isUntitled() || !terminating) {
        removeProject(project);
      }
      project.close();

      return true;
    } catch(ResourceException ex) {
      ExceptionHelper.showException(Designer.getInstance(), ex);
      return false;
    }
  }

  private void removeProject(ProjectModel project) {
    // currentIndex still points at the removed project here. The tool bar menu removes that entry
    // and returns the index of the project to show next, or -1 when none is left.
    openProjects.remove(project);

    Designer designer = Designer.getInstance();
    MainToolBar designerToolBar = designer.getToolBarPane();
    currentIndex = designerToolBar.getToolBarMenu().removeProject(currentIndex);

    ProjectModel current = null;
    if(currentIndex != -1) {
      current = (ProjectModel)openProjects.get(currentIndex);
      // The new current project moves to the front of history, as if it had just been opened.
      if(!current.isUntitled()) {
        addToHistory(current);
      }
    }

    DesignerConfigStore config = designer.getSettings();
    config.setCurrentProject(currentIndex);
    config.setOpenProjects(openProjects);

    MainMenuBar designerMenuBar = designer.getMainMenuBar();
    designerMenuBar.updateWindowMenu(openProjects, currentIndex);

    // current is null when the last project was closed.
    designer.getCenterPane().switchProject(project, current);
    updateMenuState();
  }

  /** The files part of the settings is brought in by loadConfig. */
  public String refresh() {
    return loadConfig();
  }

  /** Load configuration and set up the GUI */
  public String loadConfig() {
    String error = null;

    Designer designer = Designer.getInstance();

    DesignerConfigStore config = designer.getSettings();
    // Falls back to the JVM working directory when no directory was stored.
    GuiUtils.startDirectory = config.getCurrentDirectoryPath();
    if(GuiUtils.startDirectory == null) {
      GuiUtils.startDirectory = System.getProperty("user.dir");
    }

    history = config.getHistoryProjects();

    openProjects = config.getOpenProjects();
    // When nothing was stored, currentIndex keeps whatever value it had before.
    if(openProjects != null) {
      int size = openProjects.size();
      currentIndex = config.getCurrentProject();
      // An out-of-range stored index selects the last project; with 3 stored projects and a stored
      // index of 5, index 2 is tried first.
      if(currentIndex < 0 || currentIndex >= size) {
        currentIndex = size-1;
      }
      // Each failure removes that project and tries the new last one. For example, with size 3 and
      // index 0 failing, the project is removed, the size becomes 2 and index 1 is tried. If every
      // project fails, the list ends up empty and currentIndex becomes -1.
      while(currentIndex != -1) {
        ProjectModel project = null;
        try {
          project = (ProjectModel)openProjects.get(currentIndex);
          error = project.load();

          ProjectDeckPanel container = designer.getCenterPane();
          container.addProject(project);

          // keep only the loaded project open
          openProjects.clear();
          openProjects.add(project);
          // Only the first project that loads is kept, so the single-entry list makes it index 0,
          // and the break ends the retries.
          currentIndex = 0;

          container.showProject(project);
          break;
        } catch(Exception ex) {
          // project is still null when the get itself threw, so there is nothing to mark as
          // unloaded.
          if(project != null) {
            project.setLoaded(false);
          }

          // throw away the erroneous project and try to load another
          // project in the list
          openProjects.remove(currentIndex);
          --size;
          currentIndex = size-1;
        }
      }
    }

    MainToolBar designerToolBar = designer.getToolBarPane();
    designerToolBar.getToolBarMenu().setProjects(openProjects, currentIndex);

    MainMenuBar designerMenuBar = designer.getMainMenuBar();
    designerMenuBar.updateRecentFiles(history);
    designerMenuBar.updateWindowMenu(openProjects, currentIndex);

    updateMenuState();

    // Holds the message from the last load call that returned one, or null.
    return error;
  }

  /** Update enabled state for file menu items */
  public void updateMenuState() {
    // Run, Report, Close, Close All, Save As and Print need at least one open project.
    boolean atLeastOneProjectOpen = (openProjects != null && openProjects.size() > 0);
    RunTransformAction.getAction().setEnabled(atLeastOneProjectOpen);
    ReportAction.getAction().setEnabled(atLeastOneProjectOpen);
    CloseProjectAction.getAction().setEnabled(atLeastOneProjectOpen);
    CloseAllProjectsAction.getAction().setEnabled(atLeastOneProjectOpen);
    SaveProjectAsAction.getAction().setEnabled(atLeastOneProjectOpen);
    PrintProjectAction.getAction().setEnabled(atLeastOneProjectOpen);

    ProjectModel project = getCurrentProject();
    boolean runMultipleJDBCTransform = atLeastOneProjectOpen;
    // Multiple-results transform needs a current project with at least two targets, all in JDBC
    // format. A target list of 0 or 1 counts as one non-JDBC target, and the loop stops at the
    // first non-JDBC target. For example, two JDBC targets enable it, while a JDBC target plus one
    // in any other format disables it.
    if(project != null && project.targetData != null) {
      int numANonSQLTarget = 0;
      if (project.targetData.size() <= 1) {
        numANonSQLTarget = 1;
      } else {
        for (Iterator iter = project.targetData.iterator(); iter.hasNext();) {
          DataFormat df = (DataFormat) iter.next();
          if (df.getFormat() != DataFormat.FORMAT_JDBC) {
            ++numANonSQLTarget;
            break;
          }
        }
      }
      runMultipleJDBCTransform &= numANonSQLTarget == 0;
    } else {
      runMultipleJDBCTransform = false;
    }
    MultipleTransformAction.getAction().setEnabled(runMultipleJDBCTransform);

    boolean currentProjectDirty =
            atLeastOneProjectOpen && project != null && project.isDirty();
    SaveProjectAction.getAction().setEnabled(currentProjectDirty);
    if(project != null) {
      Designer designer = Designer.getInstance();
      // Slot 0 of the status pane shows the current project's dirty message.
      designer.getStatusPane().setValue(0, project.getDirtyMessage());
    }

    // the run action is enabled if any project is dirty
    boolean anyProjectDirty = false;
    if(openProjects != null) {
      for(Iterator iter = openProjects.iterator(); iter.hasNext(); ) {
        project = (ProjectModel)iter.next();
        if(project.isDirty()) {
          anyProjectDirty = true;
          break;
        }
      }
    }
    // Save All is enabled when any open project, not only the current one, has unsaved changes.
    SaveAllAction.getAction().setEnabled(anyProjectDirty);

    // the maximum number of open projects is limited by the application
    int size = openProjects != null ? openProjects.size() : 0;
    // With 4 open projects, New, Open and every history slot are disabled.
    boolean maxOpenProjects = (size >= MAX_OPEN_PROJECTS);
    NewProjectAction.getAction().setEnabled(!maxOpenProjects);
    OpenFileAction.getAction().setEnabled(!maxOpenProjects);
    for(int n = 0; n < MAX_HISTORY; n++) {
      ((ToggleAction)FileHistoryAction.getAction(n)).setEnabled(!maxOpenProjects);
    }

    size = history == null ? 0 : history.size();
    // With an empty history only slot 0 is disabled here; the other slots keep the state set just
    // above.
    if(size == 0) {
      ((ToggleAction)FileHistoryAction.getAction(0)).setEnabled(false);
    }
  }

  /** Accessor for open projects. */
  public List getOpenProjects() {
    return openProjects;
  }

  /** Accessor for project file history. */
  public List getHistory() {
    return history;
  }

  /** Accessor for current open project. */
  public ProjectModel getCurrentProject() {
    try {
      // The catch covers a null list and an index of -1 or past the end, and each of these returns
      // fallbackProject.
      return (ProjectModel)openProjects.get(currentIndex);
    } catch(Exception ex) {
      return fallbackProject;
    }
  }

  /** This project is used when there is no current project. */
  public void setFallbackProject(ProjectModel project) {
    this.fallbackProject = project;
  }

  /** Check if the given file name corresponds to an open project. */
  public boolean isProjectOpen(String fileName) {
    if(openProjects == null) {
      return false;
    }
    for(Iterator iter = openProjects.iterator(); iter.hasNext(); ) {
      ProjectModel project = (ProjectModel)iter.next();
      // The comparison ignores case; a null fileName throws NullPointerException once any project
      // is open.
      if(fileName.equalsIgnoreCase(project.getFilePath())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Created on the first call and shared afterwards.
   */
  public static FileMediator getInstance() {
    if(instance == null) {
      instance = new FileMediator();
    }
    return instance;
  }
}

/*
 * Lets the user pick a new file for the current project and saves it there. It builds a chooser
 * from its base class and passes itself to GuiUtils.chooseAndSave as the FileHandler. Its checks
 * reject a path already open as a project, write the project and remember the folder, and save the
 * current project in place. With no current project, nothing is shown and false is returned.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.busy.FileHandler;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.util.DesignerConfigStore;
import com.selverix.transform.gui.util.ExceptionHelper;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.JFileChooser;

public class SaveProjectAsAction extends AbstractFileChooserAction implements FileHandler {

	private static Action action;
	private static SaveProjectAsAction instance;

	private SaveProjectAsAction() {
	}

	public void actionPerformed(ActionEvent e) {
		chooseFile();
	}

	protected boolean chooseFile() {
		FileMediator fileMediator = FileMediator.getInstance();

		Component designer = Designer.getInstance();
		JFileChooser chooser = createFileChooser(false);

		ProjectModel project = fileMediator.getCurrentProject();
		if (project != null) {
			// The project's present path is offered as the starting file name.
			String fileName = project.getFilePath();
			return GuiUtils.chooseAndSave(this, chooser, designer, fileName);
		}
		
		return false;
	}

	/** Rejects the file if a project with its path is already open.
	 *
	 */
	public boolean isReadable(File file) {
		FileMediator fileMediator = FileMediator.getInstance();
		String filePath = file.getPath();
		if (fileMediator.isProjectOpen(filePath)) {
			Component designer = Designer.getInstance();
			String error = GuiResources.format("errorProjectOpenAlready", new String[] {
					filePath });
			GuiUtils.showErrorMessage(designer, error);
			return false;
		}
		return true;
	}
	
	/** Saves the project under the file's path and remembers its directory.
	 * 
	 */
	public boolean isWritable(File file) {
		try {
			FileMediator fileMediator = FileMediator.getInstance();
			// The directory is recorded even when saveProjectAs returns false; only an exception
			// skips it.
			boolean ret = fileMediator.saveProjectAs(file.getPath());
			DesignerConfigStore config = Designer.getInstance().getSettings();
			// getParent() is null for a path with no directory part, and that null is what gets
			// stored.
			config.setCurrentDirectoryPath(file.getParent());
			return ret;
		} catch (ResourceException ex) {
			ExceptionHelper.showException(Designer.getInstance(), ex);
			return false;
		}
	}

	/** Saves the current project before continuing.
	 *
	 */
	public boolean isValid() {
		FileMediator fileMediator = FileMediator.getInstance();
		try {
			// Returns the mediator's result directly; a resource exception is shown and reported
			// as false.
			return fileMediator.saveCurrentProject();
		} catch (ResourceException ex) {
			ExceptionHelper.showException(Designer.getInstance(), ex);
			return false;
		}
	}
	
	public static Action getAction() {
		if (action == null) {
			action = Actions.saveFileAsAction(getInstance());
		}
		return action;
	}
	
	protected static SaveProjectAsAction getInstance() {
		if (instance == null) {
			instance = new SaveProjectAsAction();
		}
		return instance;
	}
}

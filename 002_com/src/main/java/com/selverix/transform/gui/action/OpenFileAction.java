/*
 * Serves the Open File command: a trigger builds a chooser through createFileChooser(true) and
 * passes it, with this object as the FileAcceptor, to GuiUtils.chooseAndOpen. accept opens the
 * given file as a project through FileMediator and then stores the file's parent folder as the
 * current directory in the settings.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.busy.FileAcceptor;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.util.DesignerConfigStore;
import com.selverix.transform.gui.util.ExceptionHelper;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.JFileChooser;

/**
 * An "Open File..." menu controller.
 **/
public class OpenFileAction extends AbstractFileChooserAction implements FileAcceptor {
	
	private static Action action;
	private static OpenFileAction instance;
	
	/**
	 * Singleton access only.
	 */
	private OpenFileAction() {
	}
	
	public void actionPerformed(ActionEvent e) {
		Component designer = Designer.getInstance();
		JFileChooser chooser = createFileChooser(true);		
		GuiUtils.chooseAndOpen(this, chooser, designer);
	}
	
	/**
	 * @see com.selverix.framework.gui.busy.FileAcceptor#accept(File)
	 */
	public boolean accept(File file) {
		boolean retval = true;
		try {
			FileMediator fileMediator = FileMediator.getInstance();
			fileMediator.openProject(file.getPath());
			DesignerConfigStore config = Designer.getInstance().getSettings();
			config.setCurrentDirectoryPath(file.getParent());
		} catch (Exception ex) {
			retval = false;
			ExceptionHelper.showException(Designer.getInstance(), ex);	
		}
		return retval;
	}
	
	public static Action getAction() {
		if (action == null) {
			action = Actions.openFileAction(getInstance());
		}
		return action;
	}
	
	protected static OpenFileAction getInstance() {
		if (instance == null) {
			instance = new OpenFileAction();
		}
		return instance;
	}
	
}

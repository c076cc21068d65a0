/*
 * Base for file-chooser actions: builds a chooser through GuiUtils for opening or saving, with two
 * extension entries (template and project), each given as a triple of resource keys.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.busy.GuiUtils;

import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

public abstract class AbstractFileChooserAction implements ActionListener {

	protected AbstractFileChooserAction() {}

	protected JFileChooser createFileChooser(boolean open) {
		String [][] ext = {
			{ "templateExtension", "template", "templateExtensionDescription" },
			{ "projectExtension", "project", "projectExtensionDescription" },
		};
		return GuiUtils.createFileChooser(ext, open);
	}

}

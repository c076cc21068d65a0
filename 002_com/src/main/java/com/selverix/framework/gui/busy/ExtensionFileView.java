/*
 * Supplies per-extension icons and type descriptions to a Swing file chooser from two maps filled
 * by registerType. A file whose extension was never registered gets null, and a null from a
 * FileView lets the chooser fall back to its own default.
 */
package com.selverix.framework.gui.busy;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.filechooser.FileView;

public class ExtensionFileView extends FileView
{
	private Map icons = new HashMap();
	private Map descriptions = new HashMap();
	
	public ExtensionFileView()
	{
	}
	
	/**
	 * Keys are stored as given, but lookups use the lowercased extension, so only lowercase keys
	 * are ever found.
	 */
	public void registerType(String extension, Icon icon, String description)
	{
		icons.put(extension, icon);
		descriptions.put(extension, description);
	}
	
	//////// methods of FileView ////////
	
	/**
	 * We'll let the containing filechooser determine this info.
	 */
	public String getName(File f)
	{
		return null;
	}
	
	public String getDescription(File f)
	{
		return (String)descriptions.get(extensionOf(f));
	}
	
	public String getTypeDescription(File f)
	{
		return getDescription(f);
	}
	
	public Icon getIcon(File f)
	{
		return (Icon) icons.get(extensionOf(f));
	}
	
	/**
	 * We'll let the containing filechooser determine if a directory is navigable.
	 */
	public Boolean isTraversable(File f)
	{
		return null;
	}
	
	//////// privates ////////
	
	private String extensionOf(File f)
	{
		String name = f.getName();
		if(name != null) {
			// Only the last dot counts: archive.tar.GZ gives gz, while a leading dot, as in
			// .profile, or no dot at all yields null.
			int extensionIndex = name.lastIndexOf('.');
			if(extensionIndex > 0) {
				return name.substring(extensionIndex+1).toLowerCase();
			}
		}
		return null;
	}
}

/*
 * Accepts files for a Swing file chooser when their extension, compared case-insensitively,
 * matches one in a fixed list. Directories are always accepted so the chooser can still navigate
 * into them.
 */
package com.selverix.framework.gui.busy;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter
{
	private String[] extensions;
	private String description;
	
	public ExtensionFileFilter(String extension, String description)
	{
		this.extensions = new String[1];
		this.extensions[0] = extension;
		this.description = description;
	}
	
	public ExtensionFileFilter(String[] extensions, String description)
	{
		this.extensions = extensions;
		this.description = description;
	}
	
	public boolean accept(File f)
	{
		if(f == null) {
			return false;
		}
		if (f.isDirectory()) {
			return true;
		}
		String filename = f.getName();
		int dot = filename.lastIndexOf('.');
		// A dot at index 0, as in .profile, or as the last character, as in data., counts as no
		// extension.
		if((dot <= 0) || (dot >= (filename.length() - 1))) {
			return false; // either no extension or the extension is at far left or far right end.
		}
		// Only the text after the last dot is compared, so report.tar.GZ gives GZ, which matches a
		// listed gz.
		String extension = filename.substring(dot + 1);
		for(int n = 0; n < extensions.length; n++){
			if(extensions[n].equalsIgnoreCase(extension)) {
				return true;
			}
		}
		return false;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public String getExtension()
	{
		// only the first extension is reported
		return extensions[0].toLowerCase();
	}
}

/*
 * Keeps designer preferences in an XML document loaded from a config file: the last directory,
 * open and recent project paths, the current project index, and View settings such as tool bars,
 * look and feel, theme, status bar, mapping pane and project window panes. The document is read
 * once, at construction, and each accessor finds or creates the Menu/File or Menu/View child in
 * the store's namespace. Setters change only the tree in memory and set the modified flag. Nothing
 * reaches disk until save() is called, and save() writes only when that flag is set. Mask and
 * visibility settings are stored as text entries where a leading "~" marks an item hidden.
 */
package com.selverix.transform.gui.util;

import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.template.Template;
import com.selverix.transform.gui.action.DisplayOptionsMediator;
import com.selverix.transform.gui.action.ToolBarMediator;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.ProjectRegistry;
import com.selverix.transform.gui.ProjectWindow;
import com.selverix.transform.util.XmlHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

public class DesignerConfigStore {

	private static final String ROOT_ELEMENT = "DesignerConfiguration";
	private static final String MENU_ELEMENT = "Menu";
	private static final String FILE_ELEMENT = "File";

	private static final String CURRENT_DIRECTORY_PATH_ELEMENT = "CurrentDirectoryPath";
	private static final String OPEN_PROJECT_ELEMENT = "OpenProject";
	private static final String CURRENT_PROJECT_ELEMENT = "CurrentProject";
	private static final String HISTORY_PROJECT_ELEMENT = "HistoryProject";

	private static final String VIEW_ELEMENT = "View";
	private static final String TOOL_BAR_ELEMENT = "ToolBar";
	private static final String LOOK_AND_FEEL_ELEMENT = "LookAndFeel";
	private static final String THEME_ELEMENT = "Theme";
	private static final String STATUS_BAR_ATTRIBUTE = "statusBar";
	private static final String MAPPING_PANE_ATTRIBUTE = "mappingPane";
	private static final String MAPPINGS_ELEMENT = "Mappings";
	private static final String PROJECT_WINDOW_PANE_ELEMENT = "ProjectWindowPane";

	private static final String NEGATION_PREFIX = "~";
	private static final String SHOW_VALUE = "show";
	
	/**
	 * Path passed to GuiUtils.loadDocument and saveDocument; the no-arg constructor keeps this
	 * default name.
	 */
	private String configFile = "DesignerConfig.xml";
	private Document document;
	/**
	 * Namespace for every element and attribute this class reads or creates; lookups by name in
	 * any other namespace find nothing, which is why loaded files from known older namespaces are
	 * migrated to it.
	 */
	private Namespace namespace = Template.getCurrentNamespace();
	/**
	 * Dirty flag set by every setter and by namespace migration, and cleared only by a successful
	 * save.
	 */
	private boolean modified = false;

	public DesignerConfigStore() {
		// Loads the document eagerly so the private element helpers, which read the field
		// directly, never see it null.
		getDocument();
	}

	public DesignerConfigStore(String configFile) {
		this.configFile = configFile;
		getDocument();
	}

	/**
	 * Returns the cached document, loading it on the first call. Any failure while loading, such
	 * as a missing or malformed file, leaves an empty DesignerConfiguration root in the current
	 * namespace; that root is not marked modified, so save() writes nothing until a setter runs.
	 */
	public Document getDocument() {
		Element root;
		if (document == null) {
			try {
				document = GuiUtils.loadDocument(configFile);
				root = document.getRootElement();

				// When moving from one version to another, the name spaces are updated to the latest version
				Namespace oldNamespace = root.getNamespace();
				// Migration applies only to roots in one of the two known template namespaces; a
				// root in any other namespace is kept as it is.
				if (Template.xmlgTemplateNS.equals(oldNamespace) || Template.selverixTemplateNS.equals(oldNamespace)) {
					if (!namespace.equals(oldNamespace)) {
						//transform name space
						migrateNamespace(root, namespace, oldNamespace);
						modified = true;
						// The migrated tree is written back at once so the file on disk matches
						// the namespace used from now on.
						save();
					}
				}
			}
			catch (Exception ex) {
				document = new Document(new Element(ROOT_ELEMENT, namespace));
			}
		}
		return document;
	}

	/**
	 * Walks the tree depth first, moving the element and each of its attributes from the old
	 * namespace to the new one; items in any other namespace, including no namespace, are left
	 * untouched.
	 */
	private void migrateNamespace(Element element, Namespace newNamespace, Namespace oldNamespace) {
		List attributes;
		
		if (oldNamespace.equals(element.getNamespace()))
			element.setNamespace(newNamespace);
		attributes = element.getAttributes();
		if (attributes != null) {
			for (Iterator iter = attributes.iterator(); iter.hasNext();) {
				Attribute attribute = (Attribute) iter.next();
				if (oldNamespace.equals(attribute.getNamespace()))
					attribute.setNamespace(newNamespace);
			}
		}
		List children = element.getChildren();
		if (children != null) {
			for (Iterator iter = children.iterator(); iter.hasNext();) {
				Element child = (Element) iter.next();
				migrateNamespace(child, newNamespace, oldNamespace);
			}
		}
	}
	
	/**
	 * Writes the document only when something changed. An IOException is dropped and leaves
	 * modified set, so a later call tries the write again.
	 */
	public void save() {
		if (modified) {
			try {
				GuiUtils.saveDocument(configFile, document);
				modified = false;
			}
			catch (IOException ex) {
			}
		}
	}

	/**
	 * Returns the root's Menu child, adding an empty one if absent; the element is added without
	 * setting modified, so a read alone does not cause a save.
	 */
	private Element getMenuElement() {
		Element root = document.getRootElement();
		Element menu = root.getChild(MENU_ELEMENT, namespace);
		if (menu == null) {
			menu = new Element(MENU_ELEMENT, namespace);
			root.addContent(menu);
		}
		return menu;
	}

	/**
	 * Same find-or-create step one level down under Menu; getViewElement below does the same for
	 * View.
	 */
	private Element getFileElement() {
		Element menu = getMenuElement();
		Element file = menu.getChild(FILE_ELEMENT, namespace);
		if (file == null) {
			file = new Element(FILE_ELEMENT, namespace);
			menu.addContent(file);
		}
		return file;
	}

	private Element getViewElement() {
		Element menu = getMenuElement();
		Element view = menu.getChild(VIEW_ELEMENT, namespace);
		if (view == null) {
			view = new Element(VIEW_ELEMENT, namespace);
			menu.addContent(view);
		}
		return view;
	}

	
	//----- Start of File menu items

	public String getCurrentDirectoryPath() {
		Element file = getFileElement();
		try {
			// Yields null when no CurrentDirectoryPath element exists.
			return file.getChildTextTrim(CURRENT_DIRECTORY_PATH_ELEMENT, namespace);
		}
		catch (Exception ex) {
		}
		return null;
	}

	public void setCurrentDirectoryPath(String path) {
		// Also updates the shared start directory in GuiUtils, so the new path takes effect in
		// this session before any save.
		GuiUtils.startDirectory = path;
		Element file = getFileElement();
		Element currentDirectoryPath = file.getChild(CURRENT_DIRECTORY_PATH_ELEMENT, namespace);
		if (currentDirectoryPath == null) {
			currentDirectoryPath = new Element(CURRENT_DIRECTORY_PATH_ELEMENT, namespace);
			file.addContent(currentDirectoryPath);
		}
		currentDirectoryPath.setText(path);
		modified = true;
	}

	/**
	 * Reopens each stored path through ProjectRegistry in file order. If any one path fails to
	 * open, the whole result is null rather than a partial list, so callers must handle null as
	 * well as an empty list.
	 */
	public List getOpenProjects() {
		Element file = getFileElement();
		try {
			List ps = file.getChildren(OPEN_PROJECT_ELEMENT, namespace);
			List projects = new ArrayList(ps.size());
			for (Iterator iter = ps.iterator(); iter.hasNext();) {
				Element p = (Element) iter.next();
				String fileName = p.getTextTrim();
				ProjectModel project = ProjectRegistry.openProject(fileName);
				projects.add(project);
			}
			return projects;
		}
		catch (Exception ex) {
		}
		return null;
	}

	public void setOpenProjects(List projects) {
		Element file = getFileElement();
		// Removes all existing OpenProject entries first, so the stored entries mirror the given
		// list exactly and in its order; an empty list leaves none.
		file.removeChildren(OPEN_PROJECT_ELEMENT, namespace);
		for (Iterator iter = projects.iterator(); iter.hasNext();) {
			ProjectModel project = (ProjectModel) iter.next();
			String fileName = project.getFilePath();
			Element p = new Element(OPEN_PROJECT_ELEMENT, namespace);
			p.setText(fileName);
			file.addContent(p);
		}
		modified = true;
	}

	/**
	 * Returns the stored index, or -1 when the element is missing (parseInt of null throws) or its
	 * text is not a number.
	 */
	public int getCurrentProject() {
		Element file = getFileElement();
		try {
			return Integer.parseInt(file.getChildTextTrim(CURRENT_PROJECT_ELEMENT, namespace));
		}
		catch (Exception ex) {
		}
		return -1;
	}

	public void setCurrentProject(int index) {
		Element file = getFileElement();
		Element currentOpenProject = file.getChild(CURRENT_PROJECT_ELEMENT, namespace);
		if (currentOpenProject == null) {
			currentOpenProject = new Element(CURRENT_PROJECT_ELEMENT, namespace);
			file.addContent(currentOpenProject);
		}
		currentOpenProject.setText(String.valueOf(index));
		modified = true;
	}

	/**
	 * Works like getOpenProjects on HistoryProject entries, including the null result when any one
	 * path fails to open.
	 */
	public List getHistoryProjects() {
		Element file = getFileElement();
		try {
			List ps = file.getChildren(HISTORY_PROJECT_ELEMENT, namespace);
			List projects = new ArrayList(ps.size());
			for (Iterator iter = ps.iterator(); iter.hasNext();) {
				Element p = (Element) iter.next();
				String fileName = p.getTextTrim();
				ProjectModel project = ProjectRegistry.openProject(fileName);
				projects.add(project);
			}
			return projects;
		}
		catch (Exception ex) {
		}
		return null;
	}

	public void setHistoryProjects(List projects) {
		Element file = getFileElement();
		// Replaces every HistoryProject entry, keeping the order of the given list.
		file.removeChildren(HISTORY_PROJECT_ELEMENT, namespace);
		for (Iterator iter = projects.iterator(); iter.hasNext();) {
			ProjectModel project = (ProjectModel) iter.next();
			String fileName = project.getFilePath();
			Element p = new Element(HISTORY_PROJECT_ELEMENT, namespace);
			p.setText(fileName);
			file.addContent(p);
		}
		modified = true;
	}

	//----- Start of View menu items

	public int getToolBarsMask() {
		// all five tool bars shown unless marked hidden
		int mask = 31;
		Element view = getViewElement();
		try {
			List ps = view.getChildren(TOOL_BAR_ELEMENT, namespace);
			for (Iterator iter = ps.iterator(); iter.hasNext();) {
				Element p = (Element) iter.next();
				String toolBar = p.getTextTrim();
				boolean shown = true;
				// Strips a single leading "~"; "~~FILE" thus becomes "~FILE", which matches no
				// name.
				if (toolBar.startsWith(NEGATION_PREFIX)) {
					shown = false;
					toolBar = toolBar.substring(1);
				}
				// Each hidden entry clears one bit: FILE 1, EDIT 2, VIEW 4, RUN 8, HELP 16.
				// Entries without "~" and unknown names change nothing, so entries "~EDIT" and
				// "HELP" give 31 & ~2 = 29.
				if (!shown && toolBar.equals("FILE"))
					mask &= ~1;
				else if (!shown && toolBar.equals("EDIT"))
					mask &= ~2;
				else if (!shown && toolBar.equals("VIEW"))
					mask &= ~4;
				else if (!shown && toolBar.equals("RUN"))
					mask &= ~8;
				else if (!shown && toolBar.equals("HELP"))
					mask &= ~0x10;
			}
			return mask;
		}
		catch (Exception ex) {
		}
		return mask;
	}

	public void setToolBarsMask(int toolBarsMask) {
		Element view = getViewElement();
		// Drops old ToolBar entries and writes all five afresh in the order FILE, EDIT, VIEW, RUN,
		// HELP, each prefixed with "~" when ToolBarMediator reports that bar hidden.
		view.removeChildren(TOOL_BAR_ELEMENT, namespace);
		ToolBarMediator viewToolBarsMediator = ToolBarMediator.getInstance();
		String not = "";
		if (!viewToolBarsMediator.isFileBarShown())
			not = NEGATION_PREFIX;
		Element p = new Element(TOOL_BAR_ELEMENT, namespace);
		p.setText(not + "FILE");
		view.addContent(p);
		not = "";
		if (!viewToolBarsMediator.isEditBarShown())
			not = NEGATION_PREFIX;
		p = new Element(TOOL_BAR_ELEMENT, namespace);
		p.setText(not + "EDIT");
		view.addContent(p);
		not = "";
		if (!viewToolBarsMediator.isViewBarShown())
			not = NEGATION_PREFIX;
		p = new Element(TOOL_BAR_ELEMENT, namespace);
		p.setText(not + "VIEW");
		view.addContent(p);
		not = "";
		if (!viewToolBarsMediator.isRunBarShown())
			not = NEGATION_PREFIX;
		p = new Element(TOOL_BAR_ELEMENT, namespace);
		p.setText(not + "RUN");
		view.addContent(p);
		not = "";
		if (!viewToolBarsMediator.isHelpBarShown())
			not = NEGATION_PREFIX;
		p = new Element(TOOL_BAR_ELEMENT, namespace);
		p.setText(not + "HELP");
		view.addContent(p);
		modified = true;
	}

	/**
	 * Returns the stored class name trimmed, or null when no LookAndFeel element exists yet;
	 * getTheme below behaves the same for Theme.
	 */
	public String getLookAndFeel() {
		Element view = getViewElement();
		try {
			return view.getChildTextTrim(LOOK_AND_FEEL_ELEMENT, namespace);
		}
		catch (Exception ex) {
		}
		return null;
	}

	public void setLookAndFeel(String classLookFeel) {
		Element view = getViewElement();
		Element lookFeel = view.getChild(LOOK_AND_FEEL_ELEMENT, namespace);
		if (lookFeel == null) {
			lookFeel = new Element(LOOK_AND_FEEL_ELEMENT, namespace);
			view.addContent(lookFeel);
		}
		lookFeel.setText(classLookFeel);
		modified = true;
	}

	public String getTheme() {
		Element view = getViewElement();
		try {
			return view.getChildTextTrim(THEME_ELEMENT, namespace);
		}
		catch (Exception ex) {
		}
		return null;
	}

	public void setTheme(String themeKey) {
		Element view = getViewElement();
		Element theme = view.getChild(THEME_ELEMENT, namespace);
		if (theme == null) {
			theme = new Element(THEME_ELEMENT, namespace);
			view.addContent(theme);
		}
		theme.setText(themeKey);
		modified = true;
	}

	/**
	 * Defaults to hidden: only an attribute equal to "show", in any case, turns the status bar on;
	 * "~show" or any other text counts as hidden.
	 */
	public boolean isStatusBarShown() {
		Element view = getViewElement();
		boolean show = false;
		String statusBar = XmlHelper.getAttributeValue(view, STATUS_BAR_ATTRIBUTE, namespace);
		if (statusBar != null)
			show = statusBar.equalsIgnoreCase(SHOW_VALUE);
		return show;
	}

	public void setStatusBarShown(boolean show) {
		Element view = getViewElement();
		// Stored as "show" or "~show" in an attribute of the View element rather than in a child
		// element.
		view.setAttribute(STATUS_BAR_ATTRIBUTE, (show ? SHOW_VALUE : (NEGATION_PREFIX + SHOW_VALUE)), namespace);
		modified = true;
	}
	
	/**
	 * Unlike the status bar, the mapping pane defaults to shown when the attribute is absent; once
	 * it is present, any value other than "show" hides the pane.
	 */
	public boolean isMappingPaneShown() {
		Element view = getViewElement();
		boolean show = true;
		String mappingPane = XmlHelper.getAttributeValue(view, MAPPING_PANE_ATTRIBUTE, namespace);
		if (mappingPane != null)
			show = mappingPane.equalsIgnoreCase(SHOW_VALUE);
		return show;
	}

	public void setMappingPaneShown(boolean show) {
		Element view = getViewElement();
		view.setAttribute(MAPPING_PANE_ATTRIBUTE, (show ? SHOW_VALUE : (NEGATION_PREFIX + SHOW_VALUE)), namespace);
		modified = true;
	}
	
	public int getMappingsMask() {
		int mask = 0;
		Element view = getViewElement();
		try {
			List ps = view.getChildren(MAPPINGS_ELEMENT, namespace);
			for (Iterator iter = ps.iterator(); iter.hasNext();) {
				Element p = (Element) iter.next();
				String mappings = p.getTextTrim();
				boolean shown = true;
				if (mappings.startsWith(NEGATION_PREFIX)) {
					shown = false;
					mappings = mappings.substring(1);
				}
				// Starts from nothing shown: a plain COLORED entry sets bit 1 and CURVED sets bit
				// 2, while negated or unknown entries add nothing, so "COLORED" with "~CURVED"
				// gives 1.
				if (shown && mappings.equals("COLORED"))
					mask |= 1;
				else if (shown && mappings.equals("CURVED"))
					mask |= 2;
			}
			return mask;
		}
		catch (Exception ex) {
		}
		return mask;
	}

	public void setMappingsMask(int mappingsMask) {
		Element view = getViewElement();
		// Rewrites both entries from the current DisplayOptionsMediator flags, COLORED first, then
		// CURVED.
		view.removeChildren(MAPPINGS_ELEMENT, namespace);
		DisplayOptionsMediator viewMappingsMediator = DisplayOptionsMediator.getInstance();
		String not = "";
		if (!viewMappingsMediator.isColored())
			not = NEGATION_PREFIX;
		Element p = new Element(MAPPINGS_ELEMENT, namespace);
		p.setText(not + "COLORED");
		view.addContent(p);
		not = "";
		if (!viewMappingsMediator.isCurved())
			not = NEGATION_PREFIX;
		p = new Element(MAPPINGS_ELEMENT, namespace);
		p.setText(not + "CURVED");
		view.addContent(p);
		modified = true;
	}

	public int getProjectWindowPaneMask() {
		// transform and utility panes shown by default, project pane hidden
		int mask = 6;
		Element view = getViewElement();
		try {
			List ps = view.getChildren(PROJECT_WINDOW_PANE_ELEMENT, namespace);
			for (Iterator iter = ps.iterator(); iter.hasNext();) {
				Element p = (Element) iter.next();
				String pane = p.getTextTrim();
				boolean shown = true;
				if (pane.startsWith(NEGATION_PREFIX)) {
					shown = false;
					pane = pane.substring(1);
				}
				// From the default 6, a plain PROJECT entry sets bit 1 and a negated TRANSFORM or
				// UTILITY clears bit 2 or 4; other entries leave the mask alone. For example
				// "PROJECT", "~TRANSFORM", "UTILITY" gives (6 | 1) & ~2 = 5.
				if (shown && pane.equals("PROJECT"))
					mask |= 1;
				else if (!shown && pane.equals("TRANSFORM"))
					mask &= ~2;
				else if (!shown && pane.equals("UTILITY"))
					mask &= ~4;
			}
			return mask;
		}
		catch (Exception ex) {
		}
		return mask;
	}

	public void setProjectWindowPaneMask(int mask) {
		Element view = getViewElement();
		// Rewrites three entries from ProjectWindow's static visibility flags, in PROJECT,
		// TRANSFORM, UTILITY order.
		view.removeChildren(PROJECT_WINDOW_PANE_ELEMENT, namespace);
		String not = "";
		if (!ProjectWindow.isProjectVisible())
			not = NEGATION_PREFIX;
		Element p = new Element(PROJECT_WINDOW_PANE_ELEMENT, namespace);
		p.setText(not + "PROJECT");
		view.addContent(p);
		not = "";
		if (!ProjectWindow.isTransformVisible())
			not = NEGATION_PREFIX;
		p = new Element(PROJECT_WINDOW_PANE_ELEMENT, namespace);
		p.setText(not + "TRANSFORM");
		view.addContent(p);
		not = "";
		if (!ProjectWindow.isUtilityVisible())
			not = NEGATION_PREFIX;
		p = new Element(PROJECT_WINDOW_PANE_ELEMENT, namespace);
		p.setText(not + "UTILITY");
		view.addContent(p);
		modified = true;
	}
}

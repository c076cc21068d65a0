package com.selverix.transform.gui.model;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.config.PreferencePage;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jdom.Element;

/**
 * An Preference object represents Preferences settings in a Transform build
 * script. It offers the properties used in Preferences and methods to get and
 * set them.
 * 
 */
public class Preference {

	public static final String GB2312_ENCODING = "GB2312";

	public static final String BIG5_ENCODING = "Big5";

	public static final String ABSOLUTE_PATHS = "absolute";

	public static final String RELATIVE_PATHS = "relative";

	/**
	 * Shared by every Preference for both formatting and parsing, so a creationDate written by
	 * toXml reads back through setCreationDate only while this format stays the same.
	 */
	public static DateFormat dateFormat = DateFormat.getDateInstance();

	/** Reference to the Transform project for this preferences node */
	private ProjectModel project;

	private String title;

	private String author;

	private String email;

	private String company;

	/** Used for display value */
	private Date creationDate;

	private String encoding;

	private String filePaths;

	private boolean errMsgInOutput;

	private String packageName = "";

	/**
	 * Preference GUI
	 */
	private PreferencePage panel;

	/**
	 * Constructor
	 * 
	 * @param project
	 *            Transform project
	 */
	public Preference(ProjectModel project) {
		this.project = project;
		this.title = "";
		this.author = "";
		this.email = "";
		this.company = "";
		this.creationDate = new Date();
		this.encoding = "";
		// Encoding follows the GUI locale: GB2312 for simplified Chinese, Big5 for traditional
		// Chinese, otherwise it stays empty.
		if (Locale.SIMPLIFIED_CHINESE.equals(GuiResources.defaultLocale))
			encoding = GB2312_ENCODING;
		else if (Locale.TRADITIONAL_CHINESE.equals(GuiResources.defaultLocale))
			encoding = BIG5_ENCODING;
		this.filePaths = RELATIVE_PATHS;
		this.errMsgInOutput = true;

		// The panel is not set yet, so only the default package name is derived here. It stays ""
		// when the project has no file path.
		this.refreshPackage(false);
	}

	/**
	 * Refresh the package archive (zip) name
	 * 
	 * @param refresh
	 *            true to also update the package field on the preference page
	 */
	public void refreshPackage(boolean refresh) {
		// A null project path keeps whatever package name was already set.
		if (this.project.getFilePath() != null)
			this.packageName = this.project.getFilePath() + ".zip";

		// Before setPanel the panel is null, so only the model field changes.
		if (refresh && this.panel != null) {
			this.panel.getPackageField().getTextField().setText(this.packageName);
		}
	}

	/**
	 * Sets the GUI for the preferences node
	 * 
	 * @param panel
	 *            preference page
	 */
	public void setPanel(PreferencePage panel) {
		this.panel = panel;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getEmail() {
		return email;
	}

	public String getCompany() {
		return company;
	}

	public String getCreationDate() {
		return dateFormat.format(creationDate);
	}

	public String getLastModified() {
		// Always the current date, so each toXml call stamps the time of writing.
		return dateFormat.format(new Date());
	}

	public String getEncoding() {
		return encoding;
	}

	public boolean isFilePathsRelative() {
		return RELATIVE_PATHS.equals(filePaths);
	}

	public boolean isErrMsgInOutput() {
		return errMsgInOutput;
	}

	public String getPackageName() {
		return this.packageName;
	}

	public void setTitle(String title) {
		// Null is ignored, so a missing value keeps the previous one.
		if (title != null)
			this.title = title;
	}

	public void setAuthor(String author) {
		if (author != null)
			this.author = author;
	}

	public void setEmail(String email) {
		if (email != null)
			this.email = email;
	}

	public void setCompany(String company) {
		if (company != null)
			this.company = company;
	}

	public void setCreationDate(String dateString) {
		try {
			// An unparsable date leaves the previous value, which is the construction time during
			// load.
			creationDate = dateFormat.parse(dateString);
		} catch (ParseException ex) {
			// Ignore parse errors
		}
	}

	public void setEncoding(String encoding) {
		if (encoding != null)
			this.encoding = encoding;
	}

	public void setFilePaths(boolean relative) {
		this.filePaths = (relative ? RELATIVE_PATHS : ABSOLUTE_PATHS);
	}

	public void setErrMsgInOutput(boolean errMsgInOutput) {
		this.errMsgInOutput = errMsgInOutput;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Returns whether the Preference form is valid
	 * 
	 * @return always true
	 */
	public boolean isValid() {
		// No rule is checked; every form passes.
		return true;
	}

	/**
	 * Loads the Preference node and represent the settings in the Preferences
	 * section in the build script
	 * 
	 * @param project
	 *            Transform Project
	 * @param attributes
	 *            the list of attributes associated with a Preference node
	 * @return a Preference object reference
	 */
	public static Preference load(ProjectModel project, List attributes) {
		// Starts from the constructor defaults. Unknown names are ignored, and a later duplicate
		// overwrites an earlier one. "lastModified" is written by toXml but never read back.
		Preference pref = new Preference(project);
		for (Iterator iter = attributes.iterator(); iter.hasNext();) {
			String[] attr = ProjectModel.readNameValue((Element) iter.next());
			if ("title".equals(attr[0])) {
				pref.setTitle(attr[1]);
			} else if ("author".equals(attr[0])) {
				pref.setAuthor(attr[1]);
			} else if ("email".equals(attr[0])) {
				pref.setEmail(attr[1]);
			} else if ("company".equals(attr[0])) {
				pref.setCompany(attr[1]);
			} else if ("creationDate".equals(attr[0])) {
				pref.setCreationDate(attr[1]);
			} else if ("encoding".equals(attr[0])) {
				pref.setEncoding(attr[1]);
			} else if ("filePaths".equals(attr[0])) {
				// Any value other than "relative" means absolute paths.
				pref.setFilePaths(RELATIVE_PATHS.equals(attr[1]));
			} else if ("errMsgInOutput".equals(attr[0])) {
				pref.setErrMsgInOutput(ProjectModel.parseBoolean(attr[1]));
			} else if ("package".equals(attr[0])) {
				pref.setPackageName(project.toRelativePath(attr[1]));
			}
		}

		return pref;
	}

	/**
	 * Write the Preferences node to the build script
	 * 
	 * @return Transform Preferences node representation
	 * @see com.selverix.transform.gui.model.ProjectModel#createPropertiesElement
	 *      (String, String)
	 */
	public Element toXml() {
		Element element = ProjectModel.createPropertiesElement("Preference",
				null);
		ProjectModel.addAttribute(element, "title", title);
		ProjectModel.addAttribute(element, "author", author);
		ProjectModel.addAttribute(element, "email", email);
		ProjectModel.addAttribute(element, "company", company);
		ProjectModel.addAttribute(element, "creationDate", getCreationDate());
		ProjectModel.addAttribute(element, "lastModified", getLastModified());
		ProjectModel.addAttribute(element, "encoding", encoding);
		ProjectModel.addAttribute(element, "filePaths", filePaths);
		ProjectModel.addBooleanAttribute(element, "errMsgInOutput",
				errMsgInOutput);

		// The package entry is written only when it differs from the name derived from the project
		// path. For example, path "proj/build" gives "proj/build.zip", which is left out and
		// derived again on load.
		if (!this.packageName.equals(this.project.getFilePath() + ".zip")) {
			project.addStringAttribute(element, "package", this.packageName);
		}
		return element;
	}

}

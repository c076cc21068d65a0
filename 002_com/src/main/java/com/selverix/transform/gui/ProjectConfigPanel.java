/*
 * Builds the project configuration tab set and keeps it in step with the data formats the project
 * uses. refreshTabs starts from a fixed group of always-on pages and uses collectFlags to OR in
 * one bit for each settings page that a source or target format needs. It then adds or removes
 * tabs to match. Pages are built by createPanel, which stores each title and component in
 * componentsByFlag. The lazy getters and ConfigTabs.showTab check that map or the page field
 * first, so a page made by any of them is reused by the others. Flags are single bits, so they
 * combine by OR and are tested by AND.
 */
package com.selverix.transform.gui;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.config.VariablePanel;
import com.selverix.transform.gui.config.CustomFunctionPanel;
import com.selverix.transform.gui.config.EdiPagePanel;
import com.selverix.transform.gui.config.PiPagePanel;
import com.selverix.transform.gui.config.CobolIoPagePanel;
import com.selverix.transform.gui.config.PageFindReplacePanel;
import com.selverix.transform.gui.config.FormatPage;
import com.selverix.transform.gui.config.TransactionPage;
import com.selverix.transform.gui.config.PreferencePage;
import com.selverix.transform.gui.config.PageXbrlContextPanel;
import com.selverix.transform.gui.config.PageXbrlUnitPanel;
import com.selverix.transform.gui.config.PageXbrlScenarioPanel;
import com.selverix.transform.gui.config.JdbcLookupPanel;
import com.selverix.transform.gui.config.JdbcConnectionPage;
import com.selverix.transform.gui.config.XmlFormatterPage;
import com.selverix.transform.gui.config.PdfAppendedPageFormatterPage;
import com.selverix.transform.gui.config.XbrlEntityConfig;
import com.selverix.transform.gui.config.XbrlPeriodPane;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.DataFormat;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The <code>ProjectConfigPanel</code> class
 * provides a panel for editing all project configuration settings.
 */
public class ProjectConfigPanel extends JPanel {
	/**
	 * Each flag is one bit, PREFERENCE_FLAG shifted left by its position, so the values run from 1
	 * up to 131072 (bit 17) and a set of pages is the OR of their flags.
	 */
	public static final int PREFERENCE_FLAG = 0x00000001;
	public static final int VARIABLE_FLAG = PREFERENCE_FLAG << 1;
	public static final int CUSTOM_FUNCTION_FLAG = PREFERENCE_FLAG << 2;
	public static final int FIND_REPLACE_FLAG = PREFERENCE_FLAG << 3;
	public static final int JDBC_CONNECTION_FLAG = PREFERENCE_FLAG << 4;
	public static final int JDBC_LOOKUP_FLAG = PREFERENCE_FLAG << 5;
	public static final int TRANSACTION_FLAG = PREFERENCE_FLAG << 6;
	public static final int XML_FORMATTER_FLAG = PREFERENCE_FLAG << 7;
	public static final int PI_FLAG = PREFERENCE_FLAG << 8;
	public static final int EDI_FORMATTER_FLAG = PREFERENCE_FLAG << 9;
	public static final int COBOL_FORMATTER_FLAG = PREFERENCE_FLAG << 10;
	public static final int COBOL_IO_FLAG = PREFERENCE_FLAG << 11;
	public static final int PDF_APPENDED_PAGE_FLAG = PREFERENCE_FLAG << 12;
	public static final int XBRL_CONTEXT_FLAG = PREFERENCE_FLAG << 13;
	public static final int XBRL_ENTITY_FLAG = PREFERENCE_FLAG << 14;
	public static final int XBRL_PERIOD_FLAG = PREFERENCE_FLAG << 15;
	public static final int XBRL_SCENARIO_FLAG = PREFERENCE_FLAG << 16;
	public static final int XBRL_UNIT_FLAG = PREFERENCE_FLAG << 17;
	/**
	 * Same value as XBRL_UNIT_FLAG; as the highest bit it is the upper bound of the loop in
	 * refreshTabs, and it is also the key createPanel stores the unit page under.
	 */
	private static final int XBRL_UNIT_ALT_FLAG = XBRL_UNIT_FLAG;
	/**
	 * (1 << 6) - 1 = 63, the six lowest bits: preference, variable, custom function, find and
	 * replace, JDBC connection and JDBC lookup, so refreshTabs shows these whatever formats the
	 * project uses.
	 */
	private static final int ALL_FLAGS = (((PREFERENCE_FLAG << 6) - 1));
	/**
	 * Equals 0xF, the four general pages; when formatterTabs exists, refreshTabs places these tabs
	 * there instead of in tabs.
	 */
	private static final int TAB_MASK = PREFERENCE_FLAG | VARIABLE_FLAG | CUSTOM_FUNCTION_FLAG | FIND_REPLACE_FLAG;
	/**
	 * Maps an Integer flag to a two-element array holding the tab title at 0 and the page
	 * component at 1; entries are only ever added, so a page taken out of the tabs stays here for
	 * reuse.
	 */
	private Map componentsByFlag;
	private ProjectPanel context;
	private ConfigTabs tabs;
	/**
	 * Created only when the window has an editor; otherwise it stays null and refreshTabs puts
	 * every tab in tabs.
	 */
	private JTabbedPane formatterTabs;

	public ProjectConfigPanel(ProjectPanel context) {
		super(new BorderLayout());
		this.context = context;
		// getProject reads through context, so context has to be assigned before this line.
		this.getProject().listener = this;
		if (context.getWindow().getEditor() != null) {
			formatterTabs = new JTabbedPane();
		}
		tabs = new ConfigTabs(this);
		add(tabs, BorderLayout.CENTER);
		// The map must exist before refreshTabs runs, since that method reads and fills it.
		this.componentsByFlag = new HashMap();
		refreshTabs();

		PagePanel.registerPage(this,"pageProjectConfig");
	}

	/**
	 * Recomputes the wanted pages and syncs the tabs with them. For example, a project with one
	 * XML target gives 63 | 128 | 256 = 447: the six base tabs plus the XML formatter and PI tabs.
	 * After that target is dropped, a refresh gives 63 again and those two tabs are removed.
	 */
	public void refreshTabs() {
		ProjectModel project = this.getProject();

		int flag = ALL_FLAGS;

		// collectFlags only ORs bits in, so the order in which sources and targets are scanned
		// does not change the result.
		for (Iterator iter = project.getSourceData().iterator(); iter.hasNext(); ) {
			DataFormat data = (DataFormat)iter.next();
			flag = collectFlags(flag, data, true);
		}

		for (Iterator iter = project.getTargetData().iterator(); iter.hasNext(); ) {
			DataFormat data = (DataFormat)iter.next();
			flag = collectFlags(flag, data, false);
		}

		// Visits all 18 bits from 1 up to 131072, doubling each time, so new tabs are appended in
		// flag order.
		for (int bit=PREFERENCE_FLAG; bit<=XBRL_UNIT_ALT_FLAG; bit<<=1) {
			// Keys are Integer objects, which compare by value, so a fresh Integer finds the entry
			// stored by createPanel.
			Object[] entry = (Object[])componentsByFlag.get(new Integer(bit));
			if (entry == null) {
				// Panels are created only once their flag is first set
				if ((flag & bit) == 0) {
					continue;
				}
				createPanel(bit);
				// createPanel fills the map, so the entry has to be read again after it.
				entry = (Object[])componentsByFlag.get(new Integer(bit));
			}

			String title = (String)entry[0];
			Component component = (Component)entry[1];

			// The page leaves the tab pane but keeps its map entry, so the same instance comes
			// back if the flag is set again.
			if ((flag & bit) == 0) {
				tabs.remove(component);
			} else if (tabs.indexOfTab(title) == -1) {
				if (formatterTabs != null && (bit & TAB_MASK) != 0) {
					formatterTabs.addTab(title, component);
				} else {
					tabs.addTab(title, component);
				}
			}
		}
	}

	/**
	 * Returns flag with the bits for one data format ORed in; isSource tells input from output,
	 * because several pages apply only to targets. Formats not listed return flag unchanged.
	 */
	private int collectFlags(int flag, DataFormat data, boolean isSource) {
		int format = data.getFormat();
		// switch on the data format code
		switch (format) {
			case DataFormat.FORMAT_XML:
			case DataFormat.FORMAT_OBJECT:
			// XML and object formats need the PI and XML formatter pages only as targets; as
			// sources they add nothing.
			if (!isSource) {
				flag |= PI_FLAG | XML_FORMATTER_FLAG;
				}
			break;

			case DataFormat.FORMAT_JDBC:
				flag |= JDBC_CONNECTION_FLAG | JDBC_LOOKUP_FLAG;
			// Both directions need the connection and lookup pages; only a JDBC target adds the
			// transaction page.
			if (!isSource) {
				flag |= TRANSACTION_FLAG;
			}
			break;

			case DataFormat.FORMAT_SQL:
				flag |= JDBC_CONNECTION_FLAG | JDBC_LOOKUP_FLAG;
			break;

			case DataFormat.FORMAT_EDIX12:
			case DataFormat.FORMAT_EDIHIPAA:
			case DataFormat.FORMAT_EDIFACT:
				flag |= EDI_FORMATTER_FLAG;
			break;

			case DataFormat.FORMAT_PDF:
				// Applies only when PDF support is on and the PDF is a target; otherwise its
				// appended nodes are not visited either.
				if (Designer.pdfSupported && !isSource) {
					flag |= PDF_APPENDED_PAGE_FLAG;
					for (Iterator iter = data.getPdfFormat().getAppendedNodes().iterator(); iter.hasNext(); ) {
						DataFormat subdata = (DataFormat)iter.next();
						// Appended nodes are scanned with the same isSource, so their own formats
						// add pages as targets.
						flag = collectFlags(flag, subdata, isSource);
					}
				}
			break;

			case DataFormat.FORMAT_COBOL:
				// With COBOL support on, a source adds only the IO page, while a target adds both
				// the IO and formatter pages.
				if (Designer.cobolSupported) {
					flag |= COBOL_IO_FLAG;
				if (!isSource) {
						flag |= COBOL_FORMATTER_FLAG;
				}
			}
			break;

			case DataFormat.FORMAT_MULTIPLEINPUTS:
				// Each sub-input is scanned recursively with the same isSource, so a
				// multiple-inputs format shows the union of its parts' pages.
				for (Iterator iter = data.getMultipleInputsFormat().getSubinputs().iterator(); iter.hasNext(); ) {
					DataFormat subdata = (DataFormat)iter.next();
					flag = collectFlags(flag, subdata, isSource);
				}
			break;

			case DataFormat.FORMAT_XBRL:
				// Any XBRL format, source or target, turns on all five XBRL pages.
				flag |= XBRL_CONTEXT_FLAG | XBRL_ENTITY_FLAG | XBRL_PERIOD_FLAG | XBRL_SCENARIO_FLAG | XBRL_UNIT_FLAG;
			break;

			default:
			break;
		}
		return flag;
	}

	public ProjectModel getProject() {
		return context.getProject();
	}

	public ProjectPanel getContext() {
		return context;
	}

	public ConfigTabs getTabs() {
		return tabs;
	}

	public JTabbedPane getFormatterTabs() {
		return formatterTabs;
	}

	/**
	 * Builds the page for one flag, stores it in its field, and files its localized title and
	 * component in componentsByFlag under that flag. index must be a single flag constant; any
	 * other value, such as a combination of flags, matches no case and stores nothing. Callers
	 * first check for an existing entry or field, because a second call would replace the page
	 * with a new instance.
	 */
	public void createPanel(int index) {
		switch (index) {
			case PREFERENCE_FLAG:
				preferenceConfig = new PreferencePage(this);
				String preference = GuiResources.getDefaultString("projectConfigPreference");
				componentsByFlag.put(new Integer(PREFERENCE_FLAG), new Object[]{preference, preferenceConfig});
			break;

			case VARIABLE_FLAG:
				variableConfig = new VariablePanel(this);
				String v = GuiResources.getDefaultString("projectConfigVariable");
				componentsByFlag.put(new Integer(VARIABLE_FLAG), new Object[]{v, variableConfig});
			break;

			case CUSTOM_FUNCTION_FLAG:
				customFunctionConfig = new CustomFunctionPanel(this);
				String cf = GuiResources.getDefaultString("projectConfigCustomFunction");
				componentsByFlag.put(new Integer(CUSTOM_FUNCTION_FLAG), new Object[]{cf, customFunctionConfig});
			break;

			case FIND_REPLACE_FLAG:
				findReplaceConfig = new PageFindReplacePanel(this);
				String fr = GuiResources.getDefaultString("projectConfigFindReplace");
				componentsByFlag.put(new Integer(FIND_REPLACE_FLAG), new Object[]{fr, findReplaceConfig});
			break;

			case JDBC_CONNECTION_FLAG:
				jdbcConnectionConfig = new JdbcConnectionPage(this);
				String jdbcc = GuiResources.getDefaultString("projectConfigJDBCConnection");
				componentsByFlag.put(new Integer(JDBC_CONNECTION_FLAG), new Object[]{jdbcc, jdbcConnectionConfig});
			break;

			case JDBC_LOOKUP_FLAG:
				jdbcLookupConfig = new JdbcLookupPanel(this);
				String jdbcl = GuiResources.getDefaultString("projectConfigJDBCLookupTable");
				componentsByFlag.put(new Integer(JDBC_LOOKUP_FLAG), new Object[]{jdbcl, jdbcLookupConfig});
			break;

			case TRANSACTION_FLAG:
				transactionConfig = new TransactionPage(this);
				String transaction = GuiResources.getDefaultString("projectConfigTransaction");
				componentsByFlag.put(new Integer(TRANSACTION_FLAG), new Object[]{transaction, transactionConfig});
			break;

			case XML_FORMATTER_FLAG:
				xmlFormatterConfig = new XmlFormatterPage(this);
				String xml = GuiResources.getDefaultString("projectConfigXMLFormatter");
				componentsByFlag.put(new Integer(XML_FORMATTER_FLAG), new Object[]{xml, xmlFormatterConfig});
			break;

			case PI_FLAG:
				piConfig = new PiPagePanel(this);
				String _pi = GuiResources.getDefaultString("projectConfigPI");
				componentsByFlag.put(new Integer(PI_FLAG), new Object[]{_pi, piConfig});
			break;

			case EDI_FORMATTER_FLAG:
				ediFormatterConfig = new EdiPagePanel(this);
				String edi = GuiResources.getDefaultString("projectConfigEDIFormatter");
				componentsByFlag.put(new Integer(EDI_FORMATTER_FLAG), new Object[]{edi, ediFormatterConfig});
			break;

			case COBOL_FORMATTER_FLAG:
				cobolFormatterConfig = new FormatPage(this);
				String cobol = GuiResources.getDefaultString("projectConfigCOBOLFormatter");
				componentsByFlag.put(new Integer(COBOL_FORMATTER_FLAG), new Object[]{cobol, cobolFormatterConfig});
			break;

			case COBOL_IO_FLAG:
				cobolIoConfig = new CobolIoPagePanel(this);
				String cobolIo = GuiResources.getDefaultString("projectConfigCOBOLIODirective");
				componentsByFlag.put(new Integer(COBOL_IO_FLAG), new Object[]{cobolIo, cobolIoConfig});
			break;

			case PDF_APPENDED_PAGE_FLAG:
				pdfAppendedPageConfig = new PdfAppendedPageFormatterPage(this);
				String pdf = GuiResources.getDefaultString("projectConfigPDFAppendedPageFormatter");
				componentsByFlag.put(new Integer(PDF_APPENDED_PAGE_FLAG), new Object[]{pdf, pdfAppendedPageConfig});
			break;

			case XBRL_CONTEXT_FLAG:
				xbrlContextConfig = new PageXbrlContextPanel(this);
				String context = GuiResources.getDefaultString("xbrlContext");
				componentsByFlag.put(new Integer(XBRL_CONTEXT_FLAG), new Object[]{context, xbrlContextConfig});
			break;

			case XBRL_ENTITY_FLAG:
				xbrlEntityConfig = new XbrlEntityConfig(this);
				String entity = GuiResources.getDefaultString("xbrlEntity");
				componentsByFlag.put(new Integer(XBRL_ENTITY_FLAG), new Object[]{entity, xbrlEntityConfig});
			break;

			case XBRL_PERIOD_FLAG:
				xbrlPeriodConfig = new XbrlPeriodPane(this);
				String period = GuiResources.getDefaultString("xbrlPeriod");
				componentsByFlag.put(new Integer(XBRL_PERIOD_FLAG), new Object[]{period, xbrlPeriodConfig});
			break;

			case XBRL_SCENARIO_FLAG:
				xbrlScenarioConfig = new PageXbrlScenarioPanel(this);
				String scenario = GuiResources.getDefaultString("xbrlScenario");
				componentsByFlag.put(new Integer(XBRL_SCENARIO_FLAG), new Object[]{scenario, xbrlScenarioConfig});
			break;

			case XBRL_UNIT_FLAG:
				xbrlUnitConfig = new PageXbrlUnitPanel(this);
				String unit = GuiResources.getDefaultString("xbrlUnit");
				// XBRL_UNIT_ALT_FLAG equals XBRL_UNIT_FLAG, so this is the same key that
				// refreshTabs and showTab look up.
				componentsByFlag.put(new Integer(XBRL_UNIT_ALT_FLAG), new Object[]{unit, xbrlUnitConfig});
			break;
		}
	}

	private PreferencePage preferenceConfig;

	/**
	 * Builds the page on first request; createPanel also registers it in componentsByFlag, so
	 * refreshTabs and showTab later reuse this instance. The other getters below follow the same
	 * pattern.
	 */
	public PreferencePage getPreferenceConfig() {
		if (preferenceConfig == null) {
			createPanel(PREFERENCE_FLAG);
		}
		return preferenceConfig;
	}

	private XmlFormatterPage xmlFormatterConfig;

	public XmlFormatterPage getXmlFormatterConfig() {
		if (xmlFormatterConfig == null) {
			createPanel(XML_FORMATTER_FLAG);
		}
		return xmlFormatterConfig;
	}

	private PiPagePanel piConfig;

	public PiPagePanel getPiConfig() {
		if (piConfig == null) {
			createPanel(PI_FLAG);
		}
		return piConfig;
	}

	private EdiPagePanel ediFormatterConfig;

	public EdiPagePanel getEdiFormatterConfig() {
		if (ediFormatterConfig == null) {
			createPanel(EDI_FORMATTER_FLAG);
		}
		return ediFormatterConfig;
	}

	private FormatPage cobolFormatterConfig;

	public FormatPage getCobolFormatterConfig() {
		if (cobolFormatterConfig == null) {
			createPanel(COBOL_FORMATTER_FLAG);
		}
		return cobolFormatterConfig;
	}

	private CobolIoPagePanel cobolIoConfig;

	public CobolIoPagePanel getCobolIoConfig() {
		if (cobolIoConfig == null) {
			createPanel(COBOL_IO_FLAG);
		}
		return cobolIoConfig;
	}

	private JdbcConnectionPage jdbcConnectionConfig;

	public JdbcConnectionPage getJdbcConnectionConfig() {
		if (jdbcConnectionConfig == null) {
			createPanel(JDBC_CONNECTION_FLAG);
		}
		return jdbcConnectionConfig;
	}

	private JdbcLookupPanel jdbcLookupConfig;

	public com.selverix.transform.gui.config.JdbcLookupPanel getJdbcLookupConfig() {
		if (jdbcLookupConfig == null) {
			createPanel(JDBC_LOOKUP_FLAG);
		}
		return jdbcLookupConfig;
	}

	private PageFindReplacePanel findReplaceConfig;

	public PageFindReplacePanel getFindReplaceConfig() {
		if (findReplaceConfig == null) {
			createPanel(FIND_REPLACE_FLAG);
		}
		return findReplaceConfig;
	}

	private CustomFunctionPanel customFunctionConfig;

	public CustomFunctionPanel getCustomFunctionConfig() {
		if (customFunctionConfig == null) {
			createPanel(CUSTOM_FUNCTION_FLAG);
		}
		return customFunctionConfig;
	}

	private VariablePanel variableConfig;

	public VariablePanel getVariableConfig() {
		if (variableConfig == null) {
			createPanel(VARIABLE_FLAG);
		}
		return variableConfig;
	}

	private TransactionPage transactionConfig;

	public TransactionPage getTransactionConfig() {
		if (transactionConfig == null) {
			createPanel(TRANSACTION_FLAG);
		}
		return transactionConfig;
	}

	private PdfAppendedPageFormatterPage pdfAppendedPageConfig;

	private PageXbrlContextPanel xbrlContextConfig;

	public PageXbrlContextPanel getXbrlContextConfig() {
		if (xbrlContextConfig == null) {
			createPanel(XBRL_CONTEXT_FLAG);
		}
		return xbrlContextConfig;
	}

	private XbrlEntityConfig xbrlEntityConfig;

	public XbrlEntityConfig getXbrlEntityConfig() {
		if (xbrlEntityConfig == null) {
			createPanel(XBRL_ENTITY_FLAG);
		}
		return xbrlEntityConfig;
	}

	private XbrlPeriodPane xbrlPeriodConfig;

	public XbrlPeriodPane getXbrlPeriodConfig() {
		if (xbrlPeriodConfig == null) {
			createPanel(XBRL_PERIOD_FLAG);
		}
		return xbrlPeriodConfig;
	}

	private PageXbrlScenarioPanel xbrlScenarioConfig;

	public PageXbrlScenarioPanel getXbrlScenarioConfig() {
		if (xbrlScenarioConfig == null) {
			createPanel(XBRL_SCENARIO_FLAG);
		}
		return xbrlScenarioConfig;
	}

	private PageXbrlUnitPanel xbrlUnitConfig;

	public PageXbrlUnitPanel getXbrlUnitConfig() {
		if (xbrlUnitConfig == null) {
			createPanel(XBRL_UNIT_FLAG);
		}
		return xbrlUnitConfig;
	}

	/**
	 * Main tab pane whose showTab opens a page by its flag rather than by tab position.
	 */
	public static class ConfigTabs extends JTabbedPane {
		private final ProjectConfigPanel owner;

		ConfigTabs(ProjectConfigPanel owner) {
			this.owner = owner;
		}

		/**
		 * index is a flag constant. The method builds the page if needed, adds its tab when no tab
		 * has its title yet, and selects it. The tab is always added to this pane regardless of
		 * what refreshTabs computed, so a later refreshTabs removes it again if the project's
		 * formats do not set its flag.
		 */
		public void showTab(int index) {
			Object[] entry = (Object[])owner.componentsByFlag.get(new Integer(index));
			if (entry == null) {
				owner.createPanel(index);
				entry = (Object[])owner.componentsByFlag.get(new Integer(index));
			}
			String title = (String)entry[0];
			Component component = (Component)entry[1];

			if (indexOfTab(title) == -1) {
				addTab(title, component);
			}
			// The XML formatter page is shown together with the PI page, so the PI tab is created
			// and added as well, while the XML formatter page stays the selected one.
			if (component == owner.xmlFormatterConfig) {
				entry = (Object[])owner.componentsByFlag.get(new Integer(PI_FLAG));
				if (entry == null) {
					owner.createPanel(PI_FLAG);
					entry = (Object[])owner.componentsByFlag.get(new Integer(PI_FLAG));
				}
				title = (String)entry[0];
				if (indexOfTab(title) == -1) {
					addTab(title, (Component)entry[1]);
				}
			}
			setSelectedComponent(component);
		}
	}
}

package com.selverix.transform.gui.model;

import com.selverix.transform.util.expression.ExpUtil;
import com.selverix.transform.template.Template;
import com.selverix.transform.template.TemplateException;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.CustFuncDef;
import com.selverix.transform.template.Expression;
import com.selverix.transform.template.Function;
import com.selverix.transform.tree.MagicTable;
import com.selverix.transform.tree.MagicProperties;
import com.selverix.transform.tree.MagicAttribute;
import com.selverix.transform.tree.MagicElement;
import com.selverix.transform.tree.Field;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.transform.TransformException;
import com.selverix.transform.gui.MappingTree;
import com.selverix.transform.gui.ProjectConfigPanel;
import com.selverix.transform.gui.SourceTree;
import com.selverix.transform.gui.action.FileMediator;
import com.selverix.transform.gui.tree.ElementProperties;
import com.selverix.transform.gui.tree.FunctionNode;
import com.selverix.transform.gui.tree.MappingNode;
import com.selverix.transform.gui.tree.SourceNode;
import com.selverix.transform.gui.tree.TargetNode;
import com.selverix.transform.gui.util.ExceptionHelper;
import com.selverix.transform.kernel.function.FunctionFactory;
import com.selverix.transform.util.XmlHelper;
import com.selverix.transform.util.database.SQLHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
* <p>Title: ProjectModel</p>
* <p>Description: A ProjectModel encapsulates all the data in a data transformation project.
* The project has a well-defined lifecycle:</p>
* <ul>
* <li>User creates an instance of ProjectModel.</li>
* <li>User calls load() to read and parse the project file.</li>
* <li>User manipulates the project through its configuration sections and mappings.</li>
* <li>User calls close to end using the project.</li>
* </ul>
*/
public class ProjectModel {

    // XML elements and attributes
    public static Namespace xmlNamespace; // Cannot be final, as it's assigned a new value on parsing

    /**
     * Name of the root element that toElementWith creates and whose attributes parseDocument reads
     * first.
     */
    public static final String TAG_TEMPLATE = "Template";
    /**
     * Holds every Properties section; parseDocument walks it twice, and writeConfiguration
     * rebuilds it after the Map element.
     */
    public static final String TAG_CONFIGURATION = "Configuration";
    /**
     * Each configuration section is a Properties element whose name attribute picks the section
     * type and whose id attribute, when present, names the instance.
     */
    public static final String TAG_PROPERTIES = "Properties";
    /**
     * Generic name/value child used by addAttribute and its siblings; it is also the child that
     * parseMappingNode treats as an output attribute definition.
     */
    public static final String TAG_ATTRIBUTE = "Attribute";

    /**
     * Optional child of a Source element; parseDocument passes it to DataFormat.load and then
     * excludes it when counting the structure elements.
     */
    public static final String TAG_SUBINPUTS = "Subinputs";
    public static final String TAG_SUBINPUT = "Subinput";
    /**
     * Container for all Source and Target elements; writeMap creates it before the configuration
     * is written.
     */
    public static final String TAG_MAP = "Map";
    public static final String TAG_SOURCE = "Source";
    public static final String TAG_TARGET = "Target";
    public static final String TAG_LOOKUP_TABLE = "LookupTable";
    /**
     * Optional child of a Target element, passed to DataFormat.load and excluded when counting
     * mapping rules, in the same role Subinputs has for sources.
     */
    public static final String TAG_APPENDED_NODES = "AppendedNodes";
    public static final String TAG_APPENDED_NODE = "AppendedNode";

    /**
     * version, build and jvmVersion are read from the root in parseDocument and written back by
     * toElementWith, which replaces them with the current constants when saving.
     */
    public static final String ATTR_VERSION = "version";
    public static final String ATTR_BUILD = "build";
    public static final String ATTR_JVM_VERSION = "jvmVersion";
    public static final String ATTR_NAME = "name";
    public static final String ATTR_ID = "id";
    public static final String ATTR_VALUE = "value";
    public static final String ATTR_FORMAT = "format";

    /**
     * Recognized case-insensitively on mapping elements by both parseMappingNode and
     * parseSqlTemplate and stored as the match string of the node's properties.
     */
    public static final String ATTR_MATCH = "match";
    public static final String ATTR_ON = "on";
    public static final String ATTR_ON_TABLE = "onTable";
    public static final String ATTR_JOIN = "join";
    public static final String JOIN_LEFT = "LEFT";
    public static final String JOIN_INNER = "INNER";
    public static final String ATTR_PRIMARY_KEY = "primaryKey";
    public static final String ATTR_ALIAS = "alias";
    public static final String ATTR_COLUMN = "column";
    public static final String ATTR_CONDITION = "condition";
    public static final String ATTR_OCCURS = "occurs";

    public static final String ATTR_USER_DEFINED = "userdefined";
    public static final String ATTR_GROUP_TYPE = "groupType";
    /**
     * Read by parseMappingNode through parseBoolean and by parseSqlTemplate by comparing with
     * "true" ignoring case; any other value gives false in both.
     */
    public static final String ATTR_STATIC_FIELD = "staticField";

    public static final String ATTR_APPENDED_NODES = "appendedNodes";

    public static final String TAG_MORE_ELEMENT = "MoreElement";
    public static final String ATTR_LABEL = "label";
    public static final String ATTR_DATATYPE = "datatype";

    /**
     * Written as the version attribute on every save, and used for serialization when no version
     * was read from the file.
     */
    public static final String VERSION_VALUE = "6.1";

    /**
     * Written as the build attribute on every save, and used when the loaded file carried none.
     */
    public static final String BUILD_VALUE = "0508091234";

    /**
     * Read once, when the class is initialized, from the running JVM's java.vm.version system
     * property; every save writes this value.
     */
    public static final String JVM_VERSION = System.getProperties().getProperty("java.vm.version");

    //database
    public static final String TAG_DB_CONNECTOR = "DBConnector";
    public static final String TAG_CONNECTION_CACHE = "ConnectionCache";
    public static final String ATTR_JNDI_NAME = "jndi_name";
    public static final String ATTR_CONTEXT_FACTORY = "context_factory";
    public static final String ATTR_DRIVER = "driver";
    public static final String ATTR_URL = "url";
    public static final String ATTR_USERNAME = "username";
    public static final String ATTR_PASSWORD = "password";
    public static final String ATTR_ENCRYPTED = "encrypted";
    public static final String TAG_JDBC_LOOKUP_TABLE = "JDBCLookupTable";
    public static final String ATTR_QUERY = "query";
    public static final String ATTR_MULTIPLE_TABLES = "multipleTables";

    // custom method
    public static final String TAG_CUSTOM_FUNCTION = "CustomFunction";
    public static final String ATTR_CLASSPATH = "classpath";
    public static final String ATTR_PARAMS = "params";

    //replace function
    public static final String TAG_REPLACE_FUNCTION = "ReplaceFunction";
    public static final String TAG_JDBC_REPLACE_FUNCTION = "JDBCReplaceFunction";
    /**
     * Same string as ATTR_MATCH, so both constants address the same attribute name.
     */
    public static final String ATTR_REPLACE_MATCH = "match";
    public static final String ATTR_REPLACE = "replace";

    //output
    public static final String TAG_XML_FORMATTER = "XMLFormatter";
    public static final String ATTR_INDENT = "indent";
    public static final String ATTR_NEW_LINE = "newLine";
    public static final String ATTR_ENCODING = "encoding";
    public static final String ATTR_DOCTYPE_PUBLIC = "doctype-public";
    public static final String ATTR_DOCTYPE_SYSTEM = "doctype-system";
    public static final String ATTR_OMIT_XML_DECLARATION = "omitXMLDeclaration";
    public static final String ATTR_PRESERVE_SPACE = "preserveSpace";
    public static final String ATTR_STYLESHEET_TYPE = "xml-stylesheet-type";
    public static final String ATTR_STYLESHEET_HREF = "xml-stylesheet-href";

    public static final String TAG_EDI_FORMATTER = "EDIFormatter";
    public static final String ATTR_LOOP_PATH = "loopPath";


    public static final String TAG_SEGMENT_DELIMITER = "SegmentDelimiter";
    public static final String TAG_SEGMENT_LINE = "SegmentLine";
    public static final String TAG_ELEMENT_DELIMITER = "ElementDelimiter";
    public static final String TAG_COMPONENT_DELIMITER = "ComponentElementDelimiter";
    public static final String TAG_ESCAPE_CHARACTER = "EscapeCharacter";
    public static final String TAG_IGNORE_NTE_SEGMENT = "EDIIgnoreNTESegment";


    /**
     * Name of the section loaded into preference; because the second pass assigns it rather than
     * appending, a later Preference section replaces an earlier one.
     */
    public static final String TAG_PREFERENCE = "Preference";
    public static final String ATTR_TITLE = "title";
    public static final String ATTR_AUTHOR = "author";
    public static final String ATTR_EMAIL = "email";

    public static final String ATTR_COMPANY = "company";
    public static final String ATTR_CREATION_DATE = "creationDate";
    public static final String ATTR_LAST_MODIFIED = "lastModified";
    public static final String ATTR_FILE_PATHS = "filePaths";
    public static final String ATTR_ERR_MSG_IN_OUTPUT = "errMsgInOutput";

    public static final String ATTR_PACKAGE = "package";

    public static final String TAG_LOG = "Log";
    public static final String ATTR_LOG_PRIORITY = "logPriority";
    public static final String ATTR_LOG_FILE = "logFile";

    /**
     * Name of the section read in the first configuration pass; the second pass matches no branch
     * for it and passes over it.
     */
    public static final String TAG_VARIABLES = "Variables";

    //transaction processing
    public static final String TAG_TRANSACTION = "Transaction";
    public static final String ATTR_TRANSACTION_TYPE = "TransactionType";
    public static final String ATTR_TRANSACTION_RECORD_COUNT = "TransactionRecordCount";
    public static final String TAG_EXCEPTION_CONTROL = "ExceptionControl";
    public static final String ATTR_SKIP_COLUMN_NAMES = "skipColumnNames";
    public static final String ATTR_FIND_WHAT_COLUMN = "findWhatColumn";
    public static final String ATTR_REPLACE_WITH_COLUMN = "replaceWithColumn";

    //processing instruction
    public static final String TAG_PROCESSING_INSTRUCTION = "ProcessingInstruction";
    public static final String ATTR_TARGET = "target";
    public static final String ATTR_DATA = "data";
    public static final String ATTR_PROCESSING_INSTRUCTIONS = "processingInstructions";

    //COBOL formatter
    public static final String TAG_COBOL_FORMATTER = "COBOLFormatter";
    public static final String ATTR_LEFT_PADDING = "LeftPadding";
    public static final String ATTR_PADDING_CHAR = "PaddingChar";
    public static final String ATTR_REOCCUR_PADDING_CHAR = "ReoccurPaddingChar";
    public static final String ATTR_TRUNCATE_DATA = "TruncateData";
    public static final String ATTR_TRUNCATE_OPTION = "TruncateOption";

    //formats
    public static final String FORMAT_XML = "XML";
    public static final String FORMAT_JDBC = "JDBC";
    public static final String FORMAT_SQL = "SQL";
    public static final String FORMAT_CSV = "CSV";
    public static final String FORMAT_FLATTEXT = "FLATTEXT";
    public static final String FORMAT_OBJECT = "OBJECT";
    public static final String FORMAT_EDIX12 = "EDIX12";
    public static final String FORMAT_EDIHIPAA = "EDIHIPAA";
    public static final String FORMAT_EDIFACT = "EDIFACT";
    public static final String FORMAT_SWIFT = "SWIFT";
    public static final String FORMAT_HL7 = "HL7";
    public static final String FORMAT_IDOC = "IDOC";
    public static final String FORMAT_PDF = "PDF";
    public static final String FORMAT_COBOL = "COBOL";
    /**
     * Index 14 in getFormatIndex; XBRL after it is the last index, 15.
     */
    public static final String FORMAT_MULTIPLE_INPUTS = "MULTIPLEINPUTS";
    public static final String FORMAT_XBRL = "XBRL";

    //attribute
    public static final String ATTR_HEADER = "header";
    public static final String ATTR_BATCH = "batch";
    public static final String ATTR_USE_BATCH = "useBatch";
    public static final String ATTR_DATA_TYPE = "dataType";

    public static final String ATTR_STRUCTURE = "structure";
    public static final String ATTR_INSTANCE = "instance";
    public static final String ATTR_PACKAGE_NAME = "package";
    public static final String ATTR_CLASS_NAME = "className";
    public static final String ATTR_CASTOR = "castor";
    public static final String ATTR_XBEAN = "xbean";
    public static final String ATTR_VALIDATING = "validating";
    public static final String ATTR_ROOT_ELEMENT = "rootElement";
    public static final String ATTR_RECURSE_LEVEL = "RecurseLevel";
    public static final String ATTR_DYNAMIC_LOADING = "dynamicLoading";
    public static final String ATTR_TABLE = "table";
    public static final String ATTR_DELIMITER = "delimiter";
    public static final String ATTR_PREPARSER = "preparser";
    public static final String ATTR_ROOT = "root";

    public static final String ATTR_FILE_DATA_TYPE = "FileDataType";
    public static final String VALUE_LINE_BASED = "LineBased";
    public static final String VALUE_RECORD_BASED = "RecordBased";
    public static final String VALUE_ASCII = "ASCII";
    public static final String VALUE_EBCDIC = "EBCDIC";
    public static final String ATTR_IS_COBOL85_FREE_FORMAT = "IsCOBOL85FreeFormat";
    public static final String ATTR_COPYBOOK_FORMAT_TYPE = "CopybookFormatType";
    public static final String VALUE_FIX = "FIX";
    public static final String VALUE_VAR = "VAR";
    public static final String ATTR_LOAD_FILLER = "LoadFiller";

    public static final String TAG_MERGE_TREE = "MergeTree";
    public static final String ATTR_EXCLUSIVE = "exclusive";
    public static final String ATTR_SEQUENCE = "sequence";

    public static final String TAG_COBOL_IO_DIRECTIVE = "CobolIODirective";
    public static final String ATTR_FORMAT_ELEMENT = "Format";
    public static final String ATTR_LENGTH = "Length";
    public static final String ATTR_SIZE = "Size";
    public static final String ATTR_STYLE = "Style";
    public static final String ATTR_IS_INCLUSIVE = "IsInclusive";
    public static final String VALUE_RDW = "RDW";
    public static final String VALUE_BDW = "BDW";
    public static final String VALUE_MVS_FTP = "MvsFtp";
    public static final String VALUE_FIXED = "Fixed";
    public static final String VALUE_CRLF = "CRLF";
    public static final String VALUE_ASCII_TITLE = "Ascii";
    public static final String VALUE_EBCDIC_TITLE = "Ebcdic";
    public static final String VALUE_INTEL_INT = "IntelInt";
    public static final String VALUE_MVC_INT = "MvcInt";

    public static final String TAG_PDF_APPENDED_PAGE_FORMATTER = "PDFAppendedPageFormatter";

    public static final String ATTR_COLUMN_COUNT = "ColumnCount"; // number of columns on a page
    public static final String ATTR_ROW_COUNT = "RowCount"; // number of rows on a page
    public static final String ATTR_MARGIN_TOP = "MarginTop"; // top margin
    public static final String ATTR_MARGIN_LEFT = "MarginLeft"; // left margin
    public static final String ATTR_FONT_SIZE = "FontSize"; // font size
    public static final String ATTR_COLOR_R = "ColorR"; // R of RGB color
    public static final String ATTR_COLOR_G = "ColorG"; // G of RGB color
    public static final String ATTR_COLOR_B = "ColorB"; // B of RGB color
    public static final String ATTR_LINE_HEIGHT = "LineHeight"; // line height
    public static final String ATTR_WORD_WRAP = "WordWrap"; // true if the words is to be wordwrapped
    public static final String ATTR_TAB_SPACE = "TabSpace"; // tab space ... how many spaces to tab
    public static final String ATTR_FLATTENED = "flattened";

    /**
     * Both are instruction children in the project namespace: value-of sets a node's source from
     * its select expression, and copy-of does the same and also sets node mode.
     */
    public static final String TAG_VALUE_OF = "value-of";
    public static final String TAG_COPY_OF = "copy-of";
    public static final String ATTR_SELECT = "select";

    /** Maps that may refer to projects; a closed project is removed from each of them. */
    public static Collection registry = new ArrayList();

    /** Untitled counter for unsaved projects. */
    protected static int untitledCount = 1;

    /** Counter for assignment of instance IDs. */
    protected static int instanceCount = 0;

    /** The ID of this instance of ProjectModel. */
    protected transient int instanceId;

    /** The file path representing this project. */
    protected String filePath;

    /** The name of this mapping. */
    protected String name;

    /** Whether the project is loaded. */
    protected boolean loaded = false;

    /** Whether the project has been modified in the GUI. */
    protected boolean dirty = false;

    /** Whether the project has been changed since the flag was last cleared. */
    protected boolean changed = false;

    /** The position of the corresponding treeNode in the ProjectTree. */
    protected transient TreePath treePath;

    /** The last date when this project was modified in the GUI. */
    protected transient Date lastModified;

    /** The [Preference] section of the project file. */
    public Preference preference;

    /**
     * Raw list as loaded or edited; it may hold incomplete or repeated entries, which
     * getCustomFunctions filters out.
     */
    public List customFunctions;

    public List replaceFunctions;

    /**
     * Holds lookups read from JDBCLookupTable sections plus placeholder lookups created when a
     * JDBCReplaceFunction refers to an id not yet seen; getJdbcLookups returns only those passing
     * isValid.
     */
    public List jdbcLookups;

    /**
     * Raw connector list; only connectors reporting isConfigured are returned by
     * getJdbcConnections and written on save.
     */
    public List jdbcConnections;

    public List xmlFormatters;

    public List processingInstructions;

    public List ediFormatters;

    public List cobolFormatters;

    public List cobolIoDirectives; //COBOL IO directive

    public List pdfFormatters;

    /**
     * Raw variable list, filled in the first configuration pass; getVariables drops unnamed and
     * repeated entries.
     */
    public List variables; //variables

    /**
     * Raw list in document order; getContextIndex counts positions in this list directly,
     * including contexts that getXbrlContexts would filter out.
     */
    public List xbrlContexts; //XBRL context

    public List xbrlEntities;

    public List xbrlPeriods;

    public List xbrlScenarios;

    /**
     * Raw list in document order; getUnitIndex returns 1-based positions in it.
     */
    public List xbrlUnits;

    /** Transaction. */
    public Transaction transaction;

    /** Input subsections in the [Map] section of the project file. */
    public List sourceData;
    /**
     * Source-side tree view; may be null, and both writeMap and resolveValue check it before use.
     */
    public SourceTree mappingView;
        
    /** Output sections in the [Map] section of the project file. */
    public List targetData;

    /**
     * List of TargetTree root nodes, synchronized with the targetData list.
     */
    public List targetTreeRoots;

    /** The log configuration for this project. */
    public LogConfig log;

    /** The version attribute of the template root. */
    protected String version;

    /** The build attribute of the template root. */
    protected String build;

    /** The JVM version attribute of the template root. */
    protected String jvmVersionValue;

    /**
     * The optional parsing error string generated.
    */
    private transient String parseError;

    public ProjectConfigPanel listener;

    /**
     * Builds a loaded project from a file in one step: collections are created first so the parser
     * has lists to fill, and any expression errors from parsing are kept for getParseError instead
     * of being thrown. A null file gives an untitled empty project, and since File.length returns
     * 0 for a file that does not exist, such a path also yields an empty project carrying that
     * path. Unlike the String constructor, this one does not register the project with
     * ProjectRegistry.
     */
    public ProjectModel(File file) throws Exception {

	initCollections();
	if (file != null) {
	    // Runs after initCollections, so the default log and preference already exist and may
	    // refresh their file name and package from this path; parsing can then replace both
	    // sections with loaded ones.
	    setFilePath(file.getPath());

	    // An empty file gives an empty project
	    if (file.length() > 0) {
		Document doc = GuiUtils.loadDocument(file);
		Element root = doc.getRootElement();
		parseError = parseDocument(root);
	    }
	}
	// Assigned after parsing, so a parse that throws consumes no instance id.
	assignInstanceId();
	loaded = true;
    }

    /**
     * Serializes with save set to true and writes using the preference's encoding, but unlike
     * saveAs it makes no backup, adds no comment, leaves filePath unchanged and does not clear the
     * dirty flag.
     */
    public void writeFile(File file) throws Exception {
	org.jdom.Document doc = new Document(this.toElementWith(null, true));
	String enc = preference.getEncoding();
	GuiUtils.saveDocument(file, doc, enc);
    }

    public String getParseError() {
	return parseError;
    }

    /**
     * Creates an untitled project whose name is the resource string plus a running number, for
     * example the first gives "<projectUntitled> 1" and the next "<projectUntitled> 2". filePath
     * stays null, so load skips reading a file and only initializes empty collections.
     */
    protected ProjectModel() throws ResourceException {
        name = GuiResources.getDefaultString("projectUntitled");
        name += " " + untitledCount++;
        assignInstanceId();
        this.load();
    }

    /**
     * Registers the project under the path but does not read it; loaded stays false until load is
     * called, and until then the sections are null.
     */
    protected ProjectModel(String filePath) {
        this.setFilePath(filePath);
        ProjectRegistry.registerProject(this);
        assignInstanceId();
    }

    /**
     * Ids come from a static counter starting at 0, so instances get 0, 1, 2 in creation order
     * across all projects; the counter is not synchronized.
     */
    protected void assignInstanceId() {
        instanceId = instanceCount;
        instanceCount++;
    }

    public String getInstanceId() {
        return String.valueOf(instanceId);
    }

    /**
     * Returns true, so the invalid-project check in load passes for every path in this class.
     */
    protected boolean isValid() {
        return true;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Besides storing the path, replaces the display name with it and, when the current log has no
     * file or the preference has an empty package, asks them to refresh from the new path. Either
     * refresh is skipped while the section is null, as before initCollections or after close.
     */
    protected void setFilePath(String path) {
        filePath = path;
        if (log != null && log.getLogFile() == null) {
            log.refreshFileName(true);
        }
        if (preference != null && preference.getPackageName().length() == 0) {
            preference.refreshPackage(true);
        }
        name = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Setting dirty also sets changed, but clearing dirty leaves changed alone, so changed keeps
     * recording edits until setChanged(false) is called. Each call, true or false, asks
     * FileMediator to refresh the menu state.
     */
    public void setDirty(boolean set) {
        dirty = set;
        if (set) {
            changed = true;
        }
        FileMediator.getInstance().updateMenuState();
    }

    public void setChanged(boolean set) {
        changed = set;
    }

    /**
     * Returns an empty string for a clean project, so callers can append the result to a title
     * without a check.
     */
    public String getDirtyMessage() {
        if (!dirty) {
            return "";
        } else {
            return GuiResources.getDefaultString("projectDirty");
        }
    }

    /**
     * A project is untitled exactly while filePath is null; saveAs with a path ends that state.
     */
    public boolean isUntitled() {
        return filePath == null;
    }

    /**
     * Returns null when already loaded, so a second call neither rereads nor resets anything. The
     * file is read into a JDOM document before initCollections runs, so a failed read throws
     * errorFileCannotOpen and leaves the current collections untouched. On success the return
     * value is parseDocument's error text, or null when every expression parsed.
     */
    public String load() throws ResourceException {
        // This model is already loaded
        if (loaded) {
            return null;
        }

        // This model is not untitled and can't be loaded from filePath
        if (!isUntitled() && !isValid()) {
            throw new ResourceException("projectInvalid", new String[] {filePath});
        }

        // Load the document via a new File instance, only if we have a valid filePath
        Element root = null;
        if (!this.isUntitled()) {
            try {
                Document doc = GuiUtils.loadDocument(new File(filePath));
                root = doc.getRootElement();
            } catch (Exception ex) {
                throw new ResourceException("errorFileCannotOpen", new String[] {this.filePath}, ex);
            }
        }

        // Collections are replaced only now, after the file was read, and the dirty flag is
        // cleared before parsing fills them.
        initCollections();
        setDirty(false);
        String error = null;
        if (root != null) {
            error = parseDocument(root);
        }
        loaded = true;
        return error;
    }

    /**
     * Recreates every container and gives preference, transaction and log fresh defaults bound to
     * this project; parseDocument relies on these lists existing and replaces the three defaults
     * only when the file has those sections.
     */
    protected void initCollections() {
      
      preference = new Preference(this);
      customFunctions = new ArrayList();
      replaceFunctions = new ArrayList();
      jdbcConnections = new ArrayList();
      jdbcLookups = new ArrayList();
      xmlFormatters = new ArrayList();
      processingInstructions = new ArrayList();
      ediFormatters = new ArrayList();
      cobolFormatters = new ArrayList();
      cobolIoDirectives = new ArrayList();
      pdfFormatters = new ArrayList();
      variables = new ArrayList();
      xbrlContexts = new ArrayList();
      xbrlEntities = new ArrayList();
      xbrlPeriods = new ArrayList();
      xbrlScenarios = new ArrayList();
      xbrlUnits = new ArrayList();
      transaction = new Transaction(this);
      sourceData = new ArrayList();
      targetData = new ArrayList();
      targetTreeRoots = new ArrayList();
      log = new LogConfig(this);
    }

    /**
     * Delegates to saveAs with the current path; an unloaded project is not written and false is
     * returned.
     */
    public boolean save() throws ResourceException {
        if (!loaded) {
            return false;
        }

        return this.saveAs(filePath);
    }

    /**
     * Serializes first, so a TransformException becomes a ResourceException before any file is
     * touched. A new path is adopted and registered, an existing file is moved to path plus ".bak"
     * after deleting an older backup, a comment built from the designer title is appended after
     * the root element, and only a successful write clears the dirty flag.
     */
    public boolean saveAs(String path) throws ResourceException {
        if (!loaded) {
            return false;
        }
        Document doc = null;
        try {
          doc = new Document(this.toElementWith(null, true));
        } catch (TransformException te) {
            throw new ResourceException(te);
        }

        // Only a change of path re-registers the project, so saving to the same path repeatedly
        // adds no registry entries.
        if (!GuiUtils.equalsNullSafe(path, filePath)) {
            setFilePath(path);
            ProjectRegistry.registerProject(this);
        }

	    // Keep the previous file as a backup
	    File file = new File(path);
	    // Example: saving to "a.xml" when "a.xml" and "a.xml.bak" exist deletes the old backup,
	    // renames "a.xml" to "a.xml.bak", then writes the new "a.xml".
	    if (file.exists()) {
		String backupFileName = path + ".bak";
		File backupFile = new File(backupFileName);
		if (backupFile.exists())
		    backupFile.delete();
		file.renameTo(backupFile);
	    }

        String title = GuiResources.getDefaultString("designerTitle");
        String comment = GuiResources.format("projectComment", new String[] {title});
        // Document.addContent places the comment after the root element, so the comment ends up at
        // the end of the saved file.
        doc.addContent(new Comment(comment));

        try {
            String enc = preference.getEncoding();
            GuiUtils.saveDocument(path, doc, enc);
        } catch (IOException ex) {
          throw new ResourceException("errorFileCannotSave", new String[] {path}, ex);
        }
        setDirty(false);
        return true;

    }

    /**
     * Drops every section so the data can be released, marks the project not loaded and clears
     * dirty. After this the section getters must not be used until load is called again; load
     * proceeds because loaded is false. Returns false without doing anything for a project that is
     * not loaded.
     */
    public boolean close() {
        if (!loaded) {
            return false;
        }
        // Release the configuration and mapping data
        this.preference = null;
        this.customFunctions = null;
        this.replaceFunctions = null;
        this.jdbcConnections = null;
        this.jdbcLookups = null;
        this.xmlFormatters = null;
        this.processingInstructions = null;
        this.ediFormatters = null;
        this.cobolFormatters = null;
        this.cobolIoDirectives = null;
        this.pdfFormatters = null;
        this.variables = null;
        this.xbrlContexts = null;
        this.xbrlEntities = null;
        this.xbrlPeriods = null;
        this.xbrlScenarios = null;
        this.xbrlUnits = null;
        this.transaction = null;
        this.sourceData = null;
        this.mappingView = null;
        this.targetData = null;
        this.targetTreeRoots = null;
        this.log = null;

        loaded = false;
        setDirty(false);
        // Remove this project from the registry
        for (Iterator iter = registry.iterator(); iter.hasNext();) {
            Map map = (Map) iter.next();
            map.remove(this);
        }

        return true;
    }

    /**
     * Untitled projects show their generated name; titled ones show the path.
     */
    public String toString() {
        return filePath == null ? name : filePath;
    }

    /**
     * Titled projects compare by path ignoring case, so "C:/Data/p.xml" equals "c:/data/P.XML";
     * when this project has no path, the names are compared case-sensitively. The choice depends
     * on this object's path only, not on the other's.
     */
    public boolean equals(Object another) {
        if (!(another instanceof ProjectModel)) {
            return false;
        }
        ProjectModel anotherProject = (ProjectModel) another;
        if (anotherProject == this) {
            return true;
        }
        if (filePath != null) {
            // true iff both filePaths are equal, ignoring case
            return filePath.equalsIgnoreCase(anotherProject.filePath);
        } else {
            // true iff both nickNames are equal, case-sensitive
            return name.equals(anotherProject.name);
        }
    }

    //////////////////////////////////////////////////////////////////////
    // ------------------------ configuration sections
    //////////////////////////////////////////////////////////////////////

    /**
     * Returns the Preference section of the project configuration.
     */
    public Preference getPreference() {
        // Returns the live section object, not a copy; it is null after close.
        return preference;
    }

    /**
     * Returns a new list each call, keeping only functions that report isComplete and skipping any
     * equal to one already taken, so the first of two equal functions wins. Changes to the
     * returned list do not touch the model.
     */
    public List getCustomFunctions() {
      List _customFunctions = new ArrayList();
      Iterator iter = customFunctions.iterator();
      while (iter.hasNext()) {
        CustomFunction function = (CustomFunction) iter.next();
        if (!function.isComplete())
          continue;
        if (_customFunctions.contains(function))
          continue;
        _customFunctions.add(function);
      }
      return _customFunctions;
    }

    /**
     * Add all the completely-specified custom functions to the function factory.
     */
    public void registerCustomFunctions() {
      // The factory's map is cleared first, so functions registered for any earlier project
      // disappear. Each function is keyed by its function name; if two filtered functions share
      // that name, the later put replaces the earlier definition.
      Map map = FunctionFactory.getCustomFunctions();
      map.clear();
      List functions = getCustomFunctions();
      for (Iterator iter = functions.iterator(); iter.hasNext();) {
        CustomFunction function = (CustomFunction) iter.next();
        map.put(function.getFunction(), new CustFuncDef(
          function.getFunction(), function.getClasspath(), function.getParamCount()));
      }
    }

    /**
     * Returns the Replace functions of the project configuration.
     */
    public List getReplaceFunctions() {
      // Keeps only replace functions that have a lookup or items; the others stay in the raw list
      // but are neither returned nor saved.
      List _findReplaces = new ArrayList();
      Iterator iter = replaceFunctions.iterator();
      while (iter.hasNext()) {
          ReplaceFunction fr = (ReplaceFunction) iter.next();
          if (fr.hasLookupOrItems()) {
              _findReplaces.add(fr);
          }
      }
      return _findReplaces;
    }

    /**
     * Return all the completely-specified definitions of database lookup tables.
     */
    public List getJdbcLookups() {
        // Placeholder lookups created for unknown references are included only if they pass
        // isValid.
        List _jdbcLookups = new ArrayList();
        Iterator iter = jdbcLookups.iterator();
        while (iter.hasNext()) {
            JdbcLookup lt = (JdbcLookup) iter.next();
            if (lt.isValid()) {
                _jdbcLookups.add(lt);
            }
        }
        return _jdbcLookups;
    }

    public List getJdbcConnections() {
      List _jdbcConnections = new ArrayList();
      Iterator iter = jdbcConnections.iterator();
      while (iter.hasNext()) {
        DbConnection c = (DbConnection) iter.next();
        if (c.isConfigured())
          _jdbcConnections.add(c);
      }
      return _jdbcConnections;
    }

    /**
     * Return all the defined instances of XmlFormatter in the project configuration.
     */
    public List getXmlFormatters() {
        // The filter is needsDeclaration, so a formatter that does not need one is neither found
        // by findXmlFormatter nor saved.
        List _xmlFormatters = new ArrayList();
        Iterator iter = xmlFormatters.iterator();
        while (iter.hasNext()) {
            XmlFormatter f = (XmlFormatter) iter.next();
            if (f.needsDeclaration()) {
                _xmlFormatters.add(f);
            }
        }
        return _xmlFormatters;
    }

    /**
     * Returns all the defined Processing Instructions elements in the project configuration.
     */
    public List getProcessingInstructions() {
        List _pis = new ArrayList();
        Iterator iter = processingInstructions.iterator();
        while (iter.hasNext()) {
            ProcessingInstructionDef pi = (ProcessingInstructionDef) iter.next();
            if (pi.isValid()) {
                _pis.add(pi);
            }
        }
        return _pis;
    }

    /**
     * Searches only the filtered formatters and returns the first whose name matches exactly; a
     * null name returns null without searching.
     */
    public XmlFormatter findXmlFormatter(String xmlFormatter) {
        if (xmlFormatter == null) {
            return null;
        }
        Iterator iter = getXmlFormatters().iterator();
        while (iter.hasNext()) {
            XmlFormatter f = (XmlFormatter) iter.next();
            if (f.getName().equals(xmlFormatter)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Only formatters with definitions are returned and saved.
     */
    public List getEdiFormatters() {
        List _ediFormatters = new ArrayList();
        Iterator iter = ediFormatters.iterator();
        while (iter.hasNext()) {
            EDIFormatter f = (EDIFormatter) iter.next();
            if (f.hasDefinitions()) {
                _ediFormatters.add(f);
            }
        }
        return _ediFormatters;
    }

    /**
     * Return all defined instances of CobolFormatter in the project configuration.
     */
    public List getCobolFormatters() {
        // Formatters that report default settings are dropped, so a formatter left at its defaults
        // is not written to the file.
        List _cobolFormatters = new ArrayList();
        Iterator iter = cobolFormatters.iterator();
        while (iter.hasNext()) {
            CobolFormatter f = (CobolFormatter) iter.next();
            if (f.isNonDefault()) {
                _cobolFormatters.add(f);
            }
        }
        return _cobolFormatters;
    }

    /**
     * Return all defined instances of CobolIoDirective in the project configuration.
     */
    public List getCobolIoDirectives() {
        // Only directives that report isUsable are returned and saved.
        List _cobolIoDirectives = new ArrayList();
        Iterator iter = cobolIoDirectives.iterator();
        while (iter.hasNext()) {
            CobolIoDirective f = (CobolIoDirective) iter.next();
            if (f.isUsable()) {
              _cobolIoDirectives.add(f);
            }
        }
        return _cobolIoDirectives;
    }

    /**
     * Return all the defined instances of PageFormatter in the project configuration.
     */
    public List getPdfAppendedPageFormatters() {
        // Reads the pdfFormatters list and keeps the PageFormatter entries that report isValid.
        List _pdfAppendedPageFormatters = new ArrayList();
        Iterator iter = pdfFormatters.iterator();
        while (iter.hasNext()) {
            PageFormatter f = (PageFormatter) iter.next();
            if (f.isValid()) {
                _pdfAppendedPageFormatters.add(f);
            }
        }
        return _pdfAppendedPageFormatters;
    }

    /**
     * Return all the named variables in the project configuration, without duplicates.
     */
    public List getVariables() {
      // Unnamed variables are skipped and an entry equal to one already taken is dropped, so the
      // first of two equal variables is kept.
      List _variables = new ArrayList();
      Iterator iter = variables.iterator();
      while (iter.hasNext()) {
        Variable variable = (Variable) iter.next();
        if (!variable.hasName())
          continue;
        if (_variables.contains(variable))
          continue;
        _variables.add(variable);
      }
      return _variables;
    }

    /**
     * Builds a new name-to-value map from getVariables on each call; if two variables in that list
     * share a name, the later put wins.
     */
    public Map getVariableMap() {
      List view = getVariables();
      Map map = new HashMap(view.size());
      for (Iterator iter = view.iterator(); iter.hasNext();) {
        Variable v = (Variable) iter.next();
        map.put(v.getName(), v.getValue());
      }
      return map;
    }

    /**
     * Return the transaction.
     */
    public Transaction getTransaction() {
      // Returns the live transaction, which is the default one unless a Transaction section was
      // loaded.
      return transaction;
    }

    /**
     * Return all the defined XBRL contexts in the project configuration.
    */
    public List getXbrlContexts() {
        // Filters by isComplete; the raw list is what getContextIndex counts.
        List _xbrlContexts = new ArrayList();
        Iterator iter = xbrlContexts.iterator();
        while (iter.hasNext()) {
            XbrlContext f = (XbrlContext) iter.next();
            if (f.isComplete()) {
                _xbrlContexts.add(f);
            }
        }
        return _xbrlContexts;
    }

    /**
     * Filters by isComplete; findXbrlEntity searches only this filtered list.
     */
    public List getXbrlEntities() {
      List _xbrlEntities = new ArrayList();
      Iterator iter = xbrlEntities.iterator();
      while (iter.hasNext()) {
        XbrlEntity f = (XbrlEntity) iter.next();
        if (f.isComplete())
          _xbrlEntities.add(f);
      }
      return _xbrlEntities;
    }

    /**
     * Filters by isValid; findXbrlPeriod searches only this filtered list.
     */
    public List getXbrlPeriods() {
      List _xbrlPeriods = new ArrayList();
      Iterator iter = xbrlPeriods.iterator();
      while (iter.hasNext()) {
        XbrlPeriod f = (XbrlPeriod) iter.next();
        if (f.isValid())
          _xbrlPeriods.add(f);
      }
      return _xbrlPeriods;
    }

    /**
     * Keeps only entries reporting a scenario; findXbrlScenario searches this list.
     */
    public List getXbrlScenarios() {
      List _xbrlScenarios = new ArrayList();
      Iterator iter = xbrlScenarios.iterator();
      while (iter.hasNext()) {
        XbrlScenario f = (XbrlScenario) iter.next();
        if (f.hasScenario())
          _xbrlScenarios.add(f);
      }
      return _xbrlScenarios;
    }

    /**
     * Keeps only units with a unit id; getUnitIndex counts the raw list instead.
     */
    public List getXbrlUnits() {
      List _xbrlUnits = new ArrayList();
      Iterator iter = xbrlUnits.iterator();
      while (iter.hasNext()) {
        XbrlUnit f = (XbrlUnit) iter.next();
        if (f.hasUnitId())
          _xbrlUnits.add(f);
      }
      return _xbrlUnits;
    }

    /**
     * Returns the 1-based position of the first context whose id equals contextRef in the raw
     * list, or 0 when none matches. Example: contexts with ids c1, c2, c3 and contextRef "c2" give
     * 2. Incomplete contexts count toward the position because the unfiltered list is walked.
     */
    public int getContextIndex(String contextRef) {
        int index = 0;
        int count = 1;
        Iterator iter = xbrlContexts.iterator();
        while (iter.hasNext()) {
            XbrlContext context = (XbrlContext) iter.next();
            if (context.getContextId().equals(contextRef)) {
                index = count;
                break;
            }
            count++;
        }
        return index;
    }

  /**
   * Find the XbrlEntity that contains the specified contextId.
   * This method does no cross-referencing checks.
   */
  public XbrlEntity findXbrlEntity(String entityRef) {
    // Matches on getContextId and returns the first filtered entity that matches, or null.
    XbrlEntity entity = null;
    for (Iterator iter = getXbrlEntities().iterator(); iter.hasNext();) {
      XbrlEntity e = (XbrlEntity) iter.next();
      if (e.getContextId().equals(entityRef)) {
        entity = e;
        break;
      }
    }
    return entity;
  }

  /**
   * Find the XbrlPeriod that has the specified id.
   * This method does no cross-referencing checks.
   */
  public XbrlPeriod findXbrlPeriod(String periodRef) {
    // Matches on getId and returns the first valid period that matches, or null.
    XbrlPeriod period = null;
    for (Iterator iter = getXbrlPeriods().iterator(); iter.hasNext();) {
      XbrlPeriod p = (XbrlPeriod) iter.next();
      if (p.getId().equals(periodRef)) {
        period = p;
        break;
      }
    }
    return period;
  }

  /**
   * Find the XbrlScenario that has the specified name.
   * This method does no cross-referencing checks.
   */
  public XbrlScenario findXbrlScenario(String scenarioRef) {
    // Matches on getName and returns the first filtered scenario that matches, or null.
    XbrlScenario scenario = null;
    for (Iterator iter = getXbrlScenarios().iterator(); iter.hasNext();) {
      XbrlScenario s = (XbrlScenario) iter.next();
      if (s.getName().equals(scenarioRef)) {
        scenario = s;
        break;
      }
    }
    return scenario;
  }

    /**
     * Same scheme as getContextIndex, keyed on getUnitKey: units u1 and u2 with unitRef "u2" give
     * 2, and no match gives 0.
     */
    public int getUnitIndex(String unitRef) {
        int index = 0;
        int count = 1;
        Iterator iter = xbrlUnits.iterator();
        while (iter.hasNext()) {
            XbrlUnit unit = (XbrlUnit) iter.next();
            if (unit.getUnitKey().equals(unitRef)) {
                index = count;
                break;
            }
            count++;
        }
        return index;
    }

    //////////////////////////////////////////////////////////////////////
    // the following methods comprise the [Map] section
    //////////////////////////////////////////////////////////////////////

  /**
   * Returns the List of all the source-data subsections.
   */
  public List getSourceData() {
    // Returns the live list; additions here are what writeMap serializes as Source elements.
    return sourceData;
  }

  /**
   * Returns the List of all the target-data subsections.
   */
  public List getTargetData() {
    // Returns the live list, which must stay index-aligned with getTargetTreeRoots because
    // writeMap walks the two together.
    return targetData;
  }

  /**
   * Walks the raw target list and returns the first DataFormat whose name equals targetId, or
   * null.
   */
  public DataFormat findTargetData(String targetId) {
    for (Iterator iter = targetData.iterator(); iter.hasNext();) {
      DataFormat df = (DataFormat) iter.next();
      if (df.getName().equals(targetId)) {
        return df;
      }
    }
    return null;
  }

  /**
   * Returns the List of all the target-data nodes.
   */
  public List getTargetTreeRoots() {
    // Live list of dummy roots, one per target in targetData order; each dummy holds the
    // TargetNode tree of its mapping, if any.
    return targetTreeRoots;
  }

  /**
   * Returns all IDs in replace functions and lookup tables.
   */
  public Set getAllIds() {
      // Collects names from all raw replace functions and from every item of every raw lookup,
      // including entries the filtering getters would drop. The lookups' own ids are not added,
      // and the set removes repeated names.
      Set ids = new HashSet();
      Iterator iter = replaceFunctions.iterator();
      while (iter.hasNext()) {
          ReplaceFunction fr = (ReplaceFunction) iter.next();
          ids.add(fr.getName());
      }
      iter = jdbcLookups.iterator();
      while (iter.hasNext()) {
          JdbcLookup lt = (JdbcLookup) iter.next();
          Iterator iter1 = lt.items.iterator();
          while (iter1.hasNext()) {
              JdbcReplaceFunction function = (JdbcReplaceFunction) iter1.next();
              ids.add(function.getName());
          }
      }
      return ids;
  }

  //////////////////////////////////////////////////////////////////////
  // Auxiliary project persistence methods
  //////////////////////////////////////////////////////////////////////

    /**
     * Returns the path of this project's node in the tree.
     */
    public TreePath getTreePath() {
        return treePath;
    }

    public Date getLastModified() {
        return lastModified;
    }

    /**
     * Stores the tree position and modification date together; neither is part of the saved file.
     */
    public void setTreeState(TreePath treePath, Date lastModified) {
        this.treePath = treePath;
        this.lastModified = lastModified;
    }

    /**
     * Returns the base path for relative paths, or null for absolute paths.
     */
    public String getRelativeBase() {
        // Returns the project's full file path, not its directory, when relative paths are
        // enabled; this is null for an untitled project.
        return preference.isFilePathsRelative() ? filePath : null;
    }

    /**
     * Passes the value with getRelativeBase to GuiUtils.absolutePath; it is the reading
     * counterpart of addStringAttribute, which stores values through GuiUtils.relativePath.
     */
    public String toRelativePath(String value) {
        return GuiUtils.absolutePath(getRelativeBase(), value);
    }

  //////////////////////////////////////////////////////////////////////
  // Utility element and attribute reader/writer methods
  //////////////////////////////////////////////////////////////////////

    /**
     * Returns {String name, String value}.
     */
    public static String[] readNameValue(Element element) {
        // Reads both attributes in the current static namespace, so results depend on the
        // namespace set by the last parse or serialization.
        String name = XmlHelper.getAttribute(element, ATTR_NAME, xmlNamespace);
        String value = XmlHelper.getAttribute(element, ATTR_VALUE, xmlNamespace);
        return new String[] {name, value};
    }

    /**
     * Parse the given String value into a boolean.
     */
    public static boolean parseBoolean(String value) {
        // Boolean.valueOf gives true only for "true" in any letter case; null, "yes" or "1" give
        // false.
        return Boolean.valueOf(value).booleanValue();
    }

    /**
     * Parse the given String value into an int.
     */
    public static int parseInt(String value) {
        // Integer.valueOf throws NumberFormatException for null, blank or non-numeric text, for
        // example " 5" with a space.
        return Integer.valueOf(value).intValue();
    }

    /**
     * Double.valueOf accepts forms such as "1e3" and throws NumberFormatException on malformed
     * text; it is used for the XBRLScale attribute.
     */
    public static double parseDouble(String value) {
        return Double.valueOf(value).doubleValue();
    }

    /**
     * Create a new properties element.
     */
    public static Element createPropertiesElement(String name, String id) {
        // The id attribute is omitted when null, which matches parseDocument treating id as
        // optional.
        Element element = new Element(TAG_PROPERTIES, xmlNamespace);
        element.setAttribute(ATTR_NAME, name, xmlNamespace);
        if (id != null) {
            element.setAttribute(ATTR_ID, id, xmlNamespace);
        }
        return element;
    }

    /**
     * Adds a non-empty string attribute element. Does nothing if value is empty.
     */
    public static Element addAttribute(Element element, String name, String value) {
        // Empty values produce no element and return null.
        return addOptionalAttribute(element, name, value, false);
    }

    /**
     * Adds a string attribute element; an empty value is only added if include is set.
     */
    public static Element addOptionalAttribute(Element element, String name, String value, boolean include) {
        // Returns the created Attribute element or null when it was skipped, so callers can add
        // children to it. Example: ("indent", "", false) adds nothing and returns null, while
        // ("indent", "", true) adds an Attribute element with an empty value.
        Element attribute = null;
        if (include || value.length() > 0) {
            attribute = new Element(TAG_ATTRIBUTE, xmlNamespace);
            attribute.setAttribute(ATTR_NAME, name, xmlNamespace);
            attribute.setAttribute(ATTR_VALUE, value, xmlNamespace);
            element.addContent(attribute);
        }
        return attribute;
    }

    /**
     * Creates a boolean attribute.
     */
    public static void addBooleanAttribute(Element element, String name, boolean value) {
        // Always written, even for false, so a reader sees an explicit value rather than a missing
        // one.
        Element attribute = new Element(TAG_ATTRIBUTE, xmlNamespace);
        attribute.setAttribute(ATTR_NAME, name, xmlNamespace);
        attribute.setAttribute(ATTR_VALUE, String.valueOf(value), xmlNamespace);
        element.addContent(attribute);
    }

    /**
     * Creates an int attribute.
     */
    public static void addIntAttribute(Element element, String name, int value) {
        // Always written, including 0, in decimal form produced by String.valueOf.
        Element attribute = new Element(TAG_ATTRIBUTE, xmlNamespace);
        attribute.setAttribute(ATTR_NAME, name, xmlNamespace);
        attribute.setAttribute(ATTR_VALUE, String.valueOf(value), xmlNamespace);
        element.addContent(attribute);
    }

    /**
     * Creates a String attribute; relative to the project if supported.
     */
    public void addStringAttribute(Element element, String name, String value) {
        // Empty strings are skipped; other values are stored through GuiUtils.relativePath against
        // getRelativeBase, so they become relative only when the preference asks for it. This
        // needs the instance's preference, which is why it is not static.
        if (value.length() > 0) {
            Element attribute = new Element(TAG_ATTRIBUTE, xmlNamespace);
            attribute.setAttribute(ATTR_NAME, name, xmlNamespace);
            attribute.setAttribute(ATTR_VALUE, GuiUtils.relativePath(getRelativeBase(), value), xmlNamespace);
            element.addContent(attribute);
        }
    }

    /**
     * Expands a literal value possibly containing expressions defined by
     * using ${key} and the variable map defined by calling getVariables.
     */
    public String evaluate(String value) {
      // The variable map is rebuilt from the current variables on each call, so recent edits are
      // seen. If expansion throws for any reason, the original text is returned unchanged, so
      // callers receive a usable string either way; only null input yields null.
      if (value == null) {
        return null;
      }
      Map variableMap = getVariableMap();
      String s = null;
      try {
        s = new com.selverix.transform.template.Variable(value, variableMap).getValue();
      } catch (Exception ex) {
        s = value;
      }
      return s;
    }

    //////////////////////////////////////////////////////////////////////
    // static methods
    //////////////////////////////////////////////////////////////////////

    /**
     * Returns the table index corresponding to the given type attribute.
     */
    public static int getFormatIndex(String dataType) throws ResourceException {
      // Example: "CSV" gives 3 and "XBRL" gives 15. The comparison is case-sensitive, so "csv",
      // null or any unknown name throws projectInvalidFormat carrying the value; during parsing
      // that exception is wrapped as projectParsingError.
      int formatIndex;
      if (FORMAT_XML.equals(dataType)) {
        formatIndex = 0;
      } else if (FORMAT_JDBC.equals(dataType)) {
        formatIndex = 1;
      } else if (FORMAT_SQL.equals(dataType)) {
        formatIndex = 2;
      } else if (FORMAT_CSV.equals(dataType)) {
        formatIndex = 3;
      } else if (FORMAT_FLATTEXT.equals(dataType)) {
        formatIndex = 4;
      } else if (FORMAT_OBJECT.equals(dataType)) {
        formatIndex = 5;
      } else if (FORMAT_EDIX12.equals(dataType)) {
        formatIndex = 6;
      } else if (FORMAT_EDIHIPAA.equals(dataType)) {
        formatIndex = 7;
      } else if (FORMAT_EDIFACT.equals(dataType)) {
        formatIndex = 8;
      } else if (FORMAT_SWIFT.equals(dataType)) {
        formatIndex = 9;
      } else if (FORMAT_HL7.equals(dataType)) {
        formatIndex = 10;
      } else if (FORMAT_IDOC.equals(dataType)) {
        formatIndex = 11;
      } else if (FORMAT_PDF.equals(dataType)) {
        formatIndex = 12;
      } else if (FORMAT_COBOL.equals(dataType)) {
        formatIndex = 13;
      } else if (FORMAT_MULTIPLE_INPUTS.equals(dataType)) {
        formatIndex = 14;
      } else if (FORMAT_XBRL.equals(dataType)) {
        formatIndex = 15;
      } else {
        throw new ResourceException("projectInvalidFormat", new String[] {dataType});
      }
      return formatIndex;
    }

    /**
     * Returns null on success or a String describing parsing errors.
     */
    protected String parseDocument(Element root) throws ResourceException {

        // The namespace of the project file must be set before anything else is read
        xmlNamespace = root.getNamespace();

        // Only a namespace accepted by Template is used, and a rejected one aborts the
        // load before any section is read. The namespace lives in the static xmlNamespace, which
        // all ProjectModel instances share. It stays there until the next parse or serialization
        // replaces it.
        try {
          Template.isValidNamespace(xmlNamespace);
        } catch (TemplateException e) {
          throw new ResourceException("errorProjectNamespace");
        }
        // Template keeps its own copy of the namespace, which Configure and the expression parsing
        // used below read as well.
        Template.setTemplateNamespace(xmlNamespace);
        // Collects expression-parse messages from target mappings; a non-empty buffer becomes the
        // returned string instead of an exception, so a project with bad expressions still loads.
        StringBuffer error = new StringBuffer();
        // Every exception raised in this block, including the ResourceExceptions thrown for a bad
        // format or too many mapping elements, reaches the catch below and is rethrown as
        // projectParsingError with the original as cause.
        try {
            // read out global attributes of the Template
            version = XmlHelper.getAttribute(root, ATTR_VERSION, xmlNamespace);
            build = XmlHelper.getAttribute(root, ATTR_BUILD, xmlNamespace);
            jvmVersionValue = XmlHelper.getAttribute(root, ATTR_JVM_VERSION, xmlNamespace);

            // read out configuration section
            Element config = root.getChild(TAG_CONFIGURATION, xmlNamespace);
            if (config != null) {

	            // The section is also parsed by the template layer's Configure; any failure there
	            // aborts the whole load.
	            Configure configure = new Configure(null);
	            configure.parseConfig(config);

		        // the variables are read in a first pass, before the other sections
		        List list = config.getChildren(TAG_PROPERTIES, xmlNamespace);
		        Iterator iter = list.iterator();
		        while (iter.hasNext()) {
		            Element properties = (Element) iter.next();

		            String name = XmlHelper.getAttribute(properties, ATTR_NAME, xmlNamespace);

		            List attributes = properties.getChildren(TAG_ATTRIBUTE, xmlNamespace);

	   	            if (TAG_VARIABLES.equals(name)) {

						// Variables from every Variables section are appended to the same list, so
						// the map below always covers all sections read so far.
						variables.addAll(Variable.fromAttributes(this, attributes));

						// make the variables known to the expression parser before the other sections are read
						Map vars = new HashMap();
						for (int i = 0; i < variables.size(); i++) {
							Variable var = (Variable) variables.get(i);
							vars.put(var.getName(), var.getValue());
						}

						// ExpUtil holds the variables statically, so the project parsed
						// last decides them. With several Variables sections, the map is rebuilt
						// from all variables read so far. Later sections therefore add to earlier
						// ones, and a repeated name keeps the later value.
						ExpUtil.setVarMap(vars);
					}
		        }

		        // Second pass over the same Properties elements; Variables sections match no
		        // branch here. Preference, Log and Transaction are assigned, so a later section of
		        // one of these replaces an earlier one, while every other type is appended in
		        // document order. Unknown section names are skipped.
		        list = config.getChildren(TAG_PROPERTIES, xmlNamespace);
		        iter = list.iterator();
		        while (iter.hasNext()) {
		            Element properties = (Element) iter.next();

		            String name = XmlHelper.getAttribute(properties, ATTR_NAME, xmlNamespace);
		            String id = XmlHelper.getAttribute(properties, ATTR_ID, xmlNamespace);

		            List attributes = properties.getChildren(TAG_ATTRIBUTE, xmlNamespace);

		            if (TAG_PREFERENCE.equals(name)) {
		                preference = Preference.load(this, attributes);
		            } else if (TAG_LOG.equals(name)) {
		                log = LogConfig.load(this, attributes);
		            } else if (TAG_CUSTOM_FUNCTION.equals(name)) {
		                customFunctions.add(CustomFunction.load(this, id, attributes));
		            } else if (TAG_XML_FORMATTER.equals(name)) {
		                xmlFormatters.add(XmlFormatter.fromElement(this, id, attributes));
		            } else if (TAG_PROCESSING_INSTRUCTION.equals(name)) {
		                processingInstructions.add(ProcessingInstructionDef.parse(this, id, attributes));
		            } else if (TAG_EDI_FORMATTER.equals(name)) {
		                ediFormatters.add(EDIFormatter.load(this, id, attributes));
		            } else if (TAG_COBOL_FORMATTER.equals(name)) {
		                cobolFormatters.add(CobolFormatter.load(this, id, attributes));
		            } else if (TAG_COBOL_IO_DIRECTIVE.equals(name)) {
		                cobolIoDirectives.add(CobolIoDirective.fromAttributes(this, id, attributes));
		            } else if (TAG_PDF_APPENDED_PAGE_FORMATTER.equals(name)) {
		                pdfFormatters.add(PageFormatter.fromAttributes(this, id, attributes));
		            } else if (TAG_REPLACE_FUNCTION.equals(name)) {
		                replaceFunctions.add(ReplaceFunction.fromElement(this, id, attributes, properties));
		            } else if (TAG_DB_CONNECTOR.equals(name)) {
		                jdbcConnections.add(DbConnection.fromXml(this, id, attributes));
		            } else if (TAG_JDBC_LOOKUP_TABLE.equals(name)) {
		                // A lookup with this id may already exist, as a placeholder made for a
		                // JDBCReplaceFunction that came earlier in the file. In that case only its
		                // connector and query are copied in, so the items already attached stay.
		                // Example: a JDBCReplaceFunction with cache "L1" followed by a
		                // JDBCLookupTable with id "L1" leaves one lookup L1 holding the item plus
		                // the table's query.
		                JdbcLookup lt1 = JdbcLookup.fromAttributes(this, id, attributes);
		                Iterator iter1 = jdbcLookups.iterator();
		                boolean found = false;
		                while (iter1.hasNext()) {
		                    JdbcLookup lt = (JdbcLookup) iter1.next();
		                    if (lt.getId().equals(id)) {
		                        lt.setDbConnector(lt1.getDbConnector());
		                        lt.setQuery(lt1.getQuery());
		                        found = true;
		                        break;
		                    }
		                }
		                if (!found) {
		                    jdbcLookups.add(lt1);
		                }
		            } else if (TAG_JDBC_REPLACE_FUNCTION.equals(name)) {
		                // The item is attached to the lookup whose id equals its cache reference,
		                // and a placeholder lookup with that id is created when none exists yet.
		                // An item without a cache reference is not attached to any lookup.
		                JdbcReplaceFunction item = JdbcReplaceFunction.fromElement(this, id, attributes);
		                String ref = item.getCache();
		                if (ref != null) {
		                boolean found = false;
		                Iterator iter1 = jdbcLookups.iterator();
		                while (iter1.hasNext()) {
		                    JdbcLookup lt = (JdbcLookup) iter1.next();
		                    if (ref.equals(lt.getId())) {
		                        lt.items.add(item);
		                        found = true;
		                        break;
		                    }
		                }
		                if (!found) {
		                    JdbcLookup lt = new JdbcLookup(this, ref);
		                    lt.items.add(item);
		                    jdbcLookups.add(lt);
		                }
		                }
		            } else if (TAG_TRANSACTION.equals(name)) {
		                transaction = Transaction.load(this, attributes);
		            } else if ("XBRLContext".equals(name)) {
		                xbrlContexts.add(XbrlContext.fromXml(this, id, attributes));
		            } else if ("XBRLEntity".equals(name)) {
		                xbrlEntities.add(XbrlEntity.fromAttributes(this, id, attributes));
		            } else if ("XBRLPeriod".equals(name)) {
		                xbrlPeriods.add(XbrlPeriod.fromAttributes(this, id, attributes));
		            } else if ("XBRLScenario".equals(name)) {
		                xbrlScenarios.add(XbrlScenario.parse(this, id, attributes));
		            } else if ("XBRLUnit".equals(name)) {
		                xbrlUnits.add(XbrlUnit.fromAttributes(this, id, attributes));
		            } //else ignored
		            
		        }
            }

            // read out map sections; there are again subsections for input and output
            Element map = root.getChild(TAG_MAP, xmlNamespace);
            // A file without a Map element loads with empty source and target lists.
            if (map != null) {

                // read out input subsections
                List list = map.getChildren(TAG_SOURCE, xmlNamespace);

                Iterator iter = list.iterator();
                while (iter.hasNext()) {
                    Element source = (Element) iter.next();

                    String id = XmlHelper.getAttribute(source, ATTR_ID, xmlNamespace);

                    String format = XmlHelper.getAttribute(source, ATTR_FORMAT, xmlNamespace);

                    List attributes = source.getChildren(TAG_ATTRIBUTE, xmlNamespace);

                    Element subinputs = source.getChild(TAG_SUBINPUTS, xmlNamespace);

                    // getFormatIndex is called before the DataFormat exists, so an unknown format
                    // aborts the load before anything for this source is added.
                    DataFormat data = DataFormat.load(this, id, getFormatIndex(format), attributes, subinputs);

                    sourceData.add(data);

                    // JDOM returns a live child list, so these removals also detach the elements
                    // from the parsed document; what remains are the structure elements.
                    List structures = source.getChildren();
                    if (subinputs != null) {
                        structures.remove(subinputs);
                    }
                    structures.removeAll(attributes);
                    // More than one structure element is rejected, exactly one becomes the
                    // format's tree, and none leaves the DataFormat without a tree.
                    if (structures.size() > 1) {
                        throw new ResourceException("projectInvalidMappings", new String[] {id});
                    }

                    // parse the TABLE-like structure of the input
                    if (structures.size() == 1) {
                        data.getFormatData().setTree((Element) structures.get(0));
                    }
                }

                // read out output subsections
                list = map.getChildren(TAG_TARGET, xmlNamespace);
                iter = list.iterator();

                while (iter.hasNext()) {
                    Element target = (Element) iter.next();

                    String id = XmlHelper.getAttribute(target, ATTR_ID, xmlNamespace);

                    String format = XmlHelper.getAttribute(target, ATTR_FORMAT, xmlNamespace);

                    List attributes = target.getChildren(TAG_ATTRIBUTE, xmlNamespace);

                    Element appendedNodes = target.getChild(TAG_APPENDED_NODES, xmlNamespace);

                    // Same scheme as sources, with AppendedNodes in place of Subinputs.
                    DataFormat data = DataFormat.load(this, id, getFormatIndex(format), attributes, appendedNodes);

                    targetData.add(data);

                    List mappingRules = target.getChildren();
                    if (appendedNodes != null) {
                        mappingRules.remove(appendedNodes);
                    }
                    // After removing AppendedNodes and the Attribute elements, at most one mapping
                    // rule may remain.
                    mappingRules.removeAll(attributes);
                    if (mappingRules.size() > 1) {
                        throw new ResourceException("projectInvalidMappings", new String[] {id});
                    }

                    // parse the TABLE-like structure of the output
                    Element mappingRule = null;
                    if (mappingRules.size() == 1) {
                        mappingRule = (Element) mappingRules.get(0);
                    }

                    // A dummy root is added for every target, even one without a mapping rule, so
                    // targetTreeRoots stays index-aligned with targetData.
                    DefaultMutableTreeNode dummy = new DefaultMutableTreeNode();
                    targetTreeRoots.add(dummy);
                    if (mappingRule != null) {

                      boolean parseTable = false;
                      boolean useTable = false;

                      // JDBC, SQL and CSV targets hold a table-like rule read by parseSqlTemplate;
                      // useTable comes from the JDBC or SQL settings and stays false for CSV, so a
                      // CSV query text is never marked INSERT or UPDATE.
                      if (FORMAT_JDBC.equals(format)) {
                        parseTable = true;
                        useTable = data.getJdbcFormat().isUseTable();
                      } else if (FORMAT_SQL.equals(format)) {
                        parseTable = true;
                        useTable = data.getSqlFormat().isUseTable();
                      } else if (FORMAT_CSV.equals(format)) {
                        parseTable = true;
                      }

                      Object mappingObject;
                      if (parseTable) {
                          mappingObject = parseSqlTemplate(mappingRule, useTable, error);
                      } else {
                          mappingObject = parseMappingNode(null, mappingRule, error);
                      }

  			          // The parsed tree is converted into GUI TargetNodes under the dummy root,
  			          // and attachTarget then links that root with the target's DataFormat.
  			          TargetNode rootNode = TargetNode.readNode((MagicElement) mappingObject);
  			          dummy.add(rootNode);

                      MappingTree.attachTarget(data, dummy);
                    }
                }
            }
        } catch (Exception ex) {
            throw new ResourceException("projectParsingError", ex);
        }
        // Null signals a clean parse; otherwise the newline-joined messages are returned.
        if (error.length() == 0) {
            return null;
        } else {
            return error.toString();
        }
    }

  /**
   * Serializes the whole project as a JDOM element.
   * 
   * @return The generated JDOM element.
   */
  public Element toElement() throws TransformException {
    // Serializes all targets without the save flag, so version, build and JVM version read from
    // the file are kept.
    return this.toElementFor(null);
  }

  /**
   * Serialize the mapping of the indicated target data as a JDOM element. If targetID is null, then serialize all
   * the mappings of the project, the same way as <code>toElement()</code> would do.
   */
  public Element toElementFor(String targetID) throws TransformException {
    // Same as toElementWith with save false; writeMap uses targetID to pick the one target
    // written.
    return this.toElementWith(targetID, false);
  }

  /**
   * Serializes this ProjectModel instance as a JDOM element.
   * @param save <code>true</code> when the project is being saved; the current version, build and JVM version
   * are then written.<br>
   * @return The generated JDOM element.<br>
   */
  public Element toElementWith(String targetID, boolean save) throws TransformException {
    // The namespace comes from Template's current one and overwrites the static xmlNamespace,
    // which every instance and every static reader and writer here uses from then on.
    xmlNamespace = Template.getCurrentNamespace();
    Template.setTemplateNamespace(xmlNamespace);

    Element root = new Element(TAG_TEMPLATE, xmlNamespace);

    // Set some attributes, used by the compiler
    if (save || version == null)
      version = ProjectModel.VERSION_VALUE;
    if (save || build == null)
      build = ProjectModel.BUILD_VALUE;
    if(save || jvmVersionValue == null)
      jvmVersionValue = ProjectModel.JVM_VERSION;

    root.setAttribute(ProjectModel.ATTR_VERSION, (save ? VERSION_VALUE : version), xmlNamespace);
    root.setAttribute(ProjectModel.ATTR_BUILD, (save ? BUILD_VALUE : build), xmlNamespace);
    root.setAttribute(ProjectModel.ATTR_JVM_VERSION, (save ? JVM_VERSION : jvmVersionValue), xmlNamespace);

    // Map is written before Configuration, so it comes first in the file; writeMap also brings the
    // target trees up to date while writing.
    this.writeMap(root, targetID);
    this.writeConfiguration(root);
    return root;
  }

  /**
   * Create the TAG_MAP portion of the JDOM output document.
   * 
   * @param root
   *          The output JDOM document.
   * @param targetID
   *          The id of the targetData to include (or null for all).
   */
  protected void writeMap(Element root, String targetID) throws TransformException {
    // the Map root tag
    Element map = new Element(TAG_MAP, xmlNamespace);
    root.addContent(map);

    // update mapping tree before building target right side
    if (mappingView != null) {
      // Descriptions from the source view are pushed into the mapping tree before any target is
      // built.
      mappingView.applyDescriptions();
    }

    // create source
    List list = this.getSourceData();
    Iterator iter = list.iterator();
    while (iter.hasNext()) {
      DataFormat item = (DataFormat) iter.next();
      // Every source is written, even when only one target is requested.
      Element source = item.toElement(true, false);
      map.addContent(source);
    }

    // create target
    list = this.getTargetData();
    iter = list.iterator();
    List _list = this.getTargetTreeRoots();
    Iterator _iter = _list.iterator();
    // Walks targets and their dummy roots in step and stops at the shorter list, which is why the
    // two lists must stay aligned.
    while (iter.hasNext() && _iter.hasNext()) {
      DataFormat item = (DataFormat) iter.next();
      DefaultMutableTreeNode dummy = (DefaultMutableTreeNode) _iter.next();
      // updateTarget runs for every target, including those skipped by the targetID filter below.
      MappingTree.updateTarget(this, item, dummy);
      // continue, if we are only saving a particular target
      if (targetID != null && !targetID.equals(item.getName())) {
        continue;
      }
      Element target = item.toElement(false, false);

      for (Enumeration children = dummy.children(); children.hasMoreElements();) {
        TargetNode targetNode = (TargetNode) children.nextElement();
        Element child = null;
        switch (item.getFormat()) {
        // A table-mode JDBC target gets a generated statement: the table name is the node's name,
        // the columns are its children, and the function properties' getTableName value decides
        // the kind. Null or "INSERT" in any letter case gives an insert query; anything else gives
        // an update query keyed by getWhereKeys. Example: table ORDERS with columns ID and QTY and
        // a value of "UPDATE" yields buildUpdateQuery("ORDERS", {ID, QTY}, whereKeys). Outside
        // table mode the stored query is used.
        case DataFormat.FORMAT_JDBC: {
          child = new Element("Query", xmlNamespace); //$NON-NLS-1$
          JdbcSource dataJDBC = item.getJdbcFormat();
          String sqlStatement = null;
          if (dataJDBC.isUseTable()) {
            String tableName = targetNode.getName();
            ElementProperties properties = ((MappingNode) targetNode.getUserObject()).getOrCreateFunction();
            String query = properties.getTableName();
            String[] columns = getColumnNames(targetNode);
            if (query == null || query.equalsIgnoreCase("INSERT")) {
              sqlStatement = SQLHelper.buildInsertQuery(tableName, columns);
            } else {
              String[] whereColumns = getWhereKeys(targetNode);
              sqlStatement = SQLHelper.buildUpdateQuery(tableName, columns, whereColumns);
            }
          } else {
            sqlStatement = dataJDBC.getQuery();
          }
          // The statement is stored as CDATA before the columns, which is the order
          // parseSqlTemplate reads back.
          child.addContent(new CDATA(sqlStatement));
          child = targetNode.appendColumns(child, true);
          break;
        }
        // Same construction as the JDBC case, but the settings come from the SQL format's
        // DatabaseSource.
        case DataFormat.FORMAT_SQL: {
          child = new Element("Query", xmlNamespace);
          DatabaseSource dataSQL = item.getSqlFormat();
          String sql = null;
          if (dataSQL.isUseTable()) {
            String tableName = targetNode.getName();
            ElementProperties properties = ((MappingNode) targetNode.getUserObject()).getOrCreateFunction();
            String query = properties.getTableName();
            String[] columns = getColumnNames(targetNode);
            if (query == null || query.equalsIgnoreCase("INSERT")) {
              sql = SQLHelper.buildInsertQuery(tableName, columns);
            } else {
              String[] whereColumns = getWhereKeys(targetNode);
              sql = SQLHelper.buildUpdateQuery(tableName, columns, whereColumns);
            }
          } else {
            sql = dataSQL.getQuery();
          }
          child.addContent(new CDATA(sql));
          child = targetNode.appendColumns(child, true);
          break;
        }
        // CSV targets are written as a Table of columns without any query text, with appendColumns
        // called with false instead of true.
        case DataFormat.FORMAT_CSV: {
          child = new Element("Table", xmlNamespace);
          child = targetNode.appendColumns(child, false);
          break;
        }
        default:
          // All other formats serialize the node tree through TargetNode itself.
          child = targetNode.toElement();
          break;
        }
        target.addContent(child);
      }

      map.addContent(target);
    }
  }

  /**
   * Create the TAG_CONFIGURATION portion of the JDOM output document.
   * 
   * @param root
   *          The output JDOM document.
   */
  protected void writeConfiguration(Element root) {
    // Write the Configuration element
    Element config = new Element(TAG_CONFIGURATION, xmlNamespace);
    root.addContent(config);

    // Preference is always written, first in the section; the log follows only when it was
    // modified from its defaults.
    config.addContent(preference.toXml());

    // log configuration
    if (log.isModified()) {
      config.addContent(log.toXml());
    }

    // Custom functions and the sections after them come from the filtering getters, so entries
    // rejected by a type's own check are dropped from the saved file while staying in memory.
    List list = getCustomFunctions();
    Iterator iter = list.iterator();
    while (iter.hasNext()) {
      CustomFunction item = (CustomFunction) iter.next();
      Element customFunction = item.toElement();
      config.addContent(customFunction);
    }

    List variableList = getVariables();
    if (variableList.size() > 0) {
      // All variables go into one element, and the element is omitted when there are none.
      config.addContent(Variable.toElement(variableList));
    }

    list = getReplaceFunctions();
    iter = list.iterator();
    while (iter.hasNext()) {
      ReplaceFunction item = (ReplaceFunction) iter.next();
      config.addContent(item.toElement());
    }

    list = getXmlFormatters();
    iter = list.iterator();
    while (iter.hasNext()) {
      XmlFormatter item = (XmlFormatter) iter.next();
      config.addContent(item.toElement());
    }

    list = getProcessingInstructions(); //Add the Processing Instructions to the Configuration
    iter = list.iterator();
    while (iter.hasNext()) {
      ProcessingInstructionDef item = (ProcessingInstructionDef) iter.next();
      config.addContent(item.toElement());
    }

    list = getEdiFormatters();
    iter = list.iterator();
    while (iter.hasNext()) {
      EDIFormatter item = (EDIFormatter) iter.next();
      config.addContent(item.toElement());
    }

    list = getCobolFormatters();
    iter = list.iterator();
    while (iter.hasNext()) {
      CobolFormatter item = (CobolFormatter) iter.next();
      config.addContent(item.toXml());
    }

    //Add the Cobol IO Directive to the Configuration
    list = getCobolIoDirectives();
    iter = list.iterator();
    while (iter.hasNext()) {
      CobolIoDirective item = (CobolIoDirective) iter.next();
      config.addContent(item.toElement());
    }

    //Add the Appended Page definitions to the Configuration
    list = getPdfAppendedPageFormatters();
    iter = list.iterator();
    while (iter.hasNext()) {
      PageFormatter item = (PageFormatter) iter.next();
      config.addContent(item.toElement());
    }

    // database connectors
    list = getJdbcConnections();
    iter = list.iterator();
    while (iter.hasNext()) {
      DbConnection item = (DbConnection) iter.next();
      config.addContent(item.toXml());
    }
    
    // database lookup tables
    list = getJdbcLookups();
    iter = list.iterator();
    while (iter.hasNext()) {
      JdbcLookup item = (JdbcLookup) iter.next();
      // Each lookup writes its own element, and writeTo then adds further content directly to
      // config after it.
      config.addContent(item.toElement());
      item.writeTo(config);
    }

    // add transaction configuration
    if (transaction.hasRecords()) {
      config.addContent(transaction.toElement());
    }

    //add xbrl configuration
    iter = getXbrlContexts().iterator();
    while (iter.hasNext()) {
      XbrlContext context = (XbrlContext) iter.next();
      config.addContent(context.toXml());
    }

    iter = getXbrlEntities().iterator();
    while (iter.hasNext()) {
      XbrlEntity entity = (XbrlEntity) iter.next();
      config.addContent(entity.toElement());
    }

    iter = getXbrlPeriods().iterator();
    while (iter.hasNext()) {
      XbrlPeriod period = (XbrlPeriod) iter.next();
      config.addContent(period.toElement());
    }

    iter = getXbrlScenarios().iterator();
    while (iter.hasNext()) {
      XbrlScenario scenario = (XbrlScenario) iter.next();
      config.addContent(scenario.toElement());
    }

    iter = getXbrlUnits().iterator();
    while (iter.hasNext()) {
      XbrlUnit unit = (XbrlUnit) iter.next();
      config.addContent(unit.toElement());
    }

  }

  //////////////////////////////////////////////////////////
  // readers for the mapping rules of a target
  //////////////////////////////////////////////////////////

  /**
   * This is a recursive method using Document Order.
   */
  protected static MagicElement parseMappingNode(MagicElement magicParent, Element el, StringBuffer error)
      throws Exception {

      // Builds the MagicElement tree for one output element. error gathers expression failures
      // instead of aborting.
      MagicElement node = new MagicElement(el.getName());
    // the root node of the mapping has no parent, and it never gets added to the children
    if (magicParent != null) {
      // The node is attached before its own content is read, so siblings end up in document order.
      magicParent.addMagicContent(node);
    }

    // The element's own namespace is copied, then its extra namespace declarations, so the output
    // element keeps its prefixes.
    Namespace ns = el.getNamespace();
    if (ns != null) {
      node.setNamespace(ns);
    }

    // declare the additional namespaces
    List addNS = el.getAdditionalNamespaces();
    int count = 0;
    if (addNS != null && (count = addNS.size()) > 0) {
      for (int i = 0; i < count; i++) {
        node.addNamespaceDeclaration((Namespace) addNS.get(i));
      }
    }

    // Recognized attribute names are matched ignoring case and go into the node's properties;
    // label is copied to the node as a project-namespace attribute, and any other attribute is not
    // carried over.
    List attrs = el.getAttributes();

    MagicProperties properties = new MagicProperties();
    Iterator attrIter = attrs.iterator();
    while (attrIter.hasNext()) {
        Attribute att = (Attribute) attrIter.next();
        String name = att.getName();
        String value = att.getValue();

        if (ATTR_MATCH.equalsIgnoreCase(name)) {
            properties.setMatchString(value);
        } else if ("sortKeys".equalsIgnoreCase(name)) {
            // Lists are split on commas, so sortKeys="a,b" becomes the two keys a and b;
            // uniqueKeys and aggKeys below follow the same rule.
            String[] sortKeys = XmlHelper.split(value, ",");
            List sortKeysString = new ArrayList();
            for (int i = 0; i < sortKeys.length; i++) {
                sortKeysString.add(sortKeys[i]);
            }
            properties.setSortKeysString(sortKeysString);
        } else if ("sortType".equalsIgnoreCase(name)) {
            properties.setSortType(value);
        } else if ("uniqueKeys".equalsIgnoreCase(name)) {
            String[] uniqueKeys = XmlHelper.split(value, ",");
            List uniqueKeysString = new ArrayList();
            for (int i = 0; i < uniqueKeys.length; i++) {
                uniqueKeysString.add(uniqueKeys[i]);
            }
            properties.setUniqueKeysString(uniqueKeysString);
        } else if ("loop".equalsIgnoreCase(name)) {
            properties.setLoop(value);
        } else if ("aggKeys".equalsIgnoreCase(name)) {
            String[] aggKeys = XmlHelper.split(value, ",");
            List aggKeysString = new ArrayList();
            for (int i = 0; i < aggKeys.length; i++) {
                aggKeysString.add(aggKeys[i]);
            }
            properties.setAggKeysString(aggKeysString);
        } else if ("filter".equalsIgnoreCase(name)) {
            properties.setFilter(value);
        } else if ("visible".equalsIgnoreCase(name)) {
            properties.setVisible(value);
        } else if ("eliminate".equalsIgnoreCase(name)) {
            properties.setEliminate(value);
        } else if (ATTR_STATIC_FIELD.equalsIgnoreCase(name)) {
            properties.setStaticField(parseBoolean(value));
        } else if ("XBRLContext".equalsIgnoreCase(name)) {
            properties.setContextRef(value);
        } else if ("XBRLUnit".equalsIgnoreCase(name)) {
            properties.setUnitRef(value);
        } else if ("XBRLDecimal".equalsIgnoreCase(name)) {
            properties.setDecimal(value);
        } else if ("XBRLScale".equalsIgnoreCase(name)) {
            // A malformed XBRLScale throws from parseDouble, which ends the whole parse rather
            // than being collected in error.
            properties.setScale(parseDouble(value));
        } else if (ATTR_LABEL.equalsIgnoreCase(name)) {
            node.setAttribute(ATTR_LABEL, value, xmlNamespace);
        }
    }
    node.setProperties(properties);

    // if this node has a value (must be a leaf)
    String constant = el.getText();
    // Non-blank text makes the node a leaf holding that text as a constant; its children are then
    // not read at all. Whitespace-only text, as in indented markup, counts as blank, so children
    // are parsed.
    if (constant != null && constant.trim().length() > 0) {
      Field source = new Field(null, constant);
      node.setField(source);
    } else { // parse this node's children
      List children = el.getChildren();
      for (int i = 0; i < children.size(); i++) {
        Element child = (Element)children.get(i);
        // Children in the project namespace are instructions for this node; children in any other
        // namespace are output elements and are parsed recursively. A project-namespace child with
        // an unrecognized name adds nothing.
        if (xmlNamespace.equals(child.getNamespace())) {

            if (TAG_ATTRIBUTE.equalsIgnoreCase(child.getName())) {
                String name = XmlHelper.getAttribute(child, ATTR_NAME, xmlNamespace);

                String filter = XmlHelper.getAttribute(child, "filter", xmlNamespace);

                // With a namespace URI, a prefix is split off at the first colon: name "xsi:type"
                // gives prefix xsi and local name type; with no colon the prefix stays null.
                String uri = XmlHelper.getAttribute(child, "namespace", xmlNamespace);
                String prefix = null;
                Namespace attNS = null;
                if (uri != null) {
                    int index = name.indexOf(":");
                    if (index >= 0) {
                        prefix = name.substring(0, index);
                        name = name.substring(index + 1);
                    }
                    attNS = Namespace.getNamespace(prefix, uri);
                }

                Element valueOf = child.getChild(TAG_VALUE_OF, xmlNamespace);
                Field source = null;
                // Without a value-of child the attribute's text becomes a constant, which may be
                // empty.
                if (valueOf == null) {
                    String constantAttr = child.getText();
                    source = new Field(null, constantAttr);
                } else {
                    String value = XmlHelper.getAttribute(valueOf, ATTR_SELECT, xmlNamespace);
                    // On a bad expression evaluateValue returns null and records the message, so
                    // the attribute is still added with no source.
                    source = evaluateValue(value, error, valueOf);
                }

                MagicAttribute ma = new MagicAttribute(name, source);
                // A non-empty filter gets its own properties object on the attribute; attributes
                // without one keep none.
                if (filter != null && filter.length() > 0) {
                    MagicProperties attProperties = new MagicProperties();
                    attProperties.setFilter(filter);
                    ma.setProperties(attProperties);
                }

                if (attNS != null) {
                    ma.setNamespace(attNS);
                }
                node.setAttribute(ma);
            } else if ("comment".equalsIgnoreCase(child.getName())) {
                String value = XmlHelper.getAttribute(child, ATTR_SELECT, xmlNamespace);
                Field source = evaluateValue(value, error, child);
                // comment, cdata and content children each become a child MagicElement whose
                // source is the select expression and whose node type tells them apart.
                MagicElement comment = new MagicElement("comment", source);
                comment.setNodeType(2);
                node.addMagicContent(comment);
            } else if ("cdata".equalsIgnoreCase(child.getName())) {
                String value = XmlHelper.getAttribute(child, ATTR_SELECT, xmlNamespace);
                Field source = evaluateValue(value, error, child);
                MagicElement cdata = new MagicElement("cdata", source);
                cdata.setNodeType(4);
                node.addMagicContent(cdata);
            } else if ("content".equalsIgnoreCase(child.getName())) {
                String value = XmlHelper.getAttribute(child, ATTR_SELECT, xmlNamespace);
                Field source = evaluateValue(value, error, child);
                MagicElement content = new MagicElement("content", source);
                content.setNodeType(3);
                node.addMagicContent(content);
            } else if (TAG_VALUE_OF.equalsIgnoreCase(child.getName())) {
                // COPYLEVEL is FALSE in this case
                String value = XmlHelper.getAttribute(child, ATTR_SELECT, xmlNamespace);
                Field source = evaluateValue(value, error, child);
                // value-of sets the node's source without copy semantics, while copy-of below also
                // sets node mode. A later value-of or copy-of child replaces the source set by an
                // earlier one.
                node.setField(source);
            } else if (TAG_COPY_OF.equalsIgnoreCase(child.getName())) {
                // COPYLEVEL is TRUE in this case
                String value = XmlHelper.getAttribute(child, ATTR_SELECT, xmlNamespace);
                Field source = evaluateValue(value, error, child);
                node.setField(source);
                node.setNodeMode(true);
            }
        } else {
            // Recursion passes the same error buffer down, so messages from every depth collect in
            // one place.
            parseMappingNode(node, child, error);
        }
      }
    }

    return node;
  }

    /**
     * Parses the select expression in the context of its element. On failure it appends the
     * wrapped message, separated by a newline from any earlier one, and returns null so parsing
     * can go on; two bad expressions give "message1\nmessage2".
     */
    protected static Field evaluateValue(String value, StringBuffer error, Element element) {
        Field source = null;
        try {
            source = ExpUtil.parseExpression(value, element);
        } catch (Exception ex) {
            if (error.length() > 0) {
                error.append("\n");
            }
            error.append(GuiUtils.wrapMessage(ExceptionHelper.getExceptionMessage(ex)));
        }
        return source;
    }

    /**
     * Reads a table-like target rule into a MagicTable named by its name attribute; match,
     * whereKeys and filter are the only attributes recognized. CDATA content marks the query kind
     * in table mode, each child element becomes a column, and other content such as whitespace is
     * skipped.
     */
    protected static MagicTable parseSqlTemplate(Element el, boolean useTable, StringBuffer error) throws Exception {
        MagicTable root = new MagicTable(XmlHelper.getAttribute(el, ATTR_NAME, xmlNamespace));

        List attrs = el.getAttributes();
        MagicProperties properties = new MagicProperties();

        Iterator attrIter = attrs.iterator();
        while (attrIter.hasNext()) {
            Attribute att = (Attribute) attrIter.next();
            String name = att.getName();
            String value = att.getValue();

            if (ATTR_MATCH.equalsIgnoreCase(name)) {
                properties.setMatchString(value);
            } else if ("whereKeys".equalsIgnoreCase(name)) {
                // whereKeys is split on commas like the list attributes in parseMappingNode.
                String[] whereKeys = XmlHelper.split(value, ",");
                List whereKeysString = new ArrayList();
                for (int i = 0; i < whereKeys.length; i++) {
                    whereKeysString.add(whereKeys[i]);
                }
                properties.setWhereKeysString(whereKeysString);
            } else if ("filter".equalsIgnoreCase(name)) {
                properties.setFilter(value);
            }
        }
        root.setProperties(properties);

        List ch = el.getContent();
        Iterator contentIter = ch.iterator();
        while (contentIter.hasNext()) {
            Object item = contentIter.next();
            if (item instanceof CDATA) {
                CDATA cdata = (CDATA) item;
                String query = cdata.getText();
                // Only in table mode is the query kind recorded: any occurrence of "INSERT" marks
                // INSERT and everything else UPDATE. The check is case-sensitive, so "insert into
                // t" is marked UPDATE.
                if (useTable) {
                    if (query.indexOf("INSERT") != -1) {
                        properties.setQuery("INSERT");
                    } else {
                        properties.setQuery("UPDATE");
                    }
                }
            } else if (item instanceof Element) {
                Element child = (Element) item;
                // Column name, type, filter and staticField come from the child's attributes;
                // staticField is true only for "true" in any letter case.
                MagicElement column = new MagicElement(XmlHelper.getAttribute(child, ATTR_NAME, xmlNamespace));

                String dataType = XmlHelper.getAttribute(child, "type", xmlNamespace);

                String filter = XmlHelper.getAttribute(child, "filter", xmlNamespace);

                String staticField = XmlHelper.getAttribute(child, ATTR_STATIC_FIELD, xmlNamespace);

                MagicProperties childProperties = new MagicProperties();
                childProperties.setDataType(dataType);
                childProperties.setFilter(filter);
                childProperties.setStaticField("true".equalsIgnoreCase(staticField));
                column.setProperties(childProperties);
                root.addMagicContent(column);

                Element valueOf = child.getChild(TAG_VALUE_OF, xmlNamespace);
                // As for mapping attributes, a column without value-of takes its text as a
                // constant, and a failed expression leaves a null source and an error message.
                if (valueOf == null) {
                    String constant = child.getText();
                    Field source = new Field(null, constant);
                    column.setField(source);
                } else {
                    String value = XmlHelper.getAttribute(valueOf, ATTR_SELECT, xmlNamespace);
                    Field source = evaluateValue(value, error, valueOf);
                    column.setField(source);
                }
            }
        }
        return root;
    }

    /**
     * Returns the names of the where-key columns of the given table node.
     */
    public String[] getWhereKeys(TargetNode node) {
        // Returns the names of the TargetNodes in the properties' index list, keeping that list's
        // order; an empty list gives an empty array.
        ElementProperties properties = node.getProperties();
        List whereKeys = properties.getIndexes();
        int n = whereKeys.size();
        String[] keys = new String[n];
        for (int i = 0; i < n; i++) {
            TargetNode keyNode = (TargetNode) whereKeys.get(i);
            keys[i] = keyNode.getName();
        }
        return keys;
    }

    /**
     * Returns the column names of the selected table node.
     */
    public String[] getColumnNames(TargetNode tableNode) {
        // The array is sized from the child count and filled in child order, so columns come out
        // as they appear under the table node.
        Enumeration children = tableNode.children();
        int size = tableNode.getChildCount();
        String[] columns = new String[size];
        int index = 0;
        while (children.hasMoreElements()) {
            TargetNode child = (TargetNode) children.nextElement();
            columns[index] = child.getName();
            index++;
        }
        return columns;
    }

    /**
     * Returns a SourceNode or FunctionNode corresponding to value
     * based on the source mappingView, or the value itself.
     */
    public Object resolveValue(String value) {
        // Parse failures are ignored and leave field null, in which case the value itself is
        // returned. A constant yields its value and a variable yields a "${name}" placeholder.
        // With a source tree, a function yields a FunctionNode unless it is unresolved, a plain
        // expression yields nothing, and anything else is looked up as a SourceNode. Whenever no
        // object results, the original string is returned.
        Object object = null;

        // Resolve the expression, if it is one
        Field field = null;
        try {
            field = ExpUtil.parseExpression(value, null);
        } catch (Exception ex) {
        }

        SourceNode sourceRoot = null;
        if (mappingView != null) {
            sourceRoot = mappingView.getRootNode();
        }

        if (field != null) {
            if (field.isConstant()) {
                try {
                    object = field.getValue();
                } catch (TransformException ex) {
                } // ignore error
            } else if ((Object) field instanceof com.selverix.transform.tree.Variable) {
                // Placeholder for variable reference object
                object = "${" + field.getName() + "}";
            } else if (sourceRoot != null) {
                // Try to create a FunctionNode
                if (field instanceof Function) {
                    object = new FunctionNode((Function) field, sourceRoot);
                    if (((FunctionNode) object).isUnresolved()) {
                        object = null;
                    }
                } else if ((Object) field instanceof Expression) {
                  object = null;
                } else {
                    // Find a SourceNode, if it exists
                    object = TargetNode.findSourceNode(field, sourceRoot);
                }
            }
        }
        return object == null ? value : object;
    }

    /**
     * Returns the Expression syntax of the given object.
     */
    public static String toExpression(Object object) {
        // Inverse of resolveValue: a SourceNode becomes its field, a String a constant, a
        // FunctionNode its function. Other objects, or a function whose conversion throws, leave
        // xpr null, and any failure while printing gives an empty string.
        Field xpr = null;

        if (object instanceof SourceNode) {
            xpr = TargetNode.toField((SourceNode) object);
        } else if (object instanceof String) {
            xpr = new Field(null, (String) object);
        } else if (object instanceof FunctionNode) {
            try {
                xpr = ((FunctionNode) object).toFunction();
            } catch (ResourceException ex) {
            }
        }

        String expression = null;
        try {
            expression = TargetNode.fieldToString(xpr);
        } catch (Exception ex) {
            expression = "";
        }
        return expression;
    }

}

/*
 * Holds the shared vocabulary of the template transformation code: element and attribute names
 * read from templates, parameter keys for the XML, CSV, JDBC, EDI, COBOL, PDF and XBRL formats,
 * and integer slots that index some of the string arrays declared here. The only value worked out
 * from other members is PROPERTY_SIZE, which follows the length of CONFIGURATION_PROPERTY_NAMES.
 * Several groups are parallel: an int constant is a position in an array or run of strings
 * declared in the same order. Adding, removing or reordering one side without the other shifts
 * every later index. A few members are not final, so any code can change them at run time.
 */
package com.selverix.transform.template;

/**
 * Only static members are declared, so the class is used through its name and an instance would
 * carry no state of its own.
 */
public class TemplateConstant{
  /* start of constants for configuration */
  public static boolean zlog = false;
  /**
   * zlog above and zheader are plain static booleans, not final, and both start false; one
   * assignment changes the value seen by every reader in the same class loader.
   */
  public static boolean zheader = false; 
 /* end of constants for configuration */
	
    final public static String MULTIPLE_DOC_ROOT = "/MULTIPLE_ROOT";

		final public static char FUNCTION_MARKER =  '@';
    final public static char FUNCTION_ARGUMENT_OPEN   = '(';
    final public static char FUNCTION_ARGUMENT_SEPARATOR  = ',';
    final public static char FUNCTION_ARGUMENT_CLOSE   = ')';


  	/**
  	 * The same separator is kept as a String and as a char so callers can pass whichever type a
  	 * String method takes, such as split or indexOf; MULTIPLE_DOC_ROOT above starts with this
  	 * separator.
  	 */
  	final public static String CONTEXT_SEPARATOR_STRING = "/";
  	final public static char CONTEXT_SEPARATOR_CHAR   = '/';
		/**
		 * A String, not a char, holding the same character as FUNCTION_MARKER, so the value alone
		 * cannot tell an attribute separator from a function marker.
		 */
		final public static String ATTRIBUTE_SEPARATOR_CHAR = "@";
    final public static String FUNCION_ARGMENT_SIGN = "args";


		/**
		 * TEMPLATE_CONFIG and TEMPLATE_CONFIGURATION hold the same string, as do
		 * TEMPLATE_PROPERTIES and CONFIGURATION_PROPERTIES, TEMPLATE_SOURCE and SOURCE, and
		 * TEMPLATE_TARGET and TARGET, so an equals test against either of a pair gives the same
		 * answer; String.equals is case sensitive, so Attribute and comment keep their exact
		 * capitalization.
		 */
		final public static String TEMPLATE_ATTRIBUTE = "Attribute";
		final public static String TEMPLATE_TABLE = "Table";
    final public static String TEMPLATE_QUERY = "Query";
		final public static String TEMPLATE_CONFIG = "Configuration";
		final public static String TEMPLATE_COMMENT = "comment";
		final public static String TEMPLATE_CONTENT = "content";
		final public static String TEMPLATE_CDATA = "cdata";
		final public static String TEMPLATE_MAP = "Map";
		final public static String TEMPLATE_TARGET = "Target";
		final public static String TEMPLATE_SOURCE = "Source";
    final public static String TEMPLATE_CONFIGURATION = "Configuration";
    final public static String TEMPLATE_PROPERTIES = "Properties";
  	final public static String TEMPLATE_COLUMN = "column";

		/**
		 * Also the first entry of CONFIGURATION_PROPERTY_NAMES, and reused as JLT_DB_CONNECTOR and
		 * inside the JDBC source and target key arrays.
		 */
		final public static String VALUE_DB_CONNECTOR = "DBConnector";
		/* start of template constants */
		final public static String JDBC_JOIN = "join";
		final public static String JDBC_ON = "on";
		final public static String JDBC_ALIAS = "alias";
        final public static String INPUT_STRUCTURE = "INPUT_STRUCTURE";
        final public static String JDBC_HIERARCHY = "multipleTables";
    // the multipleTables attribute lets the user create a segmented hierarchy,
    // i.e the elements map to different tables
        final public static String JDBC_PRIMARY_KEY = "primaryKey";
        final public static String PDF_STATIC_FIELD = "staticField";
        final public static String PDF_APPENDED_NODES = "appendedNodes";
        final public static String PDF_APPENDED_PAGES = "appendedPages";
    		final public static String PDF_APPENDED_NODES_ELEMENTS = "AppendedNodes";
        final public static String PDF_APPENDED_NODES_ELEMENT = "AppendedNode";
		/* end of template constants */
	
		final public static String STRUCTURE_ATTRIBUTE = "structure";
		final public static String INSTANCE_ATTRIBUTE = "instance";
		final public static String VALIDATING_ATTRIBUTE = "validating";

/**
 * mark the format attribute for xml.
 * this attribute is used to indicate if the source xml should be parsed
 * with the existence of white spaces.
 */
		final public static String FORMAT_ATTRIBUTE = "format";


		/**
		 * loop, visible, sortKeys, sortType and uniqueKeys from this group all reappear in
		 * BLOCK_PROPERTY_KEYS.
		 */
		final public static String SORTKEYS_ATTRIBUTE = "sortKeys";
		final public static String SORTTYPE_ATTRIBUTE = "sortType";
		final public static String UNIQUEKEYS_ATTRIBUTE = "uniqueKeys";
                final public static String WHEREKEYS_ATTRIBUTE = "whereKeys";
		final public static String LOOP_ATTRIBUTE = "loop";
		final public static String AGGKEYS_ATTRIBUTE = "aggKeys";
		

		final public static String FILTER_ATTRIBUTE = "filter";
		final public static String VISIBLE_ATTRIBUTE = "visible";
		final public static String ELIMINATE_ATTRIBUTE = "eliminate";

		/**
		 * ID_ATTRIBUTE is the first key of each of the six source and target key arrays below, and
		 * XBRL_CONTEXT_ID holds the same string; TYPE_ATTRIBUTE and XBRL_TYPE also share a value.
		 */
		final public static String NAME_ATTRIBUTE = "name";
    final public static String NAMESPACE_ATTRIBUTE = "namespace";
		final public static String VALUE_ATTRIBUTE = "value";
		final public static String TYPE_ATTRIBUTE = "type";
		final public static String REF_ATTRIBUTE = "ref";
		final public static String ID_ATTRIBUTE = "id";
    final public static String CONNECTOR_ATTRIBUTE = "connector";
    final public static String QUERY_ATTRIBUTE = "query";
		final public static String TABLE_ATTRIBUTE = "table";
	  final public static String ROOT = "root";	
    /**
     * A boxed Integer created with new, so it is a distinct object: compare it with equals, since
     * == against another Integer holding the same number gives false.
     */
    final public static Integer DOCUMENT_ID = new Integer(-197426);
		/**
		 * Upper-case text forms of a boolean; with String.equals a lower-case "true" does not
		 * match STRING_TRUE, only equalsIgnoreCase does.
		 */
		final public static String STRING_TRUE = "TRUE";
		final public static String STRING_FALSE = "FALSE";

		/**
		 * Three distinct commit modes, each value spelled the same as its constant name.
		 */
		final public static String COMMIT_NON_FATAL_WARNING  = "COMMIT_NON_FATAL_WARNING";
		final public static String COMMIT_THROW_EXCEPTION  = "COMMIT_THROW_EXCEPTION";
		final public static String COMMIT_IGNORE_FAIL  = "COMMIT_IGNORE_FAIL";




  	/**
  	 * Names wrapped in double underscores, distinct from every other value in this class.
  	 */
  	final public static String FAKED_FILTER_ELEMENT = "__FAKED_FILTER_ELEMENT__";
  	final public static String FAKED_FILTER_ATTRIBUTE = "__FAKED_FILTER_ATTRIBUTE__";
  	final public static String FAKED_VISIBLE_ELEMENT = "__FAKED_VISIBLE_ELEMENT__";


  /* start of CSV configuration */
    final public static String CSV_DELIMITER = "delimiter";
  /* end of CSV configuration */
    final public static String OBJECT_PACKAGE = "package";
    final public static String CASTOR_MARSHALLER = "castor";

    final public static String CLASS_NAME = "className";
    final public static String XBEAN_SUPPORT = "xbean";

    /**
     * value-of, copy-of and select are lower case and hyphenated where used, and are matched
     * exactly.
     */
    final public static String TEMPLATE_VALUE_OF = "value-of";
    final public static String TEMPLATE_COPY_OF = "copy-of";
    final public static String TEMPLATE_ATTRIBUTE_SELECT = "select";
  /* start of JDBC constants */
  final public static String DRIVER_PARAMETER = "driver";
  final public static String URL_PARAMETER = "url";
  final public static String USERNAME_PARAMETER = "username";
  final public static String PASSWORD_PARAMETER = "password";
  final public static String PREPARSER = "preparser";
  final public static String SUBINPUT = "Subinput";
  final public static String SUBINPUTS = "Subinputs";


  /* start of naming constants */
  final public static String CONTEXT_FACTORY_PARAMETER = "context_factory";
  final public static String JNDI_NAME_PARAMETER = "jndi_name";
  /* end of JDBC constants */

  /* start of XML formatter */
  final public static String INDENT_PARAMETER = "indent";
  final public static String NEW_LINE_PARAMETER = "newLine";
  final public static String LINE_DELIMITER_PARAMETER = "lineDelimiter";
  final public static String ENCODING_PARAMETER = "encoding";
  final public static String PRESERVESPACE_PARAMETER = "preserveSpace";

  final public static String DOC_TYPE_PARAMETER = "docType";
  final public static String DOCTYPE_PUBLIC_PARAMETER = "doctype-public";
  final public static String DOCTYPE_SYSTEM_PARAMETER = "doctype-system";
  final public static String OMIT_XML_DECLARATION_PARAMETER = "omitXMLDeclaration";
  final public static String XML_STYLESHEET_TYPE = "xml-stylesheet-type";
  final public static String XML_STYLESHEET_HREF = "xml-stylesheet-href";

  final public static String PROCESSING_INSTRUCTIONS = "processingInstructions";
  /* end of XML formatter */

  /* start of configuration properties */
  final public static String CONFIGURATION_PROPERTIES = "Properties";
                                                      
  /**
   * Names of configuration sections; each entry's position is the matching int constant below, for
   * example "Transaction" sits at position 8, equal to TRANSACTION, and "XBRLScenario" at 19,
   * equal to XBRL_SCENARIO_INT. The final field stops the array from being replaced, but its
   * entries can still be overwritten.
   */
  final public static String[] CONFIGURATION_PROPERTY_NAMES = 
  {"DBConnector", "XMLFormatter", "ReplaceFunction",
    "JDBCLookupTable", "CustomFunction", "GlobalConstant",
    "JDBCReplaceFunction", "Variables", "Transaction",  "EDIFormatter", "Preference", "ProcessingInstruction","COBOLFormatter",
		// COBOL IO directive and PDF appended page formatter
		"CobolIODirective", "PDFAppendedPageFormatter", 
		// xbrl declaration elements
		"XBRLContext", "XBRLUnit", "XBRLEntity", "XBRLPeriod", "XBRLScenario"};

  /**
   * File extensions without a leading dot.
   */
  final public static  String DTD_EXTENTION = "dtd";
  final public static String SCHEMA_EXTENTION = "xsd";
  final public static String XML_EXTENTSION = "xml";


  /**
   * Indexes into CONFIGURATION_PROPERTY_NAMES in declaration order from 0 to 19, so
   * CUSTOMER_FUNCTION at 4 selects "CustomFunction"; a new name has to be appended to the array
   * and given the next index, 20, or later indexes point at the wrong entry.
   */
  final public static int DB_CONNECTOR = 0;
  final public static int XML_FORMATTER = 1;
  final public static int REPLACE_FUNCTION = 2;
  final public static int JDBC_LOOKUP_TABLE = 3;
  final public static int CUSTOMER_FUNCTION = 4;
  final public static int GLOBAL_CONSTANT = 5;
  final public static int JDBC_REPLACE_FUNCTION = 6;
  final public static int VARIABLES = 7;
  final public static int TRANSACTION = 8;
  final public static int EDI_FORMATTER = 9;
  final public static int PREFERENCES = 10;
  final public static int PROCESSING_INSTRUCTION = 11;
	final public static int COBOL_FORMATTER = 12;	
	final public static int CONFIG_COBOL_IO_DIR=13; // for COBOL configuration only
  final public static int PDF_APPENDED_PAGE_FORMATTER_INT = 14;
	// the following are for the XBRL templating
	final public static int XBRL_CONTEXT_INT = 15;
	final public static int XBRL_UNIT_INT = 16;
	final public static int XBRL_ENTITY_INT = 17;
	final public static int XBRL_PERIOD_INT = 18;
	/**
	 * The last index, 19, is one less than PROPERTY_SIZE below, which takes the array length, 20,
	 * when the class initializes; because an array length is not a compile-time constant, reading
	 * PROPERTY_SIZE runs class initialization rather than having the value inlined.
	 */
	final public static int XBRL_SCENARIO_INT = 19;
	// end for xbrl templating
 	final public static int PROPERTY_SIZE = CONFIGURATION_PROPERTY_NAMES.length;

  /* start of DBConnector properties */
  final public static String DC_DRIVER = DRIVER_PARAMETER;
  /**
   * The DC_ names alias the generic JDBC parameter keys, so DBConnector settings and JDBC
   * parameters are read with identical strings.
   */
  final public static String DC_URL    = URL_PARAMETER;

  final public static String DC_PASS_WORD = PASSWORD_PARAMETER;
  final public static String DC_USER_NAME = USERNAME_PARAMETER;

  /**
   * encrypted, validationtable and ConnectionCache differ in case and are matched exactly as
   * written.
   */
  final public static String DC_ENCRYPTED = "encrypted";
  final public static String DC_VALIDATIONTABLE = "validationtable";
  final public static String DC_CONNECTIONCACHE = "ConnectionCache";

  /* start of JDBCLookupTable properties */
  final public static String JLT_DB_CONNECTOR = VALUE_DB_CONNECTOR;
  /**
   * JLT_ names alias VALUE_DB_CONNECTOR, QUERY_ATTRIBUTE and TABLE_ATTRIBUTE, the same three keys
   * that follow id in JDBC_SOURCE_PROPERTY_KEYS and JDBC_TARGET_PROPERTY_KEYS.
   */
  final public static String JLT_QUERY = QUERY_ATTRIBUTE;
  final public static String JLT_TABLE = TABLE_ATTRIBUTE;

  /* start of JDBCReplaceFunction properties */
  final public static String JRF_LOOKUP_TABLE = "JDBCLookupTable";
  /**
   * JRF_LOOKUP_TABLE above holds the same string as entry 3 of CONFIGURATION_PROPERTY_NAMES,
   * JDBC_LOOKUP_TABLE; match is also an entry of BLOCK_PROPERTY_KEYS.
   */
  final public static String JRF_MATCH = "match";
  final public static String JRF_REPLACE = "replace";

  /* start of CustomFunction properties */
  final public static String CF_CLASS_PATH = "classpath";
  final public static String CF_PARAM_COUNT = "params";

	/* start Transaction Properties */
	final public static String TRANSACTION_TYPE = "TransactionType";
	/**
	 * Keys inside the Transaction section; TRANSACTION_ISOLATE below holds the string
	 * ExceptionControl.
	 */
	final public static String TRANSACTION_RECORD_COUNT = "TransactionRecordCount";

	final public static String TRANSACTION_ISOLATE = "ExceptionControl";

  /* start of COBOLFormatter */
  
  final public static String FILEPATHS_ATTRIBUTE = "filePaths";

  // value to indicate the file paths in the cpy file is relative file paths
  final public static String FILEPATHS_RELATIVE = "relative";


  final public static String ERRMSG_IN_OUTPUT_ATTRIBUTE = "errMsgInOutput";

  final public static String TEMPLATE_SYSTEMID = "templateSystemId";
	final public static String TARGET_ATTRIBUTE = "target";
  final public static String DATA_ATTRIBUTE = "data";
  final public static String LEFT_PADDING = "LeftPadding";
  final public static String PADDING_CHAR = "PaddingChar";
  final public static String REOCCUR_PADDING_CHAR = "ReoccurPaddingChar";
  final public static String TRUNCATE_DATA = "TruncateData";
  final public static String TRUNCATE_OPTION = "TruncateOption";




/**
 * SOURCE and TARGET repeat TEMPLATE_SOURCE and TEMPLATE_TARGET; the format names that follow are
 * upper case, with FLAT_LOG's value being FLOG.
 */
final public static String SOURCE = "Source";
final public static String TARGET = "Target";
	final public static String XML_FORMAT = "XML";
	final public static String CSV_FORMAT = "CSV";
	final public static String JDBC_FORMAT = "JDBC";
	final public static String SQL_FORMAT = "SQL";
	final public static String PDF_FORMAT = "PDF";
  final public static String XDOC_FORMAT = "XDOC";
  final public static String FLAT_LOG = "FLOG";

	/**
	 * HEADER_ATTRIBUTE is all upper case, unlike the mixed-case delimiter keys around it.
	 */
	final public static String SEGMENT_DELIMITER_ATTRIBUTE = "SegmentDelimiter";
	final public static String SEGMENT_LINE_ATTRIBUTE = "SegmentLine";
	final public static String ELEMENT_DELIMITER_ATTRIBUTE = "ElementDelimiter";
	final public static String COMPONENT_ELEMENT_DELIMITER = "ComponentElementDelimiter";
	final public static String ESCAPE_CHAR_ATTRIBUTE = "EscapeCharacter";
	final public static String HEADER_ATTRIBUTE = "HEADER";
	final public static String EDI_IGNORE_NTE_SEGMENT = "EDIIgnoreNTESegment";

	/**
	 * Equal to entry 9 of CONFIGURATION_PROPERTY_NAMES, EDI_FORMATTER.
	 */
	final public static String EDI_FORMATTER_ATTRIBUTE = "EDIFormatter";



  /**
   * IDs 0 to 7 follow the declaration order of the eight key arrays below: XML, CSV and JDBC
   * source, then XML, CSV and JDBC target, then block and element.
   */
  final public static int XML_SOURCE_PROPERTY_ID = 0;
  final public static int CSV_SOURCE_PROPERTY_ID = 1;
  final public static int JDBC_SOURCE_PROPERTY_ID = 2;
  final public static int XML_TARGET_PROPERTY_ID = 3;
  final public static int CSV_TARGET_PROPERTY_ID = 4;
  final public static int JDBC_TARGET_PROPERTY_ID = 5;
  final public static int BLOCK_PROPERTY_ID = 6;
  final public static int ELEMENT_PROPERTY_ID = 7;

  /**
   * The XML source keys end with the CSV delimiter key; CSV_SOURCE_PROPERTY_KEYS has only id and
   * structure.
   */
  final public static String[] XML_SOURCE_PROPERTY_KEYS = 
  {ID_ATTRIBUTE, STRUCTURE_ATTRIBUTE, "validate", CSV_DELIMITER}; 
  final public static String[] CSV_SOURCE_PROPERTY_KEYS = 
  {ID_ATTRIBUTE, STRUCTURE_ATTRIBUTE};
  final public static String[] JDBC_SOURCE_PROPERTY_KEYS = 
  {ID_ATTRIBUTE, VALUE_DB_CONNECTOR, TABLE_ATTRIBUTE, QUERY_ATTRIBUTE}; 


  /**
   * XML_TARGET_ID through XML_TARGET_XMLFORMATTER below are the positions of these four keys, so
   * XML_TARGET_PROPERTY_KEYS[XML_TARGET_VALIDATE] is "validate".
   */
  final public static String[] XML_TARGET_PROPERTY_KEYS = 
  {ID_ATTRIBUTE, STRUCTURE_ATTRIBUTE, "validate", "XMLFormatter"}; 

  final public static int XML_TARGET_ID = 0;
  final public static int XML_TARGET_STRUCTURE = 1;
  final public static int XML_TARGET_VALIDATE = 2;
  final public static int XML_TARGET_XMLFORMATTER = 3;

  /**
   * Holds only id, so its length is 1.
   */
  final public static String[] CSV_TARGET_PROPERTY_KEYS = 
  {ID_ATTRIBUTE};
  final public static String[] JDBC_TARGET_PROPERTY_KEYS = 
  {ID_ATTRIBUTE, VALUE_DB_CONNECTOR, TABLE_ATTRIBUTE, QUERY_ATTRIBUTE}; 


  /**
   * Seven block keys; match and condition are written as literals, and condition is also the
   * single ELEMENT_PROPERTY_KEYS entry.
   */
  final public static String[] BLOCK_PROPERTY_KEYS =
  {LOOP_ATTRIBUTE, VISIBLE_ATTRIBUTE, SORTKEYS_ATTRIBUTE,
    SORTTYPE_ATTRIBUTE, "match", UNIQUEKEYS_ATTRIBUTE, "condition"};

  final public static String[] ELEMENT_PROPERTY_KEYS =
  {"condition"};

  /**
   * Node kinds as distinct values 0 to 4, usable as switch cases.
   */
  final public static int NODE_TYPE_ELEMENT = 0;
  final public static int NODE_TYPE_ARGUMENT = 1;
  final public static int NODE_TYPE_COMMENT = 2;
  final public static int NODE_TYPE_CONTENT = 3;
  final public static int NODE_TYPE_CDATA = 4;

	/**
	 * Not final, so any code can reassign these delimiters and every later reader sees the new
	 * text; with the values here a reference such as ${x} carries three extra characters, two
	 * before and one after.
	 */
	static public String VARIABLE_OPEN =  "${";
  static public String VARIABLE_CLOSE = "}";

 
  /**
   * Both arrays are non-final, so the reference and the entries can be replaced; the group names
   * are upper case while XPath and XPathEval are mixed case, so a case-sensitive lookup has to
   * match these spellings exactly.
   */
  static public String [] GROUP_FUNCTION = {"SUM", "AVG", "COUNT", "MAX", "MIN", "COUNTING"};
  static public String [] DOM_FUNCTION = {"NODES", "NODE", "NODEVALUE", "XPath", "XPathEval"};

	/* for JDBC type property */
	static public String DATATYPE_ATTRIBUTE = "dataType";

	/* for JDBC batch property */
	static public String BATCH_ATTRIBUTE = "batch";
	/**
	 * BATCH_ATTRIBUTE above and USE_BATCH_ATTRIBUTE, like DATATYPE_ATTRIBUTE, are not final.
	 */
	static public String USE_BATCH_ATTRIBUTE = "useBatch";

  /* start of COBOL constants*/

  final public static String COBOL_DATA_FILE_TYPE = "FileDataType";
  /**
   * Values for the FileDataType key above.
   */
  final public static String COBOL_VALUE_LINE_BASE = "LineBased";
  final public static String COBOL_VALUE_RECORD_BASE = "RecordBased";

  /**
   * ASCII and EBCDIC are upper case here, while COBOL_IO_DIR_STYLE_ASCII and
   * COBOL_IO_DIR_STYLE_EBCDIC below are Ascii and Ebcdic; exact matching treats them as different
   * strings.
   */
  final public static String COBOL_ENCODE_ASCII_STR = "ASCII";
  final public static String COBOL_ENCODE_EBCDIC_STR = "EBCDIC";

  final public static String COBOL_IS_85_FREE = "IsCOBOL85FreeFormat";
  final public static String COBOL_COPYBOOK_FORMAT = "CopybookFormatType";
  final public static String COBOL_COPYBOOK_FORMAT_FIX_STR = "FIX";
  final public static String COBOL_COPYBOOK_FORMAT_VAR_STR = "VAR";
  /**
   * Same string as entry 12 of CONFIGURATION_PROPERTY_NAMES, COBOL_FORMATTER; COBOL_IO_DIR below
   * equals entry 13, CONFIG_COBOL_IO_DIR.
   */
  final public static String COBOL_PADDING_FORMATTER = "COBOLFormatter";

	// COBOL IO DIRECTIVE
	final public static String COBOL_IO_DIR = "CobolIODirective";


	// -- XML mapping for COBOL configuration
  final public static String COBOL_IO_DIR_FORMAT = "Format";
	/**
	 * Capitalized element names under CobolIODirective, followed in the same block by the Style
	 * values.
	 */
	final public static String COBOL_IO_DIR_LENGTH = "Length";
	final public static String COBOL_IO_DIR_SIZE = "Size";
	final public static String COBOL_IO_DIR_STYLE = "Style";
	final public static String COBOL_IO_DIR_IS_INCLUSIVE = "IsInclusive";
	final public static String COBOL_IO_DIR_RDW = "RDW";
	final public static String COBOL_IO_DIR_BDW = "BDW";
	final public static String COBOL_IO_DIR_MVS_FTP = "MvsFtp";
	final public static String COBOL_IO_DIR_FIXED = "Fixed";
	final public static String COBOL_IO_DIR_CRLF = "CRLF";
	final public static String COBOL_IO_DIR_STYLE_ASCII = "Ascii";
	final public static String COBOL_IO_DIR_STYLE_EBCDIC = "Ebcdic";
	final public static String COBOL_IO_DIR_STYLE_INTELINT = "IntelInt";
	final public static String COBOL_IO_DIR_STYLE_MVSINT = "MvcInt";
	// -- end of XML mapping for COBOL configuration


  final public static String COBOL_COPYBOOK_LOADFILLER = "LoadFiller";
  final public static String COBOL_COPYBOOK_MERGETREE = "MergeTree";


  final public static String COBOL_COPYBOOK_USERDEFINED = "userdefined";



  final public static String DEFAULT_PREPARSER = "DefaultPreparser";
  final public static String SIMPLE_MERGE_PREPARSER = "SimpleMergePreparser";
  final public static String XFT_PREPARSER = "XftPreparser";
    



    
  /* start of PDF constants */
  final public static String PDF_FLATTENED = "flattened";
  final public static String PDF_REPEAT_FIELDS = "repeatFields";
  final public static String PDF_SINGLE_OUTPUT = "singleOutput";

  /**
   * Equal to entry 14 of CONFIGURATION_PROPERTY_NAMES, PDF_APPENDED_PAGE_FORMATTER_INT.
   */
  final public static String PDF_APPENDED_PAGE_FORMATTER = "PDFAppendedPageFormatter";

  /**
   * Eleven formatter keys; the _INT constants below give each its position from 0 to 10 in this
   * same order, so ColorB is 10.
   */
  final public static String PDF_APPENDED_PAGE_FORMATTER_COLUMN_COUNT = "ColumnCount";
  final public static String PDF_APPENDED_PAGE_FORMATTER_ROW_COUNT = "RowCount";
	final public static String PDF_APPENDED_PAGE_FORMATTER_MARGIN_TOP = "MarginTop";
	final public static String PDF_APPENDED_PAGE_FORMATTER_MARGIN_LEFT = "MarginLeft"; 
	final public static String PDF_APPENDED_PAGE_FORMATTER_FONT_SIZE = "FontSize";
	final public static String PDF_APPENDED_PAGE_FORMATTER_LINE_HEIGHT = "LineHeight";
	final public static String PDF_APPENDED_PAGE_FORMATTER_WORD_WRAP = "WordWrap";
	final public static String PDF_APPENDED_PAGE_FORMATTER_TAB_SPACE = "TabSpace";
	final public static String PDF_APPENDED_PAGE_FORMATTER_COLOR_RED = "ColorR";
	final public static String PDF_APPENDED_PAGE_FORMATTER_COLOR_GREEN = "ColorG";
	final public static String PDF_APPENDED_PAGE_FORMATTER_COLOR_BLUE = "ColorB";

	/**
	 * Positions follow the key order above; inserting a key in the middle means renumbering every
	 * later _INT constant.
	 */
	final public static int PDF_APPENDED_PAGE_FORMATTER_COLUMN_COUNT_INT = 0;
  final public static int PDF_APPENDED_PAGE_FORMATTER_ROW_COUNT_INT = 1;
	final public static int PDF_APPENDED_PAGE_FORMATTER_MARGIN_TOP_INT = 2;
	final public static int PDF_APPENDED_PAGE_FORMATTER_MARGIN_LEFT_INT = 3; 
	final public static int PDF_APPENDED_PAGE_FORMATTER_FONT_SIZE_INT = 4;
	final public static int PDF_APPENDED_PAGE_FORMATTER_LINE_HEIGHT_INT = 5;
	final public static int PDF_APPENDED_PAGE_FORMATTER_WORD_WRAP_INT = 6;
	final public static int PDF_APPENDED_PAGE_FORMATTER_TAB_SPACE_INT = 7;
	final public static int PDF_APPENDED_PAGE_FORMATTER_COLOR_RED_INT = 8;
	final public static int PDF_APPENDED_PAGE_FORMATTER_COLOR_GREEN_INT = 9;
	final public static int PDF_APPENDED_PAGE_FORMATTER_COLOR_BLUE_INT = 10;

	// start of xbrl declaration constants
	final public static String XBRL_CONTEXT_INSTANT = "instant";
	final public static String XBRL_CONTEXT_STARTDATE = "startDate";
	final public static String XBRL_CONTEXT_ENDDATE = "endDate";
	final public static String XBRL_CONTEXT_ID = "id";

	// the properties for XBRL template configurations
	final public static String XBRL_CONTEXT ="XBRLContext";
	/**
	 * XBRL_CONTEXT and XBRL_UNIT equal entries 15 and 16 of CONFIGURATION_PROPERTY_NAMES;
	 * XBRLScale and XBRLDecimal have no entry in that array.
	 */
	final public static String XBRL_UNIT = "XBRLUnit";
    final public static String XBRL_SCALE = "XBRLScale";
    final public static String XBRL_DECIMAL = "XBRLDecimal";
	// the following are the template configurations...
	final public static String XBRL_CONTEXT_ENTITY = "entity";
	/**
	 * Lower-case entity, period and scenario, unlike the section names XBRLEntity, XBRLPeriod and
	 * XBRLScenario in CONFIGURATION_PROPERTY_NAMES.
	 */
	final public static String XBRL_CONTEXT_PERIOD = "period";
	final public static String XBRL_CONTEXT_SCENARIO = "scenario";
	final public static String XBRL_TYPE = "type";
	final public static String XBRL_MEASURE = "measure";
	
	// the names of the template configurations themselves
	final public static String XBRL_IDENTIFIER = "identifier";
	final public static String XBRL_SCHEME = "scheme";
	/**
	 * Instant and Duration are capitalized, while XBRL_CONTEXT_INSTANT is instant, so the two
	 * differ under equals.
	 */
	final public static String XBRL_TYPE_INSTANT = "Instant";
	final public static String XBRL_TYPE_DURATION = "Duration";
	// the configuration for scenario to allow replacing the scenario 
	// sections with XML elements.
	final public static String XBRL_SCENARIOXML = "ScenarioXML";

	final public static String XBRL_ACTUAL = "actual";

    // external function location folder
    final public static String EXTERNA_FUNCTION_FOLDER = "external_functions";

 	// external preparser location folder
    final public static String EXTERNAL_PREPARSER_FOLDER = "external_preparsers";

    // sql condition on getting nodes from JDBCSource
    final public static String ATTRIBUTE_SQL_CONDITION = "sqlCondition";

    // XML config... XML Outputs error handler.
    final public static String STOP_TRANSFORM_ERROR_HANDLER = "Stop Transform";
    /**
     * STOP_TRANSFORM_ERROR_HANDLER above contains a space, unlike the keys around it.
     */
    final public static String ERROR_HANDLER = "errorHandler";

    // xdoc format
    final public static String XDOC_ENCODING = ENCODING_PARAMETER;

    // persistent DB name
    final public static String PERSISTENT_DB_NAME_PARAMETER = "persistent_db_name";
}

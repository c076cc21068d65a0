/*
 * Collects the string keys, tag names, punctuation and index numbers shared by the transform
 * classes. These include the XML tag and attribute names SourceInput reads and writes, and the
 * characters FunctionCall uses to print a call. Several groups pair an index constant with a
 * position in an array, so elementTypeNames[dbConnectorType] is DBConnector. Most members are
 * final; the two flags, the variable delimiters, the two function name arrays, and dataTypeKey,
 * batchKey and useBatchKey are plain static fields that any code can reassign.
 */
package com.selverix.transform.debug;

public class TransformConstants
{
    /**
     * Public, non-final and false at start; a write from any class changes the value for every
     * reader in the JVM.
     */
    public static boolean flagA = false;
    public static boolean flagB = false;

    //-------------------------------------------------------------------//
    // Misc constants
    //-------------------------------------------------------------------//
    public static final String multipleRootPath = "/MULTIPLE_ROOT";
    public static final char atChar = '@';
    public static final char openParenChar = '(';
    public static final char commaChar = ',';
    public static final char closeParenChar = ')';
    /**
     * slashString and slashChar, like atString and atChar, hold the same character as a String and
     * as a char, so callers can use either form without conversion.
     */
    public static final String slashString = "/";
    public static final char slashChar = '/';
    public static final String atString = "@";

    //-------------------------------------------------------------------//
    // Tag names
    //-------------------------------------------------------------------//
    public static final String argsKey = "args";
    /**
     * Tag of the child elements SourceInput reads name and value from, and of the children its
     * toElement writes.
     */
    public static final String attributeTag = "Attribute";
    public static final String tableTag = "Table";
    public static final String queryTag = "Query";
    /**
     * configurationElement and configurationTag carry the same text, as do propertiesTag and
     * propertiesTag2; since String literals are interned, each pair even compares equal with ==.
     */
    public static final String configurationElement = "Configuration";
    public static final String commentKey = "comment";
    public static final String contentKey = "content";
    public static final String cdataKey = "cdata";
    /**
     * FunctionCall.toElement names its element with this tag in the active namespace.
     */
    public static final String mapTag = "Map";

    public static final String targetTag = "Target";
    /**
     * Same text as sourceName, which SourceInput.toElement uses for its root element.
     */
    public static final String sourceTag = "Source";

    public static final String configurationTag = "Configuration";
    public static final String propertiesTag = "Properties";

    public static final String columnKey = "column";

    /**
     * Also equal to dbConnectorTag2 and to elementTypeNames[dbConnectorType], so any of the three
     * matches the same text under equals.
     */
    public static final String dbConnectorTag = "DBConnector";

    public static final String joinKey = "join";
    public static final String onKey = "on";
    public static final String aliasKey = "alias";

    /**
     * Already upper-case. SourceInput puts the input structure Element under this key without the
     * toUpperCase call applied to other keys, so an Attribute named input_structure would share
     * it.
     */
    public static final String inputStructureKey = "INPUT_STRUCTURE";

    public static final String multipleTablesKey = "multipleTables";

    public static final String primaryKeyAttr = "primaryKey";
    public static final String staticFieldKey = "staticField";

    public static final String appendedNodesKey = "appendedNodes";
    public static final String appendedPagesKey = "appendedPages";

    public static final String appendedNodesTag = "AppendedNodes";
    public static final String appendedNodeTag = "AppendedNode";

    //-------------------------------------------------------------------//
    // Attribute key names
    //-------------------------------------------------------------------//
    public static final String structureKey = "structure";
    public static final String instanceKey = "instance";
    public static final String validatingKey = "validating";
    /**
     * formatKey and idKey are read as XML attributes in this lower-case form, then stored
     * upper-cased as FORMAT and ID in SourceInput's attribute map.
     */
    public static final String formatKey = "format";

    public static final String sortKeysKey = "sortKeys";
    public static final String sortTypeKey = "sortType";
    public static final String uniqueKeysKey = "uniqueKeys";
    public static final String whereKeysKey = "whereKeys";
    public static final String loopKey = "loop";
    public static final String aggKeysKey = "aggKeys";
    public static final String filterKey = "filter";
    public static final String visibleKey = "visible";
    public static final String eliminateKey = "eliminate";

    /**
     * nameKey and valueKey are the two attributes read from each Attribute child; the child is
     * ignored when the value attribute is absent.
     */
    public static final String nameKey = "name";
    public static final String namespaceKey = "namespace";
    public static final String valueKey = "value";

    public static final String typeKey = "type";
    public static final String refKey = "ref";
    public static final String idKey = "id";

    public static final String connectorKey = "connector";

    public static final String queryKey = "query";
    public static final String tableKey = "table";

    public static final String rootKey = "root";
    /**
     * Built with new Integer, so it is a distinct object: comparing it with == against another
     * Integer of the same value, such as one from Integer.valueOf, gives false, and only equals
     * matches by value.
     */
    public static final Integer magicNumber = new Integer(-197426);

    //-------------------------------------------------------------------//
    public static final String trueString = "TRUE";
    public static final String falseString = "FALSE";

    /**
     * These three values are upper-case and wrapped in double underscores, unlike the other tag
     * and key names here.
     */
    public static final String fakedFilterElement ="__FAKED_FILTER_ELEMENT__";
    public static final String fakedFilterAttribute="__FAKED_FILTER_ATTRIBUTE__";
    public static final String fakedVisibleElement="__FAKED_VISIBLE_ELEMENT__";

    //-------------------------------------------------------------------//
    public static final String delimiterKey = "delimiter";
    public static final String packageKey = "package";
    public static final String castorKey = "castor";
    public static final String classNameKey = "className";
    public static final String xbeanKey = "xbean";
    public static final String valueOfKey = "value-of";
    public static final String copyOfKey = "copy-of";
    public static final String selectKey = "select";
    //-------------------------------------------------------------------//

    public static final String driverAttrKey = "driver";
    public static final String urlAttrKey = "url";
    public static final String usernameAttrKey = "username";
    public static final String passwordAttrKey = "password";
    public static final String preparserKey = "preparser";
    //-------------------------------------------------------------------//

    public static final String subinputTag = "Subinput";
    /**
     * SourceInput takes a child with this name as the input structure even when the child carries
     * a namespace prefix.
     */
    public static final String subinputsTag = "Subinputs";

    public static final String contextFactoryKey = "context_factory";
    public static final String jndiNameKey = "jndi_name";

    //-------------------------------------------------------------------//
    // GUI related attribute names
    //-------------------------------------------------------------------//
    public static final String indentKey = "indent";
    public static final String newLineKey = "newLine";
    public static final String lineDelimiterKey = "lineDelimiter";
    public static final String encodingKey = "encoding";
    public static final String preserveSpaceKey = "preserveSpace";

    public static final String docTypeKey = "docType";
    public static final String doctypePublicKey = "doctype-public";
    public static final String doctypeSystemKey= "doctype-system";
    public static final String omitXmlDeclarationKey = "omitXMLDeclaration";

    public static final String xmlStylesheetTypeKey = "xml-stylesheet-type";
    public static final String xmlStylesheetHrefKey = "xml-stylesheet-href";

    public static final String processingInstructionsKey = "processingInstructions";
    public static final String propertiesTag2 = "Properties";
    //-------------------------------------------------------------------//
    //-------------------------------------------------------------------//
    // Transform element names
    //-------------------------------------------------------------------//
    public static final String[] elementTypeNames =
    {   "DBConnector",
        "XMLFormatter",
        "ReplaceFunction",
        "JDBCLookupTable",
        "CustomFunction",
        "GlobalConstant",
        "JDBCReplaceFunction",
        "Variables",
        "Transaction",
        "EDIFormatter",
        "Preference",
        "ProcessingInstruction",
        "COBOLFormatter",
        "CobolIODirective",

        "PDFAppendedPageFormatter",
        "XBRLContext",
        "XBRLUnit",
        "XBRLEntity",
        "XBRLPeriod",
        "XBRLScenario"
    };
    //-------------------------------------------------------------------//
    // Export and import file extension names
    //-------------------------------------------------------------------//
    public static final String dtdKey = "dtd";
    /**
     * Lower-case file extensions without a leading dot.
     */
    public static final String xsdKey = "xsd";
    public static final String xmlKey = "xml";

    //-------------------------------------------------------------------//
    // Element types as indexes into the elementTypeNames array
    //-------------------------------------------------------------------//
    public static final int dbConnectorType = 0;
    public static final int xmlFormatterType = 1;
    public static final int replaceFunctionType = 2;
    public static final int jdbcLookupTableType = 3;
    public static final int customFunctionType = 4;
    public static final int globalConstantType = 5;
    public static final int jdbcReplaceFunctionType = 6;
    public static final int variablesType = 7;
    public static final int transactionType = 8;
    public static final int ediFormatterType = 9;
    public static final int preferenceType = 10;
    public static final int processingInstructionType = 11;
    public static final int cobolFormatterType = 12;
    public static final int cobolIoDirectiveType = 13;
    public static final int pdfAppendedPageFormatterType = 14;
    public static final int xbrlContextType = 15;
    public static final int xbrlUnitType = 16;
    public static final int xbrlEntityType = 17;

    public static final int xbrlPeriodType = 18;
    public static final int xbrlScenarioType = 19;

    /**
     * Taken from the array length when the class is initialized rather than written as a literal,
     * so it follows the array without editing.
     */
    public static final int elementTypeCount = elementTypeNames.length;
    //-------------------------------------------------------------------//

    //-------------------------------------------------------------------//
    // Configuration constants
    //-------------------------------------------------------------------//
    // DBConnector attribute names
    public static final String driverName = "driver";
    public static final String urlName = "url";
    public static final String passwordName = "password";
    public static final String usernameName = "username";
    public static final String encryptedKey = "encrypted";

    // ConnectionCache tag name
    public static final String connectionCacheTag = "ConnectionCache";

    // DBConnector tag name
    public static final String dbConnectorTag2 = "DBConnector";

    // DBConnector attributes
    public static final String queryName = "query";
    public static final String tableName = "table";

    // JDBCLookupTable tag name
    public static final String jdbcLookupTableTag = "JDBCLookupTable";

    // ReplaceFunction attributes
    public static final String matchKey = "match";
    public static final String replaceKey = "replace";

    public static final String classpathKey = "classpath";
    public static final String paramsKey = "params";

    public static final String transactionTypeTag = "TransactionType";

    public static final String transactionRecordCountTag = "TransactionRecordCount";

    public static final String exceptionControlTag = "ExceptionControl";

    //-------------------------------------------------------------------//
    // Target constants

    public static final String filePathsKey = "filePaths";
    public static final String relativeKey = "relative";
    public static final String errMsgInOutputKey = "errMsgInOutput";
    public static final String templateSystemIdKey = "templateSystemId";
    public static final String targetKey = "target";

    /*** Target Attributes ***/
    public static final String dataKey = "data";
    /**
     * Unlike most keys here, these target attribute names start with a capital letter, so lookups
     * must use them exactly.
     */
    public static final String leftPaddingKey = "LeftPadding";
    public static final String paddingCharKey = "PaddingChar";
    public static final String reoccurPaddingCharKey = "ReoccurPaddingChar";
    public static final String truncateDataKey = "TruncateData";
    public static final String truncateOptionKey = "TruncateOption";

    //-------------------------------------------------------------------//
    // Source and target file formats
    //-------------------------------------------------------------------//
    public static final String sourceName = "Source";
    public static final String targetName = "Target";
    /**
     * Format names are upper-case to match SourceInput, which upper-cases the format attribute:
     * csv in a template becomes CSV and equals csvName.
     */
    public static final String xmlName = "XML";
    public static final String csvName = "CSV";
    public static final String jdbcName = "JDBC";

    //-------------------------------------------------------------------//
    // EDI related constants
    //-------------------------------------------------------------------//
    public static final String segmentDelimiterKey = "SegmentDelimiter";
    public static final String segmentLineKey = "SegmentLine";
    public static final String elementDelimiterKey = "ElementDelimiter";
    public static final String componentElementDelimiterKey =
                             "ComponentElementDelimiter";
    public static final String escapeCharacterKey = "EscapeCharacter";
    public static final String headerKey = "HEADER";
    public static final String ediIgnoreNteSegmentKey = "EDIIgnoreNTESegment";
    public static final String ediFormatterName = "EDIFormatter";

    //-------------------------------------------------------------------//
    // Attribute indexes
    //-------------------------------------------------------------------//
    public static final int idAttrIndex = 0;
    public static final int structureAttrIndex = 1;
    public static final int validateAttrIndex = 2;
    public static final int delimiterAttrIndex = 3;
    public static final int dbConnectorAttrIndex = 4;
    public static final int tableAttrIndex = 5;
    public static final int queryAttrIndex = 6;
    public static final int xmlFormatterAttrIndex = 7;

    // Source attribute list
    public static final String[] sourceAttributeNames =
             {  idKey, structureKey, "validate", delimiterKey
             };

    /**
     * Holds the first two entries of sourceAttributeNames.
     */
    public static final String[] sourceRequiredNames =
             {  idKey, structureKey
             };

    /**
     * Evaluates to id, DBConnector, table and query, the same four strings as
     * dbTableRequiredNames, which is built from tableKey and queryKey instead.
     */
    public static final String[] tableRequiredNames =
             {  idKey, dbConnectorTag, tableName, queryName
             };
     /**
      * Mixes key constants with the literals validate and XMLFormatter; the last equals
      * elementTypeNames[xmlFormatterType].
      */
     public static final String[] xmlRequiredNames =
             {  idKey, structureKey, "validate", "XMLFormatter"
             };

    //-------------------------------------------------------------------//
    // Aggregate function indexes. The values must match the constants
    // in the aggregateFunctionNames array below
    //-------------------------------------------------------------------//
    public static final int sumFunctionIndex = 0;
    public static final int avgFunctionIndex = 1;
    public static final int countFunctionIndex = 2;
    public static final int maxFunctionIndex = 3;

    //-------------------------------------------------------------------//
    public static final String[] idOnlyNames = { idKey };

    public static final String[] dbTableRequiredNames =
           { idKey, dbConnectorTag, tableKey, queryKey };

    /**
     * Seven names; the last, condition, is a literal that conditionAttributeNames also holds on
     * its own.
     */
    public static final String[] loopAttributeNames =
            {   loopKey, visibleKey, sortKeysKey, sortTypeKey, matchKey,
                uniqueKeysKey, "condition"
            };

    public static final String[] conditionAttributeNames =
                    {   "condition" };

    //-------------------------------------------------------------------//
    // Function indexes
    //-------------------------------------------------------------------//
    public static final int minFunctionIndex = 0;
    public static final int nodesIndex = 1;
    public static final int nodeIndex = 2;
    public static final int nodeValueIndex = 3;
    public static final int xPathIndex = 4;

    //-------------------------------------------------------------------//
    // Variable delimiters and function names
    //-------------------------------------------------------------------//
    public static String variableOpenDelimiter = "${";
    public static String variableCloseDelimiter = "}";

    /**
     * Both arrays are public and non-final, so the reference and each name can be replaced at run
     * time.
     */
    public static String[] aggregateFunctionNames =
        { "SUM", "AVG", "COUNT", "MAX", "MIN", "COUNTING" };

    public static String[] xPathFunctionNames =
    {
       "NODES", "NODE", "NODEVALUE", "XPath", "XPathEval"
    };

    /**
     * dataTypeKey, batchKey and useBatchKey are not final, unlike the keys after them.
     */
    public static String dataTypeKey     = "dataType";
    public static String batchKey        = "batch";
    public static String useBatchKey     = "useBatch";
    public static final String fileDataTypeKey  = "FileDataType";
    public static final String lineBasedValue   = "LineBased";
    public static final String recordBasedValue = "RecordBased";
    /**
     * ASCII and EBCDIC here are upper-case, while asciiValue2 and ebcdicValue2 below are
     * mixed-case, so equals treats the two pairs as different values.
     */
    public static final String asciiValue       = "ASCII";
    public static final String ebcdicValue      = "EBCDIC";
    public static final String isCobol85FreeFormatKey = "IsCOBOL85FreeFormat";
    public static final String copybookFormatTypeKey = "CopybookFormatType";
    /**
     * FIX and VAR are upper-case; fixedValue below is the separate word Fixed.
     */
    public static final String fixValue = "FIX";
    public static final String varValue = "VAR";

    public static final String cobolFormatterTag = "COBOLFormatter";
    public static final String cobolIoDirectiveTag = "CobolIODirective";

    //- COBOLFormatter attribute names
    public static final String formatAttrKey                = "Format";
    public static final String lengthKey                    = "Length";
    public static final String sizeKey                      = "Size";
    public static final String styleKey                     = "Style";
    public static final String isInclusiveKey               = "IsInclusive";

    public static final String rdwValue                     = "RDW";
    public static final String bdwValue                     = "BDW";
    public static final String mvsFtpValue                  = "MvsFtp";
    public static final String fixedValue                   = "Fixed";
    public static final String crlfValue                    = "CRLF";
    public static final String asciiValue2                  = "Ascii";
    public static final String ebcdicValue2                 = "Ebcdic";
    public static final String intelIntValue                = "IntelInt";
    public static final String mvcIntValue                  = "MvcInt";
    public static final String loadFillerValue              = "LoadFiller";
    public static final String mergeTreeValue               = "MergeTree";
    /**
     * The only value in this group that is all lower-case.
     */
    public static final String userDefinedValue             = "userdefined";

    //- Preparser names
    public static final String defaultPreparserName         = "DefaultPreparser";
    public static final String simpleMergePreparserName     = "SimpleMergePreparser";
    public static final String flattenedValue               = "flattened";

    // pdf appended page
    public static final String pdfAppendedPageFormatterName     = "PDFAppendedPageFormatter";
    public static final String columnCountKey                   = "ColumnCount";
    public static final String rowCountKey                      = "RowCount";
    public static final String marginTopKey                     = "MarginTop";
    public static final String marginLeftKey                    = "MarginLeft";
    public static final String fontSizeKey                      = "FontSize";
    public static final String lineHeightKey                    = "LineHeight";
    public static final String wordWrapKey                      = "WordWrap";
    public static final String tabSpaceKey                      = "TabSpace";
    public static final String colorRKey                        = "ColorR";
    public static final String colorGKey                        = "ColorG";
    public static final String colorBKey                        = "ColorB";
    //end pdf appended page

    //-------------------------------------------------------------------//
    // XBRL CONSTANTS
    //-------------------------------------------------------------------//

    public static final int xbrlStartIndex = 0;
    public static final int xbrlIdIndex = 1;
    public static final int xbrlScaleIndex = 2;
    public static final int xbrlDecimalIndex = 3;
    public static final int xbrlEntityIndex = 4;
    public static final int xbrlPeriodIndex = 5;
    public static final int xbrlScenarioIndex = 6;
    public static final int xbrlTypeIndex = 7;
    public static final int xbrlMeasureIndex = 8;
    public static final int xbrlIdentifierIndex = 9;
    public static final int xbrlSchemeIndex = 10;

    /**
     * instantKey is the lower-case instant, while instantTag below is Instant, so the two do not
     * match under equals.
     */
    public static final String instantKey = "instant";

    public static final String startDateKey = "startDate";
    public static final String endDateKey = "endDate";


    /**
     * idKey2 and typeKey2 repeat idKey and typeKey, so they equal them under equals and, as
     * interned literals, under == too.
     */
    public static final String idKey2 = "id";

    /**
     * xbrlContextName and xbrlUnitName equal elementTypeNames entries 15 and 16; xbrlScaleName and
     * xbrlDecimalName have no entry there.
     */
    public static final String xbrlContextName = "XBRLContext";
    public static final String xbrlUnitName = "XBRLUnit";
    public static final String xbrlScaleName = "XBRLScale";
    public static final String xbrlDecimalName = "XBRLDecimal";

    public static final String entityKey = "entity";
    public static final String periodKey = "period";
    public static final String scenarioKey = "scenario";
    public static final String typeKey2 = "type";
    public static final String measureKey = "measure";
    public static final String identifierKey = "identifier";
    public static final String schemeKey = "scheme";

    public static final String instantTag = "Instant";
    public static final String durationTag = "Duration";

    public static final String scenarioXmlTag = "ScenarioXML";

    public static final String actualKey = "actual" ;

    /**
     * Lower-case with underscores, like context_factory and jndi_name above.
     */
    public static final String externalFunctionsKey = "external_functions" ;
    public static final String externalPreparsersKey = "external_preparsers" ;
    //-------------------------------------------------------------------//
}

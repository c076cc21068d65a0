/*
 * Defines several hundred String constants for the transform designer GUI, and each constant's
 * value is the exact spelling of its own field name. Fields of an interface are implicitly public,
 * static and final. Because each one is set from a literal, it is a compile-time constant that
 * javac copies into every class reading it, so changing a value only takes effect once those
 * classes are recompiled. The interface extends GuiKeys, so an implementing class or a reference
 * through TransformGuiKeys sees both sets of keys, and a field declared here with a name already
 * used in GuiKeys hides the inherited one. There is no state, behavior or required call order. The
 * only contract is the text of each value, which has to stay equal to whatever string its users
 * compare against.
 */
package com.selverix.transform.gui.util;

import com.selverix.framework.gui.busy.GuiKeys;

/**
 * <p>
 * Resource keys used by the transform designer GUI.
 * </p>
 * 
 */
public interface TransformGuiKeys
  extends
  	GuiKeys
{

  /**
   * Like every constant below, its value repeats its name, so a plain text search for
   * "designerTitle" finds the declaration as well as any place that spells the key out literally.
   */
  String designerTitle = "designerTitle";

  /**
   * Declaration order has no effect at run time, because each field is initialized on its own from
   * a literal. This pair can move or be joined with the later project keys without changing any
   * value.
   */
  String projectComment = "projectComment";
  String projectDirty = "projectDirty";

  /**
   * Each view key has a twin ending in ToolTip: viewProjectPane + "ToolTip" evaluates to
   * "viewProjectPaneToolTip", which is exactly the value of the field that follows. Keeping that
   * suffix rule keeps the two names derivable from one another.
   */
  String viewToolBarsRun = "viewToolBarsRun";
  String viewToolBarsRunToolTip = "viewToolBarsRunToolTip";
  String viewProjectPane = "viewProjectPane";
  String viewProjectPaneToolTip = "viewProjectPaneToolTip";
  String viewTransformPane = "viewTransformPane";
  String viewTransformPaneToolTip = "viewTransformPaneToolTip";
  String viewUtilityPane = "viewUtilityPane";
  String viewUtilityPaneToolTip = "viewUtilityPaneToolTip";

  /**
   * The one-word key "run" is a prefix of all nine keys in this group. A startsWith("run") test
   * therefore matches every one of them, while equals matches only this field.
   */
  String run = "run";
  String runTransform = "runTransform";
  String runTransformToolTip = "runTransformToolTip";
  /**
   * Unlike its neighbours this key has no ToolTip twin. runTransform + "Monitor" gives
   * "runTransformMonitor", and the same holds for the multiple-results variant below.
   */
  String runTransformMonitor = "runTransformMonitor";
  String runReport = "runReport";
  String runReportToolTip = "runReportToolTip";
  String runMultipleResultsTransform = "runMultipleResultsTransform";
  String runMultipleResultsTransformToolTip = "runMultipleResultsTransformToolTip";
  String runMultipleResultsTransformMonitor = "runMultipleResultsTransformMonitor";

  /**
   * String concatenation with a literal is itself a compile-time constant, so a new key built as,
   * say, projectUntitled + "X" would still be inlined like these.
   */
  String projectUntitled = "projectUntitled";
  /**
   * The value is the word projectExtension itself and has no leading dot, so the constant cannot
   * serve as a filename suffix on its own. The same is true of templateExtension below.
   */
  String projectExtension = "projectExtension";
  String projectExtensionDescription = "projectExtensionDescription";
  String templateExtension = "templateExtension";
  String templateExtensionDescription = "templateExtensionDescription";
  /**
   * The three error keys share the errorProject prefix with the two that follow after the blank
   * line. A prefix match on "errorProject" returns five keys, not three.
   */
  String errorProjectOpenAlready = "errorProjectOpenAlready";
  String errorProjectNamespace = "errorProjectNamespace";
  String errorProjectVersion = "errorProjectVersion";
  
  /**
   * Showing and Printing differ only in their last word, so errorProjectText + "Printing" and
   * errorProjectText + "Showing" give the two values.
   */
  String errorProjectTextShowing = "errorProjectTextShowing";
  String errorProjectTextPrinting = "errorProjectTextPrinting";

  /**
   * projectPaneTextRefreshToolTip ends in ToolTip, but projectPaneText + "ToolTip" would be
   * "projectPaneTextToolTip", so this pair does not follow the simple twin rule used in the view
   * group.
   */
  String projectPaneText = "projectPaneText";
  String projectPaneTextRefreshToolTip = "projectPaneTextRefreshToolTip";
  String projectPaneConfig = "projectPaneConfig";
  /**
   * Thirteen projectConfig keys follow, and their suffixes keep the upper-case acronyms XML, EDI,
   * COBOL, IO, PDF, JDBC and PI. String comparison is case-sensitive, so
   * "projectConfigXmlFormatter" would not equal projectConfigXMLFormatter.
   */
  String projectConfigPreference = "projectConfigPreference";
  String projectConfigXMLFormatter = "projectConfigXMLFormatter";
  String projectConfigEDIFormatter = "projectConfigEDIFormatter";
  String projectConfigCOBOLIODirective = "projectConfigCOBOLIODirective";
  String projectConfigPDFAppendedPageFormatter = "projectConfigPDFAppendedPageFormatter";
  String projectConfigCOBOLFormatter = "projectConfigCOBOLFormatter";
  String projectConfigJDBCConnection = "projectConfigJDBCConnection";
  String projectConfigJDBCLookupTable = "projectConfigJDBCLookupTable";
  String projectConfigFindReplace = "projectConfigFindReplace";
  String projectConfigPI = "projectConfigPI";
  String projectConfigCustomFunction = "projectConfigCustomFunction";
  String projectConfigVariable = "projectConfigVariable";
  String projectConfigTransaction = "projectConfigTransaction";
  /**
   * Nine TabDefaultName keys follow, with lower camel case prefixes:
   * cobolIoDirectiveTabDefaultName spells the area "cobolIoDirective", whereas the matching
   * projectConfig key spells it "COBOLIODirective". A name cannot be derived from its counterpart
   * in the other group by concatenation alone.
   */
  String xmlFormatterTabDefaultName = "xmlFormatterTabDefaultName";
  String ediFormatterTabDefaultName = "ediFormatterTabDefaultName";
  String cobolFormatterTabDefaultName = "cobolFormatterTabDefaultName";
  String cobolIoDirectiveTabDefaultName = "cobolIoDirectiveTabDefaultName";
  String pdfAppendedPageFormatterTabDefaultName ="pdfAppendedPageFormatterTabDefaultName";
  String jdbcConnectionTabDefaultName = "jdbcConnectionTabDefaultName";
  String jdbcLookupTableTabDefaultName = "jdbcLookupTableTabDefaultName";
  String findReplaceTabDefaultName = "findReplaceTabDefaultName";
  String piTabDefaultName = "piTabDefaultName";

  /**
   * Twelve xmlFormatter keys follow, each "xmlFormatter" plus a suffix: "xmlFormatter" + "Indent"
   * is "xmlFormatterIndent". The prefix matches the start of xmlFormatterTabDefaultName above, so
   * a prefix search on it returns thirteen keys.
   */
  String xmlFormatterIndent = "xmlFormatterIndent";
  String xmlFormatterNewLine = "xmlFormatterNewLine";
  String xmlFormatterLineDelimiter = "xmlFormatterLineDelimiter";
  String xmlFormatterEncoding = "xmlFormatterEncoding";
  String xmlFormatterPublicID = "xmlFormatterPublicID";
  String xmlFormatterSystemID = "xmlFormatterSystemID";
  String xmlFormatterOmitXMLDeclaration = "xmlFormatterOmitXMLDeclaration";
  String xmlFormatterPreserveSpace = "xmlFormatterPreserveSpace";
  String xmlFormatterStylesheet = "xmlFormatterStylesheet";
  /**
   * xmlFormatterStylesheet is a prefix of xmlFormatterStylesheetType, so a prefix search on the
   * shorter value also returns the longer one.
   */
  String xmlFormatterStylesheetType = "xmlFormatterStylesheetType";
  String xmlFormatterXsltFile = "xmlFormatterXsltFile";
  String xmlFormatterPI = "xmlFormatterPI";

  /**
   * Six ediFormatter keys follow. They share the lower-case "edi" spelling with
   * ediFormatterTabDefaultName but not with projectConfigEDIFormatter.
   */
  String ediFormatterSegmentDelimiter = "ediFormatterSegmentDelimiter";
  String ediFormatterSegmentLine = "ediFormatterSegmentLine";
  String ediFormatterElementDelimiter = "ediFormatterElementDelimiter";
  String ediFormatterComponentDelimiter = "ediFormatterComponentDelimiter";
  String ediFormatterEscapeCharacter = "ediFormatterEscapeCharacter";
  /**
   * The NTE in this name keeps its capitals, so the value is "ediFormatterIgnoreNTESegment", and a
   * lower-cased spelling would not match.
   */
  String ediFormatterIgnoreNTESegment = "ediFormatterIgnoreNTESegment";
  
  /**
   * Six cobolFormatter keys follow. The two truncation options below differ only in Left or Right,
   * so cobolFormatterTruncating + "Left" gives one of them.
   */
  String cobolFormatterLeftPadding = "cobolFormatterLeftPadding";
  String cobolFormatterPaddingChar = "cobolFormatterPaddingChar";
  /**
   * cobolFormatterPaddingChar is not a prefix of this value, because "Reoccur" comes before
   * "PaddingChar". A prefix match on "cobolFormatterPadding" finds only the non-reoccurring key.
   */
  String cobolFormatterReoccurPaddingChar = "cobolFormatterReoccurPaddingChar";
  String cobolFormatterTruncateData = "cobolFormatterTruncateData";
  String cobolFormatterTruncatingLeft = "cobolFormatterTruncatingLeft";
  String cobolFormatterTruncatingRight = "cobolFormatterTruncatingRight";
  
  /**
   * The twelve jdbcConnection keys here are not the whole family. Three more (Invalid,
   * InvalidJndi, Fail) sit after the object keys, two more (AllSchemas, FullyQualifiedName) sit
   * near the end, and jdbcConnectionTabDefaultName sits above, so only a prefix search finds them
   * all.
   */
  String jdbcConnectionSwitch = "jdbcConnectionSwitch";
  /**
   * jdbcConnectionJndiName and jdbcConnectionJndiUrl spell the acronym as "Jndi", while
   * jdbcConnectionUrl lacks that middle word. Any lookup has to use the exact mixed-case values.
   */
  String jdbcConnectionJndiName = "jdbcConnectionJndiName";
  String jdbcConnectionJndiUrl = "jdbcConnectionJndiUrl";
  String jdbcConnectionContextFactory = "jdbcConnectionContextFactory";
  String jdbcConnectionUrl = "jdbcConnectionUrl";
  String jdbcConnectionDriver = "jdbcConnectionDriver";
  String jdbcConnectionUsername = "jdbcConnectionUsername";
  /**
   * The value is only the key name "jdbcConnectionPassword"; this interface holds no credential of
   * any kind.
   */
  String jdbcConnectionPassword = "jdbcConnectionPassword";
  String jdbcConnectionEncrypted = "jdbcConnectionEncrypted";
  String jdbcConnectionConnect = "jdbcConnectionConnect";
  String jdbcConnectionSuccess = "jdbcConnectionSuccess";
  /**
   * The jdbcConnection keys from Connect down to Cache end in single verbs or nouns rather than
   * ToolTip, so none of them is a tooltip twin of another key.
   */
  String jdbcConnectionCache = "jdbcConnectionCache";
  
  /**
   * findReplaceFindWhat and findReplaceReplaceWith recur with other prefixes as
   * jdbcFindReplaceFindWhat and as lookupLoadDialogCsvFindWhat. The suffixes FindWhat and
   * ReplaceWith are shared, but each prefix gives a distinct value.
   */
  String findReplaceFindWhat = "findReplaceFindWhat";
  String findReplaceReplaceWith = "findReplaceReplaceWith";
  String findReplaceLoadToolTip = "findReplaceLoadToolTip";
  
  /**
   * These five keys start with the short prefix pi. It also begins piTabDefaultName, but it is not
   * a prefix of projectConfigPI, xmlFormatterPI or pagePI, whose PI is upper case and sits at the
   * end.
   */
  String piTarget = "piTarget";
  String piData = "piData";
  String piName = "piName";
  String piValue = "piValue";
  String piPreview = "piPreview";
  
  /**
   * jdbcFindReplace + "ID" gives "jdbcFindReplaceID", with ID in capitals. "jdbcFindReplaceId"
   * would be a different string.
   */
  String jdbcFindReplaceTitle = "jdbcFindReplaceTitle";
  String jdbcFindReplaceRefreshToolTip = "jdbcFindReplaceRefreshToolTip";
  String jdbcFindReplaceID = "jdbcFindReplaceID";
  String jdbcFindReplaceFindWhat = "jdbcFindReplaceFindWhat";
  String jdbcFindReplaceReplaceWith = "jdbcFindReplaceReplaceWith";
  
  /**
   * Three customFunction keys start here, and the rest of the family (Folder, Template, Wizard and
   * the wizard dialogs) sits near the end. A prefix search on "customFunction" returns all of
   * them.
   */
  String customFunctionName = "customFunctionName";
  String customFunctionParams = "customFunctionParams";
  String customFunctionLocation = "customFunctionLocation";
  
  /**
   * Fourteen preference keys follow. The key preferencePackage is a prefix of
   * preferencePackageSave, preferencePackageSaveToolTip and preferencePackageSuccess, so
   * startsWith on it matches four values.
   */
  String preferenceTitle = "preferenceTitle";
  String preferenceAuthor = "preferenceAuthor";
  String preferenceEmail = "preferenceEmail";
  String preferenceCompany = "preferenceCompany";
  String preferenceCreationDate = "preferenceCreationDate";
  String preferenceEncoding = "preferenceEncoding";
  String preferenceFilePaths = "preferenceFilePaths";
  /**
   * Absolute and Relative form a pair under preferenceFilePaths by name only. Nothing in the
   * interface ties the three together beyond their shared preference prefix.
   */
  String preferenceAbsolute = "preferenceAbsolute";
  String preferenceRelative = "preferenceRelative";
  String preferenceErrorMessage = "preferenceErrorMessage";
  String preferencePackage = "preferencePackage";
  String preferencePackageSave = "preferencePackageSave";
  String preferencePackageSaveToolTip = "preferencePackageSaveToolTip";
  String preferencePackageSuccess = "preferencePackageSuccess";
    
  /**
   * variableName and variableValue also begin variableDialogTitle near the end, so a prefix search
   * on "variable" returns more than this pair.
   */
  String variableName = "variableName";
  String variableValue = "variableValue";
  
  /**
   * Because values equal names, transactionType + 0 evaluates to "transactionType0", the value of
   * the next field, and the same holds for 1 and 2. transactionType + 3 would give
   * "transactionType3", which no field here holds.
   */
  String transactionType = "transactionType";
  String transactionType0 = "transactionType0";
  String transactionType1 = "transactionType1";
  String transactionType2 = "transactionType2";
  String transactionRecordCount = "transactionRecordCount";
    
  /**
   * exceptionControlLabel begins with exceptionControl, so a prefix test on the shorter key also
   * matches the label key.
   */
  String exceptionControlLabel = "exceptionControlLabel";
  String exceptionControl = "exceptionControl";
    
  /**
   * Each XBRL part (Context, Entity, Period, Scenario, Unit) has an xbrlX key, a pageXbrlX key and
   * an xbrlXTabDefaultName key. "page" + xbrlContext gives "pagexbrlContext", not
   * "pageXbrlContext", because the x stays lower case.
   */
  String xbrlContext = "xbrlContext";
  String pageXbrlContext = "pageXbrlContext";
  String xbrlContextTabDefaultName = "xbrlContextTabDefaultName";
  /**
   * The Context fields after xbrlContextTabDefaultName name the other XBRL parts:
   * xbrlContextEntity, xbrlContextPeriod and xbrlContextScenario each end in the name of a group
   * declared below.
   */
  String xbrlContextId = "xbrlContextId";
  String xbrlContextEntity = "xbrlContextEntity";
  String xbrlContextPeriod = "xbrlContextPeriod";
  String xbrlContextScenario = "xbrlContextScenario";
  String xbrlEntity = "xbrlEntity";
  String pageXbrlEntity = "pageXbrlEntity";
  String xbrlEntityTabDefaultName = "xbrlEntityTabDefaultName";
  String xbrlEntityIdentifier = "xbrlEntityIdentifier";
  String xbrlEntityScheme = "xbrlEntityScheme";
  String xbrlPeriod = "xbrlPeriod";
  String pageXbrlPeriod = "pageXbrlPeriod";
  String xbrlPeriodTabDefaultName = "xbrlPeriodTabDefaultName";
  /**
   * Period keys carry Type, Instant, StartDate and EndDate. The same four suffixes recur with the
   * xbrlPropertiesDialogPeriod prefix, e.g. "xbrlPropertiesDialogPeriod" + "Instant".
   */
  String xbrlPeriodType = "xbrlPeriodType";
  String xbrlPeriodInstant = "xbrlPeriodInstant";
  String xbrlPeriodStartDate = "xbrlPeriodStartDate";
  String xbrlPeriodEndDate = "xbrlPeriodEndDate";
  String xbrlScenario = "xbrlScenario";
  String pageXbrlScenario = "pageXbrlScenario";
  String xbrlScenarioTabDefaultName = "xbrlScenarioTabDefaultName";
  /**
   * Scenario has the single detail key xbrlScenarioXml, with Xml in mixed case. The dialog form
   * later is xbrlPropertiesDialogScenarioXml.
   */
  String xbrlScenarioXml = "xbrlScenarioXml";
  String xbrlUnit = "xbrlUnit";
  String pageXbrlUnit = "pageXbrlUnit";
  String xbrlUnitTabDefaultName = "xbrlUnitTabDefaultName";
  /**
   * Unit has Id, Type and Measure. xbrlUnitId spells Id in mixed case, matching xbrlContextId
   * rather than jdbcFindReplaceID.
   */
  String xbrlUnitId = "xbrlUnitId";
  String xbrlUnitType = "xbrlUnitType";
  String xbrlUnitMeasure = "xbrlUnitMeasure";
  /**
   * xbrlDecimal and xbrlScale have no page or TabDefaultName twins, unlike the five part groups
   * above. targetNodePropertiesDecimal and targetNodePropertiesScale reuse the same final words.
   */
  String xbrlDecimal = "xbrlDecimal";
  String xbrlScale = "xbrlScale";
    
  /**
   * configInfoInsufficient stands alone, and no other value here begins with "configInfo".
   */
  String configInfoInsufficient = "configInfoInsufficient";
    
  /**
   * The config keys here mostly name a condition, e.g. Changed, Loading, Mandatory or Error.
   * configStructure is a prefix of eleven of them, so a prefix search on "configStructure" returns
   * all eleven.
   */
  String configDataFormatChanged = "configDataFormatChanged";
  String configStructureSettingsChanged = "configStructureSettingsChanged";
  String configStructureLoading = "configStructureLoading";
  String configStructureReloading = "configStructureReloading";
  String configStructureMandatory = "configStructureMandatory";
  /**
   * XsdDtd keeps both acronyms in mixed case, giving "configStructureXsdDtdMandatory". That
   * differs from the upper-case style of configXMLMultipleRoots below.
   */
  String configStructureXsdDtdMandatory = "configStructureXsdDtdMandatory";
  String configTargetMandatory = "configTargetMandatory";
  String configStructureLoadError = "configStructureLoadError";
  String configStructureNullError = "configStructureNullError";
  /**
   * configStructureRemappingError + 1 evaluates to "configStructureRemappingError1", and likewise
   * for 2 and 3. There is no fourth numbered key, so + 4 gives a string no field holds.
   */
  String configStructureRemappingError = "configStructureRemappingError";
  String configStructureRemappingError1 = "configStructureRemappingError1";
  String configStructureRemappingError2 = "configStructureRemappingError2";
  String configStructureRemappingError3 = "configStructureRemappingError3";
  /**
   * configHeaderStructureMandatory does not start with configStructure, so the eleven-key prefix
   * search above excludes it even though it also ends in StructureMandatory.
   */
  String configHeaderStructureMandatory = "configHeaderStructureMandatory";
  String configInstanceLoadError = "configInstanceLoadError";
  
  /**
   * configXML keys spell XML in capitals, while the data-format group further down uses lower-case
   * xml such as xmlRecursive. configXMLRecursive and xmlRecursive are therefore two distinct
   * values.
   */
  String configXMLMultipleRoots = "configXMLMultipleRoots";
  String configXMLRecursive = "configXMLRecursive";
  
  /**
   * The JDBC and SQL config groups mirror each other. Replacing "JDBC" with "SQL" in
   * "configJDBCLoadError" gives "configSQLLoadError", and the same holds for TableNeeded and
   * SqlStatementNeeded. The two JDBC connection keys have no SQL counterpart.
   */
  String configJDBCConnectionNull = "configJDBCConnectionNull";
  String configJDBCConnectionWrong = "configJDBCConnectionWrong";
  String configJDBCTableNeeded = "configJDBCTableNeeded";
  String configJDBCSqlStatementNeeded = "configJDBCSqlStatementNeeded";
  String configJDBCLoadError = "configJDBCLoadError";    
  
  String configSQLTableNeeded = "configSQLTableNeeded";
  String configSQLSqlStatementNeeded = "configSQLSqlStatementNeeded";
  String configSQLLoadError = "configSQLLoadError";    
  
  /**
   * configPanelNew and configPanelDetail use "Panel", while configPaneDataStructure below uses
   * "Pane". A prefix search on "configPane" matches all three, but one on "configPanel" matches
   * only these two.
   */
  String configPanelNew = "configPanelNew";
  String configPanelDetail = "configPanelDetail"; 
  
  String configPaneDataStructure = "configPaneDataStructure";
  
  /**
   * Package and Class here parallel objectPackage and objectClass further down. Only the config
   * forms end in Mandatory.
   */
  String configPackageMandatory = "configPackageMandatory";
  String configClassMandatory = "configClassMandatory";

  /**
   * Twelve formats have a SourceInstance and TargetInstance key, each "format" + "SourceInstance":
   * xml, edi, swift, hl7, idoc, cobol, pdf, sql, csv, flattext, object and xbrl. Eleven of them
   * also have "format" + "StructureFile", all but sql.
   */
  String xmlSourceInstance = "xmlSourceInstance";
  String xmlTargetInstance = "xmlTargetInstance";
  String xmlStructureFile = "xmlStructureFile";
  /**
   * xmlValidating matches the Validating suffix of ediValidating, flattextValidating and
   * objectValidating. xml + "Validating" gives this value.
   */
  String xmlValidating = "xmlValidating";
  String xmlRoot = "xmlRoot";
  String xmlRecursive = "xmlRecursive";
  /**
   * xmlDynamicLoading is distinct from the sourceTreeDynamicLoading and dynamicallyLoadingToolTip
   * keys further down. Each of the three spells the idea differently.
   */
  String xmlDynamicLoading = "xmlDynamicLoading";
  
  /**
   * edi adds ediHeaderFile and ediLoopPath to the common instance and structure-file pattern.
   * ediStructureFile still fits "edi" + "StructureFile".
   */
  String ediSourceInstance = "ediSourceInstance";
  String ediTargetInstance = "ediTargetInstance";
  String ediHeaderFile = "ediHeaderFile";
  String ediStructureFile = "ediStructureFile";
  String ediValidating = "ediValidating";
  String ediLoopPath = "ediLoopPath";

  /**
   * swift has only the three common keys: source instance, target instance and structure file.
   */
  String swiftSourceInstance = "swiftSourceInstance";
  String swiftTargetInstance = "swiftTargetInstance";
  String swiftStructureFile = "swiftStructureFile";  

  /**
   * The hl7 prefix contains a digit, so "hl7" + "SourceInstance" is "hl7SourceInstance".
   * hl7BatchFile and hl7UseBatch share the word Batch but not a prefix beyond "hl7".
   */
  String hl7SourceInstance = "hl7SourceInstance";
  String hl7TargetInstance = "hl7TargetInstance";
  String hl7BatchFile = "hl7BatchFile";
  String hl7UseBatch = "hl7UseBatch";
  String hl7DataTypeFile = "hl7DataTypeFile";
  String hl7StructureFile = "hl7StructureFile";
  
  /**
   * idoc has only the three common keys, written in lower case, e.g. "idoc" + "StructureFile".
   */
  String idocSourceInstance = "idocSourceInstance";
  String idocTargetInstance = "idocTargetInstance";
  String idocStructureFile = "idocStructureFile";
  
  /**
   * cobolFileDataType sits with the instance keys but does not follow the format + suffix pattern
   * used by the three keys above it.
   */
  String cobolSourceInstance = "cobolSourceInstance";
  String cobolTargetInstance = "cobolTargetInstance";
  String cobolStructureFile = "cobolStructureFile";
  String cobolFileDataType = "cobolFileDataType";
  
  /**
   * The cobol option keys pair up: LineBased or RecordBased, EncodingASCII or EncodingEBCDIC, and
   * CopybookFormatTypeFix or CopybookFormatTypeVar. cobolEncoding + "ASCII" gives one encoding
   * value and cobolCopybookFormatType + "Fix" gives one copybook value.
   */
  String cobolLineBased = "cobolLineBased";
  String cobolRecordBased = "cobolRecordBased";
  String cobolEncoding = "cobolEncoding";
  String cobolEncodingASCII = "cobolEncodingASCII";
  String cobolEncodingEBCDIC = "cobolEncodingEBCDIC";
  /**
   * COBOL85 mixes letters and digits in capitals inside the value "cobolIsCOBOL85FreeFormat". Any
   * comparison must reproduce that exact case.
   */
  String cobolIsCOBOL85FreeFormat = "cobolIsCOBOL85FreeFormat";  
  String cobolCopybookFormatType = "cobolCopybookFormatType";
  String cobolCopybookFormatTypeFix = "cobolCopybookFormatTypeFix";
  String cobolCopybookFormatTypeVar = "cobolCopybookFormatTypeVar";
  String cobolLoadFiller = "cobolLoadFiller";
  /**
   * cobolIoDirective keys use "Io", matching cobolIoDirectiveTabDefaultName, whereas
   * projectConfigCOBOLIODirective and pageCOBOLIODirective use "COBOLIO". cobolIoDirective + "RDW"
   * gives this value.
   */
  String cobolIoDirectiveRDW = "cobolIoDirectiveRDW";
  String cobolIoDirectiveBDW = "cobolIoDirectiveBDW";
  String cobolIoDirectiveMvsFtp = "cobolIoDirectiveMvsFtp";
  String cobolIoDirectiveFixed = "cobolIoDirectiveFixed";
  String cobolIoDirectiveStyle = "cobolIoDirectiveStyle";
  String cobolIoDirectiveCRLF = "cobolIoDirectiveCRLF";
  /**
   * The style choices extend cobolIoDirectiveStyle. cobolIoDirectiveStyle + "Ascii" yields
   * "cobolIoDirectiveStyleAscii", in mixed case here, unlike cobolEncodingASCII above.
   */
  String cobolIoDirectiveStyleAscii = "cobolIoDirectiveStyleAscii";
  String cobolIoDirectiveStyleEbcdic = "cobolIoDirectiveStyleEbcdic";
  String cobolIoDirectiveStyleIntelInt = "cobolIoDirectiveStyleIntelInt";
  String cobolIoDirectiveStyleMvsInt = "cobolIoDirectiveStyleMvsInt";
  String cobolIoDirectiveStyleLabel = "cobolIoDirectiveStyleLabel";
  /**
   * cobolIoDirectiveStyleIsInclusive begins with cobolIoDirectiveStyle, so a prefix search on the
   * style key returns all seven style values, including Label and IsInclusive.
   */
  String cobolIoDirectiveStyleIsInclusive = "cobolIoDirectiveStyleIsInclusive";
  
  /**
   * pdf adds flattening and appended-node keys to the common three. pdfAppendedNodes + "ToolTip"
   * gives its twin, and pdfDialogTitle pairs by name with pagePDFDialog, whose PDF is in capitals.
   */
  String pdfSourceInstance = "pdfSourceInstance";
  String pdfTargetInstance = "pdfTargetInstance";
  String pdfStructureFile = "pdfStructureFile";
  String pdfFlattened = "pdfFlattened";
  String pdfAppendedNodes = "pdfAppendedNodes";
  String pdfAppendedNodesToolTip = "pdfAppendedNodesToolTip";
  String pdfDialogTitle = "pdfDialogTitle";
  String pagePDFDialog = "pagePDFDialog";
  String pdfTab = "pdfTab";
  String pdfNoNodeError = "pdfNoNodeError";
  /**
   * Nine pdfAppendedPageFormatter keys follow, each that prefix plus a suffix such as ColumnCount
   * or TabSpace. The same prefix also starts pdfAppendedPageFormatterTabDefaultName, giving ten
   * matches for a prefix search.
   */
  String pdfAppendedPageFormatterColumnCount = "pdfAppendedPageFormatterColumnCount";
  String pdfAppendedPageFormatterRowCount = "pdfAppendedPageFormatterRowCount";
  String pdfAppendedPageFormatterMarginTop = "pdfAppendedPageFormatterMarginTop";
  String pdfAppendedPageFormatterMarginLeft = "pdfAppendedPageFormatterMarginLeft";
  String pdfAppendedPageFormatterFontSize = "pdfAppendedPageFormatterFontSize";
  String pdfAppendedPageFormatterColor = "pdfAppendedPageFormatterColor";
  String pdfAppendedPageFormatterLineHeight = "pdfAppendedPageFormatterLineHeight";
  String pdfAppendedPageFormatterWordWrap = "pdfAppendedPageFormatterWordWrap";
  String pdfAppendedPageFormatterTabSpace = "pdfAppendedPageFormatterTabSpace";
  
  /**
   * jdbcTableView and jdbcSqlStatement parallel sqlTableView and sqlSqlStatement below. Swapping
   * the jdbc prefix for sql maps one pair onto the other.
   */
  String jdbcTableView = "jdbcTableView";
  String jdbcSqlStatement = "jdbcSqlStatement";

  /**
   * The sql prefix plus "SqlStatement" gives "sqlSqlStatement", with the word repeated. The value
   * keeps both.
   */
  String sqlTableView = "sqlTableView";
  String sqlSqlStatement = "sqlSqlStatement";
  String sqlSourceInstance = "sqlSourceInstance";
  String sqlTargetInstance = "sqlTargetInstance";
  
  /**
   * csvDelimiter is the one csv key outside the instance and structure-file pattern. The lookup
   * dialog's CSV keys use a different prefix, lookupLoadDialogCsv.
   */
  String csvDelimiter = "csvDelimiter";
  String csvSourceInstance = "csvSourceInstance";
  String csvTargetInstance = "csvTargetInstance";
  String csvStructureFile = "csvStructureFile";

  /**
   * flattext is spelled as one lower-case word. The wizard and dialog keys that follow extend it
   * as flattextConfigWizard, flattextConfigDialog and flattextWizard.
   */
  String flattextSourceInstance = "flattextSourceInstance";
  String flattextTargetInstance = "flattextTargetInstance";
  String flattextStructureFile = "flattextStructureFile";
  String flattextValidating = "flattextValidating";
   
  /**
   * flattextConfigWizard is a prefix of every key in the long wizard group below. A search on it
   * alone returns over sixty values, so narrower prefixes such as flattextConfigWizardRecordSet
   * help locate a subset.
   */
  String flattextConfigWizard = "flattextConfigWizard";
  String flattextConfigWizardToolTip = "flattextConfigWizardToolTip";  
  String flattextConfigWizardTitle = "flattextConfigWizardTitle";
  String flattextConfigWizardInstance = "flattextConfigWizardInstance";
  /**
   * Four wizard keys end in NextMessage: Instance, InstanceText, RecordText and Tree.
   * flattextConfigWizardInstance + "NextMessage" gives the first of them.
   */
  String flattextConfigWizardInstanceNextMessage = "flattextConfigWizardInstanceNextMessage";
  String flattextConfigWizardInstanceText = "flattextConfigWizardInstanceText";
  String flattextConfigWizardInstanceTextNextMessage = "flattextConfigWizardInstanceTextNextMessage";  
  String flattextConfigWizardInstanceRecordSelectionError = "flattextConfigWizardInstanceRecordSelectionError";
  String flattextConfigWizardRecordText = "flattextConfigWizardRecordText";
  String flattextConfigWizardRecordTextNextMessage = "flattextConfigWizardRecordTextNextMessage";
  /**
   * The radio keys end in Delimiter or Column, and ButtonCut has a ToolTip twin formed by
   * appending "ToolTip".
   */
  String flattextConfigWizardRadioDelimiter = "flattextConfigWizardRadioDelimiter";
  String flattextConfigWizardRadioColumn = "flattextConfigWizardRadioColumn";
  String flattextConfigWizardButtonCut = "flattextConfigWizardButtonCut";
  String flattextConfigWizardButtonCutToolTip = "flattextConfigWizardButtonCutToolTip";
  String flattextConfigWizardStructure = "flattextConfigWizardStructure";
  /**
   * The FlatDataDef keys are flattextConfigWizardFlatDataDef plus Name, Description, Escape,
   * RecSep or FieldSep. The neighbouring Specify key does not share that prefix, because "Specify"
   * comes first.
   */
  String flattextConfigWizardSpecifyFlatDataDef = "flattextConfigWizardSpecifyFlatDataDef";
  String flattextConfigWizardFlatDataDefName = "flattextConfigWizardFlatDataDefName";
  String flattextConfigWizardFlatDataDefDescription = "flattextConfigWizardFlatDataDefDescription";
  String flattextConfigWizardFlatDataDefEscape = "flattextConfigWizardFlatDataDefEscape";
  String flattextConfigWizardFlatDataDefRecSep = "flattextConfigWizardFlatDataDefRecSep";
  String flattextConfigWizardFlatDataDefFieldSep = "flattextConfigWizardFlatDataDefFieldSep";
  /**
   * Record, RecordSet and RecordRef keys reuse the suffixes Description, Ignore, Index, Req and
   * MaxUse. flattextConfigWizardRecord is a prefix of every RecordSet and RecordRef key, so
   * startsWith on it returns all three families.
   */
  String flattextConfigWizardRecordName = "flattextConfigWizardRecordName";
  String flattextConfigWizardRecordDescription = "flattextConfigWizardRecordDescription";
  String flattextConfigWizardRecordIgnore = "flattextConfigWizardRecordIgnore";
  String flattextConfigWizardRecordIndex = "flattextConfigWizardRecordIndex";
  String flattextConfigWizardRecordReq = "flattextConfigWizardRecordReq";
  String flattextConfigWizardRecordMaxUse = "flattextConfigWizardRecordMaxUse";
  String flattextConfigWizardSpecifyRecord = "flattextConfigWizardSpecifyRecord";
  /**
   * Field keys follow the same prefix-plus-suffix rule. flattextConfigWizardFieldAlign is a prefix
   * of its three choices Left, Middle and Right.
   */
  String flattextConfigWizardSpecifyField = "flattextConfigWizardSpecifyField";
  String flattextConfigWizardFieldName = "flattextConfigWizardFieldName";
  String flattextConfigWizardFieldLength = "flattextConfigWizardFieldLength";
  String flattextConfigWizardFieldMatchedValue = "flattextConfigWizardFieldMatchedValue";
  String flattextConfigWizardFieldIgnore = "flattextConfigWizardFieldIgnore";
  String flattextConfigWizardFieldAlign = "flattextConfigWizardFieldAlign";
  String flattextConfigWizardFieldAlignLeft = "flattextConfigWizardFieldAlignLeft";
  String flattextConfigWizardFieldAlignMiddle = "flattextConfigWizardFieldAlignMiddle";
  String flattextConfigWizardFieldAlignRight = "flattextConfigWizardFieldAlignRight";
  String flattextConfigWizardFieldFillerChar = "flattextConfigWizardFieldFillerChar";
  /**
   * flattextConfigWizardTree + "NextMessage" gives the following value. The missing space before
   * its equals sign has no effect on the string.
   */
  String flattextConfigWizardTree = "flattextConfigWizardTree";
  String flattextConfigWizardTreeNextMessage ="flattextConfigWizardTreeNextMessage";
  /**
   * MoreRecords and EditRecord each have a ToolTip twin made by appending "ToolTip" to the base
   * value.
   */
  String flattextConfigWizardMoreRecords = "flattextConfigWizardMoreRecords";
  String flattextConfigWizardMoreRecordsToolTip = "flattextConfigWizardMoreRecordsToolTip";
  String flattextConfigWizardEditRecord = "flattextConfigWizardEditRecord";
  String flattextConfigWizardEditRecordToolTip = "flattextConfigWizardEditRecordToolTip";
  /**
   * Each wizard dialog has a Title key and a page key. The page value is "page" plus the dialog
   * name with its first letter capitalised, e.g. "pageFlattextConfigWizardRecordSetDialog" for the
   * RecordSet dialog.
   */
  String flattextConfigWizardRecordSetDialogTitle = "flattextConfigWizardRecordSetDialogTitle";
  String pageFlattextConfigWizardRecordSetDialog = "pageFlattextConfigWizardRecordSetDialog";
  String flattextConfigWizardSpecifyRecordSet = "flattextConfigWizardSpecifyRecordSet";
  String flattextConfigWizardRecordSetName = "flattextConfigWizardRecordSetName";
  String flattextConfigWizardRecordSetDescription = "flattextConfigWizardRecordSetDescription";
  String flattextConfigWizardRecordSetSequence = "flattextConfigWizardRecordSetSequence";
  String flattextConfigWizardRecordSetReq = "flattextConfigWizardRecordSetReq";
  String flattextConfigWizardRecordSetMaxUse = "flattextConfigWizardRecordSetMaxUse";
  /**
   * The RecordRef keys repeat the RecordSet pattern, a Title and page pair plus Specify,
   * Description, Ignore, Index, Req and MaxUse. Unlike RecordSet they have no Name or Sequence
   * key.
   */
  String flattextConfigWizardRecordRefDialogTitle = "flattextConfigWizardRecordRefDialogTitle";
  String pageFlattextConfigWizardRecordRefDialog = "pageFlattextConfigWizardRecordRefDialog";
  String flattextConfigWizardSpecifyRecordRef = "flattextConfigWizardSpecifyRecordRef";
  String flattextConfigWizardRecordRefDescription = "flattextConfigWizardRecordRefDescription";
  String flattextConfigWizardRecordRefIgnore = "flattextConfigWizardRecordRefIgnore";
  String flattextConfigWizardRecordRefIndex = "flattextConfigWizardRecordRefIndex";
  String flattextConfigWizardRecordRefReq = "flattextConfigWizardRecordRefReq";
  String flattextConfigWizardRecordRefMaxUse = "flattextConfigWizardRecordRefMaxUse";
  /**
   * Existing, Simple and Complex form a set of three that recurs as
   * flattextConfigOpenDialogRadioXToolTip and flattextConfigDialogTitleX, in a different order
   * there.
   */
  String flattextConfigWizardStructureExisting = "flattextConfigWizardStructureExisting";
  String flattextConfigWizardStructureSimple = "flattextConfigWizardStructureSimple";
  String flattextConfigWizardStructureComplex = "flattextConfigWizardStructureComplex";
  String pageFlattextConfigWizardOpenDialog = "pageFlattextConfigWizardOpenDialog";
  String pageFlattextConfigWizardDialog = "pageFlattextConfigWizardDialog";
  
  /**
   * flattextConfigDialog keys begin a second group. flattextConfigDialogStructure and
   * flattextConfigOpenDialog differ in the middle, so neither value is a prefix of the other's
   * group.
   */
  String flattextConfigDialogStructure = "flattextConfigDialogStructure";
  String flattextConfigOpenDialogExistingBorder = "flattextConfigOpenDialogExistingBorder";
  String flattextConfigOpenDialogNewBorder = "flattextConfigOpenDialogNewBorder";
  String flattextConfigOpenDialogInstance = "flattextConfigOpenDialogInstance";
  String flattextConfigOpenDialogRadioExistingToolTip = "flattextConfigOpenDialogRadioExistingToolTip";
  String flattextConfigOpenDialogRadioSimpleToolTip = "flattextConfigOpenDialogRadioSimpleToolTip";
  String flattextConfigOpenDialogRadioComplexToolTip = "flattextConfigOpenDialogRadioComplexToolTip";
  /**
   * The simple dialog repeats RecordDelimiter, FieldDelimiter and EscapeChar under
   * flattextConfigSimpleDialog, and the general dialog repeats them under flattextConfigDialog.
   * These are six different values, not three.
   */
  String flattextConfigSimpleDialogRecordDelimiter = "flattextConfigSimpleDialogRecordDelimiter";
  String flattextConfigSimpleDialogFieldDelimiter = "flattextConfigSimpleDialogFieldDelimiter";
  String flattextConfigSimpleDialogEscapeChar = "flattextConfigSimpleDialogEscapeChar";
  String flattextConfigSimpleDialogSelectRecord = "flattextConfigSimpleDialogSelectRecord";
  String flattextConfigSimpleDialogCutSelectedRecord = "flattextConfigSimpleDialogCutSelectedRecord";
  String flattextConfigSimpleDialogCutRecords = "flattextConfigSimpleDialogCutRecords";
  String flattextConfigSimpleDialogSeeRecords = "flattextConfigSimpleDialogSeeRecords";
  String flattextConfigSimpleDialogFirstRecordHeader = "flattextConfigSimpleDialogFirstRecordHeader";
  String flattextConfigDialogAttributeBorder = "flattextConfigDialogAttributeBorder";
  String flattextConfigDialogRecordDelimiter = "flattextConfigDialogRecordDelimiter";
  String flattextConfigDialogFieldDelimiter = "flattextConfigDialogFieldDelimiter";
  String flattextConfigDialogEscapeChar = "flattextConfigDialogEscapeChar";
  /**
   * EditAttributes is a prefix of its ToolTip, Title and Warning variants, so startsWith on it
   * matches four keys.
   */
  String flattextConfigDialogEditAttributes = "flattextConfigDialogEditAttributes";
  String flattextConfigDialogEditAttributesToolTip = "flattextConfigDialogEditAttributesToolTip";
  String flattextConfigDialogEditAttributesTitle = "flattextConfigDialogEditAttributesTitle";
  String flattextConfigDialogEditAttributesWarning = "flattextConfigDialogEditAttributesWarning";
  String flattextConfigDialogCutRecord = "flattextConfigDialogCutRecord";
  String flattextConfigDialogSeeRecord = "flattextConfigDialogSeeRecord";
  String flattextConfigDialogPreview = "flattextConfigDialogPreview";
  String flattextConfigDialogPreviewToolTip = "flattextConfigDialogPreviewToolTip";
  String flattextConfigDialogPreviewLabel = "flattextConfigDialogPreviewLabel";  
  /**
   * flattextConfigDialogField is a prefix of the seven field keys that follow it, from Name to
   * Length. A prefix search on it returns eight values in total.
   */
  String flattextConfigDialogField = "flattextConfigDialogField";  
  String flattextConfigDialogFieldName = "flattextConfigDialogFieldName";  
  String flattextConfigDialogFieldDataField = "flattextConfigDialogFieldDataField";  
  String flattextConfigDialogFieldMatchValue = "flattextConfigDialogFieldMatchValue";  
  String flattextConfigDialogFieldAlignment = "flattextConfigDialogFieldAlignment";  
  String flattextConfigDialogFieldFiller = "flattextConfigDialogFieldFiller";  
  String flattextConfigDialogFieldIgnored = "flattextConfigDialogFieldIgnored";  
  String flattextConfigDialogFieldLength = "flattextConfigDialogFieldLength";
  /**
   * This undo key uses the DefinitionTree prefix and no other key here shares it. A search on
   * "flattextConfigDialog" does not find it.
   */
  String flattextConfigDefinitionTreeUndoRecord = "flattextConfigDefinitionTreeUndoRecord";
  String flattextConfigDialogError = "flattextConfigDialogError";
  String flattextConfigDialogRecordAttributes = "flattextConfigDialogRecordAttributes";
  String flattextConfigDialogMoreRecords = "flattextConfigDialogMoreRecords";
  /**
   * Four Title keys end with Simple, Complex, Existing and Record. flattextConfigDialogTitle +
   * "Simple" gives the first of them.
   */
  String flattextConfigDialogTitleSimple = "flattextConfigDialogTitleSimple";
  String flattextConfigDialogTitleComplex = "flattextConfigDialogTitleComplex";
  String flattextConfigDialogTitleExisting = "flattextConfigDialogTitleExisting";
  String flattextConfigDialogTitleRecord = "flattextConfigDialogTitleRecord";
  /**
   * The FlatDataDef dialog follows the Title and page pattern:
   * "pageFlattextConfigFlatDataDefDialog" is "page" plus the capitalised dialog name.
   */
  String flattextConfigFlatDataDefDialogTitle = "flattextConfigFlatDataDefDialogTitle";
  String flattextConfigFlatDataDefDialogLabel = "flattextConfigFlatDataDefDialogLabel";
  String pageFlattextConfigFlatDataDefDialog = "pageFlattextConfigFlatDataDefDialog";
  
  /**
   * These use the prefix flattextWizardToolTip, with ToolTip before the subject, so a search for
   * values ending in "ToolTip" misses all fourteen of them.
   */
  String flattextWizardToolTipRecords = "flattextWizardToolTipRecords";
  String flattextWizardToolTipRecordSetNotSequenced = "flattextWizardToolTipRecordSetNotSequenced";
  String flattextWizardToolTipRecordSetRequired = "flattextWizardToolTipRecordSetRequired";
  String flattextWizardToolTipRecordSetMaxUse = "flattextWizardToolTipRecordSetMaxUse";
  String flattextWizardToolTipRecordFieldLength = "flattextWizardToolTipRecordFieldLength";
  String flattextWizardToolTipRecordFieldAlignment = "flattextWizardToolTipRecordFieldAlignment";
  String flattextWizardToolTipRecordFieldFiller = "flattextWizardToolTipRecordFieldFiller";
  String flattextWizardToolTipRecordFieldMatchValue = "flattextWizardToolTipRecordFieldMatchValue";
  String flattextWizardToolTipRecordFieldIgnored = "flattextWizardToolTipRecordFieldIgnored";
  String flattextWizardToolTipRecordRefReference = "flattextWizardToolTipRecordRefReference";
  String flattextWizardToolTipRecordRefIgnored = "flattextWizardToolTipRecordRefIgnored";
  String flattextWizardToolTipRecordRefIndexed = "flattextWizardToolTipRecordRefIndexed";
  String flattextWizardToolTipRecordRefRequired = "flattextWizardToolTipRecordRefRequired";
  String flattextWizardToolTipRecordRefMaxUse = "flattextWizardToolTipRecordRefMaxUse";
  
  /**
   * treeNodeRecord is a prefix of treeNodeRecordSet, so startsWith("treeNodeRecord") matches both
   * of these keys.
   */
  String treeNodeRecord = "treeNodeRecord";
  String treeNodeRecordSet = "treeNodeRecordSet";
  String treeNodeField = "treeNodeField"; 
  
  /**
   * The multipleinputs prefix is all lower case, so "multipleInputs" + "Root" would not equal
   * multipleinputsRoot. The Preparser key is a prefix of its Default and SimpleMerge choices.
   */
  String multipleinputsPreparser = "multipleinputsPreparser"; 
  String multipleinputsPreparserDefault = "multipleinputsPreparserDefault"; 
  String multipleinputsPreparserSimpleMerge = "multipleinputsPreparserSimpleMerge";
  String multipleinputsRoot = "multipleinputsRoot"; 
  String multipleinputsAdvanced = "multipleinputsAdvanced"; 
  String multipleinputsAdvancedToolTip = "multipleinputsAdvancedToolTip"; 
  String multipleinputsDialogTitle = "multipleinputsDialogTitle"; 
  String pageMultipleinputsDialog = "pageMultipleinputsDialog"; 
  String multipleinputsTab = "multipleinputsTab";
  /**
   * multipleinputsNoInputError + 1 gives "multipleinputsNoInputError1", the next value. No second
   * numbered key exists.
   */
  String multipleinputsNoInputError = "multipleinputsNoInputError";
  String multipleinputsNoInputError1 = "multipleinputsNoInputError1";
  /**
   * For three of the four keys below, "multipleinputs" + the simple name of the java.lang class
   * equals the value, e.g. ClassNotFoundException. The JDK class NoClassDefFoundError ends in
   * Error, so that concatenation gives a different string from
   * multipleinputsNoClassDefFoundException.
   */
  String multipleinputsInstantiationException = "multipleinputsInstantiationException";
  String multipleinputsIllegalAccessException = "multipleinputsIllegalAccessException";
  String multipleinputsClassNotFoundException = "multipleinputsClassNotFoundException";
  String multipleinputsNoClassDefFoundException = "multipleinputsNoClassDefFoundException";
  
  /**
   * The object keys add Package and Class to the common three. objectPackage and objectClass match
   * the endings of configPackageMandatory and configClassMandatory without their suffix.
   */
  String objectSourceInstance = "objectSourceInstance";
  String objectTargetInstance = "objectTargetInstance";
  String objectStructureFile = "objectStructureFile";
  String objectPackage = "objectPackage";
  String objectClass = "objectClass";
  String objectValidating = "objectValidating";
  /**
   * GenerateCode and CompileCode each have ToolTip and Done variants, formed by appending the
   * suffix to the base value. objectGenerateCodeExists has no compile counterpart.
   */
  String objectGenerateCode = "objectGenerateCode";
  String objectGenerateCodeToolTip = "objectGenerateCodeToolTip";
  String objectCompileCode = "objectCompileCode";
  String objectCompileCodeToolTip = "objectCompileCodeToolTip";
  String objectGenerateCodeExists = "objectGenerateCodeExists";
  String objectGenerateCodeDone = "objectGenerateCodeDone";
  String objectCompileCodeDone = "objectCompileCodeDone";

  /**
   * objectBinding is a prefix of objectBindingCastor, objectBindingJAXB and objectBindingXBean
   * near the end. objectBinding + "JAXB" gives one of them.
   */
  String objectBinding = "objectBinding";

  /**
   * These three extend the jdbcConnection prefix from above. jdbcConnectionInvalid is a prefix of
   * jdbcConnectionInvalidJndi.
   */
  String jdbcConnectionInvalid = "jdbcConnectionInvalid";
  String jdbcConnectionInvalidJndi = "jdbcConnectionInvalidJndi";
  String jdbcConnectionFail = "jdbcConnectionFail";

  /**
   * xbrl has only the common three instance and structure-file keys here. The other xbrl keys sit
   * in the XBRL part groups above.
   */
  String xbrlSourceInstance = "xbrlSourceInstance";
  String xbrlTargetInstance = "xbrlTargetInstance";
  String xbrlStructureFile = "xbrlStructureFile";

  /**
   * The source pane keys mirror the target pane keys below. Replacing "source" with "target" in
   * sourcePaneStructureTextPrintToolTip gives targetPaneStructureTextPrintToolTip.
   */
  String sourcePaneBorder = "sourcePaneBorder";
  String sourcePaneConfig = "sourcePaneConfig";

  /**
   * The structure text keys carry Refresh and Print tooltips, each built as the base value plus
   * Refresh or Print plus "ToolTip".
   */
  String sourcePaneStructureTree = "sourcePaneStructureTree";
  String sourcePaneStructureText = "sourcePaneStructureText";
  String sourcePaneStructureTextRefreshToolTip = "sourcePaneStructureTextRefreshToolTip";
  String sourcePaneStructureTextPrintToolTip = "sourcePaneStructureTextPrintToolTip";

  /**
   * The data keys follow the same Refresh and Print tooltip rule: sourcePaneData +
   * "RefreshToolTip" gives the next value.
   */
  String sourcePaneData = "sourcePaneData";
  String sourcePaneDataRefreshToolTip = "sourcePaneDataRefreshToolTip";
  String sourcePaneDataPrintToolTip = "sourcePaneDataPrintToolTip";
  
  /**
   * sourceTreeDataFormatToolTip has no sourceTreeDataFormat base key. It is the one tooltip in
   * this group without a twin.
   */
  String sourceTreePrimitive = "sourceTreePrimitive";
  String sourceTreeVariables = "sourceTreeVariables";
  String sourcePaneOpenToolTip = "sourcePaneOpenToolTip";
  String sourceTreeDataFormatToolTip = "sourceTreeDataFormatToolTip";

  /**
   * dynamicallyLoadingToolTip and dynamicallyUnloadingToolTip use the adverb form.
   * sourceTreeDynamicLoadingToolTip further down is a separate value.
   */
  String dynamicallyLoadingToolTip = "dynamicallyLoadingToolTip";
  String dynamicallyUnloadingToolTip = "dynamicallyUnloadingToolTip";  
    
  /**
   * Each sourceTreeJDBC action key with a base form has a ToolTip twin: sourceTreeJDBCJoin +
   * "ToolTip" gives the next value. On, Alias and Column exist only as tooltips.
   */
  String sourceTreeJDBCJoin = "sourceTreeJDBCJoin";
  String sourceTreeJDBCJoinToolTip = "sourceTreeJDBCJoinToolTip";
  String sourceTreeJDBCAddColumn = "sourceTreeJDBCAddColumn";
  String sourceTreeJDBCAddColumnToolTip = "sourceTreeJDBCAddColumnToolTip";
  String sourceTreeJDBCOnToolTip = "sourceTreeJDBCOnToolTip";
  String sourceTreeJDBCPrimaryKey = "sourceTreeJDBCPrimaryKey";  
  String sourceTreeJDBCPrimaryKeyToolTip = "sourceTreeJDBCPrimaryKeyToolTip";  
  String sourceTreeJDBCAliasToolTip = "sourceTreeJDBCAliasToolTip";  
  String sourceTreeJDBCColumnToolTip = "sourceTreeJDBCColumnToolTip";  

  /**
   * All four COBOL source-tree keys here are tooltips, and none has a base key without the ToolTip
   * suffix.
   */
  String sourceTreeCOBOLConditionToolTip = "sourceTreeCOBOLConditionToolTip";
  String sourceTreeCOBOLOccursToolTip = "sourceTreeCOBOLOccursToolTip";
  String sourceTreeCOBOLUserdefinedToolTip = "sourceTreeCOBOLUserdefinedToolTip";
  String sourceTreeCOBOLGroupTypeToolTip = "sourceTreeCOBOLGroupTypeToolTip";

  /**
   * sourceTreeLoadSubinput + "ToolTip" gives the next value. "Subinput" is written as one word
   * with a lower-case i.
   */
  String sourceTreeLoadSubinput = "sourceTreeLoadSubinput";
  String sourceTreeLoadSubinputToolTip = "sourceTreeLoadSubinputToolTip";

  /**
   * These undo keys put "undo" first. Some later ones put "Undo" last, such as
   * sourceTreeSetAsRootUndo, so no single prefix or suffix search finds every undo key.
   */
  String undoSourceTreeOn = "undoSourceTreeOn";
  String undoSourceTreePrimaryKey = "undoSourceTreePrimaryKey";
  String undoSourceTreeColumn = "undoSourceTreeColumn";
  String undoSourceTreeCobolProperties = "undoSourceTreeCobolProperties";
 
  /**
   * sourceTreeRemovePath + 1 gives "sourceTreeRemovePath1". targetTreeUnloadPath is declared here
   * among the source keys, but its value still begins with targetTree.
   */
  String sourceTreeRemovePath = "sourceTreeRemovePath";
  String sourceTreeRemovePath1 = "sourceTreeRemovePath1";
  String sourceTreeUnloadPath = "sourceTreeUnloadPath";
  String targetTreeUnloadPath = "targetTreeUnloadPath";
  String sourcePastePresentation = "sourcePastePresentation"; 

  String sourceTreeCOBOLUserdefinedError = "sourceTreeCOBOLUserdefinedError"; 
  
  /**
   * The description dialog follows the Title and page pattern: "pageDescriptionDialog" is "page"
   * plus the capitalised dialog name.
   */
  String descriptionDialogTitle = "descriptionDialogTitle";
  String pageDescriptionDialog = "pageDescriptionDialog";
  
  /**
   * Set-as-root has the triple base, ToolTip and Undo, each built by appending to
   * sourceTreeSetAsRoot. The XBRL properties group below repeats that shape.
   */
  String sourceTreeSetAsRoot = "sourceTreeSetAsRoot";
  String sourceTreeSetAsRootToolTip = "sourceTreeSetAsRootToolTip";
  String sourceTreeSetAsRootUndo = "sourceTreeSetAsRootUndo";
  
  String sourceTreeXbrlProperties = "sourceTreeXbrlProperties";
  String sourceTreeXbrlPropertiesToolTip = "sourceTreeXbrlPropertiesToolTip";
  String sourceTreeXbrlPropertiesUndo = "sourceTreeXbrlPropertiesUndo";
  
  /**
   * Description breaks that triple: its undo key is undoSourceTreeDescription, with "undo" first,
   * and it adds a Message variant.
   */
  String sourceTreeDescription = "sourceTreeDescription";
  String sourceTreeDescriptionToolTip = "sourceTreeDescriptionToolTip";  
  String sourceTreeDescriptionMessage = "sourceTreeDescriptionMessage";
  String undoSourceTreeDescription = "undoSourceTreeDescription";
  
  /**
   * DynamicLoading and DynamicUnloading each have a ToolTip and an Undo variant.
   * sourceTreeDynamicLoading is not a prefix of the unloading keys, since "Un" comes before
   * "loading".
   */
  String sourceTreeDynamicLoading = "sourceTreeDynamicLoading"; 
  String sourceTreeDynamicLoadingToolTip = "sourceTreeDynamicLoadingToolTip"; 
  String sourceTreeDynamicUnloading = "sourceTreeDynamicUnloading";
  String sourceTreeDynamicUnloadingToolTip = "sourceTreeDynamicUnloadingToolTip";
  String sourceTreeDynamicLoadingUndo = "sourceTreeDynamicLoadingUndo";
  String sourceTreeDynamicUnloadingUndo = "sourceTreeDynamicUnloadingUndo";
  
  /**
   * The join dialog keys mix prefixes. jdbcSourceProperties and the joinOn keys sit here without
   * the joinDialog prefix, so a search on "joinDialog" finds only three of them.
   */
  String joinDialogTitle = "joinDialogTitle";
  String joinDialogOnError = "joinDialogOnError";
  String pageJoinDialog = "pageJoinDialog";
  String jdbcSourceProperties = "jdbcSourceProperties";
  /**
   * joinOnTablePrimary and joinOnTableForeign share the prefix joinOnTable, which differs from
   * joinDialogOnTable below by the word "Dialog".
   */
  String joinOnTablePrimary = "joinOnTablePrimary"; 
  String joinOnTableForeign = "joinOnTableForeign";
  String joinDialogOnTable = "joinDialogOnTable";
  
  /**
   * The column dialog has the usual Title and page pair plus an Error key, and pageColumnDialog is
   * "page" plus the capitalised dialog name.
   */
  String columnDialogTitle = "columnDialogTitle";
  String columnDialogError = "columnDialogError";
  String pageColumnDialog = "pageColumnDialog";

  /**
   * The group type choices are cobolPropertiesDialogGroupType plus None, Exclusive or Sequence, so
   * a prefix search on the group type key returns four values.
   */
  String cobolPropertiesDialogTitle = "cobolPropertiesDialogTitle";
  String cobolPropertiesDialogCondition = "cobolPropertiesDialogCondition";
  String cobolPropertiesDialogOccurs = "cobolPropertiesDialogOccurs";
  String cobolPropertiesDialogGroupType = "cobolPropertiesDialogGroupType";
  String cobolPropertiesDialogGroupTypeNone = "cobolPropertiesDialogGroupTypeNone";
  String cobolPropertiesDialogGroupTypeExclusive = "cobolPropertiesDialogGroupTypeExclusive";
  String cobolPropertiesDialogGroupTypeSequence = "cobolPropertiesDialogGroupTypeSequence";
  String pageCobolPropertiesDialog = "pageCobolPropertiesDialog";
  
  /**
   * The target pane mirrors the source pane key for key and adds targetPaneSaveToolTip, which has
   * no source counterpart.
   */
  String targetPaneBorder = "targetPaneBorder";
  String targetPaneConfig = "targetPaneConfig";

  String targetPaneStructureTree = "targetPaneStructureTree";
  String targetPaneStructureText = "targetPaneStructureText";
  String targetPaneStructureTextRefreshToolTip = "targetPaneStructureTextRefreshToolTip";
  String targetPaneStructureTextPrintToolTip = "targetPaneStructureTextPrintToolTip";

  String targetPaneData = "targetPaneData";
  String targetPaneDataRefreshToolTip = "targetPaneDataRefreshToolTip";
  String targetPaneDataPrintToolTip = "targetPaneDataPrintToolTip";
  String targetPaneSaveToolTip = "targetPaneSaveToolTip";
  
  /**
   * cutMapping, copyMapping and pasteMapping share the suffix Mapping. targetPastePresentation
   * parallels sourcePastePresentation above.
   */
  String cutMapping = "cutMapping";
  String copyMapping = "copyMapping";
  String pasteMapping = "pasteMapping";
  String targetPastePresentation = "targetPastePresentation";
  String targetTabDefaultName = "targetTabDefaultName";
    
  /**
   * The mappingsShow, mappingsColored and mappingsCurved keys each have a twin built by appending
   * "ToolTip". viewMappings does not share the mappings prefix.
   */
  String viewMappings = "viewMappings";
  String mappingsShow = "mappingsShow";
  String mappingsShowToolTip = "mappingsShowToolTip";
  String mappingsColored = "mappingsColored";
  String mappingsColoredToolTip = "mappingsColoredToolTip";
  String mappingsCurved = "mappingsCurved";
  String mappingsCurvedToolTip = "mappingsCurvedToolTip";

  /**
   * helpPane and loggerPane are plain pane names. The loggerPane prefix also begins the six logger
   * keys further down.
   */
  String helpPane = "helpPane";
  String loggerPane = "loggerPane";
  
  String noOpenProject = "noOpenProject";

  /**
   * mappingsOn and mappingsOff differ only in their last word, so mappings + "On" and mappings +
   * "Off" give the two values.
   */
  String mappingsOn = "mappingsOn";
  String mappingsOff = "mappingsOff";  

  /**
   * designer, project, template and report are single common words. A field in GuiKeys with one of
   * these names would be hidden by the one here, not combined with it.
   */
  String designer = "designer";
  String project = "project";
  String template = "template";  
  String report = "report";  
  String multiResultsTransform = "multiResultsTransform";
  /**
   * projectInvalid is a prefix of projectInvalidFormat and projectInvalidMappings, so startsWith
   * on it matches three values.
   */
  String projectInvalid = "projectInvalid";
  String projectInvalidFormat = "projectInvalidFormat";
  String projectInvalidMappings = "projectInvalidMappings";
  String projectParsingError = "projectParsingError";

  /**
   * transformNoProjectError, transformNoSourceError and transformNoTargetError follow
   * "transformNo" + subject + "Error", but transformTargetError drops the "No".
   */
  String transformNoProjectError = "transformNoProjectError";    
  String transformError = "transformError";
  String transformNoSourceError = "transformNoSourceError";
  String transformNoTargetError = "transformNoTargetError";
  String transformTargetError = "transformTargetError";
  String transformSuccessful = "transformSuccessful";
  String transformNonFatal = "transformNonFatal";

  /**
   * printNoProjectError and reportNoSourceError reuse the No-subject-Error pattern under the print
   * and report prefixes.
   */
  String printNoProjectError = "printNoProjectError";
  
  String reportNoSourceError = "reportNoSourceError";    

  /**
   * The treeNode mapping keys form a grid of node kind and mapping kind. Element has CopyOf,
   * ValueOf, Constant and Function, while Attribute, Comment, Content and CDATA have the last
   * three, giving 4 + 4 × 3 = 16 values.
   */
  String treeNodeElementCopyOf = "treeNodeElementCopyOf";
  String treeNodeElementValueOf = "treeNodeElementValueOf";
  String treeNodeElementConstant = "treeNodeElementConstant";
  String treeNodeElementFunction = "treeNodeElementFunction";

  String treeNodeAttributeValueOf = "treeNodeAttributeValueOf";
  String treeNodeAttributeConstant = "treeNodeAttributeConstant";
  String treeNodeAttributeFunction = "treeNodeAttributeFunction";

  String treeNodeCommentValueOf = "treeNodeCommentValueOf";
  String treeNodeCommentConstant = "treeNodeCommentConstant";
  String treeNodeCommentFunction = "treeNodeCommentFunction";

  String treeNodeContentValueOf = "treeNodeContentValueOf";
  String treeNodeContentConstant = "treeNodeContentConstant";
  String treeNodeContentFunction = "treeNodeContentFunction";

  String treeNodeCDATAValueOf = "treeNodeCDATAValueOf";
  String treeNodeCDATAConstant = "treeNodeCDATAConstant";
  String treeNodeCDATAFunction = "treeNodeCDATAFunction";

  /**
   * treeNodeFunction is not a prefix of treeNodeFunctionGroup's sibling order; both begin with
   * treeNodeFunction, so startsWith on it matches both.
   */
  String treeNodeFunctionGroup = "treeNodeFunctionGroup";
  String treeNodeFunction = "treeNodeFunction";
  
  /**
   * The argument keys use ValueOf, Constant and Function like the grid above, plus the bare
   * treeNodeArgument, which is a prefix of all four.
   */
  String treeNodeArgument = "treeNodeArgument";
  String treeNodeArgumentFunction = "treeNodeArgumentFunction";
  String treeNodeArgumentValueOf = "treeNodeArgumentValueOf";
  String treeNodeArgumentConstant = "treeNodeArgumentConstant";
  
  /**
   * sourceRootInvalid and functionNodeConstructorInvalid share only the ending Invalid, with no
   * common prefix.
   */
  String sourceRootInvalid = "sourceRootInvalid";
  String functionNodeConstructorInvalid = "functionNodeConstructorInvalid";

  /**
   * functionListTreeHelp + "ToolTip" gives the next value.
   */
  String functionListTreeHelp = "functionListTreeHelp";
  String functionListTreeHelpToolTip = "functionListTreeHelpToolTip";

  String treeNodeUserDefined = "treeNodeUserDefined";
  /**
   * treeNode01Structure has the digits 01 inside the value "treeNode01Structure". It is matched
   * only by that exact string.
   */
  String treeNode01Structure = "treeNode01Structure";
  String treeNodeRedefines = "treeNodeRedefines";

  /**
   * Each map kind (Constant, Function, Enumeration, None) has a ToolTip twin built by appending
   * the suffix. None also has targetTreeMapNoneConfirm.
   */
  String targetTreeMapConstant = "targetTreeMapConstant";
  String targetTreeMapConstantToolTip = "targetTreeMapConstantToolTip";  
  String targetTreeMapFunction = "targetTreeMapFunction";
  String targetTreeMapFunctionToolTip = "targetTreeMapFunctionToolTip";  
  String targetTreeMapEnumeration = "targetTreeMapEnumeration"; 
  String targetTreeMapEnumerationToolTip = "targetTreeMapEnumerationToolTip";  
  String targetTreeMapNone = "targetTreeMapNone";
  String targetTreeMapNoneToolTip = "targetTreeMapNoneToolTip"; 
  String targetTreeMapNoneConfirm = "targetTreeMapNoneConfirm"; 
      
  /**
   * The function editor keys end in Title, SourceTree, FunctionListTree and FunctionTree.
   * FunctionTree is not a prefix of FunctionListTree, since "List" comes in between.
   */
  String functionEditorTitle = "functionEditorTitle";
  String functionEditorSourceTree = "functionEditorSourceTree";
  String functionEditorFunctionListTree = "functionEditorFunctionListTree";
  String functionEditorFunctionTree = "functionEditorFunctionTree";
  
  /**
   * functionAddParameter + "ToolTip" gives the next value. functionArgumentNull has no twin.
   */
  String functionArgumentNull = "functionArgumentNull";
  String functionAddParameter = "functionAddParameter";
  String functionAddParameterToolTip = "functionAddParameterToolTip";
  
  /**
   * The mappingType suffixes CopyOf, ValueOf, Constant and Function are the same four used for
   * treeNodeElement. "mappingType" + "CopyOf" gives the first value.
   */
  String mappingTypeCopyOf = "mappingTypeCopyOf";
  String mappingTypeValueOf = "mappingTypeValueOf";
  String mappingTypeConstant = "mappingTypeConstant";;
  String mappingTypeFunction = "mappingTypeFunction";
  
  /**
   * targetPropertiesValueToolTip + 1 gives the value of the last key in this group.
   * targetPropertiesToolTip is not a prefix of the Value keys.
   */
  String targetMappingTypeToolTip = "targetMappingTypeToolTip";
  String targetPropertiesToolTip = "targetPropertiesToolTip";
  String targetPropertiesValueToolTip = "targetPropertiesValueToolTip";
  String targetPropertiesValueToolTip1 = "targetPropertiesValueToolTip1";

  /**
   * targetNodeProperties begins every key in the long properties group below. The same words occur
   * in pageTargetProperties, but with Node dropped.
   */
  String targetNodePropertiesTitle = "targetNodePropertiesTitle";

  String targetNodePropertiesGeneral = "targetNodePropertiesGeneral";
  String targetNodePropertiesAdvanced = "targetNodePropertiesAdvanced";
  
  String targetNodePropertiesFilter = "targetNodePropertiesFilter";
  
  /**
   * The Trim choices are targetNodePropertiesTrim plus None, Parent or Leaf.
   */
  String targetNodePropertiesTrim = "targetNodePropertiesTrim";
  String targetNodePropertiesTrimNone = "targetNodePropertiesTrimNone";
  String targetNodePropertiesTrimParent = "targetNodePropertiesTrimParent";
  String targetNodePropertiesTrimLeaf = "targetNodePropertiesTrimLeaf";

  /**
   * Asc and Desc are the two sort orders under targetNodePropertiesSortedBy by name only. None of
   * the three values is a prefix of another.
   */
  String targetNodePropertiesUniqueKeys = "targetNodePropertiesUniqueKeys";
  String targetNodePropertiesWhereKeys = "targetNodePropertiesWhereKeys";
  String targetNodePropertiesSortedBy = "targetNodePropertiesSortedBy";  
  String targetNodePropertiesAsc = "targetNodePropertiesAsc";  
  String targetNodePropertiesDesc = "targetNodePropertiesDesc"; 
  
  /**
   * Loop has three choices, None, True and False, but Visible below has only True and False.
   */
  String targetNodePropertiesLoop = "targetNodePropertiesLoop";
  String targetNodePropertiesLoopNone = "targetNodePropertiesLoopNone";
  String targetNodePropertiesLoopTrue = "targetNodePropertiesLoopTrue";
  String targetNodePropertiesLoopFalse = "targetNodePropertiesLoopFalse";

  String targetNodePropertiesAggKeys = "targetNodePropertiesAggKeys";
  String targetNodePropertiesVisible = "targetNodePropertiesVisible"; 
  String targetNodePropertiesVisibleTrue = "targetNodePropertiesVisibleTrue";
  String targetNodePropertiesVisibleFalse = "targetNodePropertiesVisibleFalse"; 
  
  /**
   * targetNodePropertiesMatchNone extends targetNodePropertiesMatch. Insert and Update have no
   * shared prefix beyond targetNodeProperties.
   */
  String targetNodePropertiesMatch = "targetNodePropertiesMatch";
  String targetNodePropertiesMatchNone = "targetNodePropertiesMatchNone";
  String targetNodePropertiesSourceTree = "targetNodePropertiesSourceTree";
  String targetNodePropertiesInsert = "targetNodePropertiesInsert";
  String targetNodePropertiesUpdate = "targetNodePropertiesUpdate";
  /**
   * targetNodePropertiesDataType has a capital T, while pageTargetPropertiesDatatype below has a
   * lower-case t, so the two words do not match case-sensitively.
   */
  String targetNodePropertiesDataType = "targetNodePropertiesDataType";
  String targetNodePropertiesNoWhereKeysUpdate = "targetNodePropertiesNoWhereKeysUpdate";
  String targetNodePropertiesStaticField = "targetNodePropertiesStaticField";
  
  /**
   * Context, Unit, Decimal and Scale carry the XBRL part names into the target node properties
   * group.
   */
  String targetNodePropertiesContext = "targetNodePropertiesContext";
  String targetNodePropertiesUnit = "targetNodePropertiesUnit";
  String targetNodePropertiesDecimal = "targetNodePropertiesDecimal";
  String targetNodePropertiesScale = "targetNodePropertiesScale";
  
  /**
   * The enumeration dialog has a Title and page pair, and enumerationDialogMapAll + "ToolTip"
   * gives its twin.
   */
  String enumerationDialogTitle = "enumerationDialogTitle";
  String pageEnumerationDialog = "pageEnumerationDialog";
  String enumerationDialogSource = "enumerationDialogSource";
  String enumerationDialogTarget = "enumerationDialogTarget";
  String enumerationDialogName = "enumerationDialogName";
  String enumerationDialogValue = "enumerationDialogValue";
  String enumerationDialogMap = "enumerationDialogMap";
  String enumerationDialogMapAll = "enumerationDialogMapAll";
  String enumerationDialogMapAllToolTip = "enumerationDialogMapAllToolTip";
  String enumerationDialogError = "enumerationDialogError";
  
  /**
   * The XBRL properties dialog has NotUsed keys for Context, Entity, Period, Scenario and Unit.
   * Unit is the only part with no bare xbrlPropertiesDialogUnit key.
   */
  String xbrlPropertiesDialogTitle = "xbrlPropertiesDialogTitle";
  String pageXbrlPropertiesDialog = "pageXbrlPropertiesDialog";
  String xbrlPropertiesDialogError = "xbrlPropertiesDialogError";
  /**
   * The two error variants append Decimal or Scale to xbrlPropertiesDialogError, so a prefix
   * search on it returns three values.
   */
  String xbrlPropertiesDialogErrorDecimal = "xbrlPropertiesDialogErrorDecimal";
  String xbrlPropertiesDialogErrorScale = "xbrlPropertiesDialogErrorScale";
  String xbrlPropertiesDialogTip = "xbrlPropertiesDialogTip";
  String xbrlPropertiesDialogContextBorder = "xbrlPropertiesDialogContextBorder";
  String xbrlPropertiesDialogContext = "xbrlPropertiesDialogContext";
  String xbrlPropertiesDialogContextNotUsed = "xbrlPropertiesDialogContextNotUsed";
  String xbrlPropertiesDialogContextId = "xbrlPropertiesDialogContextId";
  String xbrlPropertiesDialogEntity = "xbrlPropertiesDialogEntity";
  String xbrlPropertiesDialogEntityNotUsed = "xbrlPropertiesDialogEntityNotUsed";
  String xbrlPropertiesDialogEntityIdentifier = "xbrlPropertiesDialogEntityIdentifier";
  String xbrlPropertiesDialogEntityScheme = "xbrlPropertiesDialogEntityScheme";
  String xbrlPropertiesDialogPeriod = "xbrlPropertiesDialogPeriod";
  String xbrlPropertiesDialogPeriodNotUsed = "xbrlPropertiesDialogPeriodNotUsed";
  String xbrlPropertiesDialogPeriodType = "xbrlPropertiesDialogPeriodType";
  String xbrlPropertiesDialogPeriodInstant = "xbrlPropertiesDialogPeriodInstant";
  String xbrlPropertiesDialogPeriodStartDate = "xbrlPropertiesDialogPeriodStartDate";
  String xbrlPropertiesDialogPeriodEndDate = "xbrlPropertiesDialogPeriodEndDate"; 
  String xbrlPropertiesDialogScenario = "xbrlPropertiesDialogScenario";
  String xbrlPropertiesDialogScenarioNotUsed = "xbrlPropertiesDialogScenarioNotUsed";
  String xbrlPropertiesDialogScenarioXml = "xbrlPropertiesDialogScenarioXml";
  String xbrlPropertiesDialogUnitNotUsed = "xbrlPropertiesDialogUnitNotUsed";
  
  /**
   * The tree node dialog follows the Title and page pattern: "pageTreeNodeDialog" is "page" plus
   * the capitalised dialog name.
   */
  String treeNodeDialogTitle = "treeNodeDialogTitle"; 
  String pageTreeNodeDialog = "pageTreeNodeDialog"; 
  String treeNodeDialogBorder = "treeNodeDialogBorder"; 
  String treeNodeDialogError = "treeNodeDialogError"; 
  
  /**
   * Thirty page keys follow, and more page values are declared alongside their dialogs elsewhere.
   * A prefix search on "page" is the only way to list them all.
   */
  String pageIndex = "pageIndex";
  String pageTargetProperties = "pageTargetProperties";
  String pageTargetPropertiesDatatype = "pageTargetPropertiesDatatype";
  String pageFunctionEditor = "pageFunctionEditor";  
  String pageTargetStructureTree = "pageTargetStructureTree";  
  String pageTargetStructureText = "pageTargetStructureText";
  String pageTarget = "pageTarget";
  String pageTargetData = "pageTargetData";
  String pageTargetConfig = "pageTargetConfig";
  String pageSourceStructureTree = "pageSourceStructureTree";
  String pageSourceStructureText = "pageSourceStructureText";  
  String pageSource = "pageSource";
  String pageSourceData = "pageSourceData";
  String pageSourceConfig = "pageSourceConfig";
  String pageProject = "pageProject";
  String pageProjectConfig = "pageProjectConfig";
  /**
   * The page formatter keys keep upper-case acronyms, so pageXMLFormatter matches
   * projectConfigXMLFormatter after the prefix, not xmlFormatterTabDefaultName.
   */
  String pageXMLFormatter = "pageXMLFormatter";
  String pageEDIFormatter = "pageEDIFormatter";
  String pageCOBOLFormatter = "pageCOBOLFormatter";
  String pageCOBOLIODirective= "pageCOBOLIODirective";
  String pagePDFAppendedPageFormatter = "pagePDFAppendedPageFormatter";
  String pageJDBCLookup = "pageJDBCLookup";
  String pageJDBCConnection = "pageJDBCConnection";
  String pageFindReplace = "pageFindReplace";
  String pagePI = "pagePI";
  String pageCustomFunction = "pageCustomFunction";
  String pagePreference = "pagePreference";
  String pageVariable = "pageVariable";
  String pageTransaction = "pageTransaction";
  String pageVariableDialog = "pageVariableDialog";

  /**
   * The logger pane tooltips each end in ToolTip, while loggerPanePriority and
   * loggerPaneClearConfirm do not.
   */
  String loggerPaneRefreshToolTip = "loggerPaneRefreshToolTip";
  String loggerPanePrintToolTip = "loggerPanePrintToolTip";
  String loggerPaneClearToolTip = "loggerPaneClearToolTip";
  String loggerPaneSaveToolTip = "loggerPaneSaveToolTip";
  String loggerPanePriority = "loggerPanePriority";
  String loggerPaneClearConfirm = "loggerPaneClearConfirm";

  /**
   * Twelve confirmRemovingReason keys are here and three more follow after the blank line, fifteen
   * in all. Acronym case varies between them, e.g. TargetCOBOL against TargetCobolIoDirective.
   */
  String confirmRemovingReasonJDBCLookup = "confirmRemovingReasonJDBCLookup";  
  String confirmRemovingReasonSourceJDBC = "confirmRemovingReasonSourceJDBC";
  String confirmRemovingReasonTargetJDBC = "confirmRemovingReasonTargetJDBC";   
  String confirmRemovingReasonTargetSQL = "confirmRemovingReasonTargetSQL"; 
  String confirmRemovingReasonTargetXML = "confirmRemovingReasonTargetXML";
  String confirmRemovingReasonSourceEDI = "confirmRemovingReasonSourceEDI"; 
  String confirmRemovingReasonTargetEDI = "confirmRemovingReasonTargetEDI";
  String confirmRemovingReasonTargetCOBOL = "confirmRemovingReasonTargetCOBOL";
  String confirmRemovingReasonXMLPI = "confirmRemovingReasonXMLPI";
  String confirmRemovingReasonSourceCobolIoDirective = "confirmRemovingReasonSourceCobolIoDirective";  
  String confirmRemovingReasonTargetCobolIoDirective = "confirmRemovingReasonTargetCobolIoDirective";
  String confirmRemovingReasonTargetPDF = "confirmRemovingReasonTargetPDF";

  /**
   * XBRL appears in capitals in these three values. That differs from the mixed-case xbrl prefix
   * used elsewhere.
   */
  String confirmRemovingReasonXBRLPeriod = "confirmRemovingReasonXBRLPeriod";
  String confirmRemovingReasonTargetXBRLContext = "confirmRemovingReasonTargetXBRLContext";  
  String confirmRemovingReasonTargetXBRLUnit = "confirmRemovingReasonTargetXBRLUnit";
    
  /**
   * undoTreePathValue is the shared prefix here. Each suffix (TypeChanging, Properties, Function,
   * Constant, None) is appended directly.
   */
  String undoTreePathValueTypeChanging = "undoTreePathValueTypeChanging";
  String undoTreePathValueProperties = "undoTreePathValueProperties";    
  String undoTreePathValueFunction = "undoTreePathValueFunction";    
  String undoTreePathValueConstant = "undoTreePathValueConstant";
  String undoTreePathValueNone = "undoTreePathValueNone";  
  
  /**
   * Replace, Append and Insert each have a ToolTip twin, built by appending the suffix to
   * lookupLoadDialog + the action word.
   */
  String lookupLoadDialogTitle = "lookupLoadDialogTitle";
  String pageLookupLoadDialog = "pageLookupLoadDialog";
  String lookupLoadDialogReplace = "lookupLoadDialogReplace";
  String lookupLoadDialogReplaceToolTip = "lookupLoadDialogReplaceToolTip";
  String lookupLoadDialogAppend = "lookupLoadDialogAppend";
  String lookupLoadDialogAppendToolTip = "lookupLoadDialogAppendToolTip";
  String lookupLoadDialogInsert = "lookupLoadDialogInsert";  
  String lookupLoadDialogInsertToolTip = "lookupLoadDialogInsertToolTip";  
  /**
   * The CSV keys use lookupLoadDialogCsv, with Csv in mixed case, which differs from the csv
   * prefix of the data-format keys.
   */
  String lookupLoadDialogCsvFile = "lookupLoadDialogCsvFile";  
  String lookupLoadDialogCsvSkip = "lookupLoadDialogCsvSkip";
  String lookupLoadDialogCsvDelimiter = "lookupLoadDialogCsvDelimiter";
  String lookupLoadDialogCsvFindWhat = "lookupLoadDialogCsvFindWhat";
  String lookupLoadDialogCsvReplaceWith = "lookupLoadDialogCsvReplaceWith";
  /**
   * lookupLoadDialogJdbcFindWhat is a prefix of lookupLoadDialogJdbcFindWhatReplaceWithNeeded, so
   * startsWith on it matches both.
   */
  String lookupLoadDialogJdbcFindWhat = "lookupLoadDialogJdbcFindWhat";  
  String lookupLoadDialogJdbcReplaceWith = "lookupLoadDialogJdbcReplaceWith";  
  String lookupLoadDialogJdbcFindWhatReplaceWithNeeded = "lookupLoadDialogJdbcFindWhatReplaceWithNeeded";

  /**
   * pdfMultipleResults and objectMultipleResults each have a File variant built by appending
   * "File". The two error keys have no common prefix.
   */
  String pdfMultipleResults = "pdfMultipleResults";
  String pdfMultipleResultsFile = "pdfMultipleResultsFile";
  String pdfFileError = "pdfFileError";  
  String objectMultipleResults = "objectMultipleResults"; 
  String objectMultipleResultsFile = "objectMultipleResultsFile";  
  String multiResultFileError = "multiResultFileError";   
    
  /**
   * reportTitle stands alone, and report itself is declared earlier as a one-word key.
   */
  String reportTitle = "reportTitle";
  
  /**
   * mapStatusNotUsed and mapStatusMapped share the prefix mapStatus.
   */
  String mapStatusNotUsed = "mapStatusNotUsed";
  String mapStatusMapped = "mapStatusMapped";
  
  /**
   * The schema dialog uses the Title and page pattern with Jdbc in mixed case.
   * jdbcConnectionAllSchemas and jdbcConnectionFullyQualifiedName are declared here but belong to
   * the jdbcConnection prefix.
   */
  String jdbcSchemasDialogTitle = "jdbcSchemasDialogTitle";
  String pageJdbcSchemasDialog = "pageJdbcSchemasDialog";
  String jdbcSchemasDialogLabel = "jdbcSchemasDialogLabel";
  String jdbcSchemasDialogError = "jdbcSchemasDialogError";
  String jdbcConnectionAllSchemas = "jdbcConnectionAllSchemas";
  String jdbcConnectionFullyQualifiedName = "jdbcConnectionFullyQualifiedName";


  /**
   * customFunctionWizard is a prefix of every wizard key below. A prefix search on
   * "customFunction" also returns the three keys declared earlier.
   */
  String customFunctionFolder = "customFunctionFolder";
  String customFunctionTemplate = "customFunctionTemplate";
  String customFunctionWizard = "customFunctionWizard";
  String customFunctionWizardToolTip = "customFunctionWizardToolTip";  
  String customFunctionWizardOpenDialogTitle = "customFunctionWizardOpenDialogTitle";
  String pageCustomFunctionWizardOpenDialog = "pageCustomFunctionWizardOpenDialog";
  String customFunctionWizardOpenDialogExisting = "customFunctionWizardOpenDialogExisting";
  String customFunctionWizardOpenDialogExistingBorder = "customFunctionWizardOpenDialogExistingBorder";
  String customFunctionWizardOpenDialogNew = "customFunctionWizardOpenDialogNew";
  String customFunctionWizardOpenDialogNewBorder = "customFunctionWizardOpenDialogNewBorder";
  String customFunctionWizardOpenDialogExistingArguments = "customFunctionWizardOpenDialogExistingArguments";
  String customFunctionWizardOpenDialogPackage = "customFunctionWizardOpenDialogPackage";  
  String customFunctionWizardOpenDialogFunction = "customFunctionWizardOpenDialogFunction";
  String customFunctionWizardOpenDialogArguments = "customFunctionWizardOpenDialogArguments";
  String customFunctionWizardOpenDialogDescription ="customFunctionWizardOpenDialogDescription";
  /**
   * The four error keys append Existing, NotExisting, NullName or InvalidName to
   * customFunctionWizardOpenDialogError. The space missing before their equals signs has no effect
   * on the values.
   */
  String customFunctionWizardOpenDialogErrorExisting ="customFunctionWizardOpenDialogErrorExisting";
  String customFunctionWizardOpenDialogErrorNotExisting ="customFunctionWizardOpenDialogErrorNotExisting";
  String customFunctionWizardOpenDialogErrorNullName ="customFunctionWizardOpenDialogErrorNullName";  
  String customFunctionWizardOpenDialogErrorInvalidName ="customFunctionWizardOpenDialogErrorInvalidName";
  /**
   * customFunctionWizardDialogCompile is a prefix of its ToolTip and Successfully variants, so
   * startsWith on it matches three values.
   */
  String customFunctionWizardDialogTitle ="customFunctionWizardDialogTitle";
  String pageCustomFunctionWizardDialog = "pageCustomFunctionWizardDialog";
  String customFunctionWizardDialogCompile ="customFunctionWizardDialogCompile";
  String customFunctionWizardDialogCompileToolTip ="customFunctionWizardDialogCompileToolTip";
  String customFunctionWizardDialogCompileSuccessfully ="customFunctionWizardDialogCompileSuccessfully";

  /**
   * variableDialogTitle pairs by name with pageVariableDialog in the page block. "page" +
   * "VariableDialog" gives that page value.
   */
  String variableDialogTitle ="variableDialogTitle";
  String variablePopupMore ="variablePopupMore";

  /**
   * The binding choices are objectBinding plus Castor, JAXB or XBean, with each suffix's case kept
   * exactly as written.
   */
  String objectBindingCastor = "objectBindingCastor";
  String objectBindingJAXB = "objectBindingJAXB";
  String objectBindingXBean = "objectBindingXBean";
  
}

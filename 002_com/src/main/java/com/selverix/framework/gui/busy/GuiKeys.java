package com.selverix.framework.gui.busy;

/**
 * The GuiKeys is an interface class that is used to hold String constants.
 * These constants serve as keys into the Gui.properties files. The Gui.properties
 * files typically contain labels and tooltips for User Interface components.
 *
 */
public interface GuiKeys
{
  // FileMenu constants
  public static final String file = "file";
  /**
   * Label text found under keys like this may carry a mnemonic after a '|'; for a property value
   * "New|n", GuiResources.getDisplayText returns "New" and getMnemonic returns 'N', because the
   * character after the first '|' is upper-cased and kept only if it is 0-9 or A-Z.
   */
  public static final String fileNew = "fileNew";
  public static final String fileNewToolTip = "fileNewToolTip";
  public static final String fileOpen = "fileOpen";
  public static final String fileOpenToolTip = "fileOpenToolTip";
  public static final String fileClose = "fileClose";
  public static final String fileCloseToolTip = "fileCloseToolTip";
  /**
   * For an empty property value, getDisplayText finds no token and returns the empty string
   * unchanged, and getMnemonic returns 0 because no '|' is present.
   */
  public static final String fileCloseAll = "fileCloseAll";
  public static final String fileCloseAllToolTip = "fileCloseAllToolTip";
  public static final String fileSave = "fileSave";
  public static final String fileSaveToolTip = "fileSaveToolTip";
  public static final String fileSaveAll = "fileSaveAll";
  public static final String fileSaveAllToolTip = "fileSaveAllToolTip";
  public static final String fileSaveAs = "fileSaveAs";
  public static final String fileSaveAsToolTip = "fileSaveAsToolTip";
  /**
   * StringTokenizer skips leading delimiters, so a property value "|P" makes getDisplayText return
   * "P" rather than an empty label, while getMnemonic also returns 'P'.
   */
  public static final String filePrint = "filePrint";
  public static final String filePrintToolTip = "filePrintToolTip";
  /**
   * getMnemonic returns the character as an int, so a value ending in "|x" gives 88, the code of
   * the upper-cased 'X'; a '|' followed by a character outside 0-9 and A-Z, such as '&', gives 0.
   */
  public static final String fileExit = "fileExit";
  public static final String fileExitToolTip = "fileExitToolTip";
  public static final String fileHistory = "fileHistory";
  public static final String fileHistoryToolTip = "fileHistoryToolTip";
  // EditMenu constants
  public static final String edit = "edit";
  /**
   * If a label value has no '|', getMnemonic returns 0 and getDisplayText returns the whole text;
   * a value ending in a bare '|' also gives 0, because index + 1 then equals the length.
   */
  public static final String editUndo = "editUndo";
  public static final String editUndoToolTip = "editUndoToolTip";
  public static final String editRedo = "editRedo";
  public static final String editRedoToolTip = "editRedoToolTip";
  public static final String editCut = "editCut";
  public static final String editCutToolTip = "editCutToolTip";
  /**
   * A label value with more than one '|' keeps only the text before the first one in
   * getDisplayText, and getMnemonic reads just the single character after that first '|'.
   */
  public static final String editCopy = "editCopy";
  public static final String editCopyToolTip = "editCopyToolTip";
  public static final String editPaste = "editPaste";
  public static final String editPasteToolTip = "editPasteToolTip";
  public static final String editDelete = "editDelete";
  public static final String editDeleteToolTip = "editDeleteToolTip";
  public static final String editFind = "editFind";
  public static final String editFindToolTip = "editFindToolTip";
  /**
   * For a property value "Find Next(F)|N", stripParameters first drops "|N", then finds '(' at 9
   * and ')' at 11, exactly two apart, and returns "Find Next"; with more or fewer than one
   * character inside the parentheses the text is kept whole.
   */
  public static final String editFindNext = "editFindNext";
  public static final String editFindNextToolTip = "editFindNextToolTip";
  public static final String editReplace = "editReplace";
  public static final String editReplaceToolTip = "editReplaceToolTip";
  public static final String editSelectAll = "editSelectAll";
  public static final String editSelectAllToolTip = "editSelectAllToolTip";
  // ViewMenu constants
  public static final String view = "view";
  /**
   * Keys inside one menu share that menu's prefix, which keeps them distinct in the single flat
   * namespace of a properties file; a new constant whose value equals an existing one would read
   * the same entry.
   */
  public static final String viewToolBars = "viewToolBars";
  public static final String viewToolBarsFile = "viewToolBarsFile";
  public static final String viewToolBarsFileToolTip = "viewToolBarsFileToolTip";
  public static final String viewToolBarsEdit = "viewToolBarsEdit";
  public static final String viewToolBarsEditToolTip = "viewToolBarsEditToolTip";
  public static final String viewToolBarsView = "viewToolBarsView";
  public static final String viewToolBarsViewToolTip = "viewToolBarsViewToolTip";
  public static final String viewToolBarsHelp = "viewToolBarsHelp";
  public static final String viewToolBarsHelpToolTip = "viewToolBarsHelpToolTip";
  public static final String viewToolBarsShowAll = "viewToolBarsShowAll";
  public static final String viewToolBarsShowAllToolTip = "viewToolBarsShowAllToolTip";
  public static final String viewToolBarsHideAll = "viewToolBarsHideAll";
  public static final String viewToolBarsHideAllToolTip = "viewToolBarsHideAllToolTip";

  public static final String viewLookFeel = "viewLookFeel";

  /**
   * setBundleName only takes effect before the first lookup: once a bundle is cached, a new name
   * changes only the text printed in the "Key not found" message, not the bundle that is searched.
   */
  public static final String viewStatusBar = "viewStatusBar";
  public static final String viewStatusBarToolTip = "viewStatusBarToolTip";
  public static final String viewTheme = "viewTheme";
  public static final String themeDefault = "themeDefault";
  public static final String themeSteel = "themeSteel";
  public static final String themeAqua = "themeAqua";
  public static final String themeCharcoal = "themeCharcoal";
  public static final String themeHighContrast = "themeHighContrast";
  public static final String themeEmerald = "themeEmerald";
  public static final String themeRuby = "themeRuby";
  public static final String themeSandstone = "themeSandstone";
  public static final String themeDemo = "themeDemo";
  public static final String viewSaveSettings = "viewSaveSettings";
  public static final String viewSaveSettingsToolTip = "viewSaveSettingsToolTip";
  // WindowMenu constants
  public static final String window = "window";
  public static final String windowProjectToolTip = "windowProjectToolTip";
  // HelpMenu constants
  public static final String help = "help";
  public static final String helpTopics = "helpTopics";
  public static final String helpTopicsToolTip = "helpTopicsToolTip";
  public static final String helpAbout = "helpAbout";
  public static final String helpAboutToolTip = "helpAboutToolTip";
  /**
   * If the text for a title or message key holds {0}-style placeholders it must go through
   * GuiResources.format, which applies MessageFormat; there a single quote starts quoted text, so
   * an apostrophe meant to appear must be written as two quotes in the properties file.
   */
  public static final String helpAboutTitle = "helpAboutTitle";
  public static final String helpLicense = "helpLicense";
  public static final String helpLicenseToolTip = "helpLicenseToolTip";
  public static final String helpLicenseTitle = "helpLicenseTitle";
  public static final String helpLicenseLabel = "helpLicenseLabel";
  public static final String helpLicenseTextLabel = "helpLicenseTextLabel";
  public static final String helpLicenseFileLabel = "helpLicenseFileLabel";
  public static final String helpLicenseFile = "helpLicenseFile";
  public static final String pageHelpLicense = "pageHelpLicense";
  /**
   * If the bundle failed to load for both the requested and the fallback locale, the empty bundle
   * makes every lookup miss, so getString returns this key string itself as the error text.
   */
  public static final String helpLicenseError = "helpLicenseError";

  public static final String toolBarTitle = "toolBarTitle";
  //ToolBar constants
  public static final String transparentLayer = "transparentLayer";
  public static final String transparentLayerToolTip = "transparentLayerToolTip";

  // DynamicTabbedPane constants
  public static final String dynamicTabbedPaneInsertTab = "dynamicTabbedPaneInsertTab";
  /**
   * The tabbed-pane insert, remove and move keys form groups parallel to the DynamicTable keys
   * below; renaming a value means renaming the matching entry in every Gui properties file, since
   * lookups match the exact string.
   */
  public static final String dynamicTabbedPaneInsertTabBefore = "dynamicTabbedPaneInsertTabBefore";
  public static final String dynamicTabbedPaneInsertTabBeforeToolTip = "dynamicTabbedPaneInsertTabBeforeToolTip";
  public static final String dynamicTabbedPaneInsertTabAfter = "dynamicTabbedPaneInsertTabAfter";
  public static final String dynamicTabbedPaneInsertTabAfterToolTip = "dynamicTabbedPaneInsertTabAfterToolTip";
  public static final String dynamicTabbedPaneInsertTabEnd = "dynamicTabbedPaneInsertTabEnd";
  public static final String dynamicTabbedPaneInsertTabEndToolTip = "dynamicTabbedPaneInsertTabEndToolTip";
  public static final String dynamicTabbedPaneRemoveTab = "dynamicTabbedPaneRemoveTab";
  public static final String dynamicTabbedPaneRemoveTabToolTip = "dynamicTabbedPaneRemoveTabToolTip";
  public static final String dynamicTabbedPaneToolTip = "dynamicTabbedPaneToolTip";
  /**
   * Message keys like these may be used with GuiResources.format(key, arguments), which fills {0},
   * {1} and so on from the array by position; an array shorter than the placeholders leaves the
   * extra ones printed literally as "{1}" and so on.
   */
  public static final String dynamicTabbedPaneTabNameInvalid = "dynamicTabbedPaneTabNameInvalid";
  public static final String dynamicTabbedPaneTabRemoving = "dynamicTabbedPaneTabRemoving";
  public static final String dynamicTabbedPaneMoveLeft = "dynamicTabbedPaneMoveLeft";
  public static final String dynamicTabbedPaneMoveLeftToolTip = "dynamicTabbedPaneMoveLeftToolTip";
  public static final String dynamicTabbedPaneMoveRight = "dynamicTabbedPaneMoveRight";
  public static final String dynamicTabbedPaneMoveRightToolTip = "dynamicTabbedPaneMoveRightToolTip";
  public static final String confirmRemovingRemoveIllegal = "confirmRemovingRemoveIllegal";

  // DynamicTable constants
  public static final String dynamicTableInsertRow = "dynamicTableInsertRow";
  public static final String dynamicTableInsertRowBefore = "dynamicTableInsertRowBefore";
  public static final String dynamicTableInsertRowBeforeToolTip = "dynamicTableInsertRowBeforeToolTip";
  public static final String dynamicTableInsertRowAfter = "dynamicTableInsertRowAfter";
  public static final String dynamicTableInsertRowAfterToolTip = "dynamicTableInsertRowAfterToolTip";
  public static final String dynamicTableInsertRowEnd = "dynamicTableInsertRowEnd";
  public static final String dynamicTableInsertRowEndToolTip = "dynamicTableInsertRowEndToolTip";
  public static final String dynamicTableRemoveRow = "dynamicTableRemoveRow";
  public static final String dynamicTableRemoveRowToolTip = "dynamicTableRemoveRowToolTip";
  public static final String dynamicTableRemoveAll = "dynamicTableRemoveAll";
  public static final String dynamicTableRemoveAllToolTip = "dynamicTableRemoveAllToolTip";
  public static final String dynamicTableToolTip = "dynamicTableToolTip";
  public static final String dynamicTableRowRemoving = "dynamicTableRowRemoving";
  public static final String dynamicTableAllRemoving = "dynamicTableAllRemoving";
  public static final String dynamicTableMoveUp = "dynamicTableMoveUp";
  public static final String dynamicTableMoveUpToolTip = "dynamicTableMoveUpToolTip";
  public static final String dynamicTableMoveDown = "dynamicTableMoveDown";
  public static final String dynamicTableMoveDownToolTip = "dynamicTableMoveDownToolTip";

  // MagicTree constants
  public static final String treeNodeElement = "treeNodeElement";
  public static final String treeNodeAttribute = "treeNodeAttribute";
  public static final String treeNodeComment = "treeNodeComment";
  public static final String treeNodeContent = "treeNodeContent";
  public static final String treeNodeCDATA = "treeNodeCDATA";
  public static final String treeNodeParent = "treeNodeParent";
  public static final String treeNodePath = "treeNodePath";
  public static final String treeNodeToolTip = "treeNodeToolTip";
  public static final String treeNodeDescriptionToolTip = "treeNodeDescriptionToolTip";
  public static final String treeNodeErrorCodeToolTip = "treeNodeErrorCodeToolTip";
  public static final String treeNodeNamespaceToolTip = "treeNodeNamespaceToolTip";
  public static final String treeNodeAdditionalNamespacesToolTip = "treeNodeAdditionalNamespacesToolTip";
  public static final String treeNodeAdditionalNamespaceToolTip = "treeNodeAdditionalNamespaceToolTip";
  public static final String treeNodeDatatypeToolTip = "treeNodeDatatypeToolTip";
  public static final String treeNodeEnumerationToolTip = "treeNodeEnumerationToolTip";
  /**
   * The two-argument format and getDefaultString use defaultLocale, a public static field;
   * assigning it after the first lookup has no effect, because getBundle returns the bundle cached
   * on the first call whatever locale is passed.
   */
  public static final String infoMessageTitle = "infoMessageTitle";
  public static final String errorMessageTitle = "errorMessageTitle";
  public static final String queryMessageTitle = "queryMessageTitle";
  public static final String querySaveAsFileExists = "querySaveAsFileExists";
  public static final String queryFileDirty = "queryFileDirty";
  public static final String noResultData = "noResultData";
  public static final String multipleResultData = "multipleResultData";
  /**
   * When this key is absent, getString prints "Key not found: " followed by the bundle name and
   * the key to standard output, which points to properties files that lag behind these constants.
   */
  public static final String errorFileCannotOpen = "errorFileCannotOpen";
  public static final String errorFileCannotSave = "errorFileCannotSave";
  public static final String magicTreeRemovePath = "magicTreeRemovePath";
  public static final String magicTreeExpand = "magicTreeExpand";
  public static final String magicTreeExpandToolTip = "magicTreeExpandToolTip";
  public static final String magicTreeCollapse = "magicTreeCollapse";
  public static final String magicTreeCollapseToolTip = "magicTreeCollapseToolTip";
  public static final String magicTreeProperties = "magicTreeProperties";
  public static final String magicTreePropertiesToolTip = "magicTreePropertiesToolTip";
  public static final String magicTreeAddChild = "magicTreeAddChild";
  public static final String magicTreeAddChildToolTip = "magicTreeAddChildToolTip";
  public static final String magicTreeInsertSibling = "magicTreeInsertSibling";
  public static final String magicTreeInsertSiblingToolTip = "magicTreeInsertSiblingToolTip";
  public static final String magicTreeRemove = "magicTreeRemove";
  public static final String magicTreeRemoveToolTip = "magicTreeRemoveToolTip";
  public static final String magicTreeMoveUp = "magicTreeMoveUp";
  public static final String magicTreeMoveUpToolTip = "magicTreeMoveUpToolTip";
  public static final String magicTreeMoveDown = "magicTreeMoveDown";
  public static final String magicTreeMoveDownToolTip = "magicTreeMoveDownToolTip";
  public static final String magicTreeRename = "magicTreeRename";
  public static final String magicTreeRenameToolTip = "magicTreeRenameToolTip";
  public static final String magicTreeChangeType = "magicTreeChangeType";
  public static final String magicTreeChangeTypeToolTip = "magicTreeChangeTypeToolTip";
  public static final String magicTreeNamespace = "magicTreeNamespace";
  public static final String magicTreeNamespaceToolTip = "magicTreeNamespaceToolTip";
  public static final String magicTreeNamespaceDeclaration = "magicTreeNamespaceDeclaration";
  public static final String magicTreeNamespaceDeclarationToolTip = "magicTreeNamespaceDeclarationToolTip";
  public static final String namespaceDialog = "namespaceDialog";
  public static final String namespaceDialogLabel = "namespaceDialogLabel";
  public static final String namespaceApplyElements = "namespaceApplyElements";
  public static final String namespaceApplyAttributes = "namespaceApplyAttributes";
  public static final String namespaceDialogButtonDeclaration = "namespaceDialogButtonDeclaration";
  public static final String noNamespace = "noNamespace";
  public static final String namespaceDeclarationDialog = "namespaceDeclarationDialog";
  public static final String namespacePrefix = "namespacePrefix";
  public static final String namespaceUri = "namespaceUri";
  public static final String namespaceUriDefault = "namespaceUriDefault";
  public static final String validatingTreeModelInvalid = "validatingTreeModelInvalid";

  public static final String drop = "drop";
  public static final String dropToolTip = "dropToolTip";
  public static final String copyTree = "copyTree";
  public static final String copyTreeToolTip = "copyTreeToolTip";
  public static final String undoTreePathValue = "undoTreePathValue";
  public static final String undoTreePathValueMapping = "undoTreePathValueMapping";
  public static final String undoTreePathValueStructuralMapping = "undoTreePathValueStructuralMapping";
  public static final String undoTreePathValueReplaceAll = "undoTreePathValueReplaceAll";
  public static final String undoTreePathValueReplace = "undoTreePathValueReplace";
  public static final String undoTreeNodeInsertion = "undoTreeNodeInsertion";
  public static final String undoTreeNodeRemoval = "undoTreeNodeRemoval";
  public static final String undoTreeNodeMoving = "undoTreeNodeMoving";
  public static final String undoTreeNodeReplacing = "undoTreeNodeReplacing";
  public static final String undoTreePathValueNamespaceChanging = "undoTreePathValueNamespaceChanging";
  public static final String undoTreePathValueDeclaredNamespacesChanging = "undoTreePathValueDeclaredNamespacesChanging";

  // MagicDialog constants
  public static final String magicDialogOK = "magicDialogOK";
  public static final String magicDialogCancel = "magicDialogCancel";
  public static final String magicDialogHelp = "magicDialogHelp";

  // MagicWizard constants
  public static final String magicWizardFinish = "magicWizardFinish";
  public static final String magicWizardBack = "magicWizardBack";
  public static final String magicWizardNext = "magicWizardNext";

  // FindDialog constants
  public static final String findDialogFindTitle = "findDialogFindTitle";
  /**
   * If no bundle exists for the requested locale, getBundle retries with fallbackLocale
   * (Locale.US) unless that was the locale asked for, then settles on the empty bundle, so a key
   * missing from the bundle never makes getString throw.
   */
  public static final String findDialogFindNext = "findDialogFindNext";
  public static final String findDialogFindWhat = "findDialogFindWhat";
  public static final String findDialogMatchWhole = "findDialogMatchWhole";
  public static final String findDialogMatchCase = "findDialogMatchCase";
  public static final String findDialogDirection = "findDialogDirection";
  public static final String findDialogUp = "findDialogUp";
  public static final String findDialogDown = "findDialogDown";
  public static final String findDialogReplaceTitle = "findDialogReplaceTitle";
  public static final String findDialogReplace = "findDialogReplace";
  public static final String findDialogReplaceAll = "findDialogReplaceAll";
  public static final String findDialogReplaceWith = "findDialogReplaceWith";
  public static final String findDialogEmptyFindString = "findDialogEmptyFindString";
  public static final String findDialogInvalidReplaceString = "findDialogInvalidReplaceString";
  public static final String findNextFailed = "findNextFailed";
  public static final String treeReplaceAllInvalid = "treeReplaceAllInvalid";

  // BaseNode constants
  public static final String nodeCommentLabel = "nodeCommentLabel";
  public static final String nodeContentLabel = "nodeContentLabel";
  public static final String nodeCDATALabel = "nodeCDATALabel";

  // Tree data format constants
  public static final String dataFormat = "dataFormat";
  public static final String dataFormatXML = "dataFormatXML";
  public static final String dataFormatEDIX12 = "dataFormatEDIX12";
  public static final String dataFormatEDIHIPAA = "dataFormatEDIHIPAA";
  public static final String dataFormatEDIFACT = "dataFormatEDIFACT";
  public static final String dataFormatSWIFT = "dataFormatSWIFT";
  public static final String dataFormatHL7 = "dataFormatHL7";
  public static final String dataFormatIDOC = "dataFormatIDOC";
  public static final String dataFormatPDF = "dataFormatPDF";
  public static final String dataFormatJDBC = "dataFormatJDBC";
  public static final String dataFormatSQL = "dataFormatSQL";
  public static final String dataFormatCSV = "dataFormatCSV";
  public static final String dataFormatCOBOL = "dataFormatCOBOL";
  public static final String dataFormatMULTIPLEINPUTS = "dataFormatMULTIPLEINPUTS";
  public static final String dataFormatXBRL = "dataFormatXBRL";
  public static final String dataFormatFLATTEXT = "dataFormatFLATTEXT";
  public static final String dataFormatOBJECT = "dataFormatOBJECT";
  public static final String dataFormatPreparserParameters = "dataFormatPreparserParameters";
  public static final String dataFormatLoad = "dataFormatLoad";
  public static final String dataFormatLoadStructure = "dataFormatLoadStructure";
  public static final String dataFormatLoadStructureToolTip = "dataFormatLoadStructureToolTip";
  public static final String dataFormatLoadInstanceToolTip = "dataFormatLoadInstanceToolTip";
  public static final String dataFormatSet = "dataFormatSet";
  public static final String dataFormatSetToolTip = "dataFormatSetToolTip";
  public static final String dataFormatReset = "dataFormatReset";
  public static final String dataFormatResetToolTip = "dataFormatResetToolTip";

  // Extension constants
  public static final String extensionXML = "extensionXML";
  /**
   * Extension groups list an extensionX key, the bare lower-case key and a descriptionX key; the
   * CSV group is split, with extensionCSV placed before the XSLT group and csv and descriptionCSV
   * after it.
   */
  public static final String xml = "xml";
  public static final String descriptionXML = "descriptionXML";
  public static final String extensionDTD = "extensionDTD";
  public static final String dtd = "dtd";
  public static final String descriptionDTD = "descriptionDTD";
  public static final String extensionXSD = "extensionXSD";
  public static final String xsd = "xsd";
  public static final String descriptionXSD = "descriptionXSD";
  public static final String extensionCSV = "extensionCSV";
  public static final String extensionXSLT = "extensionXSLT";
  public static final String xslt = "xslt";
  public static final String descriptionXSLT = "descriptionXSLT";
  public static final String csv = "csv";
  public static final String descriptionCSV = "descriptionCSV";
  public static final String extensionTXT = "extensionTXT";
  public static final String txt = "txt";
  public static final String descriptionTXT = "descriptionTXT";
  public static final String extensionSQL = "extensionSQL";
  public static final String sql = "sql";
  public static final String descriptionSQL = "descriptionSQL";
  public static final String extensionFXD = "extensionFXD";
  public static final String fxd = "fxd";
  public static final String descriptionFXD = "descriptionFXD";
  public static final String extensionDIC = "extensionDIC";
  public static final String dic = "dic";
  public static final String descriptionDIC = "descriptionDIC";
  public static final String extensionLOG = "extensionLOG";
  public static final String log = "log";
  public static final String descriptionLOG = "descriptionLOG";
  public static final String extensionPDF = "extensionPDF";
  public static final String pdf = "pdf";
  public static final String descriptionPDF = "descriptionPDF";
  public static final String extensionZIP = "extensionZIP";
  public static final String zip = "zip";
  public static final String descriptionZIP = "descriptionZIP";

  // XML combobox constants
  public static final String xmlEncodings = "xmlEncodings";
  /**
   * A combobox key yields one text string; GuiResources returns it unsplit, so any division into
   * separate entries is left to the caller.
   */
  public static final String xmlStylesheetType = "xmlStylesheetType";

  // XBRL combobox constants
  public static final String xbrlUnitMeasureConstants = "xbrlUnitMeasureConstants";
  public static final String xbrlUnitTypeConstants = "xbrlUnitTypeConstants";
  public static final String xbrlPeriodTypeConstants = "xbrlPeriodTypeConstants";

  // Jdbc combobox constants
  public static final String jdbcDrivers = "jdbcDrivers";
  public static final String jdbcDefaultUrls = "jdbcDefaultUrls";

  // Table constants
  public static final String keyTableID = "keyTableID";
  public static final String keyTableKey = "keyTableKey";

  // Image constants
  public static final String splashBig = "splashBig";
  /**
   * Keys under the image heading resolve to strings like the rest; GuiResources loads no images,
   * so the caller receives only the text the properties file holds for the key.
   */
  public static final String splashSmall = "splashSmall";
  public static final String version = "version";
  public static final String browse1 = "browse1";
  public static final String browse2 = "browse2";
  public static final String refreshIt = "refreshIt";
  public static final String optimize = "optimize";
  public static final String optimizeToolTip = "optimizeToolTip";
  public static final String optimizePrompt = "optimizePrompt";
  public static final String optimizeUndo = "optimizeUndo";

  // Localization constant
  public static final String unknownLabel = "Unknown";
  public static final String referToLog = "referToLog";

  // internationalization constants
  public static final String nestedException = "nestedException";

  // internationalized help folders and suffixes
  public static final String helpFolder = "helpFolder";
  public static final String helpExtension = "helpExtension";

  // Page constants
  public static final String pageFindReplaceDialog = "pageFindReplaceDialog";
  public static final String pageNamespaceDialog = "pageNamespaceDialog";
  public static final String pageNamespaceDeclarationDialog = "pageNamespaceDeclarationDialog";

  // Color panel constants
  public static final String colorPanelTitle = "colorPanelTitle";

  // Cutter panel constants
  public static final String cutterClearAll = "cutterClearAll";

  // Reserved word constants
  public static final String javaReservedWords = "javaReservedWords";

  // Other constants
  public static final String comboPanelDetail = "comboPanelDetail";
  public static final String comboPanelNew = "comboPanelNew";
  public static final String errorWrongJVMVersion = "errorWrongJVMVersion";

  // copyright notice
  public static final String copyrightText = "Copyright \u00a9 2005 {0} All Rights Reserved.";

  // product info
  public static final String productName = "GoXML";

}

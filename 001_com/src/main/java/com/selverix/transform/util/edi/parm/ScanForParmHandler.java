/*
 * Holds a file-scan configuration of four string properties: a directory, a file filter, and two
 * rename suffixes applied before and after processing, which default to "_running" and
 * "_finished". It layers these on the generic ParmHandler. Values arrive by name through
 * setParmByName or through the typed setters. toWriter writes them as attributes of a "ScanFor"
 * element. Comparison, reporting and cloning handle the four properties one by one and then hand
 * over to the superclass. The static descriptors are shared with ScanForParmInfo, which lists four
 * of them as the property set.
 */
package com.selverix.transform.util.edi.parm;

import com.selverix.d2e.parm.IHasPreferredDefaults;
import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.parm.PropertyInfo;
import com.selverix.d2e.parm.PropertyInfoBoolean;
import com.selverix.d2e.parm.PropertyInfoString;
import com.selverix.d2e.parm.PropertyItemString;
import com.selverix.d2e.parmdef.parm.StringTypeEnum;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.framework.util.JobVarResolver;
import com.selverix.framework.util.parmobject.IParmObjectWriter;
import com.selverix.framework.util.parmobject.WritingTips;

import java.io.IOException;

public abstract class ScanForParmHandler extends ParmHandler implements IHasPreferredDefaults {
  private static final DebugContext m_dcInit = Debug.getDC("com.selverix.transform.util.edi.parm.ScanForParmHandler.init");
  private static final DebugContext m_dcSetParmByName = Debug.getDC("com.selverix.transform.util.edi.parm.ScanForParmHandler.setParmByName");
  private static final DebugContext m_dcWriteXml = Debug.getDC("com.selverix.transform.util.edi.parm.ScanForParmHandler.writeXml");
  private static final DebugContext m_dcToString = Debug.getDC("com.selverix.transform.util.edi.parm.ScanForParmHandler.toString");
  private static final DebugContext m_dcClone = Debug.getDC("com.selverix.transform.util.edi.parm.ScanForParmHandler.clone");
  /**
   * Every call to toWriter installs these tips on the writer before opening the element, so
   * attributes are laid out on separate lines.
   */
  private static final WritingTips WRITING_TIPS = WritingTips.ATTS_ON_MANY_LINES;

  /**
   * Instance field initializers have already created the four property items before this body
   * runs, so privateInit finds them non-null.
   */
  public ScanForParmHandler() {
    privateInit(false);
  }

  /**
   * Resets the four local properties to plain defaults first, then lets the superclass reset its
   * own state.
   */
  public void init() {
    DebugContext _localDC = m_dcInit;
    _localDC.entry();
    privateInit(false);
    super.init();
    _localDC.exit();
  }

  /**
   * If the superclass preferred-defaults init throws any Exception, the code falls back to its
   * plain init() instead of failing. When bPreferred is true, privateInit runs a second time after
   * the superclass call, so preferred defaults for these four properties are the last values
   * applied.
   */
  public void init(boolean bPreferred) {
    DebugContext _localDC = m_dcInit;
    _localDC.entry();
    privateInit(bPreferred);
    try {
      super.init(bPreferred);
    } catch (Exception ex) {
      super.init();
    }

    if (bPreferred)
      privateInit(bPreferred);
    _localDC.exit();
  }

  /**
   * Only properties that report preferred-default support are reinitialised; the rest keep their
   * current values. A failure in the superclass preferred init is swallowed, so this method never
   * throws for that reason.
   */
  protected void initPreferredDefaults() {
    if (m_dir.handlesPreferredDefaults()) {
      m_dir.init(true);
    }
    if (m_filter.handlesPreferredDefaults()) {
      m_filter.init(true);
    }
    if (m_newExtBefore.handlesPreferredDefaults()) {
      m_newExtBefore.init(true);
    }
    if (m_newExtAfter.handlesPreferredDefaults()) {
      m_newExtAfter.init(true);
    }
    try {
      super.init(true);
    } catch (Exception ignore) {
    }
  }

  /**
   * A property without preferred-default support always gets plain init(), whatever the flag is.
   * Only supporting properties see the bPreferred value.
   */
  private void privateInit(boolean bPreferred) {
    if (m_dir.handlesPreferredDefaults()) {
      m_dir.init(bPreferred);
    } else {
      m_dir.init();
    }
    if (m_filter.handlesPreferredDefaults()) {
      m_filter.init(bPreferred);
    } else {
      m_filter.init();
    }
    if (m_newExtBefore.handlesPreferredDefaults()) {
      m_newExtBefore.init(bPreferred);
    } else {
      m_newExtBefore.init();
    }
    if (m_newExtAfter.handlesPreferredDefaults()) {
      m_newExtAfter.init(bPreferred);
    } else {
      m_newExtAfter.init();
    }
  }

  /**
   * Names are matched ignoring case; for example "filter" with "*.xml" reaches parseFilter. The
   * log message is built only when level 5 is enabled, which avoids string concatenation on every
   * call.
   */
  public void setParmByName(String name, String value) throws ParmException {
    DebugContext _localDC = m_dcSetParmByName;
    _localDC.entry();

    if (_localDC.isEnabled(5)) {
      _localDC.log(5, "name=" + name + " : value=" + value);
    }

    if (name.equalsIgnoreCase("Dir")) {
      parseDir(value);
    } else if (name.equalsIgnoreCase("Filter")) {
      parseFilter(value);
    // IsBinary, CheckCanRead and CheckCanWrite are accepted but ignored
    } else if ((!name.equalsIgnoreCase("IsBinary")) &&
      (!name.equalsIgnoreCase("CheckCanRead")) &&
      (!name.equalsIgnoreCase("CheckCanWrite"))) {
      // Because the three accepted-but-ignored names are excluded by the enclosing condition, they
      // are not forwarded to the superclass either. Only names unknown to this class reach
      // super.setParmByName.
      if (name.equalsIgnoreCase("NewExtBefore"))
        parseNewExtBefore(value);
      else if (name.equalsIgnoreCase("NewExtAfter"))
        parseNewExtAfter(value);
      else {
          super.setParmByName(name, value);
      }
    }
    _localDC.exit();
  }

  /**
   * A null or empty sNode falls back to getParmDefaultNode, giving "ScanFor". With bClass set, the
   * runtime class name is recorded, so a ScanForParm instance writes its own class rather than
   * this abstract one.
   */
  public void toWriter(IParmObjectWriter pow, boolean bClass, String sNode) throws IOException {
    String sNodeName = null;
    if ((sNode == null) || (sNode.length() == 0)) {
      sNodeName = getParmDefaultNode();
    } else {
      sNodeName = sNode;
    }
    pow.setWritingTips(WRITING_TIPS);
    if (bClass)
      pow.startElement(sNodeName, getClass().getName());
    else {
      pow.startElement(sNodeName);
    }

    // Attributes must be written before nested objects, and both before the element is closed.
    writePrimatives(pow);
    writeObjects(pow);
    pow.endElement(sNodeName);
  }

  /**
   * An attribute is written when the writer wants defaults, when the property is resolvable, or
   * when the value differs from its default. The unresolved form is always the one written. For
   * example, newExtBefore left at "_running" and not resolvable is omitted for a writer that does
   * not want defaults.
   */
  protected void writePrimatives(IParmObjectWriter pow) throws IOException {
    boolean bWriteDefault = pow.wantsDefaults();
    if ((bWriteDefault) || (m_dir.isResolvable()) || (!isDirDefaultValue())) {
      pow.writePrimativeAsAttribute("dir", m_dir.getUnresolvedValue());
    }
    if ((bWriteDefault) || (m_filter.isResolvable()) || (!isFilterDefaultValue())) {
      pow.writePrimativeAsAttribute("filter", m_filter.getUnresolvedValue());
    }
    if ((bWriteDefault) || (m_newExtBefore.isResolvable()) || (!isNewExtBeforeDefaultValue())) {
      pow.writePrimativeAsAttribute("newExtBefore", m_newExtBefore.getUnresolvedValue());
    }
    if ((bWriteDefault) || (m_newExtAfter.isResolvable()) || (!isNewExtAfterDefaultValue())) {
      pow.writePrimativeAsAttribute("newExtAfter", m_newExtAfter.getUnresolvedValue());
    }

    super.writePrimatives(pow);
  }

  /**
   * This class has no object-valued properties of its own, so only the superclass's nested objects
   * are written.
   */
  protected void writeObjects(IParmObjectWriter pow) throws IOException {
    boolean bWriteClass = false;
    boolean bWriteDefaultObjects = pow.wantsDefaultObjects();
    super.writeObjects(pow);
  }

  /**
   * Returns true only when all four local properties and the superclass state are at their
   * defaults. The three boolean descriptors have no stored values and play no part in this check.
   */
  public boolean isDefault() {
    if (!isDirDefaultValue())
      return false;
    if (!isFilterDefaultValue())
      return false;
    if (!isNewExtBeforeDefaultValue())
      return false;
    if (!isNewExtAfterDefaultValue())
      return false;

    return super.isDefault();
  }

  /**
   * Any ScanForParmHandler subclass instance can compare equal, since the check uses instanceof
   * rather than an exact class. The four property items are compared before the superclass state.
   */
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof ScanForParmHandler)) {
      return false;
    }
    ScanForParmHandler bobj = (ScanForParmHandler)obj;

    if (!m_dir.equals(bobj.m_dir))
      return false;
    if (!m_filter.equals(bobj.m_filter))
      return false;
    if (!m_newExtBefore.equals(bobj.m_newExtBefore))
      return false;
    if (!m_newExtAfter.equals(bobj.m_newExtAfter))
      return false;

    if (!super.equals(obj))
      return false;

    return true;
  }

  /**
   * Allocates a fresh buffer on each call and returns its contents.
   */
  public String toReportString(int nIndent) {
    return toReportString(nIndent, new StringBuffer()).toString();
  }

  /**
   * Appends the four property entries, separated by line separators, to the caller's buffer. The
   * superclass then appends its own entries to the same buffer, which is also the return value.
   */
  public StringBuffer toReportString(int nIndent, StringBuffer sbReport) {
    DebugContext _localDC = m_dcToString;
    _localDC.entry();

    m_dir.fillReportBuffer(sbReport, nIndent);
    sbReport.append(ParmHandler.LINE_SEPARATOR);
    m_filter.fillReportBuffer(sbReport, nIndent);
    sbReport.append(ParmHandler.LINE_SEPARATOR);
    m_newExtBefore.fillReportBuffer(sbReport, nIndent);
    sbReport.append(ParmHandler.LINE_SEPARATOR);
    m_newExtAfter.fillReportBuffer(sbReport, nIndent);

    super.toReportString(nIndent, sbReport);

    _localDC.exit();
    return sbReport;
  }

  /**
   * Each property item is cloned against the new copy, so the copy owns its own items bound to
   * itself. Without this, it would keep the item references copied by super.clone.
   */
  public Object clone() throws CloneNotSupportedException {
    DebugContext _localDC = m_dcClone;
    _localDC.entry();
    ScanForParmHandler config = (ScanForParmHandler)super.clone();

    config.m_dir = ((PropertyItemString)this.m_dir.clone(config));
    config.m_filter = ((PropertyItemString)this.m_filter.clone(config));
    config.m_newExtBefore = ((PropertyItemString)this.m_newExtBefore.clone(config));
    config.m_newExtAfter = ((PropertyItemString)this.m_newExtAfter.clone(config));

    _localDC.exit();
    return config;
  }

  /**
   * These descriptors are static and package-visible so ScanForParmInfo can list them. Dir and
   * Filter default to an empty string.
   */
  static final PropertyInfoString PROPERTY_INFO_Dir = new PropertyInfoString("Dir", 0, "", "Specifies the name of the directory to check for the EDI data dictionaries.", StringTypeEnum.DIRECTORY, "");
  protected PropertyItemString m_dir = new PropertyItemString(this, PROPERTY_INFO_Dir);
  static final PropertyInfoString PROPERTY_INFO_Filter = new PropertyInfoString("Filter", 0, "", "Declares the regular expression used for matching files. Examples include *.xml, MyFil?.xml, **\\*.xml as suitable expressions.", StringTypeEnum.ANY, "");
  protected PropertyItemString m_filter = new PropertyItemString(this, PROPERTY_INFO_Filter);
  /**
   * IsBinary, CheckCanRead and CheckCanWrite have descriptors but no property items. They are
   * visible only through getParmInfoByName.
   */
  static final PropertyInfoBoolean PROPERTY_INFO_IsBinary = new PropertyInfoBoolean("IsBinary", 0, "false", "", false, "false", false);
  static final PropertyInfoBoolean PROPERTY_INFO_CheckCanRead = new PropertyInfoBoolean("CheckCanRead", 0, "true", "First check that the file can be read before processing\"", true, "true", true);
  static final PropertyInfoBoolean PROPERTY_INFO_CheckCanWrite = new PropertyInfoBoolean("CheckCanWrite", 0, "true", "First check that the file can be written before processing\"", true, "true", true);
  static final PropertyInfoString PROPERTY_INFO_NewExtBefore = new PropertyInfoString("NewExtBefore", 0, "_running", "Indicates that the file will be renamed with this value before the process is run.", StringTypeEnum.ANY, "_running");
  protected PropertyItemString m_newExtBefore = new PropertyItemString(this, PROPERTY_INFO_NewExtBefore);
  static final PropertyInfoString PROPERTY_INFO_NewExtAfter = new PropertyInfoString("NewExtAfter", 0, "_finished", "Indicates that the file will be renamed with this value after the process is run.", StringTypeEnum.ANY, "_finished");
  protected PropertyItemString m_newExtAfter = new PropertyItemString(this, PROPERTY_INFO_NewExtAfter);

  /**
   * Returns the value through getValue; writing and getUnresolvedValueByName use the unresolved
   * form instead.
   */
  public String getDir() {
    return this.m_dir.getValue();
  }

  public void setDir(String _dir) throws ParmException {
    this.m_dir.setValue(_dir);
  }

  /**
   * The parse methods take the textual form supplied by setParmByName, whereas the set methods are
   * the typed entry points.
   */
  protected void parseDir(String _dir) throws ParmException {
    this.m_dir.parse(_dir);
  }

  public boolean isDirDefaultValue() {
    return this.m_dir.isDefaultValue();
  }

  public String getFilter() {
    return this.m_filter.getValue();
  }

  public void setFilter(String _filter) throws ParmException {
    this.m_filter.setValue(_filter);
  }

  protected void parseFilter(String _filter) throws ParmException {
    this.m_filter.parse(_filter);
  }

  public boolean isFilterDefaultValue() {
    return this.m_filter.isDefaultValue();
  }

  public String getNewExtBefore() {
    return this.m_newExtBefore.getValue();
  }

  public void setNewExtBefore(String _newExtBefore) throws ParmException {
    this.m_newExtBefore.setValue(_newExtBefore);
  }

  protected void parseNewExtBefore(String _newExtBefore) throws ParmException {
    this.m_newExtBefore.parse(_newExtBefore);
  }

  public boolean isNewExtBeforeDefaultValue() {
    return this.m_newExtBefore.isDefaultValue();
  }

  public String getNewExtAfter() {
    return this.m_newExtAfter.getValue();
  }

  public void setNewExtAfter(String _newExtAfter) throws ParmException {
    this.m_newExtAfter.setValue(_newExtAfter);
  }

  protected void parseNewExtAfter(String _newExtAfter) throws ParmException {
    this.m_newExtAfter.parse(_newExtAfter);
  }

  public boolean isNewExtAfterDefaultValue() {
    return this.m_newExtAfter.isDefaultValue();
  }

  /**
   * Returns the string form of a local property. If the name is unknown, or a known property
   * yields null, the superclass is consulted as well.
   */
  public Object getParmByName(String name) {
    Object oRet = null;
    if (name.equalsIgnoreCase("dir")) {
      oRet = this.m_dir.getValueAsString();
    }
    else if (name.equalsIgnoreCase("filter")) {
      oRet = this.m_filter.getValueAsString();
    }
    else if (name.equalsIgnoreCase("newExtBefore")) {
      oRet = this.m_newExtBefore.getValueAsString();
    }
    else if (name.equalsIgnoreCase("newExtAfter")) {
      oRet = this.m_newExtAfter.getValueAsString();
    }
    if (oRet == null) {
      oRet = super.getParmByName(name);
    }

    return oRet;
  }

  /**
   * Unlike getParmByName, this has no superclass fallback: any other name returns null.
   */
  public Object getUnresolvedValueByName(String name) {
    Object oRet = null;
    if (name.equalsIgnoreCase("dir")) {
      oRet = this.m_dir.getUnresolvedValue();
    }
    else if (name.equalsIgnoreCase("filter")) {
      oRet = this.m_filter.getUnresolvedValue();
    }
    else if (name.equalsIgnoreCase("newExtBefore")) {
      oRet = this.m_newExtBefore.getUnresolvedValue();
    }
    else if (name.equalsIgnoreCase("newExtAfter")) {
      oRet = this.m_newExtAfter.getUnresolvedValue();
    }
    return oRet;
  }

  /**
   * Covers seven names, including the three boolean descriptors that setParmByName ignores. Only
   * unmatched names fall through to the superclass.
   */
  public PropertyInfo getParmInfoByName(String name) {
    PropertyInfo propinfo = null;
    if (name.equalsIgnoreCase("dir")) {
      propinfo = PROPERTY_INFO_Dir;
    }
    else if (name.equalsIgnoreCase("filter")) {
      propinfo = PROPERTY_INFO_Filter;
    }
    else if (name.equalsIgnoreCase("isBinary")) {
      propinfo = PROPERTY_INFO_IsBinary;
    }
    else if (name.equalsIgnoreCase("checkCanRead")) {
      propinfo = PROPERTY_INFO_CheckCanRead;
    }
    else if (name.equalsIgnoreCase("checkCanWrite")) {
      propinfo = PROPERTY_INFO_CheckCanWrite;
    }
    else if (name.equalsIgnoreCase("newExtBefore")) {
      propinfo = PROPERTY_INFO_NewExtBefore;
    }
    else if (name.equalsIgnoreCase("newExtAfter")) {
      propinfo = PROPERTY_INFO_NewExtAfter;
    }
    if (propinfo == null) {
      propinfo = super.getParmInfoByName(name);
    }
    return propinfo;
  }

  public boolean isStandardStyle() {
    return true;
  }

  /**
   * One instance is shared by all handlers and returned by getParmInfo.
   */
  public static final ScanForParmInfo PARM_INFO = new ScanForParmInfo();

  public IParmInfo getParmInfo() {
    return PARM_INFO;
  }

  /**
   * No nested parameter objects are defined here, so the lookup always comes from the superclass.
   */
  public ParmHandler getParmObjectByName(String name) {
    ParmHandler parmobj = null;

    if (parmobj == null) {
      parmobj = super.getParmObjectByName(name);
    }

    return parmobj;
  }

  public void applyParmObjectByName(String name, ParmHandler parmobj)
    throws ParmException
  {
    super.applyParmObjectByName(name, parmobj);
  }

  /**
   * Supplies the element name that toWriter uses when no node name is given.
   */
  public String getParmDefaultNode() {
    return "ScanFor";
  }

  public void setPoJobVarResolver(JobVarResolver jvr) {
    super.setPoJobVarResolver(jvr);
  }
}

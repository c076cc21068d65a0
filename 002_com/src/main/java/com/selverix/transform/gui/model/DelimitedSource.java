/*
 * Describes a delimited text source: a delimiter, a structure file name, an optional instance file
 * name and an enabled flag. applyAttribute stores file names relative to the project, and
 * writeFormatAttributes writes the stored values back. When no instance is named, the structure
 * file also serves as the instance. createDataSource packs the structure path and the evaluated
 * delimiter into a CSV SourceInfo.
 */
package com.selverix.transform.gui.model;

import com.selverix.transform.util.SourceInfo;
import java.util.Map;

import org.jdom.Element;

import com.selverix.framework.gui.busy.GuiUtils;

public class DelimitedSource extends AbstractTreeFilter {

  public static final String DEFAULT_DELIMITER = ",";

  // Instance Variables -----

  private boolean enabled = true;
  private String delimiter = DEFAULT_DELIMITER;
  private String instance = "";
  private String structureName = "";

  // Initialization ------------------------------------------------------------

  public DelimitedSource(ProjectModel context, DataFormat container) {
    this(context, container, null);
  }

  public DelimitedSource(ProjectModel context, DataFormat container, FormatNode anotherOne) {
    super(context, container, anotherOne);
  }


  // Accessors ------------------------------------------------------------------

  public boolean isEnabled() {
    return enabled;
  }


  public String getDelimiter() {
    return delimiter;
  }


  // Modifiers -------------------------------------------------------

  public void setDelimiter(String delim) {
    // A null or empty delimiter falls back to the comma, so the field is never empty or null.
    if (delim != null && delim.length() > 0) this.delimiter = delim;
    else this.delimiter = DEFAULT_DELIMITER;
  }

  public void setInstance(String file) {
    // Null becomes the empty string, which the length checks below read as not set.
    if (file != null) this.instance = file;
    else this.instance = "";
  }

  public void setStructure(String dtd) {
    if (dtd != null) this.structureName = dtd;
    else this.structureName = "";
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }


  // FormatNode Implementation ------------------------

  /**
   * Returns true if another source is of the same class and has same property definitions.
   */
  protected boolean equalsContent(Object another) {
    // The delimiter is compared case-sensitively and the file names ignore case. So "Data.csv" and
    // "data.CSV" match, but ";" and "," differ.
    if ( !(another instanceof DelimitedSource)) return false;
    DelimitedSource anotherOne = (DelimitedSource) another;
    // compare attributes
    return (
    delimiter.equals(anotherOne.delimiter) &&
    instance.equalsIgnoreCase(anotherOne.instance) &&
    structureName.equalsIgnoreCase(anotherOne.structureName) &&
    (enabled == anotherOne.enabled)
    );
  }


  protected boolean applyAttribute(String name, String value) {
    // delimiter
    if ("delimiter".equals(name)) setDelimiter(value);
    // structure
    else if ("structure".equals(name)) {
      // Paths are made relative to the project before they are stored, so comparisons and written
      // attributes use the relative form.
      setStructure(context.toRelativePath(value));
    }
    // instance
    else if ("instance".equals(name)) {
      setInstance(context.toRelativePath(value));
    }
    // not handled
    else return false;
    // done
    return true;
  }


  protected void writeFormatAttributes(Element source, boolean forPandora) {
    // delimiter
    ProjectModel.addAttribute(source, "delimiter", delimiter);
    // settings
    context.addStringAttribute(source, "structure", structureName);
    context.addStringAttribute(source, "instance", instance);
  }

  public int getType() {
    return DataFormat.FORMAT_CSV;
  }


  // Structured Implementation ---------------------------------------------

  public boolean isStructured() {
    return true;
  }

  public boolean hasStructureName() {
    return structureName.length() > 0;
  }

  public String[] getStructureFiles() {
    return new String[] {structureName};
  }

  public int getStructureSize(int index) {
    return 4;
  }

  public String readStructure(int index) throws Exception {
    return GuiUtils.readTextFile(getStructureFilePaths()[index]);
  }

  public boolean isSameStructure(FormatNode another) {
    if (!(another instanceof DelimitedSource)) return false;
    // Unlike equalsContent, this ignores the instance name and the enabled flag.
    DelimitedSource anotherOne = (DelimitedSource) another;
    return (
    delimiter.equals(anotherOne.delimiter) &&
    structureName.equalsIgnoreCase(anotherOne.structureName)
    );
  }

  // Serialized Implementation ---------------------------------------------

  public boolean canSerialize() {
    return true;
  }

  public boolean hasInstance() {
    // An instance counts as present when either file is named, because getInstanceFiles falls back
    // to the structure file.
    return instance.length() > 0 || hasStructureName();
  }

  public String[] getInstanceFiles() {
    // Example: an empty instance with structure "a.csv" gives {"a.csv"}, and instance "b.csv"
    // gives {"b.csv"}.
    return (instance.length() > 0) ? new String[] {instance} : getStructureFiles();
  }

  public int getInstanceOffset(int index) {
    return 4;
  }

  public String readInstance(int index) throws Exception {
    // Null when no instance is named, or when it names the structure file (case ignored). In that
    // case the source yields no separate instance text.
    return (instance.length() <= 0 || instance.equalsIgnoreCase(structureName)) ?
    null :
    GuiUtils.readTextFile(getInstanceFilePaths()[0]);
  }

  public boolean isValid() {
    return true;
  }

  public boolean hasInstanceName() {
    return instance.length() > 0;
  }

  public boolean isSameInstance(FormatNode another) {
    if (!(another instanceof DelimitedSource)) return false;
    DelimitedSource anotherOne = (DelimitedSource) another;
    return instance.equalsIgnoreCase(anotherOne.instance);
  }

  // delimitedSource Implementation ---------------------------------------


  public SourceInfo createDataSource(boolean forSource) throws Exception {
    // fileName is the structure path, not the instance path. The delimiter goes through
    // context.evaluate before use.
    String structureFile = getStructureFilePaths()[0];
    Map pm = buildAttributeMap(forSource);
    pm.put("fileName", structureFile);
    pm.put("delimiter", context.evaluate(delimiter));
    // done
    return new SourceInfo(SourceInfo.CSV, pm);
  }


}

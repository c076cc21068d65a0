/*
 * Models a structured IDoc data format as one structure file plus an optional single instance
 * file, both held as strings that are never null. Project attributes come in through
 * applyAttribute, which passes each path through the project's toRelativePath. They go back out
 * through writeFormatAttributes under the same "structure" and "instance" names. To prepare a run,
 * createDataSource refreshes the dictionary for the resolved structure path and returns a
 * SourceInfo of type IDOC.
 */
package com.selverix.transform.gui.model;

import com.selverix.transform.util.SourceInfo;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.dictionary.DictionaryFactory;

import java.util.Map;

import org.jdom.Element;

public class IdocSourceDef extends AbstractFormatNode {
    /**
     * Starts true and takes part in equalsContent, but writeFormatAttributes does not write it.
     */
    private boolean enabled;
    private String instanceFile;
    private String structureFile;


    public IdocSourceDef(ProjectModel projectmodel, DataFormat dataformat) {
        this(projectmodel, dataformat, null);
    }

    public IdocSourceDef(ProjectModel projectmodel, DataFormat dataformat, FormatNode formatnode) {
        super(projectmodel, dataformat, formatnode);
        enabled = true;
        instanceFile = "";
        structureFile = "";
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * A null argument stores the empty string, so the length checks in hasInstance,
     * hasInstanceName and readInstance never meet null; setStructureFile below does the same.
     */
    public void setInstanceFile(String s) {
        if (s != null)
            instanceFile = s;
        else
            instanceFile = "";
    }

    public void setStructureFile(String s) {
        if (s != null)
            structureFile = s;
        else
            structureFile = "";
    }

    public void setEnabled(boolean flag) {
        enabled = flag;
    }

    /**
     * File names match ignoring case, so "A.xsd" and "a.XSD" with the same enabled flag count as
     * equal content.
     */
    protected boolean equalsContent(Object another) {
        if (!(another instanceof IdocSourceDef))
            return false;
        IdocSourceDef anotherOne = (IdocSourceDef) another;
        return instanceFile.equalsIgnoreCase(anotherOne.instanceFile)
                && structureFile.equalsIgnoreCase(anotherOne.structureFile)
                && enabled == anotherOne.enabled;
    }

    /**
     * Returns true only for the two names it consumes, so the caller can treat any other attribute
     * as unhandled; each value is converted with toRelativePath before it is stored.
     */
    protected boolean applyAttribute(String name, String value) {
        if ("structure".equals(name))
            setStructureFile(project.toRelativePath(value));
        else if ("instance".equals(name))
            setInstanceFile(project.toRelativePath(value));
        else
            return false;
        return true;
    }

    protected void writeFormatAttributes(Element element, boolean flag) {
        project.addStringAttribute(element, "structure", structureFile);
        project.addStringAttribute(element, "instance", instanceFile);
    }

    /**
     * Same type code as the SourceInfo built in createDataSource.
     */
    public int getType() {
        return DataFormat.FORMAT_IDOC;
    }

    public boolean isStructured() {
        return true;
    }

    public boolean hasStructureName() {
        return structureFile.length() > 0;
    }

    /**
     * Always a one-element array; with no structure set, the element is the empty string, so
     * callers check hasStructureName first.
     */
    public String[] getStructureFiles() {
        return (new String[]{structureFile});
    }

    /**
     * Returns -1 for every index; getInstanceOffset does the same.
     */
    public int getStructureSize(int index) {
        return -1;
    }

    public String readStructure(int i) throws Exception {
        return GuiUtils.readTextFile(getStructureFilePaths()[i]);
    }

    public boolean isSameStructure(FormatNode another) {
        if (!(another instanceof IdocSourceDef))
            return false;
        IdocSourceDef anotherOne = (IdocSourceDef) another;
        return structureFile.equalsIgnoreCase(anotherOne.structureFile);
    }

    public boolean canSerialize() {
        return true;
    }

    public boolean hasInstance() {
        return instanceFile.length() > 0;
    }

    public String[] getInstanceFiles() {
        return (new String[]{instanceFile});
    }

    public int getInstanceOffset(int index) {
        return -1;
    }

    /**
     * With no instance file, the result is "" and no file is read; otherwise the text of the first
     * resolved instance path is returned.
     */
    public String readInstance(int i) throws Exception {
        if (instanceFile.length() > 0)
            return GuiUtils.readTextFile(getInstanceFilePaths()[0]);
        else
            return "";
    }

    public boolean isValid() {
        return true;
    }

    public boolean hasInstanceName() {
        return instanceFile.length() > 0;
    }

    public boolean isSameInstance(FormatNode another) {
        if (!(another instanceof IdocSourceDef))
            return false;
        IdocSourceDef anotherOne = (IdocSourceDef) another;
        return instanceFile.equalsIgnoreCase(anotherOne.instanceFile);
    }

    /**
     * The structure path is resolved once, and that same string both refreshes the dictionary and
     * becomes the "fileName" entry; buildAttributeMap(flag) supplies the other source attributes.
     */
    public SourceInfo createDataSource(boolean flag) throws Exception {
        String s = getStructureFilePaths()[0];
        DictionaryFactory.refreshDictionary(null, s);
        Map map = buildAttributeMap(flag);
        map.put("fileName", s);
        return new SourceInfo(SourceInfo.IDOC, map);
    }
}

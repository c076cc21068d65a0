/*
 * Describes an XBRL source by a structure file, an instance file and an enabled flag. The file
 * names are made relative by the data format context when read, and written back through that
 * context. isSameStructure compares only the structure file and isSameInstance only the instance
 * file, while equalsContent compares both plus the flag. createDataSource passes the first
 * resolved structure path to an XBRL SourceInfo together with the base attribute map.
 */
package com.selverix.transform.gui.model;

import com.selverix.transform.util.SourceInfo;
import com.selverix.framework.gui.busy.GuiUtils;

import java.util.Map;

import org.jdom.Element;

/**
 * An XBRL source format definition.
 */
public class XbrlSourceDef extends AbstractFormatNode
{
    private boolean enabled = true;
    private String instanceFile = "";
    private String structureFile = "";

    public XbrlSourceDef(ProjectModel project, DataFormat context)
    {
        this(project, context, null);
    }

    public XbrlSourceDef(ProjectModel project, DataFormat context,
            FormatNode anotherOne)
    {
        super(project, context, anotherOne);
    }

    // ************** SPECIFIC MODEL ***************************************

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setInstanceFile(String instanceFile)
    {
        // Null becomes the empty string, so the length() checks in hasInstance, hasInstanceName
        // and readInstance never see null.
        if (instanceFile != null)
            this.instanceFile = instanceFile;
        else
            this.instanceFile = "";
    }

    public void setStructureFile(String structureFile)
    {
        if (structureFile != null)
            this.structureFile = structureFile;
        else
            this.structureFile = "";
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * {@inheritDoc}
     */
    protected boolean equalsContent(Object another)
    {
        // File names are compared ignoring case, and the enabled flag is part of content equality.
        // Unlike the XML and Castor definitions, this method makes no super.equalsContent call.
        if (!(another instanceof XbrlSourceDef))
            return false;

        XbrlSourceDef anotherOne = (XbrlSourceDef) another;
        return (instanceFile.equalsIgnoreCase(anotherOne.instanceFile)
                && structureFile.equalsIgnoreCase(anotherOne.structureFile) && enabled == anotherOne.enabled);
    }

    /** {@inheritDoc} */
    protected boolean applyAttribute(String name, String value)
    {
        // Only structure and instance are recognized; any other name returns false and is left to
        // the caller.
        if ("structure".equals(name))
            setStructureFile(context.toRelativePath(value));
        else if ("instance".equals(name))
            setInstanceFile(context.toRelativePath(value));
        else
            return false;

        return true;
    }

    /** {@inheritDoc} */
    protected void writeFormatAttributes(Element element, boolean isSource)
    {
        // Both file names are written through the context, the same object that made them relative
        // on reading.
        context.addStringAttribute(element, "structure", structureFile);
        context.addStringAttribute(element, "instance", instanceFile);
    }

    // ************** STRUCTURE SHARED INTERFACE
    // ******************************************

    public int getType()
    {
        return DataFormat.FORMAT_XBRL;
    }

    public boolean isStructured()
    {
        return true;
    }

    public boolean hasStructureName()
    {
        return (structureFile.length() > 0);
    }

    public String[] getStructureFiles()
    {
        // Always holds one entry, even when structureFile is empty.
        return new String[] { structureFile };
    }

    public int getStructureSize(int index)
    {
        return 2;
    }

    public String readStructure(int index) throws Exception
    {
        return GuiUtils.readTextFile(getStructureFilePaths()[index]);
    }

    public boolean isSameStructure(FormatNode another)
    {
        if (!(another instanceof XbrlSourceDef))
            return false;

        XbrlSourceDef anotherOne = (XbrlSourceDef) another;
        return (structureFile.equalsIgnoreCase(anotherOne.structureFile));
    }

    // ************** INSTANCE SHARED INTERFACE
    // *****************************************

    public boolean canSerialize()
    {
        return true;
    }

    public boolean hasInstance()
    {
        return (instanceFile.length() > 0);
    }

    public String[] getInstanceFiles()
    {
        return new String[] { instanceFile };
    }

    public int getInstanceOffset(int index)
    {
        return -1;
    }

    public String readInstance(int index) throws Exception
    {
        // The index is ignored and the first resolved instance path is read. With no instance file
        // the result is the empty string, not null.
        if (instanceFile.length() > 0)
            return GuiUtils.readTextFile(getInstanceFilePaths()[0]);
        else
            return "";
    }

    public boolean isValid()
    {
        return true;
    }

    public boolean hasInstanceName()
    {
        return (instanceFile.length() > 0);
    }

    public boolean isSameInstance(FormatNode another)
    {
        if (!(another instanceof XbrlSourceDef))
            return false;

        XbrlSourceDef anotherOne = (XbrlSourceDef) another;
        return (instanceFile.equalsIgnoreCase(anotherOne.instanceFile));
    }

    public SourceInfo createDataSource(boolean isSource) throws Exception
    {
        // The local structureFile shadows the field. It holds the first entry of
        // getStructureFilePaths, which becomes the fileName property.
        String structureFile = getStructureFilePaths()[0];
        int type = SourceInfo.XBRL;

        Map pm = buildAttributeMap(isSource);
        pm.put("fileName", structureFile);
        return new SourceInfo(type, pm);
    }
}

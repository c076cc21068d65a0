/*
 * Describes an XML source whose structure comes from a DTD, an XSD or a plain XML file. It also
 * holds an optional separate instance file, a root element, a recursion depth and a dynamic
 * loading switch. Values are read one attribute at a time in applyAttribute and written in
 * writeFormatAttributes, where optional values are emitted only when set. The structure file's
 * extension decides several answers: how many structure parts exist, whether the structure file
 * doubles as the instance, the SourceInfo type, and whether dynamic loading applies. refresh walks
 * a target tree and fixes the name of each node's user object.
 */
package com.selverix.transform.gui.model;

import com.selverix.transform.util.SourceInfo;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.tree.BaseNode;
import com.selverix.transform.gui.tree.TargetNode;

import java.util.Enumeration;
import java.util.Map;

import org.jdom.Element;

/**
 * An XML source data format definition.
 */
public class XmlSourceDef extends TreePathFilter
{
    private boolean enabled = true;
    /**
     * xmlFormatter and rootElement stay null until set, and null means absent:
     * writeFormatAttributes skips them and equalsContent compares them null-safely.
     */
    private String xmlFormatter;
    private String instanceFile;
    private String structureFile;
    private boolean validating;
    private String rootElement;
    /**
     * -1 marks an unset depth. It is not written as RecurseLevel or put into the data source map,
     * and createDataSourceFrom substitutes 2 for it.
     */
    private int recurseLevel = -1;
    private boolean dynamicLoading = true;

    public XmlSourceDef(ProjectModel project, DataFormat context)
    {
        this(project, context, null);
    }

    public XmlSourceDef(ProjectModel project, DataFormat context,
            FormatNode anotherOne)
    {
        super(project, context, anotherOne);
        this.instanceFile = "";
        this.structureFile = "";
        this.validating = false;
    }

    // ************** SPECIFIC MODEL ***************************************

    public String getXmlFormatter()
    {
        return xmlFormatter;
    }

    public boolean isValidating()
    {
        return validating;
    }

    public String getRootElement()
    {
        return rootElement;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public int getRecurseLevel()
    {
        return recurseLevel;
    }

    public boolean isDynamicLoading()
    {
        return dynamicLoading;
    }

    public void setXmlFormatter(String xmlFormatter)
    {
        this.xmlFormatter = xmlFormatter;
    }

    public void setInstanceFile(String instanceFile)
    {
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

    public void setValidating(boolean validating)
    {
        this.validating = validating;
    }

    public void setRootElement(String rootElement)
    {
        this.rootElement = rootElement;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setRecurseLevel(int recurseLevel)
    {
        this.recurseLevel = recurseLevel;
    }

    public void setDynamicLoading(boolean dynamicLoading)
    {
        this.dynamicLoading = dynamicLoading;
    }

    /**
     * {@inheritDoc}
     */
    protected boolean equalsContent(Object another)
    {
        if (!(another instanceof XmlSourceDef))
            return false;

        XmlSourceDef anotherOne = (XmlSourceDef) another;
        // Besides the type check, the other definition's data format must be 0 (XML).
        if (anotherOne.getNode().getFormat() != DataFormat.FORMAT_XML)
            return false;

        // Formatter and root element compare exactly and treat two nulls as equal; file names
        // compare ignoring case.
        return GuiUtils.equalsNullSafe(xmlFormatter, anotherOne.xmlFormatter)
                && instanceFile.equalsIgnoreCase(anotherOne.instanceFile)
                && structureFile.equalsIgnoreCase(anotherOne.structureFile)
                && validating == anotherOne.validating
                && GuiUtils.equalsNullSafe(rootElement, anotherOne.rootElement)
                && enabled == anotherOne.enabled
                && recurseLevel == anotherOne.recurseLevel
                && dynamicLoading == anotherOne.dynamicLoading;
    }

    /** {@inheritDoc} */
    protected boolean applyAttribute(String name, String value)
    {
        // File attributes pass through context.toRelativePath before they are stored. Names are
        // matched case-sensitively, so XMLFormatter and RecurseLevel need their exact capitals.
        if ("XMLFormatter".equals(name))
            setXmlFormatter(value);
        else if ("structure".equals(name))
            setStructureFile(context.toRelativePath(value));
        else if ("instance".equals(name))
            setInstanceFile(context.toRelativePath(value));
        else if ("validating".equals(name))
            setValidating(ProjectModel.parseBoolean(value));
        else if ("rootElement".equals(name))
            setRootElement(value);
        else if ("RecurseLevel".equals(name))
            setRecurseLevel(ProjectModel.parseInt(value));
        else if ("dynamicLoading".equals(name))
            setDynamicLoading(ProjectModel.parseBoolean(value));
        else
            return false;

        return true;
    }

    /** {@inheritDoc} */
    protected void writeFormatAttributes(Element element, boolean isSource)
    {
        if (xmlFormatter != null)
            ProjectModel.addAttribute(element, "XMLFormatter", xmlFormatter);
        context.addStringAttribute(element, "structure", structureFile);
        context.addStringAttribute(element, "instance", instanceFile);
        ProjectModel
                .addBooleanAttribute(element, "validating", validating);
        if (rootElement != null)
            ProjectModel.addAttribute(element, "rootElement", rootElement);
        if (recurseLevel >= 0)
            ProjectModel.addIntAttribute(element, "RecurseLevel", recurseLevel);
        // dynamicLoading is written only when the resolved structure file is a DTD or XSD. For any
        // other structure it is dropped and reloads as the field default, true.
        if (usesDynamicLoading())
            ProjectModel.addBooleanAttribute(element, "dynamicLoading",
                    dynamicLoading);
    }

    // ************** STRUCTURE SHARED INTERFACE
    // ******************************************

    public int getType()
    {
        return DataFormat.FORMAT_XML;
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
        return new String[] { structureFile };
    }

    public int getStructureSize(int index)
    {
        // The index is ignored. A DTD structure counts 1, an XSD counts 2, and any other file
        // counts 0.
        if (GuiUtils.hasExtension(structureFile, "extensionDTD"))
            return 1;
        if (GuiUtils.hasExtension(structureFile, "extensionXSD"))
            return 2;
        return 0;
    }

    public String readStructure(int index) throws Exception
    {
        return GuiUtils.readTextFile(getStructureFilePaths()[index]);
    }

    public boolean isSameStructure(FormatNode another)
    {
        if (!(another instanceof XmlSourceDef))
            return false;

        XmlSourceDef anotherOne = (XmlSourceDef) another;
        // Structure identity covers the file, the root element, the recursion depth and the
        // loading mode, but not the instance file or validating.
        return (structureFile.equalsIgnoreCase(anotherOne.structureFile)
                && GuiUtils.equalsNullSafe(rootElement, anotherOne.rootElement)
                && recurseLevel == anotherOne.recurseLevel && dynamicLoading == anotherOne.dynamicLoading);
    }

    // ************** INSTANCE SHARED INTERFACE
    // *****************************************

    public boolean canSerialize()
    {
        return true;
    }

    public boolean hasInstance()
    {
        // && binds tighter than ||. The result is true when an instance file is named, or when a
        // named structure file is neither XSD nor DTD; getInstanceFiles then offers that structure
        // file as the instance.
        return (instanceFile.length() > 0
                || hasStructureName()
                && !GuiUtils.hasExtension(structureFile,
                        "extensionXSD")
                && !GuiUtils.hasExtension(structureFile,
                        "extensionDTD"));
    }

    public String[] getInstanceFiles()
    {
        if (!hasInstance())
            return new String[] { "" };

        // For example, with no instance file, a structure that is neither XSD nor DTD is returned
        // through getStructureFiles, while an XSD or DTD structure already gave {""} above.
        if (instanceFile.length() > 0)
            return new String[] { instanceFile };

        return getStructureFiles();
    }

    public int getInstanceOffset(int index)
    {
        return 0;
    }

    public String readInstance(int index) throws Exception
    {
        // The index is ignored. Returns null when no separate instance exists or it names the
        // structure file itself (ignoring case); XbrlSourceDef returns "" instead.
        if (instanceFile.length() > 0
                && !instanceFile.equalsIgnoreCase(structureFile))
            return GuiUtils.readTextFile(getInstanceFilePaths()[0]);
        else
            return null;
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
        if (!(another instanceof XmlSourceDef))
            return false;

        XmlSourceDef anotherOne = (XmlSourceDef) another;
        // Only the instance file name counts, compared ignoring case.
        return instanceFile.equalsIgnoreCase(anotherOne.instanceFile);
    }

    public SourceInfo createDataSource(boolean isSource) throws Exception
    {
        String structureFile = getStructureFilePaths()[0];
        int type = SourceInfo.XML;
        // The checks run on the resolved path, not on the stored field: XSD gives SCHEMA, DTD
        // gives DTD, and anything else stays XML.
        if (GuiUtils.hasExtension(structureFile, "extensionXSD"))
            type = SourceInfo.SCHEMA;
        else if (GuiUtils.hasExtension(structureFile, "extensionDTD"))
            type = SourceInfo.DTD;

        Map pm = buildAttributeMap(isSource);
        pm.put("fileName", structureFile);
        // namespace_support is always set. rootElement and RecurseLevel are added only when set,
        // so a -1 depth never reaches the source.
        pm.put("namespace_support", "true");
        if (rootElement != null)
            pm.put("rootElement", rootElement);
        if (recurseLevel >= 0)
            pm.put("RecurseLevel", new Integer(recurseLevel));
        if (type == SourceInfo.DTD && dynamicLoading)
            pm.put("loadingMode", "dynamic");

        if (type == 2 && dynamicLoading)
            pm.put("loadingMode", "dynamic");
        return new SourceInfo(type, pm);
    }

    public boolean usesDynamicLoading()
    {
        // Checks the first resolved structure path rather than the stored field.
        String structureFile = getStructureFilePaths()[0];
        return isDynamicFile(structureFile);
    }

    /**
     * Tests if a file is a DTD or XSD schema.
     */
    public static boolean isDynamicFile(String structureFile)
    {
        return (GuiUtils.hasExtension(structureFile, "extensionDTD") || GuiUtils
                .hasExtension(structureFile, "extensionXSD"));
    }

    public SourceInfo createDataSourceFrom(Element root) throws Exception
    {
        String structureFile = getStructureFilePaths()[0];
        // Builds a source for loading a substructure rooted at the given element. Loading is
        // always dynamic, whatever dynamicLoading holds, and the depth defaults to 2 when unset,
        // so -1 gives 2 and 3 stays 3.
        Map pm = buildAttributeMap(true);
        pm.put("fileName", structureFile);
        pm.put("substructure", root);
        pm.put("loadingMode", "dynamic");
        pm.put("RecurseLevel", new Integer(recurseLevel >= 0 ? recurseLevel : 2));

        // The type stays -1 when the structure file is neither DTD nor XSD.
        int sourceType = -1;
        if (GuiUtils.hasExtension(structureFile, "extensionDTD"))
            sourceType = 1;
        else if (GuiUtils.hasExtension(structureFile, "extensionXSD"))
            sourceType = 2;

        return new SourceInfo(sourceType, pm);
    }

    public void refresh(TargetNode root)
    {
        // visit all nodes and fix their names
        Enumeration enumeration = root.breadthFirstEnumeration();
        while (enumeration.hasMoreElements())
        {
            TargetNode node = (TargetNode) enumeration.nextElement();
            BaseNode nodeObject = (BaseNode) node.getUserObject();
            nodeObject.fixName();
        }
    }
}

/*
 * Holds one named data format of a project, where an integer code picks which of sixteen lazily
 * created format nodes is active. Callers set the code with setFormat or install a ready node with
 * setFormatData, and getFormatData returns the node for the current code. load rebuilds an
 * instance from saved attributes: it creates the node, lets it read those attributes and installs
 * it. toElement writes the reverse, a JDOM element carrying the id and format name plus whatever
 * the active node adds. Static helpers map codes to the names used in that element and map those
 * names to display resource keys.
 */
package com.selverix.transform.gui.model;

import java.util.List;

import org.jdom.Element;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.busy.ResourceException;

public class DataFormat
{
    /**
     * Codes run from 0 to 15 without gaps, and each one is matched in getFormatData, setFormat,
     * setFormatData, equals, load, toElement and getFormatName. A new code therefore needs a case
     * in each of those switches, plus a field with a getter.
     */
    public static final int FORMAT_XML = 0;

    public static final int FORMAT_JDBC = 1;

    public static final int FORMAT_SQL = 2;

    public static final int FORMAT_CSV = 3;

    public static final int FORMAT_FLATTEXT = 4;

    public static final int FORMAT_OBJECT = 5;

    public static final int FORMAT_EDIX12 = 6;

    public static final int FORMAT_EDIHIPAA = 7;

    public static final int FORMAT_EDIFACT = 8;

    public static final int FORMAT_SWIFT = 9;

    public static final int FORMAT_HL7 = 10;

    public static final int FORMAT_IDOC = 11;

    public static final int FORMAT_PDF = 12;

    public static final int FORMAT_COBOL = 13;

    public static final int FORMAT_MULTIPLEINPUTS = 14;

    public static final int FORMAT_XBRL = 15;

    /**
     * Passed on to each node the getters create.
     */
    private ProjectModel project;
    private String name;
    /**
     * Active format code; as an int field it starts at 0, which is FORMAT_XML, so a fresh instance
     * reports XML until setFormat or setFormatData changes it. Only those two setters assign it,
     * and both accept only 0 to 15.
     */
    private int format;
    /**
     * One slot per format. Switching the code does not clear the other slots, so nodes built for
     * an earlier format stay here; getFormatData, equals and toElement read only the slot that
     * matches the current code.
     */
    private XmlSourceDef xmlFormat;
    private JdbcSource jdbcFormat;
    private DatabaseSource sqlFormat;
    private DelimitedSource csvFormat;
    private FlatTextSourceDef flatTextFormat;
    private CastorSourceDef objectFormat;
    private X12SourceDef edix12Format;
    private HipaaFormat hipaaFormat;
    private FactSource edifactFormat;
    private SwiftSourceDef swiftFormat;
    private HL7Config hl7Format;
    private IdocSourceDef idocFormat;
    private PdfSourceDef pdfFormat;
    private CobolFormatNode cobolFormat;
    private SubinputsStructure multipleInputsFormat;
    private XbrlSourceDef xbrlFormat;

    /**
     * Leaves every node slot null and the code at FORMAT_XML; nodes are built on demand by the
     * getters.
     */
    public DataFormat(ProjectModel project, String name)
    {
        this.project = project;
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public int getFormat()
    {
        return format;
    }

    public ProjectModel getProject()
    {
        return project;
    }

    /**
     * Creates the XML node with this object as its owner on the first call and returns that same
     * instance afterwards. Each getter below follows the same pattern for its own format, and
     * setFormatData or load may put a different instance in the slot.
     */
    public XmlSourceDef getXmlFormat()
    {
        if (xmlFormat == null)
        {
            xmlFormat = new XmlSourceDef(project, this);
        }
        return xmlFormat;
    }

    /**
     * Node for FORMAT_JDBC (code 1), written out with the format name JDBC.
     */
    public JdbcSource getJdbcFormat()
    {
        if (jdbcFormat == null)
        {
            jdbcFormat = new JdbcSource(project, this);
        }
        return jdbcFormat;
    }

    /**
     * Node for FORMAT_SQL (code 2); it is a DatabaseSource, a separate slot and class from the
     * JDBC node.
     */
    public DatabaseSource getSqlFormat()
    {
        if (sqlFormat == null)
        {
            sqlFormat = new DatabaseSource(project, this);
        }
        return sqlFormat;
    }

    /**
     * Node for FORMAT_CSV (code 3), held as a DelimitedSource.
     */
    public DelimitedSource getCsvFormat()
    {
        if (csvFormat == null)
        {
            csvFormat = new DelimitedSource(project, this);
        }
        return csvFormat;
    }

    /**
     * Node for FORMAT_FLATTEXT (code 4).
     */
    public FlatTextSourceDef getFlatTextFormat()
    {
        if (flatTextFormat == null)
        {
            flatTextFormat = new FlatTextSourceDef(project, this);
        }
        return flatTextFormat;
    }

    /**
     * Node for FORMAT_OBJECT (code 5); the slot type is CastorSourceDef, so setFormatData for this
     * code accepts only that class or its subclasses.
     */
    public CastorSourceDef getObjectFormat()
    {
        if (objectFormat == null)
        {
            objectFormat = new CastorSourceDef(project, this);
        }
        return objectFormat;
    }

    /**
     * Node for FORMAT_EDIX12 (code 6).
     */
    public X12SourceDef getEdix12Format()
    {
        if (edix12Format == null)
        {
            edix12Format = new X12SourceDef(project, this);
        }
        return edix12Format;
    }

    /**
     * Node for FORMAT_EDIHIPAA (code 7); the HipaaFormat it creates reports this same code from
     * getType.
     */
    public HipaaFormat getHipaaFormat()
    {
        if (hipaaFormat == null)
        {
            hipaaFormat = new HipaaFormat(project, this);
        }
        return hipaaFormat;
    }

    /**
     * Node for FORMAT_EDIFACT (code 8), held as a FactSource.
     */
    public FactSource getEdifactFormat()
    {
        if (edifactFormat == null)
        {
            edifactFormat = new FactSource(project, this);
        }
        return edifactFormat;
    }

    /**
     * Node for FORMAT_SWIFT (code 9).
     */
    public SwiftSourceDef getSwiftFormat()
    {
        if (swiftFormat == null)
        {
            swiftFormat = new SwiftSourceDef(project, this);
        }
        return swiftFormat;
    }

    /**
     * Node for FORMAT_HL7 (code 10), held as an HL7Config.
     */
    public HL7Config getHl7Format()
    {
        if (hl7Format == null)
        {
            hl7Format = new HL7Config(project, this);
        }
        return hl7Format;
    }

    /**
     * Node for FORMAT_IDOC (code 11).
     */
    public IdocSourceDef getIdocFormat()
    {
        if (idocFormat == null)
        {
            idocFormat = new IdocSourceDef(project, this);
        }
        return idocFormat;
    }

    /**
     * Node for FORMAT_PDF (code 12).
     */
    public PdfSourceDef getPdfFormat()
    {
        if (pdfFormat == null)
        {
            pdfFormat = new PdfSourceDef(project, this);
        }
        return pdfFormat;
    }

    /**
     * Node for FORMAT_COBOL (code 13), held as a CobolFormatNode.
     */
    public CobolFormatNode getCobolFormat()
    {
        if (cobolFormat == null)
        {
            cobolFormat = new CobolFormatNode(project, this);
        }
        return cobolFormat;
    }

    /**
     * Node for FORMAT_MULTIPLEINPUTS (code 14), held as a SubinputsStructure.
     */
    public SubinputsStructure getMultipleInputsFormat()
    {
        if (multipleInputsFormat == null)
        {
            multipleInputsFormat = new SubinputsStructure(project, this);
        }
        return multipleInputsFormat;
    }

    /**
     * Node for FORMAT_XBRL (code 15), the highest code.
     */
    public XbrlSourceDef getXbrlFormat()
    {
        if (xbrlFormat == null)
        {
            xbrlFormat = new XbrlSourceDef(project, this);
        }
        return xbrlFormat;
    }

    /**
     * Dispatches on the current code to the matching lazy getter, so the returned node is created
     * on first use. For example, after setFormat(FORMAT_CSV) the first call builds a
     * DelimitedSource and later calls return the same one. The default branch covers codes outside
     * 0 to 15, which the setters never store.
     */
    public FormatNode getFormatData()
    {
        switch (format)
        {
            case FORMAT_XML:
                return getXmlFormat();
            case FORMAT_JDBC:
                return getJdbcFormat();
            case FORMAT_SQL:
                return getSqlFormat();
            case FORMAT_CSV:
                return getCsvFormat();
            case FORMAT_FLATTEXT:
                return getFlatTextFormat();
            case FORMAT_OBJECT:
                return getObjectFormat();
            case FORMAT_EDIX12:
                return getEdix12Format();
            case FORMAT_EDIHIPAA:
                return getHipaaFormat();
            case FORMAT_EDIFACT:
                return getEdifactFormat();
            case FORMAT_SWIFT:
                return getSwiftFormat();
            case FORMAT_HL7:
                return getHl7Format();
            case FORMAT_IDOC:
                return getIdocFormat();
            case FORMAT_PDF:
                return getPdfFormat();
            case FORMAT_COBOL:
                return getCobolFormat();
            case FORMAT_MULTIPLEINPUTS:
                return getMultipleInputsFormat();
            case FORMAT_XBRL:
                return getXbrlFormat();
            default:
                throw new IllegalArgumentException("format is invalid");
        }
    }

    /**
     * Ignores null or empty names and keeps the previous one; any other string, including one made
     * only of spaces, is stored as given.
     */
    public void setName(String name)
    {
        if (name == null || name.length() <= 0)
        {
            return;
        }
        this.name = name;
    }

    /**
     * Changes only the code; it neither creates nor clears nodes, so the next getFormatData builds
     * the node for the new code if its slot is empty. For example, setFormat(FORMAT_PDF) followed
     * by getFormatData() yields a new PdfSourceDef. setFormat(16) or setFormat(-1) throws and
     * leaves the code unchanged.
     */
    public void setFormat(int format)
    {
        switch (format)
        {
            case FORMAT_XML:
            case FORMAT_JDBC:
            case FORMAT_SQL:
            case FORMAT_CSV:
            case FORMAT_FLATTEXT:
            case FORMAT_OBJECT:
            case FORMAT_EDIX12:
            case FORMAT_EDIHIPAA:
            case FORMAT_EDIFACT:
            case FORMAT_SWIFT:
            case FORMAT_HL7:
            case FORMAT_IDOC:
            case FORMAT_PDF:
            case FORMAT_COBOL:
            case FORMAT_MULTIPLEINPUTS:
            case FORMAT_XBRL:
                this.format = format;
                return;
            default:
                throw new IllegalArgumentException("format is invalid");
        }
    }

    /**
     * Installs a ready node for the given code, makes that code active and tells the node which
     * DataFormat owns it. The node must be of the class held in that code's slot, or a subclass of
     * it.
     */
    public void setFormatData(int format, FormatNode data)
    {
        // Cleared by any case whose cast fails; the check runs after the switch so one exception
        // message covers all sixteen codes.
        boolean valid = true;

        switch (format)
        {
            case FORMAT_XML:
                try
                {
                    // A node of the wrong class throws ClassCastException before the assignment,
                    // so the slot keeps its old value and the catch below marks the input invalid.
                    xmlFormat = (XmlSourceDef) data;
                }
                catch (Exception ex)
                {
                    valid = false;
                }
                break;

            case FORMAT_JDBC:
                try
                {
                    jdbcFormat = (JdbcSource) data;
                }
                catch (Exception ex)
                {
                    valid = false;
                }
                break;

            case FORMAT_SQL:
                try
                {
                    sqlFormat = (DatabaseSource) data;
                }
                catch (Exception ex)
                {
                    valid = false;
                }
                break;

            case FORMAT_CSV:
                try
                {
                    csvFormat = (DelimitedSource) data;
                }
                catch (Exception ex)
                {
                    valid = false;
                }
                break;

            case FORMAT_FLATTEXT:
                try
                {
                    flatTextFormat = (FlatTextSourceDef) data;
                }
                catch (Exception ex)
                {
                    valid = false;
                }
                break;

            case FORMAT_OBJECT:
                try
                {
                    objectFormat = (CastorSourceDef) data;
                }
                catch (Exception ex)
                {
                    valid = false;
                }
                break;

            case FORMAT_EDIX12:
                try
                {
                    edix12Format = (X12SourceDef) data;
                }
                catch (Exception ex)
                {
                    valid = false;
                }
                break;

            case FORMAT_EDIHIPAA:
                try
                {
                    hipaaFormat = (HipaaFormat) data;
                }
                catch (Exception ex)
                {
                    valid = false;
                }
                break;

            case FORMAT_EDIFACT:
                try
                {
                    edifactFormat = (FactSource) data;
                }
                catch (Exception ex)
                {
                    valid = false;
                }
                break;

            case FORMAT_SWIFT:
                try
                {
                    swiftFormat = (SwiftSourceDef) data;
                }
                catch (Exception ex)
                {
                    valid = false;
                }
                break;

            case FORMAT_HL7:
                try
                {
                    hl7Format = (HL7Config) data;
                }
                catch (Exception ex)
                {
                    valid = false;
                }
                break;

            case FORMAT_IDOC:
                try
                {
                    idocFormat = (IdocSourceDef) data;
                }
                catch (Exception ex)
                {
                    valid = false;
                }
                break;

            case FORMAT_PDF:
                try
                {
                    pdfFormat = (PdfSourceDef) data;
                }
                catch (Exception ex)
                {
                    valid = false;
                }
                break;

            case FORMAT_COBOL:
                try
                {
                    cobolFormat = (CobolFormatNode) data;
                }
                catch (Exception ex)
                {
                    valid = false;
                }
                break;

            case FORMAT_MULTIPLEINPUTS:
                try
                {
                    multipleInputsFormat = (SubinputsStructure) data;
                }
                catch (Exception ex)
                {
                    valid = false;
                }
                break;

            case FORMAT_XBRL:
                try
                {
                    xbrlFormat = (XbrlSourceDef) data;
                }
                catch (Exception ex)
                {
                    valid = false;
                }
                break;

            // An unknown code is rejected before any slot, the code or the node's owner is
            // touched.
            default:
                throw new IllegalArgumentException("format is invalid");
        }
        // Example: setFormatData(FORMAT_CSV, node) with a node that is not a DelimitedSource fails
        // the cast. csvFormat and the current code stay as they were, and the call ends here with
        // an exception.
        if (!valid)
        {
            throw new IllegalArgumentException("data is not compliant to the format");
        }
        // The code is switched only after the slot holds the new node, so getFormatData returns
        // that node right away.
        this.format = format;
        // Links the node back to this object; because this comes last, a rejected node is never
        // attached.
        data.setNode(this);
    }

    /**
     * Two formats are equal when their names and codes match and the nodes in the active slot
     * compare equal. Slots for other codes are not compared, so leftovers from earlier formats do
     * not affect the result.
     */
    public boolean equals(Object another)
    {
        if (!(another instanceof DataFormat))
        {
            return false;
        }
        DataFormat anotherOne = (DataFormat) another;
        // Names, and then nodes, are compared through GuiUtils.equalsNullSafe, so a slot that was
        // never created is passed in as null.
        if (!GuiUtils.equalsNullSafe(name, anotherOne.name) || format != anotherOne.format)
        {
            return false;
        }
        // Example: two XML formats with the same name whose xmlFormat nodes compare equal are
        // equal, even if one of them also holds a leftover CSV node.
        switch (format)
        {
            case FORMAT_XML:
                return GuiUtils.equalsNullSafe(xmlFormat, anotherOne.xmlFormat);
            case FORMAT_JDBC:
                return GuiUtils.equalsNullSafe(jdbcFormat, anotherOne.jdbcFormat);
            case FORMAT_SQL:
                return GuiUtils.equalsNullSafe(sqlFormat, anotherOne.sqlFormat);
            case FORMAT_CSV:
                return GuiUtils.equalsNullSafe(csvFormat, anotherOne.csvFormat);
            case FORMAT_FLATTEXT:
                return GuiUtils.equalsNullSafe(flatTextFormat, anotherOne.flatTextFormat);
            case FORMAT_OBJECT:
                return GuiUtils.equalsNullSafe(objectFormat, anotherOne.objectFormat);
            case FORMAT_EDIX12:
                return GuiUtils.equalsNullSafe(edix12Format, anotherOne.edix12Format);
            case FORMAT_EDIHIPAA:
                return GuiUtils.equalsNullSafe(hipaaFormat, anotherOne.hipaaFormat);
            case FORMAT_EDIFACT:
                return GuiUtils.equalsNullSafe(edifactFormat, anotherOne.edifactFormat);
            case FORMAT_SWIFT:
                return GuiUtils.equalsNullSafe(swiftFormat, anotherOne.swiftFormat);
            case FORMAT_HL7:
                return GuiUtils.equalsNullSafe(hl7Format, anotherOne.hl7Format);
            case FORMAT_IDOC:
                return GuiUtils.equalsNullSafe(idocFormat, anotherOne.idocFormat);
            case FORMAT_PDF:
                return GuiUtils.equalsNullSafe(pdfFormat, anotherOne.pdfFormat);
            case FORMAT_COBOL:
                return GuiUtils.equalsNullSafe(cobolFormat, anotherOne.cobolFormat);
            case FORMAT_MULTIPLEINPUTS:
                return GuiUtils.equalsNullSafe(multipleInputsFormat, anotherOne.multipleInputsFormat);
            case FORMAT_XBRL:
                return GuiUtils.equalsNullSafe(xbrlFormat, anotherOne.xbrlFormat);
            default:
                return false;
        }
    }

    /**
     * Rebuilds a format from saved data in three steps. The node for the code is built, it reads
     * the attributes and the subinputs element through loadAttributes, and it is then installed
     * with setFormatData, which sets the code and links the node to the new DataFormat.
     */
    public static DataFormat load(ProjectModel project, String name, int format, List attributes, Element subinputs)
        throws ResourceException
    {
        // The instance is created before the node so that it can be passed to the node's
        // constructor.
        DataFormat data = new DataFormat(project, name);

        FormatNode obj = null;

        // Each case builds a new node of the class held in that code's slot. No lazy getter is
        // used, so the slot stays empty until setFormatData fills it.
        switch (format)
        {
            case FORMAT_XML:
                obj = new XmlSourceDef(project, data);
                break;
            case FORMAT_JDBC:
                obj = new JdbcSource(project, data);
                break;
            case FORMAT_SQL:
                obj = new DatabaseSource(project, data);
                break;
            case FORMAT_CSV:
                obj = new DelimitedSource(project, data);
                break;
            case FORMAT_FLATTEXT:
                obj = new FlatTextSourceDef(project, data);
                break;
            case FORMAT_OBJECT:
                obj = new CastorSourceDef(project, data);
                break;
            case FORMAT_EDIX12:
                obj = new X12SourceDef(project, data);
                break;
            case FORMAT_EDIHIPAA:
                obj = new HipaaFormat(project, data);
                break;
            case FORMAT_EDIFACT:
                obj = new FactSource(project, data);
                break;
            case FORMAT_SWIFT:
                obj = new SwiftSourceDef(project, data);
                break;
            case FORMAT_HL7:
                obj = new HL7Config(project, data);
                break;
            case FORMAT_IDOC:
                obj = new IdocSourceDef(project, data);
                break;
            case FORMAT_PDF:
                obj = new PdfSourceDef(project, data);
                break;
            case FORMAT_COBOL:
                obj = new CobolFormatNode(project, data);
                break;
            case FORMAT_MULTIPLEINPUTS:
                obj = new SubinputsStructure(project, data);
                break;
            case FORMAT_XBRL:
                obj = new XbrlSourceDef(project, data);
                break;
        }
        // Loading happens before installation, so if loadAttributes throws, no DataFormat is
        // returned at all.
        obj.loadAttributes(attributes, subinputs);
        data.setFormatData(format, obj);
        return data;
    }

    /**
     * Builds the saved form of this format, with the two flags choosing the element name. Inside a
     * multiple-inputs structure it is Subinput or AppendedNode, otherwise Source or Target; for
     * example, isSource true and fromMultipleinputs false gives Source.
     */
    public Element toElement(boolean isSource, boolean fromMultipleinputs)
    {
        Element element;
        if (fromMultipleinputs)
        {
            if (isSource)
            {
                element = new Element("Subinput", ProjectModel.xmlNamespace);
            }
            else
            {
                element = new Element("AppendedNode", ProjectModel.xmlNamespace);
            }
        }
        else
        {
            if (isSource)
            {
                element = new Element("Source", ProjectModel.xmlNamespace);
            }
            else
            {
                element = new Element("Target", ProjectModel.xmlNamespace);
            }
        }
        // The id and format attributes are placed in ProjectModel.xmlNamespace.
        element.setAttribute("id", name, ProjectModel.xmlNamespace);

        // The format string written here is the one getFormatName returns for the code and
        // toResourceKey accepts. The active slot is used directly, so it must already hold a node,
        // put there by its getter, setFormatData or load.
        switch (format)
        {
            case FORMAT_XML:
                element.setAttribute("format", "XML", ProjectModel.xmlNamespace);
                xmlFormat.writeAttributes(element, isSource);
                break;

            case FORMAT_JDBC:
                element.setAttribute("format", "JDBC", ProjectModel.xmlNamespace);
                jdbcFormat.writeAttributes(element, isSource);
                break;

            case FORMAT_SQL:
                element.setAttribute("format", "SQL", ProjectModel.xmlNamespace);
                sqlFormat.writeAttributes(element, isSource);
                break;

            case FORMAT_CSV:
                element.setAttribute("format", "CSV", ProjectModel.xmlNamespace);
                csvFormat.writeAttributes(element, isSource);
                break;

            case FORMAT_FLATTEXT:
                element.setAttribute("format", "FLATTEXT", ProjectModel.xmlNamespace);
                flatTextFormat.writeAttributes(element, isSource);
                break;

            case FORMAT_OBJECT:
                element.setAttribute("format", "OBJECT", ProjectModel.xmlNamespace);
                objectFormat.writeAttributes(element, isSource);
                break;

            case FORMAT_EDIX12:
                element.setAttribute("format", "EDIX12", ProjectModel.xmlNamespace);
                edix12Format.writeAttributes(element, isSource);
                break;

            case FORMAT_EDIHIPAA:
                element.setAttribute("format", "EDIHIPAA", ProjectModel.xmlNamespace);
                hipaaFormat.writeAttributes(element, isSource);
                break;

            case FORMAT_EDIFACT:
                element.setAttribute("format", "EDIFACT", ProjectModel.xmlNamespace);
                edifactFormat.writeAttributes(element, isSource);
                break;

            case FORMAT_SWIFT:
                element.setAttribute("format", "SWIFT", ProjectModel.xmlNamespace);
                swiftFormat.writeAttributes(element, isSource);
                break;

            case FORMAT_HL7:
                element.setAttribute("format", "HL7", ProjectModel.xmlNamespace);
                hl7Format.writeAttributes(element, isSource);
                break;

            case FORMAT_IDOC:
                element.setAttribute("format", "IDOC", ProjectModel.xmlNamespace);
                idocFormat.writeAttributes(element, isSource);
                break;

            case FORMAT_PDF:
                element.setAttribute("format", "PDF", ProjectModel.xmlNamespace);
                pdfFormat.writeAttributes(element, isSource);
                break;

            case FORMAT_COBOL:
                element.setAttribute("format", "COBOL", ProjectModel.xmlNamespace);
                cobolFormat.writeAttributes(element, isSource);
                break;

            case FORMAT_MULTIPLEINPUTS:
                element.setAttribute("format", "MULTIPLEINPUTS", ProjectModel.xmlNamespace);
                multipleInputsFormat.writeAttributes(element, isSource);
                break;

            case FORMAT_XBRL:
                element.setAttribute("format", "XBRL", ProjectModel.xmlNamespace);
                xbrlFormat.writeAttributes(element, isSource);
                break;
        }
        return element;
    }

    /**
     * Maps a code to the string toElement writes in its format attribute, for example
     * FORMAT_EDIFACT to EDIFACT; a code outside 0 to 15 returns null.
     */
    public static String getFormatName(int format)
    {
        String formatName = null;
        switch (format)
        {
            case DataFormat.FORMAT_XML:
                formatName = "XML";
                break;
            case DataFormat.FORMAT_JDBC:
                formatName = "JDBC";
                break;
            case DataFormat.FORMAT_SQL:
                formatName = "SQL";
                break;
            case DataFormat.FORMAT_CSV:
                formatName = "CSV";
                break;
            case DataFormat.FORMAT_FLATTEXT:
                formatName = "FLATTEXT";
                break;
            case DataFormat.FORMAT_OBJECT:
                formatName = "OBJECT";
                break;
            case DataFormat.FORMAT_EDIX12:
                formatName = "EDIX12";
                break;
            case DataFormat.FORMAT_EDIHIPAA:
                formatName = "EDIHIPAA";
                break;
            case DataFormat.FORMAT_EDIFACT:
                formatName = "EDIFACT";
                break;
            case DataFormat.FORMAT_SWIFT:
                formatName = "SWIFT";
                break;
            case DataFormat.FORMAT_HL7:
                formatName = "HL7";
                break;
            case DataFormat.FORMAT_IDOC:
                formatName = "IDOC";
                break;
            case DataFormat.FORMAT_PDF:
                formatName = "PDF";
                break;
            case DataFormat.FORMAT_COBOL:
                formatName = "COBOL";
                break;
            case DataFormat.FORMAT_MULTIPLEINPUTS:
                formatName = "MULTIPLEINPUTS";
                break;
            // XBRL falls through into the default branch, which only breaks, so the name set here
            // is still returned.
            case DataFormat.FORMAT_XBRL:
                formatName = "XBRL";
            default:
                break;
        }
        return formatName;
    }

    /**
     * Turns a format name into display text. A known name such as CSV becomes the key
     * dataFormatCSV, which is looked up with GuiResources.getDefaultString. The match is
     * case-sensitive, so csv or an unknown name such as FOO is returned unchanged, and null comes
     * back as null.
     */
    public static String toResourceKey(String format)
    {        
        String key = null;
        if ("XML".equals(format))
            key = "dataFormatXML";
        else if ("JDBC".equals(format))
            key = "dataFormatJDBC";
        else if ("SQL".equals(format))
            key = "dataFormatSQL";
        else if ("CSV".equals(format))
            key = "dataFormatCSV";
        else if ("FLATTEXT".equals(format))
            key = "dataFormatFLATTEXT";
        else if ("OBJECT".equals(format))
            key = "dataFormatOBJECT";
        else if ("EDIX12".equals(format))
            key = "dataFormatEDIX12";
        else if ("EDIHIPAA".equals(format))
            key = "dataFormatEDIHIPAA";
        else if ("EDIFACT".equals(format))
            key = "dataFormatEDIFACT";
        else if ("SWIFT".equals(format))
            key = "dataFormatSWIFT";
        else if ("HL7".equals(format))
            key = "dataFormatHL7";
        else if ("IDOC".equals(format))
            key = "dataFormatIDOC";
        else if ("PDF".equals(format))
            key = "dataFormatPDF";
        else if ("COBOL".equals(format))
            key = "dataFormatCOBOL";
        else if ("MULTIPLEINPUTS".equals(format))
            key = "dataFormatMULTIPLEINPUTS";
        else if ("XBRL".equals(format))
            key = "dataFormatXBRL";
        // A null key means no name matched, so the input itself is used as the display text.
        if (key == null)
            return format;
        else
            return GuiResources.getDefaultString(key);
    }
}

package com.selverix.transform.util.edi.parm;

import com.selverix.d2e.parm.IHasPreferredDefaults;
import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.parm.PropertyInfo;
import com.selverix.d2e.parm.PropertyInfoBoolean;
import com.selverix.d2e.parm.PropertyInfoString;
import com.selverix.d2e.parm.PropertyItemBoolean;
import com.selverix.d2e.parm.PropertyItemPrimitive;
import com.selverix.d2e.parm.PropertyItemString;
import com.selverix.d2e.parmdef.parm.StringTypeEnum;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.framework.util.JobVarResolver;
import com.selverix.framework.util.parmobject.IParmObjectWriter;
import com.selverix.framework.util.parmobject.WritingTips;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Abstract handler for the EDISplitter parameters: four separator and escape strings, five flag
 * and enum items, and a repeating list of ScanForParm entries. Each scalar sits in a PropertyItem
 * that holds the value, its default and any unresolved text. Subclass parameters are chained
 * through the super calls at the end of each method.
 */
public abstract class EDISplitterParmHandler
    extends ParmHandler implements IHasPreferredDefaults
{
    private static final DebugContext m_dcInit
        = Debug.getDC("com.selverix.transform.util.edi.parm.EDISplitterParmHandler.init");
    private static final DebugContext m_dcSetParmByName
        = Debug.getDC("com.selverix.transform.util.edi.parm.EDISplitterParmHandler.setParmByName");
    private static final DebugContext m_dcWriteXml
        = Debug.getDC("com.selverix.transform.util.edi.parm.EDISplitterParmHandler.writeXml");
    private static final DebugContext m_dcToString
        = Debug.getDC("com.selverix.transform.util.edi.parm.EDISplitterParmHandler.toString");
    private static final DebugContext m_dcClone
        = Debug.getDC("com.selverix.transform.util.edi.parm.EDISplitterParmHandler.clone");
    private static final DebugContext m_dcGetDirsToScanForDictionariesCount
        = Debug.getDC("com.selverix.transform.util.edi.parm.EDISplitterParmHandler.getDirsToScanForDictionariesCount");
    private static final DebugContext m_dcGetDirsToScanForDictionaries
        = Debug.getDC("com.selverix.transform.util.edi.parm.EDISplitterParmHandler.getDirsToScanForDictionaries");
    private static final DebugContext m_dcAddDirsToScanForDictionaries
        = Debug.getDC("com.selverix.transform.util.edi.parm.EDISplitterParmHandler.addDirsToScanForDictionaries");
    private static final DebugContext m_dcRemoveDirsToScanForDictionaries
        = Debug.getDC("com.selverix.transform.util.edi.parm.EDISplitterParmHandler.removeDirsToScanForDictionaries");
    private static final DebugContext m_dcRemoveAllDirsToScanForDictionaries
        = Debug.getDC("com.selverix.transform.util.edi.parm.EDISplitterParmHandler.removeAllDirsToScanForDictionaries");

    /**
     * Each attribute goes on its own line. writeObjects reapplies these tips after every nested
     * element.
     */
    private static final WritingTips WRITING_TIPS = WritingTips.ATTS_ON_MANY_LINES;

    /**
     * Constructor() - with defaults
     */
    public EDISplitterParmHandler()
    {
        // Field initializers have already run when this body executes, so every item below exists.
        // The dictionary list is also cleared here.
        boolean usePreferredDefaults = false;
        privateInit(usePreferredDefaults);
    }

    /**
     * Method init()
     */
    @Override
    public void init()
    {
        // The local copy shadows the static field of the same name. The annotation silences the
        // hiding warning.
        @SuppressWarnings("hiding")
        DebugContext m_dcInit = EDISplitterParmHandler.m_dcInit;
        m_dcInit.entry();

        // This class's items are reset before super.init(), and privateInit clears the dictionary
        // list in the same pass.
        boolean usePreferredDefaults = false;
        privateInit(usePreferredDefaults);
        super.init();
        m_dcInit.exit();
    }

    /**
     * Initializes the node with preferred defaults
     *
     * param usePreferredDefaults determines whether prefeered defaults are
     *        used
     */
    @Override
    public void init(boolean usePreferredDefaults)
    {
        @SuppressWarnings("hiding")
        DebugContext m_dcInit = EDISplitterParmHandler.m_dcInit;
        m_dcInit.entry();
        privateInit(usePreferredDefaults);
        // Asks super for preferred defaults first. If super throws, its ordinary init runs
        // instead, so this method never fails because of super.
        try
        {
            super.init(usePreferredDefaults);
        }
        catch (Exception e)
        {
            // super does not support preferred defaults
            super.init();
        }

        // A second privateInit runs only for preferred defaults, so this class's items end with
        // their preferred values whatever super.init did. It also clears the dictionary list
        // again.
        if (usePreferredDefaults)
        {
            privateInit(usePreferredDefaults);
        }
        m_dcInit.exit();
    }

    /**
     * Sets child items to preferred defaults, if they handle them
     */
    protected void initPreferredDefaults()
    {
        if (m_segmentSeparator.handlesPreferredDefaults())
        {
            m_segmentSeparator.init(true);
        }

        if (m_elementSeparator.handlesPreferredDefaults())
        {
            m_elementSeparator.init(true);
        }

        if (m_componentSeparator.handlesPreferredDefaults())
        {
            m_componentSeparator.init(true);
        }

        if (m_escapeCharacter.handlesPreferredDefaults())
        {
            m_escapeCharacter.init(true);
        }

        if (m_createAck.handlesPreferredDefaults())
        {
            m_createAck.init(true);
        }

        // Unlike privateInit, this keeps the existing directory entries and resets each one in
        // place. Items that do not handle preferred defaults are left as they are, not reset to
        // ordinary defaults.
        if (getDirsToScanForDictionariesCount() != 0)
        {
            for (int i = 0; i < getDirsToScanForDictionariesCount(); i++)
            {
                if (getDirsToScanForDictionaries(i).handlesPreferredDefaults())
                {
                    getDirsToScanForDictionaries(i).init(true);
                }
            }
        }

        if (m_ackVersionToCreate.handlesPreferredDefaults())
        {
            m_ackVersionToCreate.init(true);
        }

        if (m_rejectDataValidationErrors.handlesPreferredDefaults())
        {
            m_rejectDataValidationErrors.init(true);
        }

        if (m_groupAck.handlesPreferredDefaults())
        {
            m_groupAck.init(true);
        }

        if (m_groupTransactions.handlesPreferredDefaults())
        {
            m_groupTransactions.init(true);
        }
        // An exception from super is swallowed on purpose, so a superclass without preferred
        // defaults leaves this call as a no-op.
        try
        {
            super.init(true);
        }
        catch (Exception e)
        {
            //init with preferred defaults was not implemented by super
        }

    }

    /**
     * Sets values for any settable variables
     */
    private void privateInit(boolean usePreferredDefaults)
    {
        if (m_segmentSeparator.handlesPreferredDefaults())
        {
            m_segmentSeparator.init(usePreferredDefaults);
        }
        else
        {
            m_segmentSeparator.init();
        }

        if (m_elementSeparator.handlesPreferredDefaults())
        {
            m_elementSeparator.init(usePreferredDefaults);
        }
        else
        {
            m_elementSeparator.init();
        }

        if (m_componentSeparator.handlesPreferredDefaults())
        {
            m_componentSeparator.init(usePreferredDefaults);
        }
        else
        {
            m_componentSeparator.init();
        }

        if (m_escapeCharacter.handlesPreferredDefaults())
        {
            m_escapeCharacter.init(usePreferredDefaults);
        }
        else
        {
            m_escapeCharacter.init();
        }

        if (m_createAck.handlesPreferredDefaults())
        {
            m_createAck.init(usePreferredDefaults);
        }
        else
        {
            m_createAck.init();
        }

        // Un-initialize the m_dirsToScanForDictonariesVector Vector.
        m_dirsToScanForDictionariesVector.clear();

        if (m_ackVersionToCreate.handlesPreferredDefaults())
        {
            m_ackVersionToCreate.init(usePreferredDefaults);
        }
        else
        {
            m_ackVersionToCreate.init();
        }

        if (m_rejectDataValidationErrors.handlesPreferredDefaults())
        {
            m_rejectDataValidationErrors.init(usePreferredDefaults);
        }
        else
        {
            m_rejectDataValidationErrors.init();
        }

        if (m_groupAck.handlesPreferredDefaults())
        {
            m_groupAck.init(usePreferredDefaults);
        }
        else
        {
            m_groupAck.init();
        }

        if (m_groupTransactions.handlesPreferredDefaults())
        {
            m_groupTransactions.init(usePreferredDefaults);
        }
        else
        {
            m_groupTransactions.init();
        }
    }

    /**
     * Sets the value of the named scalar parameter
     *
     * param name tne name of the parameter to set
     *
     * param value the desired value of the parameter
     *
     * throws ParmException on error
     */
    @Override
    public void setParmByName(String name, String value)
        throws ParmException
    {
        @SuppressWarnings("hiding")
        DebugContext m_dcSetParmByName = EDISplitterParmHandler.m_dcSetParmByName;
        m_dcSetParmByName.entry();
        // The level check avoids building the name/value string when level 5 logging is off.
        if (m_dcSetParmByName.isEnabled(5))
        {
            m_dcSetParmByName.log(5, "name=" + name + " : value=" + value);
        }

        //
        // IndividualEDI, IndividualAck and AllAcks are not parsed here.
        //
        if (name.equalsIgnoreCase("IndividualEDI"))
        {
            ;
        }
        else if (name.equalsIgnoreCase("IndividualAck"))
        {
            ;
        }
        else if (name.equalsIgnoreCase("AllAcks"))
        {
            ;
        }
        else if (name.equalsIgnoreCase("SegmentSeparator"))
        {
            parseSegmentSeparator(value);
        }
        else if (name.equalsIgnoreCase("ElementSeparator"))
        {
            parseElementSeparator(value);
        }
        else if (name.equalsIgnoreCase("ComponentSeparator"))
        {
            parseComponentSeparator(value);
        }
        else if (name.equalsIgnoreCase("EscapeCharacter"))
        {
            parseEscapeCharacter(value);
        }
        else if (name.equalsIgnoreCase("CreateAck"))
        {
            parseCreateAck(value);
        }
        else if (name.equalsIgnoreCase("AckVersionToCreate"))
        {
            parseAckVersionToCreate(value);
        }
        else if (name.equalsIgnoreCase("RejectDataValidationErrors"))
        {
            parseRejectDataValidationErrors(value);
        }
        else if (name.equalsIgnoreCase("GroupAck"))
        {
            parseGroupAck(value);
        }
        else if (name.equalsIgnoreCase("GroupTransactions"))
        {
            parseGroupTransactions(value);
        }
        else
        {
            // dirsToScanForDictionaries is not a scalar and is not handled here. It arrives
            // through getParmObjectByName and applyParmObjectByName, so here it goes to super like
            // any unknown name.
            super.setParmByName(name, value);
        }
        m_dcSetParmByName.exit();
    }

    /**
     * Writes this using the specified writer
     *
     * param writer an obect that writes to a Parameter file
     *
     * param includeClass determines whether to include the className tag
     *        in the element
     *
     * param nodeName the desired tag or NULL if the default is acceptable
     *
     * throws IOException on error
     */
    public void toWriter(
        IParmObjectWriter writer,
        boolean includeClass,
        String nodeNameOrNull)
        throws IOException
    {
        //set the node name
        String nodeName = null;
        // A null or empty node name falls back to getParmDefaultNode, "EDISplitter". endElement
        // uses the same name, so the tags always match.
        if ((nodeNameOrNull != null) && (nodeNameOrNull.length() != 0))
        {
            nodeName = nodeNameOrNull;
        }
        else
        {
            nodeName = getParmDefaultNode();
        }

        // The tips are set before startElement so this element's attributes use this layout.
        writer.setWritingTips(WRITING_TIPS);
        if (includeClass)
        {
            writer.startElement(nodeName, getClass().getName());
        }
        else
        {
            writer.startElement(nodeName);
        }

        // write primitives
        writePrimatives(writer);

        // Write objects
        writeObjects(writer);

        writer.endElement(nodeName);
    }

    /**
     * Write the primatives using the specified writer
     *
     * param writer an obect that writes to a Parameter file
     *
     * throws IOException on error
     */
    @Override
    protected void writePrimatives(IParmObjectWriter writer)
        throws IOException
    {
        // An attribute is written when the writer wants defaults, when the item reports
        // isResolvable, or when it differs from its default. So an item that matches its default
        // is omitted unless one of the first two holds.
        boolean wantsDefaults = writer.wantsDefaults();

        if (wantsDefaults
            || (m_segmentSeparator.isResolvable()==true)
            || (!isSegmentSeparatorDefaultValue()))
        {
            // The unresolved form is written, so the saved file keeps the text as it was given
            // rather than its current resolved result.
            writer.writePrimativeAsAttribute(
                "segmentSeparator", m_segmentSeparator.getUnresolvedValue());
        }

        if (wantsDefaults
            || (m_elementSeparator.isResolvable()==true)
            || (!isElementSeparatorDefaultValue()))
        {
            writer.writePrimativeAsAttribute(
                "elementSeparator", m_elementSeparator.getUnresolvedValue());
        }

        if (wantsDefaults
            || (m_componentSeparator.isResolvable()==true)
            || (!isComponentSeparatorDefaultValue()))
        {
            writer.writePrimativeAsAttribute(
                "componentSeparator", m_componentSeparator.getUnresolvedValue());
        }

        if (wantsDefaults
            || (m_escapeCharacter.isResolvable()==true)
            || (!isEscapeCharacterDefaultValue()))
        {
            writer.writePrimativeAsAttribute(
                "escapeCharacter", m_escapeCharacter.getUnresolvedValue());
        }

        if (wantsDefaults
            || (m_createAck.isResolvable()==true)
            || (!isCreateAckDefaultValue()))
        {
            writer.writePrimativeAsAttribute(
                "createAck", m_createAck.getUnresolvedValue());
        }

        // The dictionary list is not an attribute. writeObjects writes it as an array.
        if (wantsDefaults
            // getDirsToScanForDictionariesCount() is a repeating item
            || (m_ackVersionToCreate.isResolvable()==true)
            || (!isAckVersionToCreateDefaultValue()))
        {
            writer.writePrimativeAsAttribute(
                "ackVersionToCreate", m_ackVersionToCreate.getUnresolvedValue());
        }

        if (wantsDefaults
            || (m_rejectDataValidationErrors.isResolvable()==true)
            || (!isRejectDataValidationErrorsDefaultValue()))
        {
            writer.writePrimativeAsAttribute(
                "rejectDataValidationErrors", m_rejectDataValidationErrors.getUnresolvedValue());
        }

        if (wantsDefaults
            || (m_groupAck.isResolvable()==true)
            || (!isGroupAckDefaultValue()))
        {
            writer.writePrimativeAsAttribute(
                "groupAck", m_groupAck.getUnresolvedValue());
        }

        if (wantsDefaults
            || (m_groupTransactions.isResolvable()==true)
            || (!isGroupTransactionsDefaultValue()))
        {
            writer.writePrimativeAsAttribute(
                "groupTransactions", m_groupTransactions.getUnresolvedValue());
        }

        // Subclass attributes follow this class's attributes inside the same element.
        super.writePrimatives(writer);
    }

    /**
     * Writes the objects to the specified writer
     *
     * param writer an obect that writes to a Parameter file
     *
     * throws IOException on error
     */
    @Override
    protected void writeObjects(IParmObjectWriter writer)
        throws IOException
    {
        boolean writePoClass = false;

        writer.wantsDefaultObjects();

        // Iterate repeating objects handler for dirsToScanForDictionaries
        Iterator iter =  m_dirsToScanForDictionariesVector.iterator();
        // determine if we need to write PO classes
        writePoClass = resolveSubTypes("com.selverix.transform.util.edi.parm.ScanForParm") != null;
        // The array is opened even for zero entries, so an empty list is still written as an empty
        // array.
        writer.beginArray(getDirsToScanForDictionariesCount());
        while (iter.hasNext())
        {
            writeObject(writer, (ScanForParm) iter.next(), writePoClass,
                 "dirsToScanForDictionaries");
            // Restores this handler's writing tips after each element, so later output keeps the
            // attributes-on-many-lines layout whatever the nested write used.
            writer.setWritingTips(WRITING_TIPS);
        }
        writer.endArray();
        super.writeObjects(writer);
    }


    /**
     * Returns true if this node is in a default state
     */
    @Override
    public boolean isDefault()
    {
        if (!isSegmentSeparatorDefaultValue())
        {
            return false;
        }
        if (!isElementSeparatorDefaultValue())
        {
            return false;
        }
        if (!isComponentSeparatorDefaultValue())
        {
            return false;
        }
        if (!isEscapeCharacterDefaultValue())
        {
            return false;
        }
        if (!isCreateAckDefaultValue())
        {
            return false;
        }
        if (!isAckVersionToCreateDefaultValue())
        {
            return false;
        }
        if (!isRejectDataValidationErrorsDefaultValue())
        {
            return false;
        }
        if (!isGroupAckDefaultValue())
        {
            return false;
        }
        if (!isGroupTransactionsDefaultValue())
        {
            return false;
        }
        // Any directory entry, even a default one, makes the handler non-default.
        if (getDirsToScanForDictionariesCount() > 0)
        {
            return false;
        }
        return super.isDefault();
    }

    /**
     * Standard contract of Object.equals
     */
    @Override
    public boolean equals(Object anotherObject)
    {
        if (anotherObject == null)
        {
            return false;
        }
        // Any subclass instance passes this test. super.equals decides the remaining fields.
        if (!(anotherObject instanceof EDISplitterParmHandler))
        {
            return false;
        }
        EDISplitterParmHandler obj = (EDISplitterParmHandler) anotherObject;
        if (!m_segmentSeparator.equals(obj.m_segmentSeparator))
        {
            return false;
        }
        if (!m_elementSeparator.equals(obj.m_elementSeparator))
        {
            return false;
        }
        if (!m_componentSeparator.equals(obj.m_componentSeparator))
        {
            return false;
        }
        if (!m_escapeCharacter.equals(obj.m_escapeCharacter))
        {
            return false;
        }
        if (!m_createAck.equals(obj.m_createAck))
        {
            return false;
        }
        // Vector.equals compares entry by entry and in order, so the same directories in a
        // different order are not equal.
        if (!m_dirsToScanForDictionariesVector.equals(obj.m_dirsToScanForDictionariesVector))
        {
            return false;
        }
        if (!m_ackVersionToCreate.equals(obj.m_ackVersionToCreate))
        {
            return false;
        }
        if (!m_rejectDataValidationErrors.equals(obj.m_rejectDataValidationErrors))
        {
            return false;
        }
        if (!m_groupAck.equals(obj.m_groupAck))
        {
            return false;
        }
        if (!m_groupTransactions.equals(obj.m_groupTransactions))
        {
            return false;
        }
        return super.equals(anotherObject);
    }

    /**
     *Standard contract of Object.toString() but with progamable indentation
     *
     *param indent number of characters to indent
     */
    public String toReportString(int indent)
    {
        return toReportString(indent, new StringBuffer()).toString();
    }

    /**
     *Standard contract of A toString() but with progamable indentation
     *
     *param indent number of characters to indent
     *
     *param sb the StringBuffer to append to
     */
    @Override
    public StringBuffer toReportString(int indent, StringBuffer sb)
    {
        @SuppressWarnings("hiding")
        DebugContext m_dcToString = EDISplitterParmHandler.m_dcToString;
        m_dcToString.entry();
        m_segmentSeparator.fillReportBuffer(sb, indent);
        sb.append(LINE_SEPARATOR);
        m_elementSeparator.fillReportBuffer(sb, indent);
        sb.append(LINE_SEPARATOR);
        m_componentSeparator.fillReportBuffer(sb, indent);
        sb.append(LINE_SEPARATOR);
        m_escapeCharacter.fillReportBuffer(sb, indent);
        sb.append(LINE_SEPARATOR);
        m_createAck.fillReportBuffer(sb, indent);
        sb.append(LINE_SEPARATOR);
        // An empty list prints a single "0 items" line. Otherwise each entry gets an indexed
        // header, and its own report is indented 4 more characters.
        if (getDirsToScanForDictionariesCount() == 0)
        {
            fillWithIndentation(sb, indent);
            sb.append("DirsToScanForDictionaries...0 items.");
        }
        else
        {
            for (int i = 0; i < getDirsToScanForDictionariesCount(); i++)
            {
                if (i != 0)
                {
                    sb.append(LINE_SEPARATOR);
                }
                fillWithIndentation(sb, indent);
                sb.append("DirsToScanForDictionaries[");
                sb.append(i);
                sb.append("]...");
                sb.append(LINE_SEPARATOR);
                getDirsToScanForDictionaries(i).toReportString(indent + 4, sb);
            }
        }
        sb.append(LINE_SEPARATOR);
        m_ackVersionToCreate.fillReportBuffer(sb, indent);
        sb.append(LINE_SEPARATOR);
        m_rejectDataValidationErrors.fillReportBuffer(sb, indent);
        sb.append(LINE_SEPARATOR);
        m_groupAck.fillReportBuffer(sb, indent);
        sb.append(LINE_SEPARATOR);
        m_groupTransactions.fillReportBuffer(sb, indent);
        super.toReportString(indent, sb);

        m_dcToString.exit();
        return sb;
    }

    /**
     * Clone this object with pass by value semantics
     *
     * throws CloneNotSupportedException if any object does not support clone
     */
    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        @SuppressWarnings("hiding")
        DebugContext m_dcClone = EDISplitterParmHandler.m_dcClone;
        m_dcClone.entry();

        EDISplitterParmHandler clone = (EDISplitterParmHandler)super.clone();
        // Each item is cloned with the new object as its owner, so the copy's items report to the
        // copy and not to the original handler.
        clone.m_segmentSeparator = (PropertyItemString)m_segmentSeparator.clone(clone);
        clone.m_elementSeparator = (PropertyItemString)m_elementSeparator.clone(clone);
        clone.m_componentSeparator = (PropertyItemString)m_componentSeparator.clone(clone);
        clone.m_escapeCharacter = (PropertyItemString)m_escapeCharacter.clone(clone);
        clone.m_createAck = (PropertyItemBoolean)m_createAck.clone(clone);
        // super.clone copies field references only. Without a fresh Vector, the copy and the
        // original would share one list, and adding to one would change the other. Each element is
        // cloned as well, so the entries are independent.
        clone.m_dirsToScanForDictionariesVector = new Vector();
        for (int i = 0; i < m_dirsToScanForDictionariesVector.size(); i++)
        {
            clone.m_dirsToScanForDictionariesVector.addElement(((ScanForParm)m_dirsToScanForDictionariesVector.elementAt(i)).clone());
        }
        clone.m_ackVersionToCreate = (PropertyItemEnum_AckVersionToCreate)m_ackVersionToCreate.clone(clone);
        clone.m_rejectDataValidationErrors = (PropertyItemBoolean)m_rejectDataValidationErrors.clone(clone);
        clone.m_groupAck = (PropertyItemBoolean)m_groupAck.clone(clone);
        clone.m_groupTransactions = (PropertyItemBoolean)m_groupTransactions.clone(clone);
        m_dcClone.exit();

        return clone;
    }

    // Hole for individualEDI
    static final PropertyInfoString PROPERTY_INFO_IndividualEDI = new PropertyInfoString(
        "IndividualEDI",
        0,
        "",
        "The name of the job var to be set to each EDI message parsed",
        StringTypeEnum.ANY,
        "");

    // Hole for individualAck
    static final PropertyInfoString PROPERTY_INFO_IndividualAck = new PropertyInfoString(
        "IndividualAck",
        0,
        "",
        "The name of the job var to be set to each EDI Acknowledgement",
        StringTypeEnum.ANY,
        "");

    // Hole for allAcks
    static final PropertyInfoString PROPERTY_INFO_AllAcks = new PropertyInfoString(
        "AllAcks",
        0,
        "",
        "The name of the job var to hold all Acknowledgements created",
        StringTypeEnum.ANY,
        "");

    /**
     * The getter (accessor) method for segmentSeparator
     */
    public String getSegmentSeparator()
    {
        return m_segmentSeparator.getValue();
    }

    /**
     * The setter (modifier) method for segmentSeparator.
     *
     * param value
     *
     * throws ParmException on errors resolving parameter
     */
    public void setSegmentSeparator(String value)
        throws ParmException
    {
        m_segmentSeparator.setValue(value);
    }

    /**
     * The parser method for segmentSeparator
     *
     * param value the Parameter file value
     *
     * throws ParmException on errors resolving parameter
     */
    protected void parseSegmentSeparator(String value)
        throws ParmException
    {
        m_segmentSeparator.parse(value);
    }

    /**
     * Returns true if segmentSeparator is it's default value
     */
    public boolean isSegmentSeparatorDefaultValue()
    {
        return m_segmentSeparator.isDefaultValue();
    }

    /**
     * Static constants are set when the class is initialized, before any instance exists, so the
     * item fields may sit anywhere relative to them.
     */
    static final PropertyInfoString PROPERTY_INFO_SegmentSeparator = new PropertyInfoString(
        "SegmentSeparator",
        0,
        "",
        "Specifies the character used for separating segments.",
        StringTypeEnum.ANY,
        "");

    /**
     * The PropertyItem that manages the state of segmentSeparator.
     */
    protected PropertyItemString m_segmentSeparator = new PropertyItemString(this,
        EDISplitterParmHandler.PROPERTY_INFO_SegmentSeparator);



    /**
     * The getter (accessor) method for elementSeparator
     */
    public String getElementSeparator()
    {
        return m_elementSeparator.getValue();
    }

    /**
     * The setter (modifier) method for elementSeparator.
     *
     * param value
     *
     * throws ParmException on errors resolving parameter
     */
    public void setElementSeparator(String value)
        throws ParmException
    {
        m_elementSeparator.setValue(value);
    }

    /**
     * The parser method for elementSeparator
     *
     * param value the Parameter file value
     *
     * throws ParmException on errors resolving parameter
     */
    protected void parseElementSeparator(String value)
        throws ParmException
    {
        m_elementSeparator.parse(value);
    }

    /**
     * Returns true if elementSeparator is it's default value
     */
    public boolean isElementSeparatorDefaultValue()
    {
        return m_elementSeparator.isDefaultValue();
    }

    static final PropertyInfoString PROPERTY_INFO_ElementSeparator = new PropertyInfoString(
        "ElementSeparator",
        0,
        "",
        "Specifies the character used for separating elements.",
        StringTypeEnum.ANY,
        "");

    /**
     * The PropertyItem that manages the state of elementSeparator.
     */
    protected PropertyItemString m_elementSeparator = new PropertyItemString(this,
        EDISplitterParmHandler.PROPERTY_INFO_ElementSeparator);



    /**
     * The getter (accessor) method for componentSeparator
     */
    public String getComponentSeparator()
    {
        return m_componentSeparator.getValue();
    }

    /**
     * The setter (modifier) method for componentSeparator.
     *
     * param value
     *
     * throws ParmException on errors resolving parameter
     */
    public void setComponentSeparator(String value)
        throws ParmException
    {
        m_componentSeparator.setValue(value);
    }

    /**
     * The parser method for componentSeparator
     *
     * param value the Parameter file value
     *
     * throws ParmException on errors resolving parameter
     */
    protected void parseComponentSeparator(String value)
        throws ParmException
    {
        m_componentSeparator.parse(value);
    }

    /**
     * Returns true if componentSeparator is it's default value
     */
    public boolean isComponentSeparatorDefaultValue()
    {
        return m_componentSeparator.isDefaultValue();
    }

    static final PropertyInfoString PROPERTY_INFO_ComponentSeparator = new PropertyInfoString(
        "ComponentSeparator",
        0,
        "",
        "Specifies the character used for separating components.",
        StringTypeEnum.ANY,
        "");

    /**
     * The PropertyItem that manages the state of componentSeparator.
     */
    protected PropertyItemString m_componentSeparator = new PropertyItemString(this,
        EDISplitterParmHandler.PROPERTY_INFO_ComponentSeparator);



    /**
     * The getter (accessor) method for escapeCharacter
     */
    public String getEscapeCharacter()
    {
        return m_escapeCharacter.getValue();
    }

    /**
     * The setter (modifier) method for escapeCharacter.
     *
     * param value
     *
     * throws ParmException on errors resolving parameter
     */
    public void setEscapeCharacter(String value)
        throws ParmException
    {
        m_escapeCharacter.setValue(value);
    }

    /**
     * The parser method for escapeCharacter
     *
     * param value the Parameter file value
     *
     * throws ParmException on errors resolving parameter
     */
    protected void parseEscapeCharacter(String value)
        throws ParmException
    {
        m_escapeCharacter.parse(value);
    }

    /**
     * Returns true if escapeCharacter is it's default value
     */
    public boolean isEscapeCharacterDefaultValue()
    {
        return m_escapeCharacter.isDefaultValue();
    }

    static final PropertyInfoString PROPERTY_INFO_EscapeCharacter = new PropertyInfoString(
        "EscapeCharacter",
        0,
        "",
        "Specifies the escape character.",
        StringTypeEnum.ANY,
        "");

    /**
     * The PropertyItem that manages the state of escapeCharacter.
     */
    protected PropertyItemString m_escapeCharacter = new PropertyItemString(this,
        EDISplitterParmHandler.PROPERTY_INFO_EscapeCharacter);



    /**
     * The getter (accessor) method for createAck
     */
    public boolean getCreateAck()
    {
        return m_createAck.getValue();
    }

    /**
     * The setter (modifier) method for createAck.
     *
     * param value
     *
     * throws ParmException on errors resolving parameter
     */
    public void setCreateAck(boolean value)
        throws ParmException
    {
        m_createAck.setValue(value);
    }

    /**
     * The parser method for createAck
     *
     * param value the Parameter file value
     *
     * throws ParmException on errors resolving parameter
     */
    protected void parseCreateAck(String value)
        throws ParmException
    {
        m_createAck.parse(value);
    }

    /**
     * Returns true if createAck is it's default value
     */
    public boolean isCreateAckDefaultValue()
    {
        return m_createAck.isDefaultValue();
    }

    /**
     * The default is false, given both as text and as a boolean, so the parsed and direct defaults
     * agree.
     */
    static final PropertyInfoBoolean PROPERTY_INFO_CreateAck = new PropertyInfoBoolean(
        "CreateAck",
        0,
        "false",
        "Designates whether or not an acknowledgement is created for the incoming EDI bundle.",
        false,
        "false", false);

    /**
     * The PropertyItem that manages the state of createAck.
     */
    protected PropertyItemBoolean m_createAck = new PropertyItemBoolean(this,
        EDISplitterParmHandler.PROPERTY_INFO_CreateAck);

    /**
     * Describes the repeating dirsToScanForDictionaries objects
     */
    static final PropertyInfo PROPERTY_INFO_DirsToScanForDictionaries = PropertyInfo.newObject(
        "DirsToScanForDictionaries",
        1,
        "com.selverix.transform.util.edi.parm.ScanForParm",
        resolveSubTypes("com.selverix.transform.util.edi.parm.ScanForParm"),
        "Specifies the directories to scan for EDI data dictionaries. Multiple sets of DirsToScanForDirectories parameters can be configured. The dictionaries should follow the EDI_[type]_[version].dlc naming convention. For example, an EDI_003010_830.dlc file.");

    /**
     * The Vector that contains dirsToScanForDictionaries.
     */
    protected Vector m_dirsToScanForDictionariesVector = new Vector();

    /**
     * The getter (accessor) method for
     * the number of items in dirsToScanForDictionaries.
     */
    public int getDirsToScanForDictionariesCount() {
        @SuppressWarnings("hiding")
        DebugContext m_dcGetDirsToScanForDictionariesCount = EDISplitterParmHandler.m_dcGetDirsToScanForDictionariesCount;
        m_dcGetDirsToScanForDictionariesCount.entry();
        // The count is logged on each call, and loops that test it every pass log once per
        // iteration.
        int rc;
        rc = m_dirsToScanForDictionariesVector.size();
        m_dcGetDirsToScanForDictionariesCount.exit(rc);
        return rc;
    }

    /**
     * The getter (accessor) method for dirsToScanForDictionariesArray.
     *
     * param index the index of the element to return
     */
    public ScanForParm getDirsToScanForDictionaries(int index) {
        @SuppressWarnings("hiding")
        DebugContext m_dcGetDirsToScanForDictionaries = EDISplitterParmHandler.m_dcGetDirsToScanForDictionaries;
        m_dcGetDirsToScanForDictionaries.entry();
        // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to count
        // minus 1. The cast throws ClassCastException if a non-ScanForParm was put into the raw
        // Vector.
        ScanForParm rc = (ScanForParm)m_dirsToScanForDictionariesVector.elementAt(index);
        m_dcGetDirsToScanForDictionaries.exit(rc);
        return rc;
    }

    /**
     * The add method for the Vector that contains
     * dirsToScanForDictionaries objects.
     *
     * New objects are added to the end of the list
     *
     * param newElement the ScanForParm object to add
     *
     * throws ParmException on errors resolving parm
     */
    public void addDirsToScanForDictionaries(ScanForParm newElement)
        throws ParmException {
        @SuppressWarnings("hiding")
        DebugContext m_dcAddDirsToScanForDictionaries = EDISplitterParmHandler.m_dcAddDirsToScanForDictionaries;
        m_dcAddDirsToScanForDictionaries.entry();
        //Sync the element's job var resolver with ours before adding it
        newElement.setPoJobVarResolver(getPoJobVarResolver());
        // Duplicates are allowed. A null element throws NullPointerException at the resolver call
        // above, before anything is added.
        m_dirsToScanForDictionariesVector.addElement(newElement);
        m_dcAddDirsToScanForDictionaries.exit();
    }

    /**
     * The remove() method for the Vector that contains
     * dirsToScanForDictionaries objects.
     *
     * This method removes the specified item from
     * the Vector
     *
     * param index the zero-based index of the element to remove
     */
    public void removeDirsToScanForDictionaries(int index) {
        @SuppressWarnings("hiding")
        DebugContext m_dcRemoveDirsToScanForDictionaries = EDISplitterParmHandler.m_dcRemoveDirsToScanForDictionaries;
        m_dcRemoveDirsToScanForDictionaries.entry();
        // Later entries shift down by one, so callers removing several entries in a loop must
        // account for the shifting indexes.
        m_dirsToScanForDictionariesVector.removeElementAt(index);
        m_dcRemoveDirsToScanForDictionaries.exit();
    }


    /**
     * Removes all ScanForParm from the Vector of
     * dirsToScanForDictionaries
     */
    public void removeAllDirsToScanForDictionaries() {
        @SuppressWarnings("hiding")
        DebugContext m_dcRemoveAllDirsToScanForDictionaries = EDISplitterParmHandler.m_dcRemoveAllDirsToScanForDictionaries;
        m_dcRemoveAllDirsToScanForDictionaries.entry();
        m_dirsToScanForDictionariesVector.removeAllElements();
        m_dcRemoveAllDirsToScanForDictionaries.exit();
    }

    /**
     * The allowed strings are "3020", "3030", "4010", "C2-9" and "SameAsInput". The default is
     * "SameAsInput", matching SAMEASINPUT in the inner item.
     */
    static final PropertyInfo PROPERTY_INFO_AckVersionToCreate = PropertyInfo.newEnum(
        "AckVersionToCreate",
        0,
        new java.lang.String[] {
            "3020","3030","4010","C2-9","SameAsInput"},
        "com.selverix.transform.util.edi.parm.AckVersionToCreateEnum",
        "SameAsInput",
        "Denotes the version of the acknowledgement to create.",
        "SameAsInput");

    /**
     * The PropertyItem that manages the state of ackVersionToCreate.
     */
    protected PropertyItemEnum_AckVersionToCreate m_ackVersionToCreate = new PropertyItemEnum_AckVersionToCreate(this,
        EDISplitterParmHandler.PROPERTY_INFO_AckVersionToCreate);


    /**
     * The getter (accessor) method for ackVersionToCreate
     */
    public AckVersionToCreateEnum getAckVersionToCreate()
    {
        return m_ackVersionToCreate.getValue();
    }

    /**
     * The setter (modifier) method for ackVersionToCreate.
     *
     * param value
     *
     * throws ParmException on errors resolving parameter
     */
    public void setAckVersionToCreate(AckVersionToCreateEnum value)
        throws ParmException
    {
        m_ackVersionToCreate.setValue(value);
    }

    /**
     * The parser method for ackVersionToCreate
     *
     * param value the Parameter file value
     *
     * throws ParmException on errors resolving parameter
     */
    protected void parseAckVersionToCreate(String value)
        throws ParmException
    {
        m_ackVersionToCreate.parse(value);
    }

    /**
     * Returns true if ackVersionToCreate is it's default value
     */
    public boolean isAckVersionToCreateDefaultValue()
    {
        // The inner item defines isDefault, not isDefaultValue. isDefault goes through getValue,
        // so pending text is resolved before the comparison.
        return m_ackVersionToCreate.isDefault();
    }

    /**
     * This class resolves the state of ackVersionToCreate
     */
    private class PropertyItemEnum_AckVersionToCreate extends PropertyItemPrimitive {

        //The current value
        private AckVersionToCreateEnum m_value =
            AckVersionToCreateEnum.SAMEASINPUT;

        PropertyItemEnum_AckVersionToCreate(
            ParmHandler handler,
            PropertyInfo info
        ) {
            super(handler, info);
        }

        /**
        *Method init()
        */
        public void init()
        {
            super.m_resolvable = null;
            m_value = AckVersionToCreateEnum.SAMEASINPUT;
        }

        /**
         * Method init(boolean usePreferredDefaults)
         */
        public void init(boolean usePreferredDefaults)
        {
            // Both branches set the same value, so preferred and ordinary defaults are the same
            // for this item. Clearing m_resolvable drops any pending unresolved text.
            super.m_resolvable = null;
            if (usePreferredDefaults)
            {
                m_value = AckVersionToCreateEnum.SAMEASINPUT; 
            }
            else
            {
                m_value = AckVersionToCreateEnum.SAMEASINPUT;
            }
        }

        //Returns true if this value is the default
        public boolean isDefault()
        {
            // Reference comparison: the value counts as default only when it is the SAMEASINPUT
            // object itself.
            boolean rc =
                getValue() == AckVersionToCreateEnum.SAMEASINPUT;

            return rc;
        }

        /**
         * Parses a resolved string
         *
         * throws ParmException on errors parsing the value
         */
        protected void parseResolvedString(String value)
            throws ParmException
        {
            m_value = AckVersionToCreateEnum.parseString(value);
        }

        //Gets the value
        public AckVersionToCreateEnum getValue()
        {
            // resolveAndParse runs before m_value is read. Reading m_value directly elsewhere
            // gives the last parsed value, not the pending text.
            resolveAndParse();

            return m_value;
        }

        public String getValueAsString()
        {
            String rc;
            // Returns the unresolved text while one is held, without resolving it. Otherwise it
            // returns the enum's string form.
            if (super.m_resolvable != null)
            {
                rc = super.m_resolvable.toString();
            }
            else
            {
                rc = m_value.toString();
            }
            return rc;
        }

        //Sets the value
        public void setValue(AckVersionToCreateEnum value)
        {
            // A direct value replaces any pending unresolved text.
            super.m_resolvable = null;
            m_value = value;
        }

        /**
         * Determines if the values of this item equals anopher object
         */
        @Override
        public boolean equals(Object other)
        {
            boolean rc = false;
            // Only another item of this inner type can compare equal.
            if (other instanceof PropertyItemEnum_AckVersionToCreate)
            {
                PropertyItemEnum_AckVersionToCreate item =
                    (PropertyItemEnum_AckVersionToCreate)other;

                rc = ((item.getValue() == getValue())
                    || (m_value.equals(item.m_value.toString())));
            }
            return rc;
        }
    }

    static final PropertyInfoBoolean PROPERTY_INFO_RejectDataValidationErrors = new PropertyInfoBoolean(
        "RejectDataValidationErrors",
        0,
        "false",
        "Determines if data should be rejected when validation errors occur.",
        false,
        "false", false);

    /**
     * The getter (accessor) method for rejectDataValidationErrors
     */
    public boolean getRejectDataValidationErrors()
    {
        return m_rejectDataValidationErrors.getValue();
    }

    /**
     * The setter (modifier) method for rejectDataValidationErrors.
     *
     * param value
     *
     * throws ParmException on errors resolving parameter
     */
    public void setRejectDataValidationErrors(boolean value)
        throws ParmException
    {
        m_rejectDataValidationErrors.setValue(value);
    }

    /**
     * The parser method for rejectDataValidationErrors
     *
     * param value the Parameter file value
     *
     * throws ParmException on errors resolving parameter
     */
    protected void parseRejectDataValidationErrors(String value)
        throws ParmException
    {
        m_rejectDataValidationErrors.parse(value);
    }

    /**
     * Returns true if rejectDataValidationErrors is it's default value
     */
    public boolean isRejectDataValidationErrorsDefaultValue()
    {
        return m_rejectDataValidationErrors.isDefaultValue();
    }

    /**
     * The PropertyItem that manages the state of rejectDataValidationErrors.
     */
    protected PropertyItemBoolean m_rejectDataValidationErrors = new PropertyItemBoolean(this,
        EDISplitterParmHandler.PROPERTY_INFO_RejectDataValidationErrors);



    static final PropertyInfoBoolean PROPERTY_INFO_GroupAck = new PropertyInfoBoolean(
        "GroupAck",
        0,
        "false",
        "Indicates whether the final acknowledgement is grouped into one envelope.",
        false,
        "false", false);

    /**
     * The getter (accessor) method for groupAck
     */
    public boolean getGroupAck()
    {
        return m_groupAck.getValue();
    }

    /**
     * The setter (modifier) method for groupAck.
     *
     * param value
     *
     * throws ParmException on errors resolving parameter
     */
    public void setGroupAck(boolean value)
        throws ParmException
    {
        m_groupAck.setValue(value);
    }

    /**
     * The parser method for groupAck
     *
     * param value the Parameter file value
     *
     * throws ParmException on errors resolving parameter
     */
    protected void parseGroupAck(String value)
        throws ParmException
    {
        m_groupAck.parse(value);
    }

    /**
     * Returns true if groupAck is it's default value
     */
    public boolean isGroupAckDefaultValue()
    {
        return m_groupAck.isDefaultValue();
    }

    /**
     * The PropertyItem that manages the state of groupAck.
     */
    protected PropertyItemBoolean m_groupAck = new PropertyItemBoolean(this,
        EDISplitterParmHandler.PROPERTY_INFO_GroupAck);



    static final PropertyInfoBoolean PROPERTY_INFO_GroupTransactions = new PropertyInfoBoolean(
        "GroupTransactions",
        0,
        "false",
        "Indicates whether all transactions within a group should be placed into a single group.",
        false,
        "false", false);

    /**
     * The getter (accessor) method for groupTransactions
     */
    public boolean getGroupTransactions()
    {
        return m_groupTransactions.getValue();
    }

    /**
     * The setter (modifier) method for groupTransactions.
     *
     * param value
     *
     * throws ParmException on errors resolving parameter
     */
    public void setGroupTransactions(boolean value)
        throws ParmException
    {
        m_groupTransactions.setValue(value);
    }

    /**
     * The parser method for groupTransactions
     *
     * param value the Parameter file value
     *
     * throws ParmException on errors resolving parameter
     */
    protected void parseGroupTransactions(String value)
        throws ParmException
    {
        m_groupTransactions.parse(value);
    }

    /**
     * Returns true if groupTransactions is it's default value
     */
    public boolean isGroupTransactionsDefaultValue()
    {
        return m_groupTransactions.isDefaultValue();
    }

    /**
     * The PropertyItem that manages the state of groupTransactions.
     */
    protected PropertyItemBoolean m_groupTransactions = new PropertyItemBoolean(this,
        EDISplitterParmHandler.PROPERTY_INFO_GroupTransactions);



    /**
     * Returns the value of the named scalar parameter. Falls back to
     * the superclass for unknown names.
     *
     * param name tne name of the parameter to get
     */
    @Override
    public Object getParmByName(String name)
    {
        Object rc = null;

        if (name.equalsIgnoreCase("segmentSeparator"))
        {
            rc = m_segmentSeparator.getValueAsString();
        }
        else
        if (name.equalsIgnoreCase("elementSeparator"))
        {
            rc = m_elementSeparator.getValueAsString();
        }
        else
        if (name.equalsIgnoreCase("componentSeparator"))
        {
            rc = m_componentSeparator.getValueAsString();
        }
        else
        if (name.equalsIgnoreCase("escapeCharacter"))
        {
            rc = m_escapeCharacter.getValueAsString();
        }
        else
        if (name.equalsIgnoreCase("createAck"))
        {
            rc = m_createAck.getValueAsString();
        }
        else
        if (name.equalsIgnoreCase("dirsToScanForDictionaries"))
        {
            // Returns the live list, not a copy, so changes by the caller show up in this handler.
            rc = m_dirsToScanForDictionariesVector;
        }
        else
        if (name.equalsIgnoreCase("ackVersionToCreate"))
        {
            rc = m_ackVersionToCreate.getValueAsString();
        }
        else
        if (name.equalsIgnoreCase("rejectDataValidationErrors"))
        {
            rc = m_rejectDataValidationErrors.getValueAsString();
        }
        else
        if (name.equalsIgnoreCase("groupAck"))
        {
            rc = m_groupAck.getValueAsString();
        }
        else
        if (name.equalsIgnoreCase("groupTransactions"))
        {
            rc = m_groupTransactions.getValueAsString();
        }
        // A known name whose string value is null is also passed to super, not only an unknown
        // name.
        if (rc == null)
        {
            rc = super.getParmByName(name);
        }
        return rc;
    }

    /**
     * Returns the unresolved value of the named scalar parameter.
     * Returns null if the parameter does not exist.
     *
     * param name tne name of the parameter to get
     */
    public Object getUnresolvedValueByName(String name)
    {
        // Unlike getParmByName, there is no fallback to super. An unknown name, or one of the
        // three job var names, gives null.
        Object rc = null;
        if (name.equalsIgnoreCase("segmentSeparator"))
        {
            rc = m_segmentSeparator.getUnresolvedValue();
        }
        else
        if (name.equalsIgnoreCase("elementSeparator"))
        {
            rc = m_elementSeparator.getUnresolvedValue();
        }
        else
        if (name.equalsIgnoreCase("componentSeparator"))
        {
            rc = m_componentSeparator.getUnresolvedValue();
        }
        else
        if (name.equalsIgnoreCase("escapeCharacter"))
        {
            rc = m_escapeCharacter.getUnresolvedValue();
        }
        else
        if (name.equalsIgnoreCase("createAck"))
        {
            rc = m_createAck.getUnresolvedValue();
        }
        else
        if (name.equalsIgnoreCase("dirsToScanForDictionaries"))
        {
            rc = m_dirsToScanForDictionariesVector;
        }
        else
        if (name.equalsIgnoreCase("ackVersionToCreate"))
        {
            rc = m_ackVersionToCreate.getUnresolvedValue();
        }
        else
        if (name.equalsIgnoreCase("rejectDataValidationErrors"))
        {
            rc = m_rejectDataValidationErrors.getUnresolvedValue();
        }
        else
        if (name.equalsIgnoreCase("groupAck"))
        {
            rc = m_groupAck.getUnresolvedValue();
        }
        else
        if (name.equalsIgnoreCase("groupTransactions"))
        {
            rc = m_groupTransactions.getUnresolvedValue();
        }
        return rc;
    }

    /**
     * One shared instance is returned by every handler of this class.
     */
    public static final EDISplitterParmInfo PARM_INFO = new EDISplitterParmInfo();
    /**
     * Returns a ParmInfo interface that describes the attributes of this class
     */
    public IParmInfo getParmInfo()
    {
        return PARM_INFO;
    }

    /**
     * Returns the PropertyInfo for the named property if it exists.
     * Otherwise, the superclass is asked.
     *
     * param name the name of a property
     */
    @Override
    public PropertyInfo getParmInfoByName(String name)
    {
        PropertyInfo info = null;
        // The three job var names are described here even though setParmByName drops them and
        // getParmByName does not return them.
        if (name.equalsIgnoreCase("individualEDI"))
        {
            // IndividualEDI is a declared constant.
            info = PROPERTY_INFO_IndividualEDI;
        }
        else if (name.equalsIgnoreCase("individualAck"))
        {
            // IndividualAck is a declared constant.
            info = PROPERTY_INFO_IndividualAck;
        }
        else if (name.equalsIgnoreCase("allAcks"))
        {
            // AllAcks is a declared constant.
            info = PROPERTY_INFO_AllAcks;
        }
        else if (name.equalsIgnoreCase("segmentSeparator"))
        {
            info = PROPERTY_INFO_SegmentSeparator;
        }
        else if (name.equalsIgnoreCase("elementSeparator"))
        {
            info = PROPERTY_INFO_ElementSeparator;
        }
        else if (name.equalsIgnoreCase("componentSeparator"))
        {
            info = PROPERTY_INFO_ComponentSeparator;
        }
        else if (name.equalsIgnoreCase("escapeCharacter"))
        {
            info = PROPERTY_INFO_EscapeCharacter;
        }
        else if (name.equalsIgnoreCase("createAck"))
        {
            info = PROPERTY_INFO_CreateAck;
        }
        else if (name.equalsIgnoreCase("dirsToScanForDictionaries"))
        {
            info = PROPERTY_INFO_DirsToScanForDictionaries;
        }
        else if (name.equalsIgnoreCase("ackVersionToCreate"))
        {
            info = PROPERTY_INFO_AckVersionToCreate;
        }
        else if (name.equalsIgnoreCase("rejectDataValidationErrors"))
        {
            info = PROPERTY_INFO_RejectDataValidationErrors;
        }
        else if (name.equalsIgnoreCase("groupAck"))
        {
            info = PROPERTY_INFO_GroupAck;
        }
        else if (name.equalsIgnoreCase("groupTransactions"))
        {
            info = PROPERTY_INFO_GroupTransactions;
        }
        if (info == null)
        {
            info = super.getParmInfoByName(name);
        }

        return info;
    }

    /**
     * Returns true; this is a standard-style component.
     */
    public boolean isStandardStyle()
    {
        return true;
    }

    /**
     * Returns a new instance of the indicated object
     */
    @Override
    public ParmHandler getParmObjectByName(String name)
    {
        ParmHandler parmObject = null;
        if (name.equalsIgnoreCase("dirsToScanForDictionaries"))
        {
            // The new entry is not yet in the list. applyParmObjectByName adds it once it is
            // filled.
            parmObject = new ScanForParm();
            parmObject.setPoJobVarResolver(getPoJobVarResolver());
        }
        if (parmObject == null)
        {
            parmObject = super.getParmObjectByName(name);
        }
        return parmObject;
    }

    /**
     * Applies a parmObject
     *
     * param name the name of the parmObject to apply
     * param parmObject the parmObject to apply
     */
    @Override
    public void applyParmObjectByName(String name, ParmHandler parmObject)
        throws ParmException
    {
        if (name.equalsIgnoreCase("dirsToScanForDictionaries"))
        {
            // The cast throws ClassCastException if the object is not a ScanForParm.
            addDirsToScanForDictionaries((ScanForParm) parmObject);
        }
        else {
            super.applyParmObjectByName(name, parmObject);
        }
    }

    /**
     * Returns the name of the default node for this component
     */
    public String getParmDefaultNode()
    {
        // Also the tag toWriter uses when no node name is given.
        return "EDISplitter";
    }

    /**
     * Sets the job var resolver
     */
    @Override
    public void setPoJobVarResolver(JobVarResolver jvr)
    {
        super.setPoJobVarResolver(jvr);
        // Pushes the resolver to every existing entry. Entries added later get it in
        // addDirsToScanForDictionaries, and new ones from getParmObjectByName get it when created.
        for (int i = 0; i < m_dirsToScanForDictionariesVector.size(); i++) {
            getDirsToScanForDictionaries(i).setPoJobVarResolver(jvr);
        }
    }

}

/*
 * Holds six message-sender settings as property items and connects them to the ParmHandler
 * framework: message service instance, incoming acknowledgement version, and the segment, element
 * and component separators and escape character. Values arrive by name through setParmByName and
 * are parsed by the matching item. They are written back out by toWriter, which opens one element
 * and then calls writePrimatives and writeObjects inside it. init, isDefault, equals, the report
 * methods, clone and the by-name lookups each handle the six local items first and then hand the
 * rest to the superclass. The static PROPERTY_INFO constants are shared with
 * EdiMessageSenderParmInfo, which lists them as this class's property metadata.
 */
package com.selverix.transform.util.edi.parm;

import com.selverix.d2e.parm.IHasPreferredDefaults;
import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.parm.PropertyInfo;
import com.selverix.d2e.parm.PropertyInfoString;
import com.selverix.d2e.parm.PropertyItemPrimitive;
import com.selverix.d2e.parm.PropertyItemString;
import com.selverix.d2e.parmdef.parm.StringTypeEnum;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.framework.util.JobVarResolver;
import com.selverix.framework.util.parmobject.IParmObjectWriter;
import com.selverix.framework.util.parmobject.WritingTips;

import java.io.IOException;

/**
 * Abstract, so only subclasses are instantiated. It declares IHasPreferredDefaults, and
 * init(boolean) and initPreferredDefaults below supply the preferred-default paths.
 */
public abstract class EdiMessageSenderParmHandler extends ParmHandler implements IHasPreferredDefaults
{
    /**
     * One debug context per traced method. Each traced method brackets its body with entry and
     * exit, and setParmByName also logs at level 5.
     */
    private static final DebugContext m_dcInit = Debug.getDC("com.selverix.transform.util.edi.parm.EdiMessageSenderParmHandler.init");
    private static final DebugContext m_dcSetParmByName = Debug.getDC("com.selverix.transform.util.edi.parm.EdiMessageSenderParmHandler.setParmByName");
    private static final DebugContext m_dcWriteXml = Debug.getDC("com.selverix.transform.util.edi.parm.EdiMessageSenderParmHandler.writeXml");
    private static final DebugContext m_dcToString = Debug.getDC("com.selverix.transform.util.edi.parm.EdiMessageSenderParmHandler.toString");
    private static final DebugContext m_dcClone = Debug.getDC("com.selverix.transform.util.edi.parm.EdiMessageSenderParmHandler.clone");
    
    //constructors
    public EdiMessageSenderParmHandler()
    {
        super();
        // Java runs the field initializers after super() returns, so all six items exist by this
        // point and privateInit can call init on each.
        privateInit(false);
    }
    
    //API methods
    
    /**
     * @see com.selverix.d2e.parm.ParmHandler#init()
     */
    public void init()
    {
        m_dcInit.entry();
        // Resets the six local items to plain defaults, then lets the superclass reset inherited
        // state and child objects.
        privateInit(false); // initialize our props first
        super.init(); // init child objects
        m_dcInit.exit();
    }

    /**
     * @see com.selverix.d2e.parm.ParmHandler#init(boolean)
     */
    public void init(boolean usePreferredDefaults)
    {
        m_dcInit.entry();
        // Local items are set before the superclass call and, when preferred defaults are asked
        // for, set again afterwards. That way they end in their preferred-default state whatever
        // the superclass call did.
        privateInit(usePreferredDefaults);
        try
        {
            // An exception from the inherited preferred-default init is not propagated; inherited
            // state falls back to plain defaults through super.init() instead.
            super.init(usePreferredDefaults); // init child objects
        }
        catch(Exception e)
        {
            // revert to non-preferred defaults
            super.init();
        }
        if (usePreferredDefaults)
        {
            privateInit(usePreferredDefaults);
        }
        m_dcInit.exit();
    }

    /**
     * Unlike privateInit, this leaves items that do not handle preferred defaults untouched rather
     * than resetting them. A failure in the inherited init(true) is dropped, so it does not stop
     * the call.
     */
    protected void initPreferredDefaults()
    {
        // init primitives that have preferred defaults
        if(m_messageServiceInstance.handlesPreferredDefaults()) m_messageServiceInstance.init(true);

        if(m_incomingAckVersion.handlesPreferredDefaults()) m_incomingAckVersion.init(true);

        if(m_segmentSeparator.handlesPreferredDefaults()) m_segmentSeparator.init(true);

        if(m_elementSeparator.handlesPreferredDefaults()) m_elementSeparator.init(true);

        if(m_componentSeparator.handlesPreferredDefaults()) m_componentSeparator.init(true);

        if(m_escapeCharacter.handlesPreferredDefaults()) m_escapeCharacter.init(true);

        // init inherited state with preferred defaults
        try
        {
            super.init(true);
        }
        catch(Exception e)
        {
            // do nothing
        }
    }
    
    /**
     * Each item that handles preferred defaults receives the flag through init(flag). Every other
     * item takes its plain init() and ignores the flag.
     */
    private void privateInit(boolean usePreferredDefaults)
    {
        // init primitives
        if(m_messageServiceInstance.handlesPreferredDefaults()) m_messageServiceInstance.init(usePreferredDefaults);
        else m_messageServiceInstance.init();

        if(m_incomingAckVersion.handlesPreferredDefaults()) m_incomingAckVersion.init(usePreferredDefaults);
        else m_incomingAckVersion.init();

        if(m_segmentSeparator.handlesPreferredDefaults()) m_segmentSeparator.init(usePreferredDefaults);
        else m_segmentSeparator.init();

        if(m_elementSeparator.handlesPreferredDefaults()) m_elementSeparator.init(usePreferredDefaults);
        else m_elementSeparator.init();

        if(m_componentSeparator.handlesPreferredDefaults()) m_componentSeparator.init(usePreferredDefaults);
        else m_componentSeparator.init();

        if(m_escapeCharacter.handlesPreferredDefaults()) m_escapeCharacter.init(usePreferredDefaults);
        else m_escapeCharacter.init();
    }

    /**
     * @see com.selverix.d2e.parm.ParmHandler#setParmByName(java.lang.String, java.lang.String)
     */
    public void setParmByName(String name, String value)
        throws ParmException
    {
        m_dcSetParmByName.entry();
        // The isEnabled guard avoids building the log string when level 5 is off.
        if (m_dcSetParmByName.isEnabled(5))
        {
            m_dcSetParmByName.log(5, "name=" + name + " : value=" + value);
        }
        // Names match case-insensitively, so "segmentseparator" reaches parseSegmentSeparator just
        // as "SegmentSeparator" does. Local values go through each item's parse, which takes the
        // string form, not the typed setters. Any name not matched here is passed to the
        // superclass unchanged.
        if(name.equalsIgnoreCase("MessageServiceInstance")) parseMessageServiceInstance(value);
        else if(name.equalsIgnoreCase("IncomingAckVersion")) parseIncomingAckVersion(value);
        else if(name.equalsIgnoreCase("SegmentSeparator")) parseSegmentSeparator(value);
        else if(name.equalsIgnoreCase("ElementSeparator")) parseElementSeparator(value);
        else if(name.equalsIgnoreCase("ComponentSeparator")) parseComponentSeparator(value);
        else if(name.equalsIgnoreCase("EscapeCharacter")) parseEscapeCharacter(value);
        else // not ours, so delegate up
        {
            super.setParmByName(name, value);
        }

        m_dcSetParmByName.exit();
    }

    /**
     * Asks the writer to place each attribute on its own line. It is set on every toWriter call
     * before the element opens.
     */
    private static final WritingTips WRITING_TIPS = WritingTips.ATTS_ON_MANY_LINES;

    public void toWriter(IParmObjectWriter writer, boolean includeClass, String nodeNameOrNull)
        throws IOException
    {
        // A null or empty node name falls back to getParmDefaultNode(). Here that gives
        // "EdiMessageSender" unless a subclass overrides it.
        String nodeName = (nodeNameOrNull != null && nodeNameOrNull.length() != 0)
                        ? nodeNameOrNull : getParmDefaultNode();

        writer.setWritingTips(WRITING_TIPS);

        // With includeClass, the runtime class name goes into the start element. That name is
        // always a concrete subclass, because this class is abstract.
        if(includeClass) writer.startElement(nodeName, this.getClass().getName());
        else writer.startElement(nodeName);

        // Primitives go out first as attributes, then nested objects, both inside the element
        // opened above; the element is closed only after both.
        writePrimatives(writer);
        writeObjects(writer);

        writer.endElement(nodeName);
    }
    
    /**
     * @see com.selverix.d2e.parm.ParmHandler#writePrimatives(com.selverix.framework.util.parmobject.IParmObjectWriter)
     */
    protected void writePrimatives(IParmObjectWriter writer)
        throws IOException
    {
        // An item is written when the writer wants defaults, when the item reports isResolvable,
        // or when its value is not the default. The unresolved value is written so the configured
        // text is kept as given rather than replaced by its resolved form.
        boolean wantDefaults = writer.wantsDefaults();

        if(wantDefaults || m_messageServiceInstance.isResolvable() || !isMessageServiceInstanceDefaultValue())
            writer.writePrimativeAsAttribute("messageServiceInstance", m_messageServiceInstance.getUnresolvedValue());

        if(wantDefaults || m_incomingAckVersion.isResolvable() || !isIncomingAckVersionDefaultValue())
            writer.writePrimativeAsAttribute("incomingAckVersion", m_incomingAckVersion.getUnresolvedValue());

        if(wantDefaults || m_segmentSeparator.isResolvable() || !isSegmentSeparatorDefaultValue())
            writer.writePrimativeAsAttribute("segmentSeparator", m_segmentSeparator.getUnresolvedValue());

        if(wantDefaults || m_elementSeparator.isResolvable() || !isElementSeparatorDefaultValue())
            writer.writePrimativeAsAttribute("elementSeparator", m_elementSeparator.getUnresolvedValue());

        if(wantDefaults || m_componentSeparator.isResolvable() || !isComponentSeparatorDefaultValue())
            writer.writePrimativeAsAttribute("componentSeparator", m_componentSeparator.getUnresolvedValue());

        if(wantDefaults || m_escapeCharacter.isResolvable() || !isEscapeCharacterDefaultValue())
            writer.writePrimativeAsAttribute("escapeCharacter", m_escapeCharacter.getUnresolvedValue());

        // Inherited primitives are written after the six local attributes.
        super.writePrimatives(writer);
    }


    /**
     * @see com.selverix.d2e.parm.ParmHandler#writeObjects(com.selverix.framework.util.parmobject.IParmObjectWriter)
     */
    protected void writeObjects(IParmObjectWriter writer)
        throws IOException
    {
        boolean writePoClassName = false;
        boolean wantDefaults = writer.wantsDefaultObjects();
        
        // This class declares no nested objects of its own, so writing objects is left entirely to
        // the superclass.
        super.writeObjects(writer);
    }
    
    /**
     * @see com.selverix.d2e.parm.ParmHandler#isDefault()
     */
    public boolean isDefault()
    {
        // if not default on our props, return false
        if(!isMessageServiceInstanceDefaultValue()) return false;

        // The checks short-circuit in declaration order, so the first local item off its default
        // returns false. Inherited state is only consulted once all six match.
        if(!isIncomingAckVersionDefaultValue()) return false;

        if(!isSegmentSeparatorDefaultValue()) return false;

        if(!isElementSeparatorDefaultValue()) return false;

        if(!isComponentSeparatorDefaultValue()) return false;

        if(!isEscapeCharacterDefaultValue()) return false;

        // true if defaults on sub objects as well..
        return super.isDefault();
    }

    /**
     * @see com.selverix.d2e.parm.ParmHandler#equals
     */
    public boolean equals(Object anotherObject)
    {
        // fail if its null
        if(anotherObject == null) return false;

        // fail if its NOT the right type
        if(!(anotherObject instanceof EdiMessageSenderParmHandler)) return false;

        // do our primitives equal?
        EdiMessageSenderParmHandler obj = (EdiMessageSenderParmHandler) anotherObject;

        // Any instance of this class or a subclass is compared item by item using each item's
        // equals; the first mismatch returns false. Inherited state must also be equal.
        if(!(m_messageServiceInstance.equals(obj.m_messageServiceInstance))) return false;

        if(!(m_incomingAckVersion.equals(obj.m_incomingAckVersion))) return false;

        if(!(m_segmentSeparator.equals(obj.m_segmentSeparator))) return false;

        if(!(m_elementSeparator.equals(obj.m_elementSeparator))) return false;

        if(!(m_componentSeparator.equals(obj.m_componentSeparator))) return false;

        if(!(m_escapeCharacter.equals(obj.m_escapeCharacter))) return false;

        // compare inherited state as well
        return super.equals(anotherObject);
    }

    public String toReportString(int level)
    {
        // Builds the report in a fresh buffer and returns its text.
        return toReportString(level, new StringBuffer()).toString();
    }

    /**
     * @see com.selverix.d2e.parm.ParmHandler#toReportString
     */
    public StringBuffer toReportString(int level, StringBuffer sb)
    {
        m_dcToString.entry();
        // Items are appended in declaration order, each followed by a line separator except the
        // last one. The superclass output therefore starts directly after the escape character
        // entry.
        m_messageServiceInstance.fillReportBuffer(sb, level);
        sb.append(ParmHandler.LINE_SEPARATOR);

        m_incomingAckVersion.fillReportBuffer(sb, level);
        sb.append(ParmHandler.LINE_SEPARATOR);

        m_segmentSeparator.fillReportBuffer(sb, level);
        sb.append(ParmHandler.LINE_SEPARATOR);

        m_elementSeparator.fillReportBuffer(sb, level);
        sb.append(ParmHandler.LINE_SEPARATOR);

        m_componentSeparator.fillReportBuffer(sb, level);
        sb.append(ParmHandler.LINE_SEPARATOR);

        m_escapeCharacter.fillReportBuffer(sb, level);

        // do parents as well
        super.toReportString(level, sb);
        m_dcToString.exit();

        return sb;
    }

    /**
     * @see com.selverix.d2e.parm.ParmHandler#clone
     */
    public Object clone()
        throws CloneNotSupportedException
    {
        m_dcClone.entry();

        // super.clone gives a copy whose item fields still reference this handler's items. Each
        // field is replaced with the item's clone(clone), which is passed the new handler.
        EdiMessageSenderParmHandler clone = (EdiMessageSenderParmHandler) super.clone();

        clone.m_messageServiceInstance = (PropertyItemString) m_messageServiceInstance.clone(clone);

        clone.m_incomingAckVersion = (PropertyItemEnum_IncomingAckVersion) m_incomingAckVersion.clone(clone);

        clone.m_segmentSeparator = (PropertyItemString) m_segmentSeparator.clone(clone);

        clone.m_elementSeparator = (PropertyItemString) m_elementSeparator.clone(clone);

        clone.m_componentSeparator = (PropertyItemString) m_componentSeparator.clone(clone);

        clone.m_escapeCharacter = (PropertyItemString) m_escapeCharacter.clone(clone);

        m_dcClone.exit();

        return clone;
    }

    //constants
    static final PropertyInfoString PROPERTY_INFO_MessageServiceInstance =
        new PropertyInfoString("MessageServiceInstance"
                         , 0
                         , ""
                         , "Specifies the configuration file for the message service that sent the message for the acknowledgement."
                         , StringTypeEnum.FILENAME
                         , ""
                         );

    /**
     * Each item is built with this handler and its static metadata. Values are read through
     * getValue and written through setValue or parse.
     */
    protected PropertyItemString m_messageServiceInstance = new PropertyItemString(this, PROPERTY_INFO_MessageServiceInstance);

    /**
     * messageServiceInstance getter
     */
    public String getMessageServiceInstance()
    {
        return m_messageServiceInstance.getValue();
    }

    /**
     * messageServiceInstance setter
     */
    public void setMessageServiceInstance(String value)
        throws ParmException
    {
        // Takes the value directly, whereas parseMessageServiceInstance goes through string
        // parsing as used by setParmByName.
        m_messageServiceInstance.setValue(value);
    }

    protected void parseMessageServiceInstance(String value)
        throws ParmException
    {
        m_messageServiceInstance.parse(value);
    }

    public boolean isMessageServiceInstanceDefaultValue()
    {
        // String items use isDefaultValue; the enum item below uses its own isDefault instead.
        return m_messageServiceInstance.isDefaultValue();
    }

    //constants
    static final PropertyInfo PROPERTY_INFO_IncomingAckVersion =
        PropertyInfo.newEnum("IncomingAckVersion"
                         , 0
                         , new String[] {"C2-9", "X12"}
                         , "com.selverix.transform.util.edi.parm.IncomingAckVersionEnum"
                         , "X12"
                         , "Specifies the version of the incoming acknowledgement."
                         , "X12"
                         );

    /**
     * Enum-valued, so it uses the inner item class below rather than PropertyItemString.
     */
    protected PropertyItemEnum_IncomingAckVersion m_incomingAckVersion = new PropertyItemEnum_IncomingAckVersion(this, PROPERTY_INFO_IncomingAckVersion);

    /**
     * incomingAckVersion getter
     */
    public IncomingAckVersionEnum getIncomingAckVersion()
    {
        return m_incomingAckVersion.getValue();
    }

    /**
     * incomingAckVersion setter
     */
    public void setIncomingAckVersion(IncomingAckVersionEnum value)
        throws ParmException
    {
        m_incomingAckVersion.setValue(value);
    }

    protected void parseIncomingAckVersion(String value)
        throws ParmException
    {
        m_incomingAckVersion.parse(value);
    }

    public boolean isIncomingAckVersionDefaultValue()
    {
        return m_incomingAckVersion.isDefault();
    }

    // enum valued inner class
    private class PropertyItemEnum_IncomingAckVersion extends PropertyItemPrimitive
    {
        /**
         * Starts at X12, the same value that both init paths and isDefault use as the default.
         */
        private IncomingAckVersionEnum m_value = IncomingAckVersionEnum.X12;

        PropertyItemEnum_IncomingAckVersion(ParmHandler handler, PropertyInfo info)
        {
            super(handler, info);
        }
        public void init()
        {
            // Clearing m_resolvable drops any pending unresolved text, so getValueAsString reports
            // m_value after init.
            super.m_resolvable = null;
            m_value = IncomingAckVersionEnum.X12;
        }

        public void init(boolean usePreferredDefaults)
        {
            super.m_resolvable = null;
            // Either flag value leaves the item at X12.
            if(usePreferredDefaults) m_value = IncomingAckVersionEnum.X12;
            else m_value = IncomingAckVersionEnum.X12;
        }

        public boolean isDefault()
        {
            // Goes through getValue, so any pending resolvable is resolved and parsed before the
            // comparison. Enum constants are compared by identity.
            return (getValue() == IncomingAckVersionEnum.X12);
        }

        protected void parseResolvedString(String value) throws ParmException
        {
             // Stores the constant parsed from the resolved text. The allowed names given in the
             // property info are "C2-9" and "X12".
             m_value = IncomingAckVersionEnum.parseString(value);
        }

        public IncomingAckVersionEnum getValue()
        {
            // Resolves and parses any pending text first, so callers see the parsed constant.
            resolveAndParse();
            return m_value;
        }

        public String getValueAsString()
        {
            String rc = null;

            // Prefers the unresolved text when one is set, so getParmByName reports the value as
            // configured rather than the resolved constant.
            if(super.m_resolvable != null)
            {
                rc = super.m_resolvable.toString();
            }
            else
            {
                rc = m_value.toString();
            }
            return rc;
        }

        public void setValue(IncomingAckVersionEnum value)
        {
            // Discards any pending resolvable text, leaving the typed value as the item's only
            // source.
            super.m_resolvable = null;
            m_value = value;
        }

        //equality is same value
        public boolean equals(Object o)
        {
            boolean rc = false;

            // Only items of this inner class can be equal; two such items match when both resolve
            // to the same constant.
            if(o instanceof PropertyItemEnum_IncomingAckVersion)
            {
                PropertyItemEnum_IncomingAckVersion item = (PropertyItemEnum_IncomingAckVersion)o;
                rc = ((item.getValue() == this.getValue()) ||
                      m_value.equals(item.m_value.toString()));
            }

            return rc;
        }
    }

    /**
     * StringTypeEnum.ANY marks the separators and escape character as arbitrary text, unlike the
     * FILENAME type of the message service instance.
     */
    static final PropertyInfoString PROPERTY_INFO_SegmentSeparator =
        new PropertyInfoString("SegmentSeparator"
                         , 0
                         , ""
                         , "Specifies the character used for separating segments."
                         , StringTypeEnum.ANY
                         , ""
                         );

    /**
     * Read through getSegmentSeparator, written through the setter or through parse when set by
     * name.
     */
    protected PropertyItemString m_segmentSeparator = new PropertyItemString(this, PROPERTY_INFO_SegmentSeparator);

    /**
     * segmentSeparator getter
     */
    public String getSegmentSeparator()
    {
        return m_segmentSeparator.getValue();
    }

    /**
     * segmentSeparator setter
     */
    public void setSegmentSeparator(String value)
        throws ParmException
    {
        // Typed setter; setParmByName("SegmentSeparator", v) goes through parseSegmentSeparator
        // instead.
        m_segmentSeparator.setValue(value);
    }

    protected void parseSegmentSeparator(String value)
        throws ParmException
    {
        m_segmentSeparator.parse(value);
    }

    public boolean isSegmentSeparatorDefaultValue()
    {
        return m_segmentSeparator.isDefaultValue();
    }

    /**
     * Same metadata shape as the segment separator, with its own name and description.
     */
    static final PropertyInfoString PROPERTY_INFO_ElementSeparator =
        new PropertyInfoString("ElementSeparator"
                         , 0
                         , ""
                         , "Specifies the character used for separating elements."
                         , StringTypeEnum.ANY
                         , ""
                         );

    /**
     * Reached by setParmByName and getParmByName under the name "ElementSeparator" in any letter
     * case.
     */
    protected PropertyItemString m_elementSeparator = new PropertyItemString(this, PROPERTY_INFO_ElementSeparator);

    /**
     * elementSeparator getter
     */
    public String getElementSeparator()
    {
        return m_elementSeparator.getValue();
    }

    /**
     * elementSeparator setter
     */
    public void setElementSeparator(String value)
        throws ParmException
    {
        m_elementSeparator.setValue(value);
    }

    protected void parseElementSeparator(String value)
        throws ParmException
    {
        m_elementSeparator.parse(value);
    }

    public boolean isElementSeparatorDefaultValue()
    {
        return m_elementSeparator.isDefaultValue();
    }

    /**
     * Same metadata shape as the other separators.
     */
    static final PropertyInfoString PROPERTY_INFO_ComponentSeparator =
        new PropertyInfoString("ComponentSeparator"
                         , 0
                         , ""
                         , "Specifies the character that is used for separating components."
                         , StringTypeEnum.ANY
                         , ""
                         );

    /**
     * Included in writePrimatives, isDefault, equals, the report and clone like every other local
     * item.
     */
    protected PropertyItemString m_componentSeparator = new PropertyItemString(this, PROPERTY_INFO_ComponentSeparator);

    /**
     * componentSeparator getter
     */
    public String getComponentSeparator()
    {
        return m_componentSeparator.getValue();
    }

    /**
     * componentSeparator setter
     */
    public void setComponentSeparator(String value)
        throws ParmException
    {
        m_componentSeparator.setValue(value);
    }

    protected void parseComponentSeparator(String value)
        throws ParmException
    {
        m_componentSeparator.parse(value);
    }

    public boolean isComponentSeparatorDefaultValue()
    {
        return m_componentSeparator.isDefaultValue();
    }

    /**
     * Same metadata shape as the separators; it is the last of the six local properties.
     */
    static final PropertyInfoString PROPERTY_INFO_EscapeCharacter =
        new PropertyInfoString("EscapeCharacter"
                         , 0
                         , ""
                         , "Specifies the escape character."
                         , StringTypeEnum.ANY
                         , ""
                         );

    /**
     * Last local item, so the report output appends no line separator after it.
     */
    protected PropertyItemString m_escapeCharacter = new PropertyItemString(this, PROPERTY_INFO_EscapeCharacter);

    /**
     * escapeCharacter getter
     */
    public String getEscapeCharacter()
    {
        return m_escapeCharacter.getValue();
    }

    /**
     * escapeCharacter setter
     */
    public void setEscapeCharacter(String value)
        throws ParmException
    {
        m_escapeCharacter.setValue(value);
    }

    protected void parseEscapeCharacter(String value)
        throws ParmException
    {
        m_escapeCharacter.parse(value);
    }

    public boolean isEscapeCharacterDefaultValue()
    {
        return m_escapeCharacter.isDefaultValue();
    }

    /**
     * @see com.selverix.d2e.parm.ParmHandler#getParmByName
     */
    public Object getParmByName(String name)
    {
        Object rc = null;

        // Returns a local item's string form, which is the unresolved text when present. If no
        // local name matches, or a matched item yields null, rc stays null and the superclass is
        // asked.
        if(name.equalsIgnoreCase("messageServiceInstance")) rc = m_messageServiceInstance.getValueAsString();
        else if(name.equalsIgnoreCase("incomingAckVersion")) rc = m_incomingAckVersion.getValueAsString();
        else if(name.equalsIgnoreCase("segmentSeparator")) rc = m_segmentSeparator.getValueAsString();
        else if(name.equalsIgnoreCase("elementSeparator")) rc = m_elementSeparator.getValueAsString();
        else if(name.equalsIgnoreCase("componentSeparator")) rc = m_componentSeparator.getValueAsString();
        else if(name.equalsIgnoreCase("escapeCharacter")) rc = m_escapeCharacter.getValueAsString();

        if(rc == null)
        {
            // not ours, so delegate up
            rc = super.getParmByName(name);
        }

        return rc;
    }

    public Object getUnresolvedValueByName(String name)
    {
        Object rc = null;

        // Unlike getParmByName, a name that matches no local item returns null here without asking
        // the superclass.
        if(name.equalsIgnoreCase("messageServiceInstance")) rc = m_messageServiceInstance.getUnresolvedValue();
        else if(name.equalsIgnoreCase("incomingAckVersion")) rc = m_incomingAckVersion.getUnresolvedValue();
        else if(name.equalsIgnoreCase("segmentSeparator")) rc = m_segmentSeparator.getUnresolvedValue();
        else if(name.equalsIgnoreCase("elementSeparator")) rc = m_elementSeparator.getUnresolvedValue();
        else if(name.equalsIgnoreCase("componentSeparator")) rc = m_componentSeparator.getUnresolvedValue();
        else if(name.equalsIgnoreCase("escapeCharacter")) rc = m_escapeCharacter.getUnresolvedValue();

        return rc;
    }
    /**
     * A single shared metadata object; getParmInfo returns this same instance for every handler.
     */
    public static final EdiMessageSenderParmInfo PARM_INFO = new EdiMessageSenderParmInfo();

    public IParmInfo getParmInfo()
    {
        return PARM_INFO;
    }

    /**
     * @see com.selverix.d2e.parm.ParmHandler#getParmInfoByName
     */
    public PropertyInfo getParmInfoByName(String name)
    {
        PropertyInfo info = null;

        // Returns the static metadata for a local name, matched case-insensitively; any other name
        // falls through to the superclass.
        if(name.equalsIgnoreCase("messageServiceInstance")) info = PROPERTY_INFO_MessageServiceInstance;
        else if(name.equalsIgnoreCase("incomingAckVersion")) info = PROPERTY_INFO_IncomingAckVersion;
        else if(name.equalsIgnoreCase("segmentSeparator")) info = PROPERTY_INFO_SegmentSeparator;
        else if(name.equalsIgnoreCase("elementSeparator")) info = PROPERTY_INFO_ElementSeparator;
        else if(name.equalsIgnoreCase("componentSeparator")) info = PROPERTY_INFO_ComponentSeparator;
        else if(name.equalsIgnoreCase("escapeCharacter")) info = PROPERTY_INFO_EscapeCharacter;

        if(info == null)
        {
            // not ours, so delegate up
            info = super.getParmInfoByName(name);
        }

        return info;
    }

    public boolean isStandardStyle()
    {
        return true;
    }

    /**
     * @see com.selverix.d2e.parm.ParmHandler#getParmObjectByName
     */
    public ParmHandler getParmObjectByName(String name)
    {
        // This handler owns no nested parm objects, so both lookup and apply go straight to the
        // superclass.
        ParmHandler parmObject = null;

        // no parm objects of our own, so delegate up
        if (parmObject == null)
        {
            parmObject = super.getParmObjectByName(name);
        }

        return parmObject;
    }

    /**
     * @see com.selverix.d2e.parm.ParmHandler#applyParmObjectByName
     */
    public void applyParmObjectByName(String name, ParmHandler parmObject)
        throws ParmException
    {

        // no parm objects of our own, so delegate up
        super.applyParmObjectByName(name, parmObject);
    }

    /**
     * Element name that toWriter uses when no node name is supplied.
     */
    public String getParmDefaultNode()
    {
        return "EdiMessageSender";
    }

    /**
     * null means the handler is not external; isExternal only tests for null.
     */
    private String m_poExternalLocation = null;
    public boolean isExternal()
    {
        return (m_poExternalLocation != null);
    }
    public boolean canBeExternal()
    {
        return true;
    }
    public void setPoExternalLocation(String poExternalLocation)
    {
        // An empty string is stored as null, so setting "" makes isExternal return false.
        if (poExternalLocation == null || poExternalLocation.length() == 0)
        {
            m_poExternalLocation = null;
        }
        else
        {
            m_poExternalLocation = poExternalLocation;
        }
    }
    public String getPoExternalLocation()
    {
        return m_poExternalLocation;
    }

    public void setPoJobVarResolver(JobVarResolver jvr)
    {
        super.setPoJobVarResolver(jvr);
    }
}

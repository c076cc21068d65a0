/*
 * Holds the six settings of an acknowledgement handler, each in its own property item: message
 * service file, incoming acknowledgement version, and the segment, element, component and escape
 * characters. It moves them between process XML, name-based access and reports. Values arrive by
 * name through setParmByName, which routes each one to the matching item's parse. They leave
 * through toWriter, which writes non-default or resolvable values as attributes of one element.
 * Operations handle the six local items first and then hand over to ParmHandler, so inherited
 * properties come after the local ones.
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
 * This object is used to parse the Ack997HandlerParm XML object in the process XML.
 */
public abstract class Ack997HandlerParmHandler extends ParmHandler 
    implements IHasPreferredDefaults
{
    
    /**
     * Trace contexts for individual methods; entry and exit calls bracket the traced bodies, and
     * setParmByName logs the name and value only when level 5 is enabled.
     */
    private static final DebugContext m_dcInit = Debug.getDC("com.selverix.transform.util.edi.parm.Ack997HandlerParmHandler.init");
    private static final DebugContext m_dcSetParmByName = Debug.getDC("com.selverix.transform.util.edi.parm.Ack997HandlerParmHandler.setParmByName");
    private static final DebugContext m_dcWriteXml = Debug.getDC("com.selverix.transform.util.edi.parm.Ack997HandlerParmHandler.writeXml");
    private static final DebugContext m_dcToString = Debug.getDC("com.selverix.transform.util.edi.parm.Ack997HandlerParmHandler.toString");
    private static final DebugContext m_dcClone = Debug.getDC("com.selverix.transform.util.edi.parm.Ack997HandlerParmHandler.clone");

    /**
     * Applied to the writer at the start of every toWriter call, so this element's attributes are
     * laid out on many lines whatever tips the writer held before.
     */
    private static final WritingTips WRITING_TIPS = WritingTips.ATTS_ON_MANY_LINES;
    /**
     * Field initializers have already created the six items when this body runs, so privateInit
     * can reset them; unlike init(), the constructor does not call the parent's init.
     */
    public Ack997HandlerParmHandler () {  
        final boolean usePreferredDefaults = false;
        privateInit(usePreferredDefaults);
    }

    /**
     * Local items are reset to plain defaults first, then the parent's own init runs.
     */
    public void init() {
        m_dcInit.entry();
        final boolean usePreferredDefaults = false;
        privateInit(usePreferredDefaults);
        super.init();
        m_dcInit.exit();
    }

    /**
     * Resets the local items, then asks the parent for the same mode; if the parent throws
     * anything, it falls back to the parent's plain init. With preferred defaults on, the local
     * reset runs again after the parent call, so init(true) runs privateInit(true),
     * super.init(true), privateInit(true) and the local reset is the last one applied.
     */
    public void init(boolean usePreferredDefaults) {
        m_dcInit.entry();
        privateInit(usePreferredDefaults);
        try { super.init(usePreferredDefaults); } catch (Exception e) { super.init(); } 
        if (usePreferredDefaults) {
            privateInit(usePreferredDefaults);
        }
        m_dcInit.exit();
    }

    /**
     * Only items that report preferred-default support are switched to them; the others keep their
     * current values. Any exception from the parent's preferred init is swallowed, so a parent
     * failure does not propagate from here.
     */
    protected void initPreferredDefaults() {
        if (m_messageService.handlesPreferredDefaults()) {
            m_messageService.init(true); 
        }
        if (m_incomingAckVersion.handlesPreferredDefaults()) {
            m_incomingAckVersion.init(true); 
        }
        if (m_segmentSeparator.handlesPreferredDefaults()) {
            m_segmentSeparator.init(true); 
        }
        if (m_elementSeparator.handlesPreferredDefaults()) {
            m_elementSeparator.init(true); 
        }
        if (m_componentSeparator.handlesPreferredDefaults()) {
            m_componentSeparator.init(true); 
        }
        if (m_escapeCharacter.handlesPreferredDefaults()) {
            m_escapeCharacter.init(true); 
        }
        try { super.init(true); }
        catch (Exception e) {  } 
    }

    /**
     * Each item gets init(flag) when it supports preferred defaults and the flagless init
     * otherwise, so the flag has no effect on items without that support.
     */
    private void privateInit(boolean usePreferredDefaults) {
        if (m_messageService.handlesPreferredDefaults()) {
            m_messageService.init(usePreferredDefaults); 
        }
        else {
            m_messageService.init(); 
        }
        if (m_incomingAckVersion.handlesPreferredDefaults()) {
            m_incomingAckVersion.init(usePreferredDefaults); 
        }
        else {
            m_incomingAckVersion.init(); 
        }
        if (m_segmentSeparator.handlesPreferredDefaults()) {
            m_segmentSeparator.init(usePreferredDefaults); 
        }
        else {
            m_segmentSeparator.init(); 
        }
        if (m_elementSeparator.handlesPreferredDefaults()) {
            m_elementSeparator.init(usePreferredDefaults); 
        }
        else {
            m_elementSeparator.init(); 
        }
        if (m_componentSeparator.handlesPreferredDefaults()) {
            m_componentSeparator.init(usePreferredDefaults); 
        }
        else {
            m_componentSeparator.init(); 
        }
        if (m_escapeCharacter.handlesPreferredDefaults()) {
            m_escapeCharacter.init(usePreferredDefaults); 
        }
        else {
            m_escapeCharacter.init(); 
        }
    }


    /**
     * Names are matched ignoring case, so "segmentSeparator" from XML and "SegmentSeparator" reach
     * the same item, and any ParmException comes from that item's parse. Unmatched names go to the
     * parent handler. A null name throws NullPointerException at the first comparison.
     */
    public void setParmByName(String name, String value) throws ParmException
    {
        m_dcSetParmByName.entry();

        if (m_dcSetParmByName.isEnabled(5))
        {
           m_dcSetParmByName.log(5, "name=" + name + " : value=" + value);
        }
        if (name.equalsIgnoreCase("MessageService"))
        { 
            parseMessageService(value);
        } 
        else if (name.equalsIgnoreCase("IncomingAckVersion"))
        { 
            parseIncomingAckVersion(value);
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
        else { super.setParmByName(name,value); }
        m_dcSetParmByName.exit();
    }

    /**
     * A null or empty node name falls back to getParmDefaultNode. For example, toWriter(w, true,
     * null) opens "Ack997Handler" carrying the runtime class name, which for an Ack997HandlerParm
     * instance is that subclass. Attributes are written before child objects, and the element is
     * closed with the same name it was opened with.
     */
    public void toWriter(IParmObjectWriter writer, boolean includeClass, String nodeNameOrNull) throws IOException
    {
        String nodeName;

        if (nodeNameOrNull == null || nodeNameOrNull.length() == 0)
        {
           nodeName = getParmDefaultNode();
        }
        else
        {
           // override default
           nodeName = nodeNameOrNull;
        }
        writer.setWritingTips(WRITING_TIPS);
        if (includeClass)
        {
           writer.startElement(nodeName, this.getClass().getName());
        }
        else
        {
           writer.startElement(nodeName);
        }
        writePrimatives(writer);
        writeObjects(writer);
        writer.endElement(nodeName);
    }

    /**
     * Each attribute is written when the writer wants defaults, when the item is resolvable, or
     * when its value differs from the default. For example, an unset segmentSeparator with a
     * writer not wanting defaults is left out. The unresolved value is written rather than the
     * resolved one. Attribute names start lowercase, and setParmByName matches them ignoring case
     * when the XML is read back.
     */
    protected void writePrimatives(IParmObjectWriter writer) throws IOException
    {
        final boolean wantsDefaults = writer.wantsDefaults();
        if (wantsDefaults || m_messageService.isResolvable() || !isMessageServiceDefaultValue())
        {
            writer.writePrimativeAsAttribute("messageService", m_messageService.getUnresolvedValue());
        }
        if (wantsDefaults || m_incomingAckVersion.isResolvable() || !isIncomingAckVersionDefaultValue())
        {
            writer.writePrimativeAsAttribute("incomingAckVersion", m_incomingAckVersion.getUnresolvedValue());
        }
        if (wantsDefaults || m_segmentSeparator.isResolvable() || !isSegmentSeparatorDefaultValue())
        {
            writer.writePrimativeAsAttribute("segmentSeparator", m_segmentSeparator.getUnresolvedValue());
        }
        if (wantsDefaults || m_elementSeparator.isResolvable() || !isElementSeparatorDefaultValue())
        {
            writer.writePrimativeAsAttribute("elementSeparator", m_elementSeparator.getUnresolvedValue());
        }
        if (wantsDefaults || m_componentSeparator.isResolvable() || !isComponentSeparatorDefaultValue())
        {
            writer.writePrimativeAsAttribute("componentSeparator", m_componentSeparator.getUnresolvedValue());
        }
        if (wantsDefaults || m_escapeCharacter.isResolvable() || !isEscapeCharacterDefaultValue())
        {
            writer.writePrimativeAsAttribute("escapeCharacter", m_escapeCharacter.getUnresolvedValue());
        }
        super.writePrimatives(writer);
    }

    /**
     * No parameter-object children are declared here, so only the parent's objects are written.
     */
    protected void writeObjects(IParmObjectWriter writer) throws IOException
    {
        final boolean writePoClass = false;
        final boolean wantsDefaultObjects = writer.wantsDefaultObjects();
        super.writeObjects(writer);
    }

    /**
     * Stops at the first local property that differs from its default; the parent is consulted
     * only when all six are at default.
     */
    public boolean isDefault() {
        if (!isMessageServiceDefaultValue()) return false;
        if (!isIncomingAckVersionDefaultValue()) return false;
        if (!isSegmentSeparatorDefaultValue()) return false;
        if (!isElementSeparatorDefaultValue()) return false;
        if (!isComponentSeparatorDefaultValue()) return false;
        if (!isEscapeCharacterDefaultValue()) return false;
        return super.isDefault(); 
    }

    /**
     * Any instance of this class or a subclass can match; the six items are compared pairwise,
     * stopping at the first difference, before the parent's comparison decides.
     */
    public boolean equals(Object anotherObject) {
        if (anotherObject == null) return false;
        if (! (anotherObject instanceof Ack997HandlerParmHandler)) return false;
        final Ack997HandlerParmHandler obj = (Ack997HandlerParmHandler)anotherObject;
        if (!m_messageService.equals(obj.m_messageService)) return false;
        if (!m_incomingAckVersion.equals(obj.m_incomingAckVersion)) return false;
        if (!m_segmentSeparator.equals(obj.m_segmentSeparator)) return false;
        if (!m_elementSeparator.equals(obj.m_elementSeparator)) return false;
        if (!m_componentSeparator.equals(obj.m_componentSeparator)) return false;
        if (!m_escapeCharacter.equals(obj.m_escapeCharacter)) return false;
        return super.equals(anotherObject); 
    }

    public String toReportString(int indent) {
       return toReportString(indent, new StringBuffer()).toString();
    }
    /**
     * Appends each item's report text in declaration order, with a line separator between items
     * but none after the last, then lets the parent append its part; the buffer passed in is the
     * one returned.
     */
    public StringBuffer toReportString(int indent, StringBuffer sb) {
        m_dcToString.entry();
        m_messageService.fillReportBuffer(sb,indent);
        sb.append(LINE_SEPARATOR);
        m_incomingAckVersion.fillReportBuffer(sb,indent);
        sb.append(LINE_SEPARATOR);
        m_segmentSeparator.fillReportBuffer(sb,indent);
        sb.append(LINE_SEPARATOR);
        m_elementSeparator.fillReportBuffer(sb,indent);
        sb.append(LINE_SEPARATOR);
        m_componentSeparator.fillReportBuffer(sb,indent);
        sb.append(LINE_SEPARATOR);
        m_escapeCharacter.fillReportBuffer(sb,indent);

        super.toReportString(indent, sb);
        m_dcToString.exit();
        return sb;
    }

    /**
     * The parent clone supplies the copy. Each of the six fields is then reassigned to an item
     * cloned with the new handler passed in, so the copy does not keep this object's item
     * instances.
     */
    public Object clone() throws CloneNotSupportedException
    {
        m_dcClone.entry();
        final  Ack997HandlerParmHandler clone = (Ack997HandlerParmHandler) super.clone();
        clone.m_messageService = (PropertyItemString) this.m_messageService.clone(clone);
        clone.m_incomingAckVersion = (Ack997HandlerParmHandler.PropertyItemEnum_IncomingAckVersion) this.m_incomingAckVersion.clone(clone);
        clone.m_segmentSeparator = (PropertyItemString) this.m_segmentSeparator.clone(clone);
        clone.m_elementSeparator = (PropertyItemString) this.m_elementSeparator.clone(clone);
        clone.m_componentSeparator = (PropertyItemString) this.m_componentSeparator.clone(clone);
        clone.m_escapeCharacter = (PropertyItemString) this.m_escapeCharacter.clone(clone);
        m_dcClone.exit();
        return clone;
    }

    // Property MessageService
    final static PropertyInfoString PROPERTY_INFO_MessageService =
        new PropertyInfoString("MessageService", 0, 
        "", 
        "Specifies a pointer to the configuration file for the message service that " +
        "sent the message for this acknowledgement. This must match the message " +
        "service set in the EDIMessageSender process.",
        StringTypeEnum.FILENAME, "");

    /**
     * Message service file setting; the getter, setter, parser and default test below all go
     * through this one item.
     */
    protected PropertyItemString m_messageService = new PropertyItemString(this, PROPERTY_INFO_MessageService);
    public String getMessageService() {
        return m_messageService.getValue();
    }
    public void setMessageService(String value) throws ParmException {
        m_messageService.setValue(value); 
    }
    /**
     * Entry point from setParmByName for the raw attribute text.
     */
    protected void parseMessageService(String value) throws ParmException {
        m_messageService.parse(value); 
    }
    public boolean isMessageServiceDefaultValue() {
        return m_messageService.isDefaultValue(); 
    }


    // Property IncomingAckVersion
    final static PropertyInfo PROPERTY_INFO_IncomingAckVersion =
        PropertyInfo.newEnum("IncomingAckVersion", 0, 
        new String[] { "C2-9","X12" }, "com.selverix.transform.util.edi.parm.IncomingAckVersionEnum", "X12",
        "Specifies the version of the incoming acknowledgement.", "X12");

    /**
     * Enum-valued item for the acknowledgement version; the allowed strings are "C2-9" and "X12",
     * and X12 is the default.
     */
    protected PropertyItemEnum_IncomingAckVersion m_incomingAckVersion = new PropertyItemEnum_IncomingAckVersion(this, PROPERTY_INFO_IncomingAckVersion);
    /**
     * Keeps the version as an enum constant in m_value and any unresolved text in the parent's
     * m_resolvable. getValue calls resolveAndParse before reading m_value, and parseResolvedString
     * turns text into a constant through IncomingAckVersionEnum.parseString.
     */
    private class PropertyItemEnum_IncomingAckVersion extends PropertyItemPrimitive {
         private  IncomingAckVersionEnum m_value = IncomingAckVersionEnum.X12;
         PropertyItemEnum_IncomingAckVersion ( ParmHandler handler, PropertyInfo info )
            { super( handler, info ); }
         /**
          * Clears any unresolved text and returns to X12.
          */
         public void init() {
            super.m_resolvable = null;
            m_value = IncomingAckVersionEnum.X12;
         }
         /**
          * Both modes give X12, so the flag does not change the outcome.
          */
         public void init(boolean usePreferredDefaults) {
            super.m_resolvable = null;
            if (usePreferredDefaults) {
                m_value = IncomingAckVersionEnum.X12;
            }
            else {
                m_value = IncomingAckVersionEnum.X12;
            }
         }
         /**
          * Goes through getValue, so pending unresolved text is handled before the comparison with
          * X12.
          */
         public boolean isDefault() {
             return (getValue() == IncomingAckVersionEnum.X12);
         }
         protected void parseResolvedString(String value) throws ParmException {
             m_value = IncomingAckVersionEnum.parseString(value);
         }
         public IncomingAckVersionEnum getValue() {
             resolveAndParse();
             return m_value;
         }
         /**
          * Prefers the unresolved text when present, so that text is reported as it stands rather
          * than resolved.
          */
         public String getValueAsString() {
             final String rc;
             if (super.m_resolvable != null) {
                 rc = super.m_resolvable.toString(); 
             }
             else {
                 rc = m_value.toString(); 
             }
             return rc;
         }
         /**
          * Setting a constant discards any unresolved text, so later reads return this value.
          */
         public void setValue(IncomingAckVersionEnum value) {
             super.m_resolvable = null;
             m_value = value;
         }
        /**
         * Two items match when both resolve to the same constant; an argument of another type,
         * including null, gives false.
         */
        public boolean equals(Object o) {
             boolean rc = false;
             if (o instanceof PropertyItemEnum_IncomingAckVersion) {
                 PropertyItemEnum_IncomingAckVersion item = (PropertyItemEnum_IncomingAckVersion)o;
                 rc = (item.getValue() == getValue()) ||
                      (m_value.equals(item.m_value.toString()));
             }
             return rc;
         }
     }



    /**
     * Returns the resolved constant, X12 unless it has been set or parsed otherwise.
     */
    public IncomingAckVersionEnum getIncomingAckVersion() {
        return m_incomingAckVersion.getValue();
    }
    public void setIncomingAckVersion(IncomingAckVersionEnum value) throws ParmException {
        m_incomingAckVersion.setValue(value); 
    }
    protected void parseIncomingAckVersion(String value) throws ParmException {
        m_incomingAckVersion.parse(value); 
    }
    public boolean isIncomingAckVersionDefaultValue() {
        return m_incomingAckVersion.isDefault(); 
    }


    // Property SegmentSeparator
    final static PropertyInfoString PROPERTY_INFO_SegmentSeparator =
        new PropertyInfoString("SegmentSeparator", 0, 
        "", 
        "Specifies the character used for separating segments.",
        StringTypeEnum.ANY, "");

    /**
     * The separator and escape items share one pattern: free-form text, empty by default, with the
     * getter, setter, parser and default check delegating to the item.
     */
    protected PropertyItemString m_segmentSeparator = new PropertyItemString(this, PROPERTY_INFO_SegmentSeparator);
    public String getSegmentSeparator() {
        return m_segmentSeparator.getValue();
    }
    public void setSegmentSeparator(String value) throws ParmException {
        m_segmentSeparator.setValue(value); 
    }
    protected void parseSegmentSeparator(String value) throws ParmException {
        m_segmentSeparator.parse(value); 
    }
    public boolean isSegmentSeparatorDefaultValue() {
        return m_segmentSeparator.isDefaultValue(); 
    }


    // Property ElementSeparator
    final static PropertyInfoString PROPERTY_INFO_ElementSeparator =
        new PropertyInfoString("ElementSeparator", 0, 
        "", 
        "Specifies the character used for separating elements.",
        StringTypeEnum.ANY, "");

    /**
     * Element separator item, same pattern as the segment separator.
     */
    protected PropertyItemString m_elementSeparator = new PropertyItemString(this, PROPERTY_INFO_ElementSeparator);
    public String getElementSeparator() {
        return m_elementSeparator.getValue();
    }
    public void setElementSeparator(String value) throws ParmException {
        m_elementSeparator.setValue(value); 
    }
    protected void parseElementSeparator(String value) throws ParmException {
        m_elementSeparator.parse(value); 
    }
    public boolean isElementSeparatorDefaultValue() {
        return m_elementSeparator.isDefaultValue(); 
    }


    // Property ComponentSeparator
    final static PropertyInfoString PROPERTY_INFO_ComponentSeparator =
        new PropertyInfoString("ComponentSeparator", 0, 
        "", 
        "Specifies the character used for separating components.",
        StringTypeEnum.ANY, "");

    /**
     * Component separator item, same pattern as the segment separator.
     */
    protected PropertyItemString m_componentSeparator = new PropertyItemString(this, PROPERTY_INFO_ComponentSeparator);
    public String getComponentSeparator() {
        return m_componentSeparator.getValue();
    }
    public void setComponentSeparator(String value) throws ParmException {
        m_componentSeparator.setValue(value); 
    }
    protected void parseComponentSeparator(String value) throws ParmException {
        m_componentSeparator.parse(value); 
    }
    public boolean isComponentSeparatorDefaultValue() {
        return m_componentSeparator.isDefaultValue(); 
    }


    // Property EscapeCharacter
    final static PropertyInfoString PROPERTY_INFO_EscapeCharacter =
        new PropertyInfoString("EscapeCharacter", 0, 
        "", 
        "Specifies the escape character.",
        StringTypeEnum.ANY, "");

    /**
     * Escape character item, same pattern as the segment separator.
     */
    protected PropertyItemString m_escapeCharacter = new PropertyItemString(this, PROPERTY_INFO_EscapeCharacter);
    public String getEscapeCharacter() {
        return m_escapeCharacter.getValue();
    }
    public void setEscapeCharacter(String value) throws ParmException {
        m_escapeCharacter.setValue(value); 
    }
    protected void parseEscapeCharacter(String value) throws ParmException {
        m_escapeCharacter.parse(value); 
    }
    public boolean isEscapeCharacterDefaultValue() {
        return m_escapeCharacter.isDefaultValue(); 
    }


    /**
     * getParmByName(String name) : Object
     * 
     * Returns the value of a primitive parameter as a string; 
     * names not handled here are passed to the parent handler.
     *
     * @param name String containing the name of the parameter.
     *
     * @return Object containing the value of the parameter or null if 
     * the parameter does not exist in the parm data or the parameter
     * type is not supported by this method.
     */
    public Object getParmByName(String name)
    {
        // Returns each item's value in string form, which for an item holding unresolved text is
        // that text.
        Object rc = null;
        if (name.equalsIgnoreCase("messageService")) {
            rc = m_messageService.getValueAsString();
        }
        else if (name.equalsIgnoreCase("incomingAckVersion")) {
            rc = m_incomingAckVersion.getValueAsString();
        }
        else if (name.equalsIgnoreCase("segmentSeparator")) {
            rc = m_segmentSeparator.getValueAsString();
        }
        else if (name.equalsIgnoreCase("elementSeparator")) {
            rc = m_elementSeparator.getValueAsString();
        }
        else if (name.equalsIgnoreCase("componentSeparator")) {
            rc = m_componentSeparator.getValueAsString();
        }
        else if (name.equalsIgnoreCase("escapeCharacter")) {
            rc = m_escapeCharacter.getValueAsString();
        }
        // This check also sends a listed name to the parent when its item's string form is null,
        // not only names outside the six.
        if (rc == null) { 
            rc = super.getParmByName(name);
        }
        return rc;
    }
    /**
     * getUnresolvedValueByName(String name) : Object
     * 
     * Returns the unresolved primitive value.  
     * Only immediate child primitive values can be 
     * requested.  No containment hierachies are being 
     * searched.
     *
     * @param name String containing the name of the parameter.
     *
     * @return Object containing the unresolved value is primitive
     * or null if not found.
     */
    public Object getUnresolvedValueByName(String name)
    {
        // Unlike getParmByName, there is no parent fallback: any name other than the six gives
        // null.
        Object rc = null;
        if (name.equalsIgnoreCase("messageService")) {
            rc = m_messageService.getUnresolvedValue();
        }
        else if (name.equalsIgnoreCase("incomingAckVersion")) {
            rc = m_incomingAckVersion.getUnresolvedValue();
        }
        else if (name.equalsIgnoreCase("segmentSeparator")) {
            rc = m_segmentSeparator.getUnresolvedValue();
        }
        else if (name.equalsIgnoreCase("elementSeparator")) {
            rc = m_elementSeparator.getUnresolvedValue();
        }
        else if (name.equalsIgnoreCase("componentSeparator")) {
            rc = m_componentSeparator.getUnresolvedValue();
        }
        else if (name.equalsIgnoreCase("escapeCharacter")) {
            rc = m_escapeCharacter.getUnresolvedValue();
        }
        return rc;
    }

    /**
     * Single shared descriptor returned by getParmInfo; it lists the same six PropertyInfo
     * constants the items are built from.
     */
    public final static Ack997HandlerParmInfo PARM_INFO = new Ack997HandlerParmInfo();

    public IParmInfo getParmInfo() { return PARM_INFO; }

     // Given the name of a property, find it.  
    public PropertyInfo getParmInfoByName(String name) {
        // Looks up the static descriptor by name ignoring case, and falls back to the parent for
        // any other name.
        PropertyInfo info = null;
        if (name.equalsIgnoreCase("messageService")) {
            info = PROPERTY_INFO_MessageService;
        }
        else if (name.equalsIgnoreCase("incomingAckVersion")) {
            info = PROPERTY_INFO_IncomingAckVersion;
        }
        else if (name.equalsIgnoreCase("segmentSeparator")) {
            info = PROPERTY_INFO_SegmentSeparator;
        }
        else if (name.equalsIgnoreCase("elementSeparator")) {
            info = PROPERTY_INFO_ElementSeparator;
        }
        else if (name.equalsIgnoreCase("componentSeparator")) {
            info = PROPERTY_INFO_ComponentSeparator;
        }
        else if (name.equalsIgnoreCase("escapeCharacter")) {
            info = PROPERTY_INFO_EscapeCharacter;
        }
        if (info == null) {
            info = super.getParmInfoByName(name);
        }
        return info;
    }


    /**
    *
    * isStandardStyle
    * Always true for this parameter object.
    */
    public boolean isStandardStyle() { return true; }


    public ParmHandler getParmObjectByName(String name) {
        // No local parameter objects exist, so the lookup always goes to the parent.
        ParmHandler parmObject = null;
        if (parmObject == null) {
            parmObject = super.getParmObjectByName(name); 
        }
        return parmObject;
    }
    public void applyParmObjectByName(String name, ParmHandler parmObject) throws ParmException {
        super.applyParmObjectByName(name, parmObject); 
    }

    /**
     * Element name used by toWriter when the caller gives no node name.
     */
    public String getParmDefaultNode() {
        return "Ack997Handler";

    }
    /**
     * POExternalLocation is the location of the parameter object; 
     * null when the parameter object is not external.
     */
    private String m_poExternalLocation = null;
    //accessors
    public boolean isExternal() 
    { return m_poExternalLocation != null; }

    public boolean canBeExternal() 
    { return true; }

    /**
     * Empty text is stored as null, so setPoExternalLocation("") makes isExternal return false,
     * the same as passing null.
     */
    public void setPoExternalLocation(String poExternalLocation) {
      if ( ((poExternalLocation == null) || (poExternalLocation.length() == 0)) )
        m_poExternalLocation = null;
      else
        m_poExternalLocation = poExternalLocation;
    }

    public String getPoExternalLocation() 
    { return m_poExternalLocation; }

    /**
     * POJobVarResolver is the JobVarResolver used when processing this 
     * parameter object.
     */
    public void setPoJobVarResolver(JobVarResolver poJobVarResolver) 
    { super.setPoJobVarResolver(poJobVarResolver); }
}

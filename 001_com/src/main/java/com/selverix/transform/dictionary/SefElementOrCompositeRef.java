package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.EDIOutputException;
import com.selverix.transform.kernel.output.EDIOutputHandler;
import com.selverix.transform.parser.EDIInputElement;
import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.template.Template;
import com.selverix.transform.util.EDIToolkit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/** Understands how to handle an indivdual EDI element or composite element.  An element or composite element
 * is found within a segment definition.
 */
class SefElementOrCompositeRef  {

    /** The SEF file associated with this element or composite. */
    SefFile m_sefFile;

    /** The segment or composite which contains this element or composite. */
    SefSegmentOrComposite m_segmentOrComposite;

    /** The xml element name. */
    String m_xmlTag;

    /** The code of the element, or the title of the composite. */
    String	m_tag;

    /** The location-specific user requirement flag for this element or composite. */
    char	m_userReq;

    /** The location-specific dictionary requirement flag for this element or composite. */
    char	m_dicReq;

    /** The minimum length of the element value, or 0 if this is not for an element
     * or if the SEF element defaults will be used. */
    int     m_min;

    /** The maximum length of the element value, or -1 if this is not for an element
     * or if the SEF element defaults will be used. */
    int     m_max;

    /** The ordinal position of this reference within the segment or composite. */
    int     m_ordinal;

    /** The number of times this reference can be repeated at this location, or one if it is
     * not allowed to be repeated. */
    int		m_repeatCount;

    /** list of mask records, or null if none present.  If present, there is one entry per mapping
     * implementation guide.  A null entry means that the default values are to be used for the
     * reference in that implementation guide. */
    List    m_masks;

    /** create a new element or composite reference.
     * @param sefFile Tthe containing SEF file.
     * @param segmentOrComposite The segment or composite in which this reference occurs.
     * @param tag The element or composite code associated with this reference.
     * @param uReq The user requirement character for this location.
     * @param dReq The dictionary requirement character for this location.
     * @param min The location-specific minimum length, or zero if not applicable or the default is to be used.
     * @param max The location-specific maximum length, or -1 if not applicable or the default is to be used.
     * @param ordinal The ordinal position of the reference within the segment or composite.
     * @param repeatCount The number of times this reference may be repeated at this location.
     */
    SefElementOrCompositeRef(SefFile sefFile, SefSegmentOrComposite segmentOrComposite,
			     String tag, char uReq, char dReq, int min, int max, int ordinal,
                 int repeatCount) {
        // Nothing here sets m_xmlTag or m_masks; both start as null until assigned later, and
        // getXmlStructure and the parse methods use m_xmlTag as the element or attribute name.
        m_sefFile = sefFile;
        m_segmentOrComposite = segmentOrComposite;
		m_tag     = tag;
		m_userReq = uReq;
        m_dicReq  = dReq;
        m_min     = min;
        m_max     = max;
        m_ordinal = ordinal;
        m_repeatCount = repeatCount;
    }

    /** Copy constructor.
     * @param copyFrom The other reference, from which all values are copied.
     */
    SefElementOrCompositeRef(SefElementOrCompositeRef copyFrom) {
        // The copy takes every constructor field, but m_xmlTag and m_masks are not copied and
        // start as null in the new reference.
        m_sefFile = copyFrom.m_sefFile;
        m_segmentOrComposite = copyFrom.m_segmentOrComposite;
		m_tag     = copyFrom.m_tag;
		m_userReq = copyFrom.m_userReq;
        m_dicReq  = copyFrom.m_dicReq;
        m_min     = copyFrom.m_min;
        m_max     = copyFrom.m_max;
        m_ordinal = copyFrom.m_ordinal;
        m_repeatCount = copyFrom.m_repeatCount;
    }

    /**
     * Mark the referenced composite or element as being used.
     */
    void markReferences() {
        // A tag is looked up independently in both the composite and element sections, so a tag
        // present in both marks both.
        SefSegmentOrComposite composite = getComposite();
		if (composite != null) {
            composite.markReferences();
		}
        SefElement element = getElement();
		if (element != null) {
            element.markReferences();
		}
    }

    /** Add a new SefElementOrCompositeRef mask record for a given mapping
     * implementation guide.
     * @param mask The mask record.
     * @param index The subscript in the mask record list for which this mask applies.
     */
    void addMask(SefMask mask, int index) {
        // The list is created lazily, so m_masks stays null for references with no mask records.
        if (m_masks == null) {
            m_masks = new ArrayList();
        }
        // Gaps before index are padded with null entries, which getMask reports as "use defaults".
        // For example, addMask(m, 2) on an empty list gives [null, null, m]. Inserting at an index
        // below the current size shifts later entries up rather than replacing one.
        for (int n = m_masks.size(); n < index; n++) {
            m_masks.add(n, null);
        }
        m_masks.add(index, mask);
    }

    /** Given a subscript, return the corresponding mask record.
     * @param index The 1-relative subscript, or 0 for the default mask.
     * @return The mask record, or null if the default mask is to be used.
     */
    private SefMask getMask(int index) {
        SefMask mask = null;
        // The subscript here is 1-relative while addMask stores 0-relative, so getMask(3) reads
        // entry 2. Zero, negative or out-of-range subscripts, and null entries, all return null.
        if (index > 0) {
            if (m_masks != null && index-1 < m_masks.size()) {
                mask = (SefMask)m_masks.get(index-1);
            }
        }
        return mask;
    }

    public String toString() {
        return toString("");
    }

    /* Return a String representation of this reference in the form
     * "[userReq tag@ordinal;min:max,dicReq,repeatCount]", followed by any mask records.
     * @param tab A tab setting to apply before the output.
     * @return A String representation of this reference.
     */
    String toString(String tab) {
        StringBuffer	sb = new StringBuffer();

        sb.append
            (tab+"["+(m_userReq==0x0000?"":""+m_userReq)+
             m_tag+"@"+
             m_ordinal+";"+
             m_min+":"+m_max+","+
             m_dicReq+","+
             m_repeatCount+"]");
        // Every mask slot adds ", " even when its entry is null, so the position of each
        // implementation guide stays visible in the output.
        int size = m_masks != null ? m_masks.size() : 0;
        if (size > 0) {
            for (int n = 0; n < size; n++) {
                sb.append(", ");
                SefMask mask = (SefMask)m_masks.get(n);
                if (mask != null) {
                    sb.append(mask.toString());
                }
            }
        }
        return sb.toString();
    }

    /** Return true if this element or composite is used.
     * @return True if this element or composite is used.
     */
    boolean isUsed() {
        // Only '.' marks a reference unused; '\0' and any other flag count as used.
        return(m_userReq != '.');
    }
    
    /** Return the composite associated with this reference, from the parent SEF file.
     * @return The composite associated with this reference, or null if the reference is to an element.
     */
    SefSegmentOrComposite getComposite() {
        // Returns null when m_tag is not in the composite section, which is how an element
        // reference is told apart.
        return (SefSegmentOrComposite)m_sefFile.m_comsSection.get(m_tag);
    }

    /** Return the element associated with this reference, from the parent SEF file.
     * @return The element associated with this reference, or null if the reference is to a composite.
     */
    SefElement getElement() {
        return (SefElement)m_sefFile.m_elmsSection.get(m_tag);
    }

    /** Get the locations value to put into validation lookups, given a segment reference.
     * The resulting locations will be in one of three forms:
     * <br>&nbsp;&nbsp;&nbsp; {msgName}/{segNo}///{eleNo}
     * <br>&nbsp;&nbsp;&nbsp; //{segID}//{eleNo}
     * <br>&nbsp;&nbsp;&nbsp; ///{tag}/
     * @param segmentRef The segment on which the element or composite exists.
     * @return An array of three locations.
     */
    String[] getLocations(SefSegmentRef segmentRef) {
        // For example, message "ORD", segment ordinal 3 named "ABC", element ordinal 2 and tag
        // "E1" give "ORD/3///2", "//ABC//2" and "///E1/". The order runs from most specific to
        // least, and the lookups in validateElement stop at the first match.
        return new String[] {segmentRef.m_message.m_name+"/"+segmentRef.m_ordinal   +"///"+
                             m_ordinal,
                             "//"+m_segmentOrComposite.m_name+"//"+m_ordinal,
                             "///"+m_tag+"/"};
    }

    /** Get the locations value to put into validation lookups, given a segment reference.
     * The resulting locations will be in one of three forms:
     * <br>&nbsp;&nbsp;&nbsp; {msgName}/{segNo}///{eleNo}-{subNo}
     * <br>&nbsp;&nbsp;&nbsp; //{segID}//{eleNo}-{subNo}
     * <br>&nbsp;&nbsp;&nbsp; ///{compositeTag}/{subNo}
     * @param segmentRef The segment on which the element or composite exists.
     * @param compositeRef The reference to the parent composite, or null if this reference
     * is directly on the segment.
     * @return An array of three locations.
     */
    String[] getLocations(SefSegmentRef segmentRef, SefElementOrCompositeRef compositeRef) {
        if (compositeRef == null) {
            return getLocations(segmentRef);
        } else {
            // For example, composite ordinal 4 with tag "C1" on segment "ABC", and this reference
            // at ordinal 2, give "ORD/3///4-2", "//ABC//4-2" and "///C1/2". The segment name comes
            // from the composite reference's container, not from this reference's.
            return new String[] {segmentRef.m_message.m_name+"/"+segmentRef.m_ordinal   +"///"+
                                 compositeRef.m_ordinal+
                                 "-"+
                                 m_ordinal,
                                 "//"+compositeRef.m_segmentOrComposite.m_name+"//"+compositeRef.m_ordinal+
                                 "-"+
                                 m_ordinal,
                                 "///"+compositeRef.m_tag+"/"+
                                 m_ordinal};
        }
    }

    /**
     * Create and return a new XML structure (document) Element representing this
     * EDI Element or Composite.
     * @param segmentRef The segment reference on whose data this element or composite lives.
     * @param mask The implementation guide mask, or zero for no mask to be applied.
     * @return An XML Element containing the entire structure of this EDI element or composite.
     */
    Element getXmlStructure(SefSegmentRef segmentRef, int mask) {
        Element		ele  = null;
        Element		comp = null;
        SefMask sefMask = getMask(mask);
        // With no mask this reference's own flag decides. With a mask subscript but no mask record
        // for it, the reference is treated as unused and null is returned.
        boolean isUsed = mask == 0 ? isUsed() : sefMask == null ? false : sefMask.isUsed();
        if (!isUsed) {
            return ele;
        }

        // Element lookup is tried first, so a tag that is defined both as an element and as a
        // composite is rendered as an element.
        SefElement element = getElement();
        if (element != null) {
            String usage = sefMask == null ? getUsageForElement() : sefMask.getUsageForElement();
            ele = new Element(m_xmlTag);
            ele.setAttribute("label", EDIToolkit.getLabel(m_tag, "Element"), Template.selverixTemplateNS);
            ele.addContent("Element: "+m_tag+", Ordinal: "+
                           SefFile.ordinalNumber(m_ordinal)+element.getUsage()+usage);
        } else {
            SefSegmentOrComposite composite = getComposite();
            if (composite != null) {
                String usage = sefMask == null ? getUsageForComposite() : sefMask.getUsageForComposite();
                if (sefMask != null) {
                    // Children of the composite are rendered with the mask record's own subscript.
                    // The mandatory check below uses this reference's own mask record.
                    mask = sefMask.m_mask;
                }
                comp = new Element(m_xmlTag);
                comp = composite.getXmlStructure(segmentRef, this, mask, comp);
                // The composite may produce no structure; ele then stays null and no label,
                // content or required attribute is added.
                if (comp != null) {
                    ele = comp;
                    ele.setAttribute("label", EDIToolkit.getLabel(m_tag, "Composite"), Template.selverixTemplateNS);
                    ele.addContent("Composite: "+m_tag+
                                   ", Ordinal: "+SefFile.ordinalNumber(m_ordinal)+usage+composite.getUsage());
                }
            }
        }

        // Mark required (mandatory) elements.
        if (ele != null && (sefMask == null ? isMandatory(mask) : sefMask.isMandatory())) {
            ele.setAttribute("required", "Mandatory", Template.selverixTemplateNS);
        }
        return ele;
    }

    /** Return true if this element or composite is mandatory, for the given implementation guide mask. */
    boolean isMandatory(int mask) {
        SefMask sefMask = getMask(mask);
        // Without a mask record, the requirement comes from the location's user and dictionary
        // flags.
        return(sefMask == null ? SefSegmentRef.isMandatory(m_userReq, m_dicReq) : sefMask.isMandatory());
    }

    /** Return a new XML Attribute (document) object containing the entire structure of this Element,
     * if it is actually an element (otherwise returns null).
     * @param segmentRef The segment reference on whose data this element lives.
     * @param compositeRef The composite reference on whose data this element lives, or null if
     * the element is referenced directly from the segment.
     * @return An XML Attribute containing the entire structure of this Element, or null if
     * this is a reference to a composite.
     **/
    Attribute getXmlStructureAsAttribute(SefSegmentRef segmentRef, SefElementOrCompositeRef compositeRef, int mask) {
        Attribute	atr = null;
        SefMask sefMask = getMask(mask);
        // Same usage rule as getXmlStructure: a mask subscript with no record means unused and
        // yields null.
        boolean isUsed = mask == 0 ? isUsed() : sefMask == null ? false : sefMask.isUsed();
        if (!isUsed) {
            return atr;
        }

        SefElement element = getElement();
        if (element != null) {
            String usage = sefMask == null ? getUsageForElement() : sefMask.getUsageForElement();
            atr = new Attribute(m_xmlTag, "Subelement: "+m_tag+
                                ", Ordinal: "+SefFile.ordinalNumber(m_ordinal)+
                                element.getUsage()+usage);
        }
        // Returns null for composite references, so a composite nested inside a composite produces
        // no attribute.
        return atr;
    }

    /** Parse an input stream against this parsed reference.  This handles both
     * elements and composites.
     * @param segmentRef The current segment.
     * @param mask The mask record set, or zero to use the default mask.
     * @param parser The parser in use.
     * @param segmentIndex The 0-relative index of the element.
     * @param elements The list of elements on the parsed segment.
     * @param eleCount The number of elements in the array, or the index of the last element.
     * @param currentElement The index of the current element within the array.  This may
     * not be the same as segmentIndex, files which designate elements in position with
     * non-existing, blank, entries.
     * @exception SefValidationError Given a validation error.
     * @exception IOException Given any serious parsing error problem.
     */
    void parseInput(SefSegmentRef segmentRef, int mask, EDIParser parser, int segmentIndex, List elements, int eleCount, int currentElement)
        throws SefValidationError, SAXException, IOException {
        SefAcknowledgement sefAck = parser.m_sefAck;
        SefMask sefMask = getMask(mask);
        Map objvars = parser.getSefObjVars();
        // A mask subscript with no record yields {0,1,0,0}, that is "not used". Any value present
        // then logs error 10, and a missing value logs nothing.
        int[] req = mask == 0 ? getReq(segmentRef, null, (Map)objvars) : sefMask == null ? new int[] {0,1,0,0} :
            sefMask.getReq(segmentRef, null, objvars);
        int min = sefMask == null ? getMin() : sefMask.getMin();
        int max = sefMask == null ? getMax() : sefMask.getMax();
        SefElement element = getElement();
        String []	ele = EDIParser.getElement(elements, eleCount, currentElement);
        // For a stand-alone element, the error position is the element index with subIndex 0.
        // Inside a composite it is the composite's position with a 1-relative component number.
        // For example, segmentIndex 3 and currentElement 1 give index 3 and subIndex 2.
        int index = segmentIndex == 0 ? currentElement : segmentIndex;
        int subIndex = segmentIndex == 0 ? 0 : currentElement + 1;
        // An empty value logs a missing-element error only when the element is flagged must-use.
        // It returns before the unused-data check, so empty values never raise error 10.
        if (ele[2].length() == 0) {
            if (sefAck != null && req[0] > 0) {
                char dicReq = m_dicReq;
                // A zero mask dictionary flag means the mask does not override it. Any flag other
                // than 'M' is reported as a missing conditional.
                if (sefMask != null && sefMask.m_dicReq != 0) {
                    // if there's an mask dic-value, use it rather
                    // than the original dic-value.
                    dicReq = sefMask.m_dicReq;
                }
                // 1: missing mandatory, 2: missing conditional
                sefAck.logElementError(dicReq == 'M' ? 1 : 2,
                                     ele[0], ele[1], null, index, subIndex, "");
            }
            return;
        } else if (element != null) {
            parser.startElement(m_xmlTag, null);
            if (sefAck != null) {
                // Validation runs after the start tag is emitted, so errors are logged before the
                // element's text is written.
                validateElement(ele, element, segmentRef, null, parser, min, max, segmentIndex, currentElement);
            }
            parser.characters(ele[2]);
            parser.endElement(m_xmlTag);
        } else {
            SefSegmentOrComposite composite = getComposite();
            if (composite != null) {
                // The raw input element is split on the component separator, and the children are
                // parsed from subscript 0.
                List      subelements = EDIToolkit.chopElement((EDIInputElement)elements.get(currentElement), parser.getComponentSeparator());
                List attributes = composite.parseInput(segmentRef, this, sefMask == null ? mask : sefMask.m_mask, parser, currentElement, subelements, 0);
                String		compName = m_xmlTag;
                // A composite is emitted as an empty element whose components arrive as
                // attributes.
                parser.startElement(compName, attributes);
                parser.endElement(compName);
            }
        }

        // 10: uses unused data
        if (sefAck != null && req[1] == 1) {
            sefAck.logElementError
                (10,
                 ele[0], ele[1],
                 null,
                 index,
                 subIndex, ele[2]);
        }
    }

    /** Parse an input stream against this parsed reference.  This is called for
     * elements within a composite, which are reported as attributes.
     * @param segmentRef The current segment.
     * @param parent The parent parsed composite.
     * @param mask The mask record set, or zero to use the default mask.
     * @param parser The parser in use.
     * @param segmentIndex The 0-relative index of the element.
     * @param elements The list of elements.  May be a list of simple string
     * elements or EDIInputElement (with component elements) elements.
     * @param currentElement The index of the current element within the array.
     * @return A two-element String array containing the attribute name and its value, or
     * null if the element is missing or is not an element.
     * @exception SefValidationError Given a validation error.
     * @exception IOException Given any serious parsing error problem.
     */
    String[] parseInput(SefSegmentRef segmentRef, SefElementOrCompositeRef parent, int mask, EDIParser parser,
                        int segmentIndex, List elements, int eleCount, int currentElement)
        throws SefValidationError, SAXException, IOException {
        String[] ret = null;
        SefAcknowledgement sefAck = parser.m_sefAck;
        SefMask sefMask = getMask(mask);
        Map objvars = parser.getSefObjVars();
        int[] req = mask == 0 ? getReq(segmentRef, parent, (Map)objvars) : sefMask == null ? new int[] {0,1,0,0} :
            sefMask.getReq(segmentRef, parent, objvars);
        int min = sefMask == null ? getMin() : sefMask.getMin();
        int max = sefMask == null ? getMax() : sefMask.getMax();
        // Same position scheme as the segment-level parseInput: composite position plus a
        // 1-relative component number.
        int index = segmentIndex == 0 ? currentElement : segmentIndex;
        int subIndex = segmentIndex == 0 ? 0 : currentElement + 1;
        String []	ele = EDIParser.getElement(elements, eleCount, currentElement);
        if (ele[2].length() == 0) {
            if (sefAck != null && req[0] > 0) {
                char dicReq = m_dicReq;
                if (sefMask != null && sefMask.m_dicReq != 0) {
                    // if there's an mask dic-value, use it rather
                    // than the original dic-value.
                    dicReq = sefMask.m_dicReq;
                }
                // 1: missing mandatory, 2: missing conditional
                sefAck.logElementError(dicReq == 'M' ? 1 : 2,
                                     ele[0], ele[1], null, index, subIndex, "");
            }
            return ret;
        }
        // 10: uses unused data
        if (sefAck != null && req[1] == 1) {
            sefAck.logElementError
                (10,
                 ele[0], ele[1],
                 null,
                 index,
                 subIndex, ele[2]);
        }
        SefElement element = getElement();
        if (element != null) {
            if (sefAck != null) {
                validateElement(ele, element, segmentRef, parent, parser, min, max, segmentIndex, currentElement);
            }
            // Only element references return a name/value pair; a composite reference returns null
            // after its requirement checks.
            ret = new String[] {m_xmlTag, ele[2]};
        }
        return ret;
    }

    /** Parse a document against this parsed reference.  This handles child
     * elements and composites.
     * @param handler The handler in use.
     * @param parent The parent node.
     * @param mask The mask record set, or zero to use the default mask.
     * @returns The parsed result.
     * @exception EDIOutputException Thrown given any problem with the output stream.
     */
    String parseOutput(EDIOutputHandler handler, Node parent, int mask) throws EDIOutputException {
        SefMask sefMask = getMask(mask);
        Node node = EDIToolkit.getChild(parent, m_xmlTag);
        String ret = "";
        if (node != null) {
            SefElement element = getElement();
            if (element != null) {
                String value = SefFile.getNodeValue(node);
                // Values starting with U+00A7 are handed to handler.getCount together with the
                // effective minimum length instead of being escaped.
                if (value.startsWith("\u00a7")) {
                    int min = sefMask == null ? getMin() : sefMask.getMin();
                    ret = handler.getCount(value, min);
                } else {
                    // Element text is escaped with false and attribute text with true. Changing
                    // either flag changes how the handler escapes that kind of value.
                    ret = handler.escape(value, false);
                }
            } else {
                SefSegmentOrComposite composite = getComposite();
                if (composite != null) {
                    // The composite's children are written with the mask record's own subscript,
                    // as in getXmlStructure.
                    ret = composite.parseOutput(handler, node, sefMask == null ? mask : sefMask.m_mask);
                }
            }
        }
        // An absent child node yields an empty string, not null.
        return ret;
    }

    /** Parse a document against this parsed reference.  This handles attributes.
     * @param handler The handler in use.
     * @param parent The parent node.
     * @returns The parsed result.
     * @exception EDIOutputException Thrown given any problem with the output stream.
     */
    String parseOutput(EDIOutputHandler handler, Node parent) throws EDIOutputException {
        Node node = EDIToolkit.getAttribute(parent, m_xmlTag);
        String ret = "";
        if (node != null) {
            SefElement element = getElement();
            if (element != null) {
                String value = node.getNodeValue();
                // A null attribute value is escaped as an empty string.
                if (value == null) {
                    value = "";
                }
                ret = handler.escape(value, true);
            }
        }
        return ret;
    }

    /** Validate an element.
     * @param ele The array of element information that this validation processing
     * will make use of.
     * @param element The matching Element entity on this object.
     * @param segmentRef The reference onto the current segment.
     * @param composite The parent's composite element reference, or null if this element
     * is not a child of a composite element.
     * @param parser The EDIParser that is driving all of this activity.
     * @param minimum The minimum element size.
     * @param maximum The maximum element size.
     * @param segmentIndex The subscript position of the (possibly composite) element,
     * or 0 if this is a stand-alone element.
     * @param subIndex The subscript position of this element.  If segmentIndex is
     * zero, this is the subscript position of the element.  Otherwise, it
     * is the subscript of the element within the parent composite.
     * @exception IOException Given any problem reading the input.
     */
    private void validateElement(String[] ele, SefElement element, SefSegmentRef segmentRef,
                                 SefElementOrCompositeRef composite, EDIParser parser,
                                 int minimum, int maximum, int segmentIndex, int subIndex)
        throws IOException {
        // Callers only invoke this when parser.m_sefAck is non-null; sefAck is dereferenced below
        // without a check.
        int errorIndex = segmentIndex == 0 ? subIndex : segmentIndex;
        int errorSubIndex = segmentIndex == 0 ? 0 : subIndex + 1;
        SefAcknowledgement sefAck = parser.m_sefAck;
        String[] locations = getLocations(segmentRef, composite);
        int llength = locations.length;
        // Checks 4, 5 and 6 get the limit or type appended to the message; other nonzero codes log
        // the bare value.
        int error = element.checkValue(ele[2], parser.getDecimalNotation(), minimum, maximum);
        if (error != 0) {
            String msg = ele[2];
            switch (error) {
            case 4 :
                msg += ", min="+minimum;
                break;
            case 5 :
                msg += ", max="+maximum;
                break;
            case 6 :
                msg += ", type="+element.getType();
                break;
            }
            sefAck.logElementError(error, ele[0], ele[1], msg, errorIndex, errorSubIndex, ele[2]);
        }
        // error code 7: invalid code value
        boolean checked = false;
        // Location-specific code sets come first. The value passes if any matching location's set
        // accepts it, and the later checks are skipped once any set was found.
        if (m_sefFile.m_codeSets != null) {
            boolean found = false;
            for (int n = 0; n < llength; n++) {
                SefCodeSet codeSet = (SefCodeSet)m_sefFile.m_codeSets.get(locations[n]);
                if (codeSet != null) {
                    checked = true;
                    if (codeSet.isValue(ele[2])) {
                        found = true;
                        break;
                    }
                }
            }
            if (checked && !found) {
                sefAck.logElementError(7,
                                       ele[0], ele[1], ele[2], errorIndex, errorSubIndex, ele[2]);
            }
        }
        if (!checked) {
            SefCode code = element.getCode();
            if (code != null) {
                // A semantic reference can pick one of the element's own code sets from the object
                // variables. The first location whose choice is in range decides, and an
                // out-of-range choice falls through to the element's full code list.
                if ((m_sefFile.m_semrefsSection != null) && (code.m_codeSets != null)) {
                    for (int n = 0; n < llength; n++) {
                        SefSemRefs semrefs = (SefSemRefs)m_sefFile.m_semrefsSection.get(locations[n]);
                        if (semrefs != null) {
                            int codesetNumber = semrefs.getLocalCode(parser.getSefObjVars());
                            if (codesetNumber >= 0 && codesetNumber < code.m_codeSets.size()) {
                                SefCodeSet codeSet = (SefCodeSet)code.m_codeSets.get(codesetNumber);
                                if (!codeSet.isValue(ele[2])) {
                                    sefAck.logElementError
                                        (7,
                                         ele[0], ele[1],
                                         ele[2],
                                         errorIndex,
                                         errorSubIndex,
                                         ele[2]);
                                }
                                checked = true;
                                break;
                            }
                        }
                    }
                }
                if (!checked && !code.isValue(ele[2])) {
                    sefAck.logElementError(7,
                                         ele[0], ele[1], ele[2], errorIndex, errorSubIndex, ele[2]);
                }
                // Any element with a code list ends the checks here, so value lists are consulted
                // only for elements without codes.
                checked = true;
            }
        }

        if (!checked) {
            if (m_sefFile.m_valrefsSection != null && m_sefFile.m_vallistsSection != null) {
                for (int n = 0; n < llength; n++) {
                    // The value reference maps a location to a value-list key. The first location
                    // whose key resolves to a list decides the outcome.
                    Object key = m_sefFile.m_valrefsSection.get(locations[n]);
                    if (key != null) {
                        SefValLists sefValLists = (SefValLists)m_sefFile.m_vallistsSection.get(key);
                        if (sefValLists != null) {
                            if (!sefValLists.isValid(ele[2])) {
                                sefAck.logElementError
                                    (7,
                                     ele[0], ele[1],
                                     ele[2],
                                     errorIndex,
                                     errorSubIndex,
                                     ele[2]);
                            }
                            checked = true;
                            break;
                        }
                    }
                }
            }
            if (!checked) {
                if (m_sefFile.m_semrefsSection != null && m_sefFile.m_vallistsSection != null) {
                    for (int n = 0; n < llength; n++) {
                        SefSemRefs semrefs = (SefSemRefs)m_sefFile.m_semrefsSection.get(locations[n]);
                        if (semrefs != null) {
                            // The semantic reference can instead name an application value list; a
                            // null name or an unknown list moves on to the next location.
                            String key = semrefs.getAppList(parser.getSefObjVars());
                            if (key != null) {
                                SefValLists sefValLists = (SefValLists)m_sefFile.m_vallistsSection.get(key);
                                if (sefValLists != null) {
                                    if (!sefValLists.isValid(ele[2])) {
                                        sefAck.logElementError
                                            (7,
                                             ele[0], ele[1],
                                             ele[2],
                                             errorIndex,
                                             errorSubIndex,
                                             ele[2]);
                                    }
                                    checked = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /** Fill in my objvars values, given my location.
     * @param segmentRef The segment on which I exist.
     * @param composite My parent composite, or null if I exist directly on a segment.
     * @param parser The parser that's in control of things.
     * @param elements The list of elements on the segment, or children elements if
     * the composite is not null.
     * @param eleCount The number of elements, or the index of the last element.
     * @param currentElement The subscript of the current element within the list.
     */
    void fillInObjvars(SefSegmentRef segmentRef, SefElementOrCompositeRef composite,
                       EDIParser parser, List elements, int eleCount, int currentElement) {

        SefElement element = getElement();
        if (element != null) {
            // The element's value is stored under every objvar registered for any of its three
            // locations.
            String []	ele = EDIParser.getElement(elements, eleCount, currentElement);
            String[] locations = getLocations(segmentRef, composite);
            int llength = locations.length;
            for (int n = 0; n < llength; n++) {
                Object objvar = m_sefFile.m_objvarsSection.get(locations[n]);
                if (objvar != null) {
                    parser.getSefObjVars().put(objvar, element.getValue(ele[2], parser.getDecimalNotation()));
                }
            }
        } else {
            SefSegmentOrComposite childcomposite = getComposite();
            if (childcomposite != null) {
                EDIInputElement iele = null;
                // Past eleCount the composite is absent, and a null input element is passed on to
                // chopElement.
                if (currentElement < eleCount) {
                    iele = (EDIInputElement)elements.get(currentElement);
                }
                List subelements = EDIToolkit.chopElement(iele, parser.getComponentSeparator());
                // This reference becomes the parent composite for its children, and they start at
                // subscript 0.
                childcomposite.fillInObjvars(segmentRef, this, parser, subelements, 0);
            }
        }
    }

    /** The a String usage value for this composite, using the user requirement value, dictionary
     * requirement value, and repeat count.
     * @return A String usage describing this composite.
     */
    String getUsageForComposite() {
        return(getUsageForReq()+getUsageForRepeatCount());
    }

    /** The a String usage value for this element, using the user requirement value, dictionary
     * requirement value, min-max, and repeat count.
     * @return A String usage describing this element.
     */
    String getUsageForElement() {
        return(getUsageForReq()+getUsageForMinMax()+getUsageForRepeatCount());
    }

    /** Get the user requirement, in the form ", User Req: Dependent".  If the user value is zero,
     * the dictionary requirement is used instead.
     * @return A string containing the user requirement usage, or an empty string if not discernable
     * from the flag values.
     */
    String getUsageForReq() {
        StringBuffer	sb = new StringBuffer();
        switch (m_userReq) {
        // With no user flag, the dictionary flag is shown under "Req" instead of "User Req".
        case '\0':
            switch (m_dicReq) {
            case 'C':
                sb.append(", Req: Conditional");
                break;
            case 'M':
                sb.append(", Req: Mandatory");
                break;
            case 'O':
                sb.append(", Req: Optional");
                break;
            case 'X':
                sb.append(", Req: Dependent");
                break;
            default:
                break;
            }
            break;
        case '!':
            sb.append(", User Req: Must Use");
            break;
        case '$':
            sb.append(", User Req: Recommended");
            break;
        case '-':
            sb.append(", User Req: Not Recommended");
            break;
        case '.':
            sb.append(", User Req: Not Used");
            break;
        case '&':
            sb.append(", User Req: Dependent");
            break;
		default:
			break;
        }
        return sb.toString();
    }

    /** Return a four element array describing the attitude of the user with respect to the use of this element.
     * @param segmentRef My parent segment reference.
     * @param compositeRef The parent composite reference, if any.
     * @param variables The object variables used to resolve dependent requirements.
     * @return An array of 4 elements: { mustUse, notUsed, recommended, notRecommended }.
     * If more than one of these is set, then this element does not conform.
     * The mustUse element is set if the user indicated that it must always be used.
     * The isNotUsed element is set if the user indicated that it should never be used.
     * The isRecommended element is set if the user indicated that it is encouraged.
     * The notRecommended element is set if the user indicated that it is discouraged.
     * These flag values will be 1 if the condition is in effect, or 0 if not.
     */
    int[] getReq(SefSegmentRef segmentRef, SefElementOrCompositeRef compositeRef, Map variables) {
        int[] ret = null;
        // Only the dependent flag '&' consults the file-level rules for these locations; a null
        // result falls back to the fixed flags.
        if (m_userReq == '&') {
            ret = m_sefFile.getReq(getLocations(segmentRef, compositeRef), variables);
        }
        if (ret == null) {
            ret = getReq();
        }
        return ret;
    }

    /** Return a four element array describing the attitude of the user with respect to the use of this element.
     * @return An array of 4 elements: { mustUse, notUsed, recommended, notRecommended }.
     * If more than one of these is set, then this element does not conform.
     * The mustUse element is set if the user indicated that it must always be used.
     * The isNotUsed element is set if the user indicated that it should never be used.
     * The isRecommended element is set if the user indicated that it is encouraged.
     * The notRecommended element is set if the user indicated that it is discouraged.
     * These flag values will be 1 if the condition is in effect, or 0 if not.
     */
    int[] getReq() {
        int mustUse = 0;
        int notUsed = 0;
        int recommended = 0;
        int notRecommended = 0;

        switch (m_userReq) {
        // With no user flag, only a dictionary 'M' sets mustUse. '&' and any unrecognised flag
        // yield all zeros.
        case '\0':
            switch (m_dicReq) {
                default: break;
                case 'M':
                    mustUse = 1;
                    break;
            }
			break;
        case '!':
            mustUse = 1;
            break;
        case '.':
            notUsed = 1;
            break;
        case '$':
            recommended = 1;
            break;
        case '-':
            notRecommended = 1;
            break;
		default:
			break;
        }

        return new int[] {mustUse, notUsed, recommended, notRecommended};
    }

    /** Return a String describing the element repeat count, for elements which can be repeated
     * more than once.
     * @return A String containing the repeat count.
     */
    String getUsageForRepeatCount() {
        StringBuffer	sb = new StringBuffer();
		// A repeat count of one or less adds nothing to the usage text.
		if (m_repeatCount > 1) {
			sb.append(", Repeat Count: "+m_repeatCount);
		}
        return sb.toString();
    }

    /** get the minimum size of this element.  If the minimum size defined on this location
     * is not zero, it is returned.  Otherwise, if there is a corresponding element
     * definition, its minimum value is returned.
     * @return The minimum mSize value, independent of any mask values.
     */
    int getMin() {
        SefElement ele = getElement();
        // A location minimum of 0 means "inherit" from the element definition. For example, m_min
        // 0 with an element minimum of 2 returns 2. Composite references return the raw value.
        return(ele != null && m_min == 0 ? ele.m_min : m_min);
    }

    /** get the maximum size of this element.  If the maximum size defined on this location
     * is not -1, it is returned.  Otherwise, if there is a corresponding element
     * definition, its maximum value is returned.
     * @return The maximum mSize value, independent of any mask values.
     */
    int getMax() {
        SefElement ele = getElement();
        // A location maximum of -1 means "inherit" from the element definition; composite
        // references return the raw value.
        return(ele != null && m_max == -1 ? ele.m_max : m_max);
    }

    /** Format the minimum and maximum values for this element.
     * @return A string of the form ", Min-Length: 5, Max-Length: 16".
     */
    String getUsageForMinMax() {
        StringBuffer sb = new StringBuffer();
        sb.append(", Min-Length: "+getMin());
        int max = getMax();
        // A maximum of 0 is shown as unlimited.
        sb.append(", Max-Length: "+(max == 0 ? "unlimited" : ""+max));
        return sb.toString();
    }

    /** Convert the locations array to a usage string, for element mask display.
     * @param locations The locations string array.
     * @return The usage piece associated with the locations.
     */
    String getUsageForLocations(String[] locations) {
        // Expects at least three locations, as produced by getLocations.
        return(", Locations: "+locations[0]+" "+locations[1]+" "+locations[2]);
	}

}

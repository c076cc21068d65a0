/*
 * Models one placement of an element or composite inside a segment or composite template: its user
 * and dictionary requirement codes, length overrides, ordinal, and optional per-mask requirement
 * overrides. The tag is resolved through the shared SefFile tables, trying element definitions
 * first and composites second. toXmlElement and toXmlAttribute describe the template, and
 * parseElement and parseSubelement check incoming values, emit parser events and report errors to
 * the parser's acknowledgement writer. readElementValue and readAttributeValue build outgoing text
 * from a DOM node. Location keys from getLocationsFor select the code sets, value lists, semantic
 * rules and object variables that apply to this placement.
 */
package com.selverix.transform.dictionary;

import com.selverix.framework.util.xml.IXmlConstants;
import com.selverix.transform.kernel.output.EdiOutput;
import com.selverix.transform.kernel.output.EdiOutputException;
import com.selverix.transform.parser.DataElement;
import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.util.EDIToolkit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

class ElementUsage {

    SefFile  sefFile;
    SegmentTemplate owner;
    String   name;
    String   tag;
    /**
     * '!' must use, '$' recommended, '&' dependent, '-' not recommended, '.' not used, or char 0
     * when there is no user code, in which case dicReq decides.
     */
    char     userReq;
    /**
     * Dictionary code M, O, C or X; it is used when userReq is char 0 and also chooses between
     * error 1 and error 2 for a missing value.
     */
    char     dicReq;
    /**
     * Length overrides: a min of 0 or a max of -1 means the element definition's own bound is
     * used; see getMinLength and getMaxLength.
     */
    int      min;
    int      max;
    /**
     * Position within the owner, used in the location keys and in descriptions.
     */
    int      ordinal;
    int      repeatCount;

    //masks
    List masks;

    ElementUsage(SefFile file, SegmentTemplate owner, String tag,
                 char userReq, char dicReq, int min, int max,
                 int ordinal, int repeatCount) {
        this.sefFile = file;
        this.owner = owner;
        this.tag = tag;
        this.userReq = userReq;
        this.dicReq = dicReq;
        this.min = min;
        this.max = max;
        this.ordinal = ordinal;
        this.repeatCount = repeatCount;
    }

    ElementUsage(ElementUsage clone) {
        this.sefFile = clone.sefFile;
        this.owner = clone.owner;
        this.tag = clone.tag;
        this.userReq = clone.userReq;
        this.dicReq = clone.dicReq;
        this.min = clone.min;
        this.max = clone.max;
        this.ordinal = clone.ordinal;
        this.repeatCount = clone.repeatCount;
    }

    /**
     * Locks the composite named by tag, if there is one, and marks the element definition and its
     * code list used; a tag found in neither table does nothing.
     */
    void markUsed() {
        SegmentTemplate composite = getComposite();
        if (composite != null)
             composite.lock();

        ElementDef element = getElement();
        if (element != null)
             element.markUsed();
    }

    /**
     * Pads the list with nulls up to index ordinal and inserts the mask there; because List.add
     * inserts, an entry already at that index moves one place right.
     */
    void setMask(ElementRequirement mask, int ordinal) {
        if (masks == null) masks = new ArrayList();

        for (int n = masks.size(); n < ordinal; n++) // set as null
                 masks.add(n, null);
        masks.add(ordinal, mask);
    }

    /**
     * Reads index ordinal-1, so an ordinal of 0, a null list or an index past the end gives null,
     * which callers treat as having no mask entry.
     */
    private ElementRequirement getMask(int ordinal) {
        ElementRequirement mask = null;
        if (ordinal > 0 && masks != null && (ordinal - 1) < masks.size())
                 mask = (ElementRequirement) masks.get(ordinal - 1);

        return mask;
    }

    @Override
    public String toString() {
        return describe("");
    }

    /**
     * Produces text such as '[!353@2;0:-1,M,1]', followed by ', ' and each mask; a null mask
     * leaves an empty slot.
     */
    String describe(String tab) {
        StringBuffer sb = new StringBuffer();
        sb.append(tab + "["
                  + (userReq == '\000' ? "" : userReq + "")
                  + tag + "@" + ordinal + ";" +
                  min + ":" + max + "," + dicReq + "," + repeatCount + "]");

        int size = masks != null ? masks.size() : 0;
        if (size > 0) {
            for (int n = 0; n < size; n++) {
                sb.append(", ");
                ElementRequirement mask = (ElementRequirement)masks.get(n);
                if (mask != null)
                    sb.append(mask.toString());
            }
        }

        return sb.toString();
    }

    boolean isUsed() {
        return userReq != '.';
    }

    /**
     * Callers try getElement first, so a tag present in both tables is handled as a simple
     * element.
     */
    SegmentTemplate getComposite() {
        return (SegmentTemplate) sefFile.m_comsSection.get(tag);
    }

    ElementDef getElement() {
        return (ElementDef) sefFile.m_elmsSection.get(tag);
    }

    /**
     * Three lookup keys, most specific first: for message 850, ref ordinal 3, owner BEG, ordinal 2
     * and tag 353 they are '850/3///2', '//BEG//2' and '///353/'.
     */
    String[] getLocations(SegmentUsage ref) {
        return new String[] {
            ((SefLineParser) ref.message).name + "/" + ref.ordinal + "///" +
            ordinal,
            "//" + ((SefLineParser) owner).name + "//" + ordinal,
            "///" + tag + "/"};
    }

    /**
     * For a subelement, tangent is the enclosing composite usage and the keys join both ordinals,
     * for example '850/3///4-1', '//BEG//4-1' and '///C001/1'; a null tangent gives the plain
     * keys.
     */
    String[] getLocationsFor(SegmentUsage ref, ElementUsage tangent) {
        if (tangent == null)
            return getLocations(ref);

        return new String[] {
            ((SefLineParser) ref.message).name + "/" + ref.ordinal + "///" +
            tangent.ordinal + "-"+ordinal,
            "//" + ((SefLineParser) tangent.owner).name + "//" + tangent.ordinal + "-" + ordinal,
            "///" + tangent.tag + "/" + ordinal
        };
    }


    /**
     * Mask 0 uses this usage's own userReq; a nonzero mask uses the matching mask entry, and a
     * missing entry counts as unused, so null is returned. Null is also returned when the tag
     * resolves to nothing or the composite builds nothing.
     */
    Element toXmlElement(SegmentUsage ref, int mask) {
        ElementRequirement pref = getMask(mask);
        boolean isUsed = mask == 0 ? isUsed() : pref == null ? false : pref.isUsed();

        //not used element
        Element elem = null;
        if (isUsed) {
            ElementDef element = getElement();

            if (element != null) {
                String usage = pref == null ? describeFullUsage() : pref.describeFull();
                elem = new Element(name);
                elem.setAttribute("label", EDIToolkit.getLabel(tag, "Element"), IXmlConstants.selverixTemplateNS);
                elem.addContent("Element: " + tag + ", Ordinal: " + SefFile.ordinalNumber(ordinal) + element.typeDescription() + usage);
            }
            else {
                SegmentTemplate composite = getComposite();
                if (composite != null) {
                    String usage = pref == null ? describeUsage() : pref.describe();
                    // A mask entry carries its own mask number for the composite's children;
                    // otherwise the caller's mask passes through unchanged.
                    int childMask = mask;
                    if (pref != null) childMask = pref.mask;
                    elem = composite.toElement(ref, this, childMask, new Element(name));
                    if (elem != null) {
                        elem.setAttribute("label", EDIToolkit.getLabel(tag, "Composite"), IXmlConstants.selverixTemplateNS);
                        elem.addContent("Composite: " + tag + ", Ordinal: " + SefFile.ordinalNumber(ordinal)  + usage + composite.empty());
                    }
                }
            }

            // The mandatory marker is added only when an element was built, using the same mask
            // resolution as isRequired.
            if (elem != null && isRequired(mask)) {
                elem.setAttribute("required", "Mandatory", IXmlConstants.selverixTemplateNS);
            }
        }

        return elem;
    }

    /**
     * A mask entry decides through isSatisfied; without one, the user and dictionary codes are
     * passed to SegmentUsage.isMandatory.
     */
    boolean isRequired(int mask) {
        ElementRequirement pref = getMask(mask);
        return pref == null ? SegmentUsage.isMandatory(userReq, dicReq) : pref.isSatisfied();
    }

    /**
     * Uses the same usage rule as toXmlElement, but only simple elements become attributes; a
     * composite gives null.
     */
    Attribute toXmlAttribute(SegmentUsage ref, ElementUsage tangent, int mask) {
        ElementRequirement pref = getMask(mask);
        boolean isUsed = mask == 0 ? isUsed() : pref == null ? false : pref.isUsed();

        Attribute att = null;
        if (isUsed) {
            ElementDef element = getElement();
            if (element != null) {
                String usage = pref == null ? describeFullUsage() : pref.describeFull();
                att = new Attribute(name, "Subelement: " + tag + ", Ordinal: " + SefFile.ordinalNumber(this.ordinal) + element.typeDescription() + usage);
            }
        }

        return att;
    }

    /**
     * Checks and emits one element: pos indexes elements, last bounds them, and seq is 0 at
     * segment level or the composite's position for nested values. Errors go to
     * parser.extraDictionary; when that is null, every check is skipped but the events are still
     * emitted.
     */
    void parseElement(
            SegmentUsage ref, int mask, EDIParser parser, 
            int seq, List elements, int last, int pos) 
            throws DictionaryParseException, SAXException, IOException {

        EdiAckWriter ack = parser.extraDictionary;

        //1. init information
        ElementRequirement pref = getMask(mask);
        Map objvars = parser.getStructureMap();
        // The flags are {mandatory, notused, recommended, notrecommended}; a nonzero mask with no
        // entry yields notused, so any value that is present is reported as error 10.
        int[] reqs = mask == 0 ?  resolveRequirement(ref, null, objvars) :
            pref == null ? new int[] {0, 1, 0, 0} : pref.resolveRequirement(ref, null, objvars);
        int minLen = pref == null ? getMinLength() : pref.getMinLength();
        int maxLen = pref == null ? getMaxLength() : pref.getMaxLength();

        ElementDef element = getElement();
        //2. validation
        String[] value = EDIParser.getElementAt(elements, last, pos);
        // A top-level element at pos 3 reports element 3 and subelement 0; with seq 4 and pos 0 it
        // reports element 4 and subelement 1.
        int elementPosition = seq == 0 ? pos : seq;
        int subelementPosition = seq == 0 ? 0 : pos + 1;
        // An empty value emits nothing. If it is required, it is reported as error 1 when the
        // effective dictionary code is M and as error 2 otherwise; a mask override replaces the
        // dictionary code.
        if (value[2].length() == 0) {
            if ( ack != null && reqs[0] > 0) {
                 char dReq = dicReq;
                if (pref != null && pref.usageOverride != (char) 0) {
                    dReq = pref.usageOverride;
                }
                ack.addElementError(
                        dReq == 'M' ? 1 : 2, value[0], value[1],
                        null, 
                        elementPosition, subelementPosition, "");
            }
            return;
        }

        //3. element or composite
        if (element != null) {
            parser.emitStartElement(name, null);

            //4 validate value
            if ( ack != null)
                 validateTriple(
                         value, element, ref, null, parser, minLen, maxLen, seq, pos);
           parser.emitCharacters(value[2]);
            parser.emitEndElement(name);

        }
        else {
            SegmentTemplate composite = getComposite();
            if (composite != null) {
                // Components are split with the parser's component delimiter and parsed first,
                // because the results become the attributes passed to emitStartElement; the
                // composite element itself has no text.
                List subelements = EDIToolkit.chopElement(
                        (DataElement) elements.get(pos), parser.getComponentDelimiter());
                if (pref != null) mask = pref.mask;
                List attribs = composite.parseAll(ref, this, mask, parser, pos, subelements, 0);
                parser.emitStartElement(name, attribs);
                parser.emitEndElement(name);
            }
        }

        //5. user usage check
        if ( ack != null && reqs[1] == 1) ack.addElementError(
                10, value[0], value[1],
                null, elementPosition, subelementPosition, value[2]);
    }

    /**
     * The subelement form of parseElement, with the same checks, except that error 10 is reported
     * before type and code validation. The value is returned as a name/value pair for the caller
     * to turn into an attribute. Returns null for an empty value or for a tag that is not a simple
     * element.
     */
    String[] parseSubelement(
            SegmentUsage         ref,
            ElementUsage        tangent,
            int                 mask,
            EDIParser     parser,
            int                 seq,
            List                elements,
            int                 last,
            int                 pos) 
            throws DictionaryParseException, SAXException, IOException {

        EdiAckWriter   ack = parser.extraDictionary;

        //1. init information
        ElementRequirement pref = getMask(mask);
        Map objvars = parser.getStructureMap();
        int[] reqs = mask == 0 ?  resolveRequirement(ref, tangent, objvars) :
            pref == null ? new int[] {0, 1, 0, 0} : pref.resolveRequirement(ref, tangent, objvars);
        int minLen = pref == null ? getMinLength() : pref.getMinLength();
        int maxLen = pref == null ? getMaxLength() : pref.getMaxLength();
        int elementPosition = seq == 0 ? pos : seq;
        int subelementPosition = seq == 0 ? 0 : pos + 1;

        //2. validation
        String[] value = EDIParser.getElementAt(elements, last, pos);

        if (value[2].length() == 0) {
            if ( ack != null && reqs[0] > 0) {
                 char dReq = dicReq;
                if (pref != null && pref.usageOverride != (char) 0) {
                    dReq = pref.usageOverride;
                }
                ack.addElementError(
                        dReq == 'M' ? 1 : 2, value[0], value[1],
                        null, 
                        elementPosition, subelementPosition, "");
            }
            return null;
        }

        if ( ack != null && reqs[1] == 1) ack.addElementError(
                10, value[0], value[1],
                null, 
                elementPosition, subelementPosition, value[2]);

        //3. attributes
        ElementDef element = getElement();
        if (element != null) {
            //4 validate value
            if ( ack != null)
                 validateTriple(
                         value, element, ref, tangent, parser, minLen, maxLen, seq, pos);

            return new String[] {name, value[2]};
        }

        return null;
    }


    /**
     * Builds outgoing text from the child node named name: a simple element's text is escaped, and
     * a composite is rendered with the mask entry's own mask when there is one. No child, or an
     * unresolved tag, gives an empty string.
     */
    String readElementValue(EdiOutput handler, Node parent, int mask)
            throws EdiOutputException
    {
        ElementRequirement pref = getMask(mask);

        Node attr = EDIToolkit.getChild(parent, name);
        String ret = "";
        if (attr != null) {
            ElementDef element = getElement();
            if (element != null) {
                ret = SefFile.getNodeValue(attr);
                // Values starting with the section sign go to formatCounter with the effective
                // minimum length instead of being escaped.
                if (ret.startsWith("\u00a7")) {
                    int minLen = pref == null ? getMinLength() : pref.getMinLength();
                    ret = handler.formatCounter(ret, minLen);
                }
                else {
                    ret = handler.escapeValue(ret, false);
                }
            }
            else {
                SegmentTemplate composite = getComposite();
                if (composite != null) {
                    if (pref != null) mask = pref.mask;
                    ret = composite.render(handler, attr, mask);
                }
            }
        }

        return ret;

    }

    /**
     * Attribute form used for subelements: a null node value becomes empty before escaping with
     * the attribute flag set to true; a composite tag gives an empty string.
     */
    String readAttributeValue(EdiOutput handler, Node parent) throws EdiOutputException {
        Node attr = EDIToolkit.getAttribute(parent, name);
        String ret = "";
        if (attr != null) {
            ElementDef element = getElement();
            if (element != null) {
                ret = attr.getNodeValue();
                if (ret == null) ret = "";
                ret = handler.escapeValue(ret, true);
            }
        }

        return ret;
    }


    /**
     * Callers invoke this only when the acknowledgement writer is non-null, because ack is used
     * without a check. It reports at most one type or length error and at most one code-list error
     * 7 for each value.
     */
    private void validateTriple(
            String[]                value,
            ElementDef     element,
            SegmentUsage         ref,
            ElementUsage        tangent,
            EDIParser     parser,
            int                 minLen,
            int                 maxLen,
            int                 seq,
            int                 pos
            ) throws IOException {
       int elementPosition = seq == 0 ? pos : seq;
       int subelementPosition = seq == 0 ? 0 : pos + 1;

       EdiAckWriter    ack = parser.extraDictionary;

       String[] locations = getLocationsFor(ref, tangent);
       int llength = locations.length;

       //1. data content validation
        int error = element.validateValue(value[2], parser.getDecimalSeparator(), minLen, maxLen);
        if (error != 0) {
            String msg = value[2];
            // Adds detail for bound and format errors: value 'AB' failing min 3 is reported as
            // 'AB, min=3'; codes 8 and 9 keep just the value.
            switch (error) {
                case 4:
                    msg += ", min=" + minLen; break;
                case 5:
                    msg += ", max=" + maxLen; break;
                case 6:
                    msg += ", type=" + element.getTypeName(); break;
            }

            ack.addElementError(
                    error, value[0], value[1],
                    msg, 
                    elementPosition, subelementPosition, value[2]);
        }

        //2. code list check
        boolean codeCheck = false;
        // Code sets keyed by location come first: the value passes if any located set matches, and
        // error 7 is raised only when at least one set exists and none matched.
        if (sefFile.m_codeSets != null) {
            boolean found = false;
            for (int n = 0; n < llength; n++) {
                CodeSet codeSet =
                        (CodeSet) sefFile.m_codeSets.get(locations[n]);
                if (codeSet != null) {
                    codeCheck = true;
                    if (codeSet.matches(value[2])) {
                        found = true;

                        break;
                    }
                }
            }
            if (codeCheck && !found) {
                ack.addElementError(
                        7, value[0], value[1],
                        value[2], 
                        elementPosition, subelementPosition, value[2]);
            }
        }

        // With no located code set, the element's own code list applies. A semantic rule at a
        // location may choose one of its alternate code sets by index from the structure map; an
        // index outside the list falls through to the whole code list.
        if (!codeCheck) {
            CodeSetLine code = element.getCode();
            if (code != null) {
                //semantic rule codeset check
                if (sefFile.m_semrefsSection != null &&
                        code.codeSets != null) {
                    for (int n = 0; n < llength; n++) {
                        SemanticRuleSet semrules =
                                (SemanticRuleSet) sefFile.m_semrefsSection.get(locations[n]);
                        if (semrules != null) {
                            int codeordinal =
                                    semrules.findLocalCodeOrdinal(
                                            parser.getStructureMap());
                            if (codeordinal >= 0 &&
                                    codeordinal < code.codeSets.size()) {
                                //resolved!;
                                CodeSet codeSet = (CodeSet)code.codeSets.get(codeordinal);
                                if (!codeSet.matches(value[2])) {
                                    ack.addElementError(
                                            7, value[0], value[1],
                                            value[2], 
                                            elementPosition, subelementPosition, value[2]);
                                }
                                codeCheck = true;
                                break;
                            }
                        }
                    }
                }

                if (!codeCheck && !code.matches(value[2])) {
                    ack.addElementError(
                            7, value[0], value[1],
                            value[2], 
                            elementPosition, subelementPosition, value[2]);
                }
                // An element that has a code list never reaches the value-list checks, whether or
                // not the value matched.
                codeCheck = true;
            }
        }

        //3. list check
        if (!codeCheck && sefFile.m_valrefsSection != null &&
            sefFile.m_vallistsSection != null) {
            // Value lists: a location's reference names a list, and the first location whose list
            // resolves decides, so later locations are ignored.
            for (int n = 0; n < llength; n++) {
                Object applist = sefFile.m_valrefsSection.get(locations[n]);
                if (applist != null) {
                    ValueMatcher valLists =
                            (ValueMatcher) sefFile.m_vallistsSection.get(
                                    applist);
                    if (valLists != null) {
                        codeCheck = true;
                        if (!valLists.matches(value[2])) {
                            ack.addElementError(
                                    7, value[0], value[1],
                                    value[2], 
                                    elementPosition, subelementPosition, value[2]);

                        }
                        break;
                    }
                }
            }
        }
        if (!codeCheck && sefFile.m_semrefsSection != null &&
            sefFile.m_vallistsSection != null) {
            // Last, a semantic rule can name the list through findAppValue; as above, the first
            // list that resolves decides.
            for (int n = 0; n < llength; n++) {
                SemanticRuleSet semrules =
                        (SemanticRuleSet) sefFile.m_semrefsSection.get(locations[n]);
                if (semrules != null) {
                    String app = semrules.findAppValue(parser.getStructureMap());
                    if (app != null) {
                        ValueMatcher valLists =
                                (ValueMatcher) sefFile.m_vallistsSection.get(
                                        app);
                        if (valLists != null) {
                            codeCheck = true;
                            if (!valLists.matches(value[2])) {
                                ack.addElementError(
                                        7, value[0], value[1],
                                        value[2], 
                                        elementPosition, subelementPosition, value[2]);
                            }

                            break;
                        }
                    }
                }
            }
        }
    }


   /**
    * Stores converted values as traversal variables: each location key that has an object variable
    * sets that variable in the parser's structure map, so one value can feed several variables.
    * For a composite, the element at pos, or null when pos is not below last, is split into
    * components and passed to applyAll.
    */
   void storeObjectVariable(
            SegmentUsage         ref,
            ElementUsage        tangent,
            EDIParser     parser,
            List                elements,
            int                 last,
            int                 pos) {

        ElementDef element = getElement();
        if (element != null) {
            String[] value = EDIParser.getElementAt(elements, last, pos);

            String[] locations = getLocationsFor(ref, tangent);
            int llength = locations.length;


            for (int n = 0; n < llength; n++) {
                Object obj =
                        sefFile.m_objvarsSection.get(locations[n]);
                if (obj != null) {
                    parser.getStructureMap().put(obj,
                            element.convertValue(value[2], parser.getDecimalSeparator()));
                }
            }
        }
        else {
            SegmentTemplate composite = getComposite();
            if (composite != null) {
                DataElement iele = null;
                if (pos < last)
                        iele = (DataElement) elements.get(pos);
                List subelements = EDIToolkit.chopElement(iele, parser.getComponentDelimiter());
                composite.applyAll(ref, this, parser, subelements, 0);
            }
        }
    }

    String describeUsage() {
        return requirementDescription() + repeatDescription();
    }

    /**
     * The full form adds length bounds and is used for simple elements; composites use
     * describeUsage.
     */
    String describeFullUsage() {
        return requirementDescription() + lengthDescription() + repeatDescription();
    }

    /**
     * The user code takes precedence; only when it is char 0 is the dictionary code described, and
     * an unknown code adds nothing.
     */
    String requirementDescription() {
        StringBuffer sb = new StringBuffer();
        //using user info first
        switch (userReq) {
          case '!':
            sb.append(", User Req: Must Use");
            break;
          case '$':
            sb.append(", User Req: Recommended");
            break;
          case '&':
            sb.append(", User Req: Dependent");
            break;
          case '-':
            sb.append(", User Req: Not Recommended");
            break;
          case '.':
            sb.append(", User Req: Not Used");
            break;
          case (char) 0: {
            switch (dicReq) {
              case 'M':
                sb.append(", Req: Mandatory");
                break;
              case 'O':
                sb.append(", Req: Optional");
                break;
              case 'C':
                sb.append(", Req: Conditional");
                break;
              case 'X':
                sb.append(", Req: Dependent");
                break;
            }
          }
          break;
        }
        return sb.toString();
    }


    /**
     * For a dependent usage ('&'), the rule tables are queried through the location keys with the
     * given variables; a null answer, like any other user code, falls back to the static flags.
     */
    int[] resolveRequirement(SegmentUsage ref, ElementUsage tangent, Map variables) {
        int[] ret = null;
        if (userReq == '&') {
            ret = sefFile.getReq(getLocationsFor(ref, tangent), variables);
        }

        if (ret == null)
            ret = getRequirementFlags();

        return ret;
    }

    /**
     * Only '!', or a missing user code with dictionary M, sets mandatory; '&' and unknown codes
     * give all zeros, so an unresolved dependent usage is neither required nor unused.
     */
    int[] getRequirementFlags()  {
        int mandatory = 0;
        int notused = 0;
        int recommended = 0;
        int notrecommended = 0;
        //using user info first
        switch (userReq) {
            case '!':
                mandatory = 1;
                break;
            case '$':
                recommended = 1;
                break;
            case '-':
                notrecommended = 1;
                break;
            case '.':
                notused = 1;
                break;
            case (char) 0:
                switch (dicReq) {
                    case 'M':
                        mandatory = 1;
                }
        }

        return new int[] {mandatory, notused, recommended, notrecommended};
    }

    String repeatDescription() {
        StringBuffer sb = new StringBuffer();
        if (repeatCount > 1)
            sb.append(", Repeat Count: " + repeatCount);
        return sb.toString();
    }

    /**
     * A min of 0 takes the definition's minimum, so usage 0 over 'AN,1,35' gives 1; a composite
     * has no definition, so its raw min is returned.
     */
    int getMinLength() {
        ElementDef element = getElement();
        return (element != null  && min == 0 ) ? element.minLength : min;
    }

    /**
     * A max of -1 takes the definition's maximum; a result of 0 means unlimited, as
     * lengthDescription shows.
     */
    int getMaxLength() {
        ElementDef element = getElement();
        return (element != null && max == -1) ? element.maxLength : max;
    }

    String lengthDescription() {
        StringBuffer sb = new StringBuffer();


        sb.append(", Min-Length: " + getMinLength());

        int max = getMaxLength();
        sb.append(", Max-Length: " +
                (max == 0 ? "unlimited" : max + ""));

        return sb.toString();
    }

    /**
     * Expects at least three keys, which getLocations and getLocationsFor always return.
     */
    String describeLocations(String[] locations) {
        return ", Locations: " + locations[0] + " " + locations[1] + " " +
                locations[2];
    }


}

/*
 * Parses one dictionary line describing a segment or a composite into an ordered list of element
 * or composite references, optional syntax rules and optional mask sequences, and then uses that
 * list to build XML structure, read EDI input and write EDI output. The constructor runs the whole
 * parse: the reference section (bracketed references and braced repeat groups), then a '+' section
 * of syntax rules, then ','-led mask sequences that attach a mask to each reference by position.
 * The flag m_isSegment switches every later step between segment behaviour (child XML elements,
 * element separator) and composite behaviour (XML attributes, component separator). Parsing
 * advances the shared cursor m_index along m_sefFile.m_line, so every helper starts where the
 * previous one stopped.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.EDIOutputException;
import com.selverix.transform.kernel.output.EDIOutputHandler;
import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.template.Template;
import com.selverix.transform.util.EDIToolkit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

class SefSegmentOrComposite extends SefRecord {
    /**
     * References in line order, with repeat groups already expanded into separate copies; list
     * position is what mask parsing, input parsing and output joining all rely on.
     */
    List m_elementOrCompositeRefs;
    /**
     * Stays null unless the line has a '+' section, so later code checks for null before using it.
     */
    List m_syntaxRules;

    boolean m_isSegment;

    SefSegmentOrComposite(SefFile sefFile, String name, int index, boolean isSegment) throws SefException {
        super(sefFile, name, index);
        m_isSegment = isSegment;
        m_elementOrCompositeRefs = new ArrayList();
        // Any unexpected runtime failure, such as reading past the end of the line, is turned into
        // a SefException that carries the line number and the 1-based column; SefExceptions pass
        // through unchanged.
        try {
            parseSegment();
        }
        catch(SefException sex) {
            throw sex;
        }
        catch(Exception ex) {
            throw new SefException(null,
                                   "sef.line.error",
                                   new String[] {
                                   m_sefFile.m_lineNo+"",
                                   (m_index+1)+"",
                                   "Exception was thrown while parsing the "+(isSegment?"segment.":"composite.")},
                                   ex);
        }
    }

    private void parseSegment() throws SefException {
        char ch = 0;
        // The reference section ends at the first '+' (syntax rules) or ',' (masks) or at the end
        // of the line.
        while(m_index < m_lineLen) {
            ch = m_sefFile.m_line.charAt(m_index);
            if(ch == '+' || ch == ',')
                break;
            Object obj = parseElementRefOrRepeatingPattern();
            if(obj instanceof SefElementOrCompositeRef) {
                m_elementOrCompositeRefs.add(obj);
            } else {
                // A repeat group yields a flat list of copies, so the stored list never contains
                // SefRepeatingPattern objects.
                List es = ((SefRepeatingPattern)obj).repeatPattern();
                m_elementOrCompositeRefs.addAll(es);
            }
        }
        // Explicit ordinals reset the running counter and unnumbered references continue from it;
        // for example, references with ordinals 0, 0, 5, 0 end up as 1, 2, 5, 6.
        int ord = 0;
        for(Iterator it = m_elementOrCompositeRefs.iterator(); it.hasNext();) {
            SefElementOrCompositeRef ref = (SefElementOrCompositeRef)it.next();
            if(ref.m_ordinal != 0) {
                ord = ref.m_ordinal;
            } else {
                ord++;
                ref.m_ordinal = ord;
            }
        }
        // ch still holds the character that stopped the reference loop, so this branch runs only
        // when that loop stopped on '+'.
        if(m_index < m_lineLen && ch == '+') {
            m_syntaxRules = new ArrayList();
            // The loop stops on ',' so a mask section may follow the syntax rules; ch then carries
            // that ',' into the next check.
            for(m_index++; m_index < m_lineLen; ) {
                ch = m_sefFile.m_line.charAt(m_index);
                if(ch == ',')
                    break;
                m_syntaxRules.add(parseSyntaxRule());
            }
        }
        if(m_index < m_lineLen && ch == ',') {
            try {
                int seq = 0;
                // Each ',' opens a new mask sequence, and seq counts them from 0.
                for(; m_index < m_lineLen; seq++) {
                    ch = m_sefFile.m_line.charAt(m_index);
                    if(ch != ',')
                        break;
                    m_index++;
                    int eRef = 0;
                    // Within one sequence the eRef-th mask belongs to the eRef-th reference; if a
                    // sequence has more masks than there are references, the list lookup throws
                    // and the catch below reports a mask error.
                    for(; m_index < m_lineLen; eRef++) {
                        ch = m_sefFile.m_line.charAt(m_index);
                        if(ch == ',')
                            break;
                        SefElementOrCompositeRef ref = (SefElementOrCompositeRef)m_elementOrCompositeRefs.get(eRef);
                        SefMask mask = parseMask(ch, ref);
                        ref.addMask(mask, seq);
                    }

                }

            }
            catch(SefException sex) {
                throw sex;
            }
            catch(Exception ex) {
                throw new SefException(null,
                                       "sef.line.error",
                                       new String[] {
                                       m_sefFile.m_lineNo+"",
                                       (m_index+1)+"",
                                       "Exception was thrown while parsing the segment mask."},
                                       ex);
            }
        }
    }

    /**
     * Both forms must be closed; the cursor is left just past ']' or '}'.
     */
    private Object parseElementRefOrRepeatingPattern() throws SefException {
        char ch = m_sefFile.m_line.charAt(m_index);
        Object obj = null;
        if(ch == '[') {
            m_index++;
            obj = parseElementRef();
            ch = m_sefFile.m_line.charAt(m_index);
            if(ch != ']') {
                throw new SefException(null,
                                       "sef.line.error",
                                       new String[] {
                                       m_sefFile.m_lineNo+"",
                                       (m_index+1)+"",
                                       "] is expected."});
            }
            m_index++;
        } else if(ch == '{') {
            m_index++;
            obj = parseRepeatingPattern();
            ch = m_sefFile.m_line.charAt(m_index);
            if(ch != '}') {
                throw new SefException(null,
                                       "sef.line.error",
                                       new String[] {
                                       m_sefFile.m_lineNo+"",
                                       (m_index+1)+"",
                                       "} is expected."});
            }
            m_index++;
        } else {
            throw new SefException(null,
                                   "sef.line.error",
                                   new String[] {
                                   m_sefFile.m_lineNo+"",
                                   (m_index+1)+"",
                                   "[ or { is expected."});
        }
        return obj;
    }

    private SefElementOrCompositeRef parseElementRef() throws SefException {
        char ch = m_sefFile.m_line.charAt(m_index);
        char use = 0;
        switch(ch) {
        // A leading '-' is taken as the usage character here, so it never becomes the first
        // character of the tag.
        case 33: // '!'
        case 36: // '$'
        case 45: // '-'
        case 46: // '.'
        case 38: // '&'
            use = ch;
            m_index++;
            ch = m_sefFile.m_line.charAt(m_index);
            break;
        }
        StringBuffer sb = new StringBuffer();
        // The loop reads ahead without a bound check and relies on a following character, normally
        // ']'; running off the line throws and is reported by the constructor.
        do {
            if(!Character.isDigit(ch) && !Character.isUpperCase(ch) && ch != '-')
                break;
            sb.append(ch);
            m_index++;
            ch = m_sefFile.m_line.charAt(m_index);
        } while(true);
        String name = sb.toString();
        if(name.length() == 0)
            throw new SefException(null,
                                   "sef.line.error",
                                   new String[] {
                                   m_sefFile.m_lineNo+"",
                                   (m_index+1)+"",
                                   "Element/composite tag is required."});
        int ordinal = 0;
        int minRep = 0;
        // -1 is kept when no ':max' is given.
        int maxRep = -1;
        if(ch == '@') {
            m_index++;
            ordinal = parseInt(0, true);
            ch = m_sefFile.m_line.charAt(m_index);
        }
        if(ch == ';') {
            m_index++;
            minRep = parseInt(minRep, false);
            ch = m_sefFile.m_line.charAt(m_index);
            if(ch == ':') {
                m_index++;
                maxRep = parseInt(maxRep, false);
                ch = m_sefFile.m_line.charAt(m_index);
            }
        }
        // The default requirement depends on m_isX: 'O' when set, otherwise 'C'; an explicit M, O,
        // X or C after the comma overrides it.
        char def = !m_sefFile.m_isX ? 'C' : 'O';
        int maxLen = 1;
        // A second comma without a letter is allowed, so ",,5" keeps the default requirement and
        // sets the maximum length to 5.
        if(ch == ',') {
            ch = m_sefFile.m_line.charAt(++m_index);
            switch(ch) {
            case 77: // 'M'
            case 79: // 'O'
            case 88: // 'X'
            case 67: // 'C'
                def = ch;
                ch = m_sefFile.m_line.charAt(++m_index);
                break;
            }
            if(ch == ',') {
                m_index++;
                maxLen = parseInt(maxLen, false);
            }
        }
        return new SefElementOrCompositeRef(m_sefFile,
                                            this,
                                            name,
                                            use,
                                            def,
                                            minRep,
                                            maxRep,
                                            ordinal,
                                            maxLen);

    }

    /**
     * The repeat count comes first, then nested references or groups until '}', which the caller
     * checks and skips.
     */
    private SefRepeatingPattern parseRepeatingPattern() throws SefException {
        SefRepeatingPattern rep = new SefRepeatingPattern(parseInt(0, true));
        do {
            char ch = m_sefFile.m_line.charAt(m_index);
            if(ch == '}')
                break;
            rep.mPatterns.add(parseElementRefOrRepeatingPattern());
        } while(true);
        return rep;
    }

    /**
     * index records where the rule starts so SefSyntaxRule can report the original column.
     */
    private SefSyntaxRule parseSyntaxRule() throws SefException {
        char ch = 0;
        char rule = 0;
        int positions[] = null;
        int index = m_index;
        // With m_isX set, a rule is one of R, C, E, L or P followed by two-digit positions read
        // until a non-digit appears.
        if(m_sefFile.m_isX) {
label0:
            {
                ch = m_sefFile.m_line.charAt(m_index);
                switch(ch) {
                case 82: // 'R'
                case 67: // 'C'
                case 69: // 'E'
                case 76: // 'L'
                case 80: // 'P'
                    break label0;

                default:
                    throw new SefException(null,
                                           "sef.line.error",
                                           new String[] {
                                           m_sefFile.m_lineNo+"",
                                           (m_index+1)+"",
                                           "R|C|E|L|P is expected."});
                }
            }
            rule = ch;
            m_index++;
            List pos = new ArrayList();
            // parseFixedLenInt advances the cursor by 2 on each pass, and the loop stops at the
            // first non-digit or the line end.
            for(; m_index < m_lineLen; pos.add(new Integer(parseFixedLenInt(2)))) {
                ch = m_sefFile.m_line.charAt(m_index);
                if(!Character.isDigit(ch))
                    break;
            }

            positions = translateToIntArray(pos);
        } else {
            // Without m_isX, the form is D1 to D7 followed by a parenthesised, comma-separated
            // list of three-digit numbers.
            ch = m_sefFile.m_line.charAt(m_index);
            if(ch != 'D')
                throw new SefException(null,
                                       "sef.line.error",
                                       new String[] {
                                       m_sefFile.m_lineNo+"",
                                       (m_index+1)+"",
                                       "D is expected."});
            ch = m_sefFile.m_line.charAt(++m_index);
            if('1' > ch || ch > '7')
                throw new SefException(null,
                                       "sef.line.error",
                                       new String[] {
                                       m_sefFile.m_lineNo+"",
                                       (m_index+1)+"",
                                       "1-7 is expected."});
            rule = ch;
            ch = m_sefFile.m_line.charAt(++m_index);
            if(ch != '(')
                throw new SefException(null,
                                       "sef.line.error",
                                       new String[] {
                                       m_sefFile.m_lineNo+"",
                                       (m_index+1)+"",
                                       "( is expected."});
            m_index++;
            List pos = new ArrayList();
            // Each three-digit number is divided by 10, so "D2(010,020)" gives rule '2' with
            // positions {1, 2}.
            pos.add(new Integer(parseFixedLenInt(3) / 10));
            do {
                ch = m_sefFile.m_line.charAt(m_index);
                if(ch != ',')
                    break;
                m_index++;
                pos.add(new Integer(parseFixedLenInt(3) / 10));
            } while(true);
            if(ch != ')')
                throw new SefException(null,
                                       "sef.line.error",
                                       new String[] {
                                       m_sefFile.m_lineNo+"",
                                       (m_index+1)+"",
                                       ") is expected."});
            m_index++;
            positions = translateToIntArray(pos);
        }
        SefSyntaxRule syntaxRule = new SefSyntaxRule(rule, positions, this, m_sefFile.m_lineNo, index);
        return syntaxRule;
    }

    /**
     * A mask is a usage character, then an optional '*stamp' (segments only), a status letter and
     * an optional '[min:max:maxRepLen]' block; the stamp may also follow the block, and a later
     * stamp replaces an earlier one.
     */
    private SefMask parseMask(char ch, SefElementOrCompositeRef ref) throws SefException {
        switch(ch) {
        case 46: // '.'
        case 35: // '#'
        case 64: // '@'
        case 36: // '$'
        case 45: // '-'
        case 38: // '&'
        case 43: // '+'
            char use = ch;
            m_index++;
            char status = 0;
            int minRep = 0;
            int maxRep = -1;
            int maxRepLen = 1;
            int stamp = 0;
            // If the line ends partway through a mask, the catch below ends reading and the mask
            // is built from whatever was read so far, with defaults for the rest.
            try {
                ch = m_sefFile.m_line.charAt(m_index);
                if(m_isSegment && ch == '*') {
                    m_index++;
                    stamp = parseInt(stamp, true);
                    ch = m_sefFile.m_line.charAt(m_index);
                }
                switch(ch) {
                case 77: // 'M'
                case 79: // 'O'
                case 88: // 'X'
                case 67: // 'C'
                    status = ch;
                    ch = m_sefFile.m_line.charAt(++m_index);
                    break;
                }
                // For example, ".M[1:5]" gives usage '.', status 'M', minRep 1, maxRep 5 and
                // maxRepLen 1.
                if(ch == '[') {
                    m_index++;
                    minRep = parseInt(minRep, false);
                    ch = m_sefFile.m_line.charAt(m_index);
                    if(ch == ':') {
                        m_index++;
                        maxRep = parseInt(maxRep, false);
                        ch = m_sefFile.m_line.charAt(m_index);
                        if(ch == ':') {
                            m_index++;
                            maxRepLen = parseInt(maxRepLen, false);
                            ch = m_sefFile.m_line.charAt(m_index);
                        }
                    }
                    if(ch != ']')
                        throw new SefException(null,
                                               "sef.line.error",
                                               new String[] {
                                               m_sefFile.m_lineNo+"",
                                               (m_index+1)+"",
                                               "] is expected."});
                    ch = m_sefFile.m_line.charAt(++m_index);
                }
                if(m_isSegment && ch == '*') {
                    m_index++;
                    stamp = parseInt(0, true);
                    ch = m_sefFile.m_line.charAt(m_index);
                }
            }
            catch(StringIndexOutOfBoundsException ignored) { }
            return new SefMask(ref, use, status, minRep, maxRep, maxRepLen, stamp);

        // These characters and every other one not listed above are rejected as the start of a
        // mask.
        case 37: // '%'
        case 39: // '\''
        case 40: // '('
        case 41: // ')'
        case 42: // '*'
        case 44: // ','
        case 47: // '/'
        case 48: // '0'
        case 49: // '1'
        case 50: // '2'
        case 51: // '3'
        case 52: // '4'
        case 53: // '5'
        case 54: // '6'
        case 55: // '7'
        case 56: // '8'
        case 57: // '9'
        case 58: // ':'
        case 59: // ';'
        default:
            throw new SefException(null,
                                   "sef.line.error",
                                   new String[] {
                                   m_sefFile.m_lineNo+"",
                                   (m_index+1)+"",
                                   ".|#|@|$|-|&|+ is expected."});
        }
    }

    /**
     * Reads exactly len characters as a decimal number; a short line or a non-numeric substring
     * raises a SefException, and the cursor moves only on success.
     */
    private int parseFixedLenInt(int len) throws SefException {
        int result = 0;
        try {
            result = Integer.parseInt(m_sefFile.m_line.substring(m_index, m_index + len));
            m_index += len;
        }
        catch(Exception ex) {
            throw new SefException(null,
                                   "sef.line.error",
                                   new String[] {
                                   m_sefFile.m_lineNo+"",
                                   (m_index+1)+"",
                                   len+"-digit number is expected."},
                                   ex);
        }
        return result;
    }

    /**
     * Every syntax rule must name at least two positions; fewer is reported at the current column.
     */
    private int[] translateToIntArray(List list) throws SefException {
        int num = list.size();
        if(num < 2)
            throw new SefException(null,
                                   "sef.line.error",
                                   new String[] {
                                   m_sefFile.m_lineNo+"",
                                   (m_index+1)+"",
                                   "at least 2 numbers are expected."});
        int rep[] = new int[num];
        for(int i = 0; i < num; i++)
            rep[i] = ((Integer)list.get(i)).intValue();

        return rep;
    }

    /**
     * Marks this record as used and passes the mark to every reference.
     */
    void markReferences() {
        m_referenced = true;
        Iterator it = m_elementOrCompositeRefs.iterator();
        while(it.hasNext()) {
            SefElementOrCompositeRef ref = (SefElementOrCompositeRef)it.next();
            ref.markReferences();
        }
    }

    public String toString() {
        return toString("");
    }

    String toString(String indent) {
        StringBuffer sb = new StringBuffer();
        sb.append(indent+m_name);
        for(Iterator it = m_elementOrCompositeRefs.iterator(); it.hasNext(); ) {
            SefElementOrCompositeRef ref = (SefElementOrCompositeRef)it.next();
            sb.append("\r\n" + ref.toString(indent+"    "));
        }

        if(m_syntaxRules != null && m_syntaxRules.size()>0) {
            sb.append("\r\n"+indent+"    "+"Syntax Rules:");
            SefSyntaxRule rule;
            for(Iterator it = m_syntaxRules.iterator(); it.hasNext(); sb.append(rule.toString("    ")))
                rule = (SefSyntaxRule)it.next();

        }
        return sb.toString();
    }

    /**
     * Segments add one child element per reference; composites add one attribute per reference,
     * plus a label attribute and, when the mask makes it mandatory, a required attribute, both
     * named with the reference's XML tag and placed in the template namespace.
     */
    Element getXmlStructure(SefSegmentRef sref, SefElementOrCompositeRef cref, int mask, Element e) {
        Iterator it = m_elementOrCompositeRefs.iterator();
        do {
            if(!it.hasNext())
                break;
            SefElementOrCompositeRef ref = (SefElementOrCompositeRef)it.next();
            if(m_isSegment) {
                Element o = ref.getXmlStructure(sref, mask);
                if(o!=null) e.addContent(o);
            } else {
                Attribute a = ref.getXmlStructureAsAttribute(sref, cref, mask);
                if(a!=null) {
                    e.setAttribute(a);
                    e.setAttribute("label"+ref.m_xmlTag, EDIToolkit.getLabel(ref.m_tag, "Subelement"),Template.selverixTemplateNS);
                    if(ref.isMandatory(mask)) {
                        e.setAttribute("required"+ref.m_xmlTag, "Mandatory",Template.selverixTemplateNS);
                    }
                }
            }
        } while(true);
        // Returns null when nothing was added, so callers can leave out empty structures.
        if(e.getChildren().size()>0 || e.getAttributes().size()>0) return e;
        else return null;
    }

    /**
     * startIndex moves up by one per reference, so the i-th reference reads the element at
     * startIndex + i.
     */
    void fillInObjvars(SefSegmentRef sref, SefElementOrCompositeRef cref, EDIParser parser, List elements, int startIndex) {
        int maxLen = elements.size();
        for(Iterator it = m_elementOrCompositeRefs.iterator(); it.hasNext(); startIndex++) {
            SefElementOrCompositeRef ref = (SefElementOrCompositeRef)it.next();
            ref.fillInObjvars(sref, cref, parser, elements, maxLen, startIndex);
        }
    }

    /**
     * Checks syntax rules, then lets each reference consume the element at its position;
     * composites collect each non-null attribute array from the references and return them, while
     * segments return null.
     */
    List parseInput(SefSegmentRef sref, SefElementOrCompositeRef cref, int mask, EDIParser parser, int inputIndex, List elements, int index) throws SefValidationError, SAXException, IOException {
        SefAcknowledgement ack = parser.m_sefAck;
        List attrList = m_isSegment ? null : new ArrayList();
        int maxLen = elements.size();
        // Syntax rules are checked only when the parser has an acknowledgement object to collect
        // errors.
        if(ack != null && m_syntaxRules != null) {
            for(Iterator it = m_syntaxRules.iterator(); it.hasNext(); ) {
                SefSyntaxRule rule = (SefSyntaxRule)it.next();
                rule.checkValidity(parser, inputIndex, elements, index);
            }
        }
        Iterator it = m_elementOrCompositeRefs.iterator();
        do {
            if(!it.hasNext())
                break;
            SefElementOrCompositeRef ref = (SefElementOrCompositeRef)it.next();
            if(m_isSegment) {
                ref.parseInput(sref, mask, parser, inputIndex, elements, maxLen, index);
            } else {
                String[] attr = ref.parseInput(sref, cref, mask, parser, inputIndex, elements, maxLen, index);
                if(attr!=null) attrList.add(attr);
            }
            index++;
        } while(true);
        // Input elements left over after the last reference are logged as one error, and only when
        // acknowledgement is active.
        if(ack != null && index < maxLen) {
            String[] pos = EDIParser.getElement(elements, maxLen, index);
            // At segment level (inputIndex 0) the error points at element index with component 0;
            // inside a composite it points at element inputIndex and the 1-based component index +
            // 1.
            int errElement = inputIndex == 0 ? index : inputIndex;
            int errComp = inputIndex == 0 ? 0 : index + 1;
            ack.logElementError(m_isSegment ? 3 : 13, pos[0], pos[1], null, errElement, errComp, pos[2]);
        }
        return attrList;
    }

    /**
     * Every reference output is followed by a separator, even when empty, so later values keep
     * their positions; the handler's removeTrailingSeparators is then given the buffer and that
     * separator to trim the tail.
     */
    String parseOutput(EDIOutputHandler handler, Node node, int mask) throws EDIOutputException {
        StringBuffer sbResult = new StringBuffer();
        String separator = m_isSegment ? handler.getElementSeparator() : handler.getComponentSeparator();
        for(Iterator it = m_elementOrCompositeRefs.iterator(); it.hasNext(); ) {
            SefElementOrCompositeRef ref = (SefElementOrCompositeRef)it.next();
            String out = m_isSegment ? ref.parseOutput(handler, node, mask) : ref.parseOutput(handler, node);
            sbResult.append(out).append(separator);
        }

        handler.removeTrailingSeparators(sbResult, separator);
        return sbResult.toString();
    }

    /**
     * Tags are built from the ordinals, so this must run after the constructor has assigned them.
     */
    void initXmlTag() {
        for(Iterator it = m_elementOrCompositeRefs.iterator(); it.hasNext(); ) {
            SefElementOrCompositeRef ref = (SefElementOrCompositeRef)it.next();
            ref.m_xmlTag = SefFile.makeXmlTag(SefFile.ordinalNumber(ref.m_ordinal));
        }
    }

    String getUsage() {
        StringBuffer sb = new StringBuffer();
        return sb.toString();
    }

    /**
     * Holds a repeat count and the items parsed inside one brace group, which may include nested
     * groups.
     */
    private class SefRepeatingPattern {

        int mRepeatingCount;
        List mPatterns;

        SefRepeatingPattern(int rep) {
            mRepeatingCount = rep;
            mPatterns = new ArrayList();
        }

        /**
         * Each pass copies every reference, so repeated positions get their own ordinals and
         * masks; a count of 2 over [A][B] gives A, B, A, B, and a count of 0 gives an empty list.
         */
        List repeatPattern() {
            List result = new ArrayList();
            for(int i = 0; i < mRepeatingCount; i++) {
                for(Iterator it = mPatterns.iterator(); it.hasNext(); ) {
                    Object eRef = it.next();
                    if(eRef instanceof SefElementOrCompositeRef)
                        result.add(new SefElementOrCompositeRef((SefElementOrCompositeRef)eRef));
                    else
                        result.addAll(((SefRepeatingPattern)eRef).repeatPattern());
                }

            }

            return result;
        }

    }

}

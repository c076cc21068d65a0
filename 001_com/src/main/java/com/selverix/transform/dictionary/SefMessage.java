/*
 * Parses one SEF message line, or the envelope line loaded from a resource named after the
 * responsible agency code, into a list of tables of segment refs and loops. Parsing moves the
 * inherited m_index through m_sefFile.m_line one character at a time and assigns ordinals and
 * position numbers as it goes. After parsing, initXmlTag names the XML elements; getXmlStructure,
 * parseInput and parseOutput then read those tags. getXmlStructure builds a JDOM description of
 * the message, parseInput drives an EDIParser over EDI input, and parseOutput walks a DOM tree to
 * write EDI through an EDIOutputHandler. A loop with no trigger stands for the set of messages, so
 * input and output try each message in m_setsSection in its place.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.EDIOutputException;
import com.selverix.transform.kernel.output.EDIOutputHandler;
import com.selverix.transform.parser.EDIInputException;
import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.template.Template;
import com.selverix.transform.util.EDIToolkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class is used to present the Selverix SEF contents for an EDI message: SEF message or SEF envelope.
 */
class SefMessage extends SefRecord {

    /**
     * The tables containing tag segments or loops.
     */
    List m_tables;

    /**
     * The XML tag for the SefMessage root record. This does not include the SefEnvelope record.
     */
    String m_xmlTag;


    private transient int m_ordinal = 1;
    /**
     * Running position number. It is increased by the step before each use, so with the default
     * step the first ref gets 10.
     */
    private transient int m_positionNumber = 0;
    /**
     * Step added to the position number. A '+n' or '-n' prefix sets it to n or -n, and it stays in
     * force for later refs.
     */
    private transient int m_positionNumberIncrement = 10;
    /**
     * Table that parsed entries are added to; a new one replaces it at each '^'.
     */
    private transient SefTable m_currentTable;

    
    // This is called to generate the envelope from the predefined envelop SEF file.
    private SefMessage(SefFile sefFile) throws SefException {
        // The name is null and the start index is 0, so parsing begins at the line start and the
        // record counts as the nameless envelope, which initXmlTag leaves without a root tag.
        super(sefFile, null, 0);
    }
    /**
     * Reads only the first line of the resource and parses it as the envelope. The resource name
     * is the agency code plus ".sef", resolved relative to this class's package.
     */
    static SefMessage generateEnvelope(SefFile sefFile) throws SefException {
        // Predefined envelope file.
        String envFileName = new StringBuffer().append(sefFile.m_responsibleAgencyCode).append(".sef").toString();
        // A missing resource gives null here, which leads to the load error thrown below.
        InputStream input = SefMessage.class.getResourceAsStream(envFileName);
        SefMessage env = null;
        if (input != null) {
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(input));
                // The line is stored on the shared SefFile because every parse step reads
                // m_sefFile.m_line; any line held there before is replaced.
                sefFile.m_line = br.readLine();
                // The private constructor does not parse, so init is called explicitly after the
                // line length is set.
                env = new SefMessage(sefFile);
                env.m_lineLen = sefFile.m_line.length();
                env.init();
            }
            catch (IOException iex) {
            }
            finally {
                try {
                    input.close();
                }
                catch (IOException iex) {
                }
            }
        }
        // env is still null both when the resource is absent and when reading raised an
        // IOException, so both cases end in the same load error.
        if (env == null) {
            throw new SefException(null, "sef.error", 
                new String[] { new StringBuffer().append("Cannot load envelope SEF file: ").append(envFileName).toString() });
        }
        return env;
    }
    
    // This is called for a SEF message.
    SefMessage(SefFile sefFile, String name, int index) throws SefException {
        // index is the position in the line where the message content starts; the whole line is
        // parsed during construction.
        super(sefFile, name, index);
        init();
    }

    // This is called to parse a SEF message.
    private void init() throws SefException {
        // Table 1 is created before parsing so that entries appearing before any '^' belong to it.
        m_tables = new ArrayList();
        m_tables.add(m_currentTable = new SefTable(1));
        try {
            parseMessage();
        }
        catch (SefException sex) {
            // A SefException is rethrown as is. Any other exception, such as reading past the line
            // end when a bracket is never closed, is wrapped with the line number and the 1-based
            // column.
            throw sex;
        }
        catch (Exception ex) {
            throw new SefException(null, "sef.line.error",
                new String[] { new StringBuffer().append(m_sefFile.m_lineNo).append("").toString(),
                               new StringBuffer().append(m_index + 1).append("").toString(),
                               "Exception was thrown while parsing the message." }, ex);
        }
    }

    // The line must be of a message.
    private void parseMessage() throws SefException {
        // Each pass reads one bracketed segment ref or loop, possibly after a table break, until
        // the line is used up.
        while (m_index < m_lineLen) {
            char c = m_sefFile.m_line.charAt(m_index);
            if (c == '^') {
                // Skips the whole run of '^', leaving m_index on the next character. For example,
                // "^^[" starting at 0 stops at 2, so consecutive carets open only one new table.
                for (; m_index++ < m_lineLen && m_sefFile.m_line.charAt(m_index) == '^'; );
                // Tables are numbered consecutively, so the second table created has order 2.
                m_currentTable = new SefTable(m_currentTable.m_order + 1);
                m_tables.add(m_currentTable);
                // Without "LS" in the standard section, each table restarts its numbering at 0
                // with step 10, so the first ref of table 2 gets 10 again. With "LS", numbering
                // continues across tables.
                if (m_sefFile.m_stdSection.indexOf("LS") < 0) {
                    m_positionNumber = 0;
                    m_positionNumberIncrement = 10;
                }
            }
            m_currentTable.m_segmentRefOrLoops.add(parseSegmentRefOrLoop());
        }
    }

    /**
     * Reads any prefixes, then one '[...]' or '{...}' construct, and returns a SefSegmentRef or
     * SefLoop with m_index past the closing bracket.
     */
    private Object parseSegmentRefOrLoop() throws SefException {
        char c = m_sefFile.m_line.charAt(m_index);
        // Several prefixes may appear in a row. For example, "-5@3[" sets the step to -5 and the
        // next ordinal to 3 before the ref is parsed.
        while (c == '+' || c == '-' || c == '@') {
            m_index++;
            // A number is mandatory after each prefix character.
            int i = parseInt(0, true);
            if (c == '+' || c == '-') {
                m_positionNumberIncrement = (c == '-' ? -i : i);
            }
            else {
                m_ordinal = i;
            }
            c = m_sefFile.m_line.charAt(m_index);
        }
        Object ret = null;
        // parseSegmentRef stops on the first character it does not recognize, which must be the
        // closing ']'.
        if (c == '[') {
            m_index++;
            ret = parseSegmentRef();
            c = m_sefFile.m_line.charAt(m_index);
            if (c != ']') {
                throw new SefException(null, "sef.line.error",
                    new String[] { new StringBuffer().append(m_sefFile.m_lineNo).append("").toString(),
                                   new StringBuffer().append(m_index + 1).append("").toString(),
                                   "] is expected." });
            }
            m_index++;
        }
        else if (c == '{') {
            m_index++;
            // parseLoop returns with m_index on the '}', which is checked and consumed here.
            ret = parseLoop();
            c = m_sefFile.m_line.charAt(m_index);
            if (c != '}') {
                throw new SefException(null, "sef.line.error",
                    new String[] { new StringBuffer().append(m_sefFile.m_lineNo).append("").toString(),
                                   new StringBuffer().append(m_index + 1).append("").toString(),
                                   "} is expected." });
            }
            m_index++;
        }
        else {
            throw new SefException(null, "sef.line.error",
                new String[] { new StringBuffer().append(m_sefFile.m_lineNo).append("").toString(),
                               new StringBuffer().append(m_index + 1).append("").toString(),
                               "[ or { is expected." });
        }
        return ret;    
    }

    private SefSegmentRef parseSegmentRef() throws SefException {
        char c = m_sefFile.m_line.charAt(m_index);

        // Use requirement
        char uReq = '\0';
        // The usage mark is kept as its raw character; '\0' means none was given.
        switch (c) {
            case '!' : case '$' : case '&' : case '-' : case '.' :
                uReq = c;
                c = m_sefFile.m_line.charAt(++m_index);
                break;
        }

        // Segment tag
        StringBuffer sb = new StringBuffer();
        // The tag is the run of digits and uppercase letters, for example "N1" in "[N1*2,M,5]".
        while (Character.isDigit(c) || Character.isUpperCase(c)) {
            sb.append(c);
            c = m_sefFile.m_line.charAt(++m_index);
        }
        String tag = sb.toString();
        if (tag.length() == 0) {
            throw new SefException(null, "sef.line.error",
                new String[] { new StringBuffer().append(m_sefFile.m_lineNo).append("").toString(),
                               new StringBuffer().append(m_index + 1).append("").toString(),
                               "Segment tag is required." });
        }

        // Mask and ordinal
        int mask = 0;
        // '*n' sets the mask and '@n' the ordinal. Since the ordinal is post-incremented below,
        // refs after an "@7" continue from 8.
        while (c == '*' || c == '@') {
            m_index++;
            int i = parseInt(0, true);
            if (c == '*') {
                mask = i;
            }
            else {
                m_ordinal = i;
            }
            c = m_sefFile.m_line.charAt(m_index);
        }

        // Data requirement & max
        char dReq = m_sefFile.m_isX ? 'O' : 'C';
        int max = 1;
        // "[N1,M,2]" gives requirement 'M' and max 2. "[N1,,>1]" keeps the default requirement
        // with max Integer.MAX_VALUE. "[N1,M]" leaves max at 1.
        if (c == ',') {
            c = m_sefFile.m_line.charAt(++m_index);
            switch (c) {
                case 'C' : case 'F' : case 'M' : case 'O' :
                    dReq = c;
                    c = m_sefFile.m_line.charAt(++m_index);
                    break;
            }
            if (c == ',') {
                m_index++;
                // An empty max after the comma falls back to the default of 1.
                max = parseIntOrInfinity(max);
            }
        }
        
        // The position is advanced before use. With step 10 the refs of a table get 10, 20, 30,
        // and with a '-5' prefix the next one drops by 5.
        m_positionNumber += m_positionNumberIncrement;
        return new SefSegmentRef(m_sefFile, this, tag, uReq, dReq, max, m_ordinal++, mask, m_positionNumber); 
    }

    /**
     * Reads the loop id and an optional ':max', then parses nested entries until '}'. The id may
     * be empty; nothing checks for that here.
     */
    private SefLoop parseLoop() throws SefException {
        char c = m_sefFile.m_line.charAt(m_index);

        // Loop id
        StringBuffer sb = new StringBuffer();
        while (Character.isDigit(c) || Character.isUpperCase(c) || c == '_') {
            sb.append(c);
            c = m_sefFile.m_line.charAt(++m_index);
        }
        String id = sb.toString();

        // Max 
        int max = 1;
        // For example, "{2000:>1" gives max Integer.MAX_VALUE, "{N1:10" gives 10, and no colon
        // keeps 1.
        if (c == ':') {
            m_index++;
            max = parseIntOrInfinity(max);
        }

        // Ordinal & Position number
        int count = 0;
        int posNo = 0;
        // Only under "LS" does a loop take an ordinal and a position number and advance both
        // counters; otherwise both stay 0 and the refs' numbering is untouched.
        if (m_sefFile.m_stdSection.indexOf("LS") >= 0) {
            count = m_ordinal++;
            m_positionNumber += m_positionNumberIncrement;
            posNo = m_positionNumber;
        }

        SefLoop loop = new SefLoop(m_sefFile, this, id, max, count, posNo);
        // Nested entries share the message's counters. A line that ends before '}' makes charAt
        // throw, which init wraps as a line error.
        while (m_sefFile.m_line.charAt(m_index) != '}') {
            loop.m_segmentRefOrLoops.add(parseSegmentRefOrLoop());
        }
        // The flag tells the loop whether it belongs to the nameless envelope.
        loop.parsed(m_index, m_name == null);
        return loop;
    }
    
    // Returns Integer.MAX_VALUE when >1 was parsed, otherwise the parsed number or i.
    private int parseIntOrInfinity(int i) throws SefException {
        // Only ">1" is accepted after '>'; ">2", for example, raises "1 is expected."
        char c = m_sefFile.m_line.charAt(m_index);
        if (c == '>') {
            c = m_sefFile.m_line.charAt(++m_index);
            if (c != '1') {
                throw new SefException(null, "sef.line.error",
                    new String[] { new StringBuffer().append(m_sefFile.m_lineNo).append("").toString(),
                                   new StringBuffer().append(m_index + 1).append("").toString(),
                                   "1 is expected." });
            }
            m_index++;
            return Integer.MAX_VALUE;
        }
        else {
            // A missing number is not an error here; the given default is returned instead.
            return parseInt(i, false);
        }
    }

    /**
     * Passes over the top-level entries of every table and delegates to each ref's or loop's own
     * markReferences.
     */
    void markReferences() {
        Iterator iter = m_tables.iterator();
        while (iter.hasNext()) {
            SefTable table = (SefTable) iter.next();
            Iterator iter1 = table.m_segmentRefOrLoops.iterator();
            while (iter1.hasNext()) {
                Object o = iter1.next();
                if (o instanceof SefSegmentRef) {
                    ((SefSegmentRef) o).markReferences();
                }
                else if (o instanceof SefLoop) {
                    ((SefLoop) o).markReferences();
                }
            }
        }
    }

    public String toString() {
        return toString("");
    }

    /**
     * Puts the name on the first line, then each table on new CRLF-separated lines indented four
     * more spaces than tab.
     */
    String toString(String tab) {
        StringBuffer sb = new StringBuffer();

        sb.append(new StringBuffer().append(tab).append(m_name).toString());

        Iterator iter = m_tables.iterator();
        while (iter.hasNext()) {
            SefTable table = (SefTable) iter.next();
            sb.append(new StringBuffer()
                .append("\r\n").append(table.toString(new StringBuffer().append(tab).append("    ").toString())).toString());
        }

        return sb.toString();
    }


    /********************************* Xml Processing *********************************/

    Element getXmlStructure() {
        // The root element is named by m_xmlTag, which initXmlTag sets from the message name; its
        // label attribute is placed in the template namespace.
        Element root = new Element(m_xmlTag);

        root.setAttribute("label", 
            EDIToolkit.getLabel(m_name, m_sefFile.m_isX ? "Message" : "Transaction Set"), 
            Template.selverixTemplateNS);
        root.addContent(new StringBuffer().append(m_sefFile.m_isX ? "Message: " : "Transaction Set: ").append(m_name).toString());

        Iterator iter = getXmlContents().iterator();
        while (iter.hasNext()) {
            Element sub = (Element) iter.next();
            root.addContent(sub);
        }
        return root;
    }

    List getXmlContents() {
        List list = new ArrayList();
        // The entries of all tables are merged into one list, so the XML has no table level.
        getXmlContents(getSegmentRefOrLoops(), list, m_sefFile);
        return list;
    }

    /**
     * Refs or loops that return null are skipped. A loop with no trigger is replaced by one
     * structure per message in m_setsSection, in the collection's iteration order.
     */
    static void getXmlContents(List segmentRefOrLoops, List list, SefFile sefFile) {
        Iterator iter1 = segmentRefOrLoops.iterator();
        while (iter1.hasNext()) {
            Object o = iter1.next();
            if (o instanceof SefSegmentRef) {
                Element sub = ((SefSegmentRef) o).getXmlStructure();
                if (sub != null) {
                    list.add(sub);
                }
            }
            else if (o instanceof SefLoop) {
                SefLoop loop = (SefLoop) o;
                if (loop.m_trigger != null) {
                    Element sub = loop.getXmlStructure();
                    if (sub != null) {
                        list.add(sub);
                    }
                }
                else {
                    Iterator iter2 = sefFile.m_setsSection.values().iterator();
                    while (iter2.hasNext()) {
                        list.add(((SefMessage) iter2.next()).getXmlStructure());
                    }
                }
            }
        }
    }


    /********************************* Input Processing *********************************/

    // Return 0 when a transaction set can be used to parse the EDI input; 1 when not; 2 when the current
    // segment does not start a message.
    int parseInput(EDIParser parser) throws SefValidationError, EDIInputException, SAXException, IOException {
        int ret = 0;

        // The third slot of the returned triple holds the value compared below.
        String[] triple = parser.getSegmentId();

        // A null tag (the nameless envelope) skips the start check, so its content is parsed
        // directly.
        if (m_xmlTag != null) {
            if (m_sefFile.m_isX) {
                // Any segment other than ST gives 2, and an ST whose element 1 differs from m_name
                // gives 1, which lets the caller try another message.
                if (!"ST".equals(triple[2])) {
                    ret = 2;
                }
                else {
                    triple = parser.getElement(1, -1);
                    if (!m_name.equals(triple[2])) {
                        ret = 1; 
                    }
                }
            }
            else {
                if (!"UNH".equals(triple[2])) {
                    ret = 2;
                }
                else {
                    // Any segment other than UNH gives 2; otherwise the value from getElement(2,
                    // 0) must equal m_name.
                    triple = parser.getElement(2, 0);
                    if (!m_name.equals(triple[2])) {
                        ret = 1; 
                    }
                }
            }
            if (ret == 0) {
                // The element is opened only after a match, so a rejected message writes nothing;
                // the endElement below balances it.
                parser.startElement(m_xmlTag, null);
            }
        }

        if (ret == 0) {
            parseInput(getSegmentRefOrLoops(), parser, m_sefFile);
        }

        if (ret == 0 && m_xmlTag != null) {
            parser.endElement(m_xmlTag);
        }

        return ret;
    }

    /**
     * Feeds each entry in order to the parser. A trigger-less loop is filled by whichever messages
     * match the input, in any order and any number of times.
     */
    static void parseInput(List segmentRefOrLoops, EDIParser parser, SefFile sefFile) throws SefValidationError, EDIInputException, SAXException, IOException {
        Iterator iter1 = segmentRefOrLoops.iterator();
        while (iter1.hasNext()) {
            Object o = iter1.next();
            if (o instanceof SefSegmentRef) {
                ((SefSegmentRef) o).parseInput(parser);
            }
            else if (o instanceof SefLoop) {
                int ret2 = 0;
                SefLoop loop = (SefLoop) o;
                if (loop.m_trigger != null) {
                    loop.parseInput(parser);
                }
                else {
                    boolean allSetsDone = false;
                    Collection sets = sefFile.m_setsSection.values();
                    Iterator iter2 = sets.iterator();
                    while (iter2.hasNext()) {
                        // Result 1 moves on to the next message. Result 0 restarts from the first
                        // message for the next input message. Result 2 means the segment does not
                        // start a message, so the loop ends normally.
                        ret2 = ((SefMessage) iter2.next()).parseInput(parser);
                        if (ret2 == 2) {
                            allSetsDone = true;
                            break;
                        }
                        else if (ret2 == 0) {
                            iter2 = sets.iterator();
                        }
                    }
                    // Reached when every message answered 1 for the current segment, or when the
                    // set is empty.
                    if (!allSetsDone) {
                        String[] triple;
                        if (sefFile.m_isX) {
                            triple = parser.getElement(1, -1);
                            // The parser's triple is reused as the error arguments, with its third
                            // slot replaced by the message text.
                            triple[2] = new StringBuffer().append("The transaction set ").append(triple[2]).append(" is not supported by the SEF file.").toString();
                        }
                        else {
                            triple = parser.getElement(2, 0);
                            triple[2] = new StringBuffer().append("The message ").append(triple[2]).append(" is not supported by the SEF file.").toString();
                        }
                        throw new SefValidationError("sef.line.error", triple);
                    }
                }
            }
        }
    }


    /********************************* Output Processing *********************************/

    // Return 0 when an XML node can be used to feed the output; 1 when not; 2 when there is no node or
    // the node does not start a message.
    int parseOutput(StringBuffer output, EDIOutputHandler handler, List segmentRefOrLoops, Node node, 
        boolean firstTime, boolean lastTime, boolean inLoop) throws EDIOutputException {
        
        // A null node gives 2, and so does a node other than ST or UNH. A start node whose
        // identifying value differs from m_name, or is missing, gives 1.
        int ret = 0;

        if (m_xmlTag != null) {
            if (node == null) {
                // This means the nodes end.
                ret = 2;
            }
            else {
                String nodeName = node.getNodeName();
                if (m_sefFile.m_isX) {
                    if ("ST".equals(nodeName)) {
                        ret = 1; 
                        NodeList nodes = node.getChildNodes();
                        int length = nodes.getLength();
                        // Only the first child named "_01" is checked; if the ST node has no such
                        // child, the result stays 1.
                        String dent = "_01";
                        for (int i = 0; i < length; i++) {
                            Node child = nodes.item(i);
                            if (child.getNodeName().equals(dent)) {
                                if (m_name.equals(SefFile.getNodeValue(child))) {
                                    ret = 0;
                                }
                                break;
                            }
                        }
                    }
                    else {
                        ret = 2;
                    }
                }
                else {
                    if ("UNH".equals(nodeName)) {
                        ret = 1; 
                        NodeList nodes = node.getChildNodes();
                        int length = nodes.getLength();
                        String cent = "_02";
                        for (int i = 0; i < length; i++) {
                            Node child = nodes.item(i);
                            // The name is read from the "_01" attribute of the first "_02" child.
                            // Reusing length for the attribute count does not disturb the outer
                            // loop, because it breaks right after.
                            if (child.getNodeName().equals(cent)) {
                                NamedNodeMap nodeMap = child.getAttributes();
                                length = nodeMap.getLength();
                                String att = "_01";
                                for (int j = 0; j < length; j++) {
                                    child = nodeMap.item(j);
                                    if (child.getNodeName().equals(att)) {
                                        String msgName = child.getNodeValue();
                                        if (m_name.equals(msgName)) {
                                            ret = 0;
                                        }
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                    else {
                        ret = 2;
                    }
                }
            }
        }

        if (ret == 0) {
            // On a match, the same arguments are passed to the static walk below.
            parseOutput(output, handler, segmentRefOrLoops, node, firstTime, lastTime, inLoop, m_sefFile);
        }

        return ret;
    }

    // Return false when a loop at the handler's loop path was processed and lastTime is false.
    static boolean parseOutput(StringBuffer output, EDIOutputHandler handler, List segmentRefOrLoops, Node node, 
        boolean firstTime, boolean lastTime, boolean inLoop, SefFile sefFile) throws EDIOutputException {
        
        // Each segment ref consumes nodes and returns the next one, and the walk ends early once
        // nodes run out.
        boolean ret = true;

        Iterator iter1 = segmentRefOrLoops.iterator();
        while (iter1.hasNext() && node != null) {
            Object o = iter1.next();
            if (o instanceof SefSegmentRef) {
                node = ((SefSegmentRef) o).parseOutput(output, handler, node, firstTime, lastTime, inLoop);
            }
            else if (o instanceof SefLoop) {
                SefLoop loop = (SefLoop) o;
                
                boolean rightInLoop = false;
                if (node != null) {
                    // The loop is the handler's current loop when the node's path string equals
                    // handler.getLoopPath(); from then on inLoop stays true for the later entries.
                    rightInLoop = EDIOutputHandler.getPathString(node).equals(handler.getLoopPath()); 
                }
                    
                if (!inLoop && rightInLoop) {
                    inLoop = true;
                }
                
                if (loop.m_trigger == null) {
                    int ret2 = 0;
                    boolean allSetsDone = false;
                    Collection sets = sefFile.m_setsSection.values();
                    Iterator iter2 = sets.iterator();
                    while (iter2.hasNext() && node != null) {
                        SefMessage message = (SefMessage) iter2.next();
                        // Each sibling node wraps one message, so the message is given the node's
                        // first child. A match moves to the next sibling and restarts from the
                        // first message; a 2 ends the set.
                        ret2 = message.parseOutput(output, handler, message.getSegmentRefOrLoops(),
                            SefFile.getFirstChild(node), firstTime, lastTime, inLoop);
                        if (ret2 == 2) {
                            allSetsDone = true;
                            break;
                        }
                        else if (ret2 == 0) {
                            node = SefFile.getNextSibling(node);
                            iter2 = sets.iterator();
                        }
                    }
                    // Nodes left over with no message accepting them raise an output error.
                    if (!allSetsDone && node != null) {
                        String message;
                        if (sefFile.m_isX) {
                            message = "Some transaction set is not supported by the SEF file.";
                        }
                        else {
                            message = "Some message is not supported by the SEF file.";
                        }
                        throw new EDIOutputException("ERROR", "sef.error", new String[] { message });
                    }
                }
                else {
                    node = loop.parseOutput(output, handler, node, firstTime, lastTime, inLoop);
                }

                // After the handler's loop has been processed, and this is not the last pass, the
                // walk stops and returns false, skipping the remaining entries.
                if (rightInLoop && (!lastTime)) {
                    ret = false;
                    break;
                }
            }
        }
        
        return ret;
    }

    void initXmlTag() {
        // The nameless envelope keeps a null root tag, which the input and output methods use to
        // skip the ST or UNH check.
        if (m_name != null) {
            m_xmlTag = SefFile.makeXmlTag(m_name);
        }
        initXmlTag(getSegmentRefOrLoops());
    }
    
    // skipFirst drops the first segment ref or loop.
    List getSegmentRefOrLoops(boolean skipFirst) {
        // getSegmentRefOrLoops builds a new list, so removing the first entry does not change the
        // tables.
        List list = getSegmentRefOrLoops();
        if (skipFirst) {
            list.remove(0);
        }
        return list;
    }
    
    private List getSegmentRefOrLoops() {
        // Concatenates the entries of the tables in table order.
        List list = new ArrayList();
        Iterator iter = m_tables.iterator();
        while (iter.hasNext()) {
            SefTable table = (SefTable) iter.next();
            list.addAll(table.m_segmentRefOrLoops);
        }
        return list;
    }

    /**
     * Gives each ref and triggered loop its XML tag, adding a number only where names repeat at
     * this level, then recurses into each triggered loop; trigger-less loops get no tag.
     */
    static void initXmlTag(List segmentRefOrLoops) {
        List refs = new ArrayList();
        List refNames = new ArrayList();
        List loops = new ArrayList();
        List loopNames = new ArrayList();

        Iterator iter1 = segmentRefOrLoops.iterator();
        while (iter1.hasNext()) {
            Object o = iter1.next();
            if (o instanceof SefSegmentRef) {
                SefSegmentRef ref = (SefSegmentRef) o;
                // For refs N1 with ordinal 3 and N1 with ordinal 7, the first first gets the plain
                // tag. When the second appears, the first is retagged with 3 and the second gets
                // 7. The first's slot is then set to null so it is retagged only once.
                int index = refNames.indexOf(ref.m_tag);
                if (index != -1) {
                    SefSegmentRef ref1 = (SefSegmentRef) refs.get(index);
                    if (ref1 != null) {
                        ref1.m_xmlTag = SefFile.makeXmlTag(ref1.m_tag, ref1.m_ordinal);
                        refs.set(index, null);
                    }
                    ref.m_xmlTag = SefFile.makeXmlTag(ref.m_tag, ref.m_ordinal);
                }
                else {
                    ref.m_xmlTag = SefFile.makeXmlTag(ref.m_tag);
                    refs.add(ref);
                    refNames.add(ref.m_tag);
                }
            }
            else if (o instanceof SefLoop) {
                SefLoop loop = (SefLoop) o;
                if (loop.m_trigger != null) {
                    // Repeated loop ids work the same way, except that the number is an index. The
                    // first loop is retagged with its position in loopNames, and each later
                    // duplicate gets the current count of distinct ids.
                    int index = loopNames.indexOf(loop.m_id);
                    if (index != -1) {
                        SefLoop loop1 = (SefLoop) loops.get(index);
                        if (loop1 != null) {
                            loop1.setXmlTag(index);
                            loops.set(index, null);
                        }
                        loop.setXmlTag(loopNames.size());
                    }
                    else {
                        loop.setXmlTag();
                        loops.add(loop);
                        loopNames.add(loop.m_id);
                    }
                    loop.initXmlTag();
                }
            }
        }
    }


    /********************************* SefTable Inner Class *********************************/

    class SefTable {

        /**
         * Order starts at 1 and grows by one for each '^' run.
         */
        int m_order;
        /**
         * Holds SefSegmentRef and SefLoop objects in line order.
         */
        List m_segmentRefOrLoops;

        SefTable(int order) {
            m_order = order;
            m_segmentRefOrLoops = new ArrayList();
        }

        public String toString() {
            return toString("");
        }

        /**
         * Writes "Table n" followed by each entry on its own CRLF line, indented four more spaces.
         */
        String toString(String tab) {
            StringBuffer sb = new StringBuffer();

            sb.append(new StringBuffer().append(tab).append("Table ").append(m_order).toString());

            Iterator iter = m_segmentRefOrLoops.iterator();
            while (iter.hasNext()) {
                sb.append("\r\n");
                Object o = iter.next();
                if (o instanceof SefSegmentRef) {
                    sb.append(((SefSegmentRef) o).toString(new StringBuffer().append(tab).append("    ").toString()));
                }
                else if (o instanceof SefLoop) {
                    sb.append(((SefLoop) o).toString(new StringBuffer().append(tab).append("    ").toString()));
                }
            }

            return sb.toString();
        }
    }
}

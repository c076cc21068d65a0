/*
 * Models one loop or group of a message set as an ordered list of child SegmentUsage and nested
 * LoopGroup objects, whose first child is the trigger segment. bindTrigger must run once the
 * children are filled, because parseLoop, toXmlElement and the requirement helpers read trigger,
 * upReq and downReq. tagName must also be set, through assignTagName or assignIndexedTag, before
 * parsing or output. parseLoop emits one element per run of input that starts with the trigger,
 * outputLoop walks DOM siblings carrying tagName, and toXmlElement builds the matching template
 * element.
 */
package com.selverix.transform.dictionary;

import com.selverix.framework.util.xml.IXmlConstants;
import com.selverix.transform.kernel.output.EdiOutput;
import com.selverix.transform.kernel.output.EdiOutputException;
import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.parser.EdiParseException;
import com.selverix.transform.util.EDIToolkit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Container of a loop or group in SefMessageSet
 */
class LoopGroup {
    SefFile file;
    SefMessageSet message;
    String tagName;
    String loopName;
    int       maxRepeat;
    /**
     * The trigger's original user code and dictionary code, copied so that they now describe the
     * whole loop.
     */
    char upReq;
    char downReq;
    int       occurrence;
    int       position;
    /**
     * Holds SegmentUsage and LoopGroup objects; the loops in this class skip any other type.
     */
    List      children;
    SegmentUsage trigger;

    LoopGroup(SefFile file, SefMessageSet message, String name, int maxRepeat, int occurrence, int position) {
        this.file = file;
        this.message = message;
        loopName = name;
        this.maxRepeat = maxRepeat;
        this.children = new ArrayList();
        this.occurrence = occurrence;
        this.position = position;
    }

    void bindTrigger(int index, boolean envelope) throws SefException {
        try {
            trigger = (SegmentUsage) children.get(0);
            upReq = trigger.userReq;
            downReq = trigger.dicReq;

            // Outside envelopes the trigger is made mandatory inside its loop, since the loop
            // itself now carries the trigger's original optionality. Every repetition also starts
            // with exactly one trigger, because of stopAfterFirst and maxUse 1.
            if (!envelope) {
                trigger.userReq = 0;
                trigger.dicReq = 'M';
            }
            trigger.stopAfterFirst = true;
            trigger.maxUse = 1;

            if (loopName == null || loopName.length() == 0) loopName = trigger.tag; //inherit name from trigger
        } catch (Exception ex) {
            // An envelope may have no children, so the failure is ignored there. Otherwise it is
            // reported with a one-based item number.
            if (!envelope) throw new SefException(null, "sef.line.error", new String[] {file.m_lineNo + "", (index + 1) + "", "Loop or group trigger is expected."}, ex);
        }
    }

    void resolveChildren() {
        // A loop marked '.' is skipped whole, so its segments are never frozen.
        if (isPresent()) {
            Iterator iter = children.iterator();
            while (iter.hasNext()) {
                Object obj = iter.next();
                if (obj instanceof SegmentUsage) {
                    ((SegmentUsage) obj).freezeSegment();
                } else if (obj instanceof LoopGroup) {
                    ((LoopGroup) obj).resolveChildren();
                }
            }
        }
    }

    @Override
    public String toString() {
        return formatTree("");
    }

    String formatTree(String prefix) {
        StringBuffer buff = new StringBuffer();
        // For example, position 0, no upReq, loopName "L1", unbounded maxRepeat, no occurrence and
        // downReq 'M' gives "L1:>1,M". Each nesting level indents its children four more spaces.
        buff.append(prefix + (position > 0? SefFile.positionNumber(position) : "") + (upReq == 0 ? "" : upReq + "") + loopName + ":" + (maxRepeat == Integer.MAX_VALUE? ">1" : maxRepeat + "") + (occurrence == 0? "" : "@" + occurrence) + "," + downReq);
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
            buff.append("\r\n");
            Object child = iter.next();
            if (child instanceof SegmentUsage)
                buff.append(((SegmentUsage) child).format(prefix + "    "));
            else if (child instanceof LoopGroup)
                buff.append(((LoopGroup) child).formatTree(prefix + "    "));
        }
        return buff.toString();
    }

    // XML generation
    boolean isPresent() {
        // A user code of '.' marks the loop as left out; every other code, including 0, counts as
        // present.
        return (upReq == '.'? false : true);
    }

    @SuppressWarnings({"unchecked"})
    Element toXmlElement() {
        // Callers get null for an absent loop and must skip it.
        if (!isPresent()) return null;

        Element loop = new Element(tagName);
        if (SegmentUsage.isMandatory(upReq, downReq))
            loop.setAttribute("required", "Mandatory", IXmlConstants.selverixTemplateNS);
        loop.setAttribute("label", EDIToolkit.getLabel(loopName,
                file.m_isX? "Loop" : "Group"), IXmlConstants.selverixTemplateNS);
        loop.addContent((file.m_isX? "Loop: " : "Group: ") + loopName + describeRequirement());

        List content = new ArrayList();
        SefMessageSet.collectElements(children, content, file);
        Iterator iter = content.iterator();
        while (iter.hasNext()) {
            Element elem = (Element) iter.next();
            loop.addContent(elem);
        }

        return loop;
    }

    void parseLoop(EDIParser parser) throws DictionaryParseException, EdiParseException, SAXException, IOException {
        int repeat = 0;
        EdiAckWriter sefAck = parser.extraDictionary;
        String[] seg = parser.getFirstElement();

        // When the trigger is optional and absent, one loop element is still emitted and the
        // children are matched once, with no occurrence check.
        if (trigger.dicReq != 'M' && !trigger.tag.equals(seg[2])) {
            parser.emitStartElement(tagName, null);
            SefMessageSet.matchSegments(children, parser, file);
            parser.emitEndElement(tagName);
            return;
        }

        // Each pass consumes one repetition. The loop ends when the first element read after the
        // children is not the trigger's tag.
        while (trigger.tag.equals(seg[2])) {
            repeat++;

            //record error for too many occurrences
            if (sefAck != null && (repeat - 1) == maxRepeat)
                sefAck.addSegmentError(4, seg[0], seg[1], trigger.tag.length(), loopName);

            parser.emitStartElement(tagName, null);
            SefMessageSet.matchSegments(children, parser, file);
            parser.emitEndElement(tagName);

            seg = parser.getFirstElement();
        }

        //check the number of occurrences against the requirement
        if (sefAck != null) {
            // The tag slot is overwritten with the loop name so the count error names the loop
            // rather than the segment.
            seg[2] = loopName;
            SegmentUsage.checkCount(repeat, getBounds(), seg, file, parser);
        }
    }

    Node outputLoop(StringBuffer buff, EdiOutput output, Node start, boolean firstTime, boolean lastTime, boolean inLoop) throws EdiOutputException {
        // Consumes consecutive siblings named tagName and returns the first one that does not
        // match. It returns null both when processing fails and when the siblings run out.
        while (start != null && start.getNodeName().equals(tagName)) {
            if (!SefMessageSet.processSegments(buff, output, children, SefFile.getFirstChild(start), firstTime, lastTime, inLoop, file))
                return null;

            start = SefFile.getNextSibling(start);
        }
        return start;
    }

    void assignTagName() {
        // For example, loopName "L1" becomes "LOOP_L1" or "GROUP_L1" when the message has a name,
        // and stays "L1" when it has none.
        if (((SefLineParser) message).name != null)
            tagName = (file.m_isX? "LOOP_" : "GROUP_") + loopName;
        else
            tagName = loopName;
    }

    void assignIndexedTag(int position) {
        // For example, position 2 with loopName "L1" gives "LOOP2_L1".
        tagName = "LOOP" + position + "_" + loopName;
    }

    void compactChildren() {
        SefMessageSet.assignTags(children);
    }

    String describeRequirement() {
        return SegmentUsage.appendRequirement(new StringBuffer(), upReq, downReq, maxRepeat).toString();
    }

    int[] getBounds() {
        return SegmentUsage.getRequirementLimits(upReq, downReq);
    }
}

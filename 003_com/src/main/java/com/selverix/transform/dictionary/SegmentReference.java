/*
 * Links a segment ID and Req flag to the dictionary's segment definition and checks one input or
 * output segment against it. parse and format both set a mark and read the next segment. On a
 * missing or mismatched segment they rewind and return 3 if the reference is required, or 0 if it
 * is optional. On a match they return 1 or 2 from the definition's field check, or 3 when no
 * definition exists.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.ElementGroup;
import com.selverix.transform.kernel.output.OutputSegment;
import com.selverix.transform.kernel.output.SegmentCursor;
import com.selverix.transform.kernel.output.Section;
import com.selverix.transform.parser.Segment;
import com.selverix.transform.parser.TreeBuilder;
import com.selverix.transform.util.EdiSegmentUtil;

import java.util.List;

import org.jdom.Element;

public class SegmentReference implements Hl7StructureItem {
    private Hl7Dictionary dictionary;

    private String segmentId;
    private String requirement;

    public SegmentReference(Hl7Dictionary dictionary, Element segment) {
        this.dictionary = dictionary;

        this.segmentId = segment.getAttributeValue("ID",
                Hl7Dictionary.NAMESPACE);
        this.requirement = segment.getAttributeValue("Req",
                Hl7Dictionary.NAMESPACE);
    }

    /**
     * An unknown segment ID throws instead of returning null, so the exported tree always holds
     * the definition's element.
     */
    public Element toElement() throws Hl7DictionaryException {
        SegmentDefinition dicSegment = dictionary
                .getSegment(segmentId);

        if (dicSegment == null) {
            throw new Hl7DictionaryException("ERROR",
                    "transform.msg.hl7.dictionary.noSegmentDefinition",
                    new String[] { segmentId });
        }

        return dicSegment.toElement();
    }

    public int parse(TreeBuilder locator) {
        // Each path ends the mark exactly once: popMark on the two miss branches, and discardMark
        // once the ID matches.
        locator.pushMark();
        Segment segment = locator.nextSegment();
        if (segment == null) {
            int ret;

            // End of input is recorded as an error only for a required reference; an optional one
            // returns 0 silently.
            if (this.getLevel() > 0) {
                locator.addErrorWithParams("transform.msg.hl7.input.end",
                        new String[] { segmentId });
                ret = 3;
            } else {
                ret = 0;
            }
            locator.popMark();
            return ret;
        }

        String thisID = segment.getSegmentId();
        if (!thisID.equals(this.segmentId)) {
            int ret;

            if (this.getLevel() > 0) {
                locator.addErrorWithParams("transform.msg.hl7.input.segment.wrong", new String[] {
                        segmentId, thisID });
                ret = 3;
            } else {
                ret = 0;
            }
            locator.popMark();
            return ret;
        }

        // From here the segment counts as consumed; a missing definition still returns 3, but the
        // mark is already gone.
        locator.discardMark();

        SegmentDefinition dicSegment = dictionary.getSegment(this.segmentId);
        if (dicSegment == null) {
            locator.addErrorWithParams("transform.msg.hl7.dictionary.noSegmentDefinition",
                    new String[] { segmentId });
            return 3;
        }

        // MSH segments switch the locator to skipping mode
        if (segmentId.equals("MSH")) {
            locator.setSkipping(true);
        }

        // 2 means the definition's parseInput stopped at a field that did not match.
        return dicSegment.parseInput(locator) ? 1 : 2;
    }

    /**
     * Mirrors parse for output, except that misses use restoreMark, and an ElementGroup in place
     * of a segment counts as a mismatch.
     */
    public int format(SegmentCursor locator) {
        locator.pushMark();
        Section pan = locator.nextSegment();
        if (pan == null) {
            int ret;

            if (this.getLevel() > 0) {
                locator.addError("transform.msg.hl7.output.end", new String[] { segmentId });
                ret = 3;
            } else {
                ret = 0;

            }
            locator.restoreMark();
            return ret;
        }

        if (pan instanceof ElementGroup) {
            int ret;

            if (this.getLevel() > 0) {
                locator.addError("transform.msg.hl7.output.segment.wrong.group",
                        new String[] { segmentId });
                ret = 3;
            } else {
                ret = 0;

            }

            locator.restoreMark();
            return ret;
        }

        OutputSegment segment = (OutputSegment) pan;

        String thisID = segment.getSegmentId();
        if (!thisID.equals(this.segmentId)) {
            int ret;

            if (this.getLevel() > 0) {
                locator.addError("transform.msg.hl7.output.segment.wrong", new String[] {
                        segmentId, thisID });
                ret = 3;
            } else {
                ret = 0;
            }

            locator.restoreMark();
            return ret;
        }

        locator.discardMark();
        SegmentDefinition dicSegment = dictionary.getSegment(this.segmentId);
        if (dicSegment == null) {
            locator.addError("transform.msg.hl7.dictionary.noSegmentDefinition",
                    new String[] { segmentId });
            return 3;
        }

        // validateOutput checks fields as sequence 1, 2, and so on, and yields 2 at the first one
        // that fails.
        return dicSegment.validateOutput(locator) ? 1 : 2;
    }

    public String getName() {
        return segmentId;
    }

    /**
     * Only a Req of "R", in either case, gives 1; null, "O" or any other value gives 0.
     */
    public int getLevel() {
        if (this.requirement != null
                && this.requirement.equalsIgnoreCase("R")) {
            return 1;
        } else {
            return 0; // all optional
        }
    }

    /**
     * A reference stands for one leaf segment, with a use count of 1 and no child items.
     */
    public int getMaxUse() {
        return 1;
    }

    public List getChildren() {
        return null;
    }

    public SegmentDefinition getSegmentDefinition() {
        return dictionary.getSegment(this.segmentId);
    }

    public String toString() {
        return describe(0);
    }

    public String describe(int indent) {
        String ind = EdiSegmentUtil.indent(indent);

        StringBuffer sb = new StringBuffer();
        sb.append(ind).append("Segment").append("ID::");
        sb.append(" ").append("ID").append("=").append(this.segmentId);
        sb.append(" ").append("Min").append("=").append(this.getLevel());
        sb.append("\r\n");

        // The definition's text follows one indent deeper and is omitted when the dictionary has
        // no segment for this ID.
        SegmentDefinition segment = this.getSegmentDefinition();
        if (segment != null) {
            sb.append(segment.toText(indent 
                    + 1));
        }
        return sb.toString();
    }
}

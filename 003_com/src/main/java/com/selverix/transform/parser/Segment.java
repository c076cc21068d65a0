/*
 * Models one segment parsed from text using separators taken from an MshSegment. init cuts the
 * segment id off at the first field separator and hands the rest, together with this segment, to
 * EdiSegmentUtil.tokenize. addField wraps each value as a Repetition when it contains the
 * repetition separator, otherwise as a Field. describe prints the id, the raw text, and each
 * field's labelAt output one level deeper.
 */
package com.selverix.transform.parser;

import com.selverix.transform.util.EdiSegmentUtil;
import com.selverix.transform.util.Node2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Segment implements Node2 {
    private MshSegment spec;
    protected String segmentText;
    protected String segmentId;
    protected List fields ;
    
    /**
     * Leaves every member null, so a subclass using this constructor must call init before the
     * segment is used.
     */
    protected Segment() {};
    
    public Segment(MshSegment spec, String text) throws Hl7InputException {
        init(spec, text);
    }
    
    /**
     * If the field separator were '|', the text "PID|1|X" gives id "PID" and segment text "1|X";
     * text without a separator is all id, with empty segment text.
     */
    protected void init(MshSegment spec, String text) throws Hl7InputException {
        this.spec = spec;
        char separator = spec.getFieldSeparator();
        int iField = text.indexOf( separator );
        if ( iField == -1 ) { // no separator: the whole text is the segment id
            segmentId = text;
            segmentText = "";
        } else {
            segmentId = text.substring( 0, iField);
            segmentText = text.substring( iField + 1);
        }
        
        // The list is created before the tokenizer is handed this segment, so any addField calls
        // made during tokenizing have a list to append to.
        fields = new ArrayList();
        EdiSegmentUtil.tokenize(segmentText, separator, this);
        
    }
    
    public void addField(String fieldValue) {
        Labeler field;
        // A null value cannot be tested for separators and becomes a plain Field.
        if ( fieldValue != null 
                && fieldValue.indexOf(spec.getRepetitionSeparator()) != -1 ) {
            field = new Repetition(spec, fieldValue);
        } else {
            field = new Field(spec, fieldValue); 
        }
        fields.add(field);
    }
    
    public String getSegmentId() {
        return segmentId;
    }
    
    public List getFields() {
        return fields;
    }
    
    public String toString() {
        return describe(0);
    }
    
    /**
     * The id line ends with "\r\n", while each field line is preceded by "\n" and indented one
     * level deeper than the segment.
     */
    public String describe(int level) {
        String padding = EdiSegmentUtil.indent(level);
        StringBuffer sb = new StringBuffer();
        sb.append(padding).append("SegmentID: ").append(segmentId)
            .append("\r\n");
        sb.append(padding).append("Segment: ").append(segmentText);
        Iterator iter = fields.iterator();
        while (iter.hasNext()) {
            Labeler field = (Labeler) iter.next();
            sb.append("\n").append(field.labelAt(level+1));
        }
        
        return sb.toString();
    }
}

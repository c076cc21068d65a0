/*
 * Builds one HL7 message from a list of raw segment strings: the leading MSH string becomes the
 * header, and each following string becomes a Segment tied to that header.
 */
package com.selverix.transform.parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An HL7 message: its MSH header segment and the segments that follow it.
 */
public class Hl7Message {
	private MshSegment header;
	private List segments;
	
	/**
	 * Consumes strings from the front of the given list and stops before the next MSH, BHS, BTS or
	 * FTS line, so a caller can build further messages from what remains; an empty list, or a
	 * first line without MSH, throws and leaves the list unchanged.
	 */
	public Hl7Message(List segments) throws Hl7InputException{
		if(segments.size() > 0){
			String segment = (String)segments.get(0);
			if(segment.startsWith("MSH")){
				segments.remove(0);
				this.header = new MshSegment(segment);				
			}
		}
		if(header==null){
			throw new Hl7InputException(null, "transform.msg.hl7.input.noMsh");
		}
		
		this.segments = new ArrayList();
		
		while(segments.size() > 0){
			String segment = (String)segments.get(0);
			if(segment.startsWith("MSH") 
			|| segment.startsWith("BTS") 
			|| segment.startsWith("BHS") 
			|| segment.startsWith("FTS")){
				break;
			} else {
				segments.remove(0);
				this.segments.add(new Segment(header, segment));
			}
		}		
	}
			
	public MshSegment getHeader(){
		return header;
	}
		
	public List getSegments(){
		List result = new ArrayList(segments.size() + 1);
		result.add(header);
		result.addAll(segments);
		return result;
	}
		
	public String toString(){
		return format(0);
	}
		
	public String format(int indent){
		StringBuffer sb = new StringBuffer();
		sb.append("\n").append(header.describe(indent));		
		
		Iterator iter = segments.iterator();
		while(iter.hasNext()){
			Segment segment = (Segment)iter.next();
			sb.append("\n").append(segment.describe(indent));
		}
		return sb.toString();
	}
}

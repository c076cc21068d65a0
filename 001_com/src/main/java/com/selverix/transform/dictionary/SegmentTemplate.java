package com.selverix.transform.dictionary;

import com.selverix.framework.util.xml.IXmlConstants;
import com.selverix.transform.kernel.output.EdiOutput;
import com.selverix.transform.kernel.output.EdiOutputException;
import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.util.EDIToolkit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Parses one segment or composite line in a fixed order: element and repeat-group blocks first,
 * then "+" with syntax rules, then ","-separated masks.
 */
class SegmentTemplate extends SefLineParser {
	boolean segment;
	List components;  // List<ElementUsage>; ordinals not given explicitly are implied by the positions of components
	List rules;  // List<SegmentSyntaxRule>
	
	/*
	 * constructor for segments and composites
	 */
	SegmentTemplate(SefFile sefFile, String name, int index, boolean segment) throws SefException {
		super(sefFile, name, index);
		this.segment = segment;
		components = new ArrayList();
		try {
			parseLine();
		} catch(SefException sex) {
			throw sex;
		} catch(Exception ex) {
			// The reported column is 1-based. A SefException is rethrown as is; anything else is
			// wrapped with the line number.
			throw new SefException(null, "sef.line.error", new String[]{sefFile.m_lineNo + "", position + 1 + "", "Exception was thrown while parsing the " + (segment ? "segment." : "composite.")}, ex);
		}
	}

	/*
	 * if the current position is inside a line of the segment section, this reads the line into several data structures:
	 *   a list of ElementUsage
	 *   a list of SegmentSyntaxRule
	 *   segment mask
	 */
	private void parseLine() throws SefException {
		// start parsing at the first block (element, repeat group)
		char ch=0;
		while(position<lineLength) {
			// ch keeps the character that ended the block loop, and the "+" and "," checks below
			// rely on it. position<lineLength holds there only if the loop stopped on one of them.
			if((ch=sefFile.m_line.charAt(position))=='+' || ch==',') break; // either "+" or "," indicates the end of segment block
			Object obj = parseBlock();
			if(obj instanceof ElementUsage)
				components.add(obj);
			else {
				// Repeat groups are flattened here, so components only ever holds ElementUsage
				// instances.
				List elements = ((RepeatGroup)obj).expand();
				components.addAll(elements);
			}
		}
		
		// assign ordinals to elements that have none
		int ordinal=0;
		ElementUsage ref;
		for(Iterator iter=components.iterator(); iter.hasNext(); ) {
			ref=(ElementUsage)iter.next();
			// An explicit ordinal resets the counter, and later implicit ones continue from it, so
			// ordinals 0, 0, 5, 0 become 1, 2, 5, 6.
			if(ref.ordinal!=0) ordinal=ref.ordinal;
			else ref.ordinal=++ordinal;
		}		
		
		if(position<lineLength && ch=='+') {
			// parse segment syntax rules for segment/composite
			rules=new ArrayList();
			position++;
			while(position<lineLength) {
				if((ch=sefFile.m_line.charAt(position))==',') break;
				rules.add(parseSyntaxRule());
			}
		}
		
		if(position<lineLength && ch==',') {
			// parse segment/composite mask
			try {
				// Each "," opens a new mask, numbered from 0. Each character after it applies to
				// the next component in order. More entries than components fail in components.get
				// and are reported below.
				for(int maskIndex=0; position<lineLength && (ch=sefFile.m_line.charAt(position))==','; maskIndex++) {
					position++;
					int elementIndex=0;
					while(position<lineLength) {
						if((ch=sefFile.m_line.charAt(position))==',') break;
						ref=(ElementUsage)components.get(elementIndex++);
						ElementRequirement refMask = parseMask(ch, ref);
						ref.setMask(refMask, maskIndex);
					}
				}
			} catch(SefException sex) {
				throw sex;
			} catch(Exception ex) {
				throw new SefException(null, "sef.line.error", new String[]{sefFile.m_lineNo + "", position + 1 + "", "Exception was thrown while parsing the segment mask."}, ex);
			}
		}
	}
	
	// parseBlock - parse a block of element or repeat group
	private Object parseBlock() throws SefException {
		char ch=sefFile.m_line.charAt(position);
		Object ret=null;
		if(ch=='[') {
			position++;	// skip [
			ret=parseElement();
			ch=sefFile.m_line.charAt(position);
			if(ch!=']') throw new SefException(null, "sef.line.error", new String[]{sefFile.m_lineNo + "", position + 1 + "", "] is expected."});
			position++;	// skip ]
		} else if(ch=='{') {
			position++;	// skip {
			ret=parseRepeatGroup();
			ch=sefFile.m_line.charAt(position);
			if(ch!='}') throw new SefException(null, "sef.line.error", new String[]{sefFile.m_lineNo + "", position + 1 + "", "} is expected."});
			position++;	// skip }
		} else
			throw new SefException(null, "sef.line.error", new String[]{sefFile.m_lineNo + "", position + 1 + "", "[ or { is expected."});
		return ret;
	}

	// parse an element or composite
	private ElementUsage parseElement() throws SefException {
		// The syntax here is [uReq]TAG[@ordinal][;min[:max]][,[dReq][,repeat]]. Each charAt
		// assumes more text follows. Running past the line end throws
		// StringIndexOutOfBoundsException, which the constructor wraps into a SefException.
		char ch = sefFile.m_line.charAt(position);
		char uReq=0;
		switch (ch) {
			case '-': // not recommended
				uReq='-';
				ch = sefFile.m_line.charAt(++position);
				break;
			case '.': // not used
				uReq='.';
				ch = sefFile.m_line.charAt(++position);
				break;
			case '&': // dependent
				uReq='&';
				ch = sefFile.m_line.charAt(++position);
				break;
			case '!': // must use
				uReq='!';
				ch = sefFile.m_line.charAt(++position);
				break;
			case '$': // recommended
				uReq='$';
				ch = sefFile.m_line.charAt(++position);
				break;
			default:
		}

		// read the tag
		StringBuffer sb = new StringBuffer();
		// Only a leading "-" is read as a user requirement; later ones belong to the tag.
		while (Character.isDigit(ch) || Character.isUpperCase(ch) || ch == '-') {
			sb.append(ch);
			ch = sefFile.m_line.charAt(++position);
		}
		String tag = sb.toString();
		if (tag.length() == 0)
			throw new SefException(null, "sef.line.error", new String[]{sefFile.m_lineNo + "", position + 1 + "", "Element/composite tag is required."});

		// handle ordinal
		int ordinal = 0;
		if (ch == '@') {
			position++;	// skip @
			ordinal = parseNumber(0, true);
			ch = sefFile.m_line.charAt(position);
		}

		// read min, max
		int min = 0;
		// max stays -1 when no ":max" is given.
		int max = -1;
		if (ch == ';') {
			position++;	// skip ;
			min = parseNumber(min, false);
			ch = sefFile.m_line.charAt(position);
			if (ch == ':') {
				position++;	// skip :
				max = parseNumber(max, false);
				ch = sefFile.m_line.charAt(position);
			}
		}

		// read dic req and repeat count
		char dReq=sefFile.m_isX ? 'O' : 'C';  // default dic req: 'O' if m_isX, else 'C'
		int repeatCount = 1;
		// The requirement letter is optional, so ",,5" sets a repeat count of 5 and keeps the
		// default requirement.
		if (ch == ',') {
			ch = sefFile.m_line.charAt(++position);
			switch (ch) {
			case 'C':
			case 'M':
			case 'O':
			case 'X':
				dReq=ch;
				ch = sefFile.m_line.charAt(++position);
				break;
			default:
			}
			if (ch == ',') {
				position++;	// skip ,
				repeatCount = parseNumber(repeatCount, false);
			}
		}

		return new ElementUsage(sefFile, this, tag, uReq, dReq, min, max, ordinal, repeatCount);
	}

	private RepeatGroup parseRepeatGroup() throws SefException {
		// The repeat count comes right after "{". Blocks, including nested groups, follow until
		// "}".
		RepeatGroup pattern = new RepeatGroup(parseNumber(0, true));
		while (sefFile.m_line.charAt(position) != '}') {
			pattern.items.add(parseBlock());
		}
		return pattern;
	}
	
	/**
	 * parses a syntax rule: R|C|E|L|P followed by 2-digit positions if m_isX,
	 * else Dn(<3-digit position>,...) with n in 1-7
	 */
	private SegmentSyntaxRule parseSyntaxRule() throws SefException {
		// Column where the rule starts, kept for the SegmentSyntaxRule.
		int index = position;
		char rule;
		int[] positions;
		if (sefFile.m_isX) {
			// R|C|E|L|P(digit{2},...);
			char ch=sefFile.m_line.charAt(position);
			switch(ch) {
				case 'C':
				case 'E':
				case 'L':
				case 'P':
				case 'R':
					rule=ch;
					position++;
					List list=new ArrayList();
					while(position<lineLength) {
						// Positions are consecutive two-digit groups with no separator, so "P0102"
						// gives rule P with positions 1 and 2. Reading stops at the first
						// non-digit.
						if(!Character.isDigit(ch=sefFile.m_line.charAt(position))) break;
						list.add(new Integer(parseDigits(2)));
					}
					positions=toIntArray(list);
					break;		
				default: throw new SefException(null, "sef.line.error", new String[]{sefFile.m_lineNo + "", position + 1 + "", "R|C|E|L|P is expected."});
			}
		} else {
			// Dn(elementPosition{3},...)
			char ch=sefFile.m_line.charAt(position);
			if(ch!='D') throw new SefException(null, "sef.line.error", new String[]{sefFile.m_lineNo + "", position + 1 + "", "D is expected."});
			ch=sefFile.m_line.charAt(++position);
			if(!('1'<=ch && ch<='7')) throw new SefException(null, "sef.line.error", new String[]{sefFile.m_lineNo + "", position + 1 + "", "1-7 is expected."});
			// For D rules the stored rule is the digit character '1' to '7', not a letter.
			rule=ch;
			ch=sefFile.m_line.charAt(++position);
			if(ch!='(') throw new SefException(null, "sef.line.error", new String[]{sefFile.m_lineNo + "", position + 1 + "", "( is expected."});
			position++;
			List list=new ArrayList();
			list.add(new Integer(parseDigits(3)/10));
			while((ch=sefFile.m_line.charAt(position))==',') {
				position++;
				list.add(new Integer(parseDigits(3)/10));
			}
			if(ch!=')') throw new SefException(null, "sef.line.error", new String[]{sefFile.m_lineNo + "", position + 1 + "", ") is expected."});
			position++;
			positions=toIntArray(list);
		}
		return new SegmentSyntaxRule(rule, positions, this, sefFile.m_lineNo, index);
	}
	
	/**
	 * parses one mask entry of an element: a user requirement character, optionally followed by
	 * *mask, a dic req, [min:max:repeat] and *mask (masks only for segments)
	 */
	private ElementRequirement parseMask(char ch, ElementUsage ref) throws SefException {
		char uReq=0,dReq=0;
		switch(ch) {
			case '#':
			case '$':
				uReq=ch;
				break;
			case '-':
			case '&':
			case '+':
			case '.':
			case '@':
				uReq=ch;
				break;
			default: throw new SefException(null, "sef.line.error", new String[]{sefFile.m_lineNo + "", position + 1 + "", ".|#|@|$|-|&|+ is expected."});
		}
		
		// Defaults used when the entry omits them: no mask, max -1, repeat count 1.
		int mask=0,min=0,max=-1,repeatCount=1;
		position++;
		// Reaching the end of the line inside a mask entry is not an error. The entry keeps the
		// values read so far, since the last entry of a line may end at any point.
		try {
			ch=sefFile.m_line.charAt(position);
			// A "*mask" is accepted both before the requirement letter and after the brackets, and
			// only for segments. If both occur, the later one wins.
			if(segment && ch=='*') {									// *num
				position++;
				mask=parseNumber(0, true);
				ch=sefFile.m_line.charAt(position);
			}
			switch(ch) {
				case 'C': // Conditional
				case 'M': // Mandatory
				case 'O': // Optional
				case 'X':
					dReq=ch;
					ch=sefFile.m_line.charAt(++position);
					break;
				default:
			}
			if(ch=='[') {												// [min:max]
				position++;
				min=parseNumber(0, false);
				ch=sefFile.m_line.charAt(position);
				if(ch==':') {
					position++;
					max=parseNumber(-1, false);
					ch=sefFile.m_line.charAt(position);
					if(ch==':') {
						position++;
						repeatCount=parseNumber(1, false);			// [min:max:repeat]
						ch=sefFile.m_line.charAt(position);
					}
				}
				if(ch==']') {
					ch=sefFile.m_line.charAt(++position);
				} else
					throw new SefException(null, "sef.line.error", new String[]{sefFile.m_lineNo + "", position + 1 + "", "] is expected."});
			}
			if(segment && ch=='*') {									// *num
				position++;
				mask=parseNumber(0, true);
				ch=sefFile.m_line.charAt(position);
			}
		} catch(StringIndexOutOfBoundsException ex) {
		}
		return new ElementRequirement(ref, uReq, dReq, min, max, repeatCount, mask);
	}

	// reads a number of exactly len digits
	private int parseDigits(int len) throws SefException {
		try {
			// Exactly len characters are taken. A short line or a non-number ends in a
			// SefException.
			int i=Integer.parseInt(sefFile.m_line.substring(position, position+len));
			position+=len;
			return i;
		} catch(Exception ex) {
			throw new SefException(null, "sef.line.error", new String[]{sefFile.m_lineNo + "", position + 1 + "", len + "-digit number is expected."}, ex);
		}
	}
	
	private int[] toIntArray(List list) throws SefException {
		int size=list.size();
		// Every syntax rule needs at least two positions.
		if(size<2) throw new SefException(null, "sef.line.error", new String[]{sefFile.m_lineNo + "", position + 1 + "", "at least 2 numbers are expected."});
		int[] is=new int[size];
		for(int n=0; n<size; n++)
			is[n]=((Integer)list.get(n)).intValue();
		return is;
	}
	
  private class RepeatGroup {
  	int repeatCount;
  	List items; // each may be ElementUsage or RepeatGroup
  	
  	RepeatGroup(int repeatCount) {
  		this.repeatCount=repeatCount;
  		items=new ArrayList();
  	}
  	
  	/**
  	 * return a list of ElementUsage
  	 * @return a List<ElementUsage>, which may be empty if there's no item
  	 */
  	List expand() {
  		List list = new ArrayList();  // List<ElementUsage>
  		// Emits the items repeatCount times in order, with a new ElementUsage for each, so every
  		// repetition gets its own ordinal and mask. "{2[A][B]}" yields A, B, A, B, and a count of
  		// 0 yields nothing.
  		for(int n=0; n<repeatCount; n++) {
  			for(Iterator iter=items.iterator(); iter.hasNext(); ) {
  				Object obj=iter.next();
  				if(obj instanceof ElementUsage)
  					list.add(new ElementUsage((ElementUsage)obj));
  				else
  					list.addAll( ((RepeatGroup)obj).expand() );
  			}
  		}
  		return list;
  	}
  }
	
	/*
	 * lock the structure of this segment/composite template
	 */
	void lock() {
		included=true;
		for(Iterator iter=components.iterator(); iter.hasNext(); ) {
			ElementUsage ref = (ElementUsage)iter.next();
			ref.markUsed();
		}
	}
	
	/**
   * shows the segment/composite tag and its components
   */
	public String toString() {
		return format("");
	}
	
	String format(String indent) {
		StringBuffer sb = new StringBuffer();
		sb.append(indent + name);
		ElementUsage ref;
		for(Iterator iter=components.iterator(); iter.hasNext(); ) {
			ref=(ElementUsage)iter.next();
			sb.append("\r\n" + ref.describe(indent + "    "));
		}
		if(rules!=null && rules.size()>0) {
			sb.append("\r\n"+indent+"    "+"Syntax Rules:");
			for(Iterator iter=rules.iterator(); iter.hasNext(); ) {
				SegmentSyntaxRule rule=(SegmentSyntaxRule)iter.next();
				sb.append(rule.format("    "));
			}
		}
		return sb.toString();
	}
	
	/**
   * fills root with the XML representation of the segment/composite described by a segment/element reference
   * 
   * @return root, or null if it got neither children nor attributes
   */
	Element toElement(SegmentUsage segmentRef, ElementUsage compositeRef, int mask, Element root) {
	  for(Iterator iter=components.iterator(); iter.hasNext(); ) {
			ElementUsage ref=(ElementUsage)iter.next();
	  
			if(segment) {
				Element child = ref.toXmlElement(segmentRef, mask);
			  	if(child!=null)
			    	root.addContent(child);
			} else {
				Attribute a = ref.toXmlAttribute(segmentRef, compositeRef, mask);
				if(a!=null) {
					root.setAttribute(a);
					// Attribute names append ref.name as set by assignXmlTags, so that must run
					// before this.
					root.setAttribute("label"+ref.name, EDIToolkit.getLabel(ref.tag,"Subelement"), IXmlConstants.selverixTemplateNS);
					if(ref.isRequired(mask))
						root.setAttribute("required"+ref.name, "Mandatory", IXmlConstants.selverixTemplateNS);
				}
			}
		}
	  
	  // Null tells the caller the template contributed nothing for this mask.
	  if (root.getChildren().size()>0 || root.getAttributes().size()>0)
	    return root;
	  else
	    return null;
	}
	
	/**
	 * apply all object variables contained in this segment template
	 * 
	 * @param segmentRef
	 * @param compositeRef
	 * @param parser
	 * @param elements
	 * @param parentIndex
	 */
	void applyAll(SegmentUsage segmentRef, ElementUsage compositeRef, EDIParser parser, List elements, int parentIndex) {
		int size = elements.size();
		for(Iterator iter=components.iterator(); iter.hasNext(); ) {
			ElementUsage ref=(ElementUsage)iter.next();
			ref.storeObjectVariable(segmentRef, compositeRef, parser, elements, size, parentIndex);
			// Component n reads the element at parentIndex + n.
			parentIndex++;
		}
	}
	
	/**
   * Parses an EDI segment/composite using a SEF template, which describes the segment/composite.
   * 
   * If parsing a segment, each element is parsed by its element reference;
   * if parsing a composite, the subelements are returned as attributes.
   * 
   * @param segmentRef the segment reference this segment template is attached to
   * @param mask mask for segment if parsing a segment
   * @param parser the EDI parser capable of parsing down to elements and subelements
   * @param elements the list of elements, including the first element that is the segment tag
	 * @param baseElementPosition offset of the first element in the element list
   * @return a list of String[] to be set as attributes for a composite, null for a segment
   */
	List parseAll(SegmentUsage segmentRef, ElementUsage compositeRef, int mask, EDIParser parser, int segmentsTag, List elements, int baseElementPosition) throws DictionaryParseException, SAXException, IOException {
		EdiAckWriter extraDictionary = parser.extraDictionary;
		
		// composites collect attributes, segments return null
		List attributes = segment ? null : new ArrayList();
		
		int elementsCount=elements.size();
		
  	// Syntax rules are checked only when an acknowledgment writer is present, and before any
  	// component is parsed.
  	if(extraDictionary!=null && rules!=null)
  	  for(Iterator iter=rules.iterator(); iter.hasNext(); ) {
  			SegmentSyntaxRule ssr=(SegmentSyntaxRule)iter.next();
  			ssr.validate(parser, segmentsTag, elements, baseElementPosition);
  		}
		
		ElementUsage ref;
		for(Iterator iter=components.iterator(); iter.hasNext(); ) {
			ref = (ElementUsage)iter.next();
			if(segment)
				ref.parseElement(segmentRef, mask, parser, segmentsTag, elements, elementsCount, baseElementPosition);
			else {
				String[] attr=ref.parseSubelement(segmentRef, compositeRef, mask, parser, segmentsTag, elements, elementsCount, baseElementPosition);
				if(attr!=null && attributes!=null)
					attributes.add(attr);
			}
			// After the loop, baseElementPosition points past the last declared component, so any
			// element left over is an extra one.
			baseElementPosition++;
		}

  	if (extraDictionary!=null && baseElementPosition<elementsCount) {
  		// more elements, only report the first one
  		String[] triplet=EDIParser.getElementAt(elements, elementsCount, baseElementPosition);
  		// segmentsTag 0 means a segment, and the error sits at the element itself. Otherwise
  		// segmentsTag is the composite's element position, and the subelement position is 1-based.
  		int elementPosition=segmentsTag==0 ? baseElementPosition : segmentsTag;
  		int subelementPosition=segmentsTag==0 ? 0 : baseElementPosition+1;
    	extraDictionary.addElementError(segment?3:13, triplet[0], triplet[1], null, elementPosition, subelementPosition, triplet[2]);
  	}
  	return attributes;
	}
	
	/**
   * renders a segment or composite from the DOM node corresponding to this segment template
   * 
   * @param output the EDI output providing the delimiters
   * @param node the DOM node (tag: segment/composite name) corresponding to this segment template
   * @param mask the mask bits to determine if an element/composite should be included
   * @return the rendered elements/subelements
   */
	String render(EdiOutput output, Node node, int mask) throws EdiOutputException {
		StringBuffer sb=new StringBuffer(); // contains all elements concatenated
		ElementUsage ref;
		// Segments separate elements, while composites separate components.
		String value, delimiter=segment ? output.getElementDelimiter() : output.getComponentDelimiter();
		
		for(Iterator iter=components.iterator(); iter.hasNext(); ) {
			ref=(ElementUsage)iter.next();
			value = segment ? ref.readElementValue(output, node, mask) : ref.readAttributeValue(output, node);
			sb.append(value).append(delimiter);
		}
		// Every value is followed by a delimiter, so trailing ones are trimmed here.
		output.trimTrailingSeparator(sb, delimiter);
		return sb.toString();
	}
	
	/**
	 * assign XML tags for all element usage components
	 */
	void assignXmlTags() {
		ElementUsage ref;
		for(Iterator iter=components.iterator(); iter.hasNext(); ) {
			ref=(ElementUsage)iter.next();
			// The tag is derived from the ordinal, so ordinals must already be assigned, as the
			// constructor does.
			ref.name=SefFile.makeXmlTag(SefFile.ordinalNumber(ref.ordinal));
		}
	}
	
	/**
	 * returns an empty string
	 */
	String empty() {
		StringBuffer sb=new StringBuffer();
		return sb.toString();
	}
	
}

package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.SegmentCursor;
import com.selverix.transform.parser.TreeBuilder;
import com.selverix.transform.util.EdiSegmentUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class DictionaryGroup implements DictionaryItem2   {
	private String id;
	private int minOccurs;
	private int maxOccurs;
	private List children;

	public DictionaryGroup( Hl7Dictionary dic, Element group ) {
		id = group.getAttributeValue( "ID", Hl7Dictionary.NAMESPACE );
		// Min defaults to 1 (required once). Max defaults to Integer.MAX_VALUE, so the optional
		// loop stops only when nothing applies or a child errors.
		minOccurs = EdiSegmentUtil.parseIntOrDefault( group.getAttributeValue( "Min", Hl7Dictionary.NAMESPACE ), 1 );
		maxOccurs = EdiSegmentUtil.parseIntOrDefault(
			group.getAttributeValue( "Max", Hl7Dictionary.NAMESPACE ),
			Integer.MAX_VALUE );

		children = new ArrayList();
		Iterator iter = group.getChildren().iterator();
		while (iter.hasNext()) {
			Element item = (Element) iter.next();
			// Only Segment and Group children in the dictionary namespace are kept. Other elements
			// are ignored.
			if (item.getNamespace().equals( Hl7Dictionary.NAMESPACE )) {
				String name = item.getName();
				if (name.equals( "Segment" )) {
					children.add( new SegmentReference( dic, item ) );
				} else if (name.equals( "Group" )) {
					children.add( new DictionaryGroup( dic, item ) );
				}
			}
		}
	}
	
	public Element toElement() throws Hl7DictionaryException {
		Element dicRoot = new Element( id );
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			DictionaryItem2 item = (DictionaryItem2) iter.next();
			dicRoot.addContent( item.toElement() );
		}
		return dicRoot;
	}


	public int parse( TreeBuilder locator ) {
		/**
		 * 0	Did not apply because required Segment Missing (parse will fall back)
		 * 1	Applied					(parse will continue)
		 * 2	Partial Applied			(parse will end)
		 * 3	Fatal Error				(parse will end)
		 */
		if( minOccurs > 0 )
			locator.pushNode( id );
		else
			locator.pushNode( id );

		int ret = 1;
		for (int n = 0; n < minOccurs; n++) {
			Iterator iter = children.iterator();
			int notApplied = 0;
			while (iter.hasNext()) {
				DictionaryItem2 item = (DictionaryItem2) iter.next();
				int ret1 = item.parse( locator );
				// Return codes are 0 to 3, so the sum is 0 only when every child returned 0. For
				// example, children giving 0 and 1 sum to 1, which counts as applied.
				notApplied += ret1;
				if (ret1 == 3 || ret1 == 2) {
					ret = ret1;
					break;
				}
			}
			if (notApplied == 0) { // no applied: 0 happens segment is not matched
				ret = notApplied;
			}
			if( ret != 1 )
				break;
		}
		if (ret == 1) {
			// if everything is OK so far, we will try MaxOccurs, if error memory!
			for (int n = minOccurs; n < maxOccurs; n++) {
				boolean goingFurther = true;
				locator.pushMark();
				Iterator iter = children.iterator();
				int notApplied = 0;
				while (iter.hasNext()) {
					DictionaryItem2 item = (DictionaryItem2) iter.next();
					int ret1 = item.parse( locator );
					notApplied += ret1;
					if (ret1 == 3 || ret1 == 2) { // if error or partial, if fatal just reset locator
						// A fatal error in an optional repetition pops the mark and reports 0. The
						// caller can then fall back instead of ending the parse.
						if (ret1 == 3) {
							ret = 0;
							locator.popMark();
						} else {
							ret = ret1;
						}
						goingFurther = false;
						break;
					}
				}
				// When a repetition applies nothing, the loop stops. An optional group (minOccurs
				// 0) then reports 0 only if its first repetition applied nothing.
				if (notApplied == 0) { // if we did not apply anything go back to previous mark
					locator.discardMark();
					if (minOccurs == 0 && n == 0) {
						ret = notApplied;
					}
					break;
				}

				if (!goingFurther)
					break;
				// we was okay, so return it. The cursor is now one position ahead up and is still valid 
				locator.discardMark();
			}
		}

		locator.popNode( false, minOccurs == 0 );
		return ret;
	}

	public int format( SegmentCursor locator ) {
		// If the group is absent from the output, a required group is fatal (3) with an error
		// recorded. An optional one just reports 0.
		if( !locator.enterGroup( id ) ) {
			if( minOccurs > 0 )	{
				locator.addError( "transform.msg.hl7.output.group.required", new String[]{id, "" + minOccurs} );
				return 3; // Must have segment but not have, fatal
			}
			return 0;
		}

		int ret = 1;
		for (int n = 0; n < minOccurs; n++) {
			Iterator iter = children.iterator();
			int notApplied = 0;
			while (iter.hasNext()) {
				DictionaryItem2 item = (DictionaryItem2) iter.next();
				int ret1 = item.format( locator );
				notApplied += ret1;
				if (ret1 == 3 || ret1 == 2) {
					ret = ret1;
					break;
				}
			}
			if (notApplied == 0) { // no applied: 0 happens segment is not matched
				ret = notApplied;
			}
			if( ret != 1 )
				break;
		}
		if (ret == 1) {
			// if everything is OK so far, we will try MaxOccurs, if error memory!
			for (int n = minOccurs; n < maxOccurs; n++) {
				boolean goingFurther = true;
				locator.pushMark();
				Iterator iter = children.iterator();
				int notApplied = 0;
				while (iter.hasNext()) {
					DictionaryItem2 item = (DictionaryItem2) iter.next();
					int ret1 = item.format( locator );
					notApplied += ret1;
					if (ret1 == 3 || ret1 == 2) { // if error or partial, if fatal just reset locator 
						if (ret1 == 3) {
							ret = 0;
							locator.restoreMark();
						} else {
							ret = ret1;
						}
						goingFurther = false;
						break;
					}
				}

				if (notApplied == 0) { // if we did not apply anything go back to previous mark
					locator.discardMark();
					if (minOccurs == 0)
						ret = notApplied;
					break;
				}

				if (!goingFurther)
					break;
				// we was okay, so return it. The cursor is now one position ahead up and is still valid 
				locator.discardMark();
			}
		}
		// Reached on every path after a successful enterGroup, so group entry and exit stay
		// balanced.
		locator.exitGroup();
		return ret;
	}


	public String getName() {
		return id;
	}

	public int getLevel() {
		return minOccurs;
	}

	public int getMaxUse() {
		return maxOccurs;
	}

	public List getChildren() {
		return children;
	}

	public void setChildren(List children) {
		this.children = children;
	}

	public String toString()	{
		return describe( 0 );
	}
	
	public String describe( int indent ) {
		String ind = EdiSegmentUtil.indent( indent );
		StringBuffer sb = new StringBuffer();
		sb.append( ind ).append( "Group" ).append( "::" );
		sb.append( " " ).append( "ID" ).append( "=" ).append( id );
		sb.append( " " ).append( "Min" ).append( "=" ).append( minOccurs );
		sb.append( " " ).append( "Max" ).append( "=" ).append( maxOccurs );
		sb.append( "\r\n" );
		for( Iterator iter = children.iterator(); iter.hasNext(); ) {
			DictionaryItem2 item = (DictionaryItem2)iter.next();
			sb.append( item.describe( indent+1 ) );
		}
		return sb.toString();
	}

}

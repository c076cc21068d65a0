package com.selverix.transform.dictionary;

import java.util.List;

import org.jdom.Element;
import org.w3c.dom.Node;

import com.selverix.transform.parser.EdiInputException;
import com.selverix.transform.parser.EdiParser;
import com.selverix.transform.parser.MarkupNode;
import com.selverix.transform.kernel.output.AbstractEdiWriter;
import com.selverix.transform.kernel.output.EdiWriteException;

/**
 * Contract shared by the dictionary's segment and composite definitions. write works on EdiParser
 * input and a MarkupNode; read takes a DOM Node for an AbstractEdiWriter and returns an int.
 */
public interface EdiDictionaryItem {
	
	/**
	 * Provides the tag of the segment/composite.
	 * @return The segment tag.
	 */
	String getTag();
	
	/**
	 * Provides description of the item.
	 * @return Description of this component.
	 */
	String getLabel();
	
	/**
	 * Provides the dictionary item in the form of an <code>Element</code>.
	 * @return <code>Element</code> describing this item.
	 */
	Element toElement() throws EdiDictionaryException;
	
	void write(EdiParser parser, MarkupNode node, List params, int depth)
		throws EdiDictionaryException, EdiInputException;
	
	int read(AbstractEdiWriter writer, Node node, StringBuffer requirementStr, int offset)
		throws EdiDictionaryException, EdiWriteException;
}

package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.EdiOutput;
import com.selverix.transform.kernel.output.EdiOutputException;
import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.parser.EdiParseException;

import java.io.IOException;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Common contract of the loop and segment definitions that sit inside a loop.
 */
public interface LoopKid {

	public String getXmlName(); // Gets the xml name of this segment or loop

	public String getPath(); // Gets the path of this segment or loop

	public boolean isRequired(); // Determines whether this segment or loop is required

	public Element toElement() throws DictionaryException; // Transforms itself into an Element

	/**
	 * Returns the segment index after the instances consumed.
	 */
	int parse(EDIParser parser, int index) throws DictionaryException,
			EdiParseException, SAXException, IOException;

	/**
	 * Returns the next unconsumed child index of tree. A negative value ends the caller's instance
	 * early.
	 */
	int write(EdiOutput handler, Node tree, StringBuffer output, int index,
			boolean firstTime, boolean lastTime, boolean inLoop)
			throws DictionaryException, EdiOutputException;

}

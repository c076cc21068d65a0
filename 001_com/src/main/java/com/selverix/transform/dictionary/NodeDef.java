package com.selverix.transform.dictionary;

import java.io.IOException;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import com.selverix.transform.kernel.output.EdiOutput;
import com.selverix.transform.kernel.output.EdiOutputException;
import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.parser.EdiParseException;

/**
 * Interface NodeDef for a dictionary node that can be parsed and written.
 * 
 */
public interface NodeDef {

	/**
	 * @return String
	 */
	public String getId();

	/**
	 * @return String
	 */
	public String getPath();

	/**
	 * @return Element
	 * @throws DictionaryException
	 */
	public Element toElement() throws DictionaryException;

	/**
	 * @param parser
	 * @param i
	 * @return int
	 * @throws DictionaryException
	 * @throws EdiParseException
	 * @throws SAXException
	 * @throws IOException
	 */
	public int parse(EDIParser parser, int i) throws DictionaryException, EdiParseException,
			SAXException, IOException;

	/**
	 * @param handler
	 * @param tree
	 * @param output
	 * @param lno
	 * @param validating
	 * @param top
	 * @param group
	 * @return int
	 * @throws DictionaryException
	 * @throws EdiOutputException
	 */
	public int write(EdiOutput handler, Node tree, StringBuffer output, int lno,
			boolean validating, boolean top, boolean group)
			throws DictionaryException, EdiOutputException;
}

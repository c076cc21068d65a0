package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.EDIOutputException;
import com.selverix.transform.kernel.output.EDIOutputHandler;
import com.selverix.transform.parser.EDIInputException;
import com.selverix.transform.parser.EDIInputTree;
import com.selverix.transform.parser.EDIParser;

import java.util.List;

import org.jdom.Element;
import org.w3c.dom.Node;

public interface EDIDictionarySegmentKid {

   /**
    * @return ID of this segment
    */
    public String getId();

   /**
    * @return the path for this element in the dictionary
    */
    public String getPath();

   /**
    * @return a JDOMElement node representing
    *         the EDIDictionarySegmentKid for the GUI tree
    */
    public Element getGuiDictionary() throws EDIDictionaryException;

    /**
     * Reads the field at index in segment into node. Nothing is returned, so the segment advances
     * index by one per kid.
     */
    public void parseInput(EDIParser parser,
			EDIInputTree node,
			List segment,
			int index)
			throws EDIDictionaryException,
			EDIInputException;

    /**
     * Writes from the child nodes of tree starting at index into output. Returns the next unused
     * child index.
     */
    public int parseOutput(EDIOutputHandler handler,
			Node tree,
			StringBuffer output,
			int index)
			throws EDIDictionaryException,
			EDIOutputException;
}

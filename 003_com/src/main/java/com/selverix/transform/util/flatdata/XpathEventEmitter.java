package com.selverix.transform.util.flatdata;

import com.selverix.transform.util.UtilException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Utility class helps to emit start and end element events
 * for any path changes.<br>
 * For example, suppose two xpath are changing, src xpath is<br>
 * "Company/Branch/Employees/Employee", 
 * tgt xpath is "Company/Branch/Location/Address". <br>
 * In order to have XML events for tgt xpath, we need to emit<br>
 * tgt start element events and src end element events so that<br>
 * all required events for tgt xpath will include the required<br>
 * XML header and body.
 */
public class XpathEventEmitter {
	/**
	 * Xpath separator, start from root element to leaf element.
	 */
	public static final String SEPARATOR = "/";

	/**
	 * Function to determine common root element index 
	 * given from root element, what is the common root element
	 * for these two lists. <br>
	 * Return -1 if no common root element.<br>
	 * For example,<br>
	 * given{"a","b","c","d"}, {"a","b","f","e"}<br> 
	 * common prefix index is 1.<br>
	 * given{"a","b","c"}, {"a","b","c","d"}<br> 
	 * return 2, which c is common element.
	 */
	public static int commonPrefixIndex(List firstList, List secondList) {
		int i;
		for(i = 0; i < firstList.size() && i < secondList.size(); i++) {
			// A mismatch at the first position returns -1, meaning no common root.
			if (!firstList.get(i).equals(secondList.get(i))){
				return i - 1;
			}
		}
		// One list ran out. The result is the last index of the shorter list, so an empty list
		// gives -1.
		if (i == firstList.size() || i == secondList.size()) {
			return i - 1;
		}
		//Never goes here, but just in case it happens
		return -1;
	}
	
	/**
	 * Function to emit element events according to the transition
	 * from lastXpath to crtXpath.
	 * 
	 * @param handler 	the ContentHandler object to receive events
	 * @param lastXpath the src xpath start from root element, 
	 *                  separated by "/"
	 * @param crtXpath  the tgt xpath start from root element, 
	 *                  separated by "/"
	 * @param indexDown indicate whether moving down 1 index(up to down)
	 *                  if yes, do not emit parent start element, just 
	 *                  end leaf element and parent element, otherwise,
	 * 					emit parent element's start element as well.
	 * 
	 */
	public static void emitTransitionEvents(ContentHandler handler, 
		String lastXpath, String crtXpath, boolean indexDown) 
		throws UtilException, SAXException {
		int i;
		String element;
		// splitXpath drops empty segments, so "/a/b" and "a/b" both become [a, b].
		List lastList = splitXpath(lastXpath);
		List crtList = splitXpath(crtXpath);
		if (lastList.size() == 0) {
			//First record set is changing.
			Iterator it = crtList.iterator();
			while(it.hasNext()) {
				element = (String)it.next();
				handler.startElement(null, element, element, null);
			}
			return;
		}
		if (crtList.size() == 0) {
			//Close every element of the last xpath.
			for (i = lastList.size() - 1; i > -1; i--) {
				element = (String)lastList.get(i);
				handler.endElement(null, element, element);
			}
			return;
		}
		// Compared as raw strings, so paths that split the same but differ in slashes go on to the
		// prefix logic.
		if (lastXpath.equals(crtXpath)) { 
			//Same xpath repeated: restart the leaf element, and its parent as well unless indexDown.
			element = (String)lastList.get(lastList.size() - 1);
			handler.endElement(null, element, element);
			if (lastList.size() > 1 && !indexDown) {
				String parent = (String)lastList.get(lastList.size() - 2);
				handler.endElement(null, parent, parent);
				handler.startElement(null, parent, parent, null);
			}
			handler.startElement(null, element, element, null);
			return;
		}
		//Get the common start index
		int index = commonPrefixIndex(lastList, crtList); 
		// The paths share no root; error 600-0002 carries both paths.
		if (index == -1) {
			throw new UtilException("ERROR", "600-0002", new String[] {lastXpath, crtXpath});
		}
		
		//Emit end element until to the common start element
		i = lastList.size() - 1;
		// Close from the deepest element up. For main's paths the common index is 1 ("Branch"), so
		// name, Employee and Employees are closed.
		while(i > index) { 
			element = (String)lastList.get(i);
			handler.endElement(null, element, element);
			i--;
		}
		
		//Emit common start element as end and start element.
		if (!indexDown) {
			element = (String)lastList.get(index);
			handler.endElement(null, element, element);
			handler.startElement(null, element, element, null);
		}
		
		//Emit start element for current xpath.
		i = index + 1;
		// If crtXpath is a prefix of lastXpath, nothing is started here.
		while(i < crtList.size()){
			element = (String)crtList.get(i);
			handler.startElement(null, element, element, null);
			i++;
		}
	}
		
	/**
	 * Method to split xpaths into a list.
	 * 
	 */
	private static List splitXpath(String context) {
		List contextList = new ArrayList();
		StringTokenizer st = new StringTokenizer(context, SEPARATOR);
		while(st.hasMoreTokens()) {
			contextList.add(st.nextToken());
		}
		return contextList;
	}	


	/**
	 * Method to print the object.
	 */
	private static void printObject(Object object){
		System.out.println(object);
	}
	
	/**
	 * main method for test purpose.
	 * 
	 */
	public static void main(String[] args) throws Exception {
		String lastXpath = "Company/Branch/Employees/Employee/name";
		String crtXpath = "Company/Branch/Location/Address";
		emitTransitionEvents(new DefaultHandler(), lastXpath, crtXpath, true);
	}
	
}

package com.selverix.transform.util.flattext;

import com.selverix.transform.util.UtilException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Turns the change between two consecutive slash-separated paths into balanced SAX start/end
 * element events.
 */
public class ContextHelper 
{
	/**
	 * Same value as Constant.CONTEXT_SEPARATOR; buildContextList splits on it.
	 */
	public static final String 
			CONTEXT_SEPARATOR = "/";
	
	/**
	 * Find the first difference in two xpath to determine the context of coming field.
	 * @param aXpath
	 * @param bXpath
	 * @return the index of the last common element, or -1
	 */
	public static int findIntersection(List aXpath, List bXpath)
	{
		// Example: [A,B,C] vs [A,B,D] gives 1; [A,B] vs [A,B,C] gives 1 (the shorter path's last
		// index); [X] vs [Y] gives -1.
		int i = 0;
		for (i = 0; i < aXpath.size() && i < bXpath.size(); i++)
		{
			//return the index of last common xpath, so the index of first difference - 1
			if (!aXpath.get(i).equals(bXpath.get(i)))
				return i - 1;
		}
		if (i != aXpath.size() && i != bXpath.size())
			return -1;
		else
			return i - 1;
	}
	
	/**
	 * Handle an input xpath to compare with the last one and fire the corresponding SAX events.
	 * 
	 * @param contentHandler
	 * 			destination content handler for SAX events
	 * @param lastXpath
	 * 			Xpath parsed prior to this one
	 * @param crtXpath
	 * 			Xpath needed to be parsed
	 * @param indexDown
	 * 			whether the index is going down
	 * @throws UtilException
	 * @throws SAXException
	 */
	public static void handleXpath(ContentHandler contentHandler, String lastXpath, String crtXpath, boolean indexDown)
	throws UtilException, SAXException
	{
		// StringTokenizer drops empty tokens, so "A//B/" and "A/B" both give [A,B]; a null path
		// throws.
		List lastXpathList = buildContextList(lastXpath);
		List crtXpathList = buildContextList(crtXpath);
			
		if (lastXpathList.size() == 0)
		{
			for (Iterator it = crtXpathList.iterator(); it.hasNext();)
			{
				String element = (String)it.next();
				// Namespace URI and attributes are passed as null; local and qualified name are
				// both the path element.
				contentHandler.startElement(null, element, element, null);
			}
		}
		else if (crtXpathList.size() == 0)
		{
			// Closes innermost first so the events stay properly nested.
			for (int i = lastXpathList.size() - 1; i > -1; i--)
			{
				String element = (String)lastXpathList.get(i);
				contentHandler.endElement(null, element, element);
			}	
		}
		else if (lastXpath.equals(crtXpath))
		{
			String element = (String)lastXpathList.get(lastXpathList.size() - 1);
			contentHandler.endElement(null, element, element);
			
			//if there're more than one element in the list
			//it means it's not a record segment element, so index needs to be updated
			if (lastXpathList.size() > 1 && !indexDown)
			{
				// Closing and reopening the parent starts a new parent occurrence, so each
				// repeated leaf lands in its own parent.
				String parent = (String)lastXpathList.get(lastXpathList.size() - 2);
				contentHandler.endElement(null, parent, parent);
				contentHandler.startElement(null, parent, parent, null);
			}
			
			contentHandler.startElement(null, element, element, null);
		}
		else
		{
			// -1 means even the first elements differ, so there is no common ancestor to stay
			// inside.
			int idxDiff = findIntersection(lastXpathList, crtXpathList);
			if (idxDiff == -1)
				throw new UtilException("ERROR", "600-0002",
						new String[]{lastXpath, crtXpath});

			//have to fire end element events before to caculate the new index
			for (int j = lastXpathList.size() - 1; j > idxDiff; j--)
			{
				String element = (String) lastXpathList.get(j);
				contentHandler.endElement(null, element, element);
			}
			
			//if index is going down, no need to handle last level index
			if (!indexDown)
			{
				// Restarts the common ancestor itself. Example:
				// Company/Branch/Employees/Employee/name to Company/Branch/Location/Address gives
				// idxDiff 1; ends name, Employee, Employees, then restarts Branch unless
				// indexDown.
				String element = (String)lastXpathList.get(idxDiff);
				contentHandler.endElement(null, element ,element);
				contentHandler.startElement(null, element, element, null);
			}
			
			// Opens the rest of the new path below the common ancestor, outermost first.
			for (int k = idxDiff + 1; k < crtXpathList.size(); k++)
			{
				String element = (String)crtXpathList.get(k);
				contentHandler.startElement(null, element, element, null);
			}	
		}
	}
	
	private static List buildContextList(String context)
	{
		List contextList = new ArrayList();
		StringTokenizer st = new StringTokenizer(context, CONTEXT_SEPARATOR);
		while (st.hasMoreTokens()){
			contextList.add(st.nextToken());
		}
		return contextList;
	}
	
	private static void debug(Object ob)
	{
		System.out.println(ob);
	}
	
	/**
	 * DefaultHandler discards every event, so this only exercises path comparison and the 600-0002
	 * check.
	 */
	public static void main(String[] args) 
		throws Exception
	{
		String aXpath = "Company/Branch/Employees/Employee/name";
		String bXpath = "Company/Branch/Location/Address";
	    
	    handleXpath(new DefaultHandler(), aXpath, bXpath, true);
	    
	}
}

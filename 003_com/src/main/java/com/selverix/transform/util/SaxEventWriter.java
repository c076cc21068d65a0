/*
 * Turns calls into SAX events on a wrapped ContentHandler and keeps a stack of the element names
 * it has opened through the push methods. pushStartElement and pushStartElementWithAttrs push a
 * name and emit startElement, endElement2 pops the newest name and emits its endElement, and
 * endDocument2 closes everything still open before ending the document. transitionLoop uses these
 * calls to open and close loop container elements and a segment element as input moves between
 * loop iterations and nesting levels, taking level names from the DictionaryEntry2 context and
 * remembering loop counts per loop name. Names pass through XmlUtil.toXmlName before reaching the
 * handler, while the stack keeps them as given.
 */
package com.selverix.transform.util;

import com.selverix.transform.TransformException;
import com.selverix.transform.dictionary.DictionaryEntry2;
import com.selverix.transform.dictionary.XmlUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class SaxEventWriter
{
    private ContentHandler handler;
    private DictionaryEntry2 context;
    private String segmentName;
    private final static int noLevel = -1;
    /**
     * Only the push methods add to this stack; startElement2 and startElementWithAttrs emit a
     * start without pushing, so endElement2 and endDocument2 never close those elements.
     */
    private Stack nodeStack = new Stack();
    private static boolean debugEnabled = false;
    /**
     * Maps a loop name to a LongValue holding the count recorded when transitionLoop last
     * descended from that loop.
     */
    private Map loopCounts = new HashMap();

    public SaxEventWriter(ContentHandler handler)
    {
        this.handler = handler;
    }

    public ContentHandler getHandler()
    {
        return handler;
    }

    public DictionaryEntry2 getContext()
    {
        return context;
    }

    public void setContext(DictionaryEntry2 ctx)
    {
        context = ctx;
    }

    /**
     * Closing newest first gives the handler properly nested end events; a SAXException is wrapped
     * in TransformException.
     */
    public void endDocument2() throws TransformException
    {
        while (nodeStack.size() > 0)
        {
            endElement2();
        }

        try
        {
            getHandler().endDocument();
        }
        catch (SAXException se)
        {
            throw new TransformException("ERROR", se);
        }
    }

    public void startElement2(String name) throws TransformException
    {
        try
        {
            name = XmlUtil.toXmlName(name);

            // The namespace URI and attributes are passed as null, and the converted name serves
            // as both local and qualified name.
            getHandler().startElement(null, name, name, null);
        }
        catch (SAXException exc)
        {
            throw new TransformException("ERROR", exc);
        }
    }

    /**
     * called when a new element starts.
     */
    public void startElementWithAttrs(String name, Attributes attrs) throws TransformException
    {
        try
        {
            name = XmlUtil.toXmlName(name);
            getHandler().startElement(null, name, name, attrs);
        }
        catch (SAXException exc)
        {
            throw new TransformException("ERROR", exc);
        }
    }

    /**
     * Writes value as character data; name is not used.
     *
     * @param name String
     * @param value String
     * @throws TransformException
     */
    public void characters2(String name, String value) throws TransformException
    {
        try
        {
            // value must not be null; the whole string is sent in a single characters call.
            getHandler().characters(value.toCharArray(), 0, value.length());
        }
        catch (SAXException exc)
        {
            throw new TransformException("ERROR", exc);
        }
    }

    /**
     * An empty stack makes pop throw EmptyStackException. Returns the converted name after the
     * handler has ended the element.
     */
    public String endElement2() throws TransformException
    {
        String name = (String) nodeStack.pop();
        name = XmlUtil.toXmlName(name);

        try
        {
            getHandler().endElement(null, name, name);
            return name;
        }
        catch (SAXException exc)
        {
            exc.printStackTrace();
            throw new TransformException("ERROR", exc);
        }
    }

    public void pushStartElement(String nodeName) throws TransformException
    {
        nodeStack.push(nodeName);
        startElement2(nodeName);
    }

    public void pushStartElementWithAttrs(String nodeName, Attributes attrs)
            throws TransformException
    {
        nodeStack.push(nodeName);
        startElementWithAttrs(nodeName, attrs);
    }

    public final static String pathOf(List context)
    {
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < context.size(); i++)
        {
            str.append("/" + (String) context.get(i));
        }
        return str.toString();
    }

    public String getSegmentName()
    {
        return segmentName;
    }

    public void setSegmentName(String segmentName)
    {
        this.segmentName = segmentName;
    }

    /**
     * Emits the element changes for moving from one loop position to the next. Matching names with
     * differing levels fit no branch, so nothing is written in that case.
     */
    public void transitionLoop(String oldLoopName, long oldLoopCount, int oldLoopLevel,
                               String newLoopName, long newLoopCount, int newLoopLevel)
            throws TransformException
    {
        // This block is separate from the chain below, which runs after it on the changed stack:
        // with old count 0, different names and the same level, the old loop element is opened
        // here and then closed at once by the same-level branch before the new loop and segment
        // open.
        if (oldLoopCount == 0 && !oldLoopName.equals(newLoopName))
        {
            // make container for the start of the loop
            pushStartElement(oldLoopName);
        }

        if (oldLoopName.equals(newLoopName) && oldLoopCount == newLoopCount &&
            oldLoopLevel == newLoopLevel)
        {
            // same loop iteration, open the segment
            pushStartElement(getSegmentName());
        }
        else if (oldLoopName.equals(newLoopName) && oldLoopCount != newLoopCount &&
                 oldLoopLevel == newLoopLevel)
        {
            // new loop at same level
            if (oldLoopCount > 0)
            {
                endElement2();
            }

            pushStartElement(newLoopName);
            pushStartElement(getSegmentName());

        }
        else if (!oldLoopName.equals(newLoopName) && oldLoopLevel == newLoopLevel)
        {
            // close loop x, open loop y
            endElement2();
            pushStartElement(newLoopName);
            pushStartElement(getSegmentName());

        }
        else if (!oldLoopName.equals(newLoopName) && oldLoopLevel > newLoopLevel)
        {
            // close loop x, continue.
            int numClosures = (oldLoopLevel - newLoopLevel);
            for (int i = 0; i < numClosures; i++)
            {
                endElement2();
            }
            // If the closures emptied the stack, peek throws EmptyStackException.
            if (!newLoopName.equals((String) nodeStack.peek()))
            {
                endElement2(); // close the current element
                pushStartElement(newLoopName);                
            }
            else if (getRecordedLoopCount(newLoopName) != newLoopCount)
            {
                endElement2(); // close the current element
                pushStartElement(newLoopName);                
            }

            pushStartElement(getSegmentName());
        }
        else if (!oldLoopName.equals(newLoopName) && oldLoopLevel < newLoopLevel)
        {
            // there are loops between these loops, ensure there are loops...
            List path = getContext().getChildren();
            String loopName = (String) path.get(oldLoopLevel - 1);
            if (!loopName.equals(oldLoopName))
            {
                endElement2(); // close the current element
                pushStartElement(loopName);
            }
            recordLoopCount(oldLoopName, oldLoopCount);
            for (int i = oldLoopLevel; i < newLoopLevel; i++)
            {
                pushStartElement((String) path.get(i));
            }

            pushStartElement(getSegmentName());
        }
    }

    /**
     * Updates the existing holder in place when the name is already recorded; otherwise stores a
     * new one.
     */
    private void recordLoopCount(String loopName, long loopCount)
    {
        LongValue longWrap = null;
        if (loopCounts.containsKey(loopName))
        {
            longWrap = (LongValue) loopCounts.get(loopName);
            longWrap.value = loopCount;
        }
        else
        {
            longWrap = new LongValue(loopCount);
            loopCounts.put(loopName, longWrap);
        }
    }

    /**
     * Returns -1 when no count has been recorded for the name.
     */
    private long getRecordedLoopCount(String loopNodeName)
    {
        LongValue longWrap = (LongValue)loopCounts.get(loopNodeName);
        if ( longWrap != null)
        {
            return longWrap.value;
        }
        return -1;
    }
}

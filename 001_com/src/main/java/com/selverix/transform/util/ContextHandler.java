package com.selverix.transform.util;

import com.selverix.transform.CascadeException;
import com.selverix.transform.dictionary.DictionaryView;
import com.selverix.transform.dictionary.ElementXmlUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Emits SAX element events for nested contexts. Every name opened through addContextAndOpen is
 * kept on m_ctxStack so closeContext can end elements in reverse order of opening.
 */
public class ContextHandler {
    private String m_segmentName;

    private static final int NOT_FOUND = -1;

    private Stack m_ctxStack = new Stack();

    private static boolean debug = false;

    private Map m_loopCountCollection = new HashMap();

    /** Payload data to be handled.*/
    private DictionaryView m_ctxh;
    private ContentHandler m_handler;

    public ContextHandler(ContentHandler handler) {
        m_handler = handler;
    }

    public ContentHandler getHandler() {
        return m_handler;
    }

    public DictionaryView getContextHandlable() {
        return m_ctxh;
    }

    public void setContextHandlable(DictionaryView ctxh) {
        m_ctxh = ctxh;
    }

    public void closeAllRemainingContexts() throws CascadeException {
        // Closes every still-open context, innermost first, before endDocument so each
        // startElement gets its endElement.
        while (m_ctxStack.size() > 0) {
            closeContext();
        }
        // close at the end.
        try {
            getHandler().endDocument();
        } catch (SAXException se) {
            throw new CascadeException("ERROR", se);
        }
    }

    /**
     * Utility being used to open a context.
     * @param name name of the context that to be opened.
     */
    public void openContext(String name) throws CascadeException {
        try {
        	name = ElementXmlUtils.toXmlName(name);
            getHandler().startElement(null, name, name, null);
        } catch (SAXException exc) {
            throw new CascadeException("ERROR", exc);
        }
    }

    /**
     * Utility being used to open a context with the map passed
     * @param name name of the context that to be opened.
     * @param attrs The attributes of the element.
     */
    public void openContext(String name, Attributes attrs) throws CascadeException {
        try {
            name = ElementXmlUtils.toXmlName(name);
            getHandler().startElement(null, name, name, attrs);
        } catch (SAXException exc) {
            throw new CascadeException("ERROR", exc);
        }
    }

    /**
     * Utility being used to send a value to the output
     * @param value value of the data element that to be sent.
     */
    public void sendValue(String name, String value) throws CascadeException {
        try {
            // Only the value reaches the handler. A null value throws NullPointerException.
            getHandler().characters(value.toCharArray(), 0, value.length());
        } catch (SAXException exc) {
            throw new CascadeException("ERROR", exc);
        }
    }

    public String closeContext() throws CascadeException {
        // The stack holds names as they were given, so the name is converted again here to match
        // the one sent to startElement. Popping an empty stack throws EmptyStackException.
        String name = (String) m_ctxStack.pop();
        name = ElementXmlUtils.toXmlName(name);

        try {
            getHandler().endElement(null, name, name);
        } catch (SAXException exc) {
            exc.printStackTrace();
            throw new CascadeException("ERROR", exc);
        }
        return name;
    }

    /**
     * Utility being used to add the context for a label and open a context
     * @param nodeName context as a string label.
     */
    public void addContextAndOpen(String nodeName) throws CascadeException {
        // The push comes before opening so a later closeContext pops this name. openContext alone
        // does not touch the stack.
        m_ctxStack.push(nodeName);
        openContext(nodeName);
    }

    /**
     * Utility being used to add the context for a label and open a context with the attributes passed
     * @param nodeName context as a string label.
     * @param attrs attributes of the node.
     */
    public void addContextAndOpen(String nodeName, Attributes attrs)
            throws CascadeException {
        m_ctxStack.push(nodeName);
        openContext(nodeName, attrs);
    }

    /**
     * Each entry gets a leading slash, e.g. [TRANS, BAT] gives "/TRANS/BAT". An empty list gives
     * "".
     */
    public final static String getContextString(List context) {
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < context.size(); i++) {
            str.append("/" + context.get(i));
        }
        return str.toString();
    }

    public String getNewSegmentName() {
        return m_segmentName;
    }

    public void setNewSegmentName(String segmentName) {
        m_segmentName = segmentName;
    }

    /**
     * Moves the open contexts from the old loop position to the new one and ends by opening the
     * name set through setNewSegmentName. When the loop name is unchanged but the level differs,
     * no branch matches and nothing is emitted.
     */
    public void closeOldAndOpenNewContexts(String oldLoopName, long oldLoopCount, int oldLoopLevel,
            String newLoopName, long newLoopCount, int newLoopLevel)
            throws CascadeException {
        // A loop with count 0 has not been opened yet. It is opened here so the closes in the
        // later branches have a matching element.
        if (oldLoopCount == 0 && !oldLoopName.equals(newLoopName)) {
            addContextAndOpen(oldLoopName);
        }
        // Same loop, iteration and level: the new segment is a sibling inside the loop that is
        // already open.
        if (oldLoopName.equals(newLoopName) && oldLoopCount == newLoopCount && oldLoopLevel == newLoopLevel) {
            addContextAndOpen(this.getNewSegmentName());
        } else if (oldLoopName.equals(newLoopName) && (oldLoopCount != newLoopCount) && oldLoopLevel == newLoopLevel) {
            // firstly, close the previous loop.
            if (oldLoopCount > 0) {
                closeContext();
            }
            // then open the new loop.
            addContextAndOpen(newLoopName);
            addContextAndOpen(this.getNewSegmentName());
        } else if (!oldLoopName.equals(newLoopName) && oldLoopLevel == newLoopLevel) {
            closeContext();
            addContextAndOpen(newLoopName);
            addContextAndOpen(this.getNewSegmentName());
        } else if (!oldLoopName.equals(newLoopName) && oldLoopLevel > newLoopLevel) {
            // Example: old level 4 and new level 2 close two contexts before the stack top is
            // checked.
            int length = oldLoopLevel - newLoopLevel;
            // ignore those loop that below newLoopLevel
            for (int i = 0; i < length; i++) {
                closeContext();
            }
            // peek throws EmptyStackException if the closes above emptied the stack.
            if (!newLoopName.equals((String) m_ctxStack.peek())) {
                // i.e. previous loop name does not equal to the new loop name
                // then firstly, close it, then open it(new loop)
                closeContext();
                addContextAndOpen(newLoopName);
            } else {
                // i.e. previous loop name equals the new loop name
                // but previous loop count does not equal to the new one
                // for example TRANS/BAT/BATHDR vs TRANS/BAT/TXN
                long recordedLoopCount = getRecordedLoopCount(newLoopName);
                if (recordedLoopCount != newLoopCount) {
                    closeContext();
                    addContextAndOpen(newLoopName);
                }
            }
            // finally
            addContextAndOpen(this.getNewSegmentName());
        } else if (!oldLoopName.equals(newLoopName) && oldLoopLevel < newLoopLevel) {
            // Path levels are 1-based, so level n is entry n-1. Example: old level 2 and new level
            // 4 open entries 2 and 3.
            List path = getContextHandlable().getStackNames();
            String loopName = (String)path.get(oldLoopLevel-1);
            if (!loopName.equals(oldLoopName)) {
            	closeContext();
            	addContextAndOpen(loopName);
            }
            // Saved so that a later return to this loop from a deeper level can tell whether it is
            // still the same iteration.
            this.recordLoopCount(oldLoopName, oldLoopCount);

            for (int i = oldLoopLevel; i < newLoopLevel; i++) {
                addContextAndOpen((String)path.get(i));
            }
            addContextAndOpen(this.getNewSegmentName());
        }
    }

    /**
     * Keeps one wrapper per loop name and overwrites its value on repeat calls.
     */
    private void recordLoopCount(String loopName, long loopCount) {
        LongWrap longWrap = null;
        if (m_loopCountCollection.containsKey(loopName)) {
            longWrap = (LongWrap) m_loopCountCollection.get(loopName);
            longWrap.value = loopCount;
        } else {
            longWrap = new LongWrap(loopCount);
            m_loopCountCollection.put(loopName, longWrap);
        }
    }

    private long getRecordedLoopCount(String loopNodeName) {
        LongWrap longWrap = (LongWrap) m_loopCountCollection.get(loopNodeName);
        if (longWrap != null) {
            return longWrap.value;
        }
        return -1;
    }
}

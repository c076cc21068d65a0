/*
 * Receives SAX events and forwards them to the engine, tagging each element event with an integer
 * hash of the path of element names from the root. startElement pushes the name before forwarding
 * and endElement pops it after, so both events of one element carry the same hash. A per-depth
 * cache of names and hashes lets a repeated sibling reuse its stored hash instead of rehashing the
 * whole path. endDocument, or sendMultipleRoot(false) when several documents share one wrapping
 * root, sends the closing events and calls engine.finish.
 */
package com.selverix.transform.kernel.input;

import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.Engine;
import com.selverix.transform.kernel.output.OutputException;
import com.selverix.transform.template.Configure;
import com.selverix.transform.util.expression.ContextUtil;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This handles all the SAX parser calls for all input formats and passes
 * them on to the engine.
 */
public class InputHandler extends DefaultHandler {

    public static final String CSV_FORMAT = "CSV";

    public static final String XML_FORMAT = "XML";

    public static final String JDBC_FORMAT = "JDBC";

    public static final String FLATTEXT_FORMAT = "FLATTEXT";

    public static final String OBJECT_FORMAT = "OBJECT";

    public static final String EDIX12_FORMAT = "EDIX12";

    public static final String EDIHIPAA_FORMAT = "EDIHIPAA";

    public static final String EDIFACT_FORMAT = "EDIFACT";

    public static final String EDITRADACOMS_FORMAT = "EDITRADACOMS";

    public static final String IDOC_FORMAT = "IDOC";

    public static final String SWIFT_FORMAT = "SWIFT";

    public static final String HL7_FORMAT = "HL7";

    public static final String MULTIPLEINPUTS_FORMAT = "MULTIPLEINPUTS";

    public static final String COBOL_FORMAT = "COBOL";

    public static final String PDF_FORMAT = "PDF";

    public static final String XBRL_FORMAT = "XBRL";

    public static final String XDOC_FORMAT = "XDOC";

    public static final String DOM_FORMAT = "DOM";

    /**
     * Passed as the context hash of the first closing event in endDocument, in place of a path
     * hash.
     */
    private static final Integer MIN_INTEGER = new Integer(Integer.MIN_VALUE);

    private Engine engine;

    private Configure configure;

    /**
     * Element names from the root down to the current element.
     */
    private List m_context;

    private List m_contextSave; // saved context names, parallel to m_hashList

    private List m_hashList; // saved context hashes, parallel to m_contextSave

    /**
     * Hash of m_context, or null when getContextHash must recompute it.
     */
    private Integer m_hash;

    /**
     * When true, endDocument sends nothing and the closing is left to sendMultipleRoot(false).
     */
    private boolean multipleDocument;

    /**
     * Constructor.
     * 
     * @param engine
     *            Engine
     * @param configure
     *            Configure
     */
    public InputHandler(Engine engine, Configure configure) {
        super();
        this.engine = engine;
        this.configure = configure;

        m_context = new ArrayList();
        m_contextSave = new ArrayList();
        m_hashList = new ArrayList();

        multipleDocument = false;
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
            throws SAXException {
        // Without namespace processing the parser may give an empty localName, so the qualified
        // name is used and path entries are never empty.
        if (localName == null || localName.length() == 0) {
            localName = qName;
        }

        // Pushed before forwarding, so the start event carries the hash of the path that includes
        // this element.
        this.addToContext(localName);

        try {
            engine.startElement(getContextHash(), namespaceURI, localName, qName, atts);

        } catch (OutputException oe) {
            // The engine's exceptions are wrapped to fit the SAX signature; copying the stack
            // trace keeps it pointing at the engine failure.
            SAXException e = new SAXException(oe);
            e.setStackTrace(oe.getStackTrace());
            throw e;

        } catch (TransformException te) {
            SAXException e = new SAXException(te);
            e.setStackTrace(te.getStackTrace());
            throw e;
        }
    }

    /**
     * Starting wraps several documents in one root with null names. Once started, endDocument
     * does nothing until reset. Stopping closes that root and finishes the engine once.
     */
    public void sendMultipleRoot(boolean start) throws SAXException {
        // The flag is only ever set here, never cleared; reset or setMultipleDocument(false)
        // clears it.
        multipleDocument = multipleDocument || start;

        try {
            if (start) {
                // Called before any element, the current path is empty, so the wrapping root
                // carries the hash of the empty list.
                engine.startElement(getContextHash(), null, null, null, null);

            } else {
                engine.endElement(getContextHash(), null, null, null);
                engine.finish();
            }

        } catch (OutputException oe) {
            SAXException e = new SAXException(oe);
            e.setStackTrace(oe.getStackTrace());
            throw e;

        } catch (TransformException te) {
            SAXException e = new SAXException(te);
            e.setStackTrace(te.getStackTrace());
            throw e;
        }
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        engine.characters(ch, start, length);
    }

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        // Ignorable whitespace is passed on as ordinary character data.
        characters(ch, start, length);
    }

    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        if (localName == null || localName.length() == 0) {
            localName = qName;
        }

        try {
            engine.endElement(getContextHash(), namespaceURI, localName, qName);

        } catch (OutputException oe) {
            SAXException e = new SAXException(oe);
            e.setStackTrace(oe.getStackTrace());
            throw e;

        } catch (TransformException te) {
            SAXException e = new SAXException(te);
            e.setStackTrace(te.getStackTrace());
            throw e;

        }

        // Popped only after forwarding, so the end event carries the same hash as its matching
        // start.
        this.removeFromContext();
    }

    public void endDocument() throws SAXException {
        if (!multipleDocument) {
            try {
                engine.endElement(MIN_INTEGER, null, null, null);
                engine.endElement(getContextHash(), null, null, null);
                engine.finish();

            } catch (OutputException oe) {
                SAXException e = new SAXException(oe);
                e.setStackTrace(oe.getStackTrace());
                throw e;

            } catch (TransformException te) {
                SAXException e = new SAXException(te);
                e.setStackTrace(te.getStackTrace());
                throw e;
            }
        }
    }

    /**
     * getContextHash() Get the Hash code of the current context
     * 
     * @return Integer hash of the current context
     */
    private Integer getContextHash() {
        // Computed lazily when removeFromContext has cleared the hash at the root.
        if (m_hash == null) {
            m_hash = new Integer(ContextUtil.stringListHash(m_context));
        }

        return m_hash;
    }

    /**
     * Get configure.
     * 
     * @return Configure
     */
    public Configure getConfigure() {
        return configure;
    }

    /**
     * setEngine(Engine)
     * 
     * @param aEngine
     *            Engine
     */
    public void setEngine(Engine aEngine) {
        this.engine = aEngine;
    }

    /**
     * reset()
     */
    public void reset() {
        // The name and hash caches are kept, so a later document with the same leading names
        // reuses their hashes.
        m_context.clear();
        m_hash = null;
        multipleDocument = false;
    }

    /**
     * setMultipleDocument(boolean)
     * 
     * @param isMultiple
     *            boolean
     */
    public void setMultipleDocument(boolean isMultiple) {
        multipleDocument = isMultiple;
    }

    /**
     * For debug
     */
    public void debug(String message) {
        System.out.println(message);
    }

    /**
     * Add a context to the current context hash
     * 
     * @param name
     *            String
     */
    private void addToContext(String name) {
        // Rule kept: every cached name up to the current depth equals the name in m_context, so
        // m_hashList.get(i) is the hash of the first i+1 names.
        m_context.add(name);

        m_hash = null;
        int pos = m_context.size() - 1;

        if ((pos < m_contextSave.size())) {
            // Same name at the same depth as cached means the same path, since the lower levels
            // matched when they were pushed; for example, after a/b closes, another b under a
            // reuses the hash at index 1.
            if (name.equals((String) m_contextSave.get(pos))) {
                m_hash = (Integer) m_hashList.get(pos);

            } else {
                // A different name makes this depth and every deeper cached entry belong to
                // another path, so they are dropped from the end down to pos.
                for (int x = m_contextSave.size() - 1; (x >= pos); x--) {
                    m_hashList.remove(x);
                    m_contextSave.remove(x);
                }
            }
        }

        // No usable cache entry exists here, and the cache size now equals pos, so the new hash is
        // appended exactly at this depth.
        if (m_hash == null) {
            m_hash = new Integer(ContextUtil.stringListHash(m_context));
            m_hashList.add(m_hash);
            m_contextSave.add(name);
        }
    }

    /**
     * Remove a context name from the current hash code
     */
    private void removeFromContext() {
        int pos = m_context.size() - 1;

        if (pos >= 0) {
            m_context.remove(pos);

            if (pos > 0) {
                // The parent's hash is read from the cache, which by the rule above holds the hash
                // of the remaining path.
                m_hash = (Integer) m_hashList.get(pos - 1);
            } else {
                // Popping the root leaves the empty path, whose hash getContextHash recomputes on
                // demand.
                m_hash = null;
            }
        } else {
            m_hash = null;
        }
    }
}

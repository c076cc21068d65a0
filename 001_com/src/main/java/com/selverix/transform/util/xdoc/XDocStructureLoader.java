/*
 * Builds a fixed two-level tree, an XDocRoot element holding one empty XDocContent element; the
 * constructor does not read its config map.
 */
package com.selverix.transform.util.xdoc;

import java.util.Map;

import org.jdom.Element;

public class XDocStructureLoader {
    public static final String XDOC_ROOT_ELEMENT = "XDocRoot";
    public static final String XDOC_CONTENT_ELEMENT = "XDocContent";

    public XDocStructureLoader(Map config) throws Exception {
    }

    public Element getXDocStructure() throws Exception {
        Element root = new Element(XDOC_ROOT_ELEMENT);
        Element child = new Element(XDOC_CONTENT_ELEMENT);
        root.addContent(child);
        return root;
    }
}

package com.selverix.framework.gui.tree;

import org.jdom.Element;

/**
 * Provides the root element of a structure.
 */
public interface RootElementProvider {

    Element getRootElement();
}

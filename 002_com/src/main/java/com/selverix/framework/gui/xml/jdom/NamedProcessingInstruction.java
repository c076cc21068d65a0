package com.selverix.framework.gui.xml.jdom;

import org.jdom.ProcessingInstruction;

/**
 * A processing instruction that starts with a target only; its pseudo-attributes are added
 * afterwards with setPseudoAttribute.
 */
public class NamedProcessingInstruction extends ProcessingInstruction {

    public NamedProcessingInstruction(String target) {
        super(target, "");
    }
}

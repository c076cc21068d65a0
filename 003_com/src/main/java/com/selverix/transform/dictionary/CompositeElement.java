/*
 * Builds a composite data type from a dictionary element. The DT attribute sets typeId, and each
 * Component child becomes an Hl7Component in the inherited components list, in child order.
 * SubComponent children are used only when no Component child exists.
 */
package com.selverix.transform.dictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * A composite HL7 data type built from its Component or SubComponent
 * elements.
 */
public class CompositeElement extends DataType {
    public CompositeElement(Hl7Dictionary dic, Element element) {
        this.typeId = element.getAttributeValue("DT", Hl7Dictionary.NAMESPACE);

        List cComponents = element.getChildren("Component",
                Hl7Dictionary.NAMESPACE);

        // Component children take precedence, so an element holding both kinds keeps only its
        // Components; with neither kind the components list is empty.
        if ((cComponents == null) || (cComponents.size() == 0)) {
            cComponents = element.getChildren("SubComponent",
                    Hl7Dictionary.NAMESPACE);
        }

        components = new ArrayList();
        Element component;
        Hl7Component hl7Component;
        Iterator iter = cComponents.iterator();
        while (iter.hasNext()) {
            component = (Element) iter.next();
            hl7Component = new Hl7Component(dic, component);
            components.add(hl7Component);
        }
    }
}

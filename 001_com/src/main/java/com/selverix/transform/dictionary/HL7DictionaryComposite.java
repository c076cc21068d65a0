package com.selverix.transform.dictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 *
 * HL7 composite data type dictionary
 *
 */
public class HL7DictionaryComposite extends HL7DictionaryDataType
{
	/**
	 * Create a HL7 complex data type dictionary element
	 * 
	 * @param dic Owning dictionary
	 * @param cm Composite data type dictionary element
	 */
	public HL7DictionaryComposite(HL7Dictionary dic, Element cm)
	{
		// The ID comes from the element's DT attribute, so an inline composite takes the owning
		// component's data type ID.
		this.id = cm.getAttributeValue(HL7Dictionary.XML_ATTR_DT, HL7Dictionary.ns);

        // Component children take precedence, and SubComponent children are used only when none
        // exist. Built from a component element, this turns its SubComponents into the composite's
        // components. With neither, the list is empty.
        List cComponents = cm.getChildren(HL7Dictionary.XML_TAG_COMPONENT, HL7Dictionary.ns);
        if (cComponents == null || cComponents.size() == 0) {
            cComponents = cm.getChildren(HL7Dictionary.XML_TAG_SUBCOMPONENT, HL7Dictionary.ns);
        }
        this.components = new ArrayList();
        
        for (Iterator iter = cComponents.iterator(); iter.hasNext(); ) {
        	Element component = (Element) iter.next();
	    	HL7DictionaryComponent c = new HL7DictionaryComponent(dic, component);
	    	this.components.add(c);
        }
	}
}

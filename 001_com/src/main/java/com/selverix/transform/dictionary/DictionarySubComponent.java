package com.selverix.transform.dictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * An inline DataType built from the Component or SubComponent children
 * of a component element.
 */
public class DictionarySubComponent extends DictionaryDataType{
	
	/**
	 * the components are kept in document order, not sorted by seq.
	 */
	public DictionarySubComponent(HL7Dictionary dic, Element cm) {

		// parse in the inner DataType definition
		this.id = cm.getAttributeValue(HL7Dictionary.DtAttribute, HL7Dictionary.defaultNamespace);

		// Component children are preferred. SubComponent children are used only when there are no
		// Component children. The id comes from the enclosing element's DT attribute.
		List cComponents = cm.getChildren(HL7Dictionary.ComponentElement, HL7Dictionary.defaultNamespace);
		if(cComponents == null || cComponents.size() == 0) {
			cComponents = cm.getChildren(HL7Dictionary.SubComponentElement, HL7Dictionary.defaultNamespace);
		}
		// components is never null here, so isBasic holds only when there are no children of
		// either kind.
		this.components = new ArrayList();

		for(Iterator iter = cComponents.iterator(); iter.hasNext(); ) {
			Element component = (Element) iter.next();
			DictionaryComponent comp = new DictionaryComponent(dic, component);
			
			this.components.add(comp);
		}
	}
}

package com.selverix.transform.util.schema.xsd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

import com.selverix.transform.util.schema.SchemaException;

/**
 * Ordered list of particles parsed from a model group. init must run before getStructure, since
 * getStructure reads the schema that init stores.
 */
public class XsdContainer {
	protected List particles = new ArrayList();

  private XsdSchema schema = null;

  public XsdContainer() {
  }
  
  public List getParticles() {
    return particles;
  }
	
	protected void init(Element el, XsdSchema schema) throws SchemaException {
    this.schema = schema;
		// Children are matched by local name after checkXsdNs filters the list. Names
		// other than sequence, choice, group and element are skipped.
		List list = el.getChildren();

		schema.checkXsdNs(list);

		Iterator it = list.iterator();
		while (it.hasNext()) {
			Element curEl = (Element)it.next();
			String tmpName = curEl.getName();

			if ("sequence".equals(tmpName)) {
				XsdSequence sequence = XsdSequence.getInstance(curEl, schema);
				particles.add(sequence);
			} else if ("choice".equals(tmpName)) {
				XsdChoice choice = XsdChoice.getInstance(curEl, schema);
				particles.add(choice);
			} else if ("group".equals(tmpName)) {
				XsdGroup group = XsdGroup.getInstance(curEl, schema);
				particles.add(group);
			} else if ("element".equals(tmpName)) {
				XsdElement element = XsdElement.getInstance(curEl, schema);
				// Marks elements declared inside a model group.
				element.m_isChild = true;
				particles.add(element);
			}
		}
	}
	public void getStructure(Element el) throws SchemaException {
    // In dynamic loading mode on an XsdChoice, XsdElement particles are loaded dynamically rather
    // than expanded. Every other particle kind behaves as in the normal path.
    if (schema.isDynamicMode() && this instanceof XsdChoice) {
      Iterator it = particles.iterator();
      while (it.hasNext()) {
        Object obj = it.next();
        
        if (obj instanceof XsdElement) {
          ((XsdElement)obj).getStructureDynamicLoading(el);
        } else if (obj instanceof XsdGroup) {
          ((XsdGroup)obj).getStructure(el);
        } else if (obj instanceof XsdSequence) {
          ((XsdSequence)obj).getStructure(el);
        } else if (obj instanceof XsdChoice) {
          ((XsdChoice)obj).getStructure(el);
        }
      }
      return;
    }

    Iterator it = particles.iterator();
    while (it.hasNext()) {
      Object obj = it.next();
      
      if (obj instanceof XsdElement) {
        ((XsdElement)obj).getStructure(el);
      } else if (obj instanceof XsdGroup) {
        ((XsdGroup)obj).getStructure(el);
      } else if (obj instanceof XsdSequence) {
        ((XsdSequence)obj).getStructure(el);
      } else if (obj instanceof XsdChoice) {
        ((XsdChoice)obj).getStructure(el);
      }
    }
  }
	
	
	///////////////////////// Debug Utilities ///////////////////////////
	public static void main(String[] args) {

	}
	///////////////////////// END Debug Utilities ///////////////////////
}

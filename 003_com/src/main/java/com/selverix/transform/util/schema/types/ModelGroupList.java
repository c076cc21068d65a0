package com.selverix.transform.util.schema.types;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

import com.selverix.transform.util.schema.SchemaException;

/**
 * Ordered list of particles parsed from a model group. parse must run before validate, since
 * validate reads the schema that parse stores.
 */
public class ModelGroupList {
	protected List particles = new ArrayList();

  private XsdSchema schema = null;

  public ModelGroupList() {
  }
  
  public List getParticles() {
    return particles;
  }
	
	protected void parse(Element el, XsdSchema schema) throws SchemaException {
    this.schema = schema;
		// Children are matched by local name after removeNonSchemaElements filters the list. Names
		// other than sequence, choice, group and element are skipped.
		List list = el.getChildren();

		schema.removeNonSchemaElements(list);

		Iterator it = list.iterator();
		while (it.hasNext()) {
			Element curEl = (Element)it.next();
			String tmpName = curEl.getName();

			if ("sequence".equals(tmpName)) {
				XsdSequence sequence = XsdSequence.create(curEl, schema);
				particles.add(sequence);
			} else if ("choice".equals(tmpName)) {
				XsdBuilder choice = XsdBuilder.create(curEl, schema);
				particles.add(choice);
			} else if ("group".equals(tmpName)) {
				XsdGroup group = XsdGroup.createFromElement(curEl, schema);
				particles.add(group);
			} else if ("element".equals(tmpName)) {
				XsdElement element = XsdElement.parseElement(curEl, schema);
				// Marks elements declared inside a model group.
				element.generated = true;
				particles.add(element);
			}
		}
	}
	public void validate(Element el) throws SchemaException {
    // With lazy loading on an XsdBuilder, XsdElement particles are generated rather than
    // validated. Every other particle kind behaves as in the normal path.
    if (schema.isLazyLoading() && this instanceof XsdBuilder) {
      Iterator it = particles.iterator();
      while (it.hasNext()) {
        Object obj = it.next();
        
        if (obj instanceof XsdElement) {
          ((XsdElement)obj).generateElement(el);
        } else if (obj instanceof XsdGroup) {
          ((XsdGroup)obj).validate(el);
        } else if (obj instanceof XsdSequence) {
          ((XsdSequence)obj).validate(el);
        } else if (obj instanceof XsdBuilder) {
          ((XsdBuilder)obj).validate(el);
        }
      }
      return;
    }

    Iterator it = particles.iterator();
    while (it.hasNext()) {
      Object obj = it.next();
      
      if (obj instanceof XsdElement) {
        ((XsdElement)obj).validate(el);
      } else if (obj instanceof XsdGroup) {
        ((XsdGroup)obj).validate(el);
      } else if (obj instanceof XsdSequence) {
        ((XsdSequence)obj).validate(el);
      } else if (obj instanceof XsdBuilder) {
        ((XsdBuilder)obj).validate(el);
      }
    }
  }
	
	
	///////////////////////// Debug Utilities ///////////////////////////
	public static void main(String[] args) {

	}
	///////////////////////// END Debug Utilities ///////////////////////
}

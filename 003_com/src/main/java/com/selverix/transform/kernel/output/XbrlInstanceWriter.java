/*
 * Builds an XBRL instance document from a DOM tree whose elements carry XBRLContext, XBRLUnit,
 * XBRLDecimal and XBRLScale attributes. writeNode walks each tree recursively, strips those
 * attributes and gathers contexts and units into maps keyed by id. It also stamps each text-valued
 * leaf with the contextRef, unitRef, decimal and scale in force from its nearest ancestors, which
 * four stacks track. end then builds an xbrl root with namespace declarations, appends the
 * contexts, units and leaves, and writes it through the inherited XML writer. The maps persist
 * across writeNode calls while the stacks are renewed per call, and end needs a prior writeNode,
 * since the owner document comes from it.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.debug.Configure;
import com.selverix.transform.debug.VariableExpression;
import com.selverix.transform.dom.ModelDocument;
import com.selverix.transform.util.CommonUtil;
import com.selverix.transform.util.xbrl.XbrlContext;
import com.selverix.transform.util.xbrl.XbrlSchema;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class XbrlInstanceWriter
    extends XmlWriter {
  public final static String CONTEXT_ELEMENT = "context";
  public final static String XBRL_INSTANCE_NS =
      "http://www.xbrl.org/2003/instance";
  public final static String GCD_PREFIX = "gcd";
  public final static String GCD_NS = "http://www.xbrl.org/2003/gcd";
  public final static String XLINK_NS = "http://www.w3.org/1999/xlink";
  public final static String LINKBASE_NS = "http://www.xbrl.org/2003/linkbase";
  public final static String XSI_NS =
      "http://www.w3.org/2001/XMLSchema-instance";
  public final static String XSI_PREFIX = "xsi";
  public final static String ISO4217_PREFIX = "iso4217";
  public final static String ISO4217_NS = "http://www.xbrl.org/2003/iso4217";
  public final static String SCHEMA_LOCATION_ATTR = "schemaLocation";

  public final static String XBRL_ELEMENT = "xbrl";
  public final static String XMLNS_PREFIX = "xmlns:";
  public final static String XLINK_PREFIX = "xlink";
  public final static String LINK_PREFIX = "link";

  public final static String CONTEXT_REF_ATTR = "contextRef";
  public final static String UNIT_REF_ATTR = "unitRef";
  public final static String DECIMAL_ATTR = "decimal";
  public final static String SCALE_ATTR = "scale";

  public final static String MEASURE_ELEMENT = "measure";
  public final static String UNIT_ELEMENT = "unit";

  public final static String XMLNS_NS = "http://www.w3.org/2000/xmlns/";

  /**
   * Taken from the VALIDATING parameter in declareNamespaces; stays null when that parameter is
   * absent.
   */
  String schemaLocation;
  /**
   * Owner document of the last node written; end creates the root element in it.
   */
  ModelDocument document;
  Element root;

  /**
   * Each stack holds the values declared by the elements being visited, so its top is the
   * innermost one in force; writeElement pops exactly what it pushed.
   */
  Stack contextStack;
  Stack unitStack;
  Stack decimalStack;
  Stack scaleStack;

  // Leaf elements grouped by local name.
  Map elementsByName = new HashMap();
  /**
   * Contexts by id; the first context built for an id is the one kept.
   */
  Map contexts = new HashMap();
  /**
   * Unit elements by id; the first one built for an id is kept.
   */
  Map units = new HashMap();
  /**
   * Namespace URI to prefix, as first seen on an element; each entry is declared on the root by
   * declareNamespaces.
   */
  Map namespacePrefixes = new HashMap();

  public XbrlInstanceWriter(Configure conf, boolean isPipeline) {
    super(conf, isPipeline);
  }

  public void init(Map parameters) {
    super.init(parameters);
  }

  private void declareNamespaces() {
    // Take the schema location from the VALIDATING parameter, if given.
    VariableExpression validateTax = (VariableExpression)
        parameters.get("validating".toUpperCase());
    if (validateTax != null) {
      // Loading the schema is only a check; failures are ignored.
      try {
        schemaLocation = validateTax.evaluate();
        // Constructing XbrlSchema only checks that the schema loads; the location is assigned
        // before that check, so it is still declared when loading fails.
        new XbrlSchema(schemaLocation);

      }
      catch (Exception e) {
      }

    }
    // The root is created anew on each call, so it exists only once end has called this method.
    root = document.createModelElementNS(XBRL_INSTANCE_NS, XBRL_ELEMENT,
                                         new Integer(0));
    root.setAttributeNS(XMLNS_NS, XMLNS_PREFIX + XLINK_PREFIX,
                        XLINK_NS);
    root.setAttributeNS(XMLNS_NS, XMLNS_PREFIX + LINK_PREFIX,
                        LINKBASE_NS);
    root.setAttributeNS(XMLNS_NS, XMLNS_PREFIX + GCD_PREFIX, GCD_NS);
    root.setAttributeNS(XMLNS_NS, XMLNS_PREFIX + ISO4217_PREFIX,
                        ISO4217_NS);

    root.setAttributeNS(XSI_NS, XSI_PREFIX + ":" + SCHEMA_LOCATION_ATTR,
                        schemaLocation);

    // Prefixes gathered from the walked elements are declared after the fixed xlink, link, gcd and
    // iso4217 ones.
    Iterator it = namespacePrefixes.keySet().iterator();
    while (it.hasNext()) {
      String url = (String) it.next();
      String prefix = (String) namespacePrefixes.get(url);
      root.setAttributeNS(XMLNS_NS, XMLNS_PREFIX + prefix, url);
    }
  }

  public void writeNode(Node element) throws CobolOutputException {
    // Initialize our output stream and the rest of the writer's
    // class variables.
    super.begin();

    // The stacks start empty for each tree, so values never carry from one writeNode call to the
    // next; the maps do carry over.
    contextStack = new Stack();
    unitStack = new Stack();
    decimalStack = new Stack();
    scaleStack = new Stack();

    document = (ModelDocument) element.getOwnerDocument();

    try {
      writeElement( (Element) element);
    }
    catch (Exception e) {
      e.printStackTrace();
      // Any failure in the walk is reported as a CobolOutputException that carries only the
      // message.
      throw new CobolOutputException("ERROR", e.getMessage());
    }

  }

  public void writeElement(Element element) throws Exception {

    String url = element.getNamespaceURI();
    String prefix = (String) namespacePrefixes.get(url);
    // Only the first prefix seen for a namespace is kept, and elements without a prefix add
    // nothing.
    if (prefix == null && element.getPrefix() != null) {
      namespacePrefixes.put(url, element.getPrefix());
    }

    // Check for an XBRLContext attribute and remove it if there is one.
    Attr contextNode = element.getAttributeNode("XBRLContext");
    String context = null;
    String id = null;
    if (contextNode != null) {
      context = contextNode.getNodeValue();
      element.removeAttributeNode(contextNode);
      if ( context != null) {
        Attr idNode = element.getAttributeNode("id");
        if ( idNode != null ){
          element.removeAttributeNode(idNode);
          id = idNode.getNodeValue();
          if ( id != null ) {
            // We have a context with an id.  Add to list of contexts.
            XbrlContext xbrlContext = (XbrlContext) contexts.get(id);
            XbrlContext tempContext = null;
            // Per the DOM interface, getAttribute returns an empty string rather than null for a
            // missing attribute, so the date pair branch below is taken whenever instant is empty
            // or absent.
            String instant = element.getAttribute("instant");
            if ( instant != null && instant.length() > 0) {
              element.removeAttribute("instant");
              tempContext = new XbrlContext(id,
                  instant, context, config, document);
            } else {
              String startDate = element.getAttribute("startDate");
              String endDate = element.getAttribute("endDate");
              if ( startDate != null && endDate != null ) {
                element.removeAttribute("startDate");
                element.removeAttribute("endDate");
                tempContext = new XbrlContext(id,
                    startDate, endDate, context, config, document);
              }
            }
            if ( xbrlContext == null ) {
              // New context, put it in.
              contexts.put(id, tempContext);
            } else if ( !xbrlContext.equals(tempContext) ) {
              // A differing context with the same id is ignored.
            }

            // The id is pushed even when an earlier context with that id was kept, so the leaves
            // below refer to it.
            contextStack.push(id);
          }
        }
      }
    }

    Attr unitAttr = element.getAttributeNode("XBRLUnit");
    String unitID = null;
    if (unitAttr != null) {
      element.removeAttributeNode(unitAttr);
      String unit = unitAttr.getNodeValue();
      if (unit != null) {
        // createUnit looks the unit name up in the config, and the built element's id attribute
        // names it; if no entry supplies an id, the id is an empty string, which is pushed and
        // popped like any other but never written as unitRef.
        Element tempElement = createUnit(unit);
        unitID = tempElement.getAttribute("id");

        // Check if it already exists, if not add it.
        Element unitElement = (Element) units.get(unitID);
        if ( unitElement == null ) {
          // New unit, put it in!
          units.put(unitID, tempElement);
        }
        unitStack.push(unitID);
      }
    }

    Attr decimalAttr = element.getAttributeNode("XBRLDecimal");
    String decimal = null;
    if (decimalAttr != null) {
      element.removeAttributeNode(decimalAttr);
      decimal = decimalAttr.getNodeValue();
      if (decimal != null) {
        decimalStack.push(decimal);
      }
    }

    Attr scaleAttr = element.getAttributeNode("XBRLScale");
    String scale = null;
    if (scaleAttr != null) {
      element.removeAttributeNode(scaleAttr);
      scale = scaleAttr.getNodeValue();
      if (scale != null) {
        scaleStack.push(scale);
      }
    }

    // Now we have removed all the transform specific attributes, save this
    // node if there is a value.
    Node firstChild = element.getFirstChild();
    // A leaf is an element whose first child is a text node; it keeps its value and only gains
    // reference attributes, and any element children after that text are not visited.
    if (firstChild instanceof Text) {
      // Save the node by using the local name.
      String localName = element.getLocalName();
      // Grouping by local name sets the order in which end moves leaves under the root.
      CommonUtil.addToListMap(elementsByName, localName, element);

      // Now add any attributes we have to the node.
      if (contextStack.size() > 0) {
        // peek, not pop: the innermost declaration applies, and later siblings under the same
        // ancestor share it.
        String contextID = (String) contextStack.peek();
        if (contextID != null && contextID.length() > 0) {
          element.setAttribute(CONTEXT_REF_ATTR, contextID);
        }
      }
      if (unitStack.size() > 0) {
        String unit = (String) unitStack.peek();
        if (unit != null && unit.length() > 0) {
          element.setAttribute(UNIT_REF_ATTR, unit);
        }
      }

      if (decimalStack.size() > 0) {
        String unit = (String) decimalStack.peek();
        if (unit != null && unit.length() > 0) {
          element.setAttribute(DECIMAL_ATTR, unit);
        }
      }

      if (scaleStack.size() > 0) {
        String unit = (String) scaleStack.peek();
        if (unit != null && unit.length() > 0) {
          element.setAttribute(SCALE_ATTR, unit);
        }
      }
    }
    else if (firstChild instanceof Element) {
      // Container elements are walked but never moved under the root, so only their leaf
      // descendants reach the written output.
      Node child = firstChild;
      while (child != null) {
        if (child instanceof Element) {
          writeElement( (Element) child);
        }
        // Siblings that are not elements, such as whitespace or comments, are skipped.
        child = child.getNextSibling();
      }
    }

    // Pops match pushes one for one, restoring the enclosing element's values before its later
    // siblings are visited.
    if (id != null) {
      // Pop the id.
      contextStack.pop();
    }
    if (unitID != null) {
      // Pop the unit.
      unitStack.pop();
    }
    if (decimal != null) {
      decimalStack.pop();
    }
    if (scale != null) {
      scaleStack.pop();
    }

  }

  /**
   * Builds a unit element from the config entry of type 16 named by unit: e.g. an entry with id u1
   * and measure iso4217:USD gives a unit with id u1 holding one measure element. A missing entry
   * or a failed evaluation leaves a bare unit element without an id.
   */
  public Element createUnit(String unit) {
    Element unitEle = document.createElementNS(XBRL_INSTANCE_NS, UNIT_ELEMENT);

    Map unitMap = config.getItemValues(16, unit);
    if (unitMap != null) {
      try {
        String id = ( (VariableExpression) unitMap.get("id")).evaluate();
        String measure = ( (VariableExpression) unitMap.get("measure")).
            evaluate();
        unitEle.setAttribute("id", id);

        // Now for the measure.
        Element measureEle = document.createElementNS(XBRL_INSTANCE_NS,
            MEASURE_ELEMENT);
        measureEle.appendChild(document.createTextNode(measure));
        unitEle.appendChild(measureEle);
      }
      catch (Exception e) {
      }
    }

    return unitEle;
  }

  public void end() throws CobolOutputException {

    // Runs first because it creates the root that the following steps append to.
    declareNamespaces();

    // Step One : Add all the contexts.
    Iterator it = contexts.values().iterator();
    // Contexts come before units, and units before the leaves; within each group the order is that
    // of HashMap iteration, not input order.
    while (it.hasNext()) {
      XbrlContext context = (XbrlContext) it.next();
      root.appendChild(context.toElement());
    }

    // Step Two : Add all the units.
    it = units.values().iterator();
    while (it.hasNext()) {
      Element unit = (Element) it.next();
      root.appendChild(unit);
    }

    // Step Three : Move all the remaining value elements under the root.
    it = elementsByName.values().iterator();
    while (it.hasNext()) {
      Iterator elements = ( (List) it.next()).iterator();
      while (elements.hasNext()) {
        Element element = (Element) elements.next();
        Node parent = element.getParentNode();
        // Each leaf is detached from its original parent, so end changes the tree that was passed
        // to writeNode.
        parent.removeChild(element);
        root.appendChild(element);
      }
    }

    // Write out the assembled XBRL tree.
    super.writeElementContent(root);

  }

}

/*
 * Builds an XBRL instance from the transformed tree. Each output call walks an element and strips
 * the XBRLContext, XBRLUnit, XBRLDecimal and XBRLScale marker attributes, collecting contexts,
 * units and leaf elements into maps that persist across calls. Per-walk stacks make the nearest
 * marked ancestor's context, unit, decimals and scale apply to each leaf. endDocument then builds
 * the xbrl root with its namespace declarations and appends contexts, units and the leaves moved
 * out of their original parents. It passes the root to the XML handler, so it must run after all
 * output calls.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.template.Configure;
import com.selverix.transform.template.Variable;
import com.selverix.transform.tree.W3CDocument;
import com.selverix.transform.util.CommonUtil;
import com.selverix.transform.util.xbrl.XBRLContext;
import com.selverix.transform.util.xbrl.XBRLStructureLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class XBRLOutputHandler extends XMLOutputHandler {

	public static final String CONTEXT = "context";
	public static final String INSTANCENS = "http://www.xbrl.org/2003/instance";
	public static final String GCD_PREFIX = "gcd";
	public static final String GCD_URL = "http://www.xbrl.org/2003/gcd";
	public static final String XLINKNS = "http://www.w3.org/1999/xlink";
	public static final String LINKNS = "http://www.xbrl.org/2003/linkbase";

	public static final String XSI_URL = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSI_PREFIX = "xsi";
	public static final String ISO4217_PREFIX = "iso4217";
	public static final String ISO4217_URL = "http://www.xbrl.org/2003/iso4217";
	public static final String SCHEMALOCATION = "schemaLocation";

	public static final String XBRL = "xbrl";
	public static final String XMLNS = "xmlns:";
	public static final String XLINK = "xlink";
	public static final String LINK = "link";
	public static final String CONTEXTREF = "contextRef";
	public static final String UNITREF = "unitRef";
	public static final String DECIMAL = "decimals";
	public static final String SCALE = "scale";
	public static final String MEASURE = "measure";
	public static final String UNIT = "unit";
	/**
	 * Value of the VALIDATING attribute, written as xsi:schemaLocation on the root.
	 */
	String m_taxonomy;

	W3CDocument m_ownDoc;
	Element m_xbrl;
	/**
	 * Local name to a list of leaf elements, appended to as leaves are found and moved under the
	 * root in endDocument.
	 */
	Map m_leaf = new HashMap();
	/**
	 * Context id to XBRLContext; the first context recorded for an id is kept.
	 */
	Map m_contexts = new HashMap();
	/**
	 * Unit id to unit element; the first element built for an id is kept.
	 */
	Map m_units = new HashMap();
	/**
	 * Namespace URI to the prefix of the first element seen with that URI and a prefix, declared
	 * on the root by init.
	 */
	Map m_targetNamespace = new HashMap();

	/**
	 * Recreated on each output call; the top of each stack is the value in force for the subtree
	 * being walked.
	 */
	Stack m_context;
	Stack m_unit;
	Stack m_decimal;
	Stack m_scale;

	public static final String NAMESPACEURI = "http://www.w3.org/2000/xmlns/";

	public XBRLOutputHandler(Configure conf, boolean isPipeline) {
		super(conf, isPipeline);
	}

	public void setAttributeMap(Map attrMap) {
		super.setAttributeMap(attrMap);
	}

	/**
	 * Runs from endDocument, after every namespace has been recorded. A failure while loading the
	 * VALIDATING taxonomy is swallowed, and the value is still used as the schema location.
	 */
	private void init() {
		Variable validateTax = (Variable) attrMap.get("validating".toUpperCase());
		if (validateTax != null) {
			try {
				m_taxonomy = validateTax.getValue();
				new XBRLStructureLoader(m_taxonomy);
			} catch (Exception ex) {
			}
		}
		m_xbrl = m_ownDoc.createElementNS(INSTANCENS, XBRL,
										  new Integer(0));
		m_xbrl.setAttributeNS(NAMESPACEURI, XMLNS + "xlink", XLINKNS);
		m_xbrl.setAttributeNS(NAMESPACEURI, XMLNS + "link", LINKNS);
		m_xbrl.setAttributeNS(NAMESPACEURI, XMLNS + GCD_PREFIX, GCD_URL);
		m_xbrl.setAttributeNS(NAMESPACEURI, XMLNS + ISO4217_PREFIX,
							  ISO4217_URL);
		m_xbrl.setAttributeNS(XSI_URL,
							  XSI_PREFIX + ":" + SCHEMALOCATION, m_taxonomy);
		// Declares each prefix recorded by serialize so that the moved leaf elements keep their
		// namespaces.
		Iterator it = m_targetNamespace.keySet().iterator();
		while (it.hasNext()) {
			String url = (String) it.next();
			String prefix = (String) m_targetNamespace.get(url);
			m_xbrl.setAttributeNS(NAMESPACEURI, XMLNS + prefix, url);
		}
	}

	/**
	 * Resets the inheritance stacks for this walk. The owner document must be a W3CDocument,
	 * because it is used to create the root, unit and measure elements.
	 */
	public void output(Node element) throws OutputException {

		super.newWriter();

		m_context = new Stack();
		m_unit = new Stack();
		m_decimal = new Stack();
		m_scale = new Stack();
		m_ownDoc = (W3CDocument) element.getOwnerDocument();
		try {
			serialize((Element) element);
		} catch (Exception fnfe) {
			fnfe.printStackTrace();
			// Any failure is printed and rethrown carrying only its message.
			throw new OutputException("ERROR", fnfe.getMessage());
		}
	}

	/**
	 * Recursive walk that removes marker attributes, pushes the values they set, tags leaves from
	 * the stack tops and pops on the way out.
	 */
	public void serialize(Element element) throws Exception {
		String url = element.getNamespaceURI();
		String prefix = (String) m_targetNamespace.get(url);
		if (prefix == null && url != null && element.getPrefix() != null) {
			m_targetNamespace.put(url, element.getPrefix());
		}
		Attr contextNode = element.getAttributeNode("XBRLContext");
		String context = null;
		String id = null;
		// A context needs both XBRLContext and id. Its period is a non-empty instant if one is
		// present, otherwise startDate and endDate, and all of these attributes are removed from
		// the element.
		if (contextNode != null) {
			context = contextNode.getNodeValue();
			element.removeAttributeNode(contextNode);
			if (context != null) {
				Attr idNode = element.getAttributeNode("id");
				if (idNode != null) {
					element.removeAttributeNode(idNode);
					id = idNode.getNodeValue();
					if (id != null) {
						XBRLContext xbrlContext = (XBRLContext) m_contexts.get(
								id);
						XBRLContext tempContext = null;
						String instant = element.getAttribute("instant");
						if (instant != null && instant.length() > 0) {
							element.removeAttribute("instant");
							tempContext = new XBRLContext(id, instant, context,
									configure, m_ownDoc);
						} else {
							String startDate = element.getAttribute("startDate");
							String endDate = element.getAttribute("endDate");
							if (startDate != null && endDate != null) {
								element.removeAttribute("startDate");
								element.removeAttribute("endDate");
								tempContext = new XBRLContext(id, startDate,
										endDate, context, configure, m_ownDoc);
							}
						}
						// A later context with the same id but a different definition is ignored,
						// and the first definition stays.
						if (xbrlContext == null) {
							m_contexts.put(id, tempContext);
						} else if (!xbrlContext.equals(tempContext)) {
						}

						// Pushed only when an id was read, matching the pop at the end of this
						// method.
						m_context.push(id);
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
				// The unit id comes from the built unit element. If the configuration has no item
				// for the unit name, the element gets no id, and leaves below it receive no
				// unitRef because of the empty-string check.
				Element tempElement = makeUnitElement(unit);
				unitID = tempElement.getAttribute("id");
				Element unitElement = (Element) m_units.get(unitID);
				if (unitElement == null) {
					m_units.put(unitID, tempElement);
				}
				m_unit.push(unitID);
			}
		}

		Attr decimalAttr = element.getAttributeNode("XBRLDecimal");
		String decimal = null;
		if (decimalAttr != null) {
			element.removeAttributeNode(decimalAttr);
			decimal = decimalAttr.getNodeValue();
			if (decimal != null) {
				m_decimal.push(decimal);
			}
		}

		Attr scaleAttr = element.getAttributeNode("XBRLScale");
		String scale = null;
		if (scaleAttr != null) {
			element.removeAttributeNode(scaleAttr);
			scale = scaleAttr.getNodeValue();
			if (scale != null) {
				m_scale.push(scale);
			}
		}

		// Whitespace-only text before an element child is skipped, so indented containers are
		// still walked as containers. For example, in <a>, a newline, then <b>1</b>, a is a
		// container and b is a leaf whose first child is text.
		Node firstChild = element.getFirstChild();
		while (firstChild instanceof Text && firstChild.getNodeValue().trim().length() == 0
				&& firstChild.getNextSibling() instanceof Element) {
			firstChild = firstChild.getNextSibling();
		}
		if (firstChild instanceof Text) {
			String localName = element.getLocalName();
			// Leaves are grouped by local name and take contextRef, unitRef, decimals and scale
			// from the nearest ancestor, or from themselves, that set each one.
			CommonUtil.addListInMap(m_leaf, localName, element);
			if (m_context.size() > 0) {
				String contextID = (String) m_context.peek();
				if (contextID != null && contextID.length() > 0) {
					element.setAttribute(CONTEXTREF, contextID);
				}
			}
			if (m_unit.size() > 0) {
				String unit = (String) m_unit.peek();
				if (unit != null && unit.length() > 0) {
					element.setAttribute(UNITREF, unit);
				}
			}
			if (m_decimal.size() > 0) {
				String unit = (String) m_decimal.peek();
				if (unit != null && unit.length() > 0) {
					element.setAttribute(DECIMAL, unit);
				}
			}
			if (m_scale.size() > 0) {
				String unit = (String) m_scale.peek();
				if (unit != null && unit.length() > 0) {
					element.setAttribute(SCALE, unit);
				}
			}
		} else if (firstChild instanceof Element) {
			// Only element children are walked; text between them is not examined.
			for (Node child = firstChild; child != null; child = child.getNextSibling()) {
				if (child instanceof Element) {
					serialize((Element) child);
				}
			}
		}
		// Popping exactly what this element pushed keeps its values from applying to its siblings.
		if (id != null) {
			m_context.pop();
		}
		if (unitID != null) {
			m_unit.pop();
		}
		if (decimal != null) {
			m_decimal.pop();
		}
		if (scale != null) {
			m_scale.pop();
		}
	}

	/**
	 * Builds a unit element from configuration item 16 for the unit name. When the id or measure
	 * is missing, the exception is swallowed and the element may lack its id or measure child.
	 */
	public Element makeUnitElement(String unit) {
		Element unitEle = m_ownDoc.createElementNS(INSTANCENS, UNIT);
		Map unitMap = configure.getItem(16, unit);
		if (unitMap != null) {
			try {
				String id = ( (Variable) unitMap.get("id")).getValue();
				String measure = ( (Variable) unitMap.get("measure")).getValue();
				unitEle.setAttribute("id", id);
				Element measureEle = m_ownDoc.createElementNS(INSTANCENS,
						MEASURE);
				measureEle.appendChild(m_ownDoc.createTextNode(measure));
				unitEle.appendChild(measureEle);
			} catch (Exception e) {
			}
		}
		return unitEle;
	}

	/**
	 * Appends all contexts, then all units, then the leaves, so the leaves come after everything
	 * they refer to. Leaves follow HashMap order by local name rather than source order. Container
	 * elements are not appended.
	 */
	public void endDocument() throws OutputException {
		init();
		Iterator it = m_contexts.values().iterator();
		while (it.hasNext()) {
			XBRLContext context = (XBRLContext) it.next();
			m_xbrl.appendChild(context.toXML());
		}
		it = m_units.values().iterator();
		while (it.hasNext()) {
			Element unit = (Element) it.next();
			m_xbrl.appendChild(unit);
		}

		it = m_leaf.values().iterator();
		while (it.hasNext()) {
			Iterator elements = ( (List) it.next()).iterator();
			while (elements.hasNext()) {
				Element element = (Element) elements.next();
				Node parent = element.getParentNode();
				// Each leaf is detached from its original parent before it is appended under the
				// root, so it appears only once.
				parent.removeChild(element);
				m_xbrl.appendChild(element);
			}
		}

		// Hands the finished root to the XML handler to be written out.
		super.output(m_xbrl);
	}

}

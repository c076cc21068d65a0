/*
 * Turns a DTD into a skeleton JDOM element tree. The wutka DTDParser reads the DTD, and
 * collectElements stores each element's attributes and child references as ElementInfo objects
 * keyed by name. buildElement then walks those from a chosen root, creating one JDOM element per
 * reference, with empty attribute values and Enum listings for enumerated attributes. A stack of
 * the element names on the current path detects recursion, which either fails with error 9 or is
 * expanded to maxDepth nested levels. Loading mode 1 leaves choice alternatives as childless
 * placeholders flagged MoreElement, and an element counter caps the size, forcing a rebuild with
 * the cap lifted. Parse state lives in instance fields, so setters such as setMaxDepth,
 * setLoadingMode and setSubstructure must be called before a parse method.
 */
package com.selverix.transform.util.dtd;

import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDAttribute;
import com.wutka.dtd.DTDCardinal;
import com.wutka.dtd.DTDChoice;
import com.wutka.dtd.DTDContainer;
import com.wutka.dtd.DTDDecl;
import com.wutka.dtd.DTDElement;
import com.wutka.dtd.DTDEntity;
import com.wutka.dtd.DTDEnumeration;
import com.wutka.dtd.DTDItem;
import com.wutka.dtd.DTDName;
import com.wutka.dtd.DTDParser;
import com.selverix.transform.debug.Template;
import com.selverix.transform.util.resource.UrlResources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.XMLOutputter;

/**
 * Utility class to create an XML fragment based on a dtd.
 */
public class DtdToXml {

	/**
	 * Attribute name, in the MoreElement namespace, that parseDtd puts on the returned root with
	 * the value "exceed size" after the element cap forced a rebuild.
	 */
	public final static String ERROR_ATTR_NAME = "DtdErrMsg";

	/**
	 * Cap checked by createElementFor while not unlimited; the check runs before the increment, so
	 * creation fails once 8,000,001 elements already exist.
	 */
	public final static int MAX_ELEMENT_COUNT = 8000000;

	/** The XMLNS attribute definition. */
	public static final String XMLNS_URI = "http://www.w3.org/2000/xmlns/";

	/**
	 * Name of the element addEnumeration adds for an attribute with two or more enumerated values.
	 */
	public final static String ENUM_ELEMENT_NAME = "Enum";

	/**
	 * Attribute on the Enum element naming the DTD attribute its values belong to.
	 */
	public final static String ATTRIBUTE_ATTR_NAME = "attribute";

	/**
	 * One such element per enumerated value, each a child of the Enum element.
	 */
	public final static String ENUM_VALUE_ELEMENT_NAME = "EnumValue";

	/**
	 * Attribute on each EnumValue element carrying the enumerated value itself.
	 */
	public final static String DEFAULT_VALUE_ATTR_NAME = "defaultValue";

	private Map dtdElements = null;

	private Stack pendingStack = new Stack();

	private String currentName = null;

	/**
	 * DTD element name to ElementInfo, filled by collectElements before any tree building; a
	 * failed lookup during building raises error 6.
	 */
	private Map elementInfos = new HashMap();

	private Map elementsByName = new HashMap();

	private ElementInfo currentInfo = null;

	/**
	 * Created by parseDtdFileWithRoot or parseDtdReaderWithRoot, replacing any earlier parser, and
	 * consumed by parseDtd.
	 */
	private DTDParser dtdParser = null;

	/**
	 * Names of the elements from the root down to the one being built; finding a name here marks a
	 * recursive reference. While unlimited is true nothing is popped, so every name ever pushed
	 * stays and any later reuse of it is treated as recursion.
	 */
	private Stack elementPath = new Stack();

	/**
	 * When true, the element cap is ignored and elementPath is never popped; parseDtd switches it
	 * on after a size failure.
	 */
	private boolean unlimited = false;

	/**
	 * When true, collectElements drops #IMPLIED attributes and also child references whose
	 * cardinality is ? or *.
	 */
	private boolean skipImpliedAttributes = false;

	/**
	 * Elements created so far by createElementFor; reset to zero only for the rebuild after a size
	 * failure.
	 */
	private int elementCount = 0;

	/**
	 * Set once the cap was hit, so parseDtd marks the result with the exceed size attribute.
	 */
	private boolean sizeExceeded = false;

	/**
	 * Namespace given to unprefixed elements; an xmlns attribute in namespace-aware mode switches
	 * it, and the new value then applies to every later unprefixed element, not only that
	 * element's subtree.
	 */
	private Namespace defaultNamespace = Namespace.NO_NAMESPACE;

	/**
	 * Prefix-to-Namespace cache shared by element and attribute names, so within a parse a prefix
	 * keeps mapping to the same Namespace object.
	 */
	private Map prefixNamespaces = new HashMap();

	/**
	 * Decides whether prefixed names keep their namespace or are reduced to the local name, and
	 * whether xmlns attributes take effect.
	 */
	private boolean namespaceAware = false;

	/**
	 * Namespace of the MoreElement flag and the DtdErrMsg attribute.
	 */
	private Namespace moreElementNamespace = Template.TRANSFORM_NAMESPACE;

	/**
	 * Cross Depth is used to count the level of a cross-reference element
	 */
	private int crossDepth = 0;

	/**
	 * Nesting limit for recursive elements; a negative value, the default, makes
	 * buildUniqueElement fail with error 9 on the first recursion.
	 */
	private int maxDepth = -1;

	/**
	 * Set by buildElement to tell its own child loop that the element just built went through
	 * buildUniqueElement, which already built its children.
	 */
	private boolean crossReference = false;

	/**
	 * Only the value 1 changes behaviour: children that are direct alternatives of a choice become
	 * MoreElement placeholders instead of full subtrees.
	 */
	private int loadingMode = 0;

	/**
	 * Existing element whose children parseDtd fills in, instead of building from the DTD root.
	 */
	private Element substructure = null;

	/**
	 * Defaults to non-namespace-aware mode, so prefixed names become plain local names.
	 */
	public DtdToXml() {
		this(false);
	}

	public DtdToXml(boolean nameSpaceAware) {
		super();
		this.namespaceAware = nameSpaceAware;
	}

	/**
	 * Parses the DTD file and returns the system identifiers of its external entities, each
	 * resolved against the file's parent directory; entities without an external ID or system
	 * identifier are skipped. Null input is error 20, and read or parse failures are error 4.
	 */
	public static List listDtdFiles(String fileName) throws StructureException {
		// Check the input fileName
		if (fileName == null) {
			throw new StructureException(20,
					"file name is null");
		}

		// Initialize the result list
		List resultList = new Vector();
		try {
			// Get the file/path info
			File file = new File(fileName);
			// Null when fileName has no directory part; it is passed to resolveRelativeUri in that
			// form.
			String filePath = file.getParent();

			// Get the DTDParser
			DTDParser dtdParser = new DTDParser(file, false);

			// Double check the parser
			if (dtdParser == null) {
				throw new StructureException(4,
						"Can not parser dtd file : " + fileName);
			}
			// Parse the dtd
			DTD dtd = dtdParser.parse();
			Hashtable tt = dtd.entities;
			for (Iterator it = tt.keySet().iterator(); it.hasNext();) {
				Object object = it.next();
				DTDEntity item = (DTDEntity) tt.get(object);
				if (item != null && item.externalID != null) {
					if (item.externalID.system != null) {
						String oneFile = item.externalID.system;
						resultList.add(UrlResources.resolveRelativeUri(
								filePath, oneFile));
					}
				}
			}
			return resultList;

		} catch (java.io.IOException ioe) {
			// Exception during file IO
			throw new StructureException(4,
					"Can not parser dtd file : " + fileName + ",  "
							+ ioe.getMessage());
		}
	}

	public int getLoadingMode() {
		return loadingMode;
	}

	public int getMaxDepth() {
		return maxDepth;
	}

	public void setMaxDepth(int depth) {
		this.maxDepth = depth;
	}

	public Element getSubstructure() {
		return substructure;
	}

	/**
	 * Normally set only by parseDtd after a size failure; setting it beforehand also stops
	 * elementPath from being popped.
	 */
	public void setUnlimited(boolean b) {
		unlimited = b;
	}

	public void setSkipImpliedAttributes(boolean b) {
		skipImpliedAttributes = b;
	}

	public void setLoadingMode(int loadingMode) {
		this.loadingMode = loadingMode;
	}

	public void setSubstructure(Element substructureRoot)
			throws StructureException {
		// Null is rejected with error 7, so once a substructure is set this instance cannot clear
		// it.
		if (substructureRoot != null) {
			this.substructure = substructureRoot;
		} else {
			throw new StructureException(7,
					"Substructure element could not not be null!");
		}

	}

	/**
	 * Command-line entry. One argument lists the DTD's external entity files. Two or more parse
	 * the DTD into the file named by the second argument, with an optional third argument as root,
	 * and a fourth argument of any value selects loading mode 1. maxDepth stays at -1, so a
	 * recursive DTD ends with error 9, printed by the default case.
	 */
	public static void main(String[] args) {
		if (args.length < 2) {
			if (args.length == 1) {
				try {
					List aa = listDtdFiles(args[0]);
					for (Iterator it = aa.iterator(); it.hasNext();) {
						Object obj = it.next();
						System.out.println(" **  " + obj.toString());
					}

					return;
				} catch (StructureException exc) {
					exc.printStackTrace();
				}
			} else {
				System.out.println("java DTDUtil dtdfile output");
			}
			return;
		}
		String dtdFile = args[0];
		String fn = args[1];
		String root = null;
		if (args.length >= 3) {
			root = args[2];
		}

		long time1 = System.currentTimeMillis();

		try {
			DtdToXml test = new DtdToXml(true);
			if (args.length == 4) {
				test.setLoadingMode(1);
			}

			test.setSkipImpliedAttributes(false);
			Element xntElement = null;
			try {

				xntElement = test.parseDtdFileWithRoot(dtdFile, root);
			} catch (StructureException de) {
				// Errors 1 and 2 come from findRootElement and carry the sorted candidate root
				// names, printed so one can be passed as the third argument.
				switch (de.errorType()) {
				case 1:
				case 2:
					print(de.getMessage());
					List roots = de.getReferences();

					for (Iterator it = roots.iterator(); it.hasNext();) {
						Object obj = (String) it.next();
						print(obj);
					}
					return;
				default:
					de.printStackTrace();
					print(de.getMessage());
					return;
				}
			}
			test.writeXml(fn, xntElement);
			// Prints the Java-serialized byte size of the tree, then the elapsed milliseconds.
			print("Object size " + measureSerializedSize(xntElement));
		} catch (Exception exc) {
			exc.printStackTrace(System.out);
		}
		long time2 = System.currentTimeMillis();
		print("cost " + (time2 - time1));

	}

	/**
	 * @param parent
	 * @param ai
	 */
	private void applyAttribute(Element parent, AttributeInfo ai) {
		// Adds one DTD attribute to the new element with an empty value. A plain xmlns switches
		// defaultNamespace and this element to a namespace whose URI is TEXT. xmlns:p registers
		// prefix p with that URI and declares it unless the element already uses it. Other
		// prefixed names take their prefix's cached namespace, with xml mapping to the XML
		// namespace. Outside namespace-aware mode, xmlns attributes add nothing and prefixed ones
		// keep only the local name.
		String attrName = ai.getName();
		int dot = attrName.indexOf(":");

		if ("xmlns".equals(attrName)) {
			if (namespaceAware) {
				// The element was created with the previous default before its attributes were
				// applied, so it is moved into the new namespace here.
				defaultNamespace = Namespace.getNamespace("TEXT");
				parent.setNamespace(defaultNamespace);
			}
		} else if (dot != -1) {
			String prefix = attrName.substring(0, dot);
			String localname = attrName.substring(dot + 1);

			if ("xmlns".equals(prefix)) {
				if (namespaceAware) {
					Namespace ns = Namespace.getNamespace(localname, "TEXT");
					prefixNamespaces.put(localname, ns);
					if (!ns.equals(parent.getNamespace()))
						parent.addNamespaceDeclaration(ns);
				}
			} else {
				Namespace ns = (Namespace) prefixNamespaces.get(prefix);
				if (ns == null) {
					if ("xml".equals(prefix))
						ns = Namespace.XML_NAMESPACE;
					else
						ns = Namespace.getNamespace(prefix, "TEXT");

					// Cached even outside namespace-aware mode, so createNamedElement later reuses
					// the same object for this prefix.
					prefixNamespaces.put(prefix, ns);
				}
				if (namespaceAware)
					parent.setAttribute(localname, "", ns);
				else
					parent.setAttribute(localname, "");
			}
		} else {
			parent.setAttribute(attrName, "");
		}
		// isEnumerated needs at least two values, so a one-value enumeration such as (yes) adds no
		// Enum element.
		if (ai.isEnumerated()) {
			addEnumeration(parent, ai);
		}
	}

	/**
	 * @param parent
	 * @param ai
	 */
	private void addEnumeration(Element parent, AttributeInfo ai) {
		// Because createElementFor applies attributes before buildElement adds children, Enum
		// elements come before the element's real children. For an attribute kind with values
		// (a|b), the result is an Enum element with attribute="kind" holding two EnumValue
		// elements, defaultValue="a" and defaultValue="b", in the order the parser lists them.
		Element enuElement = new Element(DtdToXml.ENUM_ELEMENT_NAME,
				Template.TRANSFORM_NAMESPACE);
		enuElement.setAttribute(DtdToXml.ATTRIBUTE_ATTR_NAME, ai.getName(),
				Template.TRANSFORM_NAMESPACE);
		Iterator itr = ai.enumValues.iterator();
		while (itr.hasNext()) {
			String enuValue = (String) itr.next();
			Element enuValueElement = new Element(
					DtdToXml.ENUM_VALUE_ELEMENT_NAME,
					Template.TRANSFORM_NAMESPACE);
			enuValueElement.setAttribute(DtdToXml.DEFAULT_VALUE_ATTR_NAME,
					enuValue, Template.TRANSFORM_NAMESPACE);
			enuElement.addContent(enuValueElement);
		}
		parent.addContent(enuElement);
	}

	private void markMoreElement(Element ele) throws StructureException {
		// Flags an element whose children were not built; hasMoreElement tests for this attribute.
		ele.setAttribute("MoreElement", "true", this.moreElementNamespace);
	}

	/**
	 * This method appends the element to curElem. This element is marked as
	 * having an extra attribute which identifies this node as having unrealized
	 * children.
	 * 
	 * @param curElem
	 * @param curElemInfoName
	 * @throws StructureException
	 */
	private void appendMoreElement(Element curElem, String curElemInfoName)
			throws StructureException {
		// Builds the element with its attributes but no children, and flags it only when its
		// ElementInfo lists child references, so a leaf placeholder carries no flag. The push and
		// pop around createElementFor leave elementPath unchanged unless unlimited is set, in
		// which case the name stays on it.
		ElementInfo tempInfo = (ElementInfo) elementInfos.get(curElemInfoName);
		if (tempInfo == null) {
			throw new StructureException(6,
					"can not find " + curElemInfoName);
		}
		Element tempJdomElem = null;
		crossReference = false;
		elementPath.push(curElemInfoName);
		tempJdomElem = createElementFor(tempInfo);
		if (!elementPath.empty()) {
			if (!unlimited)
				elementPath.pop();
		}

		if (tempInfo.children.size() > 0) {
			markMoreElement(tempJdomElem);
		}
		curElem.addContent(tempJdomElem);
	}

	private void collectElements(Enumeration e) {
		// Builds one ElementInfo per DTD element; attribute values are never stored, only names
		// and enumerated value lists.
		while (e.hasMoreElements()) {
			DTDElement elem = (DTDElement) e.nextElement();
			ElementInfo ei = new ElementInfo(elem.name);

			if (elem.attributes.size() > 0) {
				Enumeration attrs = elem.attributes.elements();
				while (attrs.hasMoreElements()) {
					DTDAttribute attr = (DTDAttribute) attrs.nextElement();
					if (skipImpliedAttributes) {
						DTDDecl decl = attr.getDecl();
						if (decl == DTDDecl.IMPLIED)
							continue;
					}

					Object obj = attr.getType();
					AttributeInfo ai = new AttributeInfo();
					ai.name = attr.getName();
					// Only enumerated attribute types fill enumValues; any other type leaves the
					// list empty.
					if (obj instanceof com.wutka.dtd.DTDEnumeration) {
						String theItems[] = ((DTDEnumeration) obj).getItem();
						ai.name = attr.getName();
						for (int i = 0; i < theItems.length; i++) {
							ai.enumValues.add(theItems[i]);
						}
					}
					ei.attributes.put(attr.getName(), ai);
				}
			}
			List childElem = new ArrayList();
			// A name appearing twice in a content model yields two references, so that child is
			// built twice under its parent.
			collectChildNames(childElem, elem.content);
			for (Iterator it = childElem.iterator(); it.hasNext();) {
				ChildRef myName = (ChildRef) it.next();
				DTDName dname = myName.getDtdName();

				if (skipImpliedAttributes) {
					// Cardinality is read from the name itself only, so a plain name inside an
					// optional group such as (b)? is kept.
					DTDCardinal card = dname.getCardinal();
					if (card == DTDCardinal.OPTIONAL
							|| card == DTDCardinal.ZEROMANY)
						continue;
				}
				ei.children.add(myName);
			}
			elementInfos.put(ei.name, ei);
		}
	}

	private void resolveChildren(ElementInfo curElemInfo)
			throws StructureException {
		elementPath.push(curElemInfo.name);
		for (Iterator it = curElemInfo.children.iterator(); it.hasNext();) {
			String curName = ((ChildRef) it.next()).getName();
			ElementInfo tempInfo = (ElementInfo) elementInfos.get(curName);

			if (tempInfo == null) {
				throw new StructureException(
						6, "can not find "
								+ curName);
			}

			if (elementPath.contains(tempInfo.name)) {
				tempInfo = new ElementInfo(tempInfo.name);
				if (!curElemInfo.subElements.contains(tempInfo)) {
					curElemInfo.subElements.add(tempInfo);
				}
			} else {
				if (!curElemInfo.subElements.contains(tempInfo)) {
					curElemInfo.subElements.add(tempInfo);
				}
				resolveChildren(tempInfo);
			} // end if...else statement
		}
		if (!elementPath.empty()) {
			if (!unlimited)
				elementPath.pop();
		}
	}

	/**
	 * This method dig into all the reachable elements and append them to the
	 * curElem.
	 * 
	 * @param curElem
	 * @param curElemInfoName
	 * @throws StructureException
	 */
	private void buildElement(Element curElem, String curElemInfoName)
			throws StructureException {
		// Appends one subtree for the named element under curElem. A name already on elementPath,
		// or an element listing curElem's own name among its children, goes to buildUniqueElement,
		// which builds its children itself. Otherwise the name is pushed, the element is created,
		// and each child reference is built recursively or, in loading mode 1 for choice
		// alternatives, as a placeholder.
		ElementInfo tempInfo = (ElementInfo) elementInfos.get(curElemInfoName);
		if (tempInfo == null) {
			throw new StructureException(6,
					"can not find " + curElemInfoName);
		}
		Element tempJdomElem = null;
		// The second test catches a direct back-reference: building b under a, where b's content
		// names a, sends b itself to buildUniqueElement, not just the repeated a.
		if (elementPath.contains(tempInfo.name)
				|| this.hasChild(tempInfo, curElem.getName())) {
			tempJdomElem = buildUniqueElement(tempInfo);
			// Set after the call because buildUniqueElement's nested buildElement calls overwrite
			// this shared field.
			crossReference = true;
		} else {
			crossReference = false;
			elementPath.push(curElemInfoName);
			tempJdomElem = createElementFor(tempInfo);
		}
		curElem.addContent(tempJdomElem);

		if (!crossReference) {
			for (Iterator it = tempInfo.children.iterator(); it.hasNext();) {
				ChildRef curItem = (ChildRef) it.next();
				String curName = curItem.getName();
				// loading mode 1: non-inline children become "MoreElement" placeholders
				if (this.getLoadingMode() == 1
						&& !curItem.isInline()) {
					appendMoreElement(tempJdomElem, curName);
				} else {
					buildElement(tempJdomElem, curName);
				}
			}
			// Pops the name pushed for this element, once all its children are built.
			if (!elementPath.empty()) {
				if (!unlimited)
					elementPath.pop();
			}
		} else {
			// Balances the increment buildUniqueElement made for this element.
			crossDepth--;
		}

	}

	private void linkReference(Element curElem, String curElemInfoName)
			throws StructureException {
		Element tempInfo = (Element) elementsByName.get(curElemInfoName);
		if (tempInfo == null) {
			throw new StructureException(6,
					"can not find " + curElemInfoName);
		}
		curElem.addContent(tempInfo);
		if (elementPath.contains(tempInfo.getName())) {
			tempInfo.setAttribute(crossReferenceAttribute(curElemInfoName));
		} else {
			elementPath.push(curElemInfoName);
			for (Iterator it = tempInfo.getChildren().iterator(); it.hasNext();) {
				Element ch = (Element) it.next();
				String curName = ch.getName();
				this.linkReference(tempInfo, curName);
			}
			if (!elementPath.empty()) {
				if (!unlimited)
					elementPath.pop();
			}
		}
	}

	/**
	 * @param ele
	 * @throws StructureException
	 */
	private void buildChildren(Element ele) throws StructureException {
		// Fills an existing element, looked up by its local name, with its DTD children. That
		// element is not pushed on elementPath, so a deeper reference back to it is built once
		// more before recursion is detected.
		String root = ele.getName();
		ElementInfo tempInfo = (ElementInfo) elementInfos.get(root);
		List children = tempInfo.children;

		for (Iterator it = tempInfo.children.iterator(); it.hasNext();) {
			ChildRef curItem = (ChildRef) it.next();
			String curName = curItem.getName();
			if (this.getLoadingMode() == 1
					&& !curItem.isInline()) {
				appendMoreElement(ele, curName);
			} else {
				buildElement(ele, curName);
			}
		}

	}

	private Element parseDtd(String rootName) throws StructureException {
		// Parses with root guessing when rootName is null or blank, and otherwise looks the root
		// up by name (error 5 if absent). Every element is then recorded, reachable from the root
		// or not, and the tree is built under either the substructure or a temporary MyRoot
		// wrapper.
		try {
			DTD dtd = null;
			DTDElement root = null;
			if ((rootName == null) || (rootName.trim().length() == 0)) {
				dtd = dtdParser.parse(true);
				root = findRootElement(dtd);
			} else {
				dtd = dtdParser.parse(false);
				root = (DTDElement) dtd.elements.get(rootName);
				if (root == null) {
					throw new StructureException(
							5,
							"Root element isn't found");

				}
			}
			Enumeration enums = dtd.elements.elements();
			collectElements(enums);
			dtdElements = dtd.elements;
			Element myRoot = new Element("MyRoot");

			/**
			 * In case that there is a substructure assigned, use it
			 */
			if (substructure != null) {
				// Load the children of substructure
				buildChildren(substructure);
			} else {
				try {
					buildElement(myRoot, root.name);
				} catch (StructureException de) {
					// Only a size failure, error 3, is retried. Counters, path and partial tree
					// are reset and the build reruns with the cap lifted, which also keeps every
					// name on elementPath, so any element name met again goes through
					// buildUniqueElement. With a substructure, a size failure is not retried and
					// propagates.
					if (de.errorType() != 3)
						throw de;
					this.setUnlimited(true);
					sizeExceeded = true;
					elementCount = 0;
					crossDepth = 0;
					myRoot.getChildren().clear();
					elementPath = new Stack();
					buildElement(myRoot, root.name);
				}
			}
			if (substructure != null) {
				// The substructure is returned still attached to its parent, with its flag set to
				// false to show its children are now loaded.
				markMoreElementFalse(substructure);
				return substructure;
			} else {
				// buildElement adds exactly one child to MyRoot, the root subtree, which is
				// detached before returning.
				Element structure = (Element) myRoot.getChildren().get(0);
				if (sizeExceeded)
					structure.setAttribute(DtdToXml.ERROR_ATTR_NAME,
							"exceed size", this.moreElementNamespace);
				return (Element) structure.detach();
			}

		} catch (IOException ioe) {
			throw new StructureException(4,
					"Can not parser dtd file : " + ioe.getMessage());
		}
	}

	private static void printLine(Object str) {
		System.out.println(str);
	}

	private Element buildUniqueElement(ElementInfo tempInfo)
			throws StructureException {
		// Builds an element reached recursively. Each call raises crossDepth, and once it exceeds
		// maxDepth the element is returned without children. With maxDepth 1, where a contains b
		// and b contains a: b comes here because it names its parent a, crossDepth becomes 1, and
		// its child a is built. a is on elementPath, so it comes here too, crossDepth 2 exceeds 1,
		// and a stays bare, giving a > b > a.
		if (this.getMaxDepth() < 0)
			throw new StructureException(
					9,
					"Contains cross referances");
		Element tempJdomElem = createElementFor(tempInfo);
		crossDepth++;
		if (crossDepth > this.getMaxDepth())
			return tempJdomElem;
		elementPath.push(tempInfo.name);
		for (Iterator it = tempInfo.children.iterator(); it.hasNext();) {
			String curName = ((ChildRef) it.next()).getName();
			buildElement(tempJdomElem, curName);

		}
		if (!elementPath.empty()) {
			if (!unlimited)
				elementPath.pop();
		}
		return tempJdomElem;
	}

	private void appendTree(Element parent, ElementInfo info)
			throws StructureException {
		Element el = createElementFor(info);
		parent.addContent(el);
		for (Iterator it = info.subElements.iterator(); it.hasNext();) {
			ElementInfo ei = (ElementInfo) it.next();
			appendTree(el, ei);
		}
	}

	private void collectChildNames(List childList, DTDItem item) {
		// Flattens a content model into ChildRefs in document order, including every alternative
		// of a choice. A bare name or a name inside a sequence is inline. A name that is a direct
		// alternative of a choice is not, while groups inside a choice follow their own rule, so
		// in (a | (b, c)) only a is non-inline. Items that are neither a name nor a container add
		// nothing.
		if (item == null) {
			return;
		}
		if (item instanceof DTDName) {
			childList.add(new ChildRef(item, true));
		} else if (item instanceof DTDContainer) {
			DTDItem[] items = null;
			items = ((DTDContainer) item).getItems();
			// check if it's DTDChoice, if it's choice use it.
			boolean isChoice = isChoice(item);
			for (int i = 0; i < items.length; i++) {
				if (isChoice) {
					if (items[i] instanceof DTDName) {
						DTDName dname = (DTDName) items[i];
						childList.add(new ChildRef(items[i], false));
					} else {
						collectChildNames(childList, items[i]);
					}
				} else {
					collectChildNames(childList, items[i]);
				}

			}
		} else {
			return;
		}
	}

	private Element getCaseElement(String name) {
		return (Element) elementsByName.get(name);
	}

	public static long measureSerializedSize(Object object) {
		// Returns the byte count of the object's Java serialization, or -1 when serialization
		// throws, for example on a non-serializable object.
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream obj = new ObjectOutputStream(out);

			obj.writeObject(object);
			byte[] buf = out.toByteArray();
			return buf.length;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	private DTDElement findRootElement(DTD dtd) throws StructureException {

		// rootElement holds the parser's guess when parse(true) was used. When it is null, every
		// element named by no content model is a candidate, and the method then always throws:
		// error 1 with all element names when each element is referenced somewhere, error 2 with
		// the unreferenced names otherwise, each list sorted.
		DTDElement root = dtd.rootElement;
		if (root == null) {
			// Try to work out the root element, this is the elemnt that
			// is not referenced by any other elements.
			Hashtable m = new Hashtable();
			Enumeration e = dtd.elements.elements();
			while (e.hasMoreElements()) {
				DTDElement el = (DTDElement) e.nextElement();
				m.put(el.name, el);
			}
			e = dtd.elements.elements();
			while (e.hasMoreElements()) {
				// collect names referenced here...
				DTDElement el = (DTDElement) e.nextElement();
				// Content that is not a container is not scanned, so nothing is removed for it.
				if (el.content instanceof DTDContainer) {
					Enumeration items = ((DTDContainer) el.content)
							.getItemsVec().elements();
					while (items.hasMoreElements()) {
						removeReferencedNames(m, dtd, (DTDItem) items
								.nextElement());
					}
				}
			}
			List rootCandidates = new ArrayList();
			if (m.size() == 0) {
				dtd.rootElement = null;
				for (Iterator it = dtd.elements.keySet().iterator(); it
						.hasNext();) {
					String str = (String) it.next();
					rootCandidates.add(str);
				}
				Collections.sort(rootCandidates);
				throw new StructureException(1,
						"no root", rootCandidates);
			} else {
				dtd.rootElement = null;
				for (Iterator it = m.keySet().iterator(); it.hasNext();) {
					String str = (String) it.next();
					rootCandidates.add(str);
				}
				Collections.sort(rootCandidates);
				throw new StructureException(2,
						"many roots", rootCandidates);
			}
		} else
			return root;
	}

	private boolean isChoice(DTDItem item) {
		if (item == null) {
			return false;
		}
		if (item instanceof DTDChoice) {
			return true;
		} else {
			return false;
		}
	}

	private boolean hasChild(ElementInfo Parentelement, String elementName) {
		// Compares child reference names with a JDOM element name, which is only the local part
		// for prefixed elements.
		List children = Parentelement.children;
		for (Iterator childrenElement = children.iterator(); childrenElement
				.hasNext();) {
			String oneElement = ((ChildRef) childrenElement.next()).getName();
			if (oneElement.equals(elementName)) {
				return true;
			}
		}
		return false;
	}

	public boolean hasMoreElement(Element ele) {
		// True whenever the flag attribute exists, whatever its value, so it also returns true for
		// a substructure after markMoreElementFalse set the flag to false.
		Attribute obj = ele.getAttribute("MoreElement", moreElementNamespace);
		return obj != null;
	}

	private void log(String message) {
	}

	private Attribute crossReferenceAttribute(String msg) {
		return new Attribute(DtdToXml.ERROR_ATTR_NAME,
				"Cross reference occured at " + msg, this.moreElementNamespace);
	}

	private Element createElementFor(ElementInfo info)
			throws StructureException {

		// Every element in the tree passes through here, making this the one place counted against
		// the cap. Attributes are applied in HashMap key order, which need not match the DTD
		// order.
		if (!unlimited && elementCount > MAX_ELEMENT_COUNT) {
			throw new StructureException(3,
					"too big");
		}
		elementCount++;
		Element el = createNamedElement(info.name);

		for (Iterator it = info.attributes.keySet().iterator(); it.hasNext();) {
			String curName = ((String) it.next()).trim();
			applyAttribute(el, (AttributeInfo) info.attributes.get(curName));
		}
		return el;
	}

	/**
	 * @param qName
	 */
	private Element createNamedElement(String qName) {
		// A prefixed name such as x:item gets the cached or new namespace for x, whose URI is
		// TEXT, in namespace-aware mode, and becomes plain item otherwise; an unprefixed name
		// takes the current defaultNamespace.
		int dot = qName.indexOf(":");
		Element retElement = null;
		if (dot != -1) {
			String prefix = qName.substring(0, dot);
			String localname = qName.substring(dot + 1);

			Namespace ns = (Namespace) prefixNamespaces.get(prefix);
			if (ns == null) {
				ns = Namespace.getNamespace(prefix, "TEXT");
				prefixNamespaces.put(prefix, ns);
			}
			if (namespaceAware)
				retElement = new Element(localname, ns);
			else
				retElement = new Element(localname);

		} else {
			retElement = new Element(qName, this.defaultNamespace);
		}
		return retElement;
	}

	public Element parseDtdFile(String dtdFile) throws StructureException {
		// Same as parseDtdFileWithRoot with no root name, so the root is guessed.
		if (dtdFile == null) {
			throw new StructureException(20,
					"file name is null");
		}
		return parseDtdFileWithRoot(dtdFile, (String) null);
	}

	/**
	 * Parse dtd, build a tree of elements including all reachable requried and
	 * optional children, recursive elements are not included. If rootName is
	 * not provided, parser try hard to find a root.
	 * 
	 * @param dtdFile
	 * @param rootName
	 * @return
	 * @throws StructureException
	 */
	public Element parseDtdFileWithRoot(String dtdFile, String rootName)
			throws StructureException {
		if (dtdFile == null) {
			throw new StructureException(20,
					"file name is null");
		}
		try {
			// IO failures while opening the file become error 4.
			dtdParser = new DTDParser(new File(dtdFile), false);
			return parseDtd(rootName);

		} catch (IOException ioe) {
			throw new StructureException(4,
					"Can not parser dtd file : " + ioe.getMessage());
		}

	}

	public Element parseDtdReader(Reader dtdReader) throws StructureException {
		// A null reader is error 21; the root is guessed as in parseDtdFile.
		if (dtdReader == null) {
			throw new StructureException(21,
					"reader is null");
		}
		return parseDtdReaderWithRoot(dtdReader, null);

	}

	public Element parseDtdReaderWithRoot(Reader dtdReader, String rootName)
			throws StructureException {

		dtdParser = new DTDParser(dtdReader, false);
		return parseDtd(rootName);
	}

	private static void print(Object str) {
		System.out.println(str);
	}

	private void removeReferencedNames(Hashtable h, DTD dtd, DTDItem item) {
		// Removes from the candidate table every name the item mentions, descending through nested
		// groups; removing an absent name has no effect.
		if (item instanceof DTDName) {
			h.remove(((DTDName) item).value);
		} else if (item instanceof DTDContainer) {
			Enumeration e = ((DTDContainer) item).getItemsVec().elements();
			while (e.hasMoreElements()) {
				removeReferencedNames(h, dtd, (DTDItem) e.nextElement());
			}
		}
	}

	/**
	 * @param ele
	 */
	private void markMoreElementFalse(Element ele) {
		// Marks a substructure whose children parseDtd has just built.
		ele.removeAttribute("MoreElement", this.moreElementNamespace);
		ele.setAttribute("MoreElement", "false", this.moreElementNamespace);
	}

	public void writeXml(String fn, Element xntElement) throws Exception {
		// Writes the element as the root of a new document, indented with four spaces and line
		// breaks.
		XMLOutputter xo = new XMLOutputter("    ", true);
		java.io.FileOutputStream fos = new java.io.FileOutputStream(fn);
		try {
			// JDOM refuses a document root that already has a parent, so the element is detached
			// first; it is thereby removed from any tree it belonged to, such as a substructure's
			// parent.
			xntElement.detach();
			org.jdom.Document doc = new org.jdom.Document(xntElement);
			xo.output(doc, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * DTD element name with its child references in content-model order and its attributes keyed
	 * by name; collectElements builds one per element, and it is shared by every place that
	 * element appears.
	 */
	protected class ElementInfo implements java.io.Serializable {
		protected String name = null;

		protected List children = new ArrayList();

		protected List subElements = new ArrayList();

		protected Map attributes = new HashMap();

		private boolean loadChildren = true;

		public ElementInfo(String name) {
			super();
			this.name = name;
		}

		public ElementInfo(String name, boolean loadChildren) {
			this(name);
			setLoadChildren(loadChildren);
		}

		public boolean isLoadChildren() {
			return loadChildren;
		}

		public void setLoadChildren(boolean loadChildren) {
			this.loadChildren = loadChildren;
		}

		public String describe() {
			StringBuffer sb = new StringBuffer();
			sb.append("Element - name: " + name + "\n");
			for (Iterator it = children.iterator(); it.hasNext();) {
				sb
						.append("  Child Element: "
								+ ((ChildRef) it.next()).getName() + "\n");
			}
			for (Iterator it = attributes.keySet().iterator(); it.hasNext();) {
				sb.append("  Attribute: " + (String) it.next() + "\n");
			}
			return sb.toString();
		}

		public boolean equals(Object obj) {
			if (obj instanceof ElementInfo) {
				ElementInfo to = (ElementInfo) obj;
				if (this.name == to.name) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Name and enumerated values of one DTD attribute; collectElements sets the name directly
	 * rather than through setName.
	 */
	class AttributeInfo {

		protected List enumValues = new ArrayList();

		private String name;

		/**
		 * Returns the name.
		 * 
		 * @return String
		 */
		protected String getName() {
			return name;
		}

		/**
		 * Sets the name.
		 * 
		 * @param name
		 *            The name to set
		 */
		protected void setName(String name) {
			this.name = name;
		}

		protected boolean isEnumerated() {
			return enumValues.size() > 1;
		}

	}

	/**
	 * One child reference from a content model, wrapping the parser's DTDName; inline is false
	 * only for names that are direct alternatives of a choice, which loading mode 1 turns into
	 * placeholders.
	 */
	class ChildRef {
		private boolean inline = true;

		private DTDName dtdName = null;

		ChildRef(Object dtdName) {
			if (dtdName instanceof DTDName) {
				this.dtdName = (DTDName) dtdName;
			}
		}

		ChildRef(Object dtdName, boolean inline) {
			this(dtdName);
			this.setInline(inline);
		}

		public com.wutka.dtd.DTDName getDtdName() {
			return dtdName;
		}

		public boolean isInline() {
			return inline;
		}

		public void setInline(boolean inline) {
			this.inline = inline;
		}

		public String getName() {
			if (this.dtdName != null)
				return dtdName.getValue();
			else
				return "";

		}
	}

}

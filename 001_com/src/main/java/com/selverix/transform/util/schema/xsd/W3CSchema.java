/*
 * Loads a W3C XML Schema through XsdSchema and merges every imported schema into the main one. It
 * lists the top-level elements that can serve as a document root, and builds a JDOM element tree
 * for a chosen root with xsi schema-location attributes and namespace post-processing. The static
 * XsdSchema registries for imports, includes and loaded schemas are shared across all instances.
 * They are emptied by setSchema(String) before loading, by getStructure after each build, and
 * partly by getIncludedFiles. A setSchema overload must run before getTopLevel or getStructure,
 * and setSubstructureRoot before getSubStructure. A command-line main offers root discovery and
 * output, SAX schema validation of an instance file (this class acts as the error handler), and
 * listing of local imported and included files.
 */
package com.selverix.transform.util.schema.xsd;

import com.selverix.transform.template.Template;
import com.selverix.transform.util.schema.SchemaException;
import com.selverix.transform.util.schema.SchemaInterface;
import com.selverix.transform.util.xml.ParserHelper;

import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class W3CSchema implements SchemaInterface, ErrorHandler {

	public final static String XSD_ANNOTATION = "annotation";

	public final static String XSD_ELEMENT = "element";

	public final static String XSD_COMPLEX_TYPE = "complexType";

	public final static String XSD_SIMPLE_TYPE = "simpleType";

	public final static String XSD_COMPLEX_CONTENT = "complexContent";

	public final static String XSD_SIMPLE_CONTENT = "simpleContent";

	public final static String XSD_EXTENSION = "extension";

	public final static String XSD_RESTRICTION = "restriction";

	public final static String XSD_LIST = "list";

	public final static String XSD_UNION = "union";

	public final static String XSD_GROUP = "group";

	public final static String XSD_SEQUENCE = "sequence";

	public final static String XSD_CHOICE = "choice";

	public final static String XSD_ALL = "all";

	public final static String XSD_ATTRIBUTE = "attribute";

	public final static String XSD_ATTRIBUTE_GROUP = "attributeGroup";

	public final static String XSD_INCLUDE = "include";

	public final static String XSD_IMPORT = "import";

	public final static String XSD_SCHEMA_LOCATION = "schemaLocation";

	public final static String XSD_NONAMESPACE_SCHEMA_LOCATION = "noNamespaceSchemaLocation";

	public final static String XSD_NAME_SPACE = "namespace";

	public final static String NAME = "name";

	public final static String ID = "id";

	public final static String TYPE = "type";

	public final static String REF = "ref";

	public final static String BASE = "base";

	public final static String TARGET_NAMESPACE = "targetNamespace";

	public final static int DERIVE_TYPE_UNKNOWN = 0;

	public final static int DERIVE_TYPE_EXTENSION = 1;

	public final static int DERIVE_TYPE_RESTRICTION = 2;

	/**
	 * postProcess removes an attribute with this local name in the template namespace from every
	 * element of a built structure.
	 */
	public final static String XCHG_TYPE_ATTRIBUTE = "datatype";

	public final static String XSD_PREFIX = "xsd:";

	public final static String XSD_NS_URI = "http://www.w3.org/2001/XMLSchema";

	public static final Namespace XSD_NS = Namespace.getNamespace(XSD_NS_URI);

	public final static String XSD_INSTANCE_NS_URI = "http://www.w3.org/2001/XMLSchema-instance";

	public final static String XSD_INSTANCE_NS_PREFIX = "xsi";

	public static final Namespace XSD_INSTANCE_NS = Namespace.getNamespace(
			XSD_INSTANCE_NS_PREFIX, XSD_INSTANCE_NS_URI);

	/**
	 * Not final, so it can change at run time. getTemplateNSPrefix fails only when it is null, and
	 * getStructure uses it to look up the namespace bound to this prefix on the structure root.
	 */
	private static String XCHG_PREFIX = "mg";

	public static final String XSD_ENUMERATION = "enumeration";

	public static final String XSD_ENU_ELEMENT_NAME = "Enum";

	public static final String XSD_ENU_ELEMENT_ATTRIBUTE_NAME = "attribute";

	public static final String XSD_ENU_ELEMENT_VALUE_NAME = "EnumValue";

	public static final String XSD_ENU_ELEMENT_VALUE_ATTRIBUTE_NAME = "defaultValue";

	public final static String UNIXFILESEPARATOR = "/";

	/**
	 * Null until a setSchema call succeeds. getTopLevel turns the resulting failure into
	 * STRUCTURE_ERR, while getStructure and getTopLevelElements dereference it directly.
	 */
	private XsdSchema mainSchema = null;

	/**
	 * Passed to XsdSchema.getStructure, and when false it makes postProcess move element and
	 * attribute names out of their namespaces.
	 */
	private boolean supportNS = false;

	private boolean supportDataType = false;

	/**
	 * Set only through setSubstructureRoot. getSubStructure fills this same element in place and
	 * returns it.
	 */
	private Element m_substructureRoot = null;

	public W3CSchema() {
		this(false);
	}

	public W3CSchema(boolean support) {
		// check if support namespace
		supportNS = support;
	}

	/**
	 * Turns a null template namespace from Template into a NULLTEMPLATE SchemaException, so
	 * callers never receive null.
	 */
	public static Namespace getTemplateNS() throws SchemaException {
		Namespace template = Template.getTemplateNS();
		if (template == null) {
			throw new SchemaException(SchemaException.NULLTEMPLATE,
					SchemaException.NULLTEMPLATE_STR);
		} else {
			return template;
		}
	}

	public static String getTemplateNSPrefix() throws SchemaException {

		if (XCHG_PREFIX != null) {
			return XCHG_PREFIX;
		} else {
			throw new SchemaException(SchemaException.NULLTEMPLATE,
					SchemaException.NULLTEMPLATE_STR);
		}

	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {

		// args[0] selects the command and args[1] is the file. For command 1 an optional args[2]
		// names the root, which is used only when exactly three arguments are given. A non-numeric
		// args[0] makes Integer.parseInt throw NumberFormatException.
		if (args.length < 2) {
			System.out
					.println("java command[1 for xsd, 2 for verify, 3 for list files] W3CSchema schema root");
			return;
		}

		// Outside a loaded template the structure markers use the current template namespace.
		Template.setTemplateNamespace(Template.getCurrentNamespace());
		int comm = Integer.parseInt(args[0]);
		switch (comm) {
		case 1:
			String xsd = args[1];
			String rootStr = null;
			if (args.length == 3)
				rootStr = args[2];
			doXSD(xsd, rootStr);

			break;

		case 2:
			doVerify(args[1]);
			break;

		case 3:
			// Both the success path and the SchemaException path end in break, so command 3 never
			// falls through to the default message.
			try {
				List files = W3CSchema.getIncludedFiles(args[1]);
				System.out.println("   ---------------------  ");
				Iterator it = files.iterator();
				while (it.hasNext())
					System.out.println((String) it.next());
				System.out.println("   ------------  " + files.size()
						+ "------");
				break;
			} catch (SchemaException se) {
				System.out.println("      ERROR");
				break;
			}
		default:
			print("wrong command");
			break;

		}

	}

	/**
	 * Parses the instance file with a validating SAX reader that has namespace, prefix,
	 * DTD-validation and Xerces schema-validation features on. Any exception, including a feature
	 * the parser does not recognise, is caught and its stack trace printed.
	 */
	public static void doVerify(String fileName) {
		try {
			XMLReader xmlReader = ParserHelper.getXMLReader();
			// A fresh W3CSchema only prints each SAX problem. Because error and warning do not
			// throw, validity errors do not end the parse and the success message can still follow
			// them.
			xmlReader.setErrorHandler(new W3CSchema());
			xmlReader
					.setFeature("http://xml.org/sax/features/namespaces", true);
			xmlReader.setFeature(
					"http://xml.org/sax/features/namespace-prefixes", true);
			xmlReader.setFeature("http://xml.org/sax/features/validation", true);
			xmlReader.setFeature(
					"http://apache.org/xml/features/validation/schema", true);

			xmlReader.parse(fileName);
			W3CSchema.print("they are good!!!");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * All three handler methods print the parser message and return without rethrowing.
	 */
	public void error(SAXParseException e) {
		W3CSchema.print(e.getMessage());
	}

	public void fatalError(SAXParseException e) {
		W3CSchema.print(e.getMessage());
	}

	public void warning(SAXParseException e) {
		W3CSchema.print(e.getMessage());
	}

	/**
	 * Loads the schema and guesses the root. With exactly one candidate that name replaces any
	 * rootStr passed in; with none, every top-level name is listed; with several, only the
	 * candidates are listed. The structure is printed only when a root is known.
	 */
	public static void doXSD(String xsd, String rootStr) {
		try {
			W3CSchema s = new W3CSchema(false);

			print("Processing " + xsd + " ... ");
			s.setSchema(xsd);
			print("      END        Processing " + xsd + " ... ");
			java.util.List top = s.getTopLevel(true);
			if (top.size() == 1) {
				rootStr = (String) top.get(0);
				print("get the root element - " + rootStr);
			} else {
				if (top.size() == 0) {
					top = s.getTopLevel(false);
					print("There is no root element");
				} else {
					print("More than one element look like root");
				}
				StringBuffer sb = new StringBuffer(200);
				Iterator it = top.iterator();
				while (it.hasNext()) {

					String name = (String) it.next();
					sb.append(name + "\n");
				}
				print("Top level are : \n" + sb.toString());
				print("please select one as root");
			}
			if (rootStr != null) {
				Element outputRoot = s.getStructure(rootStr);
				s.writeOut("fda", outputRoot);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the previous main schema but, unlike setSchema(String), leaves the static XsdSchema
	 * registries as they are before loading.
	 */
	public void setSchema(Reader input) throws SchemaException {
		if (mainSchema != null)
			mainSchema.clearSchema();
		try {

			XsdSchema xs = XsdSchema.getInstance(input, null);
			mainSchema = xs;

			// Must follow assigning mainSchema, since mergeAll merges the imported schemas into
			// it.
			mergeAll();

		} catch (Exception e) {
			e.printStackTrace();
			throw new SchemaException(SchemaException.SCHEMA_ERR, e
					.getMessage());
		}

	}

	/**
	 * The static registries are emptied before loading so that schemas registered by an earlier
	 * load are not merged into this one.
	 */
	public void setSchema(String xsd) throws SchemaException {
		if (mainSchema != null)
			mainSchema.clearSchema();

		if (XsdSchema.m_importSchemas != null)
			XsdSchema.m_importSchemas.clear();
		if (XsdSchema.m_includeSchemas != null)
			XsdSchema.m_includeSchemas.clear();
		if (XsdSchema.m_xsdSchemas != null)
			XsdSchema.m_xsdSchemas.clear();

		try {

			XsdSchema xs = XsdSchema.getInstance(xsd, null);
			mainSchema = xs;
			mergeAll();

		} catch (Exception e) {
			e.printStackTrace();
			throw new SchemaException(SchemaException.SCHEMA_ERR, e
					.getMessage());
		}

	}

	/**
	 * Same steps as the Reader overload, except a failure is not printed before it is rethrown as
	 * SCHEMA_ERR.
	 */
	public void setSchema(URL xsd) throws SchemaException {
		if (mainSchema != null)
			mainSchema.clearSchema();
		try {
			XsdSchema xs = XsdSchema.getInstance(xsd, null);
			mainSchema = xs;
			mergeAll();
		} catch (Exception e) {
			throw new SchemaException(SchemaException.SCHEMA_ERR, e
					.getMessage());
		}
	}

	public XsdSchema getMainSchema() {
		return mainSchema;
	}

	public List getTopLevel() throws SchemaException {
		return getTopLevel(true);
	}

	/**
	 * With guessRoot true, keeps only top-level elements whose type is complex and whose m_isChild
	 * flag is false. For example, Order (complex, not a child), Item (complex, a child) and Code
	 * (simple) give [Order], while false gives [Code, Item, Order]. Names are sorted in natural
	 * String order, and any exception becomes STRUCTURE_ERR.
	 */
	public List getTopLevel(boolean guessRoot) throws SchemaException {
		List names = new ArrayList(50);

		try {
			Iterator it = mainSchema.m_topLevelXsdElements.keySet().iterator();
			while (it.hasNext()) {
				// the tag name is not the full path for elements
				// it has no namespace uri
				String name = (String) it.next();

				XsdElement xe = (XsdElement) mainSchema.m_topLevelXsdElements
						.get(name);
				if (guessRoot) {
					if (!xe.m_isChild && xe.m_type instanceof XsdComplexType)
						names.add(name);
				} else {
					names.add(name);
				}
			}

			Collections.sort(names);

			return names;
		} catch (Exception e) {
			throw new SchemaException(SchemaException.STRUCTURE_ERR, e
					.getMessage());
		}

	}

	/**
	 * Builds a full structure for each root candidate chosen by the same test as
	 * getTopLevel(true), keyed by the element's getID(). A repeated id keeps only the last
	 * structure built.
	 */
	public Map getTopLevelElements() throws SchemaException {
		Map elements = new HashMap();
		Iterator it = mainSchema.m_topLevelXsdElements.keySet().iterator();
		while (it.hasNext()) {
			// the tag name is not the full path for elements
			// it has no namespace uri
			String name = (String) it.next();

			XsdElement xe = (XsdElement) mainSchema.m_topLevelXsdElements
					.get(name);
			if (!xe.m_isChild && xe.m_type instanceof XsdComplexType) {
				Element element = this.getStructure(name);
				String id = xe.getID();
				elements.put(id, element);
			}
		}
		return elements;
	}

	/**
	 * Builds the tree through mainSchema and declares the xsi namespace on its root. A schema
	 * without a target namespace gets xsi:noNamespaceSchemaLocation set to the schema location.
	 * Otherwise xsi:schemaLocation holds the pair, so a URI urn:x and location a.xsd give "urn:x
	 * a.xsd". postProcess then runs, and the shared registries are emptied after every build.
	 */
	public Element getStructure(String name) throws SchemaException {

		Element structEle = mainSchema.getStructure(name, this.supportNS);

		// must add namespace declarations to its root element
		structEle.addNamespaceDeclaration(XSD_INSTANCE_NS);
		// must add schemaLocation attribute to its root element
		if (mainSchema.getTargetNS().equals(Namespace.NO_NAMESPACE)) {
			structEle.setAttribute(XSD_NONAMESPACE_SCHEMA_LOCATION,
					mainSchema.m_schemaLocation, XSD_INSTANCE_NS);
		} else {
			structEle.setAttribute(XSD_SCHEMA_LOCATION, mainSchema.m_defaultNS
					.getURI()
					+ " " + mainSchema.m_schemaLocation, XSD_INSTANCE_NS);
		}
		// The magic namespace is whatever the built root declares for the template prefix. When
		// supportNS is false, this pass also removes the xsi declaration added above and moves the
		// schema-location attribute to no namespace.
		postProcess(structEle, structEle.getNamespace(getTemplateNSPrefix()));

		XsdSchema.m_importSchemas.clear();
		XsdSchema.m_includeSchemas.clear();
		XsdSchema.m_xsdSchemas.clear();

		return structEle;
	}

	/**
	 * Merges every schema in each registry list into mainSchema, in the registry's key order and
	 * then list order.
	 */
	private void mergeAll() throws Exception {
		if (XsdSchema.m_importSchemas != null) {
			Iterator it = XsdSchema.m_importSchemas.keySet().iterator();
			while (it.hasNext()) {
				List schemas = (List) XsdSchema.m_importSchemas.get(it.next());
				for (int i = 0; i < schemas.size(); i++) {
					XsdSchema tempXsd = (XsdSchema) schemas.get(i);
					mainSchema.mergeToMainXsd(tempXsd);
				}
			}
		}
	}

	/**
	 * Prints the tree to standard output with four-space indent, "\n" line ends and normalised
	 * text. root becomes the new Document's root, so JDOM rejects an element that already has a
	 * parent.
	 */
	public void writeOut(String fileName, Element root) throws Exception {

		Format format = Format.getRawFormat();
		format.setIndent("    ");
		format.setLineSeparator("\n");
		format.setTextMode(Format.TextMode.NORMALIZE);

		XMLOutputter outputter = new XMLOutputter(format);

		Document doc = new Document(root);

		outputter.output(doc, System.out);
	}

	public static void print(String s)

	{
		System.out.println(s);
	}

	public static void debug(Object obj) {
	}

	/**
	 * Recursive over the whole subtree, so recursion depth equals tree depth. Each element loses
	 * its datatype attribute in the magic namespace. When supportNS is false, each attribute and
	 * element outside Template.selverixTemplateNS is moved to no namespace and each additional
	 * namespace declaration is dropped.
	 */
	public void postProcess(Element the, Namespace magic) {

		// first remove the datatype attribute
		Attribute type = the.getAttribute(XCHG_TYPE_ATTRIBUTE, magic);
		Object theNS = null;

		if (type != null)
			the.removeAttribute(type.getName(), magic);

		// namespaces not supported: move everything except the template namespace to NO_NAMESPACE
		if (!this.supportNS) {
			Iterator it = the.getAttributes().iterator();
			while (it.hasNext()) {
				Attribute attr = (Attribute) it.next();
				theNS = attr.getNamespace();
				if (theNS != null) {
					if (!Template.selverixTemplateNS.equals(theNS))
						attr.setNamespace(Namespace.NO_NAMESPACE);
				}
			}

			// handle element self
			theNS = the.getNamespace();
			if (theNS != null) {
				if (!Template.selverixTemplateNS.equals(theNS))
					the.setNamespace(Namespace.NO_NAMESPACE);
			}

			// remove the additional namespace declarations
			List list = new ArrayList(the.getAdditionalNamespaces());
			for (int i = 0; i < list.size(); i++) {
				Namespace ns = (Namespace) list.get(i);
				if (ns != null) {
					the.removeNamespaceDeclaration(ns);
				}
			}

		}

		// recursive process the child element
		List ch = the.getChildren();
		Iterator it = ch.iterator();
		while (it.hasNext()) {
			Element tmp = (Element) it.next();
			postProcess(tmp, magic);
		}
	}

	/**
	 * A null name gives NULLFILENAME and an empty one gives WRONG_ROOT. After loading, the
	 * locations of the imported schemas and the keys of the included schemas are shortened and
	 * passed through URLFilter, so only local paths are collected. No deduplication is done. The
	 * import and include registries are emptied afterwards; m_xsdSchemas is not.
	 */
	public static java.util.List getIncludedFiles(String rootFile)
			throws SchemaException {
		if (rootFile == null)
			throw new SchemaException(SchemaException.NULLFILENAME,
					SchemaException.NULLFILENAME_STR);
		if (rootFile.length() == 0)
			throw new SchemaException(SchemaException.WRONG_ROOT,
					SchemaException.WRONG_ROOT_STR);
		List allFiles = new Vector();
		// Created only to call the instance helpers addImportList and URLFilter.
		W3CSchema s = new W3CSchema(false);
		try {

			XsdSchema.getInstance(rootFile, null, true);

			// imported schemas
			Iterator it = XsdSchema.m_importSchemas.keySet().iterator();
			while (it.hasNext()) {
				// xsd schemas in one namespace

				List schemas = (List) XsdSchema.m_importSchemas.get(it.next());

				s.addImportList(allFiles, schemas);
			}

			// included schemas
			it = XsdSchema.m_includeSchemas.keySet().iterator();
			while (it.hasNext()) {
				String path = (String) it.next();
				path = XsdSchemaParser.shrinkPath(path);

				s.URLFilter(path, allFiles);
			}

			XsdSchema.m_importSchemas.clear();
			XsdSchema.m_includeSchemas.clear();

			return allFiles;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SchemaException(SchemaException.SCHEMA_ERR, e
					.getMessage());
		}

	}

	/**
	 * Skips a null list on either side; otherwise sends each schema's shortened location to
	 * URLFilter.
	 */
	private void addImportList(List allFiles, Collection importedFiles) {

		if (importedFiles == null)
			return;

		if (allFiles == null)
			return;

		Iterator it = importedFiles.iterator();
		while (it.hasNext()) {
			XsdSchema tempXsd = (XsdSchema) it.next();
			String path = XsdSchemaParser.shrinkPath(tempXsd.m_schemaLocation);

			URLFilter(path, allFiles);
		}

	}

	/**
	 * Adds path unless it starts with http:/ in any letter case; a path with a file prefix is cut
	 * before it is added ("file:/C:/a.xsd" gives "C:/a.xsd", "file:/tmp/a.xsd" gives "/tmp/a.xsd").
	 * A null path or collection adds nothing.
	 */
	private void URLFilter(String path, Collection allFiles) {
		if ((path == null) | (allFiles == null))
			return;

		if (path.toUpperCase().startsWith("FILE://"))
			allFiles.add(path.substring(5));
		else if (path.toUpperCase().startsWith("FILE"))
			allFiles.add(path.substring(path.startsWith(":", 7) ? 6 : 5));
		else if (path.toUpperCase().startsWith("HTTP:/"))
			return;
		else
			allFiles.add(path);

		return;
	}

	/**
	 * True whenever the MoreElement attribute exists in the template namespace, whatever its
	 * value. An element that removeReservedTag has set to "false" therefore still returns true.
	 */
	public boolean isValidSubElement(Element ele) {
		// check if the element has the MoreElement tag
		boolean retValue = false;
		Attribute obj = ele.getAttribute("MoreElement",
				Template.selverixTemplateNS);
		if (obj != null)
			retValue = true;
		else
			retValue = false;

		return retValue;
	}

	/**
	 * A null root raises SUB_ELE_NULL and leaves any earlier root in place.
	 */
	public void setSubstructureRoot(Element substructureRoot)
			throws SchemaException {
		if (substructureRoot != null)
			m_substructureRoot = substructureRoot;
		else
			throw new SchemaException(SchemaException.SUB_ELE_NULL,
					SchemaException.SUB_ELE_NULL_STR);
	}

	/**
	 * Requires setSubstructureRoot first, otherwise raises SUB_ELE_INVALID, and requires a loaded
	 * main schema. The main schema fills the stored element in place, and the same object is
	 * returned with MoreElement set to "false".
	 */
	public Element getSubStructure(String name) throws SchemaException {

		if (m_substructureRoot == null)
			throw new SchemaException(SchemaException.SUB_ELE_INVALID,
					SchemaException.SUB_ELE_INVALID_STR);
		getMainSchema().getSubStructure(m_substructureRoot);

		// remove the reserved tag set
		this.removeReservedTag(m_substructureRoot);

		return m_substructureRoot;
	}

	private void removeReservedTag(Element ele) {
		ele.removeAttribute("MoreElement", Template.selverixTemplateNS);
		ele.setAttribute("MoreElement", "false",
				Template.selverixTemplateNS);

	}

	/**
	 * Marks an element with MoreElement="true" in the template namespace, which isValidSubElement
	 * then recognises.
	 */
	public static void addMoreElementTag(Element ele) throws SchemaException {
		ele.setAttribute("MoreElement", "true",
				Template.selverixTemplateNS);

	}

}

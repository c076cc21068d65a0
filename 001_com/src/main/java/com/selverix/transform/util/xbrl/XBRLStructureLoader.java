/*
 * Loads an XBRL taxonomy into a JDOM tree for display. From the .xsd path it works out the label
 * and presentation linkbase files next to it, and reads a concept-to-label map from the label
 * file. It then turns each presentationLink into a "catalog" element under a root named
 * PresentationRoot. Locators become cloned schema declarations; schemas are parsed on demand and
 * cached in m_schemas. Arcs nest child declarations under their parents. All parsing happens in
 * the constructor. getXBRLStructure then returns either the full tree or a cached copy reduced to
 * names and template labels.
 */
package com.selverix.transform.util.xbrl;

import com.selverix.transform.util.schema.xsd.W3CSchema;
import com.selverix.transform.template.Template;
import com.selverix.transform.util.io.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.IllegalAddException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XBRLStructureLoader
{
	TreeSet m_fields;

	Element m_root;

	Map[] m_appendedNodes;

	String m_schema;

	String m_present;

	String m_label;

	/**
	 * Maps concept names to cloned schema declarations for the presentation link being parsed;
	 * parse replaces it for each link, so a concept located in two links gets a separate copy in
	 * each catalog.
	 */
	Map m_elements;

	/**
	 * Caches top-level element maps, keyed by the schema part of an href exactly as written;
	 * parseSchema fills an entry the first time a locator names that schema.
	 */
	Map m_schemas = new java.util.HashMap();

	Map m_concept2label;

	/**
	 * Directory of the .xsd file, against which getFullPath resolves relative schema references.
	 */
	String m_parentPath = null;
	
	String m_rootName = "PresentationRoot";

	/**
	 * GUI copy of m_root, built by filter on the first GUI request and reused after that.
	 */
	Element m_guiElement = null;
	public static final String loopSign = "_";
    public static final String delimiter = ".";
    public static final String duplicatedSign = "$";
    public static final String rootName = "PDFRoot";
    public static final String OUTPUT_ID = "OUTPUT_ID";
    public static final String NUMBERSIGN = "#";
    public static final String PRESENTATION_SUFFIX = "-presentation";
    public static final String LABEL_SUFFIX = "-label";
    public static final String XML_SUFFIX = ".xml";
    public static final String SCHEMA_SUFFIX = ".xsd";
	public XBRLStructureLoader(Map config) throws Exception
	{
		String schema = (String) config.get("fileName");
		init(schema);
	}
	
	public XBRLStructureLoader(String schemaFile) throws Exception
	{
		init(schemaFile);
	}
	
	private void init(String schemaFile) throws Exception{
		// The path must contain ".xsd", or indexOf gives -1 and substring throws; for "/t/abc.xsd"
		// the body is "/t/abc", giving "/t/abc-label.xml" and "/t/abc-presentation.xml".
		int index = schemaFile.indexOf(this.SCHEMA_SUFFIX); 
		String body = schemaFile.substring(0, index);
		this.m_schema = schemaFile;
		File schema = new File(this.m_schema);
		this.m_parentPath = schema.getParent();
		this.m_label = body + this.LABEL_SUFFIX + this.XML_SUFFIX;
		try{
			XBRLLabelLoader loader = new XBRLLabelLoader(this.m_label);
			this.m_concept2label = loader.getConcept2Label();
		}catch(Exception ioe){
			// A missing or unreadable label file only leaves elements without a label attribute.
			this.m_concept2label = new HashMap();
		}
		this.m_present = body + this.PRESENTATION_SUFFIX + this.XML_SUFFIX;
		try
		{
			// getRoot returns null when the presentation file fails to parse, so parse throws
			// here; the exception is printed and rethrown, and construction fails.
			parse(getRoot(this.m_present));
		} catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	public void parseSchema(String schemaFile) throws Exception{
		String schemaFull = this.getFullPath(schemaFile);
		W3CSchema schema = new W3CSchema(true);
    	schema.setSchema(schemaFull);					
    	Map elements = schema.getTopLevelElements();
		this.m_schemas.put(schemaFile, elements);
	}

	public Element getRoot(String presentFile) throws Exception
	{
		SAXBuilder builder;
		Element root = null;
		try
		{

			builder = new SAXBuilder();
			// External entities are switched off and the resolver answers any entity request with
			// empty input.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setEntityResolver(new EntityResolver()
			{
				public InputSource resolveEntity(String publicId, String systemId)
				{
					return new InputSource(new StringReader(""));
				}
			});
			root = builder.build(presentFile).getRootElement();

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return root;
	}

	public Element getXBRLStructure(boolean GUICall) throws Exception
	{
        Element root = null;
        // The GUI tree is filtered once and cached; non-GUI callers get m_root itself, not a copy.
        if(GUICall == true)
        {
        	if (this.m_guiElement == null)
        	{
        		this.m_guiElement = this.filter(this.m_root);
        	}
        	root = this.m_guiElement;
        }
		else
        	root = this.m_root;
		return root;
	}

	/**
	 * Recursively copies an element tree, keeping only names, namespaces and the template label
	 * attribute; other attributes and all text are dropped.
	 */
	public Element filter(Element root)
	{
		Element ret = new Element(root.getName(), root.getNamespace());
		Attribute label = root.getAttribute("label", Template.templateNS);
		if (label != null)
		{
			// A JDOM attribute belongs to one element at a time, so a clone of it is set on the
			// copy and the source keeps its own.
			label = (Attribute)label.clone();
			ret.setAttribute(label);
		}
		List children = root.getChildren();
		Element child;
		for (Iterator it = children.iterator(); it.hasNext();)
		{
			child = (Element)it.next();
			ret.addContent(this.filter(child));
		}
		return ret;
	}

	public static final String LINKBASE = "linkbase";

	public static final Namespace LINKBASENS_2_1 = Namespace
			.getNamespace("http://www.xbrl.org/2003/" + LINKBASE);

	public static final Namespace LINKBASENS_2_0 = Namespace
			.getNamespace("http://www.xbrl.org/2001/XLink/xbrl" + LINKBASE);

	public static final String PRESENTATIONLINK = "presentationLink";

	public static final Namespace XLINKNS = Namespace.getNamespace("xlink",
			"http://www.w3.org/1999/xlink");

	public static final String LOC = "loc";

	public static final String PRESENTATIONARC = "presentationArc";

	public static final String HERF = "href";

	public static final String ARCROLE = "arcrole";

	public static final String FROM = "from";

	public static final String TO = "to";

	public static final String LABEL = "label";

	public static final String PARENT2CHILD_2_1 = "http://www.xbrl.org/2003/arcrole/parent-child";

	public static final String PARENT2CHILD_2_0 = "http://www.xbrl.org/linkprops/arc/parent-child";

	public static final String CHILD2PARENT_2_1 = "http://www.xbrl.org/2003/arcrole/child-parent";

	public static final String CHILD2PARENT_2_0 = "http://www.xbrl.org/linkprops/arc/child-parent";

	public static final String ORDER = "order";

	public void parse(Element preRoot) throws Exception
	{
		// The linkbase namespace selects the arcrole URIs; under any other namespace both stay
		// null, no arc matches, and every located element becomes a direct entry of its catalog.
		Namespace LINKBASENS = preRoot.getNamespace();
		String PARENT2CHILD = null;
		String CHILD2PARENT = null;
		if (LINKBASENS_2_0.equals(LINKBASENS))
		{
			PARENT2CHILD = PARENT2CHILD_2_0;
			CHILD2PARENT = CHILD2PARENT_2_0;
		}else if(LINKBASENS_2_1.equals(LINKBASENS))
		{
			PARENT2CHILD = PARENT2CHILD_2_1;
			CHILD2PARENT = CHILD2PARENT_2_1;
		}
		List presentationLinks = preRoot.getChildren(PRESENTATIONLINK,
				LINKBASENS);

		// Rebuilt on each call, so a second parse discards the previous tree.
		m_root = new Element(this.m_rootName);

		Element presentationLink;
		int linkSize = presentationLinks.size();
		List parent2child;
		for (int j = 0; j < linkSize; j++)
		{
			presentationLink = (Element) presentationLinks.get(j);

			Element catalog;
			Element loc;
			List locs = presentationLink.getChildren(LOC, LINKBASENS);
			List presentationArcs = presentationLink.getChildren(
					PRESENTATIONARC, LINKBASENS);

			m_elements = new HashMap();
			parent2child = new ArrayList();
			int size = locs.size();
			String href;
			for (int i = 0; i < size; i++)
			{
				loc = (Element) locs.get(i);
				href = loc.getAttributeValue(HERF, XLINKNS);
				if (href != null && href.length() > 0)
				{
					int index = href.indexOf(this.NUMBERSIGN);
					String name = href;
					String schema = href;
					// For "abc.xsd#x_Cash" the name is "x_Cash" and the schema is "abc.xsd"; with
					// no '#' or a '#' at the start, both keep the whole href.
					if (index > 0)
					{
						name = href.substring(index + 1);
						schema = href.substring(0, index);
					}
					Element element = (Element) this.m_elements.get(name);
					Map elements;
					if (element == null)
					{
						elements = (Map) this.m_schemas.get(schema);
						if (elements == null)
						{
							this.parseSchema(schema);
							elements = (Map) this.m_schemas.get(schema);
						}
						// Names absent from the schema are not added, so any arc naming them is
						// skipped later.
						element = (Element) elements.get(name);
						if (element != null)
						{
							// Cloned so the cached schema declaration is neither moved into this
							// tree nor given a label.
							element = (Element)element.clone();
							this.m_elements.put(name, element);
							String label = (String) this.m_concept2label.get(name);
							if (label != null && label.length() > 0)
							{
								element.setAttribute("label", label, Template.getTemplateNS());
							}
						}
					}else{
						// A repeated name within one link keeps the first element.
						System.out.println("duplicated name :" + name);
					}
				}
			}

			size = presentationArcs.size();
			// names of elements that were attached to a parent
			List children = new ArrayList();
			for (int i = 0; i < size; i++)
			{
				Element presentationArc = (Element) presentationArcs.get(i);
				String arcrole = presentationArc.getAttributeValue(ARCROLE, XLINKNS);
				String from = presentationArc.getAttributeValue(FROM, XLINKNS);
				String to = presentationArc.getAttributeValue(TO,XLINKNS);
				String parent = null;
				String child = null;
				if (arcrole.equals(PARENT2CHILD))
				{
					parent = from;
					child = to;
				} else if (arcrole.equals(CHILD2PARENT))
				{
					parent = to;
					child = from;
				}
				Element parentEle;
				Element childEle;
				if(parent != null && child != null){
					// Arc from/to values are looked up as the concept names taken from href
					// fragments, so an arc connects elements only where the locator labels equal
					// those names.
					parentEle = (Element) this.m_elements.get(parent);
					childEle = (Element) this.m_elements.get(child);
					if(parentEle != null && childEle != null){
						String parentchild = parent + "/" + child;
						try{
							// JDOM refuses content that already has a parent, so a second parent
							// gets a clone instead. A parent/child pair that was already linked
							// adds nothing, so a repeated arc is ignored.
							parentEle.addContent(childEle);
						}catch(IllegalAddException e){
							if(!parent2child.contains(parentchild)){
								childEle = (Element)childEle.clone();
								parentEle.addContent(childEle);
							}
						}
						if(!parent2child.contains(parentchild))
							parent2child.add(parentchild);
						// Records the child as nested so it is not also placed at catalog level.
						children.add(child);
					}
				}
			}
			catalog = new Element("catalog");
			String title = presentationLink.getAttributeValue("title", XLINKNS);
			if(title != null){
				catalog.setAttribute("label", title, Template.getTemplateNS());
			}
			m_root.addContent(catalog);
			// Elements never attached as children become the catalog's top-level entries, in
			// HashMap key order rather than locator order.
			for(Iterator it = m_elements.keySet().iterator();it.hasNext();){
				String key = (String)it.next();
				if(!children.contains(key)){
					Element child = (Element)this.m_elements.get(key);
					if(child != null)
						catalog.addContent(child);
				}
			}
		}
	}

	public String getFullPath(String schema)
	{
		String ret = schema;
		File schemaFile = new File(schema);
		// Absolute paths, and any path when no parent directory is known, are returned unchanged.
		if (!schemaFile.isAbsolute() && this.m_parentPath != null)
		{
			ret = FileUtil.fullPath(this.m_parentPath, schema);
		}
		return ret;
	}

}

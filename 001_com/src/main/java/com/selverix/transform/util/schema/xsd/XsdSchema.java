/*
 * Keeps, for each loaded XML Schema, lookup tables of top-level elements, complex and simple
 * types, groups, attributes and attribute groups, all keyed by qualified names of the form
 * "namespaceURI#localName". The getInstance overloads create an instance and hand it to
 * XsdSchemaParser, which fills the tables through the make* methods. The string-location overload
 * also caches the instance by its normalized location. The find* methods turn a prefixed or plain
 * name into that key with makeQualifiedName, then fall back to the schemas listed for the name's
 * namespace in the static import map. Complex types, global attributes, attribute groups, the
 * import and include maps, the schema cache and the recursion limit are static, so every instance
 * reads and writes the same copies. The trace stacks and level counters bound recursion while
 * structures are expanded.
 */
package com.selverix.transform.util.schema.xsd;

import com.selverix.transform.util.schema.SchemaException;
import com.selverix.transform.util.xml.ParserHelper;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 * XML Schema that defines the type information for
 * the elements, attributes and types that are defined
 * by a particular namespace.
 * 
 */
public class XsdSchema
{
    // /////////////////////////////////////////////////////////////////////
    // Attributes //
    // /////////////////////////////////////////////////////////////////////
    protected String xsdFileName = null;
    /**
     * Per-instance map from "uri#local" keys to XsdElement. makeXsdElement fills it, and
     * getStructure reads it with the caller's key as given.
     */
    protected Map m_topLevelXsdElements;

	/**
	 * Static, so one table holds the complex types of every loaded schema. The constructor creates
	 * it only when it is still null, and clearSchema empties it for all instances.
	 */
	protected static Map m_globalComplexTypes;

	/**
	 * Per-instance map keyed by qualified name. findXsdSimpleType looks only here and never in
	 * imported schemas.
	 */
	protected Map m_globalSimpleTypes;
    /**
     * Groups keyed by XsdGroup.getQName(), filled by makeXsdGroup.
     */
    protected Map m_xsdGroups;
    /**
     * Static and shared across instances, like m_globalComplexTypes.
     */
    protected static Map m_globalXsdAttributes;
    protected static Map m_globalXsdAttributeGroups;
    /**
     * Maps a namespace URI to a List of XsdSchema. The find* methods try every schema in the list,
     * while getImportSchemaFromQualifiedName takes only the first.
     */
    protected static Map m_importSchemas; // <String,List>
    protected static Map m_includeSchemas; // <String,List>

    /**
     * Cache from normalized location to instance. Only getInstance(String, ...) reads or writes
     * it; the Reader and URL overloads merely make sure it exists.
     */
    protected static Map m_xsdSchemas;

    /**
     * May stay null until makeQualifiedName first needs it and resolves it from m_targetNS_URL
     * through m_allNameSpaces.
     */
    protected Namespace m_targetNS;

    protected String m_targetNS_URL;
    /**
     * Namespace objects searched by URI in findNameSpace.
     */
    protected List m_allNameSpaces;
    /**
     * Prefix to Namespace map used to turn "p:local" prefixes into URIs.
     */
    protected Map m_mainPrefixNS;
    protected String m_xsdPrefix;

    protected Namespace m_defaultNS;
    /**
     * Holds the normalized cache key for string loads or the URL text for URL loads. It stays ""
     * for Reader loads and while parsing is still in progress.
     */
    protected String m_schemaLocation;
    
    /**
     * Names currently being expanded. isRecursive tests membership, so each pushTrace must be
     * matched by a popTrace.
     */
    private Stack m_traceStack;
    private Stack m_groupTraceStack;
    private int	  m_currentLevel;			// for tracing recursive call
    /**
     * Static, so a limit set on one instance applies to all. It stays -1 until setRecursiveLevel
     * is called, and while it is negative, both increase methods throw.
     */
    private static	  int	  m_maxLevel = -1;		// for tracing recursive call
    private int	  m_currentGroupLevel;	// for tracing xsd:group
    /**
     * Value 0 means static mode and 1 means dynamic mode; any other value satisfies neither
     * isStaticMode nor isDynamicMode.
     */
    private int	  m_loadingMode;

    // /////////////////////////////////////////////////////////////////////
    // Constructors //
    // /////////////////////////////////////////////////////////////////////
   
    /**
     * Initialize the xsd entry elements.
     */
    
    private XsdSchema()    
    {	
        // The constructor is private, so instances come only from getInstance. Per-instance tables
        // start empty, and the target namespace is left null to be resolved later.
        this.m_traceStack = new Stack();
        this.m_groupTraceStack = new Stack();
        this.m_currentLevel = 0;
        this.m_currentGroupLevel = 0;
        this.m_loadingMode = 0;
        m_topLevelXsdElements = new HashMap();
        m_globalSimpleTypes = new HashMap();
		m_xsdGroups = new HashMap();
        m_targetNS = null;
        m_targetNS_URL = null;
        m_allNameSpaces = new ArrayList();
        m_mainPrefixNS = new HashMap();
        m_xsdPrefix = null;

        m_defaultNS = Namespace.NO_NAMESPACE;
        m_schemaLocation = "";
		// Each static table is created once. Later instances reuse it and add to it, whereas
		// m_globalSimpleTypes is replaced for every new instance.
		if (m_importSchemas == null) {
			m_importSchemas = new HashMap();
		}

		if (m_includeSchemas == null) {
			m_includeSchemas = new HashMap();
		}

		if (m_globalComplexTypes == null) {
			m_globalComplexTypes = new HashMap();
		}

		if (m_globalXsdAttributes == null) {
			m_globalXsdAttributes = new HashMap();
		}

		if (m_globalXsdAttributeGroups == null) {
			m_globalXsdAttributeGroups = new HashMap();
		}
    }

    
    /**
     * Returns the cached schema for the normalized location, or creates, caches and parses a new
     * one. With forceParse, a cached schema is parsed again into the same instance, adding to its
     * existing tables. A missing file is reported as a plain Exception naming the location.
     */
    public static XsdSchema getInstance(String xsd, Namespace prefix,
            boolean forceParse) throws Exception
    {
        XsdSchema xs = null;

        if (m_xsdSchemas == null) {
            m_xsdSchemas = new HashMap();
        }
        // cache key is the normalized location of the schema
        String compactLocation = ParserHelper.getSystemID(xsd);
        compactLocation = XsdSchemaParser.shrinkPath(compactLocation);
        // A null normalized location ends the load with SchemaException code 20.
        if (compactLocation == null) {
		    throw new SchemaException (20, "file name is null");
        }
        // Strips "file:" in any letter case, and the "/" before a drive letter, so "FILE:/C:/a.xsd"
        // is cached as "C:/a.xsd" and "file:/tmp/a.xsd" as "/tmp/a.xsd".
        if (compactLocation.toUpperCase().startsWith ("FILE:/")) {
        	compactLocation = compactLocation.substring (compactLocation.startsWith(":", 7) ? 6 : 5);        	
        }        
        Object obj = m_xsdSchemas.get(compactLocation);
        if (obj == null) {
            if (prefix != null) {
                debug("    add         " + compactLocation + "    "
                        + prefix.getURI());
            }

            try {
                xs = new XsdSchema(); 
                
                // The instance is registered before parseSchema runs. Any getInstance call for the
                // same location made during parsing therefore gets this partly filled instance
                // back instead of starting a second parse.
                m_xsdSchemas.put(compactLocation, xs);
                XsdSchemaParser xsp = XsdSchemaParser.getInstance(xs);
                xsp.parseSchema(xsd, prefix);
            } catch (FileNotFoundException e) {
                // Only a missing file undoes the registration. Any other exception from parsing
                // propagates with the partly filled instance still cached under this key.
                m_xsdSchemas.remove(compactLocation);
                throw new Exception("Unable to find: " + compactLocation);
            }

            xs.m_schemaLocation = compactLocation;
        } else {
            xs = (XsdSchema) obj;
            // Without forceParse, a cache hit returns the instance untouched, even if xsd or
            // prefix differ from the first load.
            if (forceParse) {
                XsdSchemaParser xsp = XsdSchemaParser.getInstance(xs);
                xsp.parseSchema(xsd, prefix);
            }
        }
        return xs;
    }

    public static XsdSchema getInstance(String xsd, Namespace prefix)
            throws Exception
    {
        return XsdSchema.getInstance(xsd, prefix, false);
    }

    /**
     * Each call parses into a new instance that is never cached and keeps an empty
     * m_schemaLocation.
     */
    public static XsdSchema getInstance(Reader xsd, Namespace prefix)
            throws Exception
    {
        if (m_xsdSchemas == null) {
            m_xsdSchemas = new HashMap();
        }
        XsdSchema xs = new XsdSchema();
        XsdSchemaParser xsp = XsdSchemaParser.getInstance(xs);
        xsp.parseSchema(xsd, prefix);

        return xs;
    }

    /**
     * Parses into a new, uncached instance and records the URL's text as its location once parsing
     * succeeds.
     */
    public static XsdSchema getInstance(URL xsd, Namespace prefix)
            throws Exception
    {
        if (m_xsdSchemas == null) {
            m_xsdSchemas = new HashMap();
        }
        XsdSchema xs = new XsdSchema();
        XsdSchemaParser xsp = XsdSchemaParser.getInstance(xs);
        xsp.parseSchema(xsd, prefix);
        xs.m_schemaLocation = xsd.toString();

        return xs;
    }

    /**
     * Returns the first namespace whose URI equals tns, or null when none matches; a null tns
     * matches nothing.
     */
    protected Namespace findNameSpace(String tns)
    {
        Namespace ret = null;

        Iterator it = m_allNameSpaces.iterator();
        while (it.hasNext()) {
            Namespace n = (Namespace) it.next();
            if (n.getURI().equals(tns)) {
                ret = n;
                break;
            }
        }

        return ret;
    }

    /**
     * The string is resolved to a system ID through ParserHelper before JDOM builds the document.
     */
    protected Element getRootElement(String xsd) throws Exception
    {
        SAXBuilder builder = getSAXBuilder();
        Document doc = builder.build(ParserHelper.getSystemID(xsd));

        return doc.getRootElement ();
    }

    protected Element getRootElement(Reader xsd) throws Exception
    {
        SAXBuilder builder = getSAXBuilder();
        Document doc = builder.build(xsd);

        return doc.getRootElement ();
    }

    /**
     * The stream is closed in the finally block, so it is released even when building fails.
     */
    protected Element getRootElement(URL xsd) throws Exception
    {
        SAXBuilder builder = getSAXBuilder();
        InputStream in = xsd.openStream();
        Document doc;
        try {
            doc = builder.build(in);
        } finally {
            in.close();
        }

        return doc.getRootElement ();
    }

    /**
     * Every builder gets external general entities, external parameter entities and external DTD
     * loading switched off before any schema is read.
     */
    protected SAXBuilder getSAXBuilder() throws Exception
    {
        SAXBuilder builder = new SAXBuilder ();
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return builder;
    }

    /**
     * Stores xsdFn as the file name shown in dumps as a side effect. It returns the system ID up
     * to and including its last "/", so "dir/sub/a.xsd" gives "dir/sub/". When the ID has no
     * slash, lastIndexOf gives -1 and the result is "".
     */
    protected String getPath(String xsdFn)
    {
        this.xsdFileName = xsdFn;

        String aPath = ParserHelper.getSystemID(xsdFn);
        int lastSlash = aPath.lastIndexOf("/");
        aPath = aPath.substring(0, lastSlash + 1);

        return aPath;
    }

    /**
     * Returns null for names already holding '#', for unprefixed names and for unknown prefixes.
     * Otherwise it returns the import list for the prefix's URI; for example, "p:Foo" with p bound
     * to "urn:a" gives m_importSchemas.get("urn:a").
     */
    protected List findImportSchema(String name)
    {
        int loc = name.indexOf('#');
        if (loc != -1)
            return null;

        String prefix = getPrefixOnly(name);
        if (prefix == null)
            return null;
            
        String uri = getNamespaceURIFromPrefix(prefix);
        if (uri == null)
            return null;
            
        return (List) m_importSchemas.get(uri);
    }


    /**
     * The shared complex-type table is checked first. Only on a miss are imported schemas asked,
     * and they are passed the already qualified name. Because that name contains '#', their own
     * findImportSchema returns null, so the search goes at most one level deep.
     */
    public XsdComplexType findXsdComplexType(String name)
            throws SchemaException
    {
        String qName = makeQualifiedName(name);

        XsdComplexType ret = (XsdComplexType) (m_globalComplexTypes.get(qName));
        if (ret == null) {
            List importSchemaList = findImportSchema(name);
            if (importSchemaList != null) {
                XsdSchema xs = null;

                Iterator it = importSchemaList.iterator();
                while (it.hasNext()) {
                    xs = (XsdSchema) it.next();
                    if (xs != null) {
                        ret = xs.findXsdComplexType(qName);
                        if (ret != null)
                            break;
                    }
                }

            }
        }

        return ret;
    }

    /**
     * Looks only in this instance's simple-type table, with no fallback to imported schemas.
     */
    public XsdSimpleType findXsdSimpleType(String name) throws SchemaException
    {		
		String qName = makeQualifiedName(name);
		XsdSimpleType ret = (XsdSimpleType) m_globalSimpleTypes.get(qName);

		return ret;
    }

    /**
     * Looks in this schema's top-level elements first, then in the import list chosen by the
     * name's form.
     */
    protected XsdElement findXsdElement(String name) throws SchemaException
    {
        String qName = makeQualifiedName(name);
        debug("FIND:  " + name + "   ||   " + qName);
        XsdElement ret = (XsdElement) m_topLevelXsdElements.get(qName);
        if (ret == null) {
            debug("FIND: NOT in TOP");
            List importSchemaList = null;

            // For an unprefixed name, qName always contains '#', so the import list comes from its
            // namespace part. For a plain "Foo", that part is this schema's target namespace URI.
            // A prefixed name goes through findImportSchema instead.
            String prefix = getPrefixOnly(name);
            if (prefix == null) {
                int loc = qName.indexOf('#');
                if (loc != -1)
                    importSchemaList = (List) m_importSchemas.get(qName
                            .substring(0, loc));
            } else
                importSchemaList = findImportSchema(name);

            if (importSchemaList != null) {
                XsdSchema xs = null;
                Iterator it = importSchemaList.iterator();

                while (it.hasNext()) {
                    xs = (XsdSchema) it.next();
                    if (xs != null) {
                        ret = xs.findXsdElement(qName);
                        if (ret != null) {
                            break;
                        }
                    }
                }

            } else {
                debug(" find NULL schema:  " + name + "  | " + qName + " ||  "
                        + this.getTargetNS());
                debug(m_importSchemas.size() + "");
            }
        }
        debug("FIND RETURN: " + this.hashCode() + " |  " + ret);

        return ret;
    }

	/**
	 * Same lookup order as findXsdComplexType, but over this instance's own group table and then
	 * those of imported schemas.
	 */
	protected XsdGroup findXsdGroup(String name) throws SchemaException {
		String qName = makeQualifiedName(name);
		XsdGroup ret = (XsdGroup) (m_xsdGroups.get(qName));
		if (ret == null) {
			List importSchemaList = findImportSchema(name);
			if (importSchemaList != null) {
				XsdSchema xs = null;

				Iterator it = importSchemaList.iterator();
				while (it.hasNext()) {
					xs = (XsdSchema) it.next();
					if (xs != null) {
						ret = xs.findXsdGroup(qName);
						if (ret != null) {
							break;
						}
					}
				}

			}
		}

		return ret;
	}
	
    /**
     * Finds an element or creates an entry for it by name alone. The entry goes into the schema
     * that owns the name's namespace according to getImportSchemaFromQualifiedName, or into this
     * schema when none is found. An entry made this way can be completed later by
     * makeXsdElement(Element), which calls init while m_isDone is false.
     */
    protected XsdElement makeXsdElement(String name) throws SchemaException
    {
        XsdElement ret = findXsdElement(name);
        if (ret == null) {
            String qName = makeQualifiedName(name);

            debug("** Making element " + name + " | " + qName + " |  "
                    + this.hashCode());
            XsdSchema elementSchema = getImportSchemaFromQualifiedName(qName);

            if (elementSchema == null) {
                ret = XsdElement.getInstance(name, this);
                m_topLevelXsdElements.put(ret.getQualifiedName(), ret);
                debug(this.hashCode() + " **1  top level element is   "
                        + ret.getQualifiedName() + " || " + this.getTargetNS());
            } else {
                // The owning schema resolves the original name with its own prefix map, and a new
                // entry is registered in that schema's table, not this one.
                ret = elementSchema.findXsdElement(name);
                if (ret == null) {
                    ret = XsdElement.getInstance(name, elementSchema);
                    elementSchema.m_topLevelXsdElements.put(ret
                            .getQualifiedName(), ret);
                    debug(elementSchema.hashCode()
                            + "  **2  top level element is   "
                            + ret.getQualifiedName() + " || "
                            + elementSchema.getTargetNS());
                } else {
                    debug("FIND !!!   " + elementSchema.hashCode());
                }
            }
        }

        return ret;
    }
    
    /**
     * Called with a top-level element declaration. A new declaration builds an XsdElement from it,
     * while an entry already created by name is completed with init unless it is marked done.
     */
    protected XsdElement makeXsdElement(Element e) throws SchemaException
	{
        XsdElement ret = null;
        String name = e.getAttributeValue("name");
        ret = findXsdElement(name);
        if (ret == null) {
            ret = XsdElement.getInstance(e, this);
            if (ret.m_type != null) {
                // A type without a name is treated as anonymous. The declaration itself is passed
                // to makeXsdComplexType, which finds or creates a global complex type by the
                // element's name attribute, and the type then takes the element's qualified name.
                if (ret.m_type.getName() == null) {
                    this.makeXsdComplexType(e);
                    ret.m_type.setName(ret.getQualifiedName());
                }
                debug("CREATE TYPE:  " + ret.m_type.getName());
            }
            m_topLevelXsdElements.put(ret.getQualifiedName(), ret);
            debug(" $$  MakeELEMEMT   " + name + "   "
                    + ret.getQualifiedName() + "   " + this.hashCode());
        } else {
            debug(" ##  MakeELEMEMT   " + name + "   "
                    + ret.getQualifiedName() + this.hashCode());
            if (!ret.m_isDone) {
                debug(" ##  init    " + name);
                ret.init(e, this);
            }
            // The entry is stored again after init, so the table key matches the qualified name
            // the element reports now.
            m_topLevelXsdElements.put(ret.getQualifiedName(), ret);
        }

        return ret;
    }

    /**
     * Always creates a new complex type and replaces any entry already stored under the same
     * qualified name in the shared table.
     */
    public XsdType makeXsdComplexType(String name)
    {
        XsdComplexType ret = (XsdComplexType) XsdComplexType.getInstance(name,
                this);
        m_globalComplexTypes.put(ret.getQualifiedName(), ret);

        return ret;
    }

    /**
     * Finds or creates a type by the declaration's name. An existing type that is not yet done is
     * completed from e instead of being replaced.
     */
    protected XsdType makeXsdComplexType(Element e) throws SchemaException
    {
        XsdType ret = null;
        String name = e.getAttributeValue("name");

        ret = this.findXsdComplexType(name);
        if (ret == null) {
            ret = XsdComplexType.getInstance(e, this);
            m_globalComplexTypes.put(ret.getQualifiedName(), ret);
        } else if (!ret.isDone) {
            ((XsdComplexType) ret).init(e, this);
        }

        return ret;
    }
    
	/**
	 * Always creates a new group and replaces any group stored under the same QName.
	 */
	protected XsdGroup makeXsdGroup(String name) {
		XsdGroup ret = XsdGroup.getInstance(name, this);
		m_xsdGroups.put(ret.getQName(), ret);

		return ret;
	}

	/**
	 * Same find-or-create-or-complete pattern as makeXsdComplexType(Element), applied to groups.
	 */
	protected XsdGroup makeXsdGroup(Element e) throws SchemaException {
		XsdGroup ret = null;

		String name = e.getAttributeValue("name");
		ret = this.findXsdGroup(name);

		if (ret == null) {
			ret = XsdGroup.getInstance(e, this);
			m_xsdGroups.put(ret.getQName(), ret);
		} else if (!ret.isDone) {
			ret.init(e, this);
		}

		return ret;
	}

    /**
     * Returns null when the prefix is not declared in m_mainPrefixNS.
     */
    protected Namespace getNsFromPrefix(String prefix)
    {
        return (Namespace) m_mainPrefixNS.get(prefix);
    }
    
    protected String getNamespaceURIFromPrefix(String prefix)
    {
        String ret = null;

        Namespace ns = getNsFromPrefix (prefix);
        if (ns != null)
            ret = ns.getURI();
        return ret;
    }

    /**
     * Returns null both for unprefixed names and for undeclared prefixes.
     */
    protected String getNamespaceURIFromQualifiedName(String name)
    {
        String prefix = getPrefixOnly(name);
        if (prefix == null)
            return null;

        return getNamespaceURIFromPrefix(prefix);
    }

    protected String makeQualifiedName(String name) throws SchemaException
    {
    	if (name == null) {
		    throw new SchemaException (23, "Qulified name cannot be null");
    	}
    	
        String ret = name;
        int loc = name.indexOf('#');

        if (loc == -1) { 
            StringBuffer sb = new StringBuffer(50);
            String prefix = getPrefixOnly(name);
            if (prefix != null) {
                String uri = this.getNamespaceURIFromPrefix(prefix);
                if (uri != null)
                    sb.append(uri);

                sb.append("#");
                sb.append(getNameOnly(name));
            } else { //the target namespace
                // The target namespace is resolved lazily from m_targetNS_URL. If no declared
                // namespace has that URI, including when the URL is null, SchemaException code 3
                // is thrown.
                if (this.getTargetNS() == null) {
                    this.setTargetNS(findNameSpace(m_targetNS_URL));
                    if (this.getTargetNS() == null)
        			    throw new SchemaException (3, "require namespace for [" + m_targetNS_URL + "]" + " in xsd:schema");
                }
                sb.append(this.getTargetNS().getURI());

                sb.append("#");
                sb.append(name);
            }
            ret = sb.toString ();
        }

        return ret;
    }

    /**
     * Takes the URI part before '#' and returns the first schema imported for it, or null when the
     * name has no '#' or nothing was imported for that URI.
     */
    protected XsdSchema getImportSchemaFromQualifiedName(String qName)
    {
        int loc = qName.indexOf('#');
        if (loc != -1) {
            debug("getImportSchemaFromQualifiedName: 1  "
                    + qName.substring(0, loc) + "  " + m_importSchemas.size());
            List importSchemaList = (List) m_importSchemas.get(qName
                    .substring(0, loc));
            if (importSchemaList != null) {
                debug("getImportSchemaFromQualifiedName:  2 "
                        + importSchemaList.size());
                return (XsdSchema) importSchemaList.get(0);
            }
            importSchemaList = (List) m_includeSchemas
                    .get(qName.substring(0, loc));
            debug("getImportSchemaFromQualifiedName: 3  " + importSchemaList);
        }

        return null;
    }

    /**
     * Only the first ':' is used as the split point, so "a:b:c" gives "b:c" and a name without ':'
     * is returned as is.
     */
    public static String getNameOnly(String name)
    {
        int loc = name.indexOf(':');
        if (loc != -1) {
            name = name.substring(loc + 1);
        }

        return name;
    }

    /**
     * For example, "a:b" gives "a", ":b" gives "" and "b" gives null.
     */
    public static String getPrefixOnly(String name)
    {
        String ret = null;
        int loc = name.indexOf(':');
        if (loc != -1) {
            ret = name.substring(0, loc);
        }

        return ret;
    }

    /**
     * Beyond Namespace.equals, the prefixes must match too: both blank (null or whitespace only)
     * or exactly equal. So "" and "  " count as the same, while one blank and one non-blank prefix
     * do not. A null argument always gives false.
     */
    public static boolean sameNS(Namespace ns1, Namespace ns2)
    {
        if ((ns1 == null) || (ns2 == null)) {
            return false;
        }
        if (ns1.equals(ns2)) {
            String pre1 = ns1.getPrefix();
            String pre2 = ns2.getPrefix();

            if (((pre1 == null) || (pre1.trim().length() == 0))
                    && ((pre2 == null) || (pre2.trim().length() == 0))) {
                return true;
            }

            if ((pre1 != null) && (pre2 != null)) {
                if (pre1.equals(pre2)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Returns true as soon as one entry passes sameNS. An empty list gives false.
     */
    public static boolean containNS(List nsList, Namespace ns2)
    {
        Iterator it = nsList.iterator();
        while (it.hasNext()) {
            Namespace ns1 = (Namespace) it.next();
            if (sameNS(ns1, ns2)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Resolves the element's "ref" attribute in this schema's own group table only. A missing ref
     * makes makeQualifiedName throw code 23.
     */
    protected XsdGroup findXsdGroup(Element e) throws SchemaException
    {
        String name = e.getAttributeValue("ref");
        name = this.makeQualifiedName(name);
        return (XsdGroup) m_xsdGroups.get(name);
    }

    /**
     * The raw name is tried as a key before its qualified form, then the schemas imported for the
     * name's prefix are searched with the qualified name.
     */
    protected XsdAttribute findGlobalAttribute(String name)
            throws SchemaException
    {
        String qName = makeQualifiedName(name);
        XsdAttribute ret = (XsdAttribute) m_globalXsdAttributes.get(name);
        if (ret == null) {
            ret = (XsdAttribute) m_globalXsdAttributes.get(qName);
            if (ret != null) {
                return ret;
            }

            List importSchemaList = findImportSchema(name);
            if (importSchemaList != null) {
                XsdSchema xs = null;

                Iterator it = importSchemaList.iterator();
                while (it.hasNext()) {
                    xs = (XsdSchema) it.next();
                    if (xs != null) {
                        ret = xs.findGlobalAttribute(qName);
                        if (ret != null) {
                            break;
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Uses the same lookup order as findGlobalAttribute, applied to the shared attribute-group
     * table.
     */
    protected XsdAttributeGroup findGlobalAttributeGroup(String name)
            throws SchemaException
    {
        String qName = makeQualifiedName(name);
        XsdAttributeGroup ret = (XsdAttributeGroup) m_globalXsdAttributeGroups
                .get(name);

        if (ret == null) {
            ret = (XsdAttributeGroup) m_globalXsdAttributeGroups.get(qName);
            if (ret != null) {
                return ret;
            }

            List importSchemaList = findImportSchema(name);
            if (importSchemaList != null) {
                XsdSchema xs = null;

                Iterator it = importSchemaList.iterator();
                while (it.hasNext()) {
                    xs = (XsdSchema) it.next();
                    if (xs != null) {
                        ret = xs.findGlobalAttributeGroup(qName);
                        if (ret != null) {
                            break;
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Removes, in place from the caller's list, every element outside the XML Schema namespace.
     * The index steps back after each removal so the element shifted into that slot is checked
     * too.
     */
    protected void checkXsdNs(List list)
    {
		for (int i = 0; i < list.size(); i++) {
			Element el = (Element) list.get(i);

			if (!"http://www.w3.org/2001/XMLSchema".equals(el.getNamespaceURI())) {
				list.remove(i);
				i--;
			}
		}
    }

    /**
     * Copies xs's top-level elements, simple types and groups into this schema. Later entries
     * replace earlier ones that have the same key.
     */
    protected void mergeToMainXsd(XsdSchema xs)
    {
		m_topLevelXsdElements.putAll(xs.m_topLevelXsdElements);
		m_globalComplexTypes.putAll(m_globalComplexTypes);
		m_globalSimpleTypes.putAll(xs.m_globalSimpleTypes);
		m_xsdGroups.putAll(xs.m_xsdGroups);
		m_globalXsdAttributes.putAll(m_globalXsdAttributes);
		m_globalXsdAttributeGroups.putAll(m_globalXsdAttributeGroups);
    }
    
    /**
     * Besides this instance's tables, it empties the static complex-type, attribute and
     * attribute-group tables, and every other loaded schema sees that change.
     */
    public void clearSchema()
    {
        m_topLevelXsdElements.clear();
        m_globalComplexTypes.clear();        
        m_globalSimpleTypes.clear();  
        m_xsdGroups.clear();        
		m_globalXsdAttributes.clear();
        m_globalXsdAttributeGroups.clear();  
    }
    
    public Element getStructure(String name) throws SchemaException
    {
        return getStructure(name,false);
    }
    
    /**
     * name must be the exact table key, such as "urn:a#Order", because it is looked up directly.
     * The element is expanded under a temporary "root", and exactly one child must result,
     * otherwise STRUCTURE_ERR is thrown. getTargetNS() must be non-null by this point.
     */
    public Element getStructure(String name,boolean supportNS) throws SchemaException
    {
        Element newRoot = new Element("root");
        XsdElement xe = (XsdElement) m_topLevelXsdElements.get(name);
        if (xe == null) {
            throw new SchemaException(SchemaException.WRONG_ROOT, "wrong root");
        }

        xe.getStructure(newRoot);
        List children = newRoot.getChildren();
        if ((children != null) && (children.size() == 1)) {
            Element ret = (Element) children.get(0);
                
            {
                // A child left without a namespace is moved into the target namespace without a
                // prefix.
                Namespace newNS=Namespace.getNamespace(this.getTargetNS().getURI());
                if((ret.getNamespace()==null)||(ret.getNamespace()==Namespace.NO_NAMESPACE))
                    ret.setNamespace(newNS);
            }
            
            ret.addNamespaceDeclaration(W3CSchema.getTemplateNS());
            // Detaching makes the result a free-standing element, no longer attached to the
            // temporary root.
            ret.detach();
            
            return ret;
        } else {
            throw new SchemaException(SchemaException.STRUCTURE_ERR, "wrong structure");
        }
    }

    /**
     * The subtree's prefixed name is resolved with this schema's prefix map, and the matching
     * element's structure is filled into subRoot in place.
     */
    public Element getSubStructure(Element subRoot) throws SchemaException
    {
        String name = subRoot.getQualifiedName();
        XsdElement xe = this.findXsdElement(name);
        if (xe == null) {
            throw new SchemaException(SchemaException.WRONG_ROOT, "wrong root");
        }

        xe.getSubStructure(subRoot);

        return subRoot;
    }

    // /////////////////////////////////////////////////////////////////////
    // Dump //
    // /////////////////////////////////////////////////////////////////////
    protected String dumpTopLevelXsdElements()
    {
        // Lists every key with its element, or returns "xe is empty ... " when the table is empty.
        StringBuffer sb = new StringBuffer(200);
        if (!m_topLevelXsdElements.isEmpty()) {
            sb.append("------------ " + "dump " + "XE"
                    + " ------------" + "\n");
            Iterator it = m_topLevelXsdElements.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                XsdElement xe = (XsdElement) m_topLevelXsdElements.get(key);
                sb.append("key is " + key + " and xe is " + xe.toString()
                        + "\n");
            }
            sb.append("------------ " + "dump " + "XE"
                    + " ------------" + "\n");
        } else {
            sb.append("xe is empty ... ");
        }

        return sb.toString();
    }

    protected String dumpGlobalComplexTypes()
    {
        StringBuffer sb = new StringBuffer(200);
        if (!m_globalComplexTypes.isEmpty()) {
            sb.append("------------ " + "dump " + "XCT"
                    + " ------------" + "\n");
            Iterator it = m_globalComplexTypes.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                XsdComplexType xct = (XsdComplexType) m_globalComplexTypes
                        .get(key);
                sb.append("key is " + key + " and xct is " + xct.toString()
                        + "\n");
            }
            sb.append("------------ " + "dump " + "XCT"
                    + " ------------" + "\n");
        } else {
            sb.append("xct is empty");
        }

        return sb.toString();
    }

    protected String dumpMainPrefixNS()
    {
        // Returns "" when no prefixes are recorded.
        StringBuffer sb = new StringBuffer(200);
        if (!m_mainPrefixNS.isEmpty()) {
            sb.append(" -- " + "dump all NS of " + xsdFileName + " -- "
                    + "\n");
            Iterator it = m_mainPrefixNS.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                Namespace ns = (Namespace) m_mainPrefixNS.get(key);
                sb.append("key is " + key + " and ns is " + ns.toString()
                        + "\n");
            }
            sb.append(" -- " + "dump all NS of " + xsdFileName
                    + " -- " + "\n");
        }

        return sb.toString();
    }

    protected String dumpAllNS()
    {
        StringBuffer sb = new StringBuffer(200);
        sb.append(" -- " + "dump all NS of " + xsdFileName
                + " -- " + "\n");
        sb.append("target ns is " + this.getTargetNS() + "\n");
        Iterator it = m_allNameSpaces.iterator();
        while (it.hasNext()) {
            Namespace ns = (Namespace) it.next();
            sb.append(ns + "\n");
        }
        sb.append(" -- " + "dump all NS of " + xsdFileName + " -- "
                + "\n");

        return sb.toString();
    }

    /**
     * Combines the complex-type and element dumps, with the file name last recorded by getPath in
     * front.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer(200);
        sb.append(xsdFileName + " [ ");
        sb.append("xct is " + dumpGlobalComplexTypes() + ", ");
        sb.append("xe is " + dumpTopLevelXsdElements() + " ]");

        return sb.toString();
    }

    // /////////////////////////////////////////////////////////////////////
    // Tracing //
    // /////////////////////////////////////////////////////////////////////
    static boolean _debug = true;

    public static void debug(Object obj)
    {
    }

    /**
     * Checks whether name is already on the trace stack, that is, whether it is being expanded
     * inside its own expansion.
     */
    public boolean isRecursive(String name)
    {
        return this.m_traceStack.contains(name);
    }

    public void pushTrace(String name)
    {
        this.m_traceStack.push(name);
    }

    /**
     * Popping an empty stack is ignored, so an extra pop does no harm.
     */
    public void popTrace()
    {
        if (!this.m_traceStack.isEmpty()) {
            this.m_traceStack.pop();
        }
    }

    public boolean isDynamicMode()
    {
        return this.m_loadingMode == 1;
    }

    public boolean isStaticMode()
    {
        return this.m_loadingMode == 0;
    }

    public void setLoadingMode(int loadingMode)
    {
        this.m_loadingMode = loadingMode;
    }

    public int getRecursiveLevel()
    {
        return m_maxLevel;
    }

    /**
     * The stored limit is one above the argument; for example, 2 is stored as 3. Because the field
     * is static, the new limit applies to every instance.
     */
    public void setRecursiveLevel(int level)
    {
    	m_maxLevel = level + 1;
    }

    public int getCurrentLevel()
    {
        return m_currentLevel;
    }

    /**
     * Throws while the shared limit is negative, which means setRecursiveLevel has not been called
     * or was given a value below -1.
     */
    public void increaseCurrentLevel() throws SchemaException
    {
        if (this.getRecursiveLevel() >= 0) {
            m_currentLevel++;
        } else {        	 
            throw new SchemaException(SchemaException.RECURSIVE, "Contains cross references!"); 
        }
    }

    /**
     * The counter never drops below zero, whatever the call balance.
     */
    public void decreaseCurrentLevel()
    {
        if (m_currentLevel > 0) {
            m_currentLevel--;
        }
    }

    /**
     * With setRecursiveLevel(2), the limit is 3, so this turns true once the current level reaches
     * 4.
     */
    public boolean isMaxLevel()
    {
        return m_currentLevel > this.getRecursiveLevel();
    }
    
    public void pushGroupTrace(String name)
    {
        this.m_groupTraceStack.push(name);
    }

    public void popGroupTrace()
    {
        if (!this.m_groupTraceStack.isEmpty()) {
            this.m_groupTraceStack.pop();
        }
    }

    public boolean isRecursiveGroup(String name)
    {
    	return this.m_groupTraceStack.contains(name);
    }

    /**
     * The group limit is fixed at 2, so isMaxGroupLevel turns true at level 3.
     */
    public int getMaxGroupRecursiveLevel()
    {
        return 2;
    }

    public int getCurrentGroupLevel()
    {
        return m_currentGroupLevel;
    }

    public void increaseGroupCurrentLevel() throws SchemaException
    {
        // Gated by the element recursion limit, not by getMaxGroupRecursiveLevel.
        if (this.getRecursiveLevel() >= 0) {
            m_currentGroupLevel++;
        } else {        	 
            throw new SchemaException(SchemaException.RECURSIVE, "Contains cross references!"); 
        }
    }

    /**
     * Unlike decreaseCurrentLevel, this has no floor, so unbalanced calls can make the counter
     * negative.
     */
    public void decreaseGroupCurrentLevel()
    {
        m_currentGroupLevel--;
    }

    public boolean isMaxGroupLevel()
    {
        return m_currentGroupLevel > this.getMaxGroupRecursiveLevel();
    }

	public Namespace getTargetNS() {
		return m_targetNS;
	}

	/**
	 * Setting null makes the next makeQualifiedName call for an unprefixed name resolve the
	 * namespace again from m_targetNS_URL.
	 */
	public void setTargetNS(Namespace m_targetNS) {
		this.m_targetNS = m_targetNS;
	}

	public String getXsdPrefix() {
		return m_xsdPrefix;
	}

	public void setXsdPrefix(String m_xsdPrefix) {
		this.m_xsdPrefix = m_xsdPrefix;
	}
}

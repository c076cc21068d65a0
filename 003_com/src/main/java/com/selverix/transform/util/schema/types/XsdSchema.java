/*
 * Holds one parsed XML Schema as maps keyed by names of the form uri#localName, and answers
 * lookups for elements, complex and simple types, element groups, model groups and attribute
 * groups. The static loadSchema factories create an instance and hand it to an XsdSchemaParser
 * created for it; file loads are cached by path in the shared static schemasBySource map. Each
 * lookup first turns a prefixed or bare name into that key, through the namespaces known by prefix
 * or the target namespace. If nothing is found locally, it tries the schemas stored in the static
 * schemasByUri map for that URI. Stacks and counters let callers track recursion while elements
 * are expanded into JDOM trees.
 */
package com.selverix.transform.util.schema.types;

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

import com.selverix.transform.util.schema.SchemaException;

public class XsdSchema {
    /*** XML Schema Parts ***/

    protected String currentFile = null;

    /* Global items */
    protected Map namedElements = new HashMap();
    /**
     * Complex types keyed by getTypeName, as written by createComplexType and parseComplexType;
     * lookups use toQualifiedName, so a stored entry is only found when both give the same key.
     */
    protected Map complexTypes = new HashMap();
    /**
     * Read by getSimpleType under the qualified name; unlike complex types, no imported schema is
     * searched.
     */
    protected Map simpleTypes = new HashMap();

    /* Global apart */
    protected Map elementDecls = new HashMap();
    /**
     * Model groups and attribute groups; their getters try the raw name before the qualified one,
     * so entries stored under either form are found.
     */
    protected Map modelGroups = new HashMap();
    protected Map attributeDecls = new HashMap();

    /**
     * Static, so shared by every instance: schemasByUri maps a namespace URI to a List of
     * XsdSchema searched by the imported-name lookups, schemaCache is created alongside it, and
     * schemasBySource holds file-loaded schemas by the path string given to loadSchema.
     */
    protected static Map schemasByUri = null;
    protected static Map schemaCache = null;
    protected static Map schemasBySource = null;

    /* Reference to target namespace definition by xmlns:, if any */
    protected Namespace targetNamespace = null;
    /**
     * toQualifiedName passes this to findNamespace, which compares it with namespace URIs, when no
     * target namespace is set yet.
     */
    protected String targetPrefix = null;

    /* list of all imported/included namespaces */
    protected List namespaces = new ArrayList();
    /* hash by prefix of the same namespaces */
    protected Map namespacesByPrefix = new HashMap();

    protected String location = null;

    protected Namespace emptyNamespace = Namespace.NO_NAMESPACE;
    /**
     * Set to the path or URL text after a successful file or URL load; stays empty for Reader
     * loads.
     */
    protected String baseUri = "";

    /**
     * Name stacks that callers push and pop around recursive work; a pop on an empty stack is
     * ignored rather than throwing.
     */
    private Stack visitingNames = new Stack();
    private Stack elementStack = new Stack();
    /**
     * currentDepth counts open references and nestingDepth open nestings; loopLevel stays -1 until
     * setLoopLevel stores level+1, and while it is negative both enter calls throw.
     */
    private int currentDepth = 0;
    private int loopLevel = -1;
    private int nestingDepth = 0;

    // loading mode, 0 for eager and 1 for lazy
    private int loadingMode = 0;

    /**
     * Private, so instances come only from loadSchema; creates the shared static maps on first
     * construction and never resets them afterwards.
     */
    private XsdSchema() {
        if (schemasByUri == null) {
            schemasByUri = new HashMap();
        }
        if (schemaCache == null) {
            schemaCache = new HashMap();
        }
    }

    /**
     * On a cache hit the stored schema is returned and prefix is ignored; otherwise a new instance
     * is parsed and kept under this exact path string.
     */
    public static XsdSchema loadSchema(String xsd, Namespace prefix) throws Exception {
        XsdSchema xs = null;

        if (schemasBySource == null) {
            schemasBySource = new HashMap();
        }

        Object obj = schemasBySource.get(xsd);
        if (obj == null) {
            xs = new XsdSchema();

            // Cached before parsing, so any lookup of the same path while parsing is under way
            // returns this same instance instead of starting another parse.
            schemasBySource.put(xsd, xs);

            XsdSchemaParser xsp = XsdSchemaParser.create(xs);
            try {
                xsp.parseFile(xsd, prefix);
            } catch (Exception ex) {
                // Drops the partly filled instance so a later call parses the file again instead
                // of getting a broken cache entry.
                schemasBySource.remove(xsd);
                throw ex;
            }
            // baseUri is only set once parsing succeeded.
            xs.baseUri = xsd;
        } else {
            xs = (XsdSchema) obj;
        }

        return xs;
    }

    /**
     * Each call parses into a fresh instance; schemasBySource is neither read nor written here
     * beyond making sure the map exists.
     */
    public static XsdSchema loadSchema(Reader xsd, Namespace prefix) throws Exception {
        if (schemasBySource == null) {
            schemasBySource = new HashMap();
        }

        XsdSchema xs = new XsdSchema();

        XsdSchemaParser xsp = XsdSchemaParser.create(xs);
        xsp.parseReader(xsd, prefix);

        return xs;
    }

    /**
     * Same as the Reader form, but baseUri is set to the URL text after parsing.
     */
    public static XsdSchema loadSchema(URL xsd, Namespace prefix) throws Exception {
        if (schemasBySource == null) {
            schemasBySource = new HashMap();
        }

        XsdSchema xs = new XsdSchema();

        XsdSchemaParser xsp = XsdSchemaParser.create(xs);
        xsp.parseUrl(xsd, prefix);
        xs.baseUri = xsd.toString();

        return xs;
    }

    /**
     * Returns the first entry whose URI equals tns, or null when none matches, including when tns
     * is null.
     */
    protected Namespace findNamespace(String tns) {
        Namespace ret = null;
        Iterator it = namespaces.iterator();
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
     * The path goes through ReaderFactory.resolvePath before parsing; only the root element is
     * returned.
     */
    protected Element buildDocument(String xsd) throws Exception {
        SAXBuilder builder = createBuilder();
        Document doc = builder.build(com.selverix.transform.util.io.ReaderFactory.resolvePath(xsd));
        return doc.getRootElement();
    }

    protected Element buildDocument(Reader xsd) throws Exception {
        SAXBuilder builder = createBuilder();
        Document doc = builder.build(xsd);
        return doc.getRootElement();
    }

    /**
     * The stream is closed in finally, so it is released even when parsing throws.
     */
    protected Element buildDocument(URL xsd) throws Exception {
        SAXBuilder builder = createBuilder();
        InputStream in = xsd.openStream();
        Document doc;
        try {
            doc = builder.build(in);
        } finally {
            in.close();
        }
        return doc.getRootElement();
    }

    protected SAXBuilder createBuilder() throws Exception {
        // All three buildDocument variants get their builder here, so every source is parsed with
        // the same features.
        SAXBuilder b = new SAXBuilder();
        // keep external entities out of the parsed schema documents
        b.setFeature("http://xml.org/sax/features/external-general-entities", false);
        b.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return b;
    }

    /**
     * Records xsdFn as currentFile, then keeps the resolved path up to and including the last
     * slash: schemas/a/b.xsd gives schemas/a/, and a path with no slash gives an empty string
     * because lastIndexOf returns -1.
     */
    protected String getBasePath(String xsdFn) {
        this.currentFile = xsdFn;

        String aPath = com.selverix.transform.util.io.ReaderFactory.resolvePath(xsdFn);
        int lastSlash = aPath.lastIndexOf("/");
        aPath = aPath.substring(0, lastSlash + 1);

        return aPath;
    }

    /**
     * For po:Item with po bound to urn:x this returns schemasByUri.get("urn:x"). Names already
     * holding #, bare names and unbound prefixes all give null, so callers skip the import search.
     */
    protected List getImportedSchemas(String name) {

        // if there is a # in the qualified namespace
        // then return null.
        int loc = name.indexOf('#');
        if (loc != -1) {
            return null;
        }

        String prefix = getPrefix(name);
        if (prefix == null) {
            return null;
        }

        String uri = getUriByPrefix(prefix);
        if (uri == null) {
            return null;
        }

        return (List) schemasByUri.get(uri);
    }

    /**
     * Checks this schema first, then each imported schema in list order, stopping at the first
     * hit. Imported schemas receive qName, which holds #, so their own toQualifiedName keeps it
     * unchanged and their getImportedSchemas returns null; the search therefore goes one level
     * deep only.
     */
    public XsdComplexType getComplexType(String name) throws SchemaException {
        String qName = toQualifiedName(name);
        XsdComplexType ret = (XsdComplexType) complexTypes.get(qName);
        if (ret == null) {
            List importSchemaList = getImportedSchemas(name);
            if (importSchemaList != null) {
                XsdSchema xs = null;
                for (Iterator it = importSchemaList.iterator();
                     it.hasNext(); ) {
                    xs = (XsdSchema) it.next();
                    if (xs != null) {
                        ret = xs.getComplexType(qName);
                    }
                    if (ret != null) {
                        break;
                    }
                }
            }
        }

        return ret;
    }

    public XsdSimpleType getSimpleType(String name) throws SchemaException {
        String qName = toQualifiedName(name);

        XsdSimpleType ret = (XsdSimpleType) simpleTypes.get(qName);
        return ret;
    }

    /**
     * Same local-then-imported search as getComplexType, over namedElements.
     */
    protected XsdElement getElement(String name) throws SchemaException {
        String qName = toQualifiedName(name);
        XsdElement ret = (XsdElement) namedElements.get(qName);
        if (ret == null) {
            List importSchemaList = getImportedSchemas(name);
            if (importSchemaList != null) {
                XsdSchema xs = null;
                for (Iterator it = importSchemaList.iterator();
                     it.hasNext(); ) {
                    xs = (XsdSchema) it.next();
                    if (xs != null) {
                        ret = xs.getElement(qName);
                    }
                    if (ret != null) {
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Same local-then-imported search as getComplexType, over elementDecls.
     */
    protected XsdGroup getElementDecl(String name)
            throws SchemaException {
        String qName = toQualifiedName(name);
        XsdGroup ret = (XsdGroup) elementDecls.get(qName);
        if (ret == null) {
            List importSchemaList = getImportedSchemas(name);
            if (importSchemaList != null) {
                XsdSchema xs = null;
                for (Iterator it = importSchemaList.iterator();
                     it.hasNext(); ) {
                    xs = (XsdSchema) it.next();
                    if (xs != null) {
                        ret = xs.getElementDecl(qName);
                    }
                    if (ret != null) {
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Returns the existing element, local or imported; otherwise one is made by XsdElement.create
     * from the name alone and registered under its qualified name.
     */
    protected XsdElement getOrCreateElement(String name)
            throws SchemaException {
        XsdElement ret = null;

        ret = getElement(name);
        if (ret == null) {

            ret = XsdElement.create(name, this);
            namedElements.put(ret.getQualifiedName(), ret);
        }

        return ret;
    }

    /**
     * With no element of this name, e is parsed in full and registered; an existing one that is
     * not yet resolved is only filled from e, and a resolved one is returned unchanged. e must
     * carry a name attribute, since a null name makes toQualifiedName throw.
     */
    protected XsdElement parseElement(Element e)
            throws SchemaException {
        XsdElement ret = null;

        String name = e.getAttributeValue("name");

        ret = getElement(name);
        if (ret == null) {

            ret = XsdElement.parseElement(e, this);
            namedElements.put(ret.getQualifiedName(), ret);
        } else if (!ret.resolved) {
            ret.parseAttributes(e, this);
        }
        return ret;
    }

    /**
     * Registers the reference under its type name, replacing any entry with that key.
     */
    public XsdType createComplexType(String name) {

        XsdComplexType ret
                = (XsdComplexType) XsdComplexType.createReference(name, this);
        complexTypes.put(ret.getTypeName(), ret);

        return ret;
    }

    /**
     * Mirrors parseElement: a new type is parsed and stored, and an existing unresolved one gets
     * its definition from e1.
     */
    protected XsdType parseComplexType(Element e1)
            throws SchemaException {
        XsdType ret = null;

        String name = e1.getAttributeValue("name");

        ret = getComplexType(name);
        if (ret == null) {
            ret = XsdComplexType.parse(e1, this);
            complexTypes.put(ret.getTypeName(), ret);
        } else if (!ret.resolved) {
            ((XsdComplexType) ret).parseDefinition(e1, this);
        }
        return ret;
    }

    /**
     * Creates the group from the name and stores it under getGroupName, replacing any entry with
     * that key.
     */
    protected XsdGroup createElementDecl(String name) {

        XsdGroup ret = XsdGroup.create(name, this);
        elementDecls.put(ret.getGroupName(), ret);

        return ret;
    }

    /**
     * Mirrors parseElement, with the group's parsed flag deciding whether e is parsed into an
     * existing group.
     */
    protected XsdGroup parseElementDecl(Element e)
            throws SchemaException {
        XsdGroup ret = null;

        String name = e.getAttributeValue("name");

        ret = getElementDecl(name);
        if (ret == null) {
            ret = XsdGroup.createFromElement(e, this);
            elementDecls.put(ret.getGroupName(), ret);
        } else if (!ret.parsed) {
            ret.parse(e, this);
        }
        return ret;
    }

    protected Namespace getNamespaceByPrefix(String prefix) {

        return (Namespace) namespacesByPrefix.get(prefix);
    }

    /**
     * Null when the prefix is unbound.
     */
    protected String getUriByPrefix(String prefix) {
        String ret = null;

        Namespace ns = getNamespaceByPrefix(prefix);
        if (ns != null) {
            ret = ns.getURI();
        }

        return ret;
    }

    protected String toQualifiedName(String name)
            throws SchemaException {

        if (name == null) {
            throw new SchemaException(SchemaException.ERR_NULL_QNAME,
                    SchemaException.MSG_QNAME_NULL);
        }
        String ret = name;

        // if name is a qualified name then return.
        int loc = name.indexOf('#');
        if (loc == -1) {
            StringBuffer sb = new StringBuffer(50);

            String prefix = getPrefix(name);
            if (prefix != null) {
                String uri = getUriByPrefix(prefix);
                if (uri != null) {
                    sb.append(uri);
                }
                sb.append("#");
                sb.append(stripPrefix(name));
            } else {
                if (this.getTargetNamespace() == null) {
                    // Stores the result, so once a namespace has been found later bare names skip
                    // this search.
                    this.setTargetNamespace(findNamespace(targetPrefix));
                    if (this.getTargetNamespace() == null) {
                        throw new SchemaException(SchemaException.ERR_NAMESPACE_REQUIRED,
                                new StringBuffer().append("require namespace for [")
                                        .append(targetPrefix)
                                        .append("]")
                                        .append(" in xsd:schema").toString());
                    }
                }
                sb.append(this.getTargetNamespace().getURI());
                sb.append("#");
                sb.append(name);
            }
            ret = sb.toString();

        } //else assume that it is a qualified name

        return ret;
    }

    /**
     * Null when the name has no prefix or the prefix is unbound.
     */
    protected String getUriOfName(String name) {
        String prefix = getPrefix(name);
        if (prefix == null) {
            return null;
        } else {
            return getUriByPrefix(prefix);
        }
    }

    /**
     * Drops everything up to the first colon: p:a gives a, and a stays a.
     */
    public static String stripPrefix(String name) {
        int loc = name.indexOf(':');
        if (loc != -1) {
            name = name.substring(loc + 1);
        }

        return name;
    }

    /**
     * Text before the first colon, or null without one: p:a gives p, and :a gives an empty prefix.
     */
    public static String getPrefix(String name) {
        String ret = null;
        int loc = name.indexOf(':');
        if (loc != -1) {
            ret = name.substring(0, loc);
        }

        return ret;
    }

    /**
     * False if either argument is null. Beyond equals, which in JDOM compares URIs only, the
     * prefixes must also match, with null and blank counted as the same empty prefix; two
     * namespaces for one URI with prefixes a and b are therefore different.
     */
    public static boolean sameNamespace(Namespace ns1, Namespace ns2) {

        if (ns1 == null || ns2 == null) {
            return false;
        }

        if (!ns1.equals(ns2)) {
            return false;
        } else {
            // if the prefixes are both empty or null then return true.
            String pre1 = ns1.getPrefix();
            String pre2 = ns2.getPrefix();

            if (
                    (pre1 == null
                            || pre1.trim().length() == 0)
                            && (pre2 == null
                            || pre2.trim().length() == 0)
                    ) {
                return true;
            }

            // if either of the prefixes is null then return false.
            if (pre1 == null || pre2 == null) {
                return false;
            }

            if (pre1.equals(pre2)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * True if any entry is the same namespace per sameNamespace; a null entry never matches.
     */
    public static boolean containsNamespace(List nsList,
                                            Namespace ns2) {
        for (Iterator it = nsList.iterator(); it.hasNext(); ) {
            Namespace ns1 = (Namespace) it.next();

            if (sameNamespace(ns1, ns2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only in this schema's elementDecls under the qualified ref value; a missing ref
     * attribute makes toQualifiedName throw, and an unknown name gives null.
     */
    protected XsdGroup resolveElementRef(Element e)
            throws SchemaException {
        String name = e.getAttributeValue("ref");
        name = this.toQualifiedName(name);

        return (XsdGroup) elementDecls.get(name);
    }

    /**
     * Tries the name as given, then its qualified form, then the imported schemas.
     */
    protected XsdAttribute getModelGroup(String name)
            throws SchemaException {
        String qName = toQualifiedName(name);
        XsdAttribute ret = (XsdAttribute) modelGroups.get(name);
        if (ret == null) {
            ret = (XsdAttribute) modelGroups.get(qName);
            if (ret != null) {
                return ret;
            }
            List importSchemaList = getImportedSchemas(name);
            if (importSchemaList != null) {
                XsdSchema xs = null;
                for (Iterator it = importSchemaList.iterator();
                     it.hasNext(); ) {
                    xs = (XsdSchema) it.next();
                    if (xs != null) {
                        ret = xs.getModelGroup(qName);
                    }
                    if (ret != null) {
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Same three-step search as getModelGroup, over attributeDecls.
     */
    protected AttributeGroup getAttributeDecl(String name)
            throws SchemaException {
        String qName = toQualifiedName(name);
        AttributeGroup ret = (AttributeGroup) attributeDecls.get(name);
        if (ret == null) {
            ret = (AttributeGroup) attributeDecls.get(qName);
            if (ret != null) {
                return ret;
            }

            List importSchemaList = getImportedSchemas(name);
            if (importSchemaList != null) {
                XsdSchema xs = null;
                for (Iterator it = importSchemaList.iterator();
                     it.hasNext(); ) {
                    xs = (XsdSchema) it.next();
                    if (xs != null) {
                        ret = xs.getAttributeDecl(qName);
                    }
                    if (ret != null) {
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Removes in place each entry whose namespace URI is not the XML Schema one; i steps back
     * after a removal so the element shifted into slot i is checked as well. The list must hold
     * only Element objects.
     */
    protected void removeNonSchemaElements(List list) {
        for (int i = 0; i < list.size(); i++) {
            Element el = (Element) (list.get(i));
            if (!"http://www.w3.org/2001/XMLSchema".equals(el.getNamespaceURI())) {
                list.remove(i);
                i--;
            }
        }
    }

    /**
     * Copies all six definition maps from xs; where keys are equal, the entries from xs replace
     * these. Namespaces and counters are not copied.
     */
    protected void mergeFrom(XsdSchema xs) {
        namedElements.putAll(xs.namedElements);
        complexTypes.putAll(xs.complexTypes);
        simpleTypes.putAll(xs.simpleTypes);
        elementDecls.putAll(xs.elementDecls);
        modelGroups.putAll(xs.modelGroups);
        attributeDecls.putAll(xs.attributeDecls);
    }

    /**
     * Empties the six definition maps only; namespaces, the target namespace and the static caches
     * are kept.
     */
    public void clearAll() {
        namedElements.clear();
        complexTypes.clear();
        simpleTypes.clear();
        elementDecls.clear();
        modelGroups.clear();
        attributeDecls.clear();
    }

    public Element getRootElement(String name) throws SchemaException {
        return getRootElement(name, false);
    }

    /**
     * Looks name up directly in namedElements, so it must already be the uri#local key, and
     * imports are not searched. The element writes itself into a temporary root, and exactly one
     * child must result, otherwise ERR_WRONG_STRUCTURE is thrown. That child takes the target
     * namespace if it has none, declares ROOT_NAMESPACE and is detached so it can be returned
     * without the temporary parent.
     */
    public Element getRootElement(String name, boolean supportNS) throws SchemaException {
        Element newRoot = new Element("root");
        XsdElement xe = (XsdElement) namedElements.get(name);
        if (xe == null) {
            throw new SchemaException(SchemaException.ERR_WRONG_ROOT,
                    SchemaException.MSG_WRONG_ROOT);
        }
        xe.addTo(newRoot);
        List children = newRoot.getChildren();
        if (children != null && children.size() == 1) {
            Element ret = (Element) (children.get(0));
            Namespace newNS = Namespace.getNamespace(this.getTargetNamespace().getURI());
            if (ret.getNamespace() == null || ret.getNamespace() == Namespace.NO_NAMESPACE) {
                ret.setNamespace(newNS);
            }
            ret.addNamespaceDeclaration(XsdConstants.ROOT_NAMESPACE);
            ret.detach();
            return ret;
        } else {
            throw new SchemaException(SchemaException.ERR_WRONG_STRUCTURE,
                    SchemaException.MSG_WRONG_STRUCTURE);
        }
    }

    /**
     * Based on the passed in root element, rebuilds all the
     * elements from the schema into the input root element.
     *
     * @param subRoot org.jdom.Element object
     * @throws SchemaException
     * @return org.jdom.Element (the root).
     */
    public Element resolveSubRoot(Element subRoot) throws SchemaException {
        // Unlike getRootElement, this goes through getElement, so the prefix:local or bare name
        // that JDOM's getQualifiedName yields is qualified first and imported schemas are
        // searched.
        String name = subRoot.getQualifiedName();
        XsdElement xe = getElement(name);
        if (xe == null) {
            throw new SchemaException(SchemaException.ERR_WRONG_ROOT,
                    SchemaException.MSG_WRONG_ROOT);
        }
        xe.generateRoot(subRoot);
        return subRoot;
    }

    /**
     * Debug text with one line per key; order follows the HashMap, not the order of definition.
     */
    protected String dumpElements() {
        StringBuffer sb = new StringBuffer(200);
        if (namedElements.isEmpty() == false) {
            sb.append("------------ dump XE ------------\n");
            Iterator it = namedElements.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                XsdElement xe = (XsdElement)
                        namedElements.get(key);
                sb.append(
                        new StringBuffer().append("key is ").append(key)
                                .append(" and xe is ")
                                .append(xe.toString()).append("\n")
                                .toString());
            }
            sb.append("------------ dump XE ------------\n");
        } else {
            sb.append("xe is empty ... ");
        }

        return sb.toString();
    }

    protected String dumpComplexTypes() {
        StringBuffer sb = new StringBuffer(200);
        if (complexTypes.isEmpty() == false) {
            sb.append("------------ dump XCT ------------\n");
            Iterator it = complexTypes.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                XsdComplexType xct = (XsdComplexType)
                        complexTypes.get(key);
                sb.append(
                        new StringBuffer().append("key is ").append(key)
                                .append(" and xct is ")
                                .append(xct.toString()).append("\n")
                                .toString());
            }
            sb.append("------------ dump XCT ------------\n");
        } else {
            sb.append("xct is empty");
        }
        return sb.toString();
    }

    /**
     * Returns an empty string when no prefixes are known.
     */
    protected String dumpPrefixes() {
        StringBuffer sb = new StringBuffer(200);
        if (namespacesByPrefix.isEmpty() == false) {
            sb.append(
                    new StringBuffer().append(" -- dump all NS of ")
                            .append(currentFile).append(" -- \n")
                            .toString());
            Iterator it = namespacesByPrefix.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                Namespace ns = (Namespace) namespacesByPrefix.get(key);
                sb.append(
                        new StringBuffer().append("key is ").append(key)
                                .append(" and ns is ")
                                .append(ns.toString()).append("\n")
                                .toString());
            }
            sb.append(
                    new StringBuffer().append(" -- dump all NS of ")
                            .append(currentFile).append(" -- \n")
                            .toString());
        }

        return sb.toString();
    }

    protected String dumpNamespaceInfo() {
        StringBuffer sb = new StringBuffer(200);
        sb.append(new StringBuffer().append(" -- dump all NS of ")
                .append(currentFile).append(" -- \n").toString());
        sb.append(new StringBuffer().append("target ns is ")
                .append(getTargetNamespace()).append("\n").toString());
        Iterator it = namespaces.iterator();
        while (it.hasNext()) {
            Namespace ns = (Namespace) it.next();
            sb.append(new StringBuffer().append(ns).append("\n").toString());
        }
        sb.append(new StringBuffer().append(" -- dump all NS of ")
                .append(currentFile).append(" -- \n").toString());

        return sb.toString();
    }

    /**
     * Joins the complex-type and element dumps, labelled with currentFile.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(200);
        sb.append(new StringBuffer().append(currentFile)
                .append(" [ ").toString());
        sb.append(new StringBuffer().append("xct is ")
                .append(dumpComplexTypes()).append(", ").toString());
        sb.append(new StringBuffer().append("xe is ")
                .append(dumpElements()).append(" ]").toString());
        return sb.toString();
    }

    public static void printDebug(Object obj) {
        System.out.println(new StringBuffer()
                .append("XsdSchema: ").append(obj).toString());
    }

    /**
     * Checks the whole stack, not just the top, so any open visit of the name counts.
     */
    public boolean isVisiting(String name) {
        return visitingNames.contains(name);
    }

    public void pushVisiting(String name) {
        visitingNames.push(name);
    }

    public void popVisiting() {
        if (!visitingNames.isEmpty()) visitingNames.pop();
    }

    public boolean isLazyLoading() {
        return (this.loadingMode == 1);
    }

    public boolean isEagerLoading() {
        return (this.loadingMode == 0);
    }

    /**
     * Any value other than 0 or 1 makes both isLazyLoading and isEagerLoading false.
     */
    public void setLoadingMode(int loadingMode) {
        this.loadingMode = loadingMode;
    }

    /**
     * Return the loop level. This value is used to determine the level of
     * nesting that will be used to detect cyclical structures.
     *
     * @return how many levels to expand
     */
    public int getLoopLevel() {
        return loopLevel;
    }

    /**
     * Sets the loop level for this schema. This is the number
     * of times to fully expand nested or recursive schemas.
     *
     * @param level how many levels to expand (0-n)
     */
    public void setLoopLevel(int level) {
        // Stores level+1: setLoopLevel(0) gives loopLevel 1, so isCyclic turns true at
        // currentDepth 2, and setLoopLevel(-2) leaves -1, which keeps the enter calls throwing.
        loopLevel = (level + 1);
    }

    public int getCurrentDepth() {
        return currentDepth;
    }

    /**
     * Throws ERR_CROSS_REFERENCE while loopLevel is negative; each successful call should be
     * paired with exitReference so the depth stays accurate.
     */
    public void enterReference() throws SchemaException {
        if (this.getLoopLevel() >= 0) {
            currentDepth++;
        } else {
            throw new SchemaException(SchemaException.ERR_CROSS_REFERENCE,
                    SchemaException.MSG_CROSS_REFERENCE);
        }
    }

    /**
     * Stops at zero, so extra calls leave the depth unchanged.
     */
    public void exitReference() {
        if (currentDepth > 0) {
            currentDepth--;
        }
    }

    /**
     * With setLoopLevel(2), loopLevel is 3 and this reports cyclic from the fourth open reference
     * on.
     */
    public boolean isCyclic() {
        return (currentDepth > getLoopLevel());
    }

    public void pushElement(String name) {
        elementStack.push(name);
    }

    public void popElement() {
        if (!elementStack.isEmpty()) elementStack.pop();
    }

    public boolean isOnElementStack(String name) {
        return elementStack.contains(name);
    }

    public int getNestingLimit() {
        return 2;
    }

    public int getNestingDepth() {
        return nestingDepth;
    }

    /**
     * Same loopLevel check as enterReference; the count feeds isNestingExceeded.
     */
    public void enterNesting() throws SchemaException {
        if (this.getLoopLevel() >= 0) {
            nestingDepth++;
        } else {
            throw new SchemaException(SchemaException.ERR_CROSS_REFERENCE,
                    SchemaException.MSG_CROSS_REFERENCE);
        }
    }

    public void exitNesting() {
        nestingDepth--;
    }

    /**
     * True once nestingDepth reaches 3, one more than the fixed limit of 2.
     */
    public boolean isNestingExceeded() {
        return (nestingDepth > this.getNestingLimit());
    }

    public Namespace getTargetNamespace() {
        return targetNamespace;
    }

    public void setTargetNamespace(Namespace targetNamespace) {
        this.targetNamespace = targetNamespace;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

}

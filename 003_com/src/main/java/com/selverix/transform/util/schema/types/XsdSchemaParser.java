/*
 * Reads XSD documents into one XsdSchema. parseFile resolves the base path, registers namespaces,
 * and follows includes and imports before parsing the top-level components. parseReader and
 * parseUrl do only the namespace and component steps. Includes and namespace-less imports are
 * parsed back into the same schema, while imports with a namespace URI are loaded as separate
 * schemas listed under that URI. The namespace field persists between calls, so nested parses
 * started with null keep the namespace given at the start.
 */
package com.selverix.transform.util.schema.types;

import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

import com.selverix.transform.util.io.ReaderFactory;
import com.selverix.transform.util.schema.SchemaException;

public class XsdSchemaParser
{

    protected String basePath = null;

    protected XsdSchema schema = null;

    /**
     * Set only when a non-null namespace is passed; registerNamespaces then makes it the schema's
     * target namespace.
     */
    protected Namespace namespace = null;

    private XsdSchemaParser()
    {
    }

    /**
     * Create a parser from a schema.
     */
    public static XsdSchemaParser create(XsdSchema schema) throws Exception
    {

        // Every parse call on the returned parser writes into this schema.
        XsdSchemaParser xsp = new XsdSchemaParser();
        xsp.schema = schema;

        return xsp;

    }

    /**
     * Parses a schema file given by its path, including and importing
     * the schemas it refers to.
     */

    public void parseFile(String fileName, Namespace ns) throws Exception
    {

        if (ns != null)
        {
            namespace = ns;
        }

        // includeSchemas and importSchemas prefix this normalized base to relative schemaLocation
        // values.
        String resolvedBase = schema.getBasePath(fileName);
        resolvedBase = normalizePath(resolvedBase);

        // build the root element and add all namespaces.
        Element inputRoot = schema.buildDocument(fileName);
        // Namespace registration comes first because it sets the target namespace that component
        // parsing uses. Includes and imports come next, so their components are already in the
        // schema when this document's components are parsed.
        registerNamespaces(inputRoot);

        includeSchemas(inputRoot, resolvedBase);
        importSchemas(inputRoot, resolvedBase, namespace);
        parseComponents(inputRoot);

    }

    public void parseReader(Reader reader, Namespace ns) throws Exception
    {

        if (ns != null)
        {
            namespace = ns;
        }

        // No base path is known here, so this document's include and import elements are not
        // followed.
        Element inputRoot = schema.buildDocument(reader);
        registerNamespaces(inputRoot);
        parseComponents(inputRoot);
    }

    public void parseUrl(URL url, Namespace ns) throws Exception
    {

        if (ns != null)
        {
            namespace = ns;
        }

        Element inputRoot = schema.buildDocument(url);
        registerNamespaces(inputRoot);
        parseComponents(inputRoot);

    }

    protected void registerNamespaces(Element inputRoot) throws Exception
    {

        if (namespace != null)
        {
            // Added without the duplicate check applied to the namespaces below.
            schema.namespaces.add(namespace);
            schema.setTargetNamespace(namespace);
        }

        List addNSList = inputRoot.getAdditionalNamespaces();
        Iterator it = addNSList.iterator();

        while (it.hasNext())
        {
            Namespace ns = (Namespace) it.next();
            if (!XsdSchema.containsNamespace(schema.namespaces, ns))
            {
                schema.namespaces.add(ns);
            }
        }

        Namespace defaultNS = inputRoot.getNamespace();
        if (!XsdSchema.containsNamespace(schema.namespaces, defaultNS))
        {
            schema.namespaces.add(defaultNS);
        }

        // emptyNamespace is the root's default xmlns declaration, or NO_NAMESPACE if there is
        // none.
        schema.emptyNamespace = findDefaultNamespace(inputRoot);

        // build the quick search for prefix to namespace
        it = schema.namespaces.iterator();
        while (it.hasNext())
        {
            Namespace ns = (Namespace) it.next();
            String pre = ns.getPrefix();
            // Any namespace with a prefix, including an empty one, enters the map. A later
            // namespace with the same prefix replaces an earlier one.
            if (pre != null)
            {
                schema.namespacesByPrefix.put(pre, ns);
            }

            // The prefix bound to the XSD namespace, such as xsd or xs, is passed to setLocation.
            if (ns.equals(XsdUtil.XSD_NAMESPACE))
            {
                schema.setLocation(ns.getPrefix());
            }
        }

        // Read only when no target namespace is set yet. targetPrefix receives the raw attribute
        // value, and an absent attribute gives NO_NAMESPACE.
        if (schema.getTargetNamespace() == null)
        {
            String targetStr = inputRoot.getAttributeValue("targetNamespace");
            schema.targetPrefix = targetStr;
            if (targetStr != null)
            {
                schema.setTargetNamespace(schema.findNamespace(targetStr));
            } else
            {
                schema.setTargetNamespace(Namespace.NO_NAMESPACE);
            }
        }
    }

    /**
     * Returns the additional namespace of the root that has an empty prefix,
     * or NO_NAMESPACE if there is none.
     */
    private Namespace findDefaultNamespace(Element inputRoot)
    {
        Iterator it = inputRoot.getAdditionalNamespaces().iterator();
        while (it.hasNext())
        {
            Namespace namespace = (Namespace) it.next();
            if ("".equals(namespace.getPrefix()))
            {
                return namespace;
            }
        }
        return Namespace.NO_NAMESPACE;
    }

    /**
     * Load all the included schemas
     *
     */
    protected void includeSchemas(Element inputRoot, String base) throws Exception
    {
        List top = inputRoot.getChildren("include", XsdUtil.XSD_NAMESPACE);
        if (!(top.size() > 0) || base == null)
        {
            return;
        }

        Iterator it = top.iterator();
        while (it.hasNext())
        {
            Element e = (Element) it.next();
            String schemaLocation = e.getAttributeValue("schemaLocation");
            try
            {
                // The include is cached under base plus location, so schemas/ and common.xsd give
                // schemas/common.xsd. It is then read again from the plain location and parsed
                // into this same schema. Any failure, including one from the cache read, falls
                // back to parseFile on the based path, which also follows that file's own includes
                // and imports.
                XsdSchema.schemaCache.put(base + schemaLocation, //cache it
                        ReaderFactory.createReader(schemaLocation));
                parseReader(
                        ReaderFactory.createReader(schemaLocation), //file case
                        null);
            } catch (Exception ex)
            {
                parseFile(base + schemaLocation, null); // try absolute path
            }

        }

    }

    /**
     * Load all the imported schemas
     *
     */

    protected void importSchemas(Element inputRoot, String base, Namespace ns) throws Exception
    {
        List top = inputRoot.getChildren("import", XsdUtil.XSD_NAMESPACE);
        if (!(top.size() > 0) || base == null)
        {
            return;
        }

        Iterator it = top.iterator();
        while (it.hasNext())
        {
            Element e = (Element) it.next();
            String namespaceUri = e.getAttributeValue("namespace");
            String schemaLocation = e.getAttributeValue("schemaLocation");

            // A non-empty namespace URI yields a separate schema; an empty or missing one is
            // parsed into this schema like an include.
            if (!(namespaceUri == null || namespaceUri.trim().length() == 0))
            {
                XsdSchema imported = null;
                XsdSchema xsdSchema = schema;

                ArrayList importSchemaList = (ArrayList) xsdSchema.schemasByUri.get(namespaceUri);

                // Each URI is loaded once: an existing list in schemasByUri skips the import.
                if (importSchemaList == null)
                {
                    try
                    {
                        // The namespace comes from the prefix map and is null if the URI was never
                        // declared with a prefix. The parameter ns is overwritten here.
                        ns = findNamespaceByUri(namespaceUri);
                        // The plain location is tried first, and base plus location on any
                        // exception; a failure in that second attempt propagates.
                        imported =
                                XsdSchema.loadSchema(ReaderFactory.createReader(schemaLocation), //file case
                                        ns);
                    } catch (Exception ex)
                    {
                        imported =
                                XsdSchema.loadSchema(ReaderFactory.createReader(base + schemaLocation), // try a absolute path
                                        ns);
                    }

                    importSchemaList = new ArrayList();
                    importSchemaList.add(imported);
                    xsdSchema = schema;
                    xsdSchema.schemasByUri.put(namespaceUri, importSchemaList);
                }
            } else
            {
                try
                {
                    parseReader(
                            ReaderFactory.createReader(schemaLocation), //file case
                            null);
                } catch (Exception ex)
                {
                    parseReader(
                            ReaderFactory.createReader(base + schemaLocation), // try a absolute path
                            null);
                }

            }
        }

    }

    /**
     * Load all the components in the schema file.
     *
     */
    protected void parseComponents(Element inputRoot) throws Exception
    {

        // Simple types.
        List top = inputRoot.getChildren("simpleType", XsdUtil.XSD_NAMESPACE);
        // Order matters. Simple types come first, then attributes, attribute groups, complex
        // types, groups and elements, so each later kind can find earlier ones already registered.
        Iterator itSimple = top.iterator();
        while (itSimple.hasNext())
        {
            Element e1 = (Element) itSimple.next();
            String name = e1.getAttributeValue("name");
            XsdType xst = XsdSimpleType.parse(e1, schema);
            // Keyed by qualified name, so a second definition with the same name replaces the
            // first.
            schema.simpleTypes.put(xst.getQualifiedName(), xst);
        }

        // TOP LEVEL Attribute 
        top = inputRoot.getChildren("attribute", XsdUtil.XSD_NAMESPACE);
        Iterator itAttr = top.iterator();
        while (itAttr.hasNext())
        {
            Element e1 = (Element) itAttr.next();
            XsdAttribute xa = XsdAttribute.parseAttribute(e1, schema);
            // Top-level attributes go into modelGroups, where XsdAttribute.parseAttribute looks up
            // refs through getModelGroup.
            schema.modelGroups.put(xa.getQualifiedName(), xa);
        }

        // attribute group 
        top = inputRoot.getChildren("attributeGroup", XsdUtil.XSD_NAMESPACE);
        Iterator itGroup = top.iterator();
        while (itGroup.hasNext())
        {
            Element e1 = (Element) itGroup.next();
            AttributeGroup xag = AttributeGroup.parse(e1, schema);
            schema.attributeDecls.put(xag.getQualifiedName(), xag);
        }

        // complex types. defs are done later to see if any reference was added. So one can
        // reference to a complexType that is not yet defined.
        top = inputRoot.getChildren("complexType", XsdUtil.XSD_NAMESPACE);

        Iterator itComplex = top.iterator();
        while (itComplex.hasNext())
        {
            Element e1 = (Element) itComplex.next();
            String name = e1.getAttributeValue("name");

            // getComplexType is called with the plain name attribute. An existing object gets the
            // definition filled in place, so anything already holding it sees the parsed content.
            XsdComplexType xct = schema.getComplexType(name);
            if (xct == null)
            {
                schema.parseComplexType(e1); // for defs
            } else
            {
                xct.parseDefinition(e1, schema); // for def
            }
        }

        // Element groups.
        top = inputRoot.getChildren("group", XsdUtil.XSD_NAMESPACE);
        Iterator itGroupDef = top.iterator();
        while (itGroupDef.hasNext())
        {
            Element e1 = (Element) itGroupDef.next();
            String name = e1.getAttributeValue("name");

            schema.parseElementDecl(e1);
        }

        // Element declarations.
        top = inputRoot.getChildren("element", XsdUtil.XSD_NAMESPACE);
        Iterator itElem = top.iterator();
        while (itElem.hasNext())
        {
            Element e1 = (Element) itElem.next();
            schema.parseElement(e1);

        }

    }

    protected Namespace findNamespaceByUri(String namespaceUri) throws SchemaException
    {

        // An empty URI or a missing prefix map raises SchemaException code 22.
        if (namespaceUri == null | namespaceUri.length() == 0)
        {
            throw new SchemaException(22, "schema is null");
        }
        if (schema.namespacesByPrefix == null)
        {
            throw new SchemaException(22, "schema is null");
        }

        // A linear scan of the prefix map returns the first namespace whose URI matches, in the
        // map's iteration order, or null when none matches.
        Iterator it = schema.namespacesByPrefix.keySet().iterator();
        while (it.hasNext())
        {
            Object pre = it.next();
            Namespace ns = (Namespace) schema.namespacesByPrefix.get(pre);
            if (ns.getURI().equals(namespaceUri))
            {
                return ns;
            }
        }

        return null;
    }

    public static void log(Object obj)
    {
        System.out.println("XsdSchemaParser: " + obj);
    }

    //----------------------- util methods ---------------------

    public static String replaceAll(String source, String token, String replace)
    {
        // Any null argument yields an empty string rather than an exception.
        if (source == null | token == null | replace == null)
        {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        int tokenLength = token.length();
        int position = source.indexOf(token);

        // Replaces non-overlapping matches from left to right and never rescans inserted text; an
        // empty token leaves source unchanged. Example: a/./b/./c with /./ replaced by / emits a
        // and /, then b and /, then appends c, giving a/b/c.
        while (tokenLength > 0 && position >= 0)
        {
            String temp = source.substring(0, position);
            sb.append(temp);
            sb.append(replace);
            source = source.substring(position + tokenLength, source.length());
            position = source.indexOf(token);
        }

        sb.append(source);

        return sb.toString();

    }

    /**
     * Normalize a relative path. For example: root/abc/../include.xsd => root/include.xsd
     *
     */
    public static String normalizePath(String path)
    {

        if (path == null)
        {
            return "";
        }

        if ((path.toLowerCase()).indexOf("http://") >= 0)
        {
            return path;
        }

        // Collapses /./ segments first, so a/./b.xsd becomes a/b.xsd.
        path = replaceAll(path, "/./", "/");

        String returnPath = path;
        String seperator = "/";

        int dotPosition = path.indexOf("..");
        boolean rootPath = true;
        boolean changed = false;

        // Trace of root/abc/../include.xsd: the first .. is at index 9, so returnPath becomes
        // root/abc/ and path becomes /../include.xsd. The next pass drops /.. and cuts returnPath
        // back to root, then the tail /include.xsd is appended, giving root/include.xsd. A path
        // starting with .., or whose leading part starts with / or ., is returned with only the
        // /./ collapse.
        while (dotPosition > 0)
        {
            String temp = path.substring(0, dotPosition);
            if (rootPath)
            {
                path = path.substring(dotPosition - 1);
                dotPosition = path.indexOf("..");
                if (!temp.startsWith(seperator) & !temp.startsWith("."))
                {
                    changed = true;
                    returnPath = temp;
                    rootPath = false;
                } else
                {
                    break;
                }
            } else
            {
                path = path.substring(dotPosition + 2);
                dotPosition = path.indexOf("..");
                // Each further .. removes the trailing character and then cuts at the last
                // separator. So a/b/c/../../d.xsd goes from a/b/c/ to a/b to a, and ends as
                // a/d.xsd.
                returnPath = returnPath.substring(0, returnPath.length() - 1);
                int position = returnPath.lastIndexOf(seperator);
                if (position >= 0)
                {
                    returnPath = returnPath.substring(0, position);
                } else
                {
                    // With no separator left the loop stops, and whatever remains of path is still
                    // appended.
                    break;
                }
            }
        }

        if (changed)
        {
            returnPath = returnPath + path;
        }

        return returnPath;
    }
}

/*
 * Reads an XSD document into an XsdSchema. parseSchema from a path first records namespaces and
 * the target namespace, then parses included and imported files. Last, it registers the top-level
 * simple types, attributes, attribute groups, complex types, groups and elements. Included files
 * and imports without a namespace are parsed recursively into the same schema, while each
 * namespaced import gets its own XsdSchema, kept in a static map keyed by namespace URI. The
 * Reader and URL variants skip includes and imports.
 */
package com.selverix.transform.util.schema.xsd;

import com.selverix.transform.util.schema.SchemaException;
import com.selverix.transform.util.xml.ParserHelper;

import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

public class XsdSchemaParser
{

    private XsdSchemaParser()
    {
        xsdFileName = null;
        m_schema = null;
        m_importPrefix = null;
    }

    public static XsdSchemaParser getInstance(XsdSchema schema)
        throws Exception
    {
        XsdSchemaParser xsp = new XsdSchemaParser();
        xsp.m_schema = schema;
        return xsp;
    }

    /**
     * A non-null prefix is kept in m_importPrefix and stays set for later calls on this parser,
     * including the nested calls for includes, which pass null. Includes and imports are handled
     * before this file's own declarations, so their global definitions are registered first.
     */
    public void parseSchema(String xsd, Namespace prefix)
        throws Exception
    {
        if(prefix != null)
        {
            debug((new StringBuilder()).append(" ###   ").append(xsd).append(prefix).toString());
            m_importPrefix = prefix;
        }
        String aPath = m_schema.getPath(xsd);
        aPath = shrinkPath(aPath);
        Element inputRoot = m_schema.getRootElement(xsd);
        handleNamespace(inputRoot);
        handleIncludeXsd(inputRoot, aPath);
        handleImportXsd(inputRoot, aPath, m_importPrefix);
        parseSingleSchema(inputRoot);
    }

    public void parseSchema(Reader xsd, Namespace prefix)
        throws Exception
    {
        if(prefix != null)
            m_importPrefix = prefix;
        Element inputRoot = m_schema.getRootElement(xsd);
        handleNamespace(inputRoot);
        parseSingleSchema(inputRoot);
    }

    public void parseSchema(URL xsd, Namespace prefix)
        throws Exception
    {
        if(prefix != null)
            m_importPrefix = prefix;
        Element inputRoot = m_schema.getRootElement(xsd);
        handleNamespace(inputRoot);
        parseSingleSchema(inputRoot);
    }

    /**
     * An import prefix, when present, is added and made the target namespace, so the
     * targetNamespace attribute is read only when no target was set before. Each other declared
     * namespace and the root's own namespace are added when containNS does not find them in the
     * list. The prefix map is then refilled from the whole list, and the namespace equal to the
     * XSD namespace gives the schema's XSD prefix.
     */
    protected void handleNamespace(Element inputRoot)
        throws Exception
    {
        if(m_importPrefix != null)
        {
            m_schema.m_allNameSpaces.add(m_importPrefix);
            m_schema.setTargetNS(m_importPrefix);
        }
        List addNSList = inputRoot.getAdditionalNamespaces();
        for(Iterator it = addNSList.iterator(); it.hasNext();)
        {
            Namespace ns = (Namespace)it.next();
            if(!XsdSchema.containNS(m_schema.m_allNameSpaces, ns))
                m_schema.m_allNameSpaces.add(ns);
        }

        Namespace defaultNS = inputRoot.getNamespace();
        if(!XsdSchema.containNS(m_schema.m_allNameSpaces, defaultNS))
        {
            m_schema.m_allNameSpaces.add(defaultNS);
        }
        m_schema.m_defaultNS = getDefaultXMLNamespace(inputRoot);
        for(Iterator it = m_schema.m_allNameSpaces.iterator(); it.hasNext();)
        {
            Namespace ns = (Namespace)it.next();
            String pre = ns.getPrefix();
            if(pre != null)
                m_schema.m_mainPrefixNS.put(pre, ns);
            if(ns.equals(W3CSchema.XSD_NS))
                m_schema.setXsdPrefix(ns.getPrefix());
        }

        if(m_schema.getTargetNS() == null)
        {
            String targetStr = inputRoot.getAttributeValue("targetNamespace");
            m_schema.m_targetNS_URL = targetStr;
            if(targetStr != null)
                m_schema.setTargetNS(m_schema.findNameSpace(targetStr));
            else
                m_schema.setTargetNS(Namespace.NO_NAMESPACE);
        }
        debug((new StringBuilder()).append("target ns is ").append(m_schema.getTargetNS()).toString());
    }

    /**
     * Returns the first extra namespace declared with an empty prefix, or NO_NAMESPACE when there
     * is none.
     */
    private Namespace getDefaultXMLNamespace(Element inputRoot)
    {
        Iterator it = inputRoot.getAdditionalNamespaces().iterator();
        do
        {
            if(!it.hasNext())
                break;
            Namespace namespace = (Namespace)it.next();
            if("".equals(namespace.getPrefix()))
                return namespace;
        } while(true);
        return Namespace.NO_NAMESPACE;
    }

    /**
     * Each location is parsed at most once per key: the static m_includeSchemas map is keyed by
     * aPath plus the location, and a key already present is skipped. The location is tried first
     * as given and, if that throws, relative to aPath, so aPath "schemas/" and "common.xsd" give
     * "schemas/common.xsd".
     */
    protected void handleIncludeXsd(Element inputRoot, String aPath)
        throws Exception
    {
        List top = inputRoot.getChildren("include", W3CSchema.XSD_NS);
        if(top.size() > 0 && aPath != null)
        {
            for(Iterator it = top.iterator(); it.hasNext();)
            {
                Element e = (Element)it.next();
                String slocation = e.getAttributeValue("schemaLocation");
                if(XsdSchema.m_includeSchemas.put((new StringBuilder()).append(aPath).append(slocation).toString(), ParserHelper.getSystemID(slocation)) != null)
                    continue;
                try
                {
                    parseSchema(ParserHelper.getSystemID(slocation), null);
                }
                catch(Exception ex)
                {
                    parseSchema((new StringBuilder()).append(aPath).append(slocation).toString(), null);
                }
            }

        }
    }

    protected void handleImportXsd(Element inputRoot, String aPath, Namespace prefix)
        throws Exception
    {
        List top = inputRoot.getChildren("import", W3CSchema.XSD_NS);
        if(top.size() > 0 && aPath != null)
        {
            for(Iterator it = top.iterator(); it.hasNext();)
            {
                Element e = (Element)it.next();
                String sns = e.getAttributeValue("namespace");
                String slocation = e.getAttributeValue("schemaLocation");
                // An import without a namespace is treated like an include and parsed into this
                // schema, trying the location as given and then relative to aPath.
                if(sns == null || sns.trim().length() == 0)
                {
                    try
                    {
                        parseSchema(ParserHelper.getSystemID(slocation), null);
                    }
                    catch(Exception ex)
                    {
                        parseSchema(ParserHelper.getSystemID((new StringBuilder()).append(aPath).append(slocation).toString()), null);
                    }
                    continue;
                }
                XsdSchema xs = null;
                XsdSchema schema = m_schema;
                // Only the first import of a namespace creates a schema, and later imports of the
                // same URI are skipped. The new schema's prefix comes from the current prefix map
                // by URI, and the new XsdSchema is stored in a one-entry list under that URI.
                ArrayList importSchemaList = (ArrayList)XsdSchema.m_importSchemas.get(sns);
                if(importSchemaList == null)
                {
                    try
                    {
                        prefix = getImportPrefix(sns);
                        xs = XsdSchema.getInstance(ParserHelper.getSystemID(slocation), prefix);
                    }
                    catch(Exception ex)
                    {
                        xs = XsdSchema.getInstance(ParserHelper.getSystemID((new StringBuilder()).append(aPath).append(slocation).toString()), prefix);
                    }
                    importSchemaList = new ArrayList();
                    importSchemaList.add(xs);
                    XsdSchema currentSchema = m_schema;
                    XsdSchema.m_importSchemas.put(sns, importSchemaList);
                }
            }

        }
    }

    /**
     * Registration order is fixed: simple types, attributes and attribute groups come before
     * complex types, groups and elements. Simple types go into this schema's map, keyed by
     * qualified name, while attributes and attribute groups go into static maps shared by all
     * schemas.
     */
    protected void parseSingleSchema(Element inputRoot)
        throws Exception
    {
        List top = inputRoot.getChildren("simpleType", W3CSchema.XSD_NS);
        for(Iterator it = top.iterator(); it.hasNext();)
        {
            Element e = (Element)it.next();
            e.getAttributeValue("name");
            XsdType xst = XsdSimpleType.getInstance(e, m_schema);
            m_schema.m_globalSimpleTypes.put(xst.getQualifiedName(), xst);
        }

        top = inputRoot.getChildren("attribute", W3CSchema.XSD_NS);
        for(Iterator it = top.iterator(); it.hasNext();)
        {
            Element e = (Element)it.next();
            XsdAttribute xa = XsdAttribute.getInstance(e, m_schema);
            XsdSchema.m_globalXsdAttributes.put(xa.getQName(), xa);
        }

        top = inputRoot.getChildren("attributeGroup", W3CSchema.XSD_NS);
        for(Iterator it = top.iterator(); it.hasNext();)
        {
            Element e = (Element)it.next();
            XsdAttributeGroup xag = XsdAttributeGroup.getInstance(e, m_schema);
            XsdSchema.m_globalXsdAttributeGroups.put(xag.getQName(), xag);
        }

        top = inputRoot.getChildren("complexType", W3CSchema.XSD_NS);
        for(Iterator it = top.iterator(); it.hasNext();)
        {
            Element e = (Element)it.next();
            e.getAttributeValue("name");
            m_schema.makeXsdComplexType(e);
        }

        top = inputRoot.getChildren("group", W3CSchema.XSD_NS);
        for(Iterator it = top.iterator(); it.hasNext();)
        {
            Element e = (Element)it.next();
            e.getAttributeValue("name");
            m_schema.makeXsdGroup(e);
        }

        top = inputRoot.getChildren("element", W3CSchema.XSD_NS);
        for(Iterator it = top.iterator(); it.hasNext();)
        {
            Element e = (Element)it.next();
            m_schema.makeXsdElement(e);
        }

    }

    /**
     * Returns the mapped namespace whose URI equals sns, or null if no prefix is bound to it. An
     * empty URI or a missing prefix map raises NULLSCHEMA.
     */
    protected Namespace getImportPrefix(String sns)
        throws SchemaException
    {
        if(sns == null | sns.length() == 0)
            throw new SchemaException(SchemaException.NULLSCHEMA, "schema is null");
        if(m_schema.m_mainPrefixNS == null)
            throw new SchemaException(SchemaException.NULLSCHEMA, "schema is null");
        for(Iterator it = m_schema.m_mainPrefixNS.keySet().iterator(); it.hasNext();)
        {
            Object pre = it.next();
            Namespace ns = (Namespace)m_schema.m_mainPrefixNS.get(pre);
            if(ns.getURI().equals(sns))
                return ns;
        }

        return null;
    }

    public static void debug(Object obj)
    {
    }

    /**
     * Replaces every occurrence of token from left to right, so ("a..b..c", "..", "/") gives
     * "a/b/c". An empty token leaves the source unchanged, and any null argument gives "".
     */
    public static String repalceStringAll(String source, String token, String replace)
    {
        if(source == null | token == null | replace == null)
            return "";
        StringBuffer sb = new StringBuffer();
        int position = 0;
        String temp = null;
        int tokenLength = token.length();
        for(position = source.indexOf(token); tokenLength > 0 && position >= 0; position = source.indexOf(token))
        {
            temp = source.substring(0, position);
            sb.append(temp);
            sb.append(replace);
            source = source.substring(position + tokenLength, source.length());
        }

        sb.append(source);
        return sb.toString();
    }

    // Resolves ".." segments of a local path; paths containing "http://" are returned unchanged.
    public static String shrinkPath(String path)
    {
        if(path == null)
            return "";
        if(path.toLowerCase().indexOf("http://") >= 0)
            return path;
        path = repalceStringAll(path, "/./", "/");
        String returnPath = path;
        String seperator = "/";
        int dotPosition = path.indexOf("..");
        boolean rootPath = true;
        boolean changed = false;
        // After "/./" is collapsed, the first ".." splits off a leading part such as "a/b/", and
        // each ".." then removes the last directory from it, so "a/b/../c.xsd" gives "a/c.xsd". If
        // the part before the first ".." starts with "/" or ".", or the path starts with "..", the
        // loop stops and the path is returned unresolved.
        while(dotPosition > 0)
        {
            String temp = path.substring(0, dotPosition);
            if(rootPath)
            {
                path = path.substring(dotPosition - 1);
                dotPosition = path.indexOf("..");
                if(!(temp.startsWith(seperator) | temp.startsWith(".")))
                {
                    changed = true;
                    returnPath = temp;
                    rootPath = false;
                    continue;
                }
            } else
            {
                path = path.substring(dotPosition + 2);
                dotPosition = path.indexOf("..");
                // Drops the trailing "/" first so lastIndexOf finds the separator before the last
                // directory, turning "a/b/" into "a". If no separator is left, the loop stops.
                returnPath = returnPath.substring(0, returnPath.length() - 1);
                int position = returnPath.lastIndexOf(seperator);
                if(position >= 0)
                {
                    returnPath = returnPath.substring(0, position);
                    continue;
                }
            }
            break;
        }
        if(changed)
            returnPath = (new StringBuilder()).append(returnPath).append(path).toString();
        return returnPath;
    }

    protected String xsdFileName;
    protected XsdSchema m_schema;
    /**
     * Namespace of the schema being imported; when set, handleNamespace makes it the target
     * namespace.
     */
    protected Namespace m_importPrefix;
}

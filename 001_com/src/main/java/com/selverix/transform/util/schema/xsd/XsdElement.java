/*
 * Models one XSD element declaration or reference and turns it into a JDOM template element. The
 * getInstance factories build an element from a prefixed name or a schema node, resolving its
 * namespace and type through the owning XsdSchema and DataTypeFactory. getStructure writes a child
 * element, named without prefix, into a caller's element and hands complex types to
 * XsdComplexType. Across nested calls it uses the schema's shared trace and level counters to stop
 * expanding recursive types. getSubStructure expands a root's complex content directly, and
 * getStructureDynamicLoading is a variant without recursion tracking.
 */
package com.selverix.transform.util.schema.xsd;

import com.selverix.transform.util.schema.SchemaException;
import com.selverix.transform.util.schema.xsd.datatype.DataTypeFactory;

import java.util.Iterator;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

public class XsdElement
{

    /**
     * Builds an element with no type from a possibly prefixed name: "po:order" takes the namespace
     * bound to "po" in the schema, while an unprefixed name takes the target namespace.
     */
    public static XsdElement getInstance(String name, XsdSchema schema)
    {
        String nameOnly = XsdSchema.getNameOnly(name);
        String prefix = XsdSchema.getPrefixOnly(name);
        Namespace ns = null;
        if(prefix == null)
            ns = schema.getTargetNS();
        else
            ns = schema.getNsFromPrefix(prefix);
        XsdElement ele = new XsdElement(nameOnly, ns);
        ele.m_schema = schema;
        return ele;
    }

    /**
     * A ref attribute is resolved by the schema's makeXsdElement, and init is not called here;
     * otherwise the declaration is named, placed in the target namespace and initialised. A type
     * attribute or an inline simpleType on this node then sets the type of the returned element,
     * replacing any type it had. Returns null for a null node or schema.
     */
    public static XsdElement getInstance(Element el, XsdSchema schema)
        throws SchemaException
    {
        if(el == null || schema == null)
            return null;
        XsdElement ret = null;
        Attribute refElement = el.getAttribute("ref");
        Attribute typeName = el.getAttribute("type");
        if(refElement != null)
        {
            String refName = refElement.getValue();
            ret = schema.makeXsdElement(refName);
        } else
        {
            String name = el.getAttributeValue("name");
            ret = new XsdElement(name, schema.getTargetNS());
            ret.init(el, schema);
        }
        if(typeName != null)
        {
            ret.m_type = DataTypeFactory.getTypeByName(typeName.getValue(), schema);
        } else
        {
            Element element = el.getChild("simpleType", W3CSchema.XSD_NS);
            if(element != null)
                ret.m_type = XsdSimpleType.getInstance(element, schema);
        }
        return ret;
    }

    private XsdElement(String name, Namespace ns)
    {
        m_name = null;
        m_id = null;
        m_ns = null;
        m_type = null;
        m_isDone = false;
        m_isChild = false;
        m_schema = null;
        m_name = name;
        m_ns = ns;
    }

    private XsdElement(String name, Namespace ns, XsdType type)
    {
        m_name = null;
        m_id = null;
        m_ns = null;
        m_type = null;
        m_isDone = false;
        m_isChild = false;
        m_schema = null;
        m_name = name;
        m_ns = ns;
        m_type = type;
    }

    /**
     * Chooses the type in fixed priority: a type attribute, then an inline complexType named after
     * this element's qualified name, then an inline simpleType. With none of these, m_type stays
     * null and getStructure later looks the type up by name. m_isDone is set only once this
     * finishes.
     */
    protected void init(Element el, XsdSchema schema)
        throws SchemaException
    {
        Attribute refType = el.getAttribute("type");
        Element complexType = el.getChild("complexType", W3CSchema.XSD_NS);
        Element simpleType = el.getChild("simpleType", W3CSchema.XSD_NS);
        m_id = el.getAttributeValue("id");
        m_schema = schema;
        if(refType != null)
        {
            String typeName = refType.getValue();
            m_type = DataTypeFactory.getTypeByName(typeName, schema);
        } else
        if(complexType != null)
            m_type = XsdComplexType.getInstance(complexType, schema, getQualifiedName());
        else
        if(simpleType != null)
            m_type = XsdSimpleType.getInstance(simpleType, schema);
        m_isDone = true;
    }

    public String getName()
    {
        return m_name.trim();
    }

    public String getID()
    {
        return m_id;
    }

    /**
     * Returns "uri#name" with the name trimmed, so namespace "urn:a" and name " order " give
     * "urn:a#order". Without a namespace URI the result is "#order", and a name already holding
     * "#" after its first character is returned as is.
     */
    public String getQualifiedName()
    {
        if(m_name.trim().indexOf("#") > 0)
            return m_name.trim();
        if(m_ns != null && m_ns.getURI() != null)
            return (new StringBuilder()).append(m_ns.getURI().trim()).append("#").append(m_name.trim()).toString();
        else
            return (new StringBuilder()).append("#").append(m_name.trim()).toString();
    }

    /**
     * Reached only after isRecursive matched. It raises the schema's level before checking the
     * limit, so at the maximum it returns an empty element, and the caller's decreaseCurrentLevel
     * balances the raise. Below the limit it expands the global complex type registered under
     * m_type's qualified name, so it relies on m_type being set.
     */
    private Element doRecursive()
        throws SchemaException
    {
        String typeName = m_type.getQualifiedName();
        m_schema.increaseCurrentLevel();
        Element recursiveElement = new Element(checkName(m_name));
        if(m_schema.isMaxLevel())
        {
            return recursiveElement;
        }
        XsdComplexType theType = null;
        XsdSchema schema = m_schema;
        theType = (XsdComplexType)XsdSchema.m_globalComplexTypes.get(typeName);
        if(theType != null)
            theType.getStructure(recursiveElement);
        return recursiveElement;
    }

    /**
     * Unlike getStructure, this does not track recursion or the trace. Any non-schema failure in
     * the substructure is reported as code 4.
     */
    public void getStructureDynamicLoading(Element el)
        throws SchemaException
    {
        Element me = new Element(checkName(m_name));
        if(m_type instanceof XsdComplexType)
            try
            {
                XsdComplexType complexType = (XsdComplexType)m_type;
                complexType.getStructureDynamicLoading(me);
                if(complexType.getContentType() != "simpleContent")
                    W3CSchema.addMoreElementTag(me);
            }
            catch(Exception e)
            {
                if(e instanceof SchemaException)
                    throw (SchemaException)e;
                throw new SchemaException(4, "Invalid substructure element !");
            }
        else
            processOtherTypes(me);
        el.addContent(me);
        me.setNamespace(m_ns);
    }

    /**
     * Adds content only for a simple type that has a base type: a datatype attribute "xsd:" plus
     * the base name. If the type has enumerations, it also adds an Enum element with one EnumValue
     * per value, each carrying this element's name and the value as defaultValue. Any other type
     * leaves the element empty.
     */
    private void processOtherTypes(Element me)
        throws SchemaException
    {
        if(m_type instanceof XsdSimpleType)
        {
            XsdSimpleType simpleType = (XsdSimpleType)m_type;
            if(simpleType.baseType != null)
            {
                Attribute attr = new Attribute("datatype", (new StringBuilder()).append("xsd:").append(simpleType.baseType.getName()).toString(), W3CSchema.getTemplateNS());
                me.setAttribute(attr);
                if(simpleType.getEnuerations().size() > 0)
                {
                    Element enuElement = new Element("Enum", W3CSchema.getTemplateNS());
                    Iterator itr = simpleType.getEnuerations().iterator();
                    do
                    {
                        if(!itr.hasNext())
                            break;
                        String enuValue = (String)itr.next();
                        Element enuValueElement = new Element("EnumValue", W3CSchema.getTemplateNS());
                        enuValueElement.setAttribute("name", getName(), W3CSchema.getTemplateNS());
                        enuValueElement.setAttribute("defaultValue", enuValue, W3CSchema.getTemplateNS());
                        enuElement.addContent(enuValueElement);
                    } while(true);
                    me.addContent(enuElement);
                }
            }
        }
    }

    public void getStructure(Element el)
        throws SchemaException
    {
        String qNameType = null;
        Element me;
        // With no type yet, as for a ref, the type is borrowed from the schema's element
        // registered under this element's qualified name. If no type is found that way, the
        // element's own qualified name stands in as the type name.
        if(m_type == null)
        {
            qNameType = getQualifiedName();
            XsdElement refEle = m_schema.findXsdElement(qNameType);
            if(refEle != null)
            {
                m_type = refEle.m_type;
                if(m_type != null)
                    qNameType = m_type.getQualifiedName();
            }
        } else
        {
            qNameType = m_type.getQualifiedName();
        }
        // A type already on the schema's trace means expansion is inside itself; this branch
        // pushes nothing and lowers the level that doRecursive raised.
        if(qNameType != null && m_schema.isRecursive(qNameType))
        {
            me = doRecursive();
            el.addContent(me);
            m_schema.decreaseCurrentLevel();
        } else
        {
            // Each push is matched by popTrace after the child is attached, so the trace holds
            // only the types on the current nesting path.
            m_schema.pushTrace(qNameType);
            me = new Element(checkName(m_name));
            if(m_type instanceof XsdComplexType)
                try
                {
                    XsdComplexType complexType = (XsdComplexType)m_type;
                    complexType.getStructure(me);
                }
                catch(Exception e)
                {
                    if(e instanceof SchemaException)
                        throw (SchemaException)e;
                    // Non-schema failures are printed and rethrown as SchemaException code 4;
                    // SchemaExceptions pass through unchanged.
                    e.printStackTrace();
                    throw new SchemaException(4, "Invalid substructure element !");
                }
            else
            if(m_type instanceof XsdBuildInType)
            {
                // A built-in type is written both as text and as a template-namespace datatype
                // attribute, so a type named "string" yields "xsd:string".
                me.setText((new StringBuilder()).append("xsd:").append(m_type.getName()).toString());
                Attribute attr = new Attribute("datatype", (new StringBuilder()).append("xsd:").append(m_type.getName()).toString(), W3CSchema.getTemplateNS());
                me.setAttribute(attr);
            } else
            {
                processOtherTypes(me);
            }
            el.addContent(me);
            m_schema.popTrace();
        }
        me.setNamespace(m_ns);
    }

    /**
     * Expands the complex type's content straight into the given element, with no wrapper element
     * and no trace or level bookkeeping. Any other type, including none, is rejected as
     * WRONG_ROOT.
     */
    public void getSubStructure(Element me)
        throws SchemaException
    {
        String qNameType = null;
        if(m_type == null)
            qNameType = getQualifiedName();
        else
            qNameType = m_type.getQualifiedName();
        if(m_type instanceof XsdComplexType)
        {
            try
            {
                XsdComplexType complexType = (XsdComplexType)m_type;
                complexType.getStructure(me);
            }
            catch(Exception e)
            {
                if(e instanceof SchemaException)
                    throw (SchemaException)e;
                throw new SchemaException(4, "Invalid substructure element !");
            }
            return;
        } else
        {
            throw new SchemaException(SchemaException.WRONG_ROOT, "wrong root");
        }
    }

    /**
     * Drops everything up to the first colon and trims, so "xs:order " becomes "order"; a name
     * without a colon is only trimmed.
     */
    public static String checkName(String name)
    {
        int ind = name.indexOf(':');
        if(ind != -1)
            return name.substring(ind + 1).trim();
        else
            return name.trim();
    }

    public static void debug(Object obj)
    {
    }

    public String dumpMe()
    {
        return (new StringBuilder()).append("\n ---------------- \nName = ").append(getName()).append("\n").append("Type = ").append(m_type).append("\n").append("Qname = ").append(getQualifiedName()).append("\n").append("Namespace = ").append(m_ns).append("\n--------------\n").toString();
    }

    public String toString()
    {
        return m_name;
    }

    public static void main(String args[])
    {
    }

    protected String m_name;
    protected String m_id;
    protected Namespace m_ns;
    protected XsdType m_type;
    protected boolean m_isDone;
    protected boolean m_isChild;
    /**
     * Schema whose trace and level counters getStructure and doRecursive update, and through which
     * types and referenced elements are looked up.
     */
    protected XsdSchema m_schema;
    static boolean _debug = true;

}

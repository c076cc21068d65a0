/*
 * Models an XSD model group, either a named definition or a reference to one, and expands its
 * sequence, choice or all content into a template element. getStructure guards against recursion
 * with the schema's group trace and group level, which are kept apart from the element counters.
 */
package com.selverix.transform.util.schema.xsd;

import com.selverix.transform.util.schema.SchemaException;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

public class XsdGroup extends XsdContainer
{

    public static XsdGroup getInstance(String name, XsdSchema schema)
    {
        String nameOnly = XsdSchema.getNameOnly(name);
        String prefix = XsdSchema.getPrefixOnly(name);
        Namespace ns = null;
        if(prefix == null)
            ns = schema.getTargetNS();
        else
            ns = schema.getNsFromPrefix(prefix);
        return new XsdGroup(nameOnly, ns);
    }

    /**
     * A ref is looked up among the registered groups and, if absent, created by makeXsdGroup under
     * the referenced name. Otherwise the node is a definition placed in the target namespace and
     * initialised.
     */
    public static XsdGroup getInstance(Element el, XsdSchema schema)
        throws SchemaException
    {
        XsdGroup ret = null;
        Attribute refElement = el.getAttribute("ref");
        if(refElement != null)
        {
            String refName = refElement.getValue();
            ret = schema.findXsdGroup(refName);
            if(ret == null)
                ret = schema.makeXsdGroup(refName);
        } else
        {
            ret = new XsdGroup(el, schema);
        }
        return ret;
    }

    private XsdGroup(String name, Namespace ns)
    {
        this.name = null;
        content = null;
        this.ns = null;
        isDone = false;
        m_schema = null;
        this.name = name;
        this.ns = ns;
    }

    private XsdGroup(Element el, XsdSchema schema)
        throws SchemaException
    {
        name = null;
        content = null;
        ns = null;
        isDone = false;
        m_schema = null;
        ns = schema.getTargetNS();
        init(el, schema);
    }

    /**
     * Only the first matching child is used, checked in the order sequence, choice, all; with none
     * of them, content stays null.
     */
    protected void init(Element el, XsdSchema schema)
        throws SchemaException
    {
        name = el.getAttributeValue("name");
        m_schema = schema;
        Element seq = el.getChild("sequence", W3CSchema.XSD_NS);
        Element choice = el.getChild("choice", W3CSchema.XSD_NS);
        Element all = el.getChild("all", W3CSchema.XSD_NS);
        if(seq != null)
            content = XsdSequence.getInstance(seq, schema);
        else
        if(choice != null)
            content = XsdChoice.getInstance(choice, schema);
        else
        if(all != null)
            content = XsdAll.getInstance(all, schema);
        isDone = true;
    }

    public void getStructure(Element el)
        throws SchemaException
    {
        // A group already on the trace is expanded through doRecursive, and its level increase is
        // undone here afterwards. Otherwise the name is pushed for the length of the expansion and
        // popped after, and a null content only produces a debug message.
        if(m_schema.isRecursiveGroup(name))
        {
            doRecursive(el);
            m_schema.decreaseGroupCurrentLevel();
        } else
        {
            m_schema.pushGroupTrace(name);
            if(content == null)
                W3CSchema.debug((new StringBuilder()).append("group ").append(name).append(" get null content.").toString());
            else
                content.getStructure(el);
            m_schema.popGroupTrace();
        }
    }

    public String getName()
    {
        return name;
    }

    /**
     * Returns "uri#name", or "#name" when no namespace is set; unlike XsdElement, the name is not
     * trimmed.
     */
    public String getQName()
    {
        return ns == null ? (new StringBuilder()).append("#").append(name).toString() : (new StringBuilder()).append(ns.getURI()).append("#").append(name).toString();
    }

    public static void debug(Object obj)
    {
        System.out.println((new StringBuilder()).append(">>XsdGroup: ").append(obj).toString());
    }

    public static void main(String args[])
    {
    }

    /**
     * Raises the group level before testing the maximum, so at the limit nothing is added; below
     * it the content is expanded again.
     */
    private void doRecursive(Element el)
        throws SchemaException
    {
        m_schema.increaseGroupCurrentLevel();
        if(m_schema.isMaxGroupLevel())
            return;
        else
            content.getStructure(el);
    }

    protected String name;
    protected XsdContainer content;
    protected Namespace ns;
    protected boolean isDone;
    protected XsdSchema m_schema;
}

/*
 * Represents a named XSD model group whose content is a single sequence, choice or all particle.
 * createFromElement resolves a ref through the schema's element declarations or parses a local
 * definition. validate expands that content into an output element. The schema's element stack,
 * keyed by group name, catches a group that reaches itself again, and its nesting counter bounds
 * how many extra times the content is expanded.
 */
package com.selverix.transform.util.schema.types;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

import com.selverix.transform.util.schema.SchemaException;

/** Represents a model group.
  *
  */
public class XsdGroup extends ModelGroupList
{
    protected String name = null;
    protected ModelGroupList content = null;
    protected Namespace namespace = null;
    protected boolean parsed = false;
    /**
     * Assigned by parse. validate and generateContent need it, so a group made by create must be
     * parsed before validation.
     */
    protected XsdSchema schema2 = null;

    public static XsdGroup create(String qName, XsdSchema schema)
    {
        String nameOnly = XsdSchema.stripPrefix(qName);
        String prefix = XsdSchema.getPrefix(qName);
        Namespace namespace = null;

        if (prefix == null)
        {
            namespace = schema.getTargetNamespace();
        } else
        {
            namespace = schema.getNamespaceByPrefix(prefix);
        }

        XsdGroup ret = new XsdGroup(nameOnly, namespace);
        return ret;

    }

    public static XsdGroup createFromElement(Element el, XsdSchema schema) throws SchemaException
    {

        XsdGroup ret = null;
        Attribute refElement = el.getAttribute("ref");
        if (refElement != null)
        {
            // A ref is looked up in the schema's element declarations and created there on a miss,
            // without parsing anything here.
            String refName = refElement.getValue();
            ret = schema.getElementDecl(refName);
            if (ret == null)
            { //not found, create a new one
                ret = schema.createElementDecl(refName);
            }
        } else
        {
            ret = new XsdGroup(el, schema);
        }

        return ret;
    }

    private XsdGroup(String name, Namespace namespace)
    {
        this.name = name;
        this.namespace = namespace;
    }

    private XsdGroup(Element el, XsdSchema schema) throws SchemaException
    {
        namespace = schema.getTargetNamespace();
        parse(el, schema);
    }

    protected void parse(Element el, XsdSchema schema) throws SchemaException
    {
        name = el.getAttributeValue("name");
        schema2 = schema;

        // get sequence content 
        Element seq = el.getChild("sequence", XsdUtil.XSD_NAMESPACE);

        // get choice 
        Element choice = el.getChild("choice", XsdUtil.XSD_NAMESPACE);

        // get all
        Element all = el.getChild("all", XsdUtil.XSD_NAMESPACE);
        // Only the first matching particle is used, checked in the order sequence, choice, all.
        // parsed becomes true even when none is found, which leaves content null.
        if (seq != null)
        {
            this.content = XsdSequence.parse(seq, schema);
        } else if (choice != null)
        {
            this.content = XsdBuilder.create(choice, schema);
        } else if (all != null)
        {
            this.content = XsdAll.parse(all, schema);
        }
        parsed = true;
    }

    /** Add a validated model group to an element.
     * @param el the element to add to.
     */
    public void validate(Element el) throws SchemaException
    {
        // A group already on the stack is expanded again through generateContent. The exitNesting
        // here balances the enterNesting made there, including when the nesting limit stops it
        // early.
        if (schema2.isOnElementStack(name))
        {
            generateContent(el);
            schema2.exitNesting();
            return;
        }
        // Pushed before the content is expanded so that nested references to this group are seen
        // as recursive.
        schema2.pushElement(name);
        if (content == null)
        {
            XsdUtil.log((Object) ("group " + name + " get null content."));

        } else
        {
            content.validate(el);
        }
        schema2.popElement();
    }

    public String getName()
    {
        return this.name;
    }

    public String getQualifiedName()
    {
        return namespace != null ? namespace.getURI() + "#" + name : "#" + name;
    }

    public static void log(Object obj)
    {
        System.out.println(">>XsdGroup: " + obj);
    }

    public static void main(String[] args)
    {

    }

    private void generateContent(Element el) throws SchemaException
    {

        schema2.enterNesting();
        if (schema2.isNestingExceeded())
        {
            return;
        }
        content.validate(el);
    }
}

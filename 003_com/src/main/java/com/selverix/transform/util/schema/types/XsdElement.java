/*
 * Models an XSD element declaration and turns it into a skeleton output tree. parseElement either
 * resolves a ref through the schema or builds a local declaration whose type parseAttributes
 * reads. addTo creates a child element and expands it according to its type. Complex types
 * validate their content into it, built-in types add a datatype attribute, and simple types add a
 * datatype attribute and Enum content. A visiting stack on the schema, pushed and popped around
 * each expansion, detects a type that contains itself; buildRecursiveElement then emits a copy
 * bounded by the schema's reference counter.
 */
package com.selverix.transform.util.schema.types;

import java.util.Iterator;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

import com.selverix.transform.debug.Template;
import com.selverix.transform.util.d.a.xsd.DatatypeFactory;
import com.selverix.transform.util.schema.SchemaException;

/**
 * The element declaration postulates the existence of an element with
 * a given name and type.
 *
 */
public class XsdElement
{

    protected String name = null;

    protected String elementId = null;

    protected Namespace namespace = null;

    protected XsdType type = null;

    protected boolean resolved = false;

    protected boolean generated = false;

    /**
     * Assigned in parseAttributes. addTo and buildRecursiveElement dereference it, so they need an
     * element that has gone through that method.
     */
    protected XsdSchema schema = null;
    
    /**
     * Splits a possibly prefixed name: tns:order becomes the local name order in the namespace
     * bound to tns. An unprefixed name takes the schema's target namespace.
     */
    public static XsdElement create(String name, XsdSchema schema)
	{
		String nameOnly = XsdSchema.stripPrefix(name);
		String prefix = XsdSchema.getPrefix(name);
		Namespace ns = null;

		if (prefix == null)
		{
			ns = schema.getTargetNamespace();
		}
		else
		{
			ns = schema.getNamespaceByPrefix(prefix);
		}

		XsdElement ret = new XsdElement(nameOnly, ns);
		return ret;

	}

	public static XsdElement parseElement(Element el, XsdSchema schema)
		throws SchemaException
	{
		if (el == null || schema == null)
		{
			return null;
		}

		XsdElement ret = null;

		Attribute refElement = el.getAttribute("ref");
		// A ref is resolved through the schema's getOrCreateElement rather than parsed here, so
		// type and id are read only for local declarations.
		if (refElement != null)
		{
			String refName = refElement.getValue();
			ret = schema.getOrCreateElement(refName);
		}
		else
		{
			String name = el.getAttributeValue("name");
			ret = new XsdElement(name, schema.getTargetNamespace());
			ret.parseAttributes(el, schema);
		}

		return ret;
	}

    private XsdElement(String name, Namespace namespace)
    {
        this.name = name;
        this.namespace = namespace;
    }
    
    private XsdElement(String name, Namespace namespace, XsdType type)
    {
        this.name = name;
        this.namespace = namespace;
        this.type = type;
    }

  

    /** Parse the id and the type of an element declaration. */
    protected void parseAttributes(Element el, XsdSchema schema)
            throws SchemaException
    {

		Attribute refType = el.getAttribute("type");        
        
		Element complexType = el.getChild("complexType", XsdUtil.XSD_NAMESPACE);
		Element simpleType = el.getChild("simpleType", XsdUtil.XSD_NAMESPACE);
		this.elementId = el.getAttributeValue("id");
		
			this.schema = schema;
        
        // A type attribute wins over inline definitions, and an inline complexType wins over an
        // inline simpleType. With none of these, type stays null.
        if (refType != null)
        { 
        	String typeName = refType.getValue();        	
			type = DatatypeFactory.getDatatype(typeName, schema);
        	
        }else{
        
       		if (complexType != null)
        	{
            	type = XsdComplexType.parse(complexType, schema);
        	}
        	else if (simpleType != null)
        	{
            	type = XsdSimpleType.parse(simpleType, schema);
        	}
        }

        resolved = true;
    }
   
    public String getName()
    {
        return name.trim();
    }
    
    public String getElementId()
    {
        return elementId;
    }

    /**
     * Namespace#name or #name.
     */
    public String getQualifiedName()
    {
        if (namespace == null || namespace.getURI() == null)
        {
            return "#" + name.trim();
        }
        return namespace.getURI().trim() + "#" + name.trim();
    }
    
    public String getKey()
    {
    	String ret = getQualifiedName();
    	
    	// The type name is appended with no separator: urn:a#order plus urn:a#OrderType gives
    	// urn:a#orderurn:a#OrderType.
    	if (type != null)
    	{
    		ret += type.getQualifiedName();
    	}
    	
    	return ret;
    }
    
    
    private Element buildRecursiveElement() throws SchemaException
    {
    	String typeName = type.getQualifiedName();
    	// Called by addTo when the type is already being expanded. addTo makes the matching
    	// exitReference after this returns, including after the early cyclic return.
    	schema.enterReference();
    	    	
		Element recursiveElement = new Element(getLocalName(name));
		
		// Once the schema reports a cycle, the element is returned empty, which ends the
		// expansion.
		if (schema.isCyclic())
		{
			return recursiveElement;
		}

		XsdComplexType theType = null;
		// Expands one more level through the complexTypes map, keyed by the type's qualified name.
		// A name not in the map leaves the element empty.
		theType = (XsdComplexType)schema.complexTypes.get(typeName);

		if (theType != null)
		{
			theType.validate(recursiveElement);
		}
		
		return recursiveElement;    	
    }

    public void generateElement(Element el) throws SchemaException
    {
        Element me = new Element(getLocalName(name));
        // Unlike addTo, this keeps no visiting stack. Any exception other than SchemaException is
        // rethrown as SchemaException code 4.
        if (type instanceof XsdComplexType)
        {
          try
          {
		        XsdComplexType complexType = (XsdComplexType)type;
		          complexType.validateContent(me);
		          
		          if(complexType.getContentKind() != "simpleContent") {
		                XsdUtil.validateChildren(me);
		          }
            
		} catch (Exception e)
		{
		  	 if (e instanceof SchemaException)
			         throw (SchemaException)e;
		  	 throw new SchemaException(4, "Invalid substructure element !");
		}
		
        }
        else
        { // simple type
		        addEnumContent(me);
        }
        el.addContent(me);
        me.setNamespace(namespace);
    }

	private void addEnumContent(Element me)
	{
		if (type instanceof XsdSimpleType)
		{
			XsdSimpleType simpleType = (XsdSimpleType) type;
			// Nothing is added unless the simple type has a base type. Only in that case are
			// enumerations emitted, as an Enum child of me holding one EnumValue per value.
			if (simpleType.baseType != null)
			{
				Attribute attr = new Attribute("datatype","xsd:"+simpleType.baseType.getName(),XsdUtil.DATATYPE_NAMESPACE);
				me.setAttribute(attr);
				
				if (simpleType.getEnumerations().size() > 0)
				{
					Element enuElement = new org.jdom.Element("Enum",Template.TRANSFORM_NAMESPACE);
					Iterator itr = simpleType.getEnumerations().iterator();
		
					while (itr.hasNext())
					{
						String enuValue = (String) itr.next();
						org.jdom.Element enuValueElement = new org.jdom.Element("EnumValue",Template.TRANSFORM_NAMESPACE);
						enuValueElement.setAttribute("name",getName(), Template.TRANSFORM_NAMESPACE);
						enuValueElement.setAttribute("defaultValue", enuValue, Template.TRANSFORM_NAMESPACE);
						enuElement.addContent(enuValueElement);
					}
					me.addContent(enuElement);
				}
			}
		}
	}

    public void addTo(Element el) throws SchemaException
    {
    	
		String qNameType;
		if( type ==  null)
			qNameType = getQualifiedName();
		else
			qNameType = type.getQualifiedName();
		
		Element me;
		
		// The recursion check is skipped for any name containing null. Example: ItemType contains
		// an item element of type ItemType. The outer addTo pushes ItemType's qualified name, and
		// the nested call finds it visiting and builds a recursive element instead of expanding
		// again.
		if (qNameType.indexOf("null") == -1  && schema.isVisiting(qNameType))
		{
			me = buildRecursiveElement();
			el.addContent(me);
			schema.exitReference();

		}else{
        	// Popped in finally so the visiting stack stays balanced when validate throws.
        	schema.pushVisiting(qNameType);
        	try
        	{
 		
	        me =
    	        new Element(getLocalName(name));
        	        
        	        
	        if (type instanceof XsdComplexType)
    	    {
        		try
	        	{
        			((XsdComplexType) type).validate(me);
        		}catch(Exception e)
        		{
        			if (e instanceof SchemaException)
	        			throw (SchemaException)e;
        			throw new SchemaException(4, "Invalid substructure element !");
        		}
        	}
        	else if(type instanceof XsdBuiltinType)
        	{
        		Attribute attr = new Attribute("datatype","xsd:"+type.getName(),XsdUtil.DATATYPE_NAMESPACE);
				me.setAttribute(attr);
        	}
        	else
        	{
        			addEnumContent(me);
        		}
	        
    	    el.addContent(me);
        	
        	}
        	finally
        	{
        		schema.popVisiting();
        	}
       }
        
        // This applies to both branches, including the recursive element, and runs after the
        // element is attached to el.
        me.setNamespace(namespace);
    }

	public void generateRoot(Element me) throws SchemaException
	{
		String qNameType;

		if ( type ==  null)
			qNameType = getQualifiedName();
		else
			qNameType = type.getQualifiedName();
			
		// Only a complex type can be the root. It fills the caller's element directly instead of
		// creating a child; any other type raises SchemaException code 5.
		if (type instanceof XsdComplexType)
		{
			try
			{
				((XsdComplexType) type).validate(me);
			}
			catch (Exception e)
			{
				if (e instanceof SchemaException)
				{
					throw (SchemaException) e;
				}
				throw new SchemaException(4, "Invalid substructure element !");
			}
		}
		else
		{
			throw new SchemaException(5, "wrong root");
		}
	}


    /**
     * Drops everything up to the first colon and trims: tns:order becomes order, and a name
     * without a colon is only trimmed.
     */
    public static String getLocalName(String name)
    {
        int ind = name.indexOf(':');
        if (ind != -1)
        {
            return name.substring(ind + 1).trim();
        }
        return (name.trim());

    }

  

    /** Display only the element. */
    public String toDebugString()
    {
        return "\n ---------------- \n" + "Name = " + getName() + "\n"
                + "Type = " + type + "\n" + "Qname = " + getQualifiedName()
                + "\n" + "Namespace = " + namespace + "\n--------------\n";
    }

    public String toString()
    {
        return name;
    }

    public static void main(String[] arg)
    {

    }

}

/*
 * Reads a source definition from a JDOM element into a map from upper-cased attribute names to
 * VariableExpression values. It can write that map back out as XML, or hand it to StructureUtil to
 * build the input structure. The element-based constructors call parseElement, which requires
 * format and id, records each Attribute child, and derives the connector name and query from the
 * DBConnector, query and table attributes. It also keeps a qualifying child element as the input
 * structure. The Configure constructor then replaces the connector entry with the DbConnection it
 * resolves, and buildElement caches its result until dirty is set.
 */
package com.selverix.transform.debug;

import com.selverix.transform.LicenseException;
import com.selverix.transform.util.CommonUtil;
import com.selverix.transform.util.SourceFormat;
import com.selverix.transform.util.StructureUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class SourceInput implements Serializable, Cloneable {
    protected String id;
    protected String format;
    protected String connectorName;
    /**
     * Set from a query attribute, or built as select * from the table value; when both appear,
     * whichever comes later in the element wins.
     */
    protected VariableExpression queryBinding;
    protected boolean dirty = false;
    protected Element cachedElement = null;
    /**
     * Keys are upper-cased attribute names, except INPUT_STRUCTURE, which is stored as given.
     * Values are VariableExpression objects, a DbConnection under DBCONNECTOR after a successful
     * connector lookup, or the input structure Element.
     */
    protected Map attributes;
    /**
     * Result of the last StructureUtil parse, which buildElement reuses until dirty is set.
     */
    protected Element cachedXml;
    /**
     * Variable values shared with every VariableExpression this object creates; the String
     * constructor leaves this null.
     */
    protected Map variables;

    public SourceInput(Element sourceElement, Map variables,
                       Configure config)
        throws TransformException {
        attributes = new HashMap();
        this.variables = variables;
        parseElement(sourceElement);
		// A failed lookup is only logged, so the object is still built and the DBCONNECTOR entry
		// keeps the VariableExpression that parseElement put there.
		try {
	        if (connectorName != null) {
	        	DbConnection dbConnector = config.getConnector(connectorName);
	            // The key comes out as DBCONNECTOR, the same key parseElement used for the
	            // DBConnector attribute, so the resolved connection replaces that expression.
	            attributes.put(TransformConstants.elementTypeNames[TransformConstants.dbConnectorType].toUpperCase(), dbConnector);
	        }
		}
		catch (Exception e) {
			logSource("Connector lookup failed for " + connectorName + ": " + e);
		}
    }

    public SourceInput(Element sourceElement, Map variables)
        throws TransformException {
        attributes = new HashMap();
        this.variables = variables;
        parseElement(sourceElement);
    }

    public SourceInput(String format) {
        attributes = new HashMap();
        this.format = format;

    }

    private void parseElement(Element element)
        throws TransformException {
       format =
           CommonUtil.getAttributeValue(
               element,
               TransformConstants.formatKey,
               Template.getActiveNamespace());
       // A missing or empty format fails with code 200-0003 naming the attribute; a present one is
       // upper-cased, so csv is kept as CSV.
       if (format==null || format.length()==0) {
           throw new TransformException("ERROR","200-0003",new String[] {"format"});
       }
       else
       	   format = format.toUpperCase();
       attributes.put(TransformConstants.formatKey.toUpperCase(), new VariableExpression(format, variables));
       // Unlike format, id keeps its case, and it may be a ${name} reference that getId resolves
       // later.
       id =
           CommonUtil.getAttributeValue(
               element,
               TransformConstants.idKey,
               Template.getActiveNamespace());
       if (id==null || id.length()==0) {
    	   throw new TransformException("ERROR","200-0003",new String[] {"id"});
       }
       attributes.put(TransformConstants.idKey.toUpperCase(), new VariableExpression(id, variables));
       List attrList =
           element.getChildren(
               TransformConstants.attributeTag,
               Template.getActiveNamespace());
       Iterator it = attrList.iterator();
       Element attrElement;
       while (it.hasNext()) {
           attrElement = (Element) it.next();
           String attrName =
               CommonUtil.getAttributeValue(
                   attrElement,
                   TransformConstants.nameKey,
                   Template.getActiveNamespace());
           String attrValue =
               CommonUtil.getAttributeValue(
                   attrElement,
                   TransformConstants.valueKey,
                   Template.getActiveNamespace());

           // Attribute children without a value attribute are skipped entirely. Names are compared
           // case-sensitively against DBConnector, query and table before being upper-cased for
           // the map key.
           if (attrValue != null) {
        	   VariableExpression variable = new VariableExpression(attrValue, variables);
        	   attributes.put(attrName.toUpperCase(), variable);
               if (TransformConstants
                   .elementTypeNames[TransformConstants.dbConnectorType]
                   .equals(attrName))
                   connectorName =
                       CommonUtil.getAttributeValue(
                           attrElement,
                           TransformConstants.valueKey,
                           Template.getActiveNamespace());
               else if (TransformConstants.queryName.equals(attrName)) {
                   queryBinding = variable;
               } else if (TransformConstants.tableName.equals(attrName)) {
                   // For a value of ORDERS this gives the query text select * from ORDERS, bound
                   // to the same variables map.
                   queryBinding = new VariableExpression(
                	   "select * from "
                       + CommonUtil.getAttributeValue(
                           attrElement,
                           TransformConstants.valueKey,
                           Template.getActiveNamespace()),
                           variables);
               }
           }
       }

       // Store the first unprefixed child (or the Subinputs element) as the input structure;
       // the attribute elements are assumed to come first
       List children = element.getChildren();
       int allSize = children.size();
       // Skipped when every child is an Attribute element. Because this runs after the attribute
       // loop, the stored element replaces any Attribute entry whose name upper-cases to
       // INPUT_STRUCTURE.
       if (attrList.size() < (allSize)) {
    	   for (int i=0; i<allSize; i++) {
    		   Element childElement = (Element)children.get(i);
    		   if (childElement.getNamespacePrefix().equals("") ||
    			   childElement.getName().equals(TransformConstants.subinputsTag)) {
    			   attributes.put(TransformConstants.inputStructureKey, childElement);
    			   break;
    		   }
    	   }
       }
    }

    /**
     * set and get Format value.
     */
    public String getFormat() {
        return format;
    }

    /**
     * Only the field changes; the FORMAT entry in attributes, which buildElement passes on, keeps
     * the value parsed from the element.
     */
    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * set and get ID value.
     */
    public String getId()
    throws LicenseException {
        // Evaluates on every call, so an id written as ${name} reflects the variables map at call
        // time and throws LicenseException if that name is not a key there.
        return ((VariableExpression) attributes.get(TransformConstants.idKey.toUpperCase())).evaluate();
    }

    public void setId(String id) {
        this.id = id;
        // Keeps the field and the ID map entry in step; toElement writes the field, while
        // buildElement reads the entry.
        attributes.put(TransformConstants.idKey.toUpperCase(), new VariableExpression(id, variables));
    }


    /**
     * Changes the name only; no connector lookup is made and the DBCONNECTOR entry is left
     * untouched.
     */
    public void setConnectorName(String connectorName) {
        this.connectorName = connectorName;
    }

    public String getConnectorName() {
        return connectorName;
    }

    public void setQuery(String query) {
        // Replaces any query derived earlier from a query or table attribute.
        queryBinding = new VariableExpression(query, variables);
    }

    public VariableExpression getQuery() {
        return queryBinding;
    }


    /**
     * set and get Dirty flag. When true, buildElement rebuilds the
     * structure element.
     */
    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void addAttributes(Map config) {
        // Entries with the same key overwrite parsed ones, and keys are used as given, without
        // upper-casing.
        attributes.putAll(config);
    }

    public Map getAttributes() {
        // Returns the live map, so changes made by the caller affect both buildElement and
        // toElement.
        return attributes;
    }

    public Element buildElement() throws Exception {
        // Nothing here clears dirty, so while it stays true every call parses again; otherwise the
        // first result is reused.
        if (dirty || cachedXml == null) {
            StructureUtil su = new StructureUtil();
            su.setRequest(new SourceFormat(attributes));
            cachedXml = su.parse();
        }
        return cachedXml;
    }

    public Element toElement() {
        Element retElement =
            new Element(TransformConstants.sourceName, Template.getActiveNamespace());
        retElement.setAttribute(
            TransformConstants.formatKey,
            format,
            Template.getActiveNamespace());
        retElement.setAttribute(
            TransformConstants.idKey,
            id,
            Template.getActiveNamespace());

        // Entries come out in HashMap order, not in the order of the source element.
        Iterator it = attributes.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            // A VariableExpression is written as parseElement read it, a resolved DbConnection as
            // the connector name, and the input structure as a copy of its element.
            Object attribute = attributes.get(key);
            String value;
            if (attribute instanceof Element) {
                retElement.addContent((Element) ((Element) attribute).clone());
                continue;
            } else if (attribute instanceof DbConnection) {
                value = connectorName;
            } else if (attribute instanceof VariableExpression) {
                VariableExpression variable = (VariableExpression) attribute;
                // For example, an expression parsed from ${region} is written back as ${region},
                // and a literal csv is written as csv.
                value = variable.isVariable ? TransformConstants.variableOpenDelimiter
                    + variable.variableName + TransformConstants.variableCloseDelimiter
                    : variable.value;
            } else {
                // Any other value must be a String here, or the cast throws ClassCastException.
                value = (String) attribute;
            }
            Element child =
                new Element(
                    TransformConstants.attributeTag,
                    Template.getActiveNamespace());
            child.setAttribute(
                key,
                value,
                Template.getActiveNamespace());

            retElement.addContent(child);
        }

        return retElement;
    }

    private void writeState(ObjectOutputStream out) throws IOException {
    	// readState reads these six values back in exactly this order; cachedXml and variables are
    	// not written.
    	out.writeObject(id);
    	out.writeObject(format);
    	out.writeObject(connectorName);
    	out.writeObject(queryBinding);
        out.writeBoolean(dirty);
        out.writeObject(attributes);

    }

    private void readState(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        id = (String) in.readObject();
        format = (String) in.readObject();
        connectorName = (String) in.readObject();
        queryBinding = (VariableExpression) in.readObject();
        dirty = in.readBoolean();
        attributes = (Map) in.readObject();

    }

    public static void logSource(Object message) {
        System.out.println("From Source.java: " + message);
    }
}

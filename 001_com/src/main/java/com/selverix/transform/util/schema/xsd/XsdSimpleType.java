/*
 * Models an XML Schema simple type read from a JDOM element. The constructor reads the name and
 * the schema's target namespace, then getType takes the first restriction, list or union child in
 * the XSD namespace to set the base type. A restriction's base is resolved through
 * DataTypeFactory, falling back to built-in string, and its enumeration values are kept; list and
 * union become string.
 */
package com.selverix.transform.util.schema.xsd;

import com.selverix.transform.util.schema.SchemaException;
import com.selverix.transform.util.schema.xsd.datatype.DataTypeFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class XsdSimpleType extends XsdType
{
  /**
   * Stays null when built without an element or when no restriction, list or union child is found.
   */
  XsdType baseType = null;
  /**
   * Enumeration literals in document order; getEnuerations hands out this same list.
   */
  List enuValues = new ArrayList();
  
  public static XsdType getInstance()
  {
    return XsdSimpleType.getInstance(null,null);
  }
  public static XsdType getInstance(Element el, XsdSchema schema)
  {    
    return new XsdSimpleType(el,schema);
  }

  /**
   * A null element leaves name, ns and baseType unset; otherwise schema must be non-null, since
   * its target namespace is read.
   */
  private XsdSimpleType(Element element, XsdSchema schema)
  {
    if (element == null) {
      return;
    }
    name = element.getAttributeValue("name");
    ns = schema.getTargetNS();
    baseType = getType(element,schema);
  }

  private XsdType getType(Element element, XsdSchema schema)
  {
    XsdType     type = null;
    Element     child;
    String      baseTypeName;
    
    Iterator it = element.getChildren().iterator();
    while(it.hasNext()) {
      child = (Element)it.next();
      if ("annotation".equals(child.getName()) &&
        W3CSchema.XSD_NS.equals(child.getNamespace())) {
        continue;
      } else if ("restriction".equals(child.getName()) &&
        W3CSchema.XSD_NS.equals(child.getNamespace())) {
        // If the lookup throws SchemaException, the base becomes the built-in string type instead
        // of failing the whole type.
        baseTypeName = findBaseTypeName(child);
        try {
          type = DataTypeFactory.getTypeByName(baseTypeName, schema);
        } catch (SchemaException se) {
          type = XsdBuildInType.getInstance("string");
        }
        Iterator itr = child.getChildren().iterator();
        while (itr.hasNext()) {
          Element oneLevelDeep = (Element)itr.next();
          // Only direct children named enumeration are read, whatever their namespace.
          if ("enumeration".equals(oneLevelDeep.getName())) {
            enuValues.add(oneLevelDeep.getAttribute("value").getValue());
          }
        }
        // The first matching child decides the base; later siblings are not scanned.
        break;
      } else if (("list".equals(child.getName()) || "union".equals(child.getName())) &&
        W3CSchema.XSD_NS.equals(child.getNamespace())) {
        type = XsdBuildInType.getInstance("string");
        break;
      }
    }
    return type;
  }
  public List getEnuerations()
  {
    return enuValues;
  }

  public boolean isAtomType()
  {
    return true;
  }

  public boolean isFinal(int flag)
  {
    return false;
  }
           
  // 0: facet is applicable, -2: facet is not allowed
  public final int isFacetApplicable(String facet)
  {
    return (facet.equals("length")) ? 0 :
           (facet.equals("minLength")) ? 0 :
           (facet.equals("maxLength")) ? 0 :
           (facet.equals("pattern")) ? 0 :
           (facet.equals("enumeration")) ? 0 : 
                     -2;
  }
  public String toString()
  {
    return new StringBuffer().append(getQualifiedName()).append("\n")
      .append("baseType:").append(baseType.toString()).toString();
  }
  public static void main(String [] args)
  {
  }


  /**
   * Uses the base attribute, else follows a nested simpleType/restriction chain; e.g. restriction
   * > simpleType > restriction base="xs:token" yields "xs:token", and with no base at any level
   * the result is "xs:string".
   */
  private String findBaseTypeName(Element restriction)
  {
     String retName = null;
     if ((retName = restriction.getAttributeValue("base")) == null) {
       Element simpleType = restriction.getChild("simpleType", W3CSchema.XSD_NS);
       if (simpleType != null) {
         Element subRestriction = simpleType.getChild("restriction", W3CSchema.XSD_NS);
         if (subRestriction != null) {
            retName =  findBaseTypeName(subRestriction);
         }
       }
     }
     return (retName == null) ? "xs:string" : retName;
  }


}

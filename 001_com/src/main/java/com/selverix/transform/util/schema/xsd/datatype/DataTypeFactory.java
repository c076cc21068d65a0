/*
 * Maps XSD type names to XsdType objects. Built-in types sit in one table filled once when the
 * class loads, keyed by upper-cased name so lookups ignore case. getTypeByName serves built-in
 * names from that table and otherwise asks the schema for a simple type, then a complex type, and
 * as a last step has the schema make a complex type, so an unknown name becomes a new complex type
 * rather than an error.
 */
package com.selverix.transform.util.schema.xsd.datatype;

import com.selverix.transform.util.schema.SchemaException;
import com.selverix.transform.util.schema.xsd.XsdBuildInType;
import com.selverix.transform.util.schema.xsd.XsdComplexType;
import com.selverix.transform.util.schema.xsd.XsdSchema;
import com.selverix.transform.util.schema.xsd.XsdSimpleType;
import com.selverix.transform.util.schema.xsd.XsdType;
import com.selverix.transform.util.schema.xsd.datatype.derived.XsdInteger;
import com.selverix.transform.util.schema.xsd.datatype.derived.XsdNonNegInt;
import com.selverix.transform.util.schema.xsd.datatype.derived.XsdNonPosInt;
import com.selverix.transform.util.schema.xsd.datatype.primitive.XsdAnyURI;
import com.selverix.transform.util.schema.xsd.datatype.primitive.XsdBase64Binary;
import com.selverix.transform.util.schema.xsd.datatype.primitive.XsdBoolean;
import com.selverix.transform.util.schema.xsd.datatype.primitive.XsdDate;
import com.selverix.transform.util.schema.xsd.datatype.primitive.XsdDateTime;
import com.selverix.transform.util.schema.xsd.datatype.primitive.XsdDecimal;
import com.selverix.transform.util.schema.xsd.datatype.primitive.XsdDouble;
import com.selverix.transform.util.schema.xsd.datatype.primitive.XsdDuration;
import com.selverix.transform.util.schema.xsd.datatype.primitive.XsdFloat;
import com.selverix.transform.util.schema.xsd.datatype.primitive.XsdGDay;
import com.selverix.transform.util.schema.xsd.datatype.primitive.XsdGMonth;
import com.selverix.transform.util.schema.xsd.datatype.primitive.XsdGMonthDay;
import com.selverix.transform.util.schema.xsd.datatype.primitive.XsdGYear;
import com.selverix.transform.util.schema.xsd.datatype.primitive.XsdGYearMonth;
import com.selverix.transform.util.schema.xsd.datatype.primitive.XsdHexBinary;
import com.selverix.transform.util.schema.xsd.datatype.primitive.XsdNotation;
import com.selverix.transform.util.schema.xsd.datatype.primitive.XsdQname;
import com.selverix.transform.util.schema.xsd.datatype.primitive.XsdString;
import com.selverix.transform.util.schema.xsd.datatype.primitive.XsdTime;

import java.util.HashMap;
import java.util.Map;

public class DataTypeFactory
{
  
  /**
   * Filled during class initialization; if add throws here, initialization fails and the class
   * cannot be used.
   */
  private static final Map builtinType = createStaticTypes();
  private DataTypeFactory()
  {
  }

  public static XsdType getTypeByName(String typeName, XsdSchema schema) throws SchemaException
  {
    XsdType type = null;
    // The prefix is stripped with XsdSchema.getNameOnly before the upper-cased lookup, so a
    // qualified built-in name matches its table key; a built-in name with no table entry gives
    // null.
    if (XsdType.isBuildInType(typeName, schema)) {
      type = (XsdType)builtinType.get(XsdSchema.getNameOnly(typeName).toUpperCase());
    } else {
      type = schema.findXsdSimpleType(typeName);
      if (type == null) {
        type = schema.findXsdComplexType(typeName);
        if (type == null) {
          // The schema's result is cast to XsdComplexType, so any other type here throws
          // ClassCastException.
          type = (XsdComplexType)schema.makeXsdComplexType(typeName);
        }
      }  
    }
    return type;
  }

  public static XsdBuildInType getBuildInTypeByName(String typeName, XsdSchema schema)
  {
    XsdBuildInType type = null;
    // With a schema the name must pass isBuildInType and is cut to its local part; otherwise null
    // is returned.
    if (schema != null) {
      if (XsdType.isBuildInType(typeName, schema)) {
        type = (XsdBuildInType)builtinType.get(XsdSchema.getNameOnly(typeName).toUpperCase());
      }
    } else {
      // Without a schema the whole name is upper-cased with no prefix stripping, so "Date" and
      // "DATE" look up the same key but "xs:date" looks up "XS:DATE".
      type = (XsdBuildInType)builtinType.get(typeName.toUpperCase());
    }
    return type;
  }
  public static XsdSimpleType getSimpleTypeByName(String typeName, XsdSchema schema) throws SchemaException
  {
    return schema.findXsdSimpleType(typeName);
  }

  public static XsdComplexType getComplexTypeByName(String typeName, XsdSchema schema) throws SchemaException
  {
    XsdComplexType type = null;
    type = schema.findXsdComplexType(typeName);
    // Same create-if-missing rule as the last branch of getTypeByName, skipping the built-in and
    // simple-type lookups.
    if (type == null) {
      type = (XsdComplexType)schema.makeXsdComplexType(typeName);
    }
    return type;
  }

  /**
   * Keys are upper-cased names; e.g. a type named "gYear" goes in under "GYEAR", and a second type
   * whose name differs only in case is rejected as a duplicate.
   */
  private static void add(Map map, XsdType datatype)
  {
    String name = datatype.getName();
    if(name == null)
      throw new IllegalArgumentException("anonymous type");
    if(map.containsKey(name.toUpperCase()))
      throw new IllegalArgumentException("multiple definition");
    map.put(name.toUpperCase(), datatype);
  }

  /**
   * Each entry is a shared theInstance, so every lookup of one name returns the same object.
   */
  private static Map createStaticTypes()
  {
    HashMap hashmap = new HashMap();   
    add(hashmap, XsdString.theInstance);
    add(hashmap, XsdBoolean.theInstance);
    add(hashmap, XsdDecimal.theInstance);
    add(hashmap, XsdFloat.theInstance);
    add(hashmap, XsdDouble.theInstance);
    add(hashmap, XsdDuration.theInstance);
    add(hashmap, XsdDateTime.theInstance);
    add(hashmap, XsdTime.theInstance);
    add(hashmap, XsdDate.theInstance);
    add(hashmap, XsdGYearMonth.theInstance);
    add(hashmap, XsdGYear.theInstance);
    add(hashmap, XsdGMonthDay.theInstance);
    add(hashmap, XsdGDay.theInstance);
    add(hashmap, XsdGMonth.theInstance);
    add(hashmap, XsdHexBinary.theInstance);
    add(hashmap, XsdBase64Binary.theInstance);
    add(hashmap, XsdAnyURI.theInstance);
    add(hashmap, XsdQname.theInstance);
    add(hashmap, XsdNotation.theInstance);
    add(hashmap, XsdInteger.theInstance);
    add(hashmap, XsdNonPosInt.theInstance);
    add(hashmap, XsdNonNegInt.theInstance);
    return hashmap;      
  }
}

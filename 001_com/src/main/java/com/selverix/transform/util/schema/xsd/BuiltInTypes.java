package com.selverix.transform.util.schema.xsd;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The names of the datatypes that XML Schema Part 2 builds in. Only some of them have an
 * instance in DataTypeFactory; the others resolve to no type.
 */
public class BuiltInTypes
{
  private static final Set names = new HashSet(Arrays.asList(new String[] {
    "anyType", "anySimpleType", "string", "boolean", "decimal", "float", "double", "duration",
    "dateTime", "time", "date", "gYearMonth", "gYear", "gMonthDay", "gDay", "gMonth", "hexBinary",
    "base64Binary", "anyURI", "QName", "NOTATION", "normalizedString", "token", "language",
    "NMTOKEN", "NMTOKENS", "Name", "NCName", "ID", "IDREF", "IDREFS", "ENTITY", "ENTITIES",
    "integer", "nonPositiveInteger", "negativeInteger", "long", "int", "short", "byte",
    "nonNegativeInteger", "unsignedLong", "unsignedInt", "unsignedShort", "unsignedByte",
    "positiveInteger" }));

  public static boolean isBuiltIn(String localName)
  {
    return names.contains(localName);
  }
}

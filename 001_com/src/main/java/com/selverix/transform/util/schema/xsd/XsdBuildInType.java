package com.selverix.transform.util.schema.xsd;

import com.selverix.transform.util.schema.xsd.datatype.DataTypeFactory;
import com.selverix.transform.util.schema.xsd.datatype.WhiteSpaceProcessor;

/**
 * Base of the built-in XML Schema datatypes (datatype/primitive, datatype/derived). Each built-in
 * type has one shared instance, looked up by name through DataTypeFactory.
 */
public abstract class XsdBuildInType extends XsdType
{
  protected XsdBuildInType(String name)
  {
    this(name, WhiteSpaceProcessor.thePreserve);
  }

  protected XsdBuildInType(String name, WhiteSpaceProcessor whiteSpaceProcessor)
  {
    this.name = name;
    this.baseDefinition = whiteSpaceProcessor;
    this.isDone = true;
  }

  /**
   * The shared instance of the built-in type with this name ("string", "int", ...), or null.
   */
  public static XsdBuildInType getInstance(String name)
  {
    return DataTypeFactory.getBuildInTypeByName(name, null);
  }

  public boolean isAtomType()
  {
    return true;
  }

  public boolean isFinal(int flag)
  {
    return false;
  }
}

/*
 * Signals a parser feature or property that is recognised but cannot be set or read; XmlParser
 * raises it for SAXNotSupportedException. Every constructor passes its parts unchanged to
 * ParserException, with no default level.
 */
package com.selverix.transform.parser;

/**
 * Thrown when a feature or property is not supported.
 */
public class UnsupportedFeatureException extends ParserException
{   
  public UnsupportedFeatureException(String level, String errorCode)
  {
    this(level, errorCode, null, null);    
  }
  
  public UnsupportedFeatureException(String level, Exception cause)
  {
    this(level, null, null, cause);
  }
  
  public UnsupportedFeatureException(String level, String errorCode, String[] args)
  {
    this(level, errorCode, args, null);   
  }
  
  public UnsupportedFeatureException(String level, String errorCode, Exception cause)
  {
    this(level, errorCode, null, cause);   
  }
  
  public UnsupportedFeatureException(String level, String errorCode, String[] args, Exception cause)
  {
    super(level, errorCode, args, cause);
  }
}

package com.selverix.transform.dictionary;

import com.selverix.transform.CascadeException;

/**
 * The Dictionary Parse Exception is thrown whenever there is problem other
 * than file load or IO related during parsing the dictionary.  
 *
 */
public class DictionaryEntryParseException extends CascadeException {

  
  /**
   * Creates a DictionaryEntryParseException.
   *
   * @param messageID String defining the message.
   */
  public DictionaryEntryParseException(String messageID) {
    // Every constructor fixes the level at "ERROR", so unlike DictionaryEntryException the caller
    // cannot choose it.
    super("ERROR",messageID);
  }
  /**
   * Creates a DictionaryEntryParseException.
   *
   * @param messageID String defining the message.
   * @param parms  String array of parameter names.
   */
  public DictionaryEntryParseException(String messageID, String[] parms) {
    super("ERROR",messageID, parms);
  }

  /**
   * Creates a DictionaryEntryParseException.
   *
   * @param messageID String defining the message.
   * @param thr Throwable parent exception that caused this exception.
   */
  public DictionaryEntryParseException(String messageID, Throwable thr) {
    super("ERROR",messageID, thr);
  }

  /**
   * Creates a DictionaryEntryParseException.
   *
   * @param messageID String defining the message.
   * @param parms  String array of parameter names.
   * @param thr Throwable parent exception that caused this exception.
   */
  public DictionaryEntryParseException(String messageID, String[] parms, Throwable thr) {
    // The message parameters and the cause are handed to CascadeException along with the fixed
    // level.
    super("ERROR",messageID, parms, thr);
  }

  //message codes

  /**
   * The element name is not a known element as defined for that dictionary.
   */
  public static final String UNKNOWN_ELEMENT_FOUND = "transform.msg.edi.unknownElementFound" ;

  /**
   * Dictionary Parsing error:  Dictionary defines value for an attribute that is not defined for the dictionary. */
  public static final String DIC_PARSING_ATTR_NOT_DEFINED = "transform.msg.edi.dicParsingeErrAttrNotDefined";

  /**
   * The dictionary is invalid because the structure is incorrect.
   */
  public static final String ILLEGAL_DICTIONARY_STRUCTURE = "transform.msg.edi.illegalDictionaryStructure";

  /**
   * Dictionary Parsing error:  Dictionary does not define an attribute that is required for the dictionary.
   */
  public static final String DIC_PARSING_ATTR_SHOULD_EXIST = "transform.msg.edi.dicParsingErrAttShouldExist";

}

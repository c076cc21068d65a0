package com.selverix.transform.util;

import com.selverix.framework.util.xml.IXmlConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * This class encapsulates the ability to identify the source format of input
 * for transformation.  Additionally, it holds on to all of the configuration
 * information required for the transformation processor to work with the
 * input.
 *
 */
public class SourceInfo implements IXmlConstants
{
  // Identify all of the source types
  public static final int UNKNOWN         = -1;
  /**
   * These are the codes the map constructor can assign. JDBCOUT and FLATTEXTOUTPUT are never set
   * by it and reach a SourceInfo only through the int constructor.
   */
  public static final int XML             =  0;
  public static final int DTD             =  1;  // treated as special case of XML
  public static final int SCHEMA          =  2;  // treated as special case of XML
  public static final int CSV             =  3;
  public static final int JDBCOUT         =  4;
  public static final int JDBCIN          =  5;
  public static final int FLATTEXTINPUT   =  6;
  public static final int FLATTEXTOUTPUT  =  7;
  public static final int EDIX12          =  8;
  public static final int EDIHIPAA        =  9;
  public static final int EDIFACT         = 10;
  public static final int IDOC            = 11;
  public static final int WSDL            = 12;
  public static final int PDF             = 13;
  public static final int COBOL           = 14;
  public static final int HL7             = 15;
  public static final int SWIFT           = 16;
  public static final int XBRL            = 17;
  public static final int EDITRADACOMS    = 18;
  public static final int XDOC            = 19;
  public static final int DOM             = 20;

  // Common properties
  public static final String FILE_NAME     = "fileName";
  public static final String ROOT_ELEMENT  = "rootElement";
  public static final String SAMPLE_XML    = "sampleXML";
  public static final String DBCONNECTOR   = "dbConnector";
  public static final String QUERY         = "query";
  public static final String TABLE         = "table";
  public static final String NAMESPACE_SUPPORT ="namespace_support";

  
  
  // CSV input properties
  public static final String CSV_DELIMITER = "delimiter";
  public static final String HEADER_LOCATION = "header";

  // EDI properties
  public static final String DICTIONARY_LOCATION     = "dictionary";
  public static final String BATCH_LOCATION		  = "batch";
  public static final String USE_BATCH			  = "useBatch";

  // Castor properties
  public static final String DATATYPE_LOCATION = "dataType";
  // Property for taxonomy-related values
  public static final String TAXONOMY = "taxonomy";
  public static final String DOM_INSTANCE = "domInstance";
  public static final String SUBSTRUCTURE = "substructure";  // Sub Source Parsing
  // Properties for the DTD loading mode
  public static final String STATICLOADING = "static";
  public static final String DYNAMICLOADING = "dynamic";
  public static final String LOADINGMODE = "loadingMode";
  public static final String RECURSELEVEL = "RecurseLevel";
  // Setup the fact that we may have a generated class file to use
  public static final String CASTOR_GENERATED = "castorGenerated";
  public static final String XBEAN_GENERATED = "xbeanGenerated";
  
  // JDBC properties for the case of column names
  public static final String DB_COLUMN_NAME_CASE_ATTRIBUTE = "columnNameCase";
  public static final String DB_COLUMN_NAME_UPPER_CASE = "upper";
  public static final String DB_COLUMN_NAME_LOWER_CASE = "lower";

  private int srcType;
  private Map propMap;

  /**
   * Given the configuration settings from the MGP, this constructor will
   * internally set the type of source it is dealing with.
   *
   * @param sourceConfig Map containing all configuration to locate the source
   */
  public SourceInfo(Map sourceConfig)
  {
    // This empty map is replaced at the end by sourceConfig itself, so the instance shares the
    // caller's map rather than a copy.
    propMap = new HashMap();

    // Set the default format to unknown
    srcType = UNKNOWN;

    // Set the type of input format based on the format tag
    String format = (String) sourceConfig.get("format");
    // The format entry must be present, since a null format throws NullPointerException here.
    // Matching is case-sensitive, and an unrecognised format leaves srcType UNKNOWN.
    if (format.equals("XML"))
    {
      // need to figure out if the file is a .dtd, .xsd or .xml
      // return the appropriate value
      srcType = XML;
      String structure = (String) sourceConfig.get(FILE_NAME);

      if (structure != null)
      {
        // Only the last four characters are checked, ignoring case. "orders.XSD" gives SCHEMA and
        // "a.dtd" gives DTD. Names shorter than four characters, or with other endings, stay XML.
        if (structure.length() >= 4)
        {
          String ext = structure.substring(structure.length() - 4);
          if (ext.equalsIgnoreCase(".dtd"))
          {
            srcType = DTD;
          }
          else if (ext.equalsIgnoreCase(".xsd"))
          {
            srcType = SCHEMA;
          }
        }
      }
      
    }
    else if (format.equals("CSV"))
    {
      srcType = CSV;
    }
    else if (format.equals("JDBC"))
    {
      // A JDBC source config is always treated as an input here.
      srcType = JDBCIN;
    }
    else if (format.equals("FLATTEXT"))
    {
      srcType = FLATTEXTINPUT;
    }
    else if (format.equals("EDIX12"))
    {
      srcType = EDIX12;
    }
    else if (format.equals("EDIHIPAA"))
    {
      srcType = EDIHIPAA;
    }
    else if (format.equals("EDIFACT"))
    {
      srcType = EDIFACT;
    }
    else if (format.equals("EDITRADACOMS"))
    {
      srcType = EDITRADACOMS;
    }
    else if (format.equals("IDOC"))
    {
      srcType = IDOC;
    }
    else if (format.equals("PDF"))
    {
      srcType = PDF;
    }
    else if (format.equals("COBOL"))
    {
      srcType = COBOL;
    }
    else if (format.equals("HL7"))
    {
      srcType = HL7;
    }
    else if (format.equals("SWIFT"))
    {
      srcType = SWIFT;
    }
    else if (format.equals("XBRL"))
    {
      srcType = XBRL;
    }
    else if (format.equals("XDOC"))
    {
      srcType = XDOC;
    }
    else if (format.equals("WSDL"))
    {
      srcType = WSDL;
    }
     else if (format.equals("DOM"))
    {
      srcType = DOM;
    }
    // Setup the property map from within the source
    propMap = sourceConfig;
  }

  /**
   * This constructor creates a new SourceInfo with known attributes for
   * source and properties.
   *
   * @param sourceType format type used for source recognition
   * @param propertyMap Map containing all configuration to locate the source
   */
  public SourceInfo(int sourceType, Map propertyMap)
  {
    srcType = sourceType;
    // The map is stored as given, so changes made by the caller show through getPropMap.
    propMap = propertyMap;
  }

  /**
   * This method will retreive the format type for this source
   *
   * @return type indicates the format type of the source data
   */
  public int getSrcType()
  {
    return srcType;
  }

  /**
   * Retrieves all of the configuration properties as a Map
   *
   * @return Map containing all configuration properties for the source
   */
  public Map getPropMap()
  {
    // Returns the held map itself, not a copy.
    return propMap;
  }

}

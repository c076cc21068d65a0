package com.selverix.transform.license;

import com.selverix.d2e.parm.BooleanParser;
import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.parm.ParmMessage;
import com.selverix.d2e.parm.ParmMessageID;
import com.selverix.d2e.parm.PropertyInfo;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.framework.util.parmobject.IParmObjectWriter;
import com.selverix.framework.util.parmobject.WritingTips;

import java.io.IOException;

/**
 * Parameter handler holding the licensed feature flags
 * (Api, MultipleInput, Pdf, Cobol, Edi, Swift, Idoc, Hl7,
 * JavaObject, Sql and Xbrl).
 */
public abstract class FeaturesParmHandler extends ParmHandler {
     /**
      * Every flag defaults to false, and four places must agree on that default: the "false" given
      * here, the resets in init, the is...Default checks and the skip test in writePrimatives. If
      * only one of them changes, a flag could be written out as a default or dropped as one.
      */
     static final PropertyInfo apiProperty = PropertyInfo.newBoolean("Api", 0, "false", "");
static final PropertyInfo multipleInputProperty = PropertyInfo.newBoolean("MultipleInput", 0, "false", "");
static final PropertyInfo pdfProperty = PropertyInfo.newBoolean("Pdf", 0, "false", "");
static final PropertyInfo cobolProperty = PropertyInfo.newBoolean("Cobol", 0, "false", "");
static final PropertyInfo ediProperty = PropertyInfo.newBoolean("Edi", 0, "false", "");
static final PropertyInfo swiftProperty = PropertyInfo.newBoolean("Swift", 0, "false", "");
static final PropertyInfo idocProperty = PropertyInfo.newBoolean("Idoc", 0, "false", "");
static final PropertyInfo hl7Property = PropertyInfo.newBoolean("Hl7", 0, "false", "");
static final PropertyInfo javaObjectProperty = PropertyInfo.newBoolean("JavaObject", 0, "false", "");
static final PropertyInfo sqlProperty = PropertyInfo.newBoolean("Sql", 0, "false", "");
static final PropertyInfo xbrlProperty = PropertyInfo.newBoolean("Xbrl", 0, "false", "");


/**
 * Each method takes its own debug context, named from the class and the method. If a method is
 * renamed, change its string too, so trace output still names the right place.
 */
private static final DebugContext initDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.init" );
    private static final DebugContext setParmByNameDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.setParmByName" );
    private static final DebugContext writeXmlDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.writeXml" );
    private static final DebugContext toStringDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.toString" );
    private static final DebugContext cloneDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.clone" );
    private static final DebugContext getApiDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.getApi" );
    private static final DebugContext setApiDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.setApi" );
    private static final DebugContext parseApiDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.parseApi" );
    private static final DebugContext getMultipleInputDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.getMultipleInput" );
    private static final DebugContext setMultipleInputDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.setMultipleInput" );
    private static final DebugContext parseMultipleInputDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.parseMultipleInput" );
    private static final DebugContext getPdfDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.getPdf" );
    private static final DebugContext setPdfDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.setPdf" );
    private static final DebugContext parsePdfDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.parsePdf" );
    private static final DebugContext getCobolDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.getCobol" );
    private static final DebugContext setCobolDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.setCobol" );
    private static final DebugContext parseCobolDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.parseCobol" );
    private static final DebugContext getEdiDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.getEdi" );
    private static final DebugContext setEdiDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.setEdi" );
    private static final DebugContext parseEdiDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.parseEdi" );
    private static final DebugContext getSwiftDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.getSwift" );
    private static final DebugContext setSwiftDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.setSwift" );
    private static final DebugContext parseSwiftDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.parseSwift" );
    private static final DebugContext getIdocDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.getIdoc" );
    private static final DebugContext setIdocDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.setIdoc" );
    private static final DebugContext parseIdocDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.parseIdoc" );
    private static final DebugContext getHl7Dc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.getHl7" );
    private static final DebugContext setHl7Dc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.setHl7" );
    private static final DebugContext parseHl7Dc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.parseHl7" );
    private static final DebugContext getJavaObjectDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.getJavaObject" );
    private static final DebugContext setJavaObjectDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.setJavaObject" );
    private static final DebugContext parseJavaObjectDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.parseJavaObject" );
    private static final DebugContext getSqlDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.getSql" );
    private static final DebugContext setSqlDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.setSql" );
    private static final DebugContext parseSqlDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.parseSql" );
    private static final DebugContext getXbrlDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.getXbrl" );
    private static final DebugContext setXbrlDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.setXbrl" );
    private static final DebugContext parseXbrlDc = 
        Debug.getDC( "com.selverix.transform.license.FeaturesParmHandler.parseXbrl" );
    

/**
The name of the features node.
*/
public static final String FEATURES_NODE = "features";

    /**
     * One shared setting, applied to the writer in toWriter before the element is started.
     */
    private static final WritingTips writingTips = WritingTips.ATTS_ON_MANY_LINES;
    
    // fields:
	
protected boolean api;
protected boolean multipleInput;
protected boolean pdf;
protected boolean cobol;
protected boolean edi;
protected boolean swift;
protected boolean idoc;
protected boolean hl7;
protected boolean javaObject;
protected boolean sql;
protected boolean xbrl;

/**
	* Constructor
	*/
	public FeaturesParmHandler()
{
  super();
		// init is public and can be overridden. Because it is called from the constructor, a
		// subclass override runs before that subclass's own field initializers. Any field the
		// override sets may then be overwritten by those initializers.
		init();

}



/**
	* init
	*/
	public void init()
{
  DebugContext dc = initDc;
  dc.entry();

  // Base class state is reset first, then all eleven flags go back to false. That is the value the
  // is...Default checks treat as default, so a fresh or re-initialised handler reports isDefault
  // for this class's part.
  super.init();
api            = false;
multipleInput            = false;
pdf            = false;
cobol            = false;
edi            = false;
swift            = false;
idoc            = false;
hl7            = false;
javaObject            = false;
sql            = false;
xbrl            = false;


  dc.exit();
}

  
/**
	* This routine will set the parameter by the given attName and value
	* name
	* @param name The name of the parameter.
	* @param value The value of the parameter.
	* @exception ParmException A problem setting the parameter value.
	*/
	public void setParmByName( String name, String value ) throws ParmException
{
  DebugContext dc = setParmByNameDc;
  dc.entry();
  
  // With the guard in place, the message string is only built when level 5 is enabled.
  if( dc.isEnabled( 5 ) )
  {
    dc.log( 5,
    		"name="
        + name
        + " : value="
        + value );
  }

// Names match without regard to case, and the first match wins. A name that matches none of the
// eleven flags goes to the super class. A null name throws NullPointerException from this first
// comparison, before any flag is touched.
if( name.equalsIgnoreCase( "Api" ) )
{
	parseApi( value );
}
else 
  if( name.equalsIgnoreCase( "MultipleInput" ) )
  {
  	parseMultipleInput( value );
  }
  else 
    if( name.equalsIgnoreCase( "Pdf" ) )
    {
    	parsePdf( value );
    }
    else 
      if( name.equalsIgnoreCase( "Cobol" ) )
      {
      	parseCobol( value );
      }
      else 
        if( name.equalsIgnoreCase( "Edi" ) )
        {
        	parseEdi( value );
        }
        else 
          if( name.equalsIgnoreCase( "Swift" ) )
          {
          	parseSwift( value );
          }
          else 
            if( name.equalsIgnoreCase( "Idoc" ) )
            {
            	parseIdoc( value );
            }
            else 
              if( name.equalsIgnoreCase( "Hl7" ) )
              {
              	parseHl7( value );
              }
              else 
                if( name.equalsIgnoreCase( "JavaObject" ) )
                {
                	parseJavaObject( value );
                }
                else 
                  if( name.equalsIgnoreCase( "Sql" ) )
                  {
                  	parseSql( value );
                  }
                  else 
                    if( name.equalsIgnoreCase( "Xbrl" ) )
                    {
                    	parseXbrl( value );
                    }
                    else 
	{
		super.setParmByName( name, value );
	}
  
  dc.exit();
} // end setParmByName
	

  /**
   *  This routine will write itself, it's simple object children, and 
   *  other objects children to a IParmObjectWriter.
   * @param writer The IParmObjectWriter to write to.
   * @param includeClass Not used by this handler.
   * @param nodeNameOrNull The node name, or null/empty for the default node.
   * @exception IOException IO Exception writing this object to a IParmObjectWriter
   */
	public void toWriter( IParmObjectWriter writer, boolean includeClass, String nodeNameOrNull ) throws IOException
  {
    String nodeName;
    // A null node name and an empty one both fall back to getParmDefaultNode, which returns
    // "Features". includeClass plays no part in what this method writes.
    if( nodeNameOrNull == null || nodeNameOrNull.length() == 0 )
    {
      nodeName = getParmDefaultNode();
    }
    else
    {
      nodeName = nodeNameOrNull;
    }
    
  // The tips are set on the writer before startElement, so they are in place when the element and
  // its attributes are written.
  writer.setWritingTips(writingTips);
    writer.startElement( nodeName );
    
    // Attributes are written before child objects. Each step writes this class's part first and
    // then calls the super class for its own.
    writePrimatives( writer );
    writeObjects( writer );

    writer.endElement( nodeName );    
  
  } // end toWriter

  
/**
 * WritePrimatives
  */
  protected void writePrimatives(IParmObjectWriter writer) throws IOException
{
   // This is read once and used for all eleven flags. When the writer asks for defaults, every
   // flag is written. Otherwise only flags that are true are written, because false is the
   // default. For example, with only pdf and sql true and no defaults wanted, this class adds just
   // pdf="true" and sql="true".
   boolean wantsDefaults = writer.wantsDefaults(); 

   
     if ( wantsDefaults || !isApiDefault() ) {
      // Attribute names here are lower camel case ("api", "multipleInput"), while setParmByName
      // tests "Api", "MultipleInput" and so on. Matching there ignores case, so a written
      // attribute reads back into the same flag. The value is the text "true" or "false", produced
      // by string concatenation.
      writer.writePrimativeAsAttribute( "api", getApi() + "" );
    }
     if ( wantsDefaults || !isMultipleInputDefault() ) {
      writer.writePrimativeAsAttribute( "multipleInput", getMultipleInput() + "" );
    }
     if ( wantsDefaults || !isPdfDefault() ) {
      writer.writePrimativeAsAttribute( "pdf", getPdf() + "" );
    }
     if ( wantsDefaults || !isCobolDefault() ) {
      writer.writePrimativeAsAttribute( "cobol", getCobol() + "" );
    }
     if ( wantsDefaults || !isEdiDefault() ) {
      writer.writePrimativeAsAttribute( "edi", getEdi() + "" );
    }
     if ( wantsDefaults || !isSwiftDefault() ) {
      writer.writePrimativeAsAttribute( "swift", getSwift() + "" );
    }
     if ( wantsDefaults || !isIdocDefault() ) {
      writer.writePrimativeAsAttribute( "idoc", getIdoc() + "" );
    }
     if ( wantsDefaults || !isHl7Default() ) {
      writer.writePrimativeAsAttribute( "hl7", getHl7() + "" );
    }
     if ( wantsDefaults || !isJavaObjectDefault() ) {
      writer.writePrimativeAsAttribute( "javaObject", getJavaObject() + "" );
    }
     if ( wantsDefaults || !isSqlDefault() ) {
      writer.writePrimativeAsAttribute( "sql", getSql() + "" );
    }
     if ( wantsDefaults || !isXbrlDefault() ) {
      writer.writePrimativeAsAttribute( "xbrl", getXbrl() + "" );
    }

  // The super class attributes follow the eleven flags inside the same element.
  super.writePrimatives( writer );
  
}

/**
 * writeObjects
  */
protected void writeObjects( IParmObjectWriter writer) throws IOException
{
  writer.wantsDefaultObjects(); 
  // This class has no child objects of its own; whatever is written here comes from the super
  // class.
  super.writeObjects( writer );
  
}

    

/**
	* This routine will verify is all the parameters are default.
	* @return boolean true=all default, false=not.
	*/
	public boolean isDefault()
{
	// This returns true only when all eleven flags are false and the super class also reports
	// default. The first flag found true returns false at once, so later checks and the super
	// class are not consulted.
	if ( ! isApiDefault() ) {
		return false;
	}
	if ( ! isMultipleInputDefault() ) {
		return false;
	}
	if ( ! isPdfDefault() ) {
		return false;
	}
	if ( ! isCobolDefault() ) {
		return false;
	}
	if ( ! isEdiDefault() ) {
		return false;
	}
	if ( ! isSwiftDefault() ) {
		return false;
	}
	if ( ! isIdocDefault() ) {
		return false;
	}
	if ( ! isHl7Default() ) {
		return false;
	}
	if ( ! isJavaObjectDefault() ) {
		return false;
	}
	if ( ! isSqlDefault() ) {
		return false;
	}
	if ( ! isXbrlDefault() ) {
		return false;
	}

	return super.isDefault();
}

/**
	* This routine will verify is all the parameters are the same as another object's
	* @return boolean true=all the same, false=not.
	*/
  public boolean equals( Object anotherObject )
{
  if( anotherObject == null )
  {
	  return false;
  }
  
  // Any FeaturesParmHandler, including any subclass, passes this test. Runtime classes are not
  // compared here, so two different subclasses with the same flags and equal super class state
  // compare equal.
  if( !( anotherObject instanceof FeaturesParmHandler ) )
  {
      return false;
  }
  
  FeaturesParmHandler obj = (FeaturesParmHandler) anotherObject;
  
        // All eleven flags are compared before delegating, so the super class check runs only when
        // every flag agrees.
        if( this.api != obj.api )
      {
          return false;
      }
      if( this.multipleInput != obj.multipleInput )
      {
          return false;
      }
      if( this.pdf != obj.pdf )
      {
          return false;
      }
      if( this.cobol != obj.cobol )
      {
          return false;
      }
      if( this.edi != obj.edi )
      {
          return false;
      }
      if( this.swift != obj.swift )
      {
          return false;
      }
      if( this.idoc != obj.idoc )
      {
          return false;
      }
      if( this.hl7 != obj.hl7 )
      {
          return false;
      }
      if( this.javaObject != obj.javaObject )
      {
          return false;
      }
      if( this.sql != obj.sql )
      {
          return false;
      }
      if( this.xbrl != obj.xbrl )
      {
          return false;
      }


  return super.equals( anotherObject );
}


/**
 * This routine will return the state of itself as 
  * a String.
  */
  public String toReportString(int indent)
  {
    // A fresh buffer is filled and its text returned; the overload below does the work.
    return (toReportString( indent, new StringBuffer() )).toString();
  }

  
/**
 * This routine will return the state of itself as 
  * a String.
  */
  public StringBuffer toReportString(int indent, StringBuffer sb)
{
  DebugContext dc = toStringDc;
  dc.entry();
  
  // Each flag adds one line of the form "Pdf = true", indented by fillWithIndentation. The super
  // class report is appended to the same buffer afterwards, and the buffer passed in is the one
  // returned.
  fillWithIndentation( sb, indent );

  sb.append( "Api" );
  sb.append( " = " );
  sb.append( getApi() );
  sb.append( LINE_SEPARATOR );    
  fillWithIndentation( sb, indent );

  sb.append( "MultipleInput" );
  sb.append( " = " );
  sb.append( getMultipleInput() );
  sb.append( LINE_SEPARATOR );    
  fillWithIndentation( sb, indent );

  sb.append( "Pdf" );
  sb.append( " = " );
  sb.append( getPdf() );
  sb.append( LINE_SEPARATOR );    
  fillWithIndentation( sb, indent );

  sb.append( "Cobol" );
  sb.append( " = " );
  sb.append( getCobol() );
  sb.append( LINE_SEPARATOR );    
  fillWithIndentation( sb, indent );

  sb.append( "Edi" );
  sb.append( " = " );
  sb.append( getEdi() );
  sb.append( LINE_SEPARATOR );    
  fillWithIndentation( sb, indent );

  sb.append( "Swift" );
  sb.append( " = " );
  sb.append( getSwift() );
  sb.append( LINE_SEPARATOR );    
  fillWithIndentation( sb, indent );

  sb.append( "Idoc" );
  sb.append( " = " );
  sb.append( getIdoc() );
  sb.append( LINE_SEPARATOR );    
  fillWithIndentation( sb, indent );

  sb.append( "Hl7" );
  sb.append( " = " );
  sb.append( getHl7() );
  sb.append( LINE_SEPARATOR );    
  fillWithIndentation( sb, indent );

  sb.append( "JavaObject" );
  sb.append( " = " );
  sb.append( getJavaObject() );
  sb.append( LINE_SEPARATOR );    
  fillWithIndentation( sb, indent );

  sb.append( "Sql" );
  sb.append( " = " );
  sb.append( getSql() );
  sb.append( LINE_SEPARATOR );    
  fillWithIndentation( sb, indent );

  sb.append( "Xbrl" );
  sb.append( " = " );
  sb.append( getXbrl() );


  super.toReportString( indent, sb );
  
  dc.exit();
  
  return sb;
}

/**
 * Returns a clone of this handler.
  */
  public Object clone() throws CloneNotSupportedException
{
  DebugContext dc = cloneDc;
  dc.entry();
  
	 // Every field declared in this class is a primitive boolean, so no field here holds a
	 // reference. Nothing is added beyond what the super class clone provides.
	 FeaturesParmHandler clone = (FeaturesParmHandler) super.clone();
  
  dc.exit();

  return clone;
}

  
  /**
	* This routine will return the <code>api</code>attribute.
	* 
	* @return boolean the value
	* of the attribute <code>api</code>.
	*/
	public boolean getApi()
{
  DebugContext dc = getApiDc;
  dc.entry();

  // The value is read into a local, so the traced exit value and the returned value are the same.
  boolean value = this.api;

  dc.exit( value );

  return value;
}

/**
	* This routine will set the <code>api</code> attribute.
	* 
	* @param value The must be a boolean. 
	* @exception ParmException if problem setting the value
	*/
	public void setApi( boolean value ) throws ParmException
  {
  DebugContext dc = setApiDc;
  dc.entry();
  
  if( dc.isEnabled( 5 ) )
  {
    dc.log( 5,
        "value = " + value );
  }

	// Any boolean is accepted. Nothing in this body throws the declared ParmException.
	api = value;

  dc.exit();
}

/**
* This routine takes the String and parses a boolean to apply
* to the  <code>api</code> attribute.
* 
* @param value The must be a valid boolean
* representation.
* @exception ParmException If the String is not 
* valid or it could not be applied.
*/
private void parseApi( String value ) throws ParmException
  {
  DebugContext dc = parseApiDc;
  dc.entry();
  
  try
  {
    setApi(
    		BooleanParser.parseBoolean( value ) );
  }
  catch( NumberFormatException nfe )
  {
    // BooleanParser reports a bad string with NumberFormatException. It is rethrown as a
    // ParmException carrying INVALID_BOOLEAN, the property name and the raw value. On failure
    // setApi is never reached, so the flag keeps its old value, and dc.exit is skipped. Every
    // other parse method here follows the same pattern, and the name in each message must match
    // its own flag.
    throw  new ParmException(
      new ParmMessage(
          ParmMessageID.INVALID_BOOLEAN,
          "Api",
          value ) );
  }
  
  dc.exit();
  
}

/**
	* This routine will verify is the <code>Api</code> parameter is the default.
	* @return boolean true, is is default, false it is not.
	*/
	private boolean isApiDefault()
  {
	// False is the default, so only a true value counts as non-default.
	return !api;
}

  
  /**
	* This routine will return the <code>multipleInput</code>attribute.
	* 
	* @return boolean the value
	* of the attribute <code>multipleInput</code>.
	*/
	public boolean getMultipleInput()
{
  DebugContext dc = getMultipleInputDc;
  dc.entry();

  boolean value = this.multipleInput;

  dc.exit( value );

  return value;
}

/**
	* This routine will set the <code>multipleInput</code> attribute.
	* 
	* @param value The must be a boolean. 
	* @exception ParmException if problem setting the value
	*/
	public void setMultipleInput( boolean value ) throws ParmException
  {
  DebugContext dc = setMultipleInputDc;
  dc.entry();
  
  if( dc.isEnabled( 5 ) )
  {
    dc.log( 5,
        "value = " + value );
  }

	multipleInput = value;

  dc.exit();
}

/**
* This routine takes the String and parses a boolean to apply
* to the  <code>multipleInput</code> attribute.
* 
* @param value The must be a valid boolean
* representation.
* @exception ParmException If the String is not 
* valid or it could not be applied.
*/
private void parseMultipleInput( String value ) throws ParmException
  {
  DebugContext dc = parseMultipleInputDc;
  dc.entry();
  
  try
  {
    setMultipleInput(
    		BooleanParser.parseBoolean( value ) );
  }
  catch( NumberFormatException nfe )
  {
    throw  new ParmException(
      new ParmMessage(
          ParmMessageID.INVALID_BOOLEAN,
          "MultipleInput",
          value ) );
  }
  
  dc.exit();
  
}

/**
	* This routine will verify is the <code>MultipleInput</code> parameter is the default.
	* @return boolean true, is is default, false it is not.
	*/
	private boolean isMultipleInputDefault()
  {
	return !multipleInput;
}

  
  /**
	* This routine will return the <code>pdf</code>attribute.
	* 
	* @return boolean the value
	* of the attribute <code>pdf</code>.
	*/
	public boolean getPdf()
{
  DebugContext dc = getPdfDc;
  dc.entry();

  boolean value = this.pdf;

  dc.exit( value );

  return value;
}

/**
	* This routine will set the <code>pdf</code> attribute.
	* 
	* @param value The must be a boolean. 
	* @exception ParmException if problem setting the value
	*/
	public void setPdf( boolean value ) throws ParmException
  {
  DebugContext dc = setPdfDc;
  dc.entry();
  
  if( dc.isEnabled( 5 ) )
  {
    dc.log( 5,
        "value = " + value );
  }

	pdf = value;

  dc.exit();
}

/**
* This routine takes the String and parses a boolean to apply
* to the  <code>pdf</code> attribute.
* 
* @param value The must be a valid boolean
* representation.
* @exception ParmException If the String is not 
* valid or it could not be applied.
*/
private void parsePdf( String value ) throws ParmException
  {
  DebugContext dc = parsePdfDc;
  dc.entry();
  
  try
  {
    setPdf(
    		BooleanParser.parseBoolean( value ) );
  }
  catch( NumberFormatException nfe )
  {
    throw  new ParmException(
      new ParmMessage(
          ParmMessageID.INVALID_BOOLEAN,
          "Pdf",
          value ) );
  }
  
  dc.exit();
  
}

/**
	* This routine will verify is the <code>Pdf</code> parameter is the default.
	* @return boolean true, is is default, false it is not.
	*/
	private boolean isPdfDefault()
  {
	return !pdf;
}

  
  /**
	* This routine will return the <code>cobol</code>attribute.
	* 
	* @return boolean the value
	* of the attribute <code>cobol</code>.
	*/
	public boolean getCobol()
{
  DebugContext dc = getCobolDc;
  dc.entry();

  boolean value = this.cobol;

  dc.exit( value );

  return value;
}

/**
	* This routine will set the <code>cobol</code> attribute.
	* 
	* @param value The must be a boolean. 
	* @exception ParmException if problem setting the value
	*/
	public void setCobol( boolean value ) throws ParmException
  {
  DebugContext dc = setCobolDc;
  dc.entry();
  
  if( dc.isEnabled( 5 ) )
  {
    dc.log( 5,
        "value = " + value );
  }

	cobol = value;

  dc.exit();
}

/**
* This routine takes the String and parses a boolean to apply
* to the  <code>cobol</code> attribute.
* 
* @param value The must be a valid boolean
* representation.
* @exception ParmException If the String is not 
* valid or it could not be applied.
*/
private void parseCobol( String value ) throws ParmException
  {
  DebugContext dc = parseCobolDc;
  dc.entry();
  
  try
  {
    setCobol(
    		BooleanParser.parseBoolean( value ) );
  }
  catch( NumberFormatException nfe )
  {
    throw  new ParmException(
      new ParmMessage(
          ParmMessageID.INVALID_BOOLEAN,
          "Cobol",
          value ) );
  }
  
  dc.exit();
  
}

/**
	* This routine will verify is the <code>Cobol</code> parameter is the default.
	* @return boolean true, is is default, false it is not.
	*/
	private boolean isCobolDefault()
  {
	return !cobol;
}

  
  /**
	* This routine will return the <code>edi</code>attribute.
	* 
	* @return boolean the value
	* of the attribute <code>edi</code>.
	*/
	public boolean getEdi()
{
  DebugContext dc = getEdiDc;
  dc.entry();

  boolean value = this.edi;

  dc.exit( value );

  return value;
}

/**
	* This routine will set the <code>edi</code> attribute.
	* 
	* @param value The must be a boolean. 
	* @exception ParmException if problem setting the value
	*/
	public void setEdi( boolean value ) throws ParmException
  {
  DebugContext dc = setEdiDc;
  dc.entry();
  
  if( dc.isEnabled( 5 ) )
  {
    dc.log( 5,
        "value = " + value );
  }

	edi = value;

  dc.exit();
}

/**
* This routine takes the String and parses a boolean to apply
* to the  <code>edi</code> attribute.
* 
* @param value The must be a valid boolean
* representation.
* @exception ParmException If the String is not 
* valid or it could not be applied.
*/
private void parseEdi( String value ) throws ParmException
  {
  DebugContext dc = parseEdiDc;
  dc.entry();
  
  try
  {
    setEdi(
    		BooleanParser.parseBoolean( value ) );
  }
  catch( NumberFormatException nfe )
  {
    throw  new ParmException(
      new ParmMessage(
          ParmMessageID.INVALID_BOOLEAN,
          "Edi",
          value ) );
  }
  
  dc.exit();
  
}

/**
	* This routine will verify is the <code>Edi</code> parameter is the default.
	* @return boolean true, is is default, false it is not.
	*/
	private boolean isEdiDefault()
  {
	return !edi;
}

  
  /**
	* This routine will return the <code>swift</code>attribute.
	* 
	* @return boolean the value
	* of the attribute <code>swift</code>.
	*/
	public boolean getSwift()
{
  DebugContext dc = getSwiftDc;
  dc.entry();

  boolean value = this.swift;

  dc.exit( value );

  return value;
}

/**
	* This routine will set the <code>swift</code> attribute.
	* 
	* @param value The must be a boolean. 
	* @exception ParmException if problem setting the value
	*/
	public void setSwift( boolean value ) throws ParmException
  {
  DebugContext dc = setSwiftDc;
  dc.entry();
  
  if( dc.isEnabled( 5 ) )
  {
    dc.log( 5,
        "value = " + value );
  }

	swift = value;

  dc.exit();
}

/**
* This routine takes the String and parses a boolean to apply
* to the  <code>swift</code> attribute.
* 
* @param value The must be a valid boolean
* representation.
* @exception ParmException If the String is not 
* valid or it could not be applied.
*/
private void parseSwift( String value ) throws ParmException
  {
  DebugContext dc = parseSwiftDc;
  dc.entry();
  
  try
  {
    setSwift(
    		BooleanParser.parseBoolean( value ) );
  }
  catch( NumberFormatException nfe )
  {
    throw  new ParmException(
      new ParmMessage(
          ParmMessageID.INVALID_BOOLEAN,
          "Swift",
          value ) );
  }
  
  dc.exit();
  
}

/**
	* This routine will verify is the <code>Swift</code> parameter is the default.
	* @return boolean true, is is default, false it is not.
	*/
	private boolean isSwiftDefault()
  {
	return !swift;
}

  
  /**
	* This routine will return the <code>idoc</code>attribute.
	* 
	* @return boolean the value
	* of the attribute <code>idoc</code>.
	*/
	public boolean getIdoc()
{
  DebugContext dc = getIdocDc;
  dc.entry();

  boolean value = this.idoc;

  dc.exit( value );

  return value;
}

/**
	* This routine will set the <code>idoc</code> attribute.
	* 
	* @param value The must be a boolean. 
	* @exception ParmException if problem setting the value
	*/
	public void setIdoc( boolean value ) throws ParmException
  {
  DebugContext dc = setIdocDc;
  dc.entry();
  
  if( dc.isEnabled( 5 ) )
  {
    dc.log( 5,
        "value = " + value );
  }

	idoc = value;

  dc.exit();
}

/**
* This routine takes the String and parses a boolean to apply
* to the  <code>idoc</code> attribute.
* 
* @param value The must be a valid boolean
* representation.
* @exception ParmException If the String is not 
* valid or it could not be applied.
*/
private void parseIdoc( String value ) throws ParmException
  {
  DebugContext dc = parseIdocDc;
  dc.entry();
  
  try
  {
    setIdoc(
    		BooleanParser.parseBoolean( value ) );
  }
  catch( NumberFormatException nfe )
  {
    throw  new ParmException(
      new ParmMessage(
          ParmMessageID.INVALID_BOOLEAN,
          "Idoc",
          value ) );
  }
  
  dc.exit();
  
}

/**
	* This routine will verify is the <code>Idoc</code> parameter is the default.
	* @return boolean true, is is default, false it is not.
	*/
	private boolean isIdocDefault()
  {
	return !idoc;
}

  
  /**
	* This routine will return the <code>hl7</code>attribute.
	* 
	* @return boolean the value
	* of the attribute <code>hl7</code>.
	*/
	public boolean getHl7()
{
  DebugContext dc = getHl7Dc;
  dc.entry();

  boolean value = this.hl7;

  dc.exit( value );

  return value;
}

/**
	* This routine will set the <code>hl7</code> attribute.
	* 
	* @param value The must be a boolean. 
	* @exception ParmException if problem setting the value
	*/
	public void setHl7( boolean value ) throws ParmException
  {
  DebugContext dc = setHl7Dc;
  dc.entry();
  
  if( dc.isEnabled( 5 ) )
  {
    dc.log( 5,
        "value = " + value );
  }

	hl7 = value;

  dc.exit();
}

/**
* This routine takes the String and parses a boolean to apply
* to the  <code>hl7</code> attribute.
* 
* @param value The must be a valid boolean
* representation.
* @exception ParmException If the String is not 
* valid or it could not be applied.
*/
private void parseHl7( String value ) throws ParmException
  {
  DebugContext dc = parseHl7Dc;
  dc.entry();
  
  try
  {
    setHl7(
    		BooleanParser.parseBoolean( value ) );
  }
  catch( NumberFormatException nfe )
  {
    throw  new ParmException(
      new ParmMessage(
          ParmMessageID.INVALID_BOOLEAN,
          "Hl7",
          value ) );
  }
  
  dc.exit();
  
}

/**
	* This routine will verify is the <code>Hl7</code> parameter is the default.
	* @return boolean true, is is default, false it is not.
	*/
	private boolean isHl7Default()
  {
	return !hl7;
}

  
  /**
	* This routine will return the <code>javaObject</code>attribute.
	* 
	* @return boolean the value
	* of the attribute <code>javaObject</code>.
	*/
	public boolean getJavaObject()
{
  DebugContext dc = getJavaObjectDc;
  dc.entry();

  boolean value = this.javaObject;

  dc.exit( value );

  return value;
}

/**
	* This routine will set the <code>javaObject</code> attribute.
	* 
	* @param value The must be a boolean. 
	* @exception ParmException if problem setting the value
	*/
	public void setJavaObject( boolean value ) throws ParmException
  {
  DebugContext dc = setJavaObjectDc;
  dc.entry();
  
  if( dc.isEnabled( 5 ) )
  {
    dc.log( 5,
        "value = " + value );
  }

	javaObject = value;

  dc.exit();
}

/**
* This routine takes the String and parses a boolean to apply
* to the  <code>javaObject</code> attribute.
* 
* @param value The must be a valid boolean
* representation.
* @exception ParmException If the String is not 
* valid or it could not be applied.
*/
private void parseJavaObject( String value ) throws ParmException
  {
  DebugContext dc = parseJavaObjectDc;
  dc.entry();
  
  try
  {
    setJavaObject(
    		BooleanParser.parseBoolean( value ) );
  }
  catch( NumberFormatException nfe )
  {
    throw  new ParmException(
      new ParmMessage(
          ParmMessageID.INVALID_BOOLEAN,
          "JavaObject",
          value ) );
  }
  
  dc.exit();
  
}

/**
	* This routine will verify is the <code>JavaObject</code> parameter is the default.
	* @return boolean true, is is default, false it is not.
	*/
	private boolean isJavaObjectDefault()
  {
	return !javaObject;
}

  
  /**
	* This routine will return the <code>sql</code>attribute.
	* 
	* @return boolean the value
	* of the attribute <code>sql</code>.
	*/
	public boolean getSql()
{
  DebugContext dc = getSqlDc;
  dc.entry();

  boolean value = this.sql;

  dc.exit( value );

  return value;
}

/**
	* This routine will set the <code>sql</code> attribute.
	* 
	* @param value The must be a boolean. 
	* @exception ParmException if problem setting the value
	*/
	public void setSql( boolean value ) throws ParmException
  {
  DebugContext dc = setSqlDc;
  dc.entry();
  
  if( dc.isEnabled( 5 ) )
  {
    dc.log( 5,
        "value = " + value );
  }

	sql = value;

  dc.exit();
}

/**
* This routine takes the String and parses a boolean to apply
* to the  <code>sql</code> attribute.
* 
* @param value The must be a valid boolean
* representation.
* @exception ParmException If the String is not 
* valid or it could not be applied.
*/
private void parseSql( String value ) throws ParmException
  {
  DebugContext dc = parseSqlDc;
  dc.entry();
  
  try
  {
    setSql(
    		BooleanParser.parseBoolean( value ) );
  }
  catch( NumberFormatException nfe )
  {
    throw  new ParmException(
      new ParmMessage(
          ParmMessageID.INVALID_BOOLEAN,
          "Sql",
          value ) );
  }
  
  dc.exit();
  
}

/**
	* This routine will verify is the <code>Sql</code> parameter is the default.
	* @return boolean true, is is default, false it is not.
	*/
	private boolean isSqlDefault()
  {
	return !sql;
}

  
  /**
	* This routine will return the <code>xbrl</code>attribute.
	* 
	* @return boolean the value
	* of the attribute <code>xbrl</code>.
	*/
	public boolean getXbrl()
{
  DebugContext dc = getXbrlDc;
  dc.entry();

  boolean value = this.xbrl;

  dc.exit( value );

  return value;
}

/**
	* This routine will set the <code>xbrl</code> attribute.
	* 
	* @param value The must be a boolean. 
	* @exception ParmException if problem setting the value
	*/
	public void setXbrl( boolean value ) throws ParmException
  {
  DebugContext dc = setXbrlDc;
  dc.entry();
  
  if( dc.isEnabled( 5 ) )
  {
    dc.log( 5,
        "value = " + value );
  }

	xbrl = value;

  dc.exit();
}

/**
* This routine takes the String and parses a boolean to apply
* to the  <code>xbrl</code> attribute.
* 
* @param value The must be a valid boolean
* representation.
* @exception ParmException If the String is not 
* valid or it could not be applied.
*/
private void parseXbrl( String value ) throws ParmException
  {
  DebugContext dc = parseXbrlDc;
  dc.entry();
  
  try
  {
    setXbrl(
    		BooleanParser.parseBoolean( value ) );
  }
  catch( NumberFormatException nfe )
  {
    throw  new ParmException(
      new ParmMessage(
          ParmMessageID.INVALID_BOOLEAN,
          "Xbrl",
          value ) );
  }
  
  dc.exit();
  
}

/**
	* This routine will verify is the <code>Xbrl</code> parameter is the default.
	* @return boolean true, is is default, false it is not.
	*/
	private boolean isXbrlDefault()
  {
	return !xbrl;
}

  
/**
	* This routine will return the value of the named parameter as a String,
	* falling back to the super class for unknown names.
	*
	* @return Object The value of the parameter.
	*/
  public Object getParmByName( String parmName )
  {
    Object rc = null;
    
    // The flag comes back as the String "true" or "false", never as a Boolean. Every known name
    // gives a non-null String, so a null rc after the chain means the name is not one of these
    // flags. A null parmName throws NullPointerException here.
    if( parmName.equalsIgnoreCase( "api" ) )
    {
      rc = api + "";
    }
    else      if( parmName.equalsIgnoreCase( "multipleInput" ) )
    {
      rc = multipleInput + "";
    }
    else      if( parmName.equalsIgnoreCase( "pdf" ) )
    {
      rc = pdf + "";
    }
    else      if( parmName.equalsIgnoreCase( "cobol" ) )
    {
      rc = cobol + "";
    }
    else      if( parmName.equalsIgnoreCase( "edi" ) )
    {
      rc = edi + "";
    }
    else      if( parmName.equalsIgnoreCase( "swift" ) )
    {
      rc = swift + "";
    }
    else      if( parmName.equalsIgnoreCase( "idoc" ) )
    {
      rc = idoc + "";
    }
    else      if( parmName.equalsIgnoreCase( "hl7" ) )
    {
      rc = hl7 + "";
    }
    else      if( parmName.equalsIgnoreCase( "javaObject" ) )
    {
      rc = javaObject + "";
    }
    else      if( parmName.equalsIgnoreCase( "sql" ) )
    {
      rc = sql + "";
    }
    else      if( parmName.equalsIgnoreCase( "xbrl" ) )
    {
      rc = xbrl + "";
    }

    if( rc == null )
      rc = super.getParmByName( parmName );
    return rc;
  }


	/**
	 * A single FeaturesParmInfo is shared by every instance, and getParmInfo returns that same
	 * object each time.
	 */
	public static final FeaturesParmInfo parmInfo = new FeaturesParmInfo();
	
	public IParmInfo getParmInfo() 
  { return parmInfo; }

	public PropertyInfo getParmInfoByName( String name ) {
		PropertyInfo info = null;
    // For a known flag this returns the shared static PropertyInfo declared at the top. Names are
    // matched without regard to case, as in setParmByName. Unknown names go to the super class,
    // and a null name throws NullPointerException here.
    if( name.equalsIgnoreCase( "api" ) )
    {
      info = apiProperty;
    }
    else      if( name.equalsIgnoreCase( "multipleInput" ) )
    {
      info = multipleInputProperty;
    }
    else      if( name.equalsIgnoreCase( "pdf" ) )
    {
      info = pdfProperty;
    }
    else      if( name.equalsIgnoreCase( "cobol" ) )
    {
      info = cobolProperty;
    }
    else      if( name.equalsIgnoreCase( "edi" ) )
    {
      info = ediProperty;
    }
    else      if( name.equalsIgnoreCase( "swift" ) )
    {
      info = swiftProperty;
    }
    else      if( name.equalsIgnoreCase( "idoc" ) )
    {
      info = idocProperty;
    }
    else      if( name.equalsIgnoreCase( "hl7" ) )
    {
      info = hl7Property;
    }
    else      if( name.equalsIgnoreCase( "javaObject" ) )
    {
      info = javaObjectProperty;
    }
    else      if( name.equalsIgnoreCase( "sql" ) )
    {
      info = sqlProperty;
    }
    else      if( name.equalsIgnoreCase( "xbrl" ) )
    {
      info = xbrlProperty;
    }

		if ( info == null )
			info = super.getParmInfoByName( name );
		return info;
	}
	
	public boolean isStandardStyle() { return false; }
  

	public ParmHandler getParmObjectByName( String name )
  {
    // This class declares no child parameter objects. parmObject is therefore always null at the
    // test below, and every lookup goes to the super class.
    ParmHandler parmObject = null;
	
    if (parmObject == null)
      parmObject = super.getParmObjectByName( name );
	
    return parmObject;
  }


	public void applyParmObjectByName( String name, ParmHandler parmObject ) throws ParmException
  {
    
    // No child objects are handled at this level; every name and object is passed on to the super
    // class unchanged.
    super.applyParmObjectByName( name, parmObject );
    
  }
	
/**
 * toWriter uses this when it is given a null or empty node name.
 */
public String getParmDefaultNode() { return "Features"; }

}

package com.selverix.transform.kernel.output;

/**
 * <p>This class is an exception that can occur while using an OutputWriter
 * to produce Swift output. </p>
 * 
 */
public class SwiftOutputException extends CobolOutputException {

 //-------------- Constants for message resource bundles
 /**
  * Element value length exceeds that limit specified
  * in element definition
  */
 public static final String TOO_LONG =
    "transform.msg.swift.output.too.long";

 /**
  * Encounter any error when completing 
  * the generation of Swift message
  */
 public static final String END_ERROR =
    "transform.msg.swift.output.end.error";

 /**
  * Unable to find a transaction node while the
  * message is being sent to the output writer
  */               
 public static final String NO_TRANSACTION =
    "transform.msg.swift.output.no.transaction.set";
               
 /**
  * Finish THIS message without a manditory element
  */               
 public static final String MANDATORY =
    "transform.msg.swift.output.manditory";
     
 /**
  * Manditory element has no type 
  */ 
 public static final String MANDATORY_TYPE =
    "transform.msg.swift.output.manditory.type";
    
 /**
  * Invalid descendant node is under transaction node.
  * Application error
  */ 
 public static final String APP_ERROR =
    "transform.msg.swift.output.app.error";

 /**
  * Cannot find the possibilities of current field
  * when processing output message 
  */ 
 public static final String POSSIBILITIES =
    "transform.msg.swift.output.possibilities";
  
  
   /**
    * Every convenience constructor delegates to the four-argument one, passing null for the
    * omitted parts.
    */
   public SwiftOutputException(String level, String errorCode) {
        this(level, errorCode, null, null);
    }

    public SwiftOutputException(String level, Throwable cause) {
        this(level, null, null, cause);
    }

    public SwiftOutputException(
        String level, 
        String errorCode, 
        String[] args) {
        this(level, errorCode, args, null);
    }

    public SwiftOutputException(
        String level, 
        String errorCode, 
        Throwable cause) {
        this(level, errorCode, null, cause);
    }

    /**
     * The only constructor that reaches the superclass. errorCode, args and cause may each be
     * null; the constants above are the Swift-specific codes.
     */
    public SwiftOutputException(
        String level, 
        String errorCode, 
        String[] args, 
        Throwable cause) {
     
        // Level is a severity name, as with the "ERROR" and "FATAL_ERROR" values used by the other
        // writers.
        super(level, errorCode, args, cause);
    }

}

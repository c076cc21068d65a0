/*
 * Reports an HL7 parsing failure as a ParserException with a severity level, an error code from
 * the message-key constants, optional arguments and an optional cause. Each shorter constructor
 * fills the missing parts with null and delegates to the full constructor, which replaces a null
 * level with FATAL_ERROR.
 */
package com.selverix.transform.parser;

/**
 * HL7 input exception.
 */
public class Hl7InputException extends ParserException
{
   /**
    * Message keys passed as error codes; MshSegment.getMessageType throws NO_MESSAGE_TYPE.
    */
   public static final String   NO_MSH = "transform.msg.hl7.input.noMsh";
   public static final String   INVALID_SEGMENT = "transform.msg.hl7.input.invalidSegment";
   public static final String   NO_MESSAGE_TYPE = "transform.msg.hl7.input.noMessageType";
   public static final String   INVALID = "transform.msg.hl7.input.invalid";
   public static final String   COMPONENT_REQUIRED = "transform.msg.hl7.input.component.required";
   public static final String   SUBCOMPONENT_REQUIRED = "transform.msg.hl7.input.subcomponent.required";
   public static final String   FIELD_REQUIRED = "transform.msg.hl7.input.field.required";
   public static final String   END = "transform.msg.hl7.input.end";
   public static final String   SEGMENT_WRONG = "transform.msg.hl7.input.segment.wrong";
 
   public Hl7InputException(String level, String errorCode) 
   {
      this(level, errorCode, null, null);
   }

   public Hl7InputException(String level, Throwable cause) 
   {
      this(level, null, null, cause);
   }

   public Hl7InputException(String level, String errorCode, String[] args) 
   {
      this(level, errorCode, args, null);
   }
   public Hl7InputException(String level, String errorCode, Throwable cause) 
   {
      this(level, errorCode, null, cause);
   }
   /**
    * Hl7Parser wraps unexpected exceptions through the level-and-cause constructor with level
    * ERROR.
    */
   public Hl7InputException(String level, String errorCode, String[] args, Throwable cause) 
   {
      super((level == null) ? "FATAL_ERROR" : level, errorCode, args, cause);
   }
}

/*
 * Parses an HL7 MSH header line, taking the field separator from the fourth character and up to
 * four encoding characters (component, repetition, escape, subcomponent) that follow it. Each one
 * that is not present keeps its standard default. The line with the encoding run cut out goes to
 * the inherited init. The separator and the encoding run are then inserted as the first two
 * fields. getMessageType reads the first component of the field at index 8.
 */
package com.selverix.transform.parser;

/**
 * MSH segment data structure.
 */
public class MshSegment extends Segment
{
  public static final char FIELD_SEPARATOR = '|';
  public static final char COMPONENT_SEPARATOR = '^';
  public static final char REPETITION_SEPARATOR = '~';
  public static final char ESCAPE_CHARACTER = '\\';
  public static final char SUBCOMPONENT_SEPARATOR = '&';

  private char fieldSeparator = FIELD_SEPARATOR;
  private char componentSeparator = COMPONENT_SEPARATOR;
  private char repetitionSeparator = REPETITION_SEPARATOR;
  private char escapeCharacter = ESCAPE_CHARACTER;
  private char subcomponentSeparator = SUBCOMPONENT_SEPARATOR;

  public MshSegment()
  {
    super();
  }

  public MshSegment(String name) throws Hl7InputException
  {
    //initialise separators
    int posFieldSeparator = 3;
    // A line shorter than four characters throws StringIndexOutOfBoundsException here, outside the
    // try block, so it propagates to the caller.
    fieldSeparator = name.charAt(posFieldSeparator);
    int separatorsReadingSoFar=1;
    try
    {
      // Once a character equals the field separator the count stops growing, so every later check
      // reads that same character and keeps its default; for "MSH|^|X" only the component
      // separator is taken, and the count ends at 2.
      char c = name.charAt(posFieldSeparator+separatorsReadingSoFar);
      if(c!=fieldSeparator)
      {
        componentSeparator = c;
        separatorsReadingSoFar++;
      }

      c = name.charAt(posFieldSeparator+separatorsReadingSoFar);
      if(c!=fieldSeparator)
      {
        repetitionSeparator = c;
        separatorsReadingSoFar++;
      }

      c = name.charAt(posFieldSeparator+separatorsReadingSoFar);
      if(c!=fieldSeparator)
      {
        escapeCharacter = c;
        separatorsReadingSoFar++;
      }

      c = name.charAt(posFieldSeparator+separatorsReadingSoFar);
      if(c!=fieldSeparator)
      {
        subcomponentSeparator = c;
        separatorsReadingSoFar++;
      }
    }
    catch(StringIndexOutOfBoundsException e)
    {
      // ending before all characters read, thats ok
    }

    // For "MSH|^~\&|APP" the count is 5, so header1 is "MSH" plus "|APP", giving "MSH|APP".
    String header1 = name.substring(0, posFieldSeparator).concat(name.substring(posFieldSeparator+separatorsReadingSoFar));
    init(this, header1);
    // Inserted after init so they precede the fields init parsed; for the example above, field 0
    // is "|" and field 1 is "^~\&".
    fields.add(0, new Field(name.substring(posFieldSeparator,posFieldSeparator+1)));
    fields.add(1, new Field(name.substring(posFieldSeparator+1,posFieldSeparator+separatorsReadingSoFar)));
  }

  public char getFieldSeparator()
  {
    return fieldSeparator;
  }

  public char getComponentSeparator()
  {
    return componentSeparator;
  }

  public char getRepetitionSeparator()
  {
    return repetitionSeparator;
  }

  public char getEscapeCharacter()
  {
    return escapeCharacter;
  }

  public char getSubcomponentSeparator()
  {
    return subcomponentSeparator;
  }

  public String getMessageType() throws Hl7InputException
  {
    try
    {
      // Any failure, such as too few fields, no components or an unexpected type, becomes
      // NO_MESSAGE_TYPE with a null level, which the exception turns into FATAL_ERROR.
      return ((Component)((Field)fields.get(8)).getComponents().get(0)).getName();
    }
    catch(Exception e)
    {
      throw new Hl7InputException(null, Hl7InputException.NO_MESSAGE_TYPE);
    }
  }
}

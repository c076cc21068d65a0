package com.selverix.transform.dictionary;

import java.util.List;

import com.selverix.transform.util.XmlUtils;

/**
 * A factor of a swift segment type.
 */
public class Factor {

  /** Kind of this factor. */
  public static final int TYPE = 0;
  /** Kind of this factor. */
  public static final int SIGN = 1;
  /** Kind of this factor. */
  public static final int CRLF = 2;
  /** Kind of this factor. */
  public static final int ISIN = 3;
  /** Kind of this factor. */
  public static final int SEPARATOR = 4;
  /** Kind of this factor. */
  public static final int CONSTANT = 5;
  /** Kind of this factor. */
  public static final int OPTIONAL = 6;
  /** Names of factor kinds, indexed by TYPE etc. */
  private static final String[] KIND_NAMES = {
    "TYPE",
    "SIGN",
    "CRLF",
    "ISIN",
    "SEPARATOR",
    "CONSTANT",
    "OPTIONAL"
  };
  
  /** Kind of this factor. */
  private int kind;
  /** Type character, only for kind TYPE. */
  private byte typeChar;
  /** Max. number of lines, only for kind TYPE. */
  private int maxLines;
  /** Min. number of characters per line, only for kind TYPE. */
  private int minChars;
  /** Max. number of characters per line, only for kind TYPE. */
  private int maxChars;

  /** Factor text. */
  private String text;
  /** Line number of factor. */
  private int line;
  /** Segment containing this factor. */
  private Segment segment;

  /** Sub-segment of this factor, only for kind OPTIONAL. */
  private Segment subSegment;

  /**
   * Used only for kind TYPE; the other kinds leave typeChar, maxLines, minChars and maxChars at
   * zero.
   */
  private Factor(
    int kind,
    String text,
    int line,
    Segment segment,
    byte typeChar,
    int maxLines,
    int minChars,
    int maxChars)
  {
    this.kind = kind;
    this.text = text;
    this.line = line;
    this.segment = segment;
    this.typeChar = typeChar;
    this.maxLines = maxLines;
    this.minChars = minChars;
    this.maxChars = maxChars;
  }

  /** Convenience constructor.
   * @param kind mandatory factor kind.
   * @param text mandatory factor text.
   * @param line mandatory factor line number.
   * @param segment mandatory containing segment. */
  private Factor(
    int kind,
    String text,
    int line,
    Segment segment)
  {
    this.kind = kind;
    this.text = text;
    this.line = line;
    this.segment = segment;
  }

  /** Convenience constructor for kind OPTIONAL.
   * @param kind mandatory factor kind (should be OPTIONAL).
   * @param subSegment mandatory sub-segment. */
  private Factor(
    int kind,
    Segment subSegment)
  {
    // OPTIONAL factors carry no text, line or containing segment; format and match use only
    // subSegment.
    this.kind = kind;
    this.subSegment = subSegment;
  }

  /** Parse tokens to a Factor.
   * @param segment mandatory segment to which the factor(s) belong.
   * @param tokens mandatory token list, contains 1 or more tokens.
   * @param index position in tokens of first token.
   * @return new current position in tokens (last token of factor). */
  public static int parse(Segment segment, List tokens, int index)
  throws SwiftTypeException
  {
    // Token kinds are not the Factor kind constants: token kinds 5 to 9 map one to one onto SIGN,
    // CRLF, ISIN, SEPARATOR and CONSTANT, while 0 and 3 start multi-token factors.
    FormatToken token = (FormatToken)tokens.get(index);
    int kind = token.getUnderlying();
    String text = token.getArgs();
    int line = token.getPosition();

    List factors = segment.getFactors();
    
    switch (kind) {

      case 5:
        factors.add(
          new Factor(Factor.SIGN, text, line, segment)
          );
        break;
      case 6:
        factors.add(
          new Factor(Factor.CRLF, text, line, segment)
          );
        break;
      case 7:
        factors.add(
          new Factor(Factor.ISIN, text, line, segment)
          );
        break;
      case 8:
        factors.add(
          new Factor(Factor.SEPARATOR, text, line, segment)
          );
        break;
      case 9:
        factors.add(
          new Factor(Factor.CONSTANT, text, line, segment)
          );
        break;

      case 0:
        index = parseTypeFactor(segment, tokens, index);
        break;
      case 3:
        // Start of an optional sub-segment.
        index = parseSegment(segment, tokens, index);
        break;

      default:
      // Kinds 1, 2 and 4 are only valid inside a type factor or an optional sub-segment, so
      // meeting one here is an error. Token positions are 0-based; the message shows them from 1.
      throw new SwiftTypeException(
        "ERROR",
        "transform.msg.swift.type.tokens.error",
        new String[]
          {
            text,
            ""+(line+1),
            segment.getType(),
            segment.getPath()
          });
    }

    // This is the index of the last token consumed, not the next one. Callers increment it before
    // the next parse.
    return index;
  }

  /** Parse optional segment.
   * @param segment mandatory segment to which the factor(s) belong.
   * @param tokens mandatory token list, contains 1 or more tokens.
   * @param index position in tokens of first token.
   * @return new current position in tokens (last token of factor). */
  private static int parseSegment(Segment segment, List tokens, int index)
  throws SwiftTypeException
  {
    String type = segment.getType();
    String path = segment.getPath();

    // The sub-segment shares the parent's path and type, so its error messages name the enclosing
    // segment. Its delimiters stay null.
    Segment subSegment = new Segment(path);
    // Parsing starts after the opening token and returns the index of the closing token (kind 4),
    // or tokens.size() if there is none.
    index = subSegment.parseUntilEnd(type, tokens, index+1);

    int size = tokens.size();
    // No closing token was found before the list ran out.
    if ( index >= size ) {

      throw new SwiftTypeException(
        "ERROR",
        "transform.msg.swift.type.tokens.missing",
        new String[] {type, path});
    }

    List factors = segment.getFactors();
    // Added after the sub-segment is parsed, so nested factors go to subSegment and only this one
    // OPTIONAL factor goes to segment.
    factors.add(new Factor(Factor.OPTIONAL, subSegment));

    // This points at the closing token, so the caller's increment skips it.
    return index;
  }

  /** Parse type factor.
   * @param segment mandatory segment to which the factor(s) belong.
   * @param tokens mandatory token list, contains 1 or more tokens.
   * @param index position in tokens of first token.
   * @return new current position in tokens (last token of factor). */
  private static int parseTypeFactor(Segment segment, List tokens, int index)
  throws SwiftTypeException
  {
    // Accepted forms: number+type ("34x": 1 line, 1..34 chars), number+'*'+number+type ("4*35x": 4
    // lines, 1..35 chars), number+'-'+number+type ("3-5x": 1 line, 3..5 chars), and number+other
    // sign+type (fixed width, e.g. 16 gives 16..16).
    String type = segment.getType();
    String path = segment.getPath();

    // Parse first token: number of characters.
    FormatToken token = (FormatToken)tokens.get(index);
    // First token is guaranteed to be TYPE:
    int number = token.getNumber();
    // text gathers the args of every token consumed, so it spans the whole factor.
    String text = token.getArgs();
    int line = token.getPosition();

    byte typeChar;
    int maxLines = 1;
    int minChars = 1;
    int maxChars = number;

    // Parse second token: modifier or type character.
    int kind;
    int size = tokens.size();
    // Pre-increment: the index is advanced even when the check fails.
    if (  ++index >= size  ) {

      throw new SwiftTypeException(
        "ERROR",
        "transform.msg.swift.type.tokens.missing",
        new String[] {type, path});
    }

    token = (FormatToken)tokens.get(index);
    text += token.getArgs();
    kind = token.getUnderlying();
    switch (kind) {

      case 2:
        // Nothing more to check.
        break;

      case 1:
        // First, determine *maxLines* and *minChars*:
        // From sign: '*': maxLines=n, minChars=1
        //            '-': maxLines=1, minChars=n
        //            other: maxLines=1, minChars=maxChars=n
        byte sign = token.getErrorCode();
        if (  sign != '*'  &&  sign != '-'  )
        {
          maxLines = 1;
          // Any sign other than '*' or '-' means fixed width, with no second number to read.
          minChars = maxChars = number;
        }
        else
        {
          if ( sign == '*' ) {

            maxLines = number;
            minChars = 1;
          }
          else
          {
            // sign is '-'
            maxLines = 1;
            minChars = number;
          }

          // Parse third token: number of characters.
          if (  ++index >= size  ) {
    
            throw new SwiftTypeException(
              "ERROR",
              "transform.msg.swift.type.tokens.missing",
              new String[] {type, path});
          }
          token = (FormatToken)tokens.get(index);
          text += token.getArgs();
          kind = token.getUnderlying();
          if ( kind != 0 )
            throw new SwiftTypeException(
              "ERROR",
              "transform.msg.swift.type.tokens.error",
              new String[]
                {
                  token.getArgs(),
                  ""+(token.getPosition()+1),
                  type,
                  path
                });
    
          // With '*' this is the per-line maximum; with '-' it is the upper bound of the length
          // range.
          maxChars = token.getNumber();
        }

        // Parse next token: type character.
        if (  ++index >= size  ) {
  
          throw new SwiftTypeException(
            "ERROR",
            "transform.msg.swift.type.tokens.missing",
            new String[] {type, path});
        }
        token = (FormatToken)tokens.get(index);
        text += token.getArgs();
        kind = token.getUnderlying();
        // Every path must end on a type-character token (kind 2). This is also the token whose
        // code becomes typeChar below.
        if ( kind != 2 )
          throw new SwiftTypeException(
            "ERROR",
            "transform.msg.swift.type.tokens.error",
            new String[]
              {
                token.getArgs(),
                ""+(token.getPosition()+1),
                type,
                path
              });
        
        break;

      default:
        throw new SwiftTypeException(
          "ERROR",
          "transform.msg.swift.type.tokens.error",
          new String[]
            {
              token.getArgs(),
              ""+(token.getPosition()+1),
              type,
              path
            });
    }

    // Get type character:
    typeChar= token.getErrorCode();

    List factors = segment.getFactors();
    factors.add(
      new Factor(
        Factor.TYPE,
        text,
        line,
        segment,
        typeChar,
        maxLines,
        minChars,
        maxChars)
      );

    // This is the index of the type-character token, the last one consumed.
    return index;
  }

  /** Output factor (for debugging...). */
  public String toString()
  {
    return format(0);
  }

  /** Output factor (for debugging...).
   * @param indent mandatory indentation in levels of 2 spaces */
  public String format(int indent)
  {
    String ind = XmlUtils.indent(indent);
    StringBuffer sb = new StringBuffer();
    sb.append(ind);

    switch (kind) {

      case TYPE:

        sb.append("maxLines=").append(maxLines);
        sb.append(" minChars=").append(minChars);
        sb.append(" maxChars=").append(maxChars);
        sb.append(" type=").append((char)typeChar);
        break;

      case CRLF:
      case SIGN:
      case ISIN:
        sb.append(KIND_NAMES[kind]);
        break;

      case SEPARATOR:
      case CONSTANT:
        sb.append(KIND_NAMES[kind]).append(": ").append(text);
        break;

      case OPTIONAL:
        // subSegment.format already ends each factor with a newline, so the closing bracket starts
        // on its own line.
        sb.append("[\n").append(subSegment.format(indent+1));
        sb.append(ind).append("]");
        break;

      default:
        break;
    }

    return sb.toString();
  }

  //-- GETTERS
  /** Kind of this factor. */
  public int getKind() { return kind; }
  /** Type character, only for kind TYPE. */
  public byte getTypeChar() { return typeChar; }
  /** Max. number of lines, only for kind TYPE. */
  public int getMaxLines() { return maxLines; }
  /** Min. number of characters per line, only for kind TYPE. */
  public int getMinChars() { return minChars; }
  /** Max. number of characters per line, only for kind TYPE. */
  public int getMaxChars() { return maxChars; }
  /** Factor text. */
  public String getText() { return text; }
  /** Sub-segment of this factor, only for kind OPTIONAL. */
  public Segment getSubSegment() { return subSegment; }
  /** Line number of factor. */
  public int getLine() { return line; }
  /** Segment containing this factor. */
  public Segment getSegment() { return segment; }

  //-- MATCHING

  /** Match factor.
   * @param input mandatory annotated swift input.
   * @param index mandatory current position in *input* (0-based).
   * @return new current position in *input* */
  public int match(String input, int index, String lineRef)
  throws SwiftMatchException
  {
    // There is no default branch: an unknown kind consumes nothing.
    switch (kind) {

      case TYPE:
        index = matchRepeated(input, index, lineRef);
        break;
      case SIGN:
        index = matchSign(input, index);
        break;
      case CRLF:
        index = skipWhitespace(input, index);
        break;
      case ISIN:
        index = matchUpper(input, index, lineRef);
        break;
      case SEPARATOR:
      case CONSTANT:
        index = matchLiteral(text, input, index, lineRef);
        break;
      case OPTIONAL:
        index = subSegment.matchLeadingOptional(
          input, index, lineRef
          );
        break;
    }

    return index;
  }

  /** Match number of repeated text lines.
   * We assume here that input lines are terminated with a single line break.
   * @param input mandatory input text.
   * @param index mandatory current position in *input* (0-based).
   * @param firstLineRef line number of first line of input (for annotations,
   *        starting from line 0).
   * @return new current position in *input*
   * @throws SwiftMatchException if no match */
  private int matchRepeated(String input, int index, String firstLineRef)
  throws SwiftMatchException
  {
    // The first line is mandatory; a failure here propagates to the caller.
    index = matchChars(input, index, firstLineRef, 0);

    int lineNo = 0;
    try {
      lineNo = Integer.parseInt(firstLineRef);
    }
    catch (Exception ex) {
      // Non-numeric line reference: count from 0.
    }
    // Lines 2..maxLines are optional. The loop stops when no line break follows or a line fails.
    // In that case index stays at the start of the unmatched line, past the line break already
    // skipped.
    for (int i = 1; i < maxLines; i++)
    {
      int nextIndex = XmlUtils.skipLineBreak(input, index);
      if ( nextIndex == index ) break;

      index = nextIndex;
      try {
        // Line refs for later lines count on from the first. For example, firstLineRef "3" and i=2
        // give "5".
        index = matchChars(input, index, ""+(lineNo+i), i);
      }
      catch (SwiftMatchException ex) { break; }
    }

    // Skip terminating line break.
    {
      // skipLineBreak returns index unchanged when no line break is there, so the terminating
      // break is optional.
      int nextIndex = XmlUtils.skipLineBreak(input, index);
      index = nextIndex;
    }

    return index;
  }

  /** Match a number of contiguous characters.
   * @param input mandatory input text.
   * @param index mandatory current position in *input* (0-based).
   * @param lineRef line number of input (for annotations, starting from 0).
   * @param lineNo mandatory line number of line, passed to the character
   *        check.
   * @return new current position in *input*
   * @throws SwiftMatchException if no match */
  private int matchChars(
    String input, int index, String lineRef, int lineNo)
  throws SwiftMatchException
  {
    int begin = index;
    String type = segment.getType();
    String path = segment.getPath();

    // Match first minChars characters (mandatory):
    int len = input.length();
    int ix = 0;
    // The first minChars characters must all be present and of typeChar; lineNo lets the type
    // check depend on the line within a multi-line field.
    while ( ix < minChars )
    {
      if (  index >= len  ) {

        // Reports the field's start position, not where the input ran out.
        throw new SwiftMatchException(
          null,
          "transform.msg.swift.type.matching.missing",
          new String[]
            {
              text,
              ""+(line+1), // Start from line 1
              type,
              path,
              input,
              lineRef,
              ""+(begin+1) // Start from position 1
            }
          );
      }

      char c = input.charAt(index);
      if ( !XmlUtils.matchesType(c, typeChar, lineNo)  ) {

        throw new SwiftMatchException(
          null,
          "transform.msg.swift.type.matching.error",
          new String[]
            {
              text,
              ""+(line+1), // Start from line 1
              type,
              path,
              input,
              lineRef,
              ""+(index+1) // Start from position 1
            }
          );
      }

      ix++;
      index++;
    }

    // Match further characters up to maxChars:
    ix = minChars;
    // Greedy up to maxChars. It stops without error at the first non-matching character or at the
    // end of input. For example, 1..35 on "ABC\n" consumes 3 characters.
    while ( ix < maxChars  &&  index < len ) {

      char c = input.charAt(index);
      if ( !XmlUtils.matchesType(c, typeChar, lineNo)  ) break;
  
      ix++;
      index++;
    }

    if ( index <= len ) {

      // Check the matched field as a whole:
      String field = input.substring(begin, index);
      // findCommaError returns -1 when the field is accepted, otherwise an offset within field.
      // For example, begin 10 and offset 2 report position 13.
      int ixComma = XmlUtils.findCommaError(field, typeChar);
      if ( ixComma != -1 ) {

        throw new SwiftMatchException(
          null,
          "transform.msg.swift.type.matching.error",
          new String[]
            {
              text,
              ""+(line+1), // Start from line 1
              type,
              path,
              input,
              lineRef,
              ""+(ixComma + begin + 1) // Start from position 1
            });
      }
    }

    return index;
  }

  /** Match 4 uppercase characters (ISIN code).
   * @param input mandatory input text.
   * @param index mandatory current position in *input* (0-based).
   * @return new current position in *input*
   * @throws SwiftMatchException if no match */
  private int matchUpper(String input, int index, String lineRef)
  throws SwiftMatchException
  {
    int begin = index;
    String type = segment.getType();
    String path = segment.getPath();

    // Exactly four characters are required, and all must be upper case per Character.isUpperCase,
    // so digits fail.
    if (  index+4 > input.length()  ) {

      throw new SwiftMatchException(
        null,
        "transform.msg.swift.type.matching.missing",
        new String[]
          {
            text,
            ""+(line+1), // Start from line 1
            type,
            path,
            input,
            lineRef,
            ""+(begin+1) // Start from position 1
          }
        );
    }
    else
      for (int i = 0; i < 4; i++) {

        char c = input.charAt(index+i);
        if ( !Character.isUpperCase(c) ) {

          // The reported position is the first of the four characters, since index is not advanced
          // within the loop.
          throw new SwiftMatchException(
            null,
            "transform.msg.swift.type.matching.error",
            new String[]
              {
                text,
                ""+(line+1), // Start from line 1
                type,
                path,
                input,
                lineRef,
                ""+(index+1)
              });
        }
      }

    return index + 4;
  }

  /** Skip line break.
   * @param input mandatory input text.
   * @param index mandatory current position in *input* (0-based).
   * @return new current position in *input* */
  private int skipWhitespace(String input, int index)
  throws SwiftMatchException
  {
    // CRLF never fails: with no line break present, the index is returned unchanged.
    return XmlUtils.skipLineBreak(input, index);
  }

  /** Match a sign.
   * @param input mandatory input text.
   * @param index mandatory current position in *input* (0-based).
   * @return new current position in *input* */
  private int matchSign(String input, int index)
  throws SwiftMatchException
  {
    // The sign is optional. At most one '+' or '-' is consumed, and this never throws.
    if ( index >= input.length() )
      return index;

    char c = input.charAt(index);
    if (  c != '+'  &&  c != '-'  )
      return index;

    return index+1;
  }

  /** Match constant or separator text.
   * @param match mandatory literal text to match.
   * @param input mandatory annotated swift input.
   * @param index mandatory current position in *input* (0-based).
   * @return new current position in *input*
   * @throws SwiftMatchException if no match */
  private int matchLiteral(
    String match,
    String input,
    int index,
    String lineRef)
  throws SwiftMatchException
  {
    int len = match.length();

    // regionMatches returns false when the region would run past the end of input, so short input
    // raises a match error, not an index exception. An empty literal always matches.
    if ( input.regionMatches(index, match, 0, len) )
      return index + len;

    String type = segment.getType();
    String path = segment.getPath();
    throw new SwiftMatchException(
      null,
      "transform.msg.swift.type.matching.error",
      new String[]
        {
          match,
          ""+(line+1), // Start from line 1
          type,
          path,
          input,
          lineRef,
          ""+(index+1)
        });
  }

  /** Check if kind is optional.
   * @param kind mandatory factor kind.
   * @return true if kind is OPTIONAL, CRLF, or SIGN. */
  public static boolean isOptionalKind(int kind)
  {
    // These kinds can match zero characters without an error: CRLF and SIGN never throw, and
    // OPTIONAL swallows a failure of its first factor. Segment.hasRequiredFactor relies on this
    // set.
    return
      kind == OPTIONAL
      ||
      kind == CRLF
      ||
      kind == SIGN;
  }
}

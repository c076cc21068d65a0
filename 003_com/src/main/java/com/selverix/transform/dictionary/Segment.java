package com.selverix.transform.dictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Description of a single dictionary segment.
 * Contains one segment of a segment sequence.
 */
public class Segment {

  /** Path of this segment in dictionary tree (without message type). */
  private String path;
  /** Type of this segment. */
  private String type;

  /** Factors of this segment. */
  private List factors;
  
  /** Delimiter before and after this segment.
   * Null for optional sub-segments. */
  private String[] delimiters;

  /** Default constructor.
   * @param path mandatory path of this segment in dictionary tree
   *        (without message type). */
  public Segment(String path)
  {
    this.path = path;
    factors = new ArrayList();
  }

  /** String constructor.
   * @param path mandatory path of this segment in dictionary tree
   *        (without message type).
   * @param type mandatory type. */
  public Segment(String path, String type) throws SwiftTypeException
  {
    this(path);
    parse(type);
  }

  /** Parse segment.
   * @param type mandatory segment type. */
  public void parse(String type) throws SwiftTypeException
  {
    // Assigned before tokenizing, which is passed this segment itself.
    this.type = type;

    List tokens = FormatToken.tokenize(this);
    parseTokens(tokens);

    // Get delimiters
    delimiters = new String[2];
    int size = tokens.size();
    int start;
    // Leading delimiter: skip optional-start tokens (kind 3). If the first other token is a
    // separator (kind 8), its args become delimiters[0]. The separator also stays in factors as a
    // SEPARATOR.
    for (start = 0; start < size; start++)
    {
      FormatToken token = (FormatToken)tokens.get(start);
      int kind = token.getUnderlying();
      // Skip starts of optional sub-segments.
      if (  kind == 3 ) continue;
      if (  kind == 8 ) {

        delimiters[0] = token.getArgs();
      }
      break;
    }
    int end;
    // Trailing delimiter: the same scan from the end, skipping optional-end tokens (kind 4). It
    // stops above start, so a lone separator counts only as the leading delimiter.
    for (end = size-1; end > start; end--) {

      FormatToken token = (FormatToken)tokens.get(end);
      int kind = token.getUnderlying();
      // Skip ends of optional sub-segments.
      if (  kind == 4 ) continue;
      if (  kind == 8 ) {

        delimiters[1] = token.getArgs();
      }
      break;
    }
  }

  /** Surround match text with delimiters.
   * Only if the segment has a required factor or the text is not empty.
   * Only if the segment has delimiters or ends with CRLF.
   * Assume match does not contain delimiters.
   * Adds newline if the segment ends with CRLF and text doesn't end with
   * newline.
   * @param text mandatory text matching this segment.
   * @return text surrounded by this segment's delimiters. */
  public String wrap(String text)
  {
    // && binds tighter than ||. Text is returned unchanged when it is null, when it is empty and
    // every factor is optional, or when there are no delimiters (optional sub-segments) and the
    // segment does not end with CRLF.
    if (  text == null || !hasRequiredFactor() && text.length() == 0  ||
          delimiters == null && !endsWithCrlf() ) return text;

    // For example, delimiters {":", null} turn "ABC" into ":ABC".
    if ( delimiters != null && delimiters[0] != null ) text = delimiters[0] + text;
    if ( delimiters != null && delimiters[1] != null ) text = text + delimiters[1];

    // Add newline if segment ends with CRLF and text doesn't end with newline.
    if (  endsWithCrlf()  &&  !text.endsWith("\n") )
    {
      text = text + "\n";
    }

    return text;
  }

  /** Check if segment ends with CRLF.
   * @return true if last factor is CRLF. */
  private boolean endsWithCrlf()
  {
    int size = factors.size();
    // An empty segment does not end with CRLF.
    if ( size > 0 ) {

      Factor factor = (Factor)factors.get(size-1);
      return ( factor.getKind() == Factor.CRLF );
    }

    return false;
  }

  /** Check if segment has a required (non-optional) factor.
   * @return true if segment has a required factor. */
  private boolean hasRequiredFactor()
  {
    Iterator iter = factors.iterator();
    while ( iter.hasNext() ) {

      Factor factor = (Factor)iter.next();
      // An empty segment has no required factor.
      if ( !Factor.isOptionalKind(factor.getKind()) )
        return true;
    }

    return false;
  }

  /** Remove segments delimiters from match text.
   * Only if content has positive length.
   * @param text mandatory XML-encoded and annotated text matching this segment.
   *        Annotated swift fragment.
   *        Assume text consistent with this segment, i.e. starts and ends with
   *        this segment's delimiters.
   * @return text without delimiters. */
  public String unwrap(String text)
  {
    if (  text == null || text.length() == 0  ||  delimiters == null )
      return text;

    // Each delimiter is stripped only if actually present, prefix first. For example, ":ABC" with
    // {":", null} gives "ABC".
    if (  delimiters[0] != null  &&  text.startsWith(delimiters[0])  ) {

      text = text.substring(delimiters[0].length());
    }

    if (  delimiters[1] != null  &&  text.endsWith(delimiters[1])  ) {

      text = text.substring(0, text.length() - delimiters[1].length());
    }

    return text;
  }

  /** Parse token list.
   * @param tokens mandatory list of FormatToken.
   * @throws SwiftTypeException on invalid segment format. */
  public void parseTokens(List tokens) throws SwiftTypeException
  {
    int size = tokens.size();
    int index = 0;
    while ( index < size ) {

      // parse returns the last token consumed; the increment moves to the next factor. An
      // optional-end token (kind 4) at top level reaches Factor.parse and is rejected there.
      index = Factor.parse(this, tokens, index);
      index++;
    }
  }

  /** Parse token list until end of segment.
   * @param type segment type.
   * @param tokens mandatory list of FormatToken.
   * @param index position of first token in *tokens*.
   * @return new position in *tokens* (last token of segment). */
  int parseUntilEnd(String type, List tokens, int index)
  throws SwiftTypeException
  {
    this.type = type;

    int size = tokens.size();
    while ( index < size ) {

      FormatToken token = (FormatToken)tokens.get(index);
      // Stop at end of optional sub-segment.
      if ( token.getUnderlying() == 4 )
        break;
      index = Factor.parse(this, tokens, index);
      index++;
    }

    return index;
  }

  //-- GETTERS
  public List getFactors() { return factors; }
  public String getType() { return type; }
  public String getPath() { return path; }
  
  /** Output factors (for debugging...). */
  public String toString()
  {
    return format(0);
  }

  /** Output factors (for debugging...).
   * @param indent mandatory indentation in levels of 2 spaces */
  public String format(int indent)
  {
    StringBuffer sb = new StringBuffer();
    Iterator iter = factors.iterator();
    while ( iter.hasNext() ) {

      Factor factor = (Factor)iter.next();
      sb.append(factor.format(indent)).append('\n');
    }

    return sb.toString();
  }

  //-- MATCHING

  /** Match segment factors.
   * @param input mandatory annotated swift input.
   * @param index mandatory current position in *input* (0-based).
   * @return new current position in *input* */
  public int match(String input, int index, String lineRef)
  throws SwiftMatchException
  {
    Iterator iter = factors.iterator();
    while ( iter.hasNext() ) {

      Factor factor = (Factor)iter.next();
      // Factors match strictly in order without backtracking; the first failure propagates.
      index = factor.match(input, index, lineRef);
    }

    return index;
  }

  /** Match optional leading segment factor.
   * @param input mandatory annotated swift input.
   * @param index mandatory current position in *input* (0-based).
   * @return new current position in *input* */
  int matchLeadingOptional(String input, int index, String lineRef)
  throws SwiftMatchException
  {
    Iterator iter = factors.iterator();
    if ( iter.hasNext() ) {

      Factor factor = (Factor)iter.next();
      try {
        // Only the first factor decides whether the optional part is present. If it fails, nothing
        // is consumed and the original index is returned. If the first factor is one that never
        // fails (SIGN, CRLF), the remaining factors always become mandatory.
        index = factor.match(input, index, lineRef);
      }
      catch (SwiftMatchException ex) {

        return index;
      }
    }

    // First factor matched: the remaining factors must match.
    while ( iter.hasNext() ) {

      Factor factor = (Factor)iter.next();
      index = factor.match(input, index, lineRef);
    }

    return index;
  }

  //-- TEST
  public static void test(String[] args)
    throws SwiftTypeException, SwiftMatchException
  {
    String type;
    type="[/34x]CRLF";

    System.out.println("type="+type);
    Segment expr = new Segment("PATH", type);

    String text = "/LL\nBICCOD12";

    System.out.println("text="+text);

    int start = 0;
    int len = expr.match(text, start, "0");

    System.out.println("len="+len);
    System.out.println(
      "result="+expr.unwrap(text.substring(start, start+len))+"#");
  }
}

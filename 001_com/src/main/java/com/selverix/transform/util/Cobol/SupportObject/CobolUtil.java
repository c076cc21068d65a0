/*
 * Static helpers for reading and writing COBOL record data described by CopybookNode trees. Packed
 * decimal (COMP-3) is parsed and built, and binary and display fields are decoded from ASCII or
 * EBCDIC bytes into strings, with the picture's sign and decimal point applied. Overpunched signs
 * go through two lookup maps filled once in the static block. A second group prepares a copybook
 * tree for reading: postProcess walks it depth first to give each node a context path and hash and
 * to decide whether its condition depends on nodes already visited, while calcOffset and
 * getCurDepValue find a referenced field's offset and decode its bytes through a BytesReader,
 * saving and restoring the CobolHelper position around the read. The rest builds record-format
 * descriptors from configuration maps, replays JDOM trees as SAX events, writes test data files
 * and formats bytes as hex.
 */
package com.selverix.transform.util.Cobol.SupportObject;

import com.selverix.d2e.util.translate.Translate;
import com.selverix.transform.TransformException;
import com.selverix.transform.parser.ParserException;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.Expression;
import com.selverix.transform.template.Function;
import com.selverix.transform.template.Variable;
import com.selverix.transform.tree.Field;
import com.selverix.transform.util.Cobol.CobolException;
import com.selverix.transform.util.Cobol.DataParser.BytesReader;
import com.selverix.transform.util.DocumentType;
import com.selverix.transform.util.expression.ContextUtil;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Verifier;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class CobolUtil {
  /** max cobol record length for cobol copybook */
  public static final int MAX_COBOL_RECORD_LENGTH = 32768;
  
  public static final int IODIR_BASE = 1;
  public static final int RECORD_BASE = 2;
  
  public static final String ENCODE_ASCII_STR = "ASCII";
  public static final String ENCODE_EBCDIC_STR = "EBCDIC";
  
  /**
   * Encoding ids returned by getEncodeID and switched on in getValue and writeData; ENCODE_UNKNOWN
   * means the name was blank or not recognised.
   */
  public static final int ENCODE_UNKNOWN =  0;
  public static final int ENCODE_ASCII = 1;
  public static final int ENCODE_EBCDIC = 2;
  
  /**
   * Line-feed byte in each encoding; testDataGen writes these same values after CR_BYTE's value to
   * end each record.
   */
  public static final byte LF_ASCII = 0x0a;
  public static final byte LF_EBCDIC = 0x25;
  
  public static final byte CR_BYTE = 0x0d;
  
  /**
   * Overpunch tables: a sign-and-digit pair such as "-3" maps to the one character carrying both
   * ("L"), and the reverse map undoes it; getSignNumberChar reads the first map and convertOPValue
   * the second.
   */
  public static final Map signedOPMap = new HashMap();
  public static final Map signedOPReverseMap = new HashMap();
  
  static {
    signedOPMap.put("+0", "{");
    signedOPMap.put("+1", "A");
    signedOPMap.put("+2", "B");
    signedOPMap.put("+3", "C");
    signedOPMap.put("+4", "D");
    signedOPMap.put("+5", "E");
    signedOPMap.put("+6", "F");
    signedOPMap.put("+7", "G");
    signedOPMap.put("+8", "H");
    signedOPMap.put("+9", "I");
    signedOPMap.put("-0", "}");
    signedOPMap.put("-1", "J");
    signedOPMap.put("-2", "K");
    signedOPMap.put("-3", "L");
    signedOPMap.put("-4", "M");
    signedOPMap.put("-5", "N");
    signedOPMap.put("-6", "O");
    signedOPMap.put("-7", "P");
    signedOPMap.put("-8", "Q");
    signedOPMap.put("-9", "R");
    signedOPReverseMap.put("{", "+0");
    signedOPReverseMap.put("A", "+1");
    signedOPReverseMap.put("B", "+2");
    signedOPReverseMap.put("C", "+3");
    signedOPReverseMap.put("D", "+4");
    signedOPReverseMap.put("E", "+5");
    signedOPReverseMap.put("F", "+6");
    signedOPReverseMap.put("G", "+7");
    signedOPReverseMap.put("H", "+8");
    signedOPReverseMap.put("I", "+9");
    signedOPReverseMap.put("}", "-0");
    signedOPReverseMap.put("J", "-1");
    signedOPReverseMap.put("K", "-2");
    signedOPReverseMap.put("L", "-3");
    signedOPReverseMap.put("M", "-4");
    signedOPReverseMap.put("N", "-5");
    signedOPReverseMap.put("O", "-6");
    signedOPReverseMap.put("P", "-7");
    signedOPReverseMap.put("Q", "-8");
    signedOPReverseMap.put("R", "-9");
  }
  
  /**
   * get comp3's value
   */
  public static String getComp3Value(CopybookNode node, byte[] bytes)
  {
    // Decodes the packed bytes with parseComp3 and formats the digits using the picture's counts
    // before and after the point. Example with precision 5, three before and two after: 0x12 0x34
    // 0x5C gives 12345 and then "123.45", while a value of 5 is padded to "05", the point goes at
    // index 0, and the result is "0.05".
    int prec = node.getPrecision();
    int before = node.getBeforeDecimalPoint();
    int after = node.getAfterDecimalPoint();
    
    // A packed field of precision p takes p/2+1 bytes, so five digits need three; a shorter buffer
    // yields "0" rather than reading past its end.
    if ((prec/2 + 1) > bytes.length) {
      return "0";
    }
  
    long value = parseComp3(bytes, prec);
    
    boolean positive = true;
    if (value < 0) {
      positive = false;
      value = -value;
    } else if (value == 0) {
      if (after > 0) {
        return "0.0";
      }
      return "0";
    }
    StringBuffer sb = new StringBuffer(""+value);
    // zeroNum counts the leading zeros missing when the value has fewer digits than the fraction:
    // 1 for the value 5 with two decimals, 0 for 45, and negative for longer values, so then
    // nothing is inserted.
    int zeroNum = after-Long.toString(value).length();
    if (value > 0 && after > zeroNum) {
      for (int i=0; i<zeroNum; i++) {
        sb.insert(0, "0");
      }
    }
    // offset is how many leading digits the value lacks against the full precision, so
    // before-offset is the point's index in the shortened string; for 1234 at precision 5 with
    // three before, offset is 1 and the point goes at 2, giving "12.34".
    int offset = prec - sb.length();
    if (after > 0) {
      // If the computed index falls outside the buffer, insert throws and the digits are returned
      // with no point.
      try {
        sb.insert(before-offset, '.');
        if (sb.toString().startsWith(".")) {
          sb.insert(0, '0');
        }
      }
      catch (IndexOutOfBoundsException iex) {
      }
    }
    // The sign is added last, so it precedes any leading "0." that was inserted above.
    if (!positive) {
      sb.insert(0, '-');
    }
    return sb.toString();
  }
  
  /**
   * parse comp3 data to long value
   * @param bytes   comp3 data
   * @param precision   total digits in the comp3 data
   */
  public static long parseComp3(byte[] bytes, int precision) {
    return parseComp3(bytes, 0, precision);
  }
  
  /**
   * parse comp3 data to long value
   * @param bytes     data buffer
   * @param offset    offset in data buffer
   * @param precision precision of the value
   */
  public static long parseComp3(byte[] bytes, int offset, int precision) {
    // Each byte holds two digits except the last, whose low nibble is the sign, so an odd
    // precision fills whole bytes. With precision 5, the bytes 0x12 0x34 0x5C build 12, then 1234,
    // then 12345.
    long rc = 0l;
    int b = 0;

    // An even precision leaves a pad nibble at the front, so only the low nibble of the first byte
    // is a digit. Precision 4 with 0x01 0x23 0x4D reads 1, then 123, then 1234, and the D sign
    // makes the result -1234.
    if ((precision&0x1) == 0) {
      b = 0xff & bytes[offset];
      rc = b & 0x0f;
      ++offset;
      --precision;
    }

    for (; precision > 1; precision -=2) {
      b = 0xff & bytes[offset];
      rc = rc * 100l + ((b>>4)*10) + (b&0x0f);
      ++offset;
    }
    b = 0xff & bytes[offset];
    rc = rc*10l + (b>>4);

    // Only a D sign nibble negates; a C, an F or any other value leaves the result positive.
    if ((b&0x0f) == 0x0d) {
      rc *= -1;
    }
    return rc;
  }
  
  /**
   * Packs a double by way of its decimal text; the point is dropped by constructComp3(String), so
   * the reader must know the scale from the picture.
   */
  public static byte[] constructComp3(double num) {
    // Double.toString always emits a fraction digit, so 5.0 packs the digits 5 and 0. Magnitudes
    // it prints in exponent form are written out plainly, so 1.0E7 packs as "10000000.0".
    String str = new BigDecimal(Double.toString(num)).toPlainString();
    if (str.indexOf('.') < 0) {
      str += ".0";
    }
    return constructComp3(str);
  }
  
  /**
   * Packs a decimal string with an optional leading '-' into big-endian packed bytes, dropping the
   * point. Every other character must be a digit, since each one goes through Integer.parseInt.
   */
  public static byte[] constructComp3(String num)
  {
    boolean plusSign = true;
    
    if (num.startsWith("-")) {
      plusSign = false;
      num = num.substring(1);
    }
    
    // Digits are gathered last to first so that packing can start at the sign byte and move left.
    List stack = new ArrayList();
    for (int i=num.length()-1; i>=0; i--) {
      char ch = num.charAt(i);
      if (ch != '.') {
        stack.add(new String(new char[]{ch}));
      }
    }
    int len = stack.size();
    // n digits plus the sign nibble need n/2+1 bytes; with an even count the top nibble of the
    // first byte stays zero as padding.
    int byteLen = len/2 + 1;
    byte[] buf = new byte[byteLen];
    for (int i=0; i<byteLen; i++) {
      buf[i] = (byte)0;
    }
    int bytePos = byteLen - 1;
    // The sign nibble C or D sits in the low half of the last byte, and the first digit taken from
    // the list fills the high half above it.
    if (plusSign) {
      buf[bytePos] = (byte)0x0c;
    } else {
      buf[bytePos] = (byte)0x0d;
    }
    // Trace for "-123.45": the digits 5,4,3,2,1 go into three bytes; 5 goes above the D sign, 4
    // and 3 fill the middle byte, and 2 and 1 fill the first, giving 0x12 0x34 0x5D.
    boolean lowPos = false;
    for (Iterator it=stack.iterator(); it.hasNext();) {
      String digit = (String)it.next();
      int tmpInt = Integer.parseInt(digit);
      byte tmpByte = (byte)0x01;
      tmpByte *= tmpInt;
      if (lowPos) {
        buf[bytePos]  |= tmpByte;
        lowPos = false;
        continue;
      }
      // The shift is done in byte arithmetic, so the digit 9 becomes 0x90 as a negative byte, and
      // the OR still sets the intended bits.
      tmpByte <<= 4;
      buf[bytePos] |= tmpByte;
      bytePos--;
      lowPos = true;
    }
    return buf;
  }
  /**
   * get value from byte buffer
   * @param bytes cobol byte buffer
   * @param node copybook node
   * @param encoding data encoding
   */
  public static String getValue(byte[] bytes, CopybookNode node, int encoding)
    throws CobolException
  {
    // The usage chooses the decoding path: packed, binary or character data; only the character
    // path uses the encoding and the numeric picture rules below.
    String value = null;
    int usage = node.getUsage();
    switch (usage) {
      case CopybookNode.USAGE_COMP_3:
        value = CobolUtil.getComp3Value(node, bytes);
        break;
      // Binary usages (1, 2, 6) are big-endian two's complement, unsigned without S in the PIC;
      // the picture's decimals place the point, so S9(3)V99 with 0xFFFFCFC7 reads "-123.45".
      case CopybookNode.USAGE_BINARY:
      case CopybookNode.USAGE_COMP:
      case CopybookNode.USAGE_COMP_4:
        value = new BigDecimal(node.isSigned() ? new BigInteger(bytes) : new BigInteger(1, bytes),
            node.getAfterDecimalPoint()).toPlainString();
        break;
      default:
        // With an encoding other than ASCII or EBCDIC the value stays null. new String(bytes) uses
        // the platform default charset.
        switch (encoding) {
          case (ENCODE_ASCII):
            value = new String(bytes);
            break;
          case (ENCODE_EBCDIC):
            value = Translate.bytesToString(Translate.E2A, bytes);
            break;
        }
        // Non-numeric display fields are returned as the decoded text, unchanged.
        if (node.getDataType() == CopybookNode.TYPE_NUMERIC) 
        {
          try {
            int before = node.getBeforeDecimalPoint();
            int decimalPoint = before;
            // The sign takes one leading character, so the point shifts right by one. An
            // overpunched last digit is moved to the front as '+' or '-', and so is a trailing
            // separate sign. Example: with three before and two after, "1234E" becomes "+12345"
            // and then "+123.45", and "12345-" becomes "-123.45".
            if (node.isSigned()) {
              if (!node.isSeperateSign()) {
                value = convertOPValue(node, value);
              } else if (node.getSignPosition() != CopybookNode.SIGN_LEADING && value.length() > 0) {
                value = value.charAt(value.length() - 1) + value.substring(0, value.length() - 1);
              }
              ++decimalPoint;
            }
            int after = node.getAfterDecimalPoint();
            if (after > 0) {
              StringBuffer sb = new StringBuffer(value);
              // The value needs at least one character after the point position; otherwise it
              // is a data error.
              if (decimalPoint < sb.length()) {
                sb.insert(decimalPoint, '.');
              } else {
                throw new Exception(
                    value+" is shorter than "+decimalPoint);
              }
              value = sb.toString();
            }
          }
          catch (Exception ex) {
            // Any failure in the numeric path, such as convertOPValue finding no sign character or
            // a value too short for the point, surfaces as a CobolException carrying the original
            // message.
            throw new CobolException("ERROR", "603-0006", new String[] {ex.getMessage()});
          }
        }        
        break;
    }
    return value;
  }
  
  /**
   * parser user-input encoding to integer encoding id
   * @param enc user input encoding
   * @return encoding id
   */
  public static int getEncodeID(String enc) 
  {
    // Blank input gives ENCODE_UNKNOWN. The match below ignores case but does not trim, so "
    // ascii" is also unknown.
    if (enc == null || enc.trim().length() == 0) {
      return ENCODE_UNKNOWN;
    }
    
    if (ENCODE_ASCII_STR.equalsIgnoreCase(enc)) {
      return ENCODE_ASCII;
    }
    if (ENCODE_EBCDIC_STR.equalsIgnoreCase(enc)) {
      return ENCODE_EBCDIC;
    }
    
    return ENCODE_UNKNOWN;
  }
  
  /**
   * Writes a test data file from an XML description in which each child of the root is one record
   * and its leaf texts are written in document order. The root's type attribute "recordbreak"
   * suppresses the terminator after each record, and its encode attribute selects EBCDIC
   * translation. Errors are printed, not thrown.
   */
  public static void testDataGen(String fn, String outFn)
  {
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(outFn);
      Element cobol = getElement(fn);
      // get ioType
      String typeValue = cobol.getAttributeValue("type");
      boolean lineBreak = true;
      if (typeValue != null && typeValue.trim().length() > 0) {
        if ("recordbreak".equalsIgnoreCase(typeValue)) {
          lineBreak = false;
        }
      }
      // get encoding
      String encodeValue = cobol.getAttributeValue("encode");
      int encode = getEncodeID(encodeValue);
      List children = cobol.getChildren();
      for (Iterator it = children.iterator(); it.hasNext();) {
        Element el = (Element)it.next();
        writeData(el, fos, encode);
        // The terminator is CR followed by the encoding's line feed; an unknown encoding takes the
        // ASCII pair.
        if (lineBreak) {
          if (encode == ENCODE_EBCDIC) {
            fos.write(new byte[]{0x0d,0x25});
          } else {
            fos.write(new byte[]{0x0d,0x0a});
          }
        }
      }
      fos.flush();
    }
    catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if(fos!=null) fos.close();
      }catch (java.io.IOException e){
    	  System.out.println(e.getMessage());
      }
    }
  }
  
  /**
   * Leaves write their trimmed text, padded to the len attribute; elements with children only
   * recurse, so any text of their own is not written.
   */
  private static void writeData(Element el, OutputStream os, int encode) throws Exception
  {
    String name = el.getName();
    List ch = el.getChildren();
    if (ch == null || ch.size() == 0) {
      String text = el.getTextTrim();
      
      byte[] buf = null;
      if (encode == ENCODE_EBCDIC) {
        buf = Translate.bytesToBytes(Translate.A2E, text.getBytes());
      } else {
        buf = text.getBytes();
      }
      os.write(buf);
      String tmpStr = el.getAttributeValue("len");
      if (tmpStr != null && tmpStr.trim().length() > 0) {
        int len = Integer.parseInt(tmpStr);
        // Padding is counted in characters of the trimmed text, and text longer than len is
        // written whole. Example: len 8 with "ABC" writes five spaces after it, translated to
        // EBCDIC when that encoding is chosen.
        int diff = len - text.length();
        if (diff > 0) {
          StringBuffer sb = new StringBuffer(diff);
          for (int i=0; i<diff; i++) {
            sb.append(" ");
          }
          if (encode == ENCODE_EBCDIC) {
            os.write(Translate.bytesToBytes(Translate.A2E, sb.toString().getBytes()));
          } else {
            os.write(sb.toString().getBytes());
          }
        }
      }
    }
    else {
      for (Iterator it = ch.iterator(); it.hasNext();) {
        Element el2 = (Element)it.next();
        writeData(el2, os, encode);
      }
    }
  }
  
  /**
   * Replaces the overpunched last character with its sign and digit, putting the sign first and
   * the digit last, so "1234E" gives "+12345" and "12J" gives "-121". A last character outside the
   * reverse map, including a plain digit, throws with the field's name and picture. An empty
   * string is returned as it is.
   */
  public static String convertOPValue(CopybookNode node, String op)
    throws Exception
  {
    if (op.length() == 0) {
      return op;
    }
    String others = op.substring(0, op.length() - 1);
    String last = op.substring(op.length() - 1);
    String match = (String)signedOPReverseMap.get(last);
    StringBuffer sb = new StringBuffer();
    if (match != null) {
      sb.append(match.charAt(0));
      sb.append(others);
      sb.append(match.charAt(1));
      return sb.toString();
    }
    StringBuffer tmpsb = new StringBuffer();
    tmpsb.append(node.getDataName() +" " +node.getPictureString());
    tmpsb.append(", op value is ["+op +"]");
    tmpsb.append(", can not find, last is ["+last+"]");
    throw new Exception(tmpsb.toString());
  }
  
  /**
   * get cobol type from string value
   * @param is85  "true" means cobol 85 style
   * @param copyFormat  either format or style
   */
  public static byte getCobolType(String is85, String copyFormat)
  {
    // A blank flag means the 85 free format; otherwise only "true", in any case, counts as true.
    if (is85 == null || is85.trim().length() == 0) {
      return DocumentType.COBOL_85_FREE_TYPE;
    }
    
    boolean is85b = new Boolean(is85).booleanValue();
    
    return getCobolType(is85b, copyFormat);
  }
  
  public static byte getCobolType(boolean is85, String copyFormat)
  {
    byte cobolType = DocumentType.COBOL_85_FREE_TYPE;
    
    // Non-85 copybooks are fixed format unless copyFormat trims to VAR in any case; for the 85
    // style copyFormat is not read.
    if (!is85) {
      cobolType = DocumentType.COBOL_XX_FIX_TYPE;
      if (copyFormat != null) {
        copyFormat = copyFormat.trim();
        if ("VAR".equals(copyFormat.toUpperCase())) { // VAR or var
          cobolType = DocumentType.COBOL_XX_VAR_TYPE;
        }
      }
    }
    return cobolType;
  }
  
  /**
   * Trims the input and then removes at most one quote, single or double, from each end, checking
   * the two ends separately, so 'abc" gives abc; blank input gives null.
   */
  public static String removeQuote(String str)
  {
    if (str == null || str.trim().length() == 0) {
      return null;
    }
    String ret = str.trim();
    char first = ret.charAt(0);
    if (first == '"' || first == '\'') {
      ret = ret.substring(1);
    }
    
    char last = ret.charAt(ret.length()-1);
    if (last == '"' || last == '\'') {
      ret = ret.substring(0, ret.length()-1);
    }
    return ret;
  }
  
  /**
   * join a series of xpath segments; unless popping, each segment is
   * preceded by "/"
   * @param stack   stored xpath segments
   * @param pop when true, the segments in stack will be popped out
   */
  public static String getXPath(Stack stack, boolean pop)
  {
    StringBuffer sb = new StringBuffer();
    String tmpStr = null;
    // Popping drains the caller's stack and appends from the top down with no separator. The other
    // branch leaves the stack intact and walks it bottom up, so pushing A, B and C gives "/A/B/C".
    if (pop) {
      while (!stack.empty()) {
        tmpStr = (String)stack.pop();
        sb.append(tmpStr);
      }
    } else {
      Iterator it = stack.iterator();
      while (it.hasNext()) {
        tmpStr = (String)it.next();
        sb.append("/"+tmpStr);
      }
    }
    return sb.toString();
  }
  
  /**
   * construct a signed number character according sign and number
   */
  public static char getSignNumberChar(char sign, char number)
  {
    // The sign and digit must form a key of signedOPMap, as '-' with '3' gives 'L'; any other pair
    // finds no entry and the call fails on the null.
    StringBuffer sb = new StringBuffer();
    sb.append(sign).append(number);
    String signedChar = (String)signedOPMap.get(sb.toString());
    return signedChar.charAt(0);
  }
  
  /**
   * Appends each byte, boxed, to the list; getCacheData reverses this, so bytes gathered in pieces
   * come back as one array in arrival order.
   */
  public static void cacheData(List buf, byte[] data)
  {
    for (int i=0; i<data.length; i++) {
      byte one = data[i];
      buf.add(new Byte(one));
    }
  }
  
  public static byte[] getCacheData(List buf)
  {
    byte[] ret = new byte[buf.size()];
    int i = 0;
    for (Iterator it=buf.iterator(); it.hasNext(); i++) {
      Byte one = (Byte)it.next();
      ret[i] = (byte)one;
    }
    return ret;
  }
  
  public static void JDom2SAX(Element el, ContentHandler handler)
    throws SAXException
  {
    // A null handler makes the call a no-op. Only element and text events are sent, with no
    // startDocument or endDocument.
    if (handler == null) {
      return;
    }
    
    Stack xpath = new Stack();
    sendSAXEvent(el, handler, xpath);
  }
  
  public static void sendSAXEvent(
      Element el, 
      ContentHandler handler,
      Stack xpath) 
    throws SAXException
  {
    // An element with children gets a start event, its children's events and an end event; a leaf
    // gets start, its text and end. Namespace and attributes are passed as null, and text mixed
    // into a non-leaf element is not sent.
    List ch = el.getChildren();
    String name = el.getName();
    
    if (ch.size() > 0) {
      // xpath is pushed and popped around the children so it always lists the current element's
      // ancestors; nothing in this method reads it.
      xpath.push(name);
      handler.startElement(null, name, name, null);
      
      for (Iterator it=ch.iterator(); it.hasNext();) {
        Element el2 = (Element)it.next();
        sendSAXEvent(el2, handler, xpath);
      }
      
      handler.endElement(null, name, name);
      xpath.pop();
    } else {
      String value = el.getText();
      
      handler.startElement(null, name, name, null);
      
      // Verifier returns null for legal XML character data and otherwise a message, which is then
      // sent in place of the text.
      String reason = Verifier.checkCharacterData(value);
      if (reason != null) {
        value = reason;
      }
      handler.characters(value.toCharArray(), 0, value.length());
      handler.endElement(null, name, name);
    }
  }
  
  /**
   * get a CopybookNode's xpath
   */
  public static String getNodeXPath(CopybookNode node)
  {
    // Names are pushed from the node up to the root, so popping yields the root first. getXPath's
    // pop mode joins them as they stand, with no separator between them.
    Stack path = new Stack();
    while (node != null) {
      path.push(node.getDataName());
      node = node.getParent();
    }
    
    return getXPath(path, true);
  }
  
  /**
   * preprocess data, set context, depend type and push each node in a map
   * @param node  copybook node
   * @param xpath path stack
   * @param contextMap map
   */
  public static void postProcess(CopybookNode node, Stack xpath, Map contextMap)
  {
    // A null stack or map is replaced by a fresh one that is passed down the recursion, so in that
    // case the caller never sees the map that is built.
    if (xpath == null) {
      xpath = new Stack();
    }
    if (contextMap == null) {
      contextMap = new HashMap();
    }
    
    String name = node.getDataName();
    
    // The name is pushed before the path is built and popped after the children, so each node's
    // context is the slash path from the root to itself, such as "/REC/HDR/AMT".
    xpath.push(name);
    String context = getXPath(xpath, false);
    node.setContextStr(context);
    Integer contextInt = ContextUtil.calcHashCode(context);
    node.setContextInt(contextInt);
    int type = node.getLevelNumber();
    Field condExp = node.getConditionExp();
    // BACKWARD means every field the condition reads was registered earlier in this pre-order
    // walk, as an ancestor or an earlier node. CURRENT means at least one is this node or comes
    // later; the node itself is put in the map only after this check.
    if (condExp != null) {
      boolean seenAll = checkDepType(contextMap, condExp);
      if (seenAll) {
        node.setCondDepType(CopybookNode.BACKWARD);
      } else {
        node.setCondDepType(CopybookNode.CURRENT);
      }
    }
    
    // Registering the node before its children lets a child's condition that reads this node count
    // as BACKWARD.
    contextMap.put(contextInt, node);
    
    List ch = node.getChildren();
    if (ch.size() > 0) {
      for (Iterator it=ch.iterator(); it.hasNext();) {
        CopybookNode n = (CopybookNode)it.next();
        postProcess(n, xpath, contextMap);
      }
    }
    xpath.pop();
  }
  
  public static boolean checkDepType(Map context, Field field)
  {
    // Returns true when every non-constant leaf field under the condition has its context in the
    // map. Expression arguments that are not Fields are skipped, while every Function argument is
    // cast to Field; an empty argument list counts as seen.
    if (field instanceof Expression) {
      Expression exp = (Expression)field;
      Object[] arguments = exp.getArguments();
      for (int i=0; i<arguments.length; i++) {
        Object obj = arguments[i];
        if (obj instanceof Field) {
          Field tmpField = (Field)obj;
          boolean seenBefore = checkDepType(context, tmpField);
          if (!seenBefore) {
            return false;
          }
        }
      }
    } else if (field instanceof Function) {
        Function func = (Function)field;
        Object[] arguments = func.getArguments();
        for (int i=0; i<arguments.length; i++) {
          Field tmpField = (Field)arguments[i];
          boolean seenBefore = checkDepType(context, tmpField);
          if (!seenBefore) {
            return false;
          }
        }
    } else {
      if (field.isConstant()) {
        return true;
      }
      Integer fieldContext = field.getContext();
      return context.containsKey(fieldContext);
    }
    
    return true;
  }
  
  public static void dumpJDomTree(Element root)
  {
    try {
      Format format = Format.getRawFormat();
      format.setIndent("    ");
      format.setLineSeparator("\n");
      XMLOutputter fmt = new XMLOutputter(format );
      fmt.output(root, System.out);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * get field value, Field can only be a copybook field. The context for
   * its children will be from node's context
   * @param node    copybook node
   * @param field   dependCondition field
   */
  public static String getCurDepValue(CopybookNode node, Field field,
      BytesReader input, CobolHelper helper) 
    throws CobolException, TransformException, IOException
  {
    String ret = null;
    // Expressions and functions first store each non-constant argument's current value with
    // setValue, so those Field objects keep the values after the call, and are then evaluated with
    // a null map. A leaf field is read from input at its offset relative to node.
    if (field instanceof Expression) {
      Expression exp = (Expression)field;
      Object[] arguments = exp.getArguments();
      for (int i=0; i<arguments.length; i++) {
        Object obj = arguments[i];
        if (obj instanceof Field) {
          Field tmpField = (Field)obj;
          if (tmpField.isConstant()) {
            continue;
          }
          String value = getCurDepValue(node, tmpField, input, helper);
          tmpField.setValue(value);
        }
      }
      ret = exp.getValueWithMap(null);
    } else if (field instanceof Function) {
        Function func = (Function)field;
        Object[] arguments = func.getArguments();
        for (int i=0; i<arguments.length;++i) {
          Field tmpField = (Field)arguments[i];
          if (tmpField.isConstant()) {
            continue;
          }
          String value = getCurDepValue(node, tmpField, input, helper);
          tmpField.setValue(value);
        }
        ret = func.getValueWithMap(null);
    } else {
      if (field.isConstant()) {
        return field.getValue();
      }
      if (helper == null) {
        helper = new CobolHelper();
      }
      // save the previous node and offset
      CopybookNode orig = helper.getMyNode();
      int offset_orig = helper.getOffset();
      
      // The target path is the field's context string plus "/" and its name, which calcOffset
      // resolves below node.
      calcOffset(
          node, 
          ContextUtil.makeContextStr(
            field.getContextStr())+"/"+field.getName(), 
          helper);
      
      int offset = helper.getOffset();
      // Under buffer status 2 the read position is measured from node's parent rather than from
      // node, so node's own offset is added.
      if (input.getBufferStatus() == 2) {
        offset += node.getOffsetFromParent();
      }
      
      CopybookNode fieldNode = helper.getMyNode();
      
      // If the reader returns no bytes, the result stays null.
      byte[] bytes = input.getNextBytes(fieldNode.getDataLength(), offset);
      if (bytes != null) {
        ret = CobolUtil.getValue(
          bytes, 
          fieldNode,
          input.getEncoding());
      }
      
      // recover offset and node
      helper.setOffset(offset_orig);
      helper.setMyNode(orig);
    }
    
    return ret;
  }
  
  /**
   * calc relative offset
   * @param node copybook node
   * @param target target xpath
   * @param helper calculation result
   * @exception CobolException cannot find target in current node
   */
  public static void calcOffset(
      CopybookNode node, String target, CobolHelper helper) 
    throws CobolException
  {
    // Sums each child's offset from its parent along the path below node, so the result is
    // relative to node's start. Example: node context "/REC" and target "/REC/HDR/AMT", with HDR
    // at 10 in REC and AMT at 4 in HDR, give offset 14 and AMT as the helper's node.
    int offset = 0;
    String currContext = node.getContextStr();
    // The target must begin with node's own context string; the rest of it is split into child
    // names.
    if (!target.startsWith(currContext)) {
      throw new CobolException(
          "FATAL_ERROR", 
          "603-0005", 
          new String[]{"target ["+target+"] is not " +
          "inside of current node ["+currContext+"]"});
    }
    int len = currContext.length();
    String tmpStr = target.substring(len);
    List contextList = ContextUtil.makeContextList(tmpStr);
    
    CopybookNode curNode = node;
    
    for (Iterator it=contextList.iterator(); it.hasNext();) {
      String name = (String)it.next();
      CopybookNode child = curNode.getChildByName(name);
      // A name with no matching child stops the walk with a FATAL_ERROR, and the helper is left
      // unchanged.
      if (child == null) {
        throw new CobolException(
            "FATAL_ERROR", 
            "603-0005", 
            new String[]{"can not find "+name+" in "+
                curNode.getDataName()});
      }
      offset += child.getOffsetFromParent();
      curNode = child;
    }
    helper.setOffset(offset);
    helper.setMyNode(curNode);
  }
  
  public static CopybookNode getDescendentNode(
    CopybookNode node, String target)
    throws Exception
  {
    // Walks like calcOffset, but from a path relative to node and without summing offsets, and
    // throws a plain Exception when a name has no child.
    List contextList = ContextUtil.makeContextList(target);
    CopybookNode curNode = node;
    
    for (Iterator it=contextList.iterator(); it.hasNext();) {
      String name = (String)it.next();
      CopybookNode child = curNode.getChildByName(name);
      if (child == null) {
        throw new Exception("can not find "+name+" in "+
                curNode.getDataName());
      }
      curNode = child;
    }
    return curNode;
  }
  
  /**
   * get position of node by its dataname
   * @param name  dataname
   * @param children  children
   */
  public static int getNodePosByName(String name, List children)
  {
    if (name == null || name.trim().length() == 0) {
      return -1;
    }
    CopybookNode node = null;
    int pos = -1;
    // Without a match, as for a blank name, the result is -1.
    for (Iterator it=children.iterator(); it.hasNext();) {
      node = (CopybookNode)it.next();
      ++pos;
      // Returns the zero-based index of the first child whose name matches exactly.
      if (name.equals(node.getDataName())) {
        return pos;
      }
    }
    return -1;
  }
  
  public static String getConfigValue(Map map, String name)
  {
    String retStr = null;
    Variable tmpVal = (Variable)map.get(name);
    try {
      retStr = tmpVal.getValue();
    } catch (Exception e) {
    	//any exception is ignored, a missing value yields null
    }
    return retStr;
  }
  
  public static String getIODirStr(String ioName, Configure config)
    throws ParserException
  {
    // Fetches the named IO item from the configuration and converts it with getIODirStrFromMap.
    Map tmpMap = config.getItem(13, ioName);
    return getIODirStrFromMap(tmpMap);
  }
  
  public static String getIODirStrFromMap(Map tmpMap)
    throws ParserException
  {
    // Format is always required; Length, Size, Style and IsInclusive are required only by the
    // formats that use them.
    String formatStr = getConfigValue(tmpMap, "Format");
    if (formatStr == null || formatStr.trim().length() == 0){
      throw new ParserException(
          "ERROR", 
          "405-0007", 
          new String[]{"missing format"});
    }
    String ioDirStr = null;
    // Format names are compared case-sensitively, and a format not listed returns null. Examples:
    // "RDW" gives "{RDW}", CRLF with Length 80 gives "{CRLF-X80}", and Fixed with Length 80 gives
    // "{F80}".
    if ("BDW".equals(formatStr) || 
        "RDW".equals(formatStr) || 
        "MvsFtp".equals(formatStr)) {
      ioDirStr = "{"+formatStr+"}";
    } else if ("CRLF".equals(formatStr)) {
      ioDirStr = "{"+formatStr+"}";
      String lenStr = getConfigValue(tmpMap, "Length");
      if (lenStr != null && lenStr.trim().length() > 0) {
        ioDirStr = "{"+formatStr+"-X"+lenStr+"}";
      }
    } else if ("Fixed".equals(formatStr)) {
      String lenStr = getConfigValue(tmpMap, "Length");
      if (lenStr == null || lenStr.trim().length() == 0) {
        throw new ParserException(
            "ERROR", 
            "405-0007", 
            new String[]{"missing length"});
      }
      ioDirStr = "{F"+lenStr+"}";
    } else if ("Style".equals(formatStr)) {
      String sizeStr = getConfigValue(tmpMap, "Size");
      if (sizeStr == null || sizeStr.trim().length() == 0) {
        throw new ParserException(
            "ERROR", 
            "405-0007", 
            new String[]{"missing size"});
      }
      String styleStr = getConfigValue(tmpMap, "Style");
      if (styleStr == null || styleStr.trim().length() == 0) {
        throw new ParserException(
            "ERROR", 
            "405-0007", 
            new String[]{"missing style"});
      }
      String isinStr = getConfigValue(tmpMap, "IsInclusive");
      if (isinStr == null || isinStr.trim().length() == 0) {
        throw new ParserException(
            "ERROR", 
            "405-0007", 
            new String[]{"missing isInclusive"});
      }
      // A Style descriptor joins the size, one letter for the style, and N or X for inclusive or
      // not: Size 4, Ebcdic and IsInclusive true give "{LF4EN}".
      ioDirStr = "{LF"+sizeStr;
      if ("Ascii".equals(styleStr)) {
        ioDirStr += "A";
      } else if ("Ebcdic".equals(styleStr)) {
        ioDirStr += "E";
      } else if ("IntelInt".equals(styleStr)) {
        ioDirStr += "L";
      } else if ("MvcInt".equals(styleStr)) {
        ioDirStr += "M";
      } else {
        throw new ParserException(
            "ERROR", 
            "405-0007", 
            new String[]{"wrong style"});
      }
      // Only "true", in any case, gives N; any other IsInclusive text gives X.
      if ((new Boolean(isinStr)).booleanValue()) {
        ioDirStr += "N}";
      } else {
        ioDirStr += "X}";
      }
    }
    
    return ioDirStr;
  }
  
  public static Element getElement(String fn)
    throws Exception
  {
    Element root = null;
    // Parses the file without validation and returns its root element; the reader is closed when
    // the try block ends, and parse errors propagate to the caller.
    try(FileReader fr = new FileReader(fn)) {
      SAXBuilder builder = new SAXBuilder(false);
      // do not resolve external entities
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      Document doc = builder.build(fr);
      root = doc.getRootElement();
    }
    return root;
  }
  
  public static String printByteArray(byte[] ba)
  {
    StringBuffer sb = new StringBuffer();
    for (int i=0; i<ba.length; i++) {
      // Two digits a byte, with no separator: 0x05 gives "05" and 0x80 gives "80".
      sb.append(Integer.toHexString((ba[i] & 0xFF) | 0x100).substring(1));
    }
    return sb.toString();
  }
  
  public static String byteArrayToHexString(byte[] in) {
    byte ch = 0x00;   
    int i = 0; 
    // Each byte becomes "0x", two uppercase hex digits and a space, so {0x12, 0xAB} gives "0x12
    // 0xAB "; null or empty input gives null.
    if (in == null || in.length <= 0) {
      return null; 
    }
    String pseudo[] = { "0", "1", "2","3", "4", "5", "6", "7", "8","9", "A", "B","C", "D", "E","F"};     
    StringBuffer out = new StringBuffer(in.length*2);    
    while (i < in.length) {	
      //high nibble
      ch = (byte) (in[i] & 0xF0); // Strip off low nibble        
      // The shift promotes the signed byte to int, so 0xF0 comes back as -1 after the cast, and
      // the mask then leaves 15.
      ch = (byte) (ch >>> 4);     // shift the bits down                
      ch = (byte) (ch & 0x0F);    // must do this if high order bit is on!                       
      out.append("0x");
      out.append(pseudo [ (int) ch]); // convert the nibble to a String Character 
      //low nibble
      ch = (byte) (in[i] & 0x0F); // Strip off high nibble         
      out.append(pseudo [ (int) ch]); // convert the nibble to a String Character 
      out.append(" "); 
      i++; 
    }     
    return new String(out); 
  } 
  
  private static void debug(Object obj)
  {
    System.out.println("<D>CobolUtil: "+obj);
  }
  
  private static void testComp3() throws Exception
  {
    byte[] test = new byte[]{0x12,0x34,0x56};
    // Packs "-123.45", producing 0x12 0x34 0x5D.
    constructComp3("-123.45");
  }
    
  public static void main(String[] args)
  {
    // The first argument picks the action: "data" with an input XML and an output file runs
    // testDataGen, "comp3" runs testComp3, and any other word does nothing. Exceptions, such as
    // those from missing file arguments, are printed.
    if (args.length < 1 ) {
      System.out.println("CobolUtil [data | comp3]");
      return;
    }
    try {
      String comm = args[0];
      
      if ("data".equalsIgnoreCase(comm)) {
        String fn1 = args[1];
        String fn2 = args[2];
        CobolUtil.testDataGen(fn1, fn2);
      } else if ("comp3".equalsIgnoreCase(comm)) {
        testComp3();
      } 
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}

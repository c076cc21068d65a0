/*
 * Converts COBOL record data between byte and text forms: it decodes packed-decimal and display
 * fields of a CopybookNode from ASCII or EBCDIC bytes, packs numbers into packed decimal, and
 * writes XML-described records out as fixed-width files. assignContexts must run over a copybook
 * tree first, because it gives each node the slash path and hashed id that isContextSeen,
 * evaluateField and locateField later rely on. evaluateField resolves expressions by locating each
 * referenced field's byte offset and decoding those bytes through decodeValue. Two public static
 * maps, shared by every caller, hold the trailing-sign overpunch table.
 */
package com.selverix.transform.util.cobol;

import com.selverix.d2e.util.translate.Translate;
import com.selverix.transform.LicenseException;
import com.selverix.transform.debug.Configure;
import com.selverix.transform.debug.Expression;
import com.selverix.transform.debug.TransformFunction;
import com.selverix.transform.debug.VariableExpression;
import com.selverix.transform.dom.CobolField;
import com.selverix.transform.parser.ParserException;
import com.selverix.transform.util.copybook.TransformException;
import com.selverix.transform.util.reader.BytesReader;
import com.selverix.transform.util.expression.NamePath;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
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
import org.jdom.output.XMLOutputter;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class CobolUtil {
    public static final int ENCODING_ASCII_CODE = 1;
    public static final int ENCODING_EBCDIC_CODE = 2;
    public static final String ASCII_NAME = "ASCII";
    public static final String EBCDIC_NAME = "EBCDIC";
    public static final int ENCODING_UNSPECIFIED = 0;
    /**
     * The ALT codes carry the same values as the main ASCII and EBCDIC codes, so a switch on
     * either name matches the same encoding.
     */
    public static final int ENCODING_ASCII_ALT_CODE = 1;
    public static final int ENCODING_EBCDIC_ALT_CODE = 2;
    public static final byte ASCII_LINE_FEED = 0x0A;
    public static final byte EBCDIC_LINE_FEED = 0x25;
    public static final byte CARRIAGE_RETURN = 0x0D;

    /**
     * Keys are a sign followed by one digit, for example "-3", and values are the single overpunch
     * letter that replaces a signed field's last digit ("L" for "-3"); the static block fills it
     * with all twenty sign/digit pairs.
     */
    public static Map SIGNED_DIGIT_TO_CHAR = new HashMap();

    /**
     * This is the inverse of SIGNED_DIGIT_TO_CHAR, keyed by the overpunch letter; decodeSignedText
     * uses it to split a field's last character back into a sign and a digit.
     */
    public static Map CHAR_TO_SIGNED_DIGIT = new HashMap();

    static {
        SIGNED_DIGIT_TO_CHAR.put("+0", "{");
        SIGNED_DIGIT_TO_CHAR.put("+1", "A");
        SIGNED_DIGIT_TO_CHAR.put("+2", "B");
        SIGNED_DIGIT_TO_CHAR.put("+3", "C");
        SIGNED_DIGIT_TO_CHAR.put("+4", "D");
        SIGNED_DIGIT_TO_CHAR.put("+5", "E");
        SIGNED_DIGIT_TO_CHAR.put("+6", "F");
        SIGNED_DIGIT_TO_CHAR.put("+7", "G");
        SIGNED_DIGIT_TO_CHAR.put("+8", "H");
        SIGNED_DIGIT_TO_CHAR.put("+9", "I");
        SIGNED_DIGIT_TO_CHAR.put("-0", "}");
        SIGNED_DIGIT_TO_CHAR.put("-1", "J");
        SIGNED_DIGIT_TO_CHAR.put("-2", "K");
        SIGNED_DIGIT_TO_CHAR.put("-3", "L");
        SIGNED_DIGIT_TO_CHAR.put("-4", "M");
        SIGNED_DIGIT_TO_CHAR.put("-5", "N");
        SIGNED_DIGIT_TO_CHAR.put("-6", "O");
        SIGNED_DIGIT_TO_CHAR.put("-7", "P");
        SIGNED_DIGIT_TO_CHAR.put("-8", "Q");
        SIGNED_DIGIT_TO_CHAR.put("-9", "R");
        CHAR_TO_SIGNED_DIGIT.put("{", "+0");
        CHAR_TO_SIGNED_DIGIT.put("A", "+1");
        CHAR_TO_SIGNED_DIGIT.put("B", "+2");
        CHAR_TO_SIGNED_DIGIT.put("C", "+3");
        CHAR_TO_SIGNED_DIGIT.put("D", "+4");
        CHAR_TO_SIGNED_DIGIT.put("E", "+5");
        CHAR_TO_SIGNED_DIGIT.put("F", "+6");
        CHAR_TO_SIGNED_DIGIT.put("G", "+7");
        CHAR_TO_SIGNED_DIGIT.put("H", "+8");
        CHAR_TO_SIGNED_DIGIT.put("I", "+9");
        CHAR_TO_SIGNED_DIGIT.put("}", "-0");
        CHAR_TO_SIGNED_DIGIT.put("J", "-1");
        CHAR_TO_SIGNED_DIGIT.put("K", "-2");
        CHAR_TO_SIGNED_DIGIT.put("L", "-3");
        CHAR_TO_SIGNED_DIGIT.put("M", "-4");
        CHAR_TO_SIGNED_DIGIT.put("N", "-5");
        CHAR_TO_SIGNED_DIGIT.put("O", "-6");
        CHAR_TO_SIGNED_DIGIT.put("P", "-7");
        CHAR_TO_SIGNED_DIGIT.put("Q", "-8");
        CHAR_TO_SIGNED_DIGIT.put("R", "-9");
    }

    public static String unpackDecimalValue(CopybookNode node, byte[] bytes) {
        // The storage length is the digit count, and a packed field needs (digits / 2) + 1 bytes;
        // for example, 5 digits need 3 bytes, and a shorter array is logged and decoded as "0".
        int prec = node.getStorageLength();
        int before = node.getBeforeDP();
        int after = node.getAfterDP();
        if (((prec / 2) + 1) > bytes.length) {
            logMessage("prec=" + prec + " > nible len=" + bytes.length);
            return "0";
        }
        int value = readPackedInt(bytes, prec);
        boolean positive = true;
        if (value < 0) {
            positive = false;
            value = -value;
        } else if (value == 0) {
            if (after > 0) {
                return "0.0";
            } else {
                return "0";
            }
        }
        // offset counts the leading digits that the integer text dropped; for example, with 5
        // digits, 3 before the point and value 1234, offset is 1 and the point goes at 3 - 1 = 2,
        // giving "12.34".
        StringBuffer sb = new StringBuffer("" + value);
        int offset = prec - sb.length();
        if (after > 0) {
            // Zeros are padded only until the integer part is no longer negative, so with 5
            // digits, 3 before the point and value 5 the text becomes "05" and then ".05", with no
            // zero ahead of the point.
            while (before - offset < 0) {
                sb.insert(0, '0');
                offset--;
            }
            // If the insert position passes the end of the text, the exception is ignored and the
            // digits are returned with no decimal point.
            try {
                sb.insert(before - offset, '.');
            } catch (IndexOutOfBoundsException ioe) {
            }
        }
        if (!positive) {
            sb.insert(0, '-');
        }
        return sb.toString();
    }

    public static int readPackedInt(byte[] bytes, int precision) {
        return readPackedIntAt(bytes, 0, precision);
    }

    /**
     * Reads precision digits of packed decimal, two per byte with the sign in the last low nibble,
     * and accumulates them into an int. For example, 5 digits in 12 34 5C read 1 and 2, then 3 and
     * 4, then the last 5, which gives 12345.
     */
    public static int readPackedIntAt(byte[] bytes, int offset, int precision) {
        int rc = 0;
        int b;
        // An even digit count leaves an unused high nibble in the first byte, so only that byte's
        // low nibble is taken; for example, 4 digits in 01 23 4D read 1, then 23, then 4, and give
        // -1234.
        if ((precision & 1) == 0) {
            b = bytes[offset] & 0xFF;
            rc = (b & 0x0F);
            offset++;
            precision--;
        }

        while (precision > 1) {
            b = bytes[offset] & 0xFF;
            rc = (rc * 100) + ((b >> 4) * 10) + (b & 0x0F);
            offset++;
            precision -= 2;
        }

        b = bytes[offset] & 0xFF;
        rc = (rc * 10) + (b >> 4);
        // Only a sign nibble of 0xD makes the result negative; 0xC, 0xF and every other value read
        // as positive.
        if ((b & 0x0F) == 0x0D) {
            rc *= -1;
        }
        return rc;
    }

    public static byte[] packNumber(double num) {
        // Going through Double.toString and BigDecimal.toPlainString keeps exponent notation out
        // of the text, and the ".0" added below gives whole numbers one zero fractional digit. For
        // example, 5.0 stays "5.0" and packs as 05 0C.
        String str = new BigDecimal(Double.toString(num)).toPlainString();
        if (str.indexOf('.') < 0) {
            str += ".0";
        }
        return packNumberString(str);
    }

    /**
     * Drops the decimal point, so the scale is implied by the caller's picture, and packs the
     * digits right to left with a C or D sign nibble. For example, "-123.45" gives digits
     * 5,4,3,2,1, a 3-byte buffer, and the result 12 34 5D.
     */
    public static byte[] packNumberString(String num) {
        boolean plusSign = true;
        if (num.startsWith("-")) {
            plusSign = false;
            num = num.substring(1);
        }
        List stack = new ArrayList();
        for (int i = num.length() - 1; i >= 0; i--) {
            char ch = num.charAt(i);
            if (ch == '.') {
                continue;
            } else {
                stack.add(new String(new char[] { ch }));
            }
        }
        int len = stack.size();
        // With n digits plus one sign nibble, n / 2 + 1 bytes always suffice; when n is even the
        // first byte's high nibble stays zero.
        int byteLen = (len / 2) + 1;
        byte[] buf = new byte[byteLen];
        for (int i = 0; i < byteLen; i++) {
            buf[i] = 0;
        }
        int bytePos = byteLen - 1;
        if (plusSign) {
            buf[bytePos] = 0x0C;
        } else {
            buf[bytePos] = 0x0D;
        }
        boolean lowPos = false;
        for (Iterator it = stack.iterator(); it.hasNext();) {
            String str = (String)it.next();
            // Each character must be a decimal digit; a sign anywhere but the front, or any other
            // character, makes parseInt throw NumberFormatException.
            int tmpInt = Integer.parseInt(str);
            byte tmpByte = 0x01;
            tmpByte *= tmpInt;
            // lowPos alternates the nibble: the first digit goes into the high nibble beside the
            // sign, and after that each byte fills low and then high before bytePos moves one byte
            // to the left.
            if (lowPos) {
                buf[bytePos] |= tmpByte;
                lowPos = false;
                continue;
            } else {
                tmpByte <<= 4;
                buf[bytePos] |= tmpByte;
                bytePos--;
                lowPos = true;
                continue;
            }
        }
        return buf;
    }

    public static String decodeValue(byte[] bytes, CopybookNode node, int encoding) {
        String value = null;
        // Filler fields are not interpreted at all; they come back as a hex dump of their raw
        // bytes.
        if (node.isFiller()) {
            value = CobolUtil.toHexDump(bytes);
            return value;
        }
        switch (node.getUsage()) {
        // Usage 5 is decoded as packed decimal, and every other usage is decoded as character data
        // in the record's encoding.
        case 5:
            value = unpackDecimalValue(node, bytes);
            break;

        default:
            switch (encoding) {
            case ENCODING_ASCII_CODE:
                // For ASCII the bytes are decoded with the platform default charset, while EBCDIC
                // bytes go through the E2A translation table; any other encoding id leaves value
                // null.
                value = new String(bytes);
                break;

            case ENCODING_EBCDIC_CODE:
                value = Translate.bytesToString(Translate.E2A, bytes);
                break;

            default:
                break;
            }
            // For data type 1 the decimal point is implied, so it is inserted here. For example,
            // with 3 digits before the point, a sign and the text "1234E", decodeSignedText gives
            // "+12345", beforePoint becomes 4, and the result is "+123.45".
            if (node.getDataType() == 1) {
                try {
                    int before = node.getBeforeDP();
                    int beforePoint = before;
                    if (node.isSigned()) {
                        if (!node.isSeparateSign()) {
                            value = decodeSignedText(node, value);
                        }
                        // The sign occupies one character either way: a separate sign is already
                        // in the text, and an embedded one is moved to the front by
                        // decodeSignedText.
                        beforePoint++;
                    }
                    int after = node.getAfterDP();
                    if (after > 0) {
                        StringBuffer sb = new StringBuffer(value);
                        if (beforePoint < sb.length()) {
                            sb.insert(beforePoint, '.');
                            value = sb.toString();
                        } else {
                            throw new Exception(value + " is shorter than " + beforePoint);
                        }
                    }
                } catch (Exception ex) {
                    // Any failure in this branch replaces the value with the exception message, so
                    // callers get error text in place of a number and no exception.
                    value = ex.getMessage();
                }
            }
            break;
        }
        return value;
    }

    public static int encodingId(String enc) {
        // A null, blank or unrecognised name yields 0 (ENCODING_UNSPECIFIED); names are matched
        // without regard to case.
        if (enc == null || enc.trim().length() == 0)
            return 0;
        if (ASCII_NAME.equalsIgnoreCase(enc)) {
            return 1;
        } else if (EBCDIC_NAME.equalsIgnoreCase(enc)) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Reads an XML file whose root children are records and writes each record's leaf text, padded
     * and optionally translated to EBCDIC, to outFn. Records are separated by CR plus the line
     * feed of the target encoding unless the root's type attribute is "recordbreak". Errors are
     * printed, not thrown, and the output file is created before the input is parsed.
     */
    public static void convertDataFile(String fn, String outFn) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outFn);
            Element cobol = parseXmlFile(fn);
            String str = cobol.getAttributeValue("type");
            boolean lineBreak = true;
            if (str != null && str.trim().length() > 0)
                if ("recordbreak".equalsIgnoreCase(str)) {
                    lineBreak = false;
                }
            str = cobol.getAttributeValue("encode");
            int encode = encodingId(str);
            List children = cobol.getChildren();
            for (Iterator it = children.iterator(); it.hasNext();) {
                Element el = (Element)it.next();
                writeElement(el, fos, encode);
                if (lineBreak) {
                    // CARRIAGE_RETURN is written unchanged for both encodings; only the line-feed
                    // byte differs.
                    if (encode == 2) {
                        fos.write(new byte[] { CARRIAGE_RETURN, EBCDIC_LINE_FEED });
                    } else {
                        fos.write(new byte[] { CARRIAGE_RETURN, ASCII_LINE_FEED });
                    }
                }
            }
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioe) {
                }
            }
        }
    }

    /**
     * Writes the element's leaves depth-first in document order; text held directly by an element
     * that has children is not written.
     */
    private static void writeElement(Element el, OutputStream os, int encode) throws Exception {
        String name = el.getName();
        logMessage("process " + name);
        List ch = el.getChildren();
        if (ch == null || ch.size() == 0) {
            // Text is trimmed, turned into bytes with the platform default charset and, for encode
            // 2, mapped through A2E.
            String str = el.getTextTrim();
            byte[] buf = null;
            if (encode == 2) {
                buf = Translate.bytesToBytes(Translate.A2E, str.getBytes());
            } else {
                buf = str.getBytes();
            }
            os.write(buf);
            String tmpStr = el.getAttributeValue("len");
            if (tmpStr != null && tmpStr.trim().length() > 0) {
                int len = Integer.parseInt(tmpStr);
                // Padding is counted in characters of the trimmed text: with len="10" and text
                // "ABC", 7 spaces follow, while text longer than len is written in full. A
                // non-numeric len throws NumberFormatException, which convertDataFile catches.
                int diff = len - str.length();
                if (diff > 0) {
                    StringBuffer sb = new StringBuffer(diff);
                    for (int i = 0; i < diff; i++) {
                        sb.append(" ");
                    }
                    if (encode == 2) {
                        os.write(Translate.bytesToBytes(Translate.A2E, sb.toString().getBytes()));
                    } else {
                        os.write(sb.toString().getBytes());
                    }
                }
            }
        } else {
            for (Iterator it = ch.iterator(); it.hasNext();) {
                Element el2 = (Element)it.next();
                writeElement(el2, os, encode);
            }
        }
    }

    /**
     * Turns a trailing overpunch character into a leading sign: "1234E" becomes "+12345" and "12}"
     * becomes "-120". An empty string is returned as it is, and a last character missing from the
     * table throws, with the node's name and picture in the message.
     */
    public static String decodeSignedText(CopybookNode node, String op) throws Exception {
        if (op.length() == 0) {
            return op;
        }
        String others = op.substring(0, op.length() - 1);
        String last = op.substring(op.length() - 1);
        String match = (String)CHAR_TO_SIGNED_DIGIT.get(last);
        StringBuffer sb = new StringBuffer();
        if (match != null) {
            sb.append(match.charAt(0));
            sb.append(others);
            sb.append(match.charAt(1));
        } else {
            StringBuffer tmpsb = new StringBuffer();
            tmpsb.append(node.getName() + " " + node.getPic());
            tmpsb.append(", op value is [" + op + "]");
            tmpsb.append(", can not find, last is [" + last + "]");
            throw new Exception(tmpsb.toString());
        }
        return sb.toString();
    }

    /**
     * A blank flag string gives type 12. Otherwise only a case-insensitive "true" counts as set,
     * and every other text is treated as false.
     */
    public static byte cobolTypeOfString(String is85, String copyFormat) {
        if (is85 == null || is85.trim().length() == 0) {
            return 12;
        } else {
            boolean is85b = new Boolean(is85).booleanValue();
            return cobolTypeOfFlag(is85b, copyFormat);
        }
    }

    /**
     * A set flag gives 12. A clear flag gives 13, or 14 when the trimmed copy format equals "VAR"
     * in any case.
     */
    public static byte cobolTypeOfFlag(boolean is85, String copyFormat) {
        byte cobolType = 12;
        if (!is85) {
            cobolType = 13;
            if (copyFormat != null) {
                copyFormat = copyFormat.trim();
                if ("VAR".equals(copyFormat.toUpperCase())) {
                    cobolType = 14;
                }
            }
        }
        return cobolType;
    }

    /**
     * Removes at most one quote from each end, checking each end on its own, so "'abc\"" also
     * becomes abc; null or blank input returns null.
     */
    public static String trimQuotes(String str) {
        if (str == null || str.trim().length() == 0)
            return null;
        String ret = str.trim();
        char first = ret.charAt(0);
        if (first == '\"' || first == '\'') {
            ret = ret.substring(1);
        }
        char last = ret.charAt(ret.length() - 1);
        if (last == '\"' || last == '\'') {
            ret = ret.substring(0, ret.length() - 1);
        }
        return ret;
    }

    /**
     * With pop the stack is emptied and its entries are concatenated from top to bottom with no
     * separator. Without pop the stack is left intact and is read from bottom to top, each entry
     * prefixed by "/", so the stack A, B gives "/A/B".
     */
    public static String joinPath(Stack stack, boolean pop) {
        StringBuffer sb = new StringBuffer();
        String tmpStr = null;
        if (pop) {
            while (!stack.empty()) {
                tmpStr = (String)stack.pop();
                sb.append(tmpStr);
            }
        } else {
            for (Iterator it = stack.iterator(); it.hasNext();) {
                tmpStr = (String)it.next();
                sb.append("/" + tmpStr);
            }
        }
        return sb.toString();
    }

    /**
     * Looks up the overpunch letter for a sign and digit, for example '+' with '1' gives 'A'; any
     * pair outside the table finds no entry, and the charAt call then throws NullPointerException.
     */
    public static char mapSignedChar(char sign, char number) {
        StringBuffer sb = new StringBuffer();
        sb.append(sign).append(number);
        String signedChar = (String)SIGNED_DIGIT_TO_CHAR.get(sb.toString());
        return signedChar.charAt(0);
    }

    public static void appendBytes(List buf, byte[] data) {
        for (int i = 0; i < data.length; i++) {
            byte one = data[i];
            buf.add(new Byte(one));
        }
    }

    /**
     * Every element must be a Byte, as appendBytes adds them; anything else fails the cast.
     */
    public static byte[] toByteArray(List buf) {
        byte[] ret = new byte[buf.size()];
        int i = 0;
        for (Iterator it = buf.iterator(); it.hasNext();) {
            Byte one = (Byte)it.next();
            ret[i++] = one.byteValue();
        }
        return ret;
    }

    /**
     * A null handler is accepted and nothing is emitted; otherwise the whole tree is replayed as
     * SAX events with null namespace URIs and no attributes.
     */
    public static void emitXml(Element el, ContentHandler handler) throws SAXException {
        if (handler == null)
            return;
        Stack xpath = new Stack();
        emitXmlElement(el, handler, xpath);
    }

    public static void emitXmlElement(Element el, ContentHandler handler, Stack xpath) throws SAXException {
        List ch = el.getChildren();
        String name = el.getName();
        if (ch.size() > 0) {
            // The xpath stack is kept in step with the recursion, pushed before the children and
            // popped after them, but this method never reads it.
            xpath.push(name);
            handler.startElement(null, name, name, null);
            for (Iterator it = ch.iterator(); it.hasNext();) {
                Element el2 = (Element)it.next();
                emitXmlElement(el2, handler, xpath);
            }
            handler.endElement(null, name, name);
            xpath.pop();
        } else {
            String value = el.getText();
            handler.startElement(null, name, name, null);
            // checkCharacterData returns null for valid XML text; otherwise its explanation is
            // sent in place of the element's text.
            String reason = Verifier.checkCharacterData(value);
            if (reason != null) {
                value = reason;
            }
            handler.characters(value.toCharArray(), 0, value.length());
            handler.endElement(null, name, name);
        }
    }

    /**
     * Pushes names from the node up to the root, so popping yields root first; joinPath with pop
     * concatenates them with no separators.
     */
    public static String pathOf(CopybookNode node) {
        Stack path = new Stack();
        for (; node != null; node = node.getParent()) {
            path.push(node.getName());
        }
        return joinPath(path, true);
    }

    /**
     * Walks the tree depth-first and gives each node its slash path, for example "/REC/GRP/FLD",
     * and the hashed id of that path. Null arguments are replaced only at the top call, and the
     * same stack and map then pass through the whole recursion.
     */
    public static void assignContexts(CopybookNode node, Stack xpath, Map contextMap) {
        if (xpath == null) {
            xpath = new Stack();
        }
        if (contextMap == null) {
            contextMap = new HashMap();
        }
        String name = node.getName();
        xpath.push(name);
        String context = joinPath(xpath, false);
        node.setContextStr(context);
        Integer contextInt = NamePath.hashCodeOfPath(context);
        node.setContextInt(contextInt);
        node.getLevelNumber();
        CobolField condExp = node.getCondition();
        if (condExp != null) {
            // The map holds only nodes visited earlier in this preorder walk. depType 1 therefore
            // means every field the condition names appears before this node, and 2 means at least
            // one does not, which includes a condition that names the node itself.
            boolean seenAll = isContextSeen(contextMap, condExp);
            if (seenAll) {
                node.setDepType(1);
            } else {
                node.setDepType(2);
            }
        }
        contextMap.put(contextInt, node);
        List ch = node.getChildren();
        if (ch.size() > 0) {
            for (Iterator it = ch.iterator(); it.hasNext();) {
                CopybookNode n = (CopybookNode)it.next();
                assignContexts(n, xpath, contextMap);
            }
        }
        // Popping after the children restores the path, so each sibling gets its parent's prefix.
        xpath.pop();
    }

    /**
     * Returns true when every field reachable from the expression or function is a null field or
     * has an id in the map. An empty argument list also gives true, and the first unseen field
     * stops the search.
     */
    public static boolean isContextSeen(Map context, CobolField field) {
        if (field instanceof Expression) {
            Expression exp = (Expression)field;
            List parsedList = exp.getArgList();
            for (Iterator it = parsedList.iterator(); it.hasNext();) {
                Object obj = it.next();
                // Expression argument lists may hold entries other than CobolField objects; only
                // the fields are checked.
                if (obj instanceof CobolField) {
                    CobolField tmpField = (CobolField)obj;
                    boolean seenBefore = isContextSeen(context, tmpField);
                    if (!seenBefore) {
                        return false;
                    }
                }
            }
            return true;
        } else if (field instanceof TransformFunction) {
            TransformFunction func = (TransformFunction)field;
            List arguments = func.getArgs();
            for (Iterator it = arguments.iterator(); it.hasNext();) {
                CobolField tmpField = (CobolField)it.next();
                boolean seenBefore = isContextSeen(context, tmpField);
                if (!seenBefore) {
                    return false;
                }
            }
            return true;
        } else {
            if (field.isNullField()) {
                return true;
            }
            // The id is compared with the keys put into the map by assignContexts, which are
            // hashes of the slash paths.
            Integer fieldContext = field.getId();
            return context.containsKey(fieldContext);
        }
    }

    public static void printXml(Element root) {
        try {
            // Two-space indentation with new lines turned on; the tree goes to standard output and
            // any error is only printed.
            XMLOutputter fmt = new XMLOutputter("  ", true);
            fmt.output(root, System.out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Evaluates bottom-up: the arguments of each expression or function are evaluated first and
     * stored on those argument objects with setValue, then the parent resolves from them. A plain
     * field is read from input at its offset inside node and decoded. Since results are written
     * back into the shared field objects, they remain there after the call.
     */
    public static String evaluateField(CopybookNode node, CobolField field, BytesReader input) throws TransformException,
            LicenseException, IOException {
        String ret = null;
        if (field instanceof Expression) {
            Expression exp = (Expression)field;
            List parsedList = exp.getArgList();
            for (Iterator it = parsedList.iterator();it.hasNext();) {
                Object obj = it.next();
                if (obj instanceof CobolField) {
                    CobolField tmpField = (CobolField)obj;
                    if (!tmpField.isNullField()) {
                        String value = evaluateField(node, tmpField, input);
                        tmpField.setValue(value);
                    }
                }
            }
            ret = exp.resolveValue((Map)null);
            return ret;
        } else if (field instanceof TransformFunction) {
            TransformFunction func = (TransformFunction)field;
            List arguments = func.getArgs();
            for (Iterator it = arguments.iterator();it.hasNext();) {
                CobolField tmpField = (CobolField)it.next();
                if (!tmpField.isNullField()) {
                    String value = evaluateField(node, tmpField, input);
                    tmpField.setValue(value);
                }
            }
            ret = func.resolveValue((Map)null);
            return ret;
        } else {
            if (field.isNullField()) {
                // Null fields are not read from input; their stored value is returned as it is.
                return field.getValue();
            }
            CobolHelper helper = new CobolHelper();
            // The target path is the field's context turned into a path plus its name, and it must
            // lie under node's own context for locateField to succeed.
            locateField(node, NamePath.contextToPath(field.getContext())+"/"+field.getName(), helper);
            int offset = helper.getCounter();
            CopybookNode fieldNode = helper.getCurrentNode();
            byte[] bytes = input.readBytes(fieldNode.getDataLength(), offset);
            // If the reader returns no bytes, the result stays null.
            if (bytes != null) {
                ret = CobolUtil.decodeValue(bytes, fieldNode, input.getEncoding());
            }
        }
        return ret;
    }

    /**
     * Finds the descendant named by target relative to node and records its byte offset and node
     * in helper. The offset is the sum of getOffset along the path, so with child offsets 10 and 4
     * the counter becomes 14.
     */
    public static void locateField(CopybookNode node, String target, CobolHelper helper) throws TransformException {
        int offset = 0;
        String currContext = node.getContextStr();
        // The check is a plain string prefix test against node's context string.
        if (!target.startsWith(currContext)) {
            throw new TransformException("FATAL_ERROR",
                    "603-0005",
                    new String[] { "target ["+target+"] is not "+
                        "inside of current node ["+currContext+"]"} );
        }
        int len = currContext.length();
        String tmpStr = target.substring(len);
        List contextList = NamePath.pathToContext(tmpStr);
        CopybookNode curNode = node;
        for (Iterator it = contextList.iterator(); it.hasNext();) {
            String name = (String)it.next();
            CopybookNode child = curNode.findChild(name);
            if (child == null) {
                throw new TransformException("FATAL_ERROR",
                        "603-0005",
                        new String[] { "can not find "+name+" in "+curNode.getName()});
            }
            offset += child.getOffset();
            curNode = child;
        }
        helper.setCounter(offset);
        helper.setCurrentNode(curNode);
    }

    /**
     * Walks target's names from node with no offset arithmetic; the first name without a matching
     * child throws.
     */
    public static CopybookNode findNode(CopybookNode node, String target) throws Exception {
        List contextList = NamePath.pathToContext(target);
        CopybookNode curNode = node;
        for (Iterator it = contextList.iterator(); it.hasNext();) {
            String name = (String)it.next();
            CopybookNode child = curNode.findChild(name);
            if (child == null) {
                throw new Exception("can not find "+name+" in "+curNode.getName());
            }
            curNode = child;
        }
        return curNode;
    }

    /**
     * Returns the zero-based position of the first child with exactly this name, and -1 for a
     * blank name or when no child matches.
     */
    public static int indexOfChild(String name, List children) {
        if (name == null || name.trim().length() == 0)
            return -1;
        int pos = -1;
        CopybookNode node = null;
        for (Iterator it = children.iterator(); it.hasNext();) {
            node = (CopybookNode)it.next();
            pos++;
            if (name.equals(node.getName()))
                return pos;
        }
        return -1;
    }

    public static String lookupString(Map map, String name) {
        String retStr = null;
        // A missing key leaves tmpVal null, and the resulting NullPointerException is caught like
        // any evaluation failure, so both cases return null.
        VariableExpression tmpVal = (VariableExpression)map.get(name);
        try {
            retStr = tmpVal.evaluate();
        } catch (Exception ex) {
        }
        return retStr;
    }

    public static String buildIoDirective(String ioName, Configure config) throws ParserException {
        // Item category 13 holds the named I/O entry's settings, which buildFormat turns into a
        // directive string.
        Map tmpMap = config.getItemValues(13, ioName);
        String ioDirStr = buildFormat(tmpMap);
        return ioDirStr;
    }

    /**
     * Turns format settings into a braced directive: "BDW", "CRLF", "RDW" or "MvsFtp" as is,
     * "Fixed" with Length 80 as "{F80}", and "Style" with Size 4, Style IntelInt and IsInclusive
     * true as "{LF4LN}". A format outside these values returns null, and a missing required
     * setting throws ParserException.
     */
    public static String buildFormat(Map tmpMap) throws ParserException {
        String formatStr = lookupString(tmpMap, "Format");
        String lenStr;
        String sizeStr;
        String styleStr;
        String isinStr;
        String ioDirStr = null;
        if (formatStr == null || formatStr.trim().length() == 0) {
            throw new ParserException("ERROR", "405-0007", new String[] { "missing format" });
        }
        if ("BDW".equals(formatStr) || "CRLF".equals(formatStr) || "RDW".equals(formatStr)
                || "MvsFtp".equals(formatStr)) {
            ioDirStr = "{" + formatStr + "}";
        } else if ("Fixed".equals(formatStr)) {
            lenStr = lookupString(tmpMap, "Length");
            if (lenStr == null || lenStr.trim().length() == 0) {
                throw new ParserException("ERROR", "405-0007", new String[] { "missing length" });
            }
            ioDirStr = "{F" + lenStr + "}";
        } else if ("Style".equals(formatStr)) {
            sizeStr = lookupString(tmpMap, "Size");
            if (sizeStr == null || sizeStr.trim().length() == 0) {
                throw new ParserException("ERROR", "405-0007", new String[] { "missing size" });
            }
            styleStr = lookupString(tmpMap, "Style");
            if (styleStr == null || styleStr.trim().length() == 0) {
                throw new ParserException("ERROR", "405-0007", new String[] { "missing style" });
            }
            isinStr = lookupString(tmpMap, "IsInclusive");
            if (isinStr == null || isinStr.trim().length() == 0) {
                throw new ParserException("ERROR", "405-0007", new String[] { "missing isInclusive" });
            }
            ioDirStr = "{LF" + sizeStr;
            if ("Ascii".equals(styleStr)) {
                ioDirStr += "A";
            } else if ("Ebcdic".equals(styleStr)) {
                ioDirStr += "E";
            } else if ("IntelInt".equals(styleStr)) {
                ioDirStr += "L";
            } else if ("MvcInt".equals(styleStr)) {
                ioDirStr += "M";
            } else {
                throw new ParserException("ERROR", "405-0007", new String[] { "wrong style" });
            }
            // Only a case-insensitive "true" counts as inclusive (N); every other value gives X.
            boolean inclusiveFlag = new Boolean(isinStr).booleanValue();
            if (inclusiveFlag) {
                ioDirStr += "N}";
            } else {
                ioDirStr += "X}";
            }
        }
        return ioDirStr;
    }

    public static Element parseXmlFile(String fn) throws Exception {
        FileReader fr = new FileReader(fn);
        // The builder does not validate against a DTD, and the file is read through a FileReader
        // using the platform default charset.
        SAXBuilder builder = new SAXBuilder(false);
        // external entities are not resolved
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = builder.build(fr);
        Element root = doc.getRootElement();
        return root;
    }

    public static String toHexString(byte[] ba) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ba.length; i++)
            sb.append(Integer.toHexString((ba[i] & 0xFF) | 0x100).substring(1));
        return sb.toString();
    }


    /**
     * Formats each byte as "0x" plus two uppercase digits and a space, for example 12 AB as "0x12
     * 0xAB " with the trailing space; null or empty input returns null.
     */
    public static String toHexDump(byte[] in) {
          byte ch = 0x00;
          int i = 0;
          if (in == null || in.length <= 0) {
            return null;
          }

          String[] pseudo = { "0", "1", "2", "3", "4", "5", "6", "7", "8",
              "9", "A", "B", "C", "D", "E", "F" };

          StringBuffer out = new StringBuffer(in.length * 2);
          while (i < in.length) {

            out.append("0x");
            ch = (byte) (in[i] & 0xF0);
            ch = (byte) (ch >>> (byte) 4);
            // A byte with its top bit set becomes a negative int before the shift, so the result
            // must be masked again: for 0xAB, 0xA0 shifts to 0x0FFFFFFA, the cast keeps 0xFA, and
            // the mask leaves 0xA.
            ch = (byte) (ch & 0x0F);

            out.append(pseudo[ (int) ch]);

            ch = (byte) (in[i] & 0x0F); // Strip off high nibble

            out.append(pseudo[ (int) ch]); // convert the nibble to a String Character
            out.append(" ");
            i++;

          }
          String rslt = new String(out);

          return rslt;

    }


    private static void logMessage(Object obj) {
        System.out.println("<D>CobolUtil: " + obj);
    }

    /**
     * Logs "123456" for the three test bytes and "12345d" for the packed form of -123.45.
     */
    private static void selfTest() throws Exception {
        byte[] test = new byte[] { 0x12, 0x34, 0x56 };
        logMessage(toHexString(test));
        byte[] ret = packNumberString("-123.45");
        logMessage(toHexString(ret));

    }

    /**
     * "data" needs input and output file names after it, "comp3" runs the self-test, and any other
     * command does nothing. A missing file argument throws ArrayIndexOutOfBoundsException, which
     * is caught and printed.
     */
    public static void main(String[] args) {
        if (args.length < 1) {
            System.out.println("CobolUtil [data | comp3]");
            return;
        }
        try {
            String comm = args[0];
            if ("data".equalsIgnoreCase(comm)) {
                String fn1 = args[1];
                String fn2 = args[2];
                convertDataFile(fn1, fn2);
            } else if ("comp3".equalsIgnoreCase(comm)) {
                selfTest();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

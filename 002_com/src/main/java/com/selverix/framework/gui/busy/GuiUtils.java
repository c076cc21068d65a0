package com.selverix.framework.gui.busy;

import com.Ostermiller.util.Browser;
import com.selverix.d2e.io.IoUtility;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.translate.Translate;
import com.selverix.transform.util.io.FileUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Helpful Gui utility methods are grouped together to make it easier to
 * know what they are.
 */
public final class GuiUtils {

  public static boolean debugMode = false;

  /**
   * The chunk size for every file read in this class. readFileBytes relies on it staying constant
   * during a call.
   */
  private static int bufferSize = 2048;

  public static Dimension defaultSize;
  /**
   * Initial folder for new file choosers. Null leaves JFileChooser at its default folder.
   */
  public static String startDirectory = null;

  /**
   * No instances of this class.
   */
  private GuiUtils() {}

  /**
   * Returns the specified icon image (with either .gif or .jpg extension) as a lightweight icon.
   *
   * @param fileName short name of the icon
   *
   * @return icon if found, empty icon otherwise
   */
  private static Map iconCache = new HashMap();
  private static Icon emptyIcon;

  public static Icon loadIcon(String fileName) {
    if (fileName == null) {
      return null;
    }

    // The cache is keyed by the name's hash code. A name that was not found is cached with the
    // empty icon, so it is not looked up again.
    Integer key = new Integer(fileName.hashCode());
    Icon icon = (Icon) iconCache.get(key);
    if (icon == null) {
      try {
        // The leading "/" makes the name absolute on the class path. A missing resource gives a
        // null URL, which the ImageIcon constructor rejects, so the catch is the not-found path.
        icon = new ImageIcon(new GuiUtils().getClass().getResource("/" + fileName + ".gif"));
      }
      catch (NullPointerException ex) {
        try {
          icon = new ImageIcon(new GuiUtils().getClass().getResource("/" + fileName + ".jpg"));
        }
        catch (NullPointerException ex1) {
          // Neither a .gif nor a .jpg exists, so the shared empty icon keeps callers from handling
          // null.
          icon = getEmptyIcon();
        }
      }
      iconCache.put(key, icon);
    }

    return icon;
  }

  public static Icon getEmptyIcon() {
    if (emptyIcon == null) {
      emptyIcon = new EmptyIcon();
    }
    return emptyIcon;
  }

  /**
   * A 16x16 icon that paints nothing, used to keep layout when an image is missing.
   */
  private static class EmptyIcon implements Icon {
    private static final int WIDTH = 16;
    private static final int HEIGHT = 16;
    public void paintIcon(Component c, Graphics g, int x, int y) {}
    public int getIconWidth() {
      return WIDTH;
    }
    public int getIconHeight() {
      return HEIGHT;
    }
  }

  /**
   * Builds a JDOM Document from a URI.
   */
  public static Document loadDocument(String uri) throws JDOMException, IOException {
    SAXBuilder builder = createBuilder();
    return builder.build(uri);
  }

  public static Document loadDocument(File file) throws JDOMException, IOException {
    SAXBuilder builder = createBuilder();
    return builder.build(file);
  }

  /**
   * Creates a builder that reads DOCTYPE declarations but does not load
   * external entities or external DTDs.
   */
  private static SAXBuilder createBuilder() {
    SAXBuilder builder = new SAXBuilder();
    // Every external entity and DTD resolves to empty input, so parsing reads nothing outside the
    // document, while a DOCTYPE that names one still parses.
    builder.setEntityResolver(new EntityResolver() {
      public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
      }
    });
    return builder;
  }

  /**
   * Parses a String into a JDOM Document.
   *
   * @param text to be parsed as XML
   * @param systemId system identifier (URI) for the XML document (used to resolve XML references).
   *        May be null.
   * @return XML document.
   */
  public static Document parseDocument(String text, String systemId)
      throws JDOMException, IOException {
    SAXBuilder builder = createBuilder();
    Reader reader = new StringReader(text);
    // The system id serves as the base for resolving relative references. Without it, build is
    // called with the reader alone.
    if (systemId != null) {
      return builder.build(reader, systemId);
    }
    return builder.build(reader);
  }

  /**
   * Writes a JDOM Document to a file. Uses the default encoding.
   * This method is synonymous with saveDocument(filename, doc, null).
   *
   * @param filename file name (with path) of file being written to
   * @param doc JDOM document to write
   */
  public static void saveDocument(String filename, Document doc) throws IOException {
    saveDocument(filename, doc, null);
  }

  /**
   * Writes a JDOM Document to a file.
   *
   * @param filename file name (with path) of file being written to
   * @param doc JDOM document to write
   * @param encoding encoding used in file written to of the document
   */
  public static void saveDocument(String filename, Document doc, String encoding)
      throws IOException {
    File file = new File(filename);
    saveDocument(file, doc, encoding);
  }

  /**
   * Writes a JDOM Document to a file.
   *
   * @param file file being written to
   * @param doc JDOM document to write
   * @param encoding encoding used in file written to of the document
   */
  public static void saveDocument(File file, Document doc, String encoding) throws IOException {
    String charset = ((encoding != null) && (encoding.length() > 0)) ? encoding : "UTF-8";
    Writer writer = new OutputStreamWriter(new FileOutputStream(file), charset);
    writeDocument(writer, doc, encoding);
    writer.close();
  }

  /**
   * Converts a JDOM Document to a String.
   *
   * @param doc JDOM document.
   * @return printable version of the document.
   */
  public static String documentToString(Document doc) throws IOException {
    return documentToString(doc, null);
  }

  /**
   * Converts a JDOM Document to a String with the given encoding.
   *
   * @param doc JDOM document.
   * @param encoding to be used.
   * @return printable version of the document.
   */
  public static String documentToString(Document doc, String encoding) throws IOException {
    StringWriter writer = new StringWriter();
    writeDocument(writer, doc, encoding);
    writer.close();
    return writer.toString();
  }

  /**
   * Writes a JDOM Document using a Writer instance.
   *
   * @param writer Writer instance.
   * @param doc JDOM document.
   * @param encoding to be used.
   */
  public static void writeDocument(Writer writer, Document doc, String encoding)
      throws IOException {
    // Indents with four spaces and writes new lines; whitespace-only text between elements is
    // left out. A null or empty encoding keeps the outputter's default.
    Format format = Format.getRawFormat().setIndent("    ")
        .setTextMode(Format.TextMode.TRIM_FULL_WHITE);
    if ((encoding != null) && (encoding.length() > 0)) {
      format.setEncoding(encoding);
    }
    XMLOutputter outputter = new XMLOutputter(format);
    outputter.output(doc, writer);
  }

  /**
   * <p> Returns the "xmlns:" namespace declaration.
   *
   * @param namespace
   */
  public static String namespaceDeclaration(Namespace namespace) {
    if ((namespace == null)
        || namespace.equals(Namespace.NO_NAMESPACE)) {
      return null;
    }

    // the XML namespace is declared with its own prefix
    if (namespace.equals(Namespace.XML_NAMESPACE)) {
      // The xml namespace is declared under its own prefix, with no "xmlns:".
      return namespace.getPrefix() + " = \"" + namespace.getURI() + "\"";
    }
    // all other declarations begin with "xmlns"
    StringBuffer sb = new StringBuffer("xmlns");
    // except the default namespace has no prefix
    String prefix = namespace.getPrefix();
    if ((prefix != null) && (prefix.length() > 0)) {
      sb.append(':').append(prefix);
    }
    // add the uri declaration
    sb.append(" = \"").append(namespace.getURI()).append("\"");

    // Prefix "ns" with URI "u" gives xmlns:ns = "u", and the default namespace gives xmlns = "u",
    // with spaces around '='.
    return sb.toString();
  }

  /**
   * <p> Determines whether the given namespace has the default (empty) prefix.
   * A null namespace does not qualify, nor does NO_NAMESPACE.
   */
  public static boolean hasDefaultPrefix(Namespace namespace) {
    if ((namespace == null) || namespace.equals(Namespace.NO_NAMESPACE)) {
      return false;
    }
    // The NO_NAMESPACE case was excluded above, so an empty prefix here means a default namespace
    // with a URI.
    return namespace.getPrefix().length() == 0;
  }

  /**
   * <p> Determines whether two namespaces have the same prefix.
   * A null namespace is treated as NO_NAMESPACE.
   *
   * @param ns1 namespace 1 object
   * @param ns2 namespace 2 object
   */
  public static boolean samePrefix(Namespace ns1, Namespace ns2) {
    ns1 = orNoNamespace(ns1);
    ns2 = orNoNamespace(ns2);
    return ns1.getPrefix().equals(ns2.getPrefix());
  }

  /**
   * <p> Determines whether two namespaces are the same.
   * A null namespace is treated as NO_NAMESPACE. Prefixes are compared first,
   * then the namespaces themselves.
   *
   * @param ns1 namespace 1 object
   * @param ns2 namespace 2 object
   */
  public static boolean sameNamespace(Namespace ns1, Namespace ns2) {
    ns1 = orNoNamespace(ns1);
    ns2 = orNoNamespace(ns2);
    // Prefixes are compared in their own step, so two namespaces with equal URIs but different
    // prefixes are not the same here.
    return ns1.getPrefix().equals(ns2.getPrefix()) && ns1.equals(ns2);
  }

  /**
   * <p> Helper method.
   *
   * @param namespace value to change if it's null
   */
  private static Namespace orNoNamespace(Namespace namespace) {
    if (namespace == null) {
      return Namespace.NO_NAMESPACE;
    }
    return namespace;
  }

  /**
   * <p> Reads and parses the XML declaration from an XML file.
   *
   * @param fileName
   * @return array of 2 strings: [0]=version, [1]=encoding.
   */
  public static String[] readXmlDeclaration(String fileName) throws IOException {
    String text = readTextFile(fileName);
    return parseXmlDeclaration(text);
  }

  /**
   * <p> Extracts the XML declaration from an XML file.
   *
   * @param text
   * @return array of 2 strings: [0]=version, [1]=encoding.
   */
  public static String[] parseXmlDeclaration(String text) {
    String[] result = {
                          null, null
                      };

    int n0 = text.indexOf("<?xml");
    int n1 = text.indexOf("?>");
    // The first "?>" anywhere must come after "<?xml". Otherwise both values stay null. The cut
    // excludes "?>".
    if ((n0 > -1) && (n1 > -1) && (n1 > n0)) {
      // extract the substring
      text = text.substring(n0, n1);
      // extract the values
      result[0] = extractAttribute(text, "version");
      // For <?xml version="1.0" encoding="UTF-8"?> the result is "1.0" and "UTF-8". A missing
      // attribute leaves its slot null.
      result[1] = extractAttribute(text, "encoding");
    }
    return result;
  }

  /**
   * <p>[Helper method] Extracts a value for an XML declaration attribute.
   *
   * @param text of the XML declaration
   * @param attr name of the attribute
   * @return value of the attribute (without quotes)
   */
  private static String extractAttribute(String text, String attr) {
    // Finds the first occurrence of the name anywhere in the text, not only as a whole attribute
    // name.
    int n = text.indexOf(attr);
    if (n < 0) {
      return null;
    }

    // look for the first non-blank after the equal sign (skip ahead '=')
    String s = text.substring(n + attr.length()).trim();
    if (s.charAt(0) != '=') {
      return null;
    }
    // skip ahead the opening quote
    s = s.substring(1).trim();
    // Only double-quoted values are recognized; a single-quoted value gives null.
    if (s.charAt(0) != '"') {
      return null;
    }
    // extract the string between the quotes.
    s = s.substring(1);
    n = s.indexOf('"');
    if (n < 0) {
      return null;
    }
    return s.substring(0, n);
  }

  /**
   * Normalizes whitespace characters in a string to a single space character.
   * <p> White space characters include:
   * spaces, horizontal tabs, new lines, form feeds, carriage returns.
   * <p> Note that the string return value has to be newly allocated
   * because the String class is immutable.
   *
   * @param str string to be processed.
   * @return same string with all white space characters replaced by one space.
   */
  public static String normalizeWhitespace(String str) {
    if (str == null) {
      return "";
    }

    final String WHITESPACE = " \t\f\n\r";
    final char SPACE = ' ';
    char[] chars = str.toCharArray();
    char[] result = new char[chars.length];
    // Starting as if after whitespace drops leading whitespace. Each run of whitespace then
    // becomes one space.
    boolean white = true;

    int pos = 0;
    for (int i = 0; i < chars.length; i++) {
      if (WHITESPACE.indexOf(chars[i]) != -1) {
        if (!white) {
          result[pos++] = SPACE;
          white = true;
        }
      }
      else {
        result[pos++] = chars[i];
        white = false;
      }
    }
    //     trailing white space
    if (white && (pos > 0)) {
      --pos;
    }

    return new String(result, 0, pos);
  }

  /**
   * Checks whether a string is blank, that is, null, empty, or just whitespace.
   *
   * @param str string to be analyzed.
   * @return true if string is blank, false otherwise.
   */
  public static boolean isBlank(String str) {
    if (str == null) {
      return true;
    }

    // An empty string has no non-whitespace character, so it counts as blank.
    final String WHITESPACE = " \t\f\n\r";
    char[] chars = str.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      if (WHITESPACE.indexOf(chars[i]) == -1) {
        return false;
      }
    }

    return true;
  }

  /**
   * <p> Expands tabs and form feeds in the given multiline string by 8 spaces each.
   *
   * @param text multiline text to expand tabs for
   * @return list of expanded lines
   */
  public static List expandTabs(String text) {
    List list = new ArrayList();
    BufferedReader reader = new BufferedReader(new StringReader(text));
    try {
      // Lines come back without their terminators, one list entry per line. Reading a StringReader
      // does not fail, so the catch below is never reached in practice.
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        StringBuffer sb = new StringBuffer();
        StringTokenizer tokenizer = new StringTokenizer(line, "\t\f", true);
        while (tokenizer.hasMoreTokens()) {
          String token = tokenizer.nextToken();
          if (token.equals("\t") || token.equals("\f")) {
            // Each tab or form feed becomes exactly eight spaces, not a move to the next tab stop:
            // "a\tb" becomes "a", eight spaces, then "b".
            sb.append("        ");
          }
          else {
            sb.append(token);
          }
        }
        list.add(sb.toString());
      }
    }
    catch (Exception ex) {
    }
    return list;
  }

  /**
   * Checks whether an element is the root for the given namespace.
   *
   * @param element to be checked for namespace root.
   * @param ns namespace associated with element.
   * @return true if element is the namespace root, false otherwise.
   */
  public static boolean isNamespaceRoot(Element element, Namespace ns) {
    // Null, NO_NAMESPACE and the xml namespace never count as a root.
    if (ns != null && !ns.equals(Namespace.NO_NAMESPACE) && !ns.equals(Namespace.XML_NAMESPACE)) {
      // search the ancestors for one with the same namespace
      Element parent = element;
      while ((parent = parent.getParentElement()) != null) {
        Namespace pns = parent.getNamespace();
        // An ancestor matches only when both prefix and URI are equal, so the same URI under
        // another prefix does not stop the search.
        if ((pns != null) && pns.getPrefix().equals(ns.getPrefix())
            && pns.getURI().equals(ns.getURI())) {
          // an ancestor has the same namespace, so the element is not the namespace root
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Escapes "less-than signs" in a string.
   *
   * @param str string to be processed.
   * @return same string with all "less-than elements" being replaced by &amp;lt
   */
  public static String escapeLessThan(String str) {
    if (str == null) {
      return null;
    }

    final int LT = '<';
    final String ESCAPED_LT = "&lt;";
    str = replaceChar(str, LT, ESCAPED_LT);

    return str;
  }

  /**
   * <p> Replaces all occurrences of a character in a string by a given string.
   *
   * @param str string to be processed.
   * @param ch character to be replaced.
   * @param code string to use in place of character.
   * @return same string with all "char" elements being replaced by "code"
   */
  private static String replaceChar(String str, int ch, String code) {
    StringBuffer sb = new StringBuffer();
    // Each pass copies up to the next match and continues after it, so replacement text is never
    // rescanned. "a<b<c" gives "a&lt;b&lt;c".
    for (int index = str.indexOf(ch); index != -1; index = str.indexOf(ch)) {
      sb.append(str.substring(0, index)).append(code);
      str = str.substring(index + 1);
    }
    sb.append(str);
    return sb.toString();
  }

  /**
   * <p> Counts the number of lines in the given text.
   *
   * @param text to be analyzed.
   * @return number of lines.
   */
  public static int countLines(String text) {
    // Delimiters are merged, so a CRLF pair counts once and blank lines are not counted:
    // "a\r\n\r\nb" gives 2.
    StringTokenizer st = new StringTokenizer(text, "\r\n");
    return st.countTokens();
  }

  /**
   * Reads the contents of a file into a String, using the default
   * file system encoding.
   *
   * @param fileName file name (with path) of file being read.
   * @return text contained in the file.
   */
  public static String readTextFile(String fileName) throws IOException {
    Reader r = FileUtil.getReader(fileName);

    BufferedReader reader = new BufferedReader(r);
    StringBuffer sb = new StringBuffer();
    String line;
    while ((line = reader.readLine()) != null) {
      // Every line, including the last, ends with '\n', so CRLF files come back with LF only and a
      // non-empty file always ends in a newline.
      sb.append(line).append('\n');
    }
    reader.close();
    r.close();

    return sb.toString();
  }

  /**
   * Reads the contents of a file into a String, translating EBCDIC characters to ASCII.
   *
   * @param fileName file name (with path) of file being read.
   * @return text contained in the file.
   */
  public static String readTranslatedFile(String fileName) throws IOException {
    InputStream stream = FileUtil.getInputStream(fileName);
    BufferedInputStream input = new BufferedInputStream(stream);

    StringBuffer sb = new StringBuffer();
    byte[] bytes = new byte[bufferSize];
    int len;
    while (true) {
      len = input.read(bytes);
      if (len <= -1) {
        break;
      }
      // Each chunk of up to bufferSize bytes is translated on its own, using the table
      // Translate.E2A, and appended.
      sb.append(Translate.bytesToString(Translate.E2A, bytes, 0, len));
    }
    input.close();
    stream.close();

    return sb.toString();
  }

  /**
   * Reads all bytes from a file.
   *
   * @param fileName file name (with path) of file being read.
   * @return bytes contained in the file.
   */
  public static byte[] readFileBytes(String fileName) throws IOException {
    return readFileBytes(fileName, Integer.MAX_VALUE);
  }

  /**
   * Reads bytes of a file up to the specified length.
   *
   * @param fileName file name (with path) of file being read.
   * @param maxLength maximum bytes to read
   * @return bytes contained in the file.
   */
  public static byte[] readFileBytes(String fileName, int maxLength) throws IOException {
    // The size is not known in advance, so bytes are gathered in separate buffers and joined once
    // at the end.
    InputStream stream = FileUtil.getInputStream(fileName);
    BufferedInputStream input = new BufferedInputStream(stream);

    int length = 0;
    List buffer = new ArrayList();
    byte[] remaining = null;
    int remainingLength = 0;

    // Each read gets a fresh array of bufferSize bytes. A read that fills it is kept whole in the
    // list, and a shorter one becomes the tail. A 5000-byte file ends as two full 2048-byte chunks
    // and a 904-byte tail. Each chunk is filled up to the remaining limit before it is kept.
    while (length < maxLength) {
      byte[] bytes = new byte[bufferSize];
      int want = Math.min(bufferSize, maxLength - length);
      int len = input.read(bytes, 0, want);
      // end of file reached?
      if (len == -1) {
        break;
      }
      while (len < want) {
        int more = input.read(bytes, len, want - len);
        if (more == -1) {
          break;
        }
        len += more;
      }
      length += len;
      if (len == bufferSize) {
        buffer.add(bytes);
      }
      else {
        remaining = bytes;
        remainingLength = len;
      }
    }

    // length is the sum of all read counts. Chunk n is copied to offset n * bufferSize and the
    // tail follows the last full chunk: at 2 * 2048 = 4096 for the 5000-byte example. An empty
    // file gives a zero-length array.
    byte[] ret = new byte[length];
    int size = buffer.size();
    for (int n = 0; n < size; n++) {
      byte[] bytes = (byte[]) buffer.get(n);
      System.arraycopy(bytes, 0, ret, n * bufferSize, bufferSize);
    }
    if (remainingLength > 0) {
      System.arraycopy(remaining, 0, ret, size * bufferSize, remainingLength);
    }

    input.close();
    stream.close();

    return ret;
  }

  /**
   * Writes a string to a text file using the default file system encoding.
   *
   * @param fileName file name (with path) of file being written to.
   * @param text to write to file.
   */
  public static void writeTextFile(String fileName, String text) throws IOException {
    writeTextFile(fileName, text, null, false);
  }

  /**
   * Writes a string to a text file using the default file system encoding.
   *
   * @param fileName file name (with path) of file being written to.
   * @param text to write to file.
   * @param caller Component requesting the operations (usually a Frame).
   * @param warnExistance true if warning should be given when the file exists.
   */
  public static void writeTextFile(String fileName, String text, Component caller,
      boolean warnExistance) throws IOException {
    // When the check fails or the user declines to overwrite, nothing is written and no exception
    // is raised.
    if (!checkWritable(caller, fileName, warnExistance)) {
      return;
    }

    Writer writer = FileUtil.getWriter(fileName);
    writer.write(text, 0, text.length());
    writer.close();
  }

  /**
   * Writes a byte array to a file.
   *
   * @param fileName file name (with path) of file being written to.
   * @param bytes array to write to file.
   */
  public static void writeFileBytes(String fileName, byte[] bytes) throws IOException {
    writeFileBytes(fileName, bytes, null, false);
  }

  /**
   * Writes a byte array to a file.
   *
   * @param fileName file name (with path) of file being written to.
   * @param bytes array to write to file.
   * @param caller Component requesting the operations (usually a Frame).
   * @param warnExistance true if warning should be given when the file exists.
   */
  public static void writeFileBytes(String fileName, byte[] bytes, Component caller,
      boolean warnExistance) throws IOException {
    if (!checkWritable(caller, fileName, warnExistance)) {
      return;
    }

    OutputStream output = FileUtil.getOutputStream(fileName);
    output.write(bytes);
    output.close();
  }

  /**
   * Converts a sequence of bytes to a human-readable dump, reading them
   * through the given I/O directive.
   *
   * @param description text describing the dumped bytes, may be null.
   * @param bytes bytes to be converted to string.
   * @param ioDirective I/O directive used to read the bytes.
   * @return string with bytes in human-readable format, or the stack trace on error.
   */
  public static String dumpBytes(String description, byte[] bytes, String ioDirective) {
    try {
      description = (description == null) ? "" : description;

      //  create input stream to read block data
      ByteArrayInputStream input = new ByteArrayInputStream(bytes);
      InputStream is = new IoUtility().createInputStream(ioDirective, "", input);

      // An empty directive reads 128-byte blocks; any other reads up to 32000 bytes per block.
      final int size = (ioDirective.length() == 0) ? 128 : 32000;
      bytes = new byte[size];
      final int maxBytesPerLine = 64;
      StringBuffer sb = new StringBuffer();

      // At most 100 blocks are dumped: 12,800 bytes with an empty directive. n is passed on as the
      // block number.
      for (int n = 1; n <= 100; n++) {
        int read = is.read(bytes);
        if (read <= 0) {
          break;
        }
        sb.append(
            Debug.buildDumpBytesString(description, null, n, bytes, 0, read, maxBytesPerLine));
      }

      return sb.toString();
    }
    catch (Exception ex) {
      Writer w = new StringWriter();
      PrintWriter pw = new PrintWriter(w);
      ex.printStackTrace(pw);
      return w.toString();
    }
  }

  /**
   * <p> Splits a path (file name or folder) into its individual components.
   *
   * @param path to be split into folder names.
   * @return array of folder names where element 0 is "/" or the drive and last element is
   *         file name, or null if the path is not absolute.
   */
  private static String[] splitPath(String path) {
    try {
      String[] array = null;
      StringTokenizer st = new StringTokenizer(path, java.io.File.separator);
      int size = st.countTokens();
      int index = 0;

      //  make special provision for Unix paths which are absolute
      if (path.charAt(0) == File.separatorChar) {
        array = new String[size + 1];
        array[index++] = File.separator;
      }
      //  path starting with a drive letter
      else if (path.charAt(1) == ':') {
        array = new String[size];
      }

      if (array != null) {
        while (st.hasMoreTokens()) {
          array[index++] = st.nextToken();
        }
      }

      return array;
    }
    catch (Exception ex) {
      return null;
    }
  }

  /**
   * <p> Computes a relative path to a file.
   *
   * @param home assumed current (or working) directory for a relative path
   * @param file absolute or relative path to a file or empty string
   * @return relative path from current directory to a file or empty string.
   */
  public static String relativePath(String home, String file) {
    if ((home == null) || (file.length() == 0)) {
      return file;
    }

    //  convert path to sequence of strings
    String[] homeArray = splitPath(home);
    String[] fileArray = splitPath(file);
    // splitPath gives null for relative or unparsable paths; in that case the file path is
    // returned as given.
    if ((homeArray == null) || (fileArray == null)) {
      return file;
    }

    //  check if they're relative to the same drive or root folder
    if (!(homeArray[0].equalsIgnoreCase(fileArray[0]))) {
      return file;
    }

    StringBuffer sb = new StringBuffer();
    int i = 1;
    int j = 1;
    //  skip duplicate folders
    while ((i < homeArray.length) && (j < fileArray.length - 1)) {
      if (!homeArray[i].equalsIgnoreCase(fileArray[j])) {
        break;
      }
      ++i;
      ++j;
    }
    //  add upwards folders
    while (i < homeArray.length - 1) {
      sb.append("..").append(File.separator);
      ++i;
    }
    //  add intermediate directories
    while (j < fileArray.length - 1) {
      sb.append(fileArray[j]).append(File.separator);
      ++j;
    }
    //  add file name
    sb.append(fileArray[j]);

    return sb.toString();
  }

  /**
   * <p> Computes a full path from a relative file path and a given home directory.
   *
   * @param home assumed current (or working) directory for a relative path
   * @param file absolute or relative path to a file or empty string
   * @return absolute path from current directory to a file or empty string.
   */
  public static String absolutePath(String home, String file) {
    if ((home == null) || (file.length() == 0)) {
      return file;
    }
    // Names starting with "${" are placeholders and are returned untouched.
    if (file.startsWith("${")) {
      return file;
    }

    // assume it's a full path
    File f = new File(file);
    if (f.isAbsolute()) {
      return file;
    }
    // a colon also marks the path as not relative
    else if (file.indexOf(":") != -1) {
      return file;
    }

    String[] homeArray = splitPath(home);
    if (homeArray == null) {
      return file;
    }

    // remove file name from home string: home array is all parent directories
    int size = homeArray.length - 1;
    StringTokenizer st = new StringTokenizer(file, File.separator);
    String[] fileArray = new String[st.countTokens()];
    int index = 0;
    while (st.hasMoreTokens()) {
      fileArray[index++] = st.nextToken();
    }

    //  each leading ".." removes one folder from the home path
    for (index = 0; index < fileArray.length; ++index) {
      if (!fileArray[index].equals("..")) {
        break;
      }
      --size;
    }

    //  build parent directories at first
    StringBuffer sb = new StringBuffer();
    for (int n = 0; n < size; ++n) {
      sb.append(homeArray[n]).append(File.separator);
    }
    //  finally, add child directories to build full path
    for (; index < fileArray.length - 1; ++index) {
      sb.append(fileArray[index]).append(File.separator);
    }
    sb.append(fileArray[index]);

    return sb.toString();
  }

  /**
   * <p> Shows a modal message (parent component may not receive messages until answer is given).
   *
   * @param caller Component requesting the operations (usually a Frame or null).
   * @param message to display to user
   */
  public static void showInfoMessage(Component caller, String message) {
    showInfoMessage(caller, message, false);
  }

  /**
   * <p> Shows a modal message (parent component may not receive messages until answer is given).
   *
   * @param caller Component requesting the operations (usually a Frame).
   * @param message to display to user
   * @param showWhenVisible true to show only after parent component is created
   */
  public static void showInfoMessage(Component caller, String message, boolean showWhenVisible) {
    //  obtain a parent frame to be used for displaying the dialog
    caller = SwingUtilities.getRoot(caller);
    //  if caller frame is not visible, don't show it
    if (showWhenVisible && (caller == null || !caller.isVisible())) {
      return;
    }

    // The dialog is parented to the caller's root window. A null root centers it on screen, unless
    // showWhenVisible suppressed it above.
    String infoMessageTitle = GuiResources.getDefaultString("infoMessageTitle");
    JOptionPane.showMessageDialog(caller, message, infoMessageTitle, JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * <p> Shows a modal message (parent component may not receive messages until answer is given).
   *
   * @param caller Component requesting the operations (usually a Frame).
   * @param message to display to user
   */
  public static void showErrorMessage(Component caller, String message) {
    showErrorMessage(caller, message, false);
  }

  /**
   * <p> Shows a modal message (parent component may not receive messages until answer is given).
   *
   * @param caller Component requesting the operations (usually a Frame).
   * @param message to display to user
   * @param showWhenVisible true to show only after parent component is created
   */
  public static void showErrorMessage(Component caller, String message, boolean showWhenVisible) {
    //  obtain a parent frame to be used for displaying the dialog
    caller = SwingUtilities.getRoot(caller);
    //  if caller frame is not visible, don't show it
    if (showWhenVisible && (caller == null || !caller.isVisible())) {
      return;
    }

    String errorMessageTitle = GuiResources.getDefaultString("errorMessageTitle");
    JOptionPane.showMessageDialog(caller, message, errorMessageTitle, JOptionPane.ERROR_MESSAGE);
  }

  /**
   * <p> Shows a modal dialog that asks user to choose Yes, No or Cancel.
   *
   * @param caller Component requesting the operations (usually a Frame).
   * @param message question to ask user
   * @return selected option to be handled accordingly
   */
  public static int askOkCancel(Component caller, String message) {
    return askOkCancel(caller, message, false);
  }

  /**
   * <p> Shows a modal dialog that asks user to choose Yes, No or Cancel.
   *
   * @param caller Component requesting the operations (usually a Frame).
   * @param message question to ask user
   * @param showWhenVisible true to show only after parent component is created
   * @return selected option to be handled accordingly
   */
  public static int askOkCancel(Component caller, String message, boolean showWhenVisible) {
    //  obtain a parent frame to be used for displaying the dialog
    caller = SwingUtilities.getRoot(caller);
    //  if caller frame is not visible, don't show it
    if (showWhenVisible && (caller == null || !caller.isVisible())) {
      // OK_OPTION is returned unasked when there is no visible window to own the dialog.
      return JOptionPane.OK_OPTION;
    }

    String queryMessageTitle = GuiResources.getDefaultString("queryMessageTitle");
    return JOptionPane.showConfirmDialog(caller, message, queryMessageTitle,
                                         JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * <p> Shows a modal dialog that asks user to choose YES or NO.
   *
   * @param caller Component requesting the operations (usually a Frame).
   * @param message question to ask user
   * @return selected option to be handled accordingly
   */
  public static int askYesNo(Component caller, String message) {
    return askYesNo(caller, message, false);
  }

  /**
   * <p> Shows a modal dialog that asks user to choose YES or NO.
   *
   * @param caller Component requesting the operations (usually a Frame).
   * @param message question to ask user
   * @param showWhenVisible true to show only after parent component is created
   * @return selected option to be handled accordingly
   */
  public static int askYesNo(Component caller, String message, boolean showWhenVisible) {
    //  obtain a parent frame to be used for displaying the dialog
    caller = SwingUtilities.getRoot(caller);
    //  if caller frame is not visible, don't show it
    if (showWhenVisible && (caller == null || !caller.isVisible())) {
      // Callers such as checkWritable treat this as consent, so a caller with no visible window
      // gets a yes without a dialog.
      return JOptionPane.YES_OPTION;
    }

    String queryMessageTitle = GuiResources.getDefaultString("queryMessageTitle");
    return JOptionPane.showConfirmDialog(caller, message, queryMessageTitle,
                                         JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * <p> Displays an input dialog and returns user input.
   *
   * @param caller Component requesting the operations (usually a Frame).
   * @param message question to ask user
   * @param values of records that user can choose from
   * @param defaultValue default value in case no user input
   * @return selected option to be handled accordingly
   */
  public static Object askInput(Component caller, String message, Object[] values,
      Object defaultValue) {
    return askInput(caller, message, values, defaultValue, false);
  }

  /**
   * <p> Displays an input dialog and returns user input.
   *
   * @param caller Component requesting the operations (usually a Frame).
   * @param message question to ask user
   * @param values of records that user can choose from
   * @param defaultValue default value in case no user input
   * @param showWhenVisible true to show only after parent component is created
   * @return selected option to be handled accordingly
   */
  public static Object askInput(Component caller, String message, Object[] values,
      Object defaultValue, boolean showWhenVisible) {
    //  obtain a parent frame to be used for displaying the dialog
    caller = SwingUtilities.getRoot(caller);
    //  if caller frame is not visible, don't show it
    if (showWhenVisible && (caller == null || !caller.isVisible())) {
      return defaultValue;
    }

    String queryMessageTitle = GuiResources.getDefaultString("queryMessageTitle");
    // The message gets a trailing colon. Cancelling returns null.
    return JOptionPane.showInputDialog(caller, formatLabelText(message), queryMessageTitle,
                                       JOptionPane.QUESTION_MESSAGE, null, values, defaultValue);
  }

  /**
   * <p> Shows a modal message with detailed information about the exception.
   *
   * @param caller Component requesting the operations (usually a Frame).
   * @param ex exception that will be reported in error dialog
   * @return true if dialog is displayed and caller is visible, false otherwise
   */
  public static boolean showException(Component caller, Throwable ex) {
    String message = getErrorMessage(ex);
    if (debugMode) {
      ex.printStackTrace();
    }
    // The dialog appears only when the caller's window is visible. The stack trace is printed only
    // in debug mode.
    showErrorMessage(caller, wrapMessage(message), true);

    // This checks the caller itself, not its root window.
    return (caller != null && caller.isVisible());
  }

  /**
   * <p> Gets an error message for the given exception.
   *
   * @param ex exception that will be reported in error dialog
   * @return text describing the exception
   */
  public static String getErrorMessage(Throwable ex) {
    String error = null;
    if (ex != null) {
      error = ex.getMessage();
    }
    // A null exception, or one without a message, falls back to its toString plus the resource
    // text that points to the log. For null, only that text is left.
    if ((error == null) || (error.length() == 0)) {
      error = "";
      if (ex != null) {
        error = ex.toString() + ".\n";
      }
      error += GuiResources.getDefaultString("referToLog");
    }
    return error;
  }

  /**
   * <p> Wraps text of a given message into lines of at most 120 characters.
   *
   * @param str message to be wrapped into lines.
   * @return wrapped message into lines
   */
  public static String wrapMessage(String str) {
    // Each line is wrapped at 120 characters. Blank lines are dropped, because the tokenizer
    // merges CR and LF runs.
    StringTokenizer st = new StringTokenizer(str, "\r\n");
    StringBuffer sb = new StringBuffer();
    while (st.hasMoreTokens()) {
      sb.append(wrapText(st.nextToken(), "\n", 120)).append('\n');
    }
    //     delete last line break
    if (sb.length() > 0) {
      sb.deleteCharAt(sb.length() - 1);
    }
    return sb.toString();
  }

  /**
   * <p> Wraps text of a given message into lines of at most the given number of characters,
   * separated by HTML line breaks.
   *
   * @param str message to be wrapped into lines.
   * @param max maximum number of characters per line
   * @return wrapped message into lines or null if parameter is null
   */
  public static String wrapHtml(String str, int max) {
    return wrapText(str, "<br>", max);
  }

  /**
   * Breaks at the last space at or before index max; the space itself is dropped, and the rest is
   * wrapped by recursion. With max 10, "hello world again" becomes "hello", br, "world", br,
   * "again".
   */
  private static String wrapText(String str, String br, int max) {
    if (str == null || str.length() <= max) {
      return str;
    }

    //  find first space character that could be used as "word boundary"
    int last = max;
    // Character.isSpaceChar matches Unicode space separators only, so a tab is not a break point.
    while (last > 0 && !Character.isSpaceChar(str.charAt(last))) {
      --last;
    }
    //  position where the rest of the text starts (skipping the space)
    int rest = last + 1;
    //  if none found, fallback to the maximum length
    if (last == 0) {
      last = max;
      rest = max;
    }
    return str.substring(0, last) + br + wrapText(str.substring(rest), br, max);
  }

  /**
   * Removes external elements from a stack trace string.
   *
   * @param trace stack trace to be analyzed.
   * @return filtered stack trace.
   */
  public static String filterStackTrace(String trace) {
    StringBuffer sb = new StringBuffer();
    StringTokenizer st = new StringTokenizer(trace, "\r\n");
    boolean deleted = false;
    while (st.hasMoreTokens()) {
      String next = st.nextToken();
      // A frame line whose text does not contain the package prefix below is collapsed to "... ".
      // A run of such frames shares one indented line, so three in a row give "        ... ... ...
      // ". Any other line ends the run and is kept as it is.
      if (next.trim().startsWith("at") && next.indexOf("com.selverix") == -1) {
        if (!deleted) {
          sb.append("        ");
        }
        sb.append("... ");
        deleted = true;
      }
      else {
        if (deleted) {
          sb.append("\n");
          deleted = false;
        }
        sb.append(next).append("\n");
      }
    }
    if (deleted) {
      sb.append("\n");
    }
    return sb.toString();
  }

  /**
   * <p> Creates a label as specified by its key in resources.
   *
   * @param key name of string in the resources
   * @return label for the string passed
   */
  public static JLabel createLabel(String key) {
    return createLabelFor(key, null);
  }

  /**
   * <p> Creates a label as specified by its key in resources.
   *
   * @param key name of string in the resources
   * @param component component associated with this label
   * @return label for the string passed
   */
  public static JLabel createLabelFor(String key, Component component) {
    String string = GuiResources.getDefaultString(key);
    return createLabel(string, component);
  }

  /**
   * <p> Creates a label as specified by its key in resources.
   *
   * @param key name of string in the resources
   * @param component component associated with this label
   * @param arguments arguments to fill in pattern in resource
   * @return label for the string passed
   */
  public static JLabel createLabel(String key, Component component, Object[] arguments) {
    String string = GuiResources.format(key, arguments);
    return createLabel(string, component);
  }

  private static JLabel createLabel(String string, Component component) {
    String text = GuiResources.getDisplayText(string);
    // The colon is added only when the label describes a component.
    if (component != null) {
      text = formatLabelText(text);
    }

    JLabel label = new JLabel(text);
    // A mnemonic and labelFor are set only for a focusable component, since the mnemonic moves
    // focus to it.
    if ((component != null) && component.isFocusable()) {
      int mnemonic = GuiResources.getMnemonic(string);
      label.setDisplayedMnemonic(mnemonic);
      label.setLabelFor(component);
    }

    return label;
  }

  /**
   * <p> Creates an italic label.
   *
   * @param label string to display in label
   */
  public static JLabel createItalicLabel(String label) {
    JLabel l = new JLabel(label);
    int n;
    Font f = l.getFont();
    // OR-ing in italic keeps any bold style the default font already has.
    n = f.getStyle() | Font.ITALIC;
    l.setFont(f.deriveFont(n));

    return l;
  }

  /**
   * <p> Creates a monospaced label.
   *
   * @param label string to display in label
   */
  public static JLabel createMonospacedLabel(String label) {
    JLabel l = new JLabel(label);
    Font f = l.getFont();
    f = new Font("Monospaced", f.getStyle(), f.getSize());
    l.setFont(f);

    //  use same foreground color as a text field
    l.setForeground((new JTextField()).getForeground());
    return l;
  }

  /**
   * <p> Creates a check box with default value false.
   *
   * @param key name of string in the resources
   * @return check box with provided text label
   */
  public static JCheckBox createCheckBox(String key) {
    return createCheckBox(key, false);
  }

  /**
   * <p> Creates a check box as specified by its key in resources.
   *
   * @param key name of string in the resources
   * @param selected initial value for the check box
   * @return check box with provided label
   */
  public static JCheckBox createCheckBox(String key, boolean selected) {
    String string = GuiResources.getDefaultString(key);
    String text = GuiResources.getDisplayText(string);
    int mnemonic = GuiResources.getMnemonic(string);

    JCheckBox checkBox = new JCheckBox(text, selected);
    checkBox.setMnemonic(mnemonic);

    return checkBox;
  }

  /**
   * <p> Creates a radio button as specified by its key in resources.
   *
   * @param key name of string in the resources
   * @param selected initial value for the radio button
   * @return radio button with provided label
   */
  public static JRadioButton createRadioButton(String key, boolean selected, ButtonGroup bg) {
    String string = GuiResources.getDefaultString(key);
    String text = GuiResources.getDisplayText(string);
    int mnemonic = GuiResources.getMnemonic(string);

    JRadioButton radioButton = new JRadioButton(text, selected);
    radioButton.setMnemonic(mnemonic);
    bg.add(radioButton);

    return radioButton;
  }

  /**
   * <p> Creates a button as specified by its key in resources.
   *
   * @param key name of string in the resources
   * @return button with provided label
   */
  public static JButton createButton(String key) {
    String string = GuiResources.getDefaultString(key);
    String text = GuiResources.getDisplayText(string);
    int mnemonic = GuiResources.getMnemonic(string);

    JButton button = new JButton(text);
    button.setMnemonic(mnemonic);

    return button;
  }

  /**
   * <p> Forces the same size on a collection of components.
   *
   * @param components collection of components
   * @return size for all components
   */
  public static Dimension equalizeSizes(Collection components) {
    // The collection may hold only JComponents; anything else fails in toArray.
    JComponent[] _components = (JComponent[]) components.toArray(new JComponent[0]);
    return equalizeSizes(_components);
  }

  /**
   * <p> Forces the same size on a collection of components.
   *
   * @param components array of components
   * @return size for all components
   */
  public static Dimension equalizeSizes(JComponent[] components) {
    int width = 0;
    int height = 0;
    Dimension size;
    for (int n = 0; n < components.length; ++n) {
      if (components[n] != null) {
        size = components[n].getPreferredSize();
        if (size.width > width) {
          width = size.width;
        }
        if (size.height > height) {
          height = size.height;
        }
      }
    }
    // Takes the largest width and height among the non-null components, and adds 4 to the width.
    // Sizes 80x20 and 95x24 give 99x24, and an empty array gives 4x0.
    size = new Dimension(width + 4, height);
    for (int n = 0; n < components.length; ++n) {
      if (components[n] != null) {
        components[n].setPreferredSize(size);
        components[n].setMinimumSize(size);
      }
    }
    return size;
  }

  /**
   * <p> Creates a border with a title.
   *
   * @param key name of string in the resources
   * @return titled border
   */
  public static TitledBorder createTitledBorder(String key) {
    String title = GuiResources.getDefaultString(key);
    return new TitledBorder(title);
  }

  /**
   * <p> Creates a file chooser to select multiple files.
   * The array of strings used to initialize the file chooser are formatted as follows:
   * &lt;resource key of extension string&gt;
   * &lt;short name of a default icon for extension with .gif or .jpg file type&gt;
   * &lt;resource key of final string users will understand when shown in file chooser&gt;
   *
   * @param ext array of arrays of strings where each line contains the following elements
   * @param open true to open a file, false to save a file
   * @return file chooser instance ready to choose one or multiple files
   */
  public static JFileChooser createFileChooser(String[][] ext, boolean open) {
    return createFileChooser(ext, open, null);
  }

  /**
   * <p> Creates a file chooser to select multiple files.
   * The array of strings used to initialize the file chooser are formatted as follows:
   * &lt;resource key of extension string&gt;
   * &lt;short name of a default icon for extension with .gif or .jpg file type&gt;
   * &lt;resource key of final string users will understand when shown in file chooser&gt;
   *
   * @param ext array of arrays of strings where each line contains the following elements
   * @param open true to open a file, false to save a file
   * @param extension default file extension to preselect as a filter, may be null
   * @return file chooser instance ready to choose one or multiple files
   */
  public static JFileChooser createFileChooser(String[][] ext, boolean open, String extension) {
    return createFileChooser(ext, open, JFileChooser.FILES_ONLY, extension);
  }

  /**
   * <p> Creates a file chooser to select multiple files.
   * The array of strings used to initialize the file chooser are formatted as follows:
   * &lt;resource key of extension string&gt;
   * &lt;short name of a default icon for extension with .gif or .jpg file type&gt;
   * &lt;resource key of final string users will understand when shown in file chooser&gt;
   *
   * @param ext array of arrays of strings where each line contains the following elements
   * @param open true to open a file, false to save a file
   * @param mode file selection mode for the browser, one of: FILES_ONLY, DIRECTORIES_ONLY,
   *        FILES_AND_DIRECTORIES
   * @param extension default file extension to preselect as a filter, may be null
   * @return file chooser instance ready to choose one or multiple files
   */
  public static JFileChooser createFileChooser(String[][] ext, boolean open, int mode,
      String extension) {
    JFileChooser chooser = new JFileChooser(startDirectory);
    chooser.setFileSelectionMode(mode);

    //  define file extensions that user can see
    ExtensionFileView fileView = new ExtensionFileView();
    chooser.setFileView(fileView);

    //  initialize the file filter
    FileFilter selectedFilter = null;
    // The current filter is captured before any are added. If extension is non-null but matches no
    // entry, the chooser's initial filter is restored at the end. With a null extension, no filter
    // is set afterwards.
    selectedFilter = extension == null ? null : chooser.getFileFilter();

    if (ext != null) {
      ExtensionFileFilter filt;
      // Each row needs three entries: the resource key of the extension, the icon name for
      // loadIcon, and the resource key of the description.
      for (int n = 0; n < ext.length; ++n) {
        //  the string for filter is obtained from the relative filespec
        String extens = GuiResources.getDefaultString(ext[n][0]);
        //  get the icon used to represent object type associated with the extension
        Icon icon = loadIcon(ext[n][1]);
        //  the description is obtained from the string key
        String description = GuiResources.getDefaultString(ext[n][2]);

        //  register new file type with file view
        fileView.registerType(extens, icon, description);

        //  finally, create the file filter for the current extension
        filt = new ExtensionFileFilter(extens, description);

        // if this is the selected one, then remember it
        if (extens.equals(extension)) {
          selectedFilter = filt;
        }

        //  add new filter to file dialog
        chooser.addChoosableFileFilter(filt);
      }
    }

    chooser.setDialogType(open ? JFileChooser.OPEN_DIALOG : JFileChooser.SAVE_DIALOG);

    //  set current filter
    if (selectedFilter != null) {
      chooser.setFileFilter(selectedFilter);
    }

    return chooser;
  }

  /**
   * <p> Resets file name in a file chooser.
   *
   * @param chooser
   * @param fileName default file name to present to user
   */
  public static void preselectFile(JFileChooser chooser, String fileName) {
    // Null or empty names leave the chooser as it is.
    if ((fileName != null) && (fileName.length() > 0)) {
      File file = new File(fileName);
      chooser.setCurrentDirectory(file);
      chooser.setSelectedFile(file);
    }
  }

  /**
   * <p> Retrieves the selected file from a file chooser.
   *
   * @param chooser
   * @return full path of file chosen by user
   */
  public static String getChosenPath(JFileChooser chooser) {
    File file = chooser.getSelectedFile();
    String filePath = file.getPath();
    // A name ending in "." is kept as typed. Otherwise the current ExtensionFileFilter's extension
    // is added when missing, so "report" under an "xml" filter becomes "report.xml". Call this
    // only after the dialog was approved, so that a file is selected.
    if (!filePath.endsWith(".")) {
      FileFilter filter = chooser.getFileFilter();
      if (filter instanceof ExtensionFileFilter) {
        String extension = '.' + ((ExtensionFileFilter) filter).getExtension();
        if (!filePath.toLowerCase().endsWith(extension)) {
          filePath += extension;
        }
      }
    }
    return filePath;
  }

  /**
   * <p> Lets user browse and select a file to open.
   * Does not re-use the same file chooser instance such as "open" to avoid conflict
   * with "save as" use of same dialog. File chooser instances for open and saving
   * must be kept separate.
   *
   * @param fileChooser
   * @param caller Component requesting the operations (usually a Frame).
   * @return true if user selects a file to open, false otherwise.
   */
  public static boolean chooseAndOpen(FileAcceptor opener, JFileChooser fileChooser, Component caller) {
    return chooseAndOpen(opener, fileChooser, caller, null);
  }

  /**
   * <p> Lets user browse and select a file to open.
   * Does not re-use the same file chooser instance such as "open" to avoid conflict
   * with "save as" use of same dialog. File chooser instances for open and saving
   * must be kept separate.
   *
   * @param fileChooser
   * @param caller Component requesting the operations (usually a Frame).
   * @param fileName file name to be preselected
   * @return true if user selects a file to open, false otherwise.
   */
  public static boolean chooseAndOpen(FileAcceptor opener, JFileChooser fileChooser,
      Component caller, String fileName) {
    //  retrieve the file name without extension
    preselectFile(fileChooser, fileName);

    //  get the file chooser working
    String selection;
    String approve = null;
    int retval;
    File file;
    // A file that cannot be found, or that the opener rejects, shows the dialog again. Only cancel
    // leaves the loop with false.
    while (true) {
      retval = fileChooser.showDialog(caller, approve);
      if (retval != JFileChooser.APPROVE_OPTION) {
        return false;
      }
      selection = getChosenPath(fileChooser);
      file = new File(selection);
      if (!checkFileOpenable(caller, selection)) {
        continue;
      }
      if (opener.accept(file)) {
        break;
      }
    }

    return true;
  }

  /**
   * <p> Lets user browse and select a file to open in a loop until file is successfully opened.
   * Does not re-use the same file chooser instance such as "open" to avoid conflict
   * with "save as" use of same dialog. File chooser instances for open and saving
   * must be kept separate.
   *
   * @param fileChooser
   * @param caller Component requesting the operations (usually a Frame).
   * @param fileName file name to be preselected
   * @return full path name of file to open, null if none was chosen
   */
  public static String chooseOpenFile(JFileChooser fileChooser, Component caller, String fileName) {
    return chooseOpenFile(fileChooser, caller, fileName, true);
  }

  /**
   * <p> Lets user browse and select a file to open without opening it.
   * Does not re-use the same file chooser instance such as "open" to avoid conflict
   * with "save as" use of same dialog. File chooser instances for open and saving
   * must be kept separate.
   *
   * @param fileChooser
   * @param caller Component requesting the operations (usually a Frame).
   * @param fileName initial file name to be preselected
   * @param verify true to force verification of the file name
   * @return full path name of file to open, null if none was chosen
   */
  public static String chooseOpenFile(JFileChooser fileChooser, Component caller, String fileName,
      boolean verify) {
    //  retrieve the file name without extension
    preselectFile(fileChooser, fileName);

    //  get the file chooser working
    String selection;
    String approve = null;
    int retval;
    while (true) {
      retval = fileChooser.showDialog(caller, approve);
      if (retval != JFileChooser.APPROVE_OPTION) {
        return null;
      }
      selection = getChosenPath(fileChooser);
      if (!verify || checkFileOpenable(caller, selection)) {
        return selection;
      }
    }
  }

  /**
   * <p> Checks if a file can be opened.
   *
   * @param caller Component requesting the operations (usually a Frame).
   * @param path full path name of file to be opened
   * @return true if file can be opened, false otherwise
   */
  public static boolean checkFileOpenable(Component caller, String path) {
    if (path != null && path.length() > 0) {
      try {
        // Any string that parses as a URL passes without checking that it exists.
        new URL(path);
        return true;
      }
      catch (MalformedURLException mue1) {
        try {
          File file = new File(path);
          if (file.exists()) {
            return true;
          }
          // Falls back to a resource on the system class path for names that are neither URLs nor
          // existing files.
          URL resourceURL = ClassLoader.getSystemResource(path);
          if (resourceURL != null) {
            return true;
          }
        }
        //  for any non-file exception, ignore it
        catch (Exception ex) {}
      }
    }

    //  file does not exist
    String error = GuiResources.format("errorFileCannotOpen", new String[] {
                       path
                   });
    // The error shows only when the caller's window is visible. A null path is formatted into the
    // message as it is.
    showErrorMessage(caller, error, true);
    return false;
  }

  /**
   * <p> Lets user choose a file to save.
   * Does not re-use the same file chooser instance such as "open" to avoid conflict
   * with "save as" use of same dialog. File chooser instances for open and saving
   * must be kept separate.
   *
   * @param fileChooser
   * @param caller Component requesting the operations (usually a Frame).
   * @return true if user chooses a file name, false otherwise.
   */
  public static boolean chooseAndSave(FileHandler handler, JFileChooser fileChooser, Component caller) {
    return chooseAndSave(handler, fileChooser, caller, null);
  }

  /**
   * <p> Lets user choose a file to save.
   * Does not re-use the same file chooser instance such as "open" to avoid conflict
   * with "save as" use of same dialog. File chooser instances for open and saving
   * must be kept separate.
   *
   * @param fileChooser
   * @param caller Component requesting the operations (usually a Frame).
   * @param fileName full path of file to be saved
   * @return true if user chooses a file name, false otherwise.
   */
  public static boolean chooseAndSave(FileHandler handler, JFileChooser fileChooser,
      Component caller, String fileName) {
    //  retrieve the file name without extension
    preselectFile(fileChooser, fileName);

    //  get the file chooser working
    String selection;
    // Loops until the user cancels or a name passes. A new name must pass three checks in this
    // order: the handler's readability check, then overwrite confirmation, then the handler's
    // write check. Any failure shows the dialog again.
    String approve = null;
    int retval;
    while (true) {
      retval = fileChooser.showDialog(caller, approve);
      if (retval != JFileChooser.APPROVE_OPTION) {
        return false;
      }
      selection = getChosenPath(fileChooser);
      File file = new File(selection);

      //  allow same file name to be saved without warning
      if (selection.equalsIgnoreCase(fileName)) {
        // Saving back to the preselected name, compared without regard to case, skips the
        // readability and overwrite checks. Only the handler's isValid decides.
        if (!handler.isValid()) {
          continue;
        }
        return true;
      }

      //  let the handler check the chosen file first
      if (!handler.isReadable(file)) {
        continue;
      }

      //  ask for confirmation before touching the file
      if (!confirmOverwrite(caller, selection)) {
        continue;
      }
      if (!handler.isWritable(file)) {
        continue;
      }
      break;
    }

    return true;
  }

  /**
   * <p> Lets user browse and select a file to save without saving it.
   * Does not re-use the same file chooser instance such as "open" to avoid conflict
   * with "save as" use of same dialog. File chooser instances for open and saving
   * must be kept separate.
   *
   * @param fileChooser
   * @param caller Component requesting the operations (usually a Frame).
   * @param fileName initial file name to be preselected
   * @return full path name of file to save, null if none was chosen
   */
  public static String chooseSaveFile(JFileChooser fileChooser, Component caller, String fileName) {
    return chooseSaveFile(fileChooser, caller, fileName, true);
  }

  /**
   * <p> Lets user choose a file to save.
   * Does not re-use the same file chooser instance such as "open" to avoid conflict
   * with "save as" use of same dialog. File chooser instances for open and saving
   * must be kept separate.
   *
   * @param fileChooser
   * @param caller Component requesting the operations (usually a Frame).
   * @param fileName full path of file to be saved
   * @param verify true to force verification of the file name
   * @return full path name of file to save, null if none was chosen
   */
  public static String chooseSaveFile(JFileChooser fileChooser, Component caller, String fileName,
      boolean verify) {
    //  retrieve the file name without extension
    preselectFile(fileChooser, fileName);

    //  get the file chooser working
    String selection;
    String approve = null;
    int retval;
    while (true) {
      retval = fileChooser.showDialog(caller, approve);
      if (retval != JFileChooser.APPROVE_OPTION) {
        return null;
      }
      selection = getChosenPath(fileChooser);

      //  check that the file can be written
      if (!verify || checkWritable(caller, selection, false)) {
        return selection;
      }
    }
  }

  /**
   * <p> Asks for confirmation to overwrite file.
   */
  public static boolean confirmOverwrite(Component caller, String filePath) {
    return checkWritable(caller, filePath, true);
  }

  /**
   * <p> Checks if a file can be written to.
   *
   * @param caller Component requesting the operations (usually a Frame).
   * @param filePath select file path
   * @param warnExistance true to ask for confirmation if file already exists
   * @return true if file can be written, false otherwise
   */
  public static boolean checkWritable(Component caller, String filePath, boolean warnExistance) {
    //  ask for confirmation to overwrite existing file
    File file = new File(filePath);
    // An existing file is accepted without testing write access; the only question is whether to
    // ask the user first.
    if (file.exists()) {
      if (warnExistance) {
        String queryMessage = GuiResources.format("querySaveAsFileExists", new String[] {
                                  filePath
                              });
        // With no visible window, askYesNo returns YES_OPTION without showing anything, so the
        // overwrite counts as confirmed.
        return askYesNo(SwingUtilities.getRoot(caller), queryMessage, true) == JOptionPane.YES_OPTION;
      }
      else {
        return true;
      }
    }

    //  check if file is writeable
    try {
      // An absent file is probed by creating it and deleting it again, so a passing check leaves
      // nothing behind. A missing parent folder or a refused create ends in the IOException below.
      file.createNewFile();
      file.delete();
      return true;
    }
    catch (IOException e) {
      String error = GuiResources.format("errorFileCannotSave", new String[] {
                         filePath
                     });
      showErrorMessage(caller, error, true);
      return false;
    }
  }

  /**
   * <p> Lets user choose a file to open or save.
   * Does not re-use the same file chooser instance such as "open" to avoid conflict
   * with "save as" use of same dialog. File chooser instances for open and saving
   * must be kept separate.
   *
   * @param fileChooser
   * @param caller Component requesting the operations (usually a Frame).
   * @param fileName full or partial file name to be preselected
   * @param open true if opening action, false for saving action
   * @return chosen file name or null if none was chosen.
   */
  public static String chooseFile(JFileChooser fileChooser, Component caller, String fileName,
      boolean open) {
    return chooseFile(fileChooser, caller, fileName, open, true);
  }

  /**
   * <p> Lets user choose a file to open or save.
   * Does not re-use the same file chooser instance such as "open" to avoid conflict
   * with "save as" use of same dialog. File chooser instances for open and saving
   * must be kept separate.
   *
   * @param fileChooser
   * @param caller Component requesting the operations (usually a Frame).
   * @param fileName full or partial file name to be preselected; names starting with "${"
   *        are ignored
   * @param open true if opening action, false for saving action
   * @param verify true to force verification of the file name
   * @return chosen file name or null if none was chosen.
   */
  public static String chooseFile(JFileChooser fileChooser, Component caller, String fileName,
      boolean open, boolean verify) {
    // Names starting with "${" are placeholders, so nothing is preselected for them.
    if ((fileName != null) && fileName.startsWith("${")) {
      fileName = "";
    }

    //  get the file chooser working
    return open ? chooseOpenFile(fileChooser, caller, fileName, verify) :
           chooseSaveFile(fileChooser, caller, fileName, verify);
  }

  /**
   * <p> Checks for file extensions as a way to decide which opener should be used for the file.
   *
   * @param fileName name of file to check
   * @param keyExt resource key of extension to find
   * @return true if file name ends with key extension, false otherwise
   */
  public static boolean hasExtension(String fileName, String keyExt) {
    String ext = GuiResources.getDefaultString(keyExt);
    // The check ignores case, so "report.XML" matches an extension resource of "xml".
    ext = '.' + ext.toLowerCase();
    return fileName.toLowerCase().endsWith(ext);
  }

  /**
   * Returns a file extension, that is, a string located after a period.
   *
   * @param name file name to be analyzed.
   * @return extension except for dot, defaults to empty string; null if name is null or empty.
   */
  public static String getExtension(String name) {
    if (name == null || name.length() <= 0) {
      return null;
    }

    //  check for file extension
    int extensionIndex = name.lastIndexOf('.');
    // A dot at index 0 is not an extension, so ".profile" gives "". "a.b.TXT" gives "txt", and
    // "name." gives "".
    if (extensionIndex > 0) {
      return name.substring(extensionIndex + 1).toLowerCase();
    }
    else {
      return "";
    }
  }

  /**
   * <p> Displays the requested help URL.
   *
   * @param helpUrl
   */
  public static void showHelp(String helpUrl) {
    if (debugMode) {
      System.out.println("help url=" + helpUrl);
    }
    if (helpUrl != null) {
      // open the help page if any
      try {
        Browser.displayURL(helpUrl);
      }
      catch (IOException ex) {
        showErrorMessage(null, wrapMessage(getErrorMessage(ex)));
      }
    }
  }

  /**
   * <p> Returns the URL of the (localized if available) help page.
   *
   * @param page help page, optionally followed by a "#" location
   * @return URL of help page, null if not found
   */
  public static String getHelpUrl(String page) {
    String filename = page;
    String location = "";
    // Everything from the first '#' is a location within the page and is kept apart from the file
    // name.
    int index = page.indexOf('#');
    if (index != -1) {
      filename = page.substring(0, index);
      location = page.substring(index);
    }

    // search for a localized help page
    String helpFolder = GuiResources.getDefaultString("helpFolder");
    String helpExtension = GuiResources.getDefaultString("helpExtension");
    try {
      // contruct a full URL
      String _filename = filename;
      boolean us = true;
      if (!GuiResources.defaultLocale.equals(GuiResources.fallbackLocale)) {
        String language = GuiResources.defaultLocale.getLanguage();
        String country = GuiResources.defaultLocale.getCountry();
        us = false;
        // A non-fallback locale looks for a suffixed page first. Page "intro#setup" with locale
        // de_DE and extension ".html" tries "intro_de_DE.html" and then "intro.html", and appends
        // "#setup" to the URL.
        _filename += "_" + language + "_" + country;
      }
      _filename += helpExtension;

      // localized page first, unlocalized page next
      File file = new File(helpFolder, _filename);
      URL url = null;
      if (file.exists()) {
        url = file.toURL();
      }
      else if (!us) {
        file = new File(helpFolder, filename + helpExtension);
        if (file.exists()) {
          url = file.toURL();
        }
      }

      // nowhere to be found?
      if (url == null) {
        return null;
      }

      // rebuild whole URL now and add index
      return url.toString() + location;
    }
    catch (MalformedURLException ex) {
    }

    return null;
  }

  /**
   * Returns the mouse point in the coordinates of component.
   *
   * @param e mouse event which the source has the mouse point
   * @param thisComponent target component to which the mouse point is converted
   * @return converted location in the target component
   */
  public static Point convertMousePoint(MouseEvent e, Component thisComponent) {
    Point point = e.getPoint();
    Component component = e.getComponent();
    point = SwingUtilities.convertPoint(component, point, thisComponent);
    return point;
  }

  /**
   * Adds a final colon for label user interface elements.
   *
   * @param text label text to format
   * @return text with a colon added at the end
   */
  public static String formatLabelText(String text) {
    if (text == null) {
      return null;
    }

    // The text is trimmed first, so "Name" and "Name: " both become "Name: ", and an empty string
    // becomes ": ".
    String _text = text.trim();
    if (!_text.endsWith(":")) {
      _text += ":";
    }
    _text += " ";

    return _text;
  }

  /**
   * <p> Returns a String of four spaces * indent
   * @param indent multiplying factor for spaces
   * @return indentation string
   */
  public static final String getIndentString(int indent) {
    // Four spaces per level: 3 gives 12 spaces. A negative indent fails on the array size.
    char[] s = new char[indent * 4];
    Arrays.fill(s, ' ');
    return new String(s);
  }

  /**
   * <p> Evaluates whether 2 objects are equal, with null first objects equal only if second is null.
   * @param o1 first object to compare
   * @param o2 second object to compare
   * @return true if objects are equal or both null, false otherwise
   */
  public static boolean equalsNullSafe(Object o1, Object o2) {
    if (o1 == null) {
      return o2 == null;
    }
    return o1.equals(o2);
  }

  /**
   * <p> Changes setting for displaying debug information, which is disabled by default.
   * @param debugVersion true to enable printing out debugging information, false otherwise
   */
  public static void setDebugMode(boolean debugVersion) {
    debugMode = debugVersion;
  }

  /**
   * <p> Determines whether a string can be used in a java declaration to designate a variable class.
   *
   * @param name to be evaluated
   * @return true if string can be used as a java identifier, false otherwise
   */
  public static boolean isJavaIdentifier(String name) {
    if (name == null || name.trim().length() == 0) {
      return false;
    }

    char[] cs = name.trim().toCharArray();

    final int A = 'A';
    final int Z = 'Z';
    final int a = 'a';
    final int z = 'z';
    final int UNDERSCORE = '_';
    final int ZERO = '0';
    final int NINE = '9';

    char c1 = cs[0];
    // Only ASCII letters and underscore may start the name, and only those and ASCII digits may
    // follow. '$' and non-ASCII letters are rejected.
    if (!((A <= c1) && (c1 <= Z) || (a <= c1) && (c1 <= z) || c1 == UNDERSCORE)) {
      return false;
    }

    //  check other characters
    int length = cs.length;
    for (int n = 1; n < length; ++n) {
      char ch = cs[n];
      if (!((A <= ch) && (ch <= Z) || (a <= ch) && (ch <= z) || ch == UNDERSCORE || (ZERO <= ch) && (ch <= NINE))) {
        return false;
      }
    }

    //  lastly, the string should not be a reserved word
    String reservedWords = GuiResources.getDefaultString("javaReservedWords");
    StringTokenizer st = new StringTokenizer(reservedWords);
    while (st.hasMoreTokens()) {
      if (st.nextToken().equals(name)) {
        return false;
      }
    }

    return true;
  }

  /**
   * <p> Determines whether a string can be used in a java declaration to designate an variable class.
   *
   * @param name to be evaluated
   * @return true if string can be used as a java identifier, false otherwise
   */
  public static boolean isQualifiedName(String name) {
    if (name == null) {
      return false;
    }

    //  split input name into individual names between dots
    StringTokenizer st = new StringTokenizer(name, ".");
    while (st.hasMoreTokens()) {
      if (!isJavaIdentifier(st.nextToken())) {
        return false;
      }
    }

    //  all components properly tested
    return true;
  }

  /**
   * <p> Compares a version number with that of the JVM. Version numbers should be of the same format, like:
   * 1.1.1.1
   * 1.4.2
   * 1.4.2_04
   *
   * @param version JVM version, such as "1.4.2"
   * @return true if the version number passed is older than JVM, false otherwise
   */
  public static boolean isOlderThanJvm(String version) {
    String jvm = System.getProperty("java.version");
    // The comparison is by characters, ignoring case, not by numeric parts; "1.4.2" comes before
    // "1.4.2_04" and so counts as older.
    int result = version.compareToIgnoreCase(jvm);
    return result < 0;
  }

  /**
   * <p> Finds duplicate keys in the Gui.properties resource file, prints them
   * and rewrites the file without the duplicates.
   *
   * @param args
   */
  public static void deduplicateProperties(String[] args) throws IOException {
    String text = readTextFile("Gui.properties");
    StringBuffer sb = new StringBuffer();
    Set set = new HashSet();
    BufferedReader sr = new BufferedReader(new StringReader(text));
    int index;
    while (true) {
      String line = sr.readLine();
      if (line == null) {
        break;
      }

      index = line.indexOf('=');
      if (index != -1) {
        // The key is everything before the first '=', untrimmed. The first occurrence is kept, and
        // later ones are printed and dropped.
        String key = line.substring(0, index);
        if (set.contains(key)) {
          System.out.println(key);
          continue;
        }
        set.add(key);
      }
      // Lines without '=', such as comments and blank lines, are always kept. Output lines end in
      // CRLF.
      sb.append(line).append("\r\n");
    }
    sr.close();
    writeTextFile("Gui.properties", sb.toString());
  }

}

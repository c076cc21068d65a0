package com.selverix.transform.debug;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

import com.selverix.transform.kernel.FunctionRegistry;

/**
 * Represents a transformation template parsed from XML.
 */
public class Template implements Serializable {

  // Namespace URI for the current MAPI
  public static final String MAGICGATE_URI = "http://www.pelrivan.com/magicgate";

  // Namespace URI for the transform
  public static final String TRANSFORM_URI = "http://www.selverix.com/transform";

  // Prefix for document elements
  public static final String PREFIX = "mg";

  // Namespace for document elements
  public static final Namespace MAGICGATE_NAMESPACE = Namespace.getNamespace(PREFIX, MAGICGATE_URI);

  // Namespace for document elements
  public static final Namespace TRANSFORM_NAMESPACE = Namespace.getNamespace(Template.PREFIX, Template.TRANSFORM_URI);

  // The current namespace used in the configuration (they can be either magicgate or transform)
  public static Namespace activeNamespace = null; 

  protected Mapping  mapping = null;

  // name of the file when reading from file
  private String     fileName = null;

  // source where to get configuration information
  private Source source = null;

  // Parsed configuration element
  private Configure configuration = null;

  // Processing context for the transformation at run-time
  private FunctionRegistry context = null;

  /**
   * Default constructor.
   */
  public Template() {
    initialize();
  }

  /**
   * File name based constructor
   *
   * @param name file name
   */
  public Template(String name) {
    initialize();
    // The file is read only when parseFile is called.
    this.fileName = name;
  }

  /**
   * Source object constructor.
   *
   * @param source
   */
  public Template(Source source) {
    initialize();
    this.source = source;
  }
  
  /**
   * Allocates in memory structures needed for template creation
   */
  protected void initialize() {
    // The configuration must be created before the mapping, because the Mapping constructor reads
    // the variables map from getConfiguration().
    this.context = new FunctionRegistry();
    this.configuration = new Configure(this);
    this.mapping = new Mapping(this);
  }

  /**
   * Create the document tree structure in memory.
   *
   * @throws Exception on parsing error.
   */
  public void parseFile()
                          throws Exception
  {
    // Non-validating builder. The file named in the constructor is parsed, and its root is handed
    // to parseTemplate.
    SAXBuilder builder = new SAXBuilder(false);
    // external entities are not resolved
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    FileInputStream in = new FileInputStream(fileName);
    Document doc;
    try {
      doc = builder.build(in);
    } finally {
      in.close();
    }
    Element root = doc.getRootElement();

    parseTemplate(root);
  }
  
  /**
   * Create the document tree structure in memory from input source (stream).
   *
   * @throws Exception on parsing error.
   */

  public void parseSource()
                          throws Exception
  {
    SAXBuilder builder = new SAXBuilder(false);
    // external entities are not resolved
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    Document doc = null;

    if( source instanceof StreamSource ) {
      StreamSource ss = (StreamSource)source;

      // A reader takes precedence over an input stream. Only when neither is set is the system id
      // used, and it is also recorded as the configuration name.
      if( ss.getReader() != null )
        doc = builder.build( ss.getReader() );
      else if( ss.getInputStream() != null )
        doc = builder.build( ss.getInputStream() );
      else {
        configuration.configName = source.getSystemId();
        doc = builder.build( source.getSystemId() );
      }
    }

    Element root = doc.getRootElement();

    parseTemplate(root);
  }
  
  /**
   * Logs the given element and all its descendants.
   *
   * @param root an <code>Element</code> value
   * @exception Exception if an error occurs
   */
  protected void walkElements(Element root)
    throws Exception
  {
    // Depth-first, pre-order walk: each element is logged before its children.
    logTemplate(root.toString());
    List ch = root.getChildren();
    if (ch == null || ch.size() == 0)
      return;
    
    Iterator it = ch.iterator();
    
    Element el = null;
    
    while (it.hasNext()) {
      el = (Element) it.next();
      
      walkElements(el);
    }

  }
  
  /**
   * Parses the Template root element with its configuration and map.
   *
   * @param el an <code>Element</code> value
   * @exception Exception if an error occurs
   */
  public void parseTemplate(Element el)
    throws Exception
  {
    // The root must use the magicgate or the transform namespace URI. The one that matches becomes
    // the static active namespace, which every Template shares and all later child lookups use, so
    // parsing another template switches it for all of them.
    Namespace currentNS = el.getNamespace();
    if( !Template.MAGICGATE_NAMESPACE.equals(currentNS) && !Template.TRANSFORM_NAMESPACE.equals(currentNS) ){
      throw new TransformException("ERROR", "200-0010");
    }
    activeNamespace = currentNS;

    // The root name is matched case-insensitively, while the Configuration, Map, Source and Target
    // children are looked up by exact name.
    if (!"Template".equalsIgnoreCase(el.getName())) {
      throw new TransformException("ERROR",
                                   "200-0011",
                                   new String[]{"Template"});
    }

    //加载configuration标签
    Element configEl = el.getChild("Configuration", getActiveNamespace());
    // A missing Configuration leaves the instance created in initialize as it is. A missing Map is
    // an error.
    if (configEl != null) {
      configuration.load(configEl);
    }

    //加载Map标签
    Element mapEl = el.getChild("Map", getActiveNamespace());
    if (mapEl == null) {
      throw new TransformException("ERROR",
                                   "200-0011",
                                   new String[]{"Map"});
    }

    //加载Mapping
    mapping.parseMapping(mapEl);
  }

  /**
   * Returns the list of output formats described in Template.
   *
   * @return a <code>List</code> value
   * @exception Exception if an error occurs
   */
  public List getFormats() throws Exception {
    return mapping.collectFormats();
  }

  public Mapping getMapping() {
    return this.mapping;
  }

  /**
   * Getter method for the configuration.
   *
   * @return a <code>Configure</code> value
   */
  public Configure getConfiguration() {
    return this.configuration;
  }

  /**
   * Getter method for the active namespace.
   *
   * @return the magicgate or the transform namespace
   */
  public static Namespace getActiveNamespace() {
    return activeNamespace;
  }

  /**
   * Getter method for processing context
   *
   * @return a processing context for current template
   */
  public FunctionRegistry getContext() {
    return context;
  }

  /**
   * Persist template
   *
   * @param out 序列化输出流ObjectOutputStream
   * @throws IOException IOException
   */
  private void writeState(ObjectOutputStream out) throws IOException {
    // readState must read the same two objects in this order.
    out.writeObject(configuration);
    out.writeObject(mapping);
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    writeState(out);
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    readState(in);
  }

  /**
   * Load template
   *
   * @param in  序列化类-读ObjectInputStream
   * @throws IOException 读IO异常
   * @throws ClassNotFoundException 读类未找到异常
   */
  private void readState(ObjectInputStream in) throws IOException,
                                                      ClassNotFoundException {
    configuration = (Configure) in.readObject();
    mapping = (Mapping) in.readObject();
  }

  /**
   * Creates a string representation of current template instance
   *
   * @return a <code>String</code> value
   * @exception Exception if an error occurs
   */
  public String describe() throws Exception {
    StringBuffer sb = new StringBuffer();
    sb.append("Template ...\n");
    sb.append(mapping.describe());

    return sb.toString();
  }


  public String describeConfiguration()
                                         throws Exception
  {
    return configuration.dumpState();
  }

  /**
   * Temporary logging method
   * @param str message
   */
  public static void logTemplate(Object str) {
      // Writes to standard output.
      System.out.println("From Template: " + str);
  }

  /**
   * Parses the template file given as first argument.
   *
   * @param args a <code>String[]</code> value
   */
  public static void main(String args[]) {
    // Expects the template path as the first argument. Parse errors are only printed.
    String filename = args[0];

    try  {
      logTemplate("we got root ... ");
      Template template = new Template(filename);
      template.parseFile();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Getter method for the transform namespace.
   *
   * @return a <code>Namespace</code> value
   */
  public static Namespace getTransformNamespace()
  {
    return Template.TRANSFORM_NAMESPACE;
  }

  public static boolean checkNamespace(Namespace ns)
    throws TransformException
  {

    // Returns true or throws; it never returns false.
    if( !Template.MAGICGATE_NAMESPACE.equals(ns) && !Template.TRANSFORM_NAMESPACE.equals(ns) ){
      throw new TransformException("ERROR", "200-0010");
    }
    return true;
  }

  public static void setActiveNamespace(Namespace ns)
         {
    // Changes the namespace used by every Template and mapping lookup, not just one instance.
    activeNamespace = ns;
  }
}

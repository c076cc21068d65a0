/*
 * Loads an XML transformation template, either from a file path through go() or from a Source
 * through run(), and parses it with JDOM with external entities turned off. The root element goes
 * to parse(), which checks that root, records its namespace in a static field shared by every
 * instance, and then hands the Configuration and Map children to the Configure and Mapping objects
 * created in init(). Those two objects carry a back reference to this template, and they are the
 * only state written when the template is serialized.
 */
package com.selverix.transform.template;

import com.selverix.framework.util.xml.IXmlConstants;
import com.selverix.transform.kernel.TransformRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.stream.StreamSource;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

public class Template implements IXmlConstants, java.io.Serializable {
  /**
   * Shared by every instance and null until parse() or setTemplateNamespace() sets it, so the last
   * template parsed decides the namespace that every instance then uses.
   */
  public static Namespace templateNS= null;

  /* Here is the map */
  protected Mapping map =null;

  /* Template this file name.*/
  private String fileName = null;

  /* Use source instead of fileName. */
  private javax.xml.transform.Source source = null;

   /* Configuration information. */
 private Configure config = null;

 /* Running environment. */
 private TransformRegistry runningEnv= null;

 private String applicationHome;

  public Template(javax.xml.transform.Source source) {
   this(source, null);
  }

  public Template(javax.xml.transform.Source source, String applicationHome) {
      init();
      this.source =  source;
      if (applicationHome != null) {
          // Both slash kinds become the platform separator: "app/home" turns into "app\home" on
          // Windows, and "app\home" turns into "app/home" on Unix.
          this.applicationHome = applicationHome.replace('\\',
              File.separatorChar).replace('/', File.separatorChar);
      } else {
          this.applicationHome = null;
      }
  }
  /**
   * Only go() reads fileName, so a template built here must be loaded with go(); run() would find
   * source null and parse nothing.
   */
  public Template(String fileName) {
      init();
      // Read only when go() is called.
      this.fileName = fileName;
  }
  /**
   * Runs before fileName or source is assigned, so Configure and Mapping receive a template whose
   * input is not yet set.
   */
  private void init(){
      runningEnv = new TransformRegistry();
      config = new Configure(this);
      map =   new Mapping(this);
  }

  /** Parse a XML document. */
  public void go() throws Exception {
    SAXBuilder builder = new SAXBuilder( false );
    // Do not resolve external entities.
    builder.setFeature( "http://xml.org/sax/features/external-general-entities", false );
    builder.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
    Document doc = null;

    // Try-with-resources closes the file even when building or parse() throws.
    try ( FileInputStream is = new FileInputStream(fileName) ){
      doc = builder.build( is );
      // Get the root element.
      Element root = doc.getRootElement();

       parse( root );
    }
  }

  public void run() throws Exception {
    SAXBuilder builder = new SAXBuilder( false );
    // Do not resolve external entities.
    builder.setFeature( "http://xml.org/sax/features/external-general-entities", false );
    builder.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
    Document doc = null;
    // Any Source that is not a StreamSource is skipped, so no document is built and nothing is
    // parsed.
    if( source instanceof StreamSource ) {
      final StreamSource  ss = (StreamSource) source;

      config.template_systemId_ = source.getSystemId();

      // 优先选取Reader
      Reader reader  = ss.getReader();
      // A Reader is tried first, then an InputStream, then the system id as a URI. Whichever
      // stream is opened is closed here even though the caller supplied it, and errors on close
      // are ignored.
      if( reader != null  ) {
         try{
            doc= builder.build( reader );
         }finally{
            try{reader.close(); } catch( IOException e ) { }
         }

      } else{
         InputStream is =ss.getInputStream();
         if(is != null ) {
            try{
               doc=  builder.build( is );
            }finally{
               try{is.close(); } catch( IOException e ) { }
            }
         }else {
            doc = builder.build( source.getSystemId() );
         }
      }
      // Get the root element.
      Element root = doc.getRootElement();

       parse( root );
    }
  }

  /**
   * Prints each element depth-first, parent before children.
   */
  protected void dumpTree(Element root) throws Exception {
    print(  root.toString());
    List children = root.getChildren();
    if(  children == null || children.size()==0) {
      return;
    }

    Iterator it = children.iterator();
     while( it.hasNext() ) {
      Element el = (Element) it.next();
      dumpTree(el);
    }
    return;
  }
  public void parse(Element el) throws Exception {
    // Check current Template Namespace.
    Namespace currentNS = el.getNamespace();
    // The namespace is checked before the element name, so a wrongly named root in a foreign
    // namespace reports 200-0010.
    if( !( IXmlConstants.xmlgTemplateNS.equals(currentNS ) || IXmlConstants.selverixTemplateNS.equals(currentNS ) ) ){
      throw new TemplateException("ERROR", "200-0010");
    }
    // This must be set before the getChild lookups below, because they read it back through
    // getTemplateNS().
    Template.templateNS = currentNS;

   // The root name is matched case-insensitively, but the child names below must match case
   // exactly.
   if( !"Template".equalsIgnoreCase(  el.getName() ) ) {
       throw new TemplateException("ERROR", "200-0011", new String[]{"Template"});
   }

   Element configEl = el.getChild("Configuration", Template.getTemplateNS() );
    if( configEl != null )
      config.parseConfig( configEl );

    // Configuration may be absent, but a missing Map fails with 200-0011.
    Element mapEl = el.getChild("Map", Template.getTemplateNS() );
    if( mapEl != null ) {
      map.parse( mapEl );
    } else{
       throw new TemplateException("ERROR", "200-0011", new String[]{"Map"});
    }
  } // parse

  public List getTargetFormats() throws Exception {
      return map.getTargetFormats();
  }
 /** Getters and setters */

  public Mapping getMapping() {
    return map;
  }

  public Configure getConfigure(){
    return config;
  }

  /**
   * 获取 Template名称空间的方法。
   */
  public static Namespace getTemplateNS() {
      return templateNS;
  }


  public TransformRegistry getRunningEnv() {
      return runningEnv;
  }

  public String getApplicationHome() {
      return applicationHome;
  }

  /**
   * Only config and map are stored, so fileName, source, runningEnv and applicationHome come back
   * null. readObject must read the two objects in the same order they were written.
   */
  private void writeObject(java.io.ObjectOutputStream out) throws IOException{
    out.writeObject(config);
    out.writeObject(map);
  }
  private void readObject(java.io.ObjectInputStream in)
       throws IOException, ClassNotFoundException {
    config = (Configure) in.readObject();
    map = (Mapping)in.readObject();
  }

  /* Dump content info. */
   public String dump() throws Exception {
      StringBuffer sb = new StringBuffer();
      sb.append("Template ...\n");
      sb.append( map.dump() );
      return sb.toString();
  }

  public String dumpConfig() throws Exception {
      return config.dump();
  }

  /* Print a message to standard output. */
  public static void print(Object str) {
    System.out.println( "From Template: " + str);
  }


   /**
    * Returns the selverix namespace whatever templateNS currently holds.
    */
   public static Namespace getCurrentNamespace() {
      return IXmlConstants.selverixTemplateNS;
  }
  /**
   * Never returns false; a namespace that is not accepted raises 200-0010 instead.
   */
  public static boolean isValidNamespace(Namespace ns) throws TemplateException {
      if( !(IXmlConstants.xmlgTemplateNS.equals( ns ) || IXmlConstants.selverixTemplateNS.equals( ns ) )) {
              throw new TemplateException("ERROR", "200-0010");
      }
      return true;
  }

  public static void setTemplateNamespace(Namespace ns){
      Template.templateNS = ns;
  }
} // class Template

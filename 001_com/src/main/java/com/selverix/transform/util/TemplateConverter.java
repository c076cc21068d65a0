/*
 * Upgrades template XML files whose version is in OLD_VERSION to version 5.1 by rewriting their
 * JDBC source mapping. convertDirectory walks an input directory tree and hands each .mgp or .mgt
 * file to a fresh converter. convert parses the file with JDOM and validates its namespace and
 * version. It then resolves the connection id and DBConnector settings and collects the table and
 * query, appends a DBStructure element to the first Source, and rewrites Target select attributes.
 * The caller writes the document out, then modifyTemplateAttr swaps the namespace URI in the
 * written text. templateNS is set during validation and must be in place before any
 * namespace-qualified lookup runs.
 */
package com.selverix.transform.util;

import com.selverix.transform.template.Configure;
import com.selverix.transform.template.DBConnector;
import com.selverix.transform.template.Template;
import com.selverix.transform.template.TemplateException;
import com.selverix.transform.template.Variable;
import com.selverix.transform.util.database.DBStructure;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.oro.text.perl.Perl5Util;
import org.apache.oro.text.regex.Perl5Compiler;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Convert a 5.0.x template to 5.1
 * <p>
 * Converts old style JDBC table mappings (ie. table=xyz)
 * to new format
 *
 *      &lt;Source ...&gt;
 *         &lt;xPath .... /&gt;
 *         &lt;DBStructure ... /&gt;
 *         &lt;xPath ... /&gt;
 *      &lt;/Source&gt;
 */
public class TemplateConverter
{

    /**
     * One static outputter serves every converter and writes each converted document with default
     * formatting.
     */
    public static XMLOutputter jdomOutput = new XMLOutputter();

    /**
     * Copied from the root element in isValidTemplate and returned by getTemplateNS for every
     * Configuration, Map, Source, Target and attribute lookup in the template.
     */
    public Namespace templateNS = null;

    /**
     * Filled by getRootElement during convert and serialized by convertDirectory only when convert
     * returns true.
     */
    private Document doc = null;
/**
 * Root element of template
 */
    private Element root = null;
    /**
     * Both URIs share the prefix below, and a root in either one passes the namespace check, so
     * the version decides whether a file is convertible.
     */
    public static final String TEMPLATE_NAMESPACE_URI      = "http://www.old-templates.example/ns";
    public static final String SELVERIX_TEMPLATE_NAMESPACE_URI = "http://www.new-templates.example/ns";
    public static final String TEMPLATE_NAMESPACE_PREFIX = "mg";
    public static final String TEMPLATE_ATTRIBUTE_VERSION = "version";
/**
 * Version of new template
 */
    public static final String NEW_VERSION = "5.1";

/**
 * Version number(s) of old templates (version which can be converted into 5.1)
 */
    public static final String[] OLD_VERSION = {"5.0", "5.0.1", "5.0.2", "5.0.3", "5.0.4"};
    public static final Namespace xmlgTemplateNS = Namespace.getNamespace(TEMPLATE_NAMESPACE_PREFIX, TEMPLATE_NAMESPACE_URI);
    public static final Namespace selverixTemplateNS = Namespace.getNamespace(TEMPLATE_NAMESPACE_PREFIX, SELVERIX_TEMPLATE_NAMESPACE_URI);

  /**
   * Exactly two arguments are required, the input directory and the output directory; any other
   * count only prints usage, and exceptions are printed rather than rethrown.
   */
  public static void main(String[] args)
  {
      try
      {
          if(args.length == 2)
          {
              String oldDir = args[0];
              String newDir = args[1];

              File oldDirectory = new File(oldDir);
              convertDirectory(oldDirectory,newDir);
          }
          else
          {
              System.out.println("Usage: convert.bat <directory with 5.0 templates(.mgp)> <directory to store new 5.1 templates(.mgp)>");
          }
      }
      catch (Exception ex)
      {
          ex.printStackTrace();
      }
  }

  /**
	 * @return Returns the doc.
	 */
  public Document getDoc()
  {
	  // Null until getRootElement has parsed a file.
	  return doc;
  }

  /**
   * Converts templates in a directory
   */
  public static void convertDirectory(File oldDirectory,String newDir) throws Exception
  {
    // The output directory is created before the canonical comparison, so the same directory given
    // by two different paths is still rejected.
    File newDirectory = new File(newDir);
    if(!newDirectory.exists())
		{
		  newDirectory.mkdirs();
		}
		if(newDirectory.getCanonicalFile().equals(oldDirectory.getCanonicalFile()))
		{
			print("Can't use the input directory as the output directory");
			return;
		}
    // listFiles gives null for a path that is not a readable directory, in which case reading
    // length throws and the exception reaches main.
    File[] files = oldDirectory.listFiles();
    int size = files.length;
    for(int i = 0; i < size; i++)
    {
      if(files[i].isFile())
      {
        String name = files[i].getName();
        // A name shorter than three characters cannot hold the suffix and would make the substring
        // index negative.
        if(name.length() < 3)
        {
          continue;
        }
        // The check is case-insensitive and does not look for a dot, so "order.mgt", "A.MGP" and a
        // file named "xmgp" all qualify.
        String suffix = name.substring(name.length() - 3);
        if(suffix.toUpperCase().equals("MGP") || suffix.toUpperCase().equals("MGT"))
        {
          System.out.println("========== old template is: " + name + " ==========");
          // A new converter for each file keeps doc, root and templateNS from carrying over
          // between templates.
          TemplateConverter convertor = new TemplateConverter();
          if(convertor.convert(files[i]))
          {
        	if(convertor.getDoc() != null)
        	{
				Document doc = convertor.getDoc();
				// The output always uses the mgp suffix: "order.mgt" keeps "order." and becomes
				// "order.mgp" in the mirrored output directory.
				String newTemplate = newDir + File.separator + name.substring(0, name.length()-3) + "mgp";
				System.out.println("========== new template is: " + newTemplate + " ==========");
				File newTemplateFile = new File(newTemplate);
				FileOutputStream fos = new FileOutputStream(newTemplateFile);
				// The document is serialized first; the namespace change is then made on the
				// written text, not on the JDOM tree.
				jdomOutput.output(doc,fos);
				fos.flush();
                fos.close();
                convertor.modifyTemplateAttr(newTemplateFile);
			}
        	else
        	{
        		print("Empty document");
        	}
          }
          else
          {
            print("Template " + name + " was not converted.");
          }
        }
      }
      else if(files[i].isDirectory())
      {
        // Each subdirectory is mirrored under newDir, and the recursive call creates it before
        // converting its files.
        convertDirectory(files[i], newDir+File.separator+files[i].getName());
      }
    }
  }
  /**
   * Convert template
   */
  public boolean convert(File templateFile)
  {
      try
      {
          // Parsing also stores doc, and the root element is kept in the root field.
          Element el = root = getRootElement(templateFile);
          // Validation must come first because it sets templateNS, which every later
          // namespace-qualified call depends on.
          if(!isValidTemplate(el))
          {
            throw new TemplateException("ERROR", "200-0010");
          }
          el.setAttribute(TEMPLATE_ATTRIBUTE_VERSION, NEW_VERSION, getTemplateNS());
          // The namespace is pushed into Template's static state, so it is shared by all
          // converters and set afresh for each file.
          Template.setTemplateNamespace(getTemplateNS());

          CommonUtil.zGetAttributeValue(el, TEMPLATE_ATTRIBUTE_VERSION, getTemplateNS());
          // The root element name is compared ignoring case.
          if(!"Template".equalsIgnoreCase(el.getName()))
          {
            throw new TemplateException("ERROR", "200-0011", new String[] { "Template" });
          }
          // If Configuration is absent, configEl is null and parseConfigDBConnector fails on it;
          // the exception is caught below and the method returns false.
          Element configEl = el.getChild("Configuration", getTemplateNS());
          Element mapEl = el.getChild("Map", getTemplateNS());
          if(mapEl == null)
          {
            throw new TemplateException("ERROR", "200-0011", new String[] { "Map" });
          }
          // Only the first Source receives the DBStructure element, although
          // getSourceTableProperties reads every Source.
          Element mapSourceEl = mapEl.getChild("Source", getTemplateNS());
          // Get the specified conn id in Map
          // Get the DB connection info from Configuration
          DBConnector dbc = parseConfigDBConnector(configEl,getConnID(mapEl));
          // Collect the table properties of the source
          Map DBPropMap = getSourceTableProperties(mapEl, dbc);

          // Add the DBStructure to the source in new template
          String tableName = (String)DBPropMap.get("table");
          // The table name is the last TABLE attribute found across the Sources; without one,
          // nothing is added and false tells convertDirectory to skip writing.
          if(tableName != null)
          {
            Element dbSourceRoot = DBStructure.getDBStructure(DBPropMap,false);
            mapSourceEl.addContent(dbSourceRoot);
            // Every leaf below each Target has its select attribute rewritten, with the literal
            // text "JDBC" replaced by the table name.
            modifyTargetMapping(mapEl, "JDBC", tableName);
          }
          else
          {
              print("Table attribute not found in Source");
              return false;
          }
          return true;
      }
      catch (Exception e)
      {
          // Any failure, including TemplateException, is printed and reported as false, which
          // convertDirectory reports as "not converted".
          e.printStackTrace();
          return false;
      }
  }

  /**
   * Scans the Attribute children of the first Source and returns the first non-null value, without
   * checking the name attribute. If the first Attribute carries value "ORDERS", that value is
   * returned as the connection id.
   */
  private String getConnID(Element mapEl)
  {
    Element sourceEle = mapEl.getChild("Source", getTemplateNS());
    List srcList = sourceEle.getChildren("Attribute", getTemplateNS());
    String connid = null;
    for(Iterator it = srcList.iterator(); it.hasNext();)
    {
        Element attrEle = (Element) it.next();
        connid = CommonUtil.zGetAttributeValue(attrEle, "value", getTemplateNS());
        if(connid != null)
        {
          break;
        }
        else
        {
            // Reached only when connid is null, so this always prints "connid: null".
            print("connid: " + connid);
        }
    }
    // Null when the Source has no Attribute children or none yields a value;
    // parseConfigDBConnector then matches no Properties element.
    return connid;
}

  /**
   * Parses configuration element and returns DBConnector
   */
  public DBConnector parseConfigDBConnector(Element el, String connid)
                                            throws Exception
  {
      // Maps each attribute name to a Variable wrapping its value; if several Properties elements
      // match, their attributes merge and later values overwrite earlier ones with the same name.
      Map values = new HashMap();
      List properties = el.getChildren("Properties", getTemplateNS());
      if(properties != null)
      {
          for(Iterator it = properties.iterator(); it.hasNext();)
          {
              Element property = (Element)it.next();
              String name = CommonUtil.zGetAttributeValue(property, "name", getTemplateNS());
              // A Properties element is used only when its name is DBConnector, that name is in
              // Configure.PROPERTIES_NAME_LIST, and its id equals connid.
              if(!name.equals("DBConnector"))
                  continue;
              int item_alias = Configure.PROPERTIES_NAME_LIST.indexOf(name);
              if(item_alias == -1)
                  continue;
              String id = CommonUtil.zGetAttributeValue(property, "id", getTemplateNS());
              if(!id.equals(connid))
                  continue;
              List attrs = property.getChildren("Attribute", getTemplateNS());
              if(attrs != null)
              {
                  for(Iterator attrIt = attrs.iterator(); attrIt.hasNext();)
                  {
                      Element attr = (Element)attrIt.next();
                      String attrName = CommonUtil.zGetAttributeValue(attr, "name", getTemplateNS());
                      String attrValue = CommonUtil.zGetAttributeValue(attr, "value", getTemplateNS());
                      values.put(attrName,new Variable(attrValue, null));
                  }
              }
          }
      }
      // A DBConnector is returned even when no Properties element matched and the map is empty.
      return new DBConnector(values);
}


  /**
   * Replaces the match string with the replace string in the first line of the
   * input file where it occurs.
   * @return true if the rewritten file could be renamed to the original name
   * @throws IOException
   */
  public static boolean matchReplace(File file, String match, String replace) throws IOException
  {
      String line;
      // Only the first line that contains match is changed, and only its first occurrence. Later
      // lines are copied unchanged.
      // The template is written in UTF-8, so it is read and rewritten in UTF-8.
      BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

      // The rewrite goes to a new uniquely named file beside the input file.
      File tempFile = File.createTempFile("temp", ".txt", file.getParentFile());
      BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile), "UTF-8"));
      // i counts lines written. A separator is written before every line except the first, so the
      // line count is preserved. readLine strips terminators and newLine writes the platform
      // separator, so a trailing newline at the end of the input is not reproduced.
      int i = 0;
      while ((line = br.readLine ()) != null)
      {
          String tmp = line;
          // With quotemeta set, match is taken literally, and a substitution without the g flag
          // changes only its first occurrence in the line.
          line = replaceString(line,match, replace, true);
          if (i > 0)
          {
              bw.newLine();
          }
          bw.write(line);
          i++;
          // Stops at the first line the substitution changed; if replace equals match, no line
          // changes and this loop copies the whole file.
          if(!tmp.equals(line))
          {
              break;
          }
      }
      // Copies the remaining lines unchanged from the same reader, continuing where the first loop
      // stopped.
      while ((line = br.readLine ()) != null)
      {
          if (i > 0)
          {
              bw.newLine();
          }
          bw.write(line);
          i++;
      }
      br.close();
      bw.flush();
      bw.close();
      String filename = file.getPath();
      // The original is deleted first so the temporary file can take its path; the rename result
      // becomes the method's result.
      file.delete();
      return tempFile.renameTo(new File(filename));
  }

  /**
   * Rewrites the first occurrence of the old namespace URI text in the written file, normally in
   * the root element's namespace declaration. A later occurrence is left as it is, and a failure
   * is printed while the written file stays in place.
   */
  private void modifyTemplateAttr(File inputFile)
  {
      try
      {
          String match = "www.old-templates.example/ns";
          String replace = "www.new-templates.example/ns";
          matchReplace(inputFile, match, replace);
      }
      catch (Exception e)
      {
          e.printStackTrace();
          print("Failed to modify the template header");
      }
  }

  private boolean isValidTemplate(Element el)
  {
    boolean isValid = true;
    try
    {
        // The root namespace is stored even when validation then fails, and the version is read in
        // that namespace.
        this.templateNS = el.getNamespace();
        String templateVer = CommonUtil.zGetAttributeValue(el, TEMPLATE_ATTRIBUTE_VERSION, getTemplateNS());

        // Namespaces are compared with equals, and either the old or the new namespace is accepted
        // here.
        if( !(xmlgTemplateNS.equals(templateNS) || selverixTemplateNS.equals(templateNS)) )
        {
            throw new TemplateException("ERROR", "Template has wrong namespace", new String[] { "namespace" });
        }

        boolean isOld = false;
        // Versions must match an OLD_VERSION entry exactly: "5.0.4" passes, while "5.0.5" and
        // "5.1" fail. A version that comes back null makes equals throw, and that is also caught
        // as invalid.
        for(int i = 0; i < OLD_VERSION.length; i++)
        {
            if(templateVer.equals(OLD_VERSION[i]))
            {
                isOld = true;
                break;
            }
        }
        if(!isOld)
        {
        	throw new TemplateException("ERROR", "Input template has wrong version number", new String[] {"version"});
        }
    }
    catch (Exception e)
    {
      // Any exception, including the two thrown above, marks the template invalid, and convert
      // then throws error 200-0010.
      isValid = false;
      e.printStackTrace();
    }
    return isValid;
  }

  public Namespace getTemplateNS()
  {
    return this.templateNS;
  }

  public Element getRootElement(File templateFile) throws Exception
  {
    // Uses a non-validating builder; the stream is closed in finally even when parsing throws, and
    // the exception then propagates to convert.
    SAXBuilder builder = new SAXBuilder(false);
    FileInputStream in = new FileInputStream(templateFile);
    try
    {
      doc = builder.build(in);
    }
    finally
    {
      in.close();
    }
    return doc.getRootElement();
  }
  /**
   * Replace old source format with new format in Targets
   */
  private void modifyTargetMapping(Element el, String jdbc, String tableName)
      throws TemplateException
  {
      List tList = el.getChildren("Target", getTemplateNS());
      // A Map without Target children fails with 200-0011, which makes convert return false.
      if(tList == null || tList.size() == 0)
      {
          throw new TemplateException("ERROR", "200-0011", new String[] { "Target" });
      }
      for(Iterator it = tList.iterator(); it.hasNext();)
      {
          Element t = (Element)it.next();
          replace(t, jdbc,tableName);
      }
  }

  /**
   * Replaces the jdbc string with the table name in the select attributes
   * of the leaf elements below the given element.
   */
  private void replace(Element t,String jdbc,String tableName)
  {
      //if the leaf node, then do the replacement
      List tChildren = t.getChildren();
      // Only leaves, meaning elements without element children, have select rewritten. With table
      // ORDERS, select "JDBC/row/id" becomes "ORDERS/row/id" (case-sensitive, first occurrence
      // only), and the attribute is written back in the template namespace.
      if(tChildren.size() == 0)
      {
          String select = CommonUtil.zGetAttributeValue(t, "select", getTemplateNS());
          if(select != null)
          {
              String newSelect = replaceString(select,jdbc,tableName, true);
              t.setAttribute("select", newSelect, getTemplateNS());
          }
      }
      // For a leaf this list is empty, so recursion stops; for other elements every child is
      // visited.
      for(Iterator it = tChildren.iterator(); it.hasNext();)
      {
          Element child = (Element)it.next();
          replace(child, jdbc, tableName);
      }
  }
  /**
   * Get the table properties which will be used to infer the schema
   */
  private Map getSourceTableProperties(Element el, DBConnector dbc)
                                     throws Exception
  {
      String tableName = null;
      String query     = null;
      // Every Source must have a non-empty format equal to JDBC ignoring case, otherwise a
      // TemplateException ends the conversion.
      List sourceElements = el.getChildren("Source", getTemplateNS());
      if(sourceElements == null || sourceElements.size() == 0)
      {
          throw new TemplateException("ERROR", "200-0011", new String[] { "Source" });
      }

      for(Iterator iterator = sourceElements.iterator(); iterator.hasNext();)
      {
          Element sourceElement = (Element)iterator.next();
          String format = CommonUtil.zGetAttributeValue(sourceElement, "format", getTemplateNS());
          if(format == null || format.length() == 0)
          {
              throw new TemplateException("ERROR","200-0003", new String[] { "format" });
          }
          if(!format.toUpperCase().equals("JDBC"))
          {
			  throw new TemplateException("ERROR", "Input source format is not JDBC", new String[] { "format" });
          }
          {
              List attrList = sourceElement.getChildren("Attribute", getTemplateNS());
              Iterator it = attrList.iterator();
              while(it.hasNext())
              {
                  Element attrElement = (Element)it.next();
                  String attrName = CommonUtil.zGetAttributeValue(attrElement, "name", getTemplateNS());
                  // Attribute names match ignoring case, so "table" and "Table" both count; with
                  // several Sources, later TABLE and QUERY values overwrite earlier ones.
                  if(attrName.toUpperCase().equals("TABLE"))
                  {
                      String attrValue = CommonUtil.zGetAttributeValue(attrElement, "value", getTemplateNS());
                      tableName = attrValue;
                  }
                  else if(attrName.toUpperCase().equals("QUERY"))
                  {
                      String attrValue = CommonUtil.zGetAttributeValue(attrElement, "value", getTemplateNS());
                      query = attrValue;
                  }
              }
          }
      }
      // convert reads the "table" key and hands the whole map to DBStructure.getDBStructure;
      // "query" may be null when no QUERY attribute exists.
      Map DBPropMap = new HashMap();
      DBPropMap.put("dbConnector", dbc);
      DBPropMap.put("table", tableName);
      DBPropMap.put("query", query);
      return DBPropMap;
  }

  /**
   * Returns the root stored by convert; unlike the public overload with a File, it does no
   * parsing.
   */
  private Element getRootElement()
  {
	  return this.root;
  }

  /**
   * Replace a perl regular expression.
   *
   * @param outgoing the outgoing message
   * @param match  the Perl regular expression to match
   * @param replace the replace expression
   * @param quotemeta specify true to auto-quote meta characters in the match
   *                  and replace expressions
   * @return the substituted message, or the exception message on failure
   */
  public static String replaceString(String outgoing, String match, String replace, boolean quotemeta)
  {
    try
    {
      Perl5Compiler compiler = new Perl5Compiler();
      Perl5Util util = new Perl5Util();

      if(compiler == null)
      {
        compiler = new Perl5Compiler();
      }
      if(quotemeta)
      {
        match = Perl5Compiler.quotemeta(match);
        replace = Perl5Compiler.quotemeta(replace);
      }
      if(util == null)
      {
        util = new Perl5Util();
      }
      // No flags follow the closing delimiter, so each call replaces at most the first match,
      // case-sensitively.
      String pattern = "s/" + match + "/" + replace + "/";
      outgoing = util.substitute(pattern, outgoing);
    }
    catch(Exception e)
    {
      outgoing = e.getMessage();
    }
    return outgoing;
  }

  /**
   * Prints out string.
   */
  public static void print(Object obj)
  {
      System.out.println(obj);
  }

  /**
   * Chosen at compile time for Map-typed arguments; prints one line per entry, in the map's own
   * iteration order, which a HashMap does not fix.
   */
  public static void print(Map m)
  {
      print("====== Map " + m + " =======");
      if(m != null)
      {
          for(Iterator it = m.keySet().iterator(); it.hasNext();)
          {
              Object key = it.next();
              Object val = m.get(key);
              print("key: " + key + ", val: " + val);
          }
      }
      else
      {
          print("Map " + m + " is null");
      }
  }

}

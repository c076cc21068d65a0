/*
 * Converts template files whose version is listed in OLD_VERSIONS to CURRENT_VERSION, over a
 * directory tree. For each file a new instance parses the XML into its document field,
 * validateTemplate records the root namespace and checks the version, and convertTemplate then
 * stamps the new version, builds a DbConnection from the matching Configuration properties, adds a
 * database source element under the Map's Source and rewrites Target select attributes.
 * convertDirectory writes the converted document and then edits the namespace text in the written
 * file with replaceInFile. The namespace field is null until validateTemplate runs and every
 * element lookup uses it, so that call must come first.
 */
package com.selverix.transform.util;

import com.selverix.transform.debug.Configure;
import com.selverix.transform.debug.DbConnection;
import com.selverix.transform.debug.Template;
import com.selverix.transform.debug.TransformException;
import com.selverix.transform.debug.VariableExpression;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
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

public class TemplateConverter {
    /**
     * Shared by every conversion in the process to serialize converted documents.
     */
    public static XMLOutputter outputter = new XMLOutputter(null, false);

    /**
     * Set from the parsed root by validateTemplate and used as the namespace for every child and
     * attribute lookup after that.
     */
    public Namespace namespace = null;
    private Document document = null;
    private Element templateRoot = null;

    /** This is the namespace URL in 5.0 and 5.0.x */
    public static final String OLD_NAMESPACE_URI = "http://www.vendor-one.example/schema";

    /** This is the namespace URL in 5.1 */
    public static final String NEW_NAMESPACE_URI = "http://www.vendor-two.example/schema";

    public static final String NAMESPACE_PREFIX = "mg";

    public static final String VERSION_ATTR = "version";

    /** This is the version number in 5.1 */
    public static final String  CURRENT_VERSION = "5.1";

    /**
     * Only templates whose version attribute equals one of these strings exactly pass
     * validateTemplate, so a template already at CURRENT_VERSION is rejected.
     */
    public static final String[] OLD_VERSIONS = {"5.0", "5.0.1", "5.0.2",
                                                 "5.0.3", "5.0.4"};

    public static final Namespace OLD_NAMESPACE =
               Namespace.getNamespace(NAMESPACE_PREFIX, OLD_NAMESPACE_URI);
    public static final Namespace NEW_NAMESPACE =
               Namespace.getNamespace(NAMESPACE_PREFIX, NEW_NAMESPACE_URI);

    /**
     * Expects exactly two arguments, the input directory and the output directory; any other count
     * prints usage, and any exception is printed rather than rethrown.
     */
    public static void main(String[] args)
    {
    	try
    	{

                if (args.length == 2) {
                    String oldDir = args[0];
                    String newDir = args[1];

                    File oldDirectory = new File(oldDir);
                    TemplateConverter.convertDirectory(oldDirectory, newDir);
                } else {
                    System.out.println("Usage: convert.bat <directory with 5.0 templates(.mgp)> <directory to store new 5.1 templates(.mgp)>");
                }
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }


    public Document getDocument()
    {
        return document;
    }

    /**
     * This method allows you to convert all old templates (5.0 and 5.0.x) in a
     * directory and store the converted templates (5.1) in a new directory. This
     * method can recurse subdirectories.
     * @param oldDirectory File
     * @param newDir String
     * @throws Exception
     */
    public static void convertDirectory(File oldDirectory, String newDir) throws Exception
    {
        File newDirectory = new File(newDir);
        if (!newDirectory.exists()) {
            newDirectory.mkdirs();
        }

        // Comparing canonical files catches the same directory reached through different
        // spellings, such as a relative and an absolute path; in one directory an input named
        // a.mgp would map to the output path a.mgp.
        if (newDirectory.getCanonicalFile().equals(oldDirectory.getCanonicalFile())) {
            log("Can't use the input directory as the output directory");
            return;
        }

        // oldDirectory must be an existing, listable directory, because the array's length is read
        // without a null check.
        File[] files = oldDirectory.listFiles();
        for (int i=0, size=files.length; i<size; i++)
        {
            if(files[i].isFile())
            {
                String name = files[i].getName(); //File name
                // Takes the last three characters, so "a.MGT" and "a.mgp" both qualify with case
                // ignored; a name shorter than three characters is taken whole.
                String suffix = name.substring(Math.max(0, name.length() - 3)); //3 is long of MGP/MGT
                if(suffix.toUpperCase().equals("MGP") || suffix.toUpperCase().equals("MGT"))
                {
                    System.out.println("========== old template is: "+ name +" ==========");
                    // A fresh converter per file keeps the namespace, document and root of one
                    // template out of the next.
                    TemplateConverter convertor = new TemplateConverter();
                    boolean flag = convertor.convertTemplate(files[i]);
                    if(flag)
                    {
                        Document document = convertor.getDocument();
                        if(document != null)
                        {
                            // Drops the three-character suffix and appends mgp, so "orders.mgt"
                            // becomes "orders.mgp" under newDir.
                            String newTemplate = newDir + File.separator +
                                name.substring(0, name.length() - 3) + "mgp"; //new template name
                            System.out.println("========== new template is: "+ newTemplate +" ==========");

                            //Output the result
                            File newTemplateFile = new File(newTemplate);
                            FileOutputStream fos = new FileOutputStream(newTemplateFile);
                            TemplateConverter.outputter.output(document, fos);
                            fos.flush();
                            fos.close();

                            // The header edit works on the text of the written file, so it has to
                            // run after the stream is closed.
                            convertor.fixTemplateHeader(newTemplateFile);
                        }
                        else{
                            log("Empty document");
                        }
                    }
                    else{
                        log("Template " + name + " was not converted.");
                    }
                }
            }
            else if(files[i].isDirectory())
            {
                // Subdirectories recurse with a mirrored output path, so input/sub/x.mgt is
                // written to output/sub/x.mgp.
                convertDirectory(files[i], newDir + File.separator + files[i].getName());
            }
        }
    }


    /**
     * Returns true only when a table name was found and the Source and Target elements were
     * updated in document; any exception, including a failed validation, is printed and yields
     * false, and convertDirectory then writes nothing for this file.
     */
    public boolean convertTemplate(File templateFile)
    {
        try
        {
            //Read the template, and validate it
            Element el = templateRoot = parseTemplate(templateFile);
            // validateTemplate must run before any getNamespace call here, because it is what sets
            // the namespace field.
            if(!validateTemplate(el))
            {
                throw(new TransformException("ERROR", "200-0010"));
            }

            //set version
            el.setAttribute(VERSION_ATTR, CURRENT_VERSION, getNamespace());

            //set namespace
            Template.setActiveNamespace(this.getNamespace());
            CommonUtil.getAttributeValue(el, VERSION_ATTR, this.getNamespace());

            //Get the structure elements
            if(!"Template".equalsIgnoreCase(el.getName())){
                throw(new TransformException("ERROR",
                    "200-0011",
                    new String[] {"Template"}));
            }

            // buildDbConnector reads the children of configEl directly, so a template needs a
            // Configuration element for conversion to succeed.
            Element configEl = el.getChild("Configuration", this.getNamespace());
            Element mapEl = el.getChild("Map", this.getNamespace());
            if(mapEl == null){
                throw(new TransformException("ERROR",
                    "200-0011",
                    new String[] {"Map"}));
            }
            Element mapSourceEl = mapEl.getChild("Source", this.getNamespace());

            //1. DBConnection
            //Connection id in the Map
            String connid = findConnectionId(mapEl);
            DbConnection dbc = this.buildDbConnector(configEl, connid);
            //The following maps contain Source properties
            Map DBPropMap = collectSourceProps(mapEl, dbc);
            // A null table name means no Source Attribute was named TABLE; the template is left
            // unconverted and false is returned.
            String tableName = (String) DBPropMap.get(SourceFormat.TABLE_KEY);
            if(tableName != null) {
                // Built from the connector, table and query entries of the map; the table entry is
                // known to be non-null here.
                Element dbSourceRoot = com.selverix.transform.util.DbSourceKit.createSourceElement(DBPropMap, false);
                mapSourceEl.addContent(dbSourceRoot); // Add the new DB sourceElement as a sub-node of the Source node.
                // The new source element is added before the targets are checked, but a missing
                // Target still throws and the method returns false.
                rewriteTargets(mapEl, "JDBC", tableName);
                return true;
            } else {
                log("Table attribute not found in Source");
            }
            return false;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false; //Template was not converted
        }
    }

    /**
     * Returns the value attribute of the first Attribute child of the Map's Source that has one,
     * whatever its name, or null when none does. Only Attributes with no value reach the log line,
     * which therefore prints null.
     */
    private String findConnectionId(Element mapEl)
    {
        Element sourceEle = mapEl.getChild("Source", this.getNamespace());
        List srcList = sourceEle.getChildren("Attribute", this.getNamespace());
        String connid = null;
        for(Iterator it=srcList.iterator(); it.hasNext();)
        {
            Element attrEle = (Element)it.next();
            connid = CommonUtil.getAttributeValue(attrEle, "value", this.getNamespace());
            if(connid != null)
            {
                break;
            }
            log("connid: " +connid );
        }
        return connid;
    }


    /**
	 * Build a DbConnector from the connection properties.
	 *
	 * @param el Element
	 * @param connid String
	 * @throws Exception
	 * @return DbConnection
	 */
	public DbConnection buildDbConnector(Element el, String connid)
		throws Exception {
		// Collects, from every Properties child named DBConnector whose id equals connid, each
		// Attribute's name mapped to a VariableExpression of its value; when several elements
		// match, later duplicate names overwrite earlier ones.
		Map values = new HashMap();
        List properties = el.getChildren("Properties", this.getNamespace());
        if(properties != null) {
            for(Iterator it=properties.iterator(); it.hasNext();) {
                Element property = (Element)it.next();

                String name = CommonUtil.getAttributeValue(property, "name", this.getNamespace());
                // Each Properties element needs name and id attributes, since both are compared
                // with equals directly; a null connid matches no id, which leaves the map empty.
                if (!name.equals("DBConnector")) continue;
                // The name must also appear in Configure.itemNames, or the element is skipped.
                int item_alias = Configure.itemNames.indexOf(name);
                if (item_alias == -1) continue;

                String id = CommonUtil.getAttributeValue(property, "id", this.getNamespace());
                if(!id.equals(connid)) continue;

                List attrs = property.getChildren("Attribute", this.getNamespace());
                if(attrs != null) {
                    for(Iterator attrIt=attrs.iterator(); attrIt.hasNext();) {
                        Element attr = (Element)attrIt.next();
                        String attrName = CommonUtil.getAttributeValue(attr, "name", this.getNamespace());
                        String attrValue = CommonUtil.getAttributeValue(attr, "value", this.getNamespace());
                        values.put(attrName, new VariableExpression(attrValue, null));
                    }
                }
            }
        }

		return new DbConnection(values);
	}

    /**
     * Replace the first occurrence of the match string with replace in the file;
     * lines after the first changed line are copied unchanged.
     * @param file File
     * @param match String
     * @param replace String
     * @throws IOException
     * @return boolean
     */
    public static boolean replaceInFile(File file, String match, String replace) throws IOException
    {
            // Lines are read as UTF-8 and copied to a temporary file beside the original up to the
            // first line that substitutePattern changes, which is written with its first match
            // replaced; later lines are copied as they are. Example: lines "a", "x old y", "old"
            // become "a", "x new y", "old".
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

            // Unique name beside the target, so renameTo stays within one directory.
            File tempFile = File.createTempFile("temp", ".txt", file.getParentFile());
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile), "UTF-8"));

            int i = 0;
            String s;
            while ((s = br.readLine()) != null) { // read a line
                String tmp = s;
                String line = substitutePattern(s, match, replace, true);
                // Writing the separator before every line but the first joins lines with the
                // platform line separator and leaves no newline after the last line.
                if (i > 0)
                    bw.newLine(); // add a new line for every line greater than 0
                bw.write(line); // write a line
                i++;
                if (!tmp.equals(line)) {
                    break;
                }
            }
            // Resumes with the same reader and counter, so the two loops together copy each line
            // once and i stays above zero for the separator.
            while ((s = br.readLine()) != null) { // read a line
                if (i > 0)
                    bw.newLine(); // add a new line for every line greater than 0
                bw.write(s); // write a line
                i++;
            }
            br.close();
            bw.flush();
            bw.close();
            // Get the file's path as a string
            String filename = file.getPath();
            // Delete the candidate file
            file.delete();

        // The original was deleted just before, so the temporary file can take its path; the
        // result reports only whether this rename succeeded.
        return tempFile.renameTo(new File(filename));
    }

    /**
     * Modify the 5.0 template header(xmlns) to 5.1 template header
     * @param inputFile File
     */
    private void fixTemplateHeader(File inputFile)
    {
        try
        {
            // Only the host part of the namespace text is matched, and since replaceInFile stops
            // after the first changed line, only the first line containing it is rewritten;
            // failures are logged, not propagated.
            String match = "www.vendor-one.example/schema";
            String replace = "www.vendor-two.example/schema";

            //Read a text file and replace one string with another
            replaceInFile(inputFile, match, replace);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            log("Failed to modify the template header");
        }
    }

    /**
     * Checks the template's namespace and that its version is an old one.
     * @param el Element
     * @return boolean
     */
    private boolean validateTemplate(Element el)
    {
        // Returns false rather than throwing: a namespace equal to neither OLD_NAMESPACE nor
        // NEW_NAMESPACE, or a version outside OLD_VERSIONS, ends in the catch block.
        boolean isValid = true;

        try
        {
            namespace = el.getNamespace(); //get the namespace from template

            // The namespace field was set on the line above, so the version is read in the
            // template's own namespace.
            String templateVer = CommonUtil.getAttributeValue(el, VERSION_ATTR, this.getNamespace());

            if (!OLD_NAMESPACE.equals(namespace) && !NEW_NAMESPACE.equals(namespace))
            {
                throw (new TransformException("ERROR",
                                              "Template has wrong namespace",
                                              new String[] {"namespace"}));
            }

            boolean isOld = false;
            for(int i=0; i<OLD_VERSIONS.length; i++)
            {
                if(templateVer.equals(OLD_VERSIONS[i]))
                {
                    isOld = true;
                    break;
                }
            }
            if(!isOld)
            {
                throw (new TransformException("ERROR",
                                              "Input template has wrong version number",
                                              new String[] {VERSION_ATTR}));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            isValid = false;
        }

        return isValid;
    }

    /**
     * Get namespace
     */
    public Namespace getNamespace()
    {
        return namespace;
    }

    /**
     * @param templateFile File
     * @return Element the root element of the parsed template
     */
    public Element parseTemplate(File templateFile) throws Exception
    {
        // Parses without validation and with external general and parameter entities turned off;
        // the stream is closed even if parsing fails, and the result is kept in the document field
        // for getDocument.
        SAXBuilder builder = new SAXBuilder(false);
        // Do not resolve external entities
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        FileInputStream in = new FileInputStream(templateFile);
        try {
            document = builder.build(in);
        } finally {
            in.close();
        }


        Element rootElement = document.getRootElement();
        return rootElement;
    }


    private void rewriteTargets(Element el, String jdbc, String tableName)
       throws TransformException
    {
        // A Map with no Target child throws, which makes convertTemplate return false.
        List tList = el.getChildren("Target", this.getNamespace());
        if(tList == null || tList.size() == 0) {
            throw(new TransformException("ERROR",
                "200-0011",
                new String[] {"Target"}));
        }

        for(Iterator it=tList.iterator(); it.hasNext();)
        {
            Element t = (Element)it.next();
            rewriteTarget(t, jdbc, tableName);
        }
    }

    //t is Target node
    private void rewriteTarget(Element t, String jdbc, String tableName)
    {
        // getChildren() with no namespace returns children in any namespace, so the walk reaches
        // every descendant.
        List tChildren = t.getChildren();
        // Only leaf elements have their select rewritten: the first JDBC in it becomes the table
        // name, so select "JDBC/ROW/ID" with table EMP becomes "EMP/ROW/ID".
        if(tChildren.size() == 0)
        {
            String select = CommonUtil.getAttributeValue(t, "select", this.getNamespace());
            if(select != null)
            {
                String newSelect = substitutePattern(select, jdbc, tableName, true);
                t.setAttribute("select", newSelect, this.getNamespace());
            }
        }

        for(Iterator it=tChildren.iterator(); it.hasNext();)
        {
            Element child = (Element)it.next();
            rewriteTarget(child, jdbc, tableName);
        }
    }

    /**
     * This method collects the source properties and puts them in a Map.
     * @param el Element
     * @param dbc DbConnection
     * @return Map
     */
    //el is Map node
    private Map collectSourceProps(Element el, DbConnection dbc) throws Exception
    {
        String tableName = null;
        String query = null;

        // Every Source child must have a format equal to JDBC in any letter case, or the method
        // throws; the TABLE and QUERY attribute names are matched in any case too.
        List sourceElements = el.getChildren("Source", this.getNamespace());
        if(sourceElements == null || sourceElements.size() == 0)
        {
            throw (new TransformException("ERROR",
                                          "200-0011",
                                          new String[] {"Source"}));
        }

        for (Iterator iterator = sourceElements.iterator(); iterator.hasNext(); )
        {
            Element sourceElement = (Element) iterator.next();
            String format = CommonUtil.getAttributeValue(sourceElement, "format", this.getNamespace());
            if(format == null || format.length() == 0)
            {
                throw (new TransformException("ERROR",
                                              "200-0003",
                                              new String[] {"format"}));
            }
            if(!format.toUpperCase().equals("JDBC"))
            {
                throw (new TransformException("ERROR",
                                              "Input source format is not JDBC",
                                              new String[] {"format"}));
            }
            List attrList = sourceElement.getChildren("Attribute", this.getNamespace());
            Iterator it = attrList.iterator();
            while(it.hasNext())
            {
               Element attrElement = (Element) it.next();
               String attrName = CommonUtil.getAttributeValue(attrElement, "name", this.getNamespace());
               // Every Attribute needs a name attribute, since toUpperCase is called on it; when
               // several Sources carry a table or query, the last one read wins.
               if(attrName.toUpperCase().equals("TABLE")) //Table attribute
               {
                   String attrValue = CommonUtil.getAttributeValue(attrElement, "value", this.getNamespace());
                   tableName = attrValue;
               }
               else if(attrName.toUpperCase().equals("QUERY")) //Query attribute
               {
                   String attrValue = CommonUtil.getAttributeValue(attrElement, "value", this.getNamespace());
                   query = attrValue;
               }
            }
        }

        // The map always has all three keys; table and query map to null when no matching
        // attribute was found.
        Map DBPropMap = new HashMap();
        DBPropMap.put(SourceFormat.DB_CONNECTOR_KEY, dbc);
        DBPropMap.put(SourceFormat.TABLE_KEY, tableName);
        DBPropMap.put(SourceFormat.QUERY_KEY, query);

        return DBPropMap;
    }

    private Element getTemplateRoot() {
        return templateRoot;
    }

    // Helper methods

    /**
	 * Substitute a regular expression pattern. Uses the API of Perl5Util,
	 * just passes it a pattern.
     * @param outgoing String
     * @param match String
     * @param replace String
     * @param quotemeta boolean
     * @return String
     */
    public static  String substitutePattern(String outgoing,
                                                   String match,
                                                   String replace,
                                                   boolean quotemeta) {
		// Builds a Perl substitution without the g flag, so only the first match in outgoing is
		// replaced. With quotemeta true both strings are escaped, so match is taken literally and
		// "a.b" does not match "axb".
		try {
			Perl5Compiler compiler = new Perl5Compiler();
			Perl5Util perl = new Perl5Util();
			if (compiler == null) { // Recreate, just in case
				compiler = new Perl5Compiler();
			}

			if (quotemeta) {
				match = Perl5Compiler.quotemeta(match);
				replace = Perl5Compiler.quotemeta(replace);
			}

			if (perl == null) { // Recreate, just in case
				perl = new Perl5Util();
			}

			String pattern = "s/" + match + "/" + replace + "/";
			outgoing = perl.substitute(pattern, outgoing);
		} catch (Exception e) {
			// On any exception the exception's message is returned in place of the input string.
			outgoing = e.getMessage();
		}
		return outgoing;
	}

    public static void log(Object obj) {
		System.out.println(obj);
	}

    /**
     * Prints a header with the map's string form, then one line per key with its value; a null map
     * prints a null notice instead.
     */
    public static void logMap(Map m) {
		log("====== Map " + m + " =======");
		if (m != null) {
			for (Iterator it = m.keySet().iterator(); it.hasNext(); ) {
				Object key = it.next();
				Object val = m.get(key);
				log("key: " + key + ", val: " + val);
			}
		} else {
			log("Map " + m + " is null");
		}
	}
}

/*
 * Holds the named output settings for an XML target: indentation, line breaks, encoding, doctype
 * identifiers, declaration and space handling, a stylesheet link, and a comma-separated list of
 * processing instruction names. Settings round-trip as name/value attributes through fromElement
 * and toElement. The encoding and stylesheet type choices are read once from GUI resources when
 * the class loads. findRootRecord finds an XML target format with the same name,
 * findReferencedRecords resolves the instruction names against the project's definitions, and
 * needsDeclaration combines findRootRecord with a check for non-default settings.
 */
package com.selverix.transform.gui.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;

import com.selverix.framework.gui.busy.GuiResources;

public class XmlFormatter {
    /**
     * Sorted ignoring case, with an empty first entry.
     */
    public static final String[] encodings;
    public static final String[] stylesheetTypes;
    private ProjectModel project;
    private String name;
    private String indent;
    private boolean newLine;
    private String encoding;
    private String doctypePublic;
    private String doctypeSystem;
    private boolean omitXmlDeclaration;
    private boolean preserveSpace;
    private String stylesheetType;
    private String stylesheetHref;
    private String processingInstructions;


    static {
        // Entries come from the "xmlEncodings" resource split on "|"; if the resource is missing,
        // the array holds only "". StringTokenizer skips empty tokens, so "A||B" adds A and B.
        List list = new ArrayList();
        list.add("");
        String s = GuiResources.getDefaultString("xmlEncodings");
        if (s != null) {
            StringTokenizer stringtokenizer = new StringTokenizer(s, "|");
            while (stringtokenizer.hasMoreTokens())
                list.add(stringtokenizer.nextToken());
        }
        // The empty string compares below any non-empty string, so "" stays first after sorting.
        Collections.sort(list, new Comparator() {

            public int compare(Object o1, Object o2) {
                return ((String) o1).compareToIgnoreCase((String) o2);
            }

            public boolean equals(Object obj) {
                return false;
            }
        });
        encodings = (String[]) list.toArray(new String[0]);
        // Stylesheet types come from "xmlStylesheetType" the same way, but they keep resource
        // order and get no empty entry; a missing resource gives an empty array.
        List list1 = new ArrayList();
        String s1 = GuiResources.getDefaultString("xmlStylesheetType");
        if (s1 != null) {
            StringTokenizer stringtokenizer1 = new StringTokenizer(s1, "|");
            while (stringtokenizer1.hasMoreTokens())
                list1.add(stringtokenizer1.nextToken());
        }
        stylesheetTypes = (String[]) list1.toArray(new String[0]);
    }


    public XmlFormatter(ProjectModel projectmodel, String s) {
        project = projectmodel;
        name = s;
        // These defaults must match isDefault exactly; if one is changed without the other, every
        // new formatter reports needsDeclaration as true.
        indent = "4";
        newLine = true;
        encoding = "";
        doctypePublic = "";
        doctypeSystem = "";
        omitXmlDeclaration = false;
        preserveSpace = false;
        stylesheetType = "";
        stylesheetHref = "";
        processingInstructions = "";
    }

    /**
     * True only while every field still holds its constructor value; indent is compared as the
     * string "4", so "04" counts as non-default.
     */
    private boolean isDefault() {
        return indent.equals("4")
                && newLine
                && encoding.length() == 0
                && doctypePublic.length() == 0
                && doctypeSystem.length() == 0
                && !omitXmlDeclaration
                && !preserveSpace
                && stylesheetType.length() == 0
                && stylesheetHref.length() == 0
                && processingInstructions.length() == 0;
    }

    public String getName() {
        return name;
    }

    public String getIndent() {
        return indent;
    }

    public boolean isNewLine() {
        return newLine;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getDoctypePublic() {
        return doctypePublic;
    }

    public String getDoctypeSystem() {
        return doctypeSystem;
    }

    public boolean isOmitXmlDeclaration() {
        return omitXmlDeclaration;
    }

    public boolean isPreserveSpace() {
        return preserveSpace;
    }

    public String getStylesheetHref() {
        return stylesheetHref;
    }

    public String getStylesheetType() {
        return stylesheetType;
    }

    public String getProcessingInstructions() {
        return processingInstructions;
    }

    /**
     * Splits on commas with StringTokenizer, which drops empty tokens and keeps spaces, so "a,,b "
     * gives "a" and "b ".
     */
    public Collection getProcessingInstructionList() {
        Collection collection = new ArrayList();
        StringTokenizer stringtokenizer = new StringTokenizer(processingInstructions, ",");
        while (stringtokenizer.hasMoreTokens())
            collection.add(stringtokenizer.nextToken());
        return collection;
    }

    /**
     * For each listed name in order, adds every project definition with exactly that name. A name
     * listed twice adds its definitions twice, and unknown names add nothing.
     */
    public Collection findReferencedRecords() {
        Collection collection = new ArrayList();
        List entities = project.getProcessingInstructions();
        for (Iterator iterator = getProcessingInstructionList().iterator(); iterator.hasNext(); ) {
            String s = (String) iterator.next();
            for (Iterator iterator1 = entities.iterator(); iterator1.hasNext(); ) {
                ProcessingInstructionDef processinginstruction = (ProcessingInstructionDef) iterator1.next();
                if (processinginstruction.getName().equals(s))
                    collection.add(processinginstruction);
            }

        }

        return collection;
    }

    /**
     * A null or empty name is ignored; the other string setters below ignore only null.
     */
    public void setName(String s) {
        if (s != null && s.length() > 0)
            name = s;
    }

    public void setIndent(String s) {
        if (s != null)
            indent = s;
    }

    public void setNewLine(boolean flag) {
        newLine = flag;
    }

    public void setEncoding(String s) {
        if (s != null)
            encoding = s;
    }

    public void setDoctypePublic(String s) {
        if (s != null)
            doctypePublic = s;
    }

    public void setDoctypeSystem(String s) {
        if (s != null)
            doctypeSystem = s;
    }

    public void setOmitXmlDeclaration(boolean flag) {
        omitXmlDeclaration = flag;
    }

    public void setPreserveSpace(boolean flag) {
        preserveSpace = flag;
    }

    public void setStylesheetType(String s) {
        if (s != null)
            stylesheetType = s;
    }

    public void setStylesheetHref(String s) {
        if (s != null)
            stylesheetHref = s;
    }

    public void setProcessingInstructions(String s) {
        if (s != null)
            processingInstructions = s;
    }

    /**
     * Null leaves the current value. Elements are joined by their toString with commas, so
     * {"a","b"} gives "a,b" and an empty array gives "". An element containing a comma is read
     * back as two names.
     */
    public void setProcessingInstructionList(Object aobj[]) {
        if (aobj == null)
            return;
        StringBuffer stringbuffer = new StringBuffer();
        for (int i = 0; i < aobj.length; i++)
            stringbuffer.append(aobj[i].toString()).append(",");

        if (stringbuffer.length() > 0)
            stringbuffer.setLength(stringbuffer.length() - 1);
        processingInstructions = stringbuffer.toString();
    }

    /**
     * A formatter with default settings still needs a declaration when an XML target format
     * carries its name.
     */
    public boolean needsDeclaration() {
        return !isDefault() || findRootRecord() != null;
    }

    /**
     * Returns the first XML-format target whose getProject().getName() equals this formatter's
     * name, or null when none does.
     */
    public DataFormat findRootRecord() {
        for (Iterator iterator = project.getTargetData().iterator(); iterator.hasNext(); ) {
            DataFormat dataformat = (DataFormat) iterator.next();
            if (dataformat.getFormat() == DataFormat.FORMAT_XML && name.equals(dataformat.getProject().getName()))
                return dataformat;
        }

        return null;
    }

    /**
     * Boolean values go through ProjectModel.parseBoolean; unknown names are skipped, and missing
     * ones keep the constructor defaults.
     */
    public static XmlFormatter fromElement(ProjectModel projectmodel, String s, List list) {
        XmlFormatter xmlformatter = new XmlFormatter(projectmodel, s);
        String as[];
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            Element element = (Element) iterator.next();
            as = ProjectModel.readNameValue(element);
            if ("indent".equals(as[0])) {
                xmlformatter.setIndent(as[1]);
                continue;
            }
            if ("newLine".equals(as[0])) {
                xmlformatter.setNewLine(ProjectModel.parseBoolean(as[1]));
                continue;
            }
            if ("encoding".equals(as[0])) {
                xmlformatter.setEncoding(as[1]);
                continue;
            }
            if ("doctype-public".equals(as[0])) {
                xmlformatter.setDoctypePublic(as[1]);
                continue;
            }
            if ("doctype-system".equals(as[0])) {
                xmlformatter.setDoctypeSystem(as[1]);
                continue;
            }
            if ("omitXMLDeclaration".equals(as[0])) {
                xmlformatter.setOmitXmlDeclaration(ProjectModel.parseBoolean(as[1]));
                continue;
            }
            if ("preserveSpace".equals(as[0])) {
                xmlformatter.setPreserveSpace(ProjectModel.parseBoolean(as[1]));
                continue;
            }
            if ("xml-stylesheet-type".equals(as[0])) {
                xmlformatter.setStylesheetType(as[1]);
                continue;
            }
            if ("xml-stylesheet-href".equals(as[0])) {
                xmlformatter.setStylesheetHref(as[1]);
                continue;
            }
            if ("processingInstructions".equals(as[0]))
                xmlformatter.setProcessingInstructions(as[1]);
        }

        return xmlformatter;
    }

    /**
     * Every setting is written, default or not, under the same names that fromElement reads.
     */
    public Element toElement() {
        Element element = ProjectModel.createPropertiesElement("XMLFormatter", name);
        ProjectModel.addAttribute(element, "indent", indent);
        ProjectModel.addBooleanAttribute(element, "newLine", newLine);
        ProjectModel.addAttribute(element, "encoding", encoding);
        ProjectModel.addAttribute(element, "doctype-public", doctypePublic);
        ProjectModel.addAttribute(element, "doctype-system", doctypeSystem);
        ProjectModel.addBooleanAttribute(element, "omitXMLDeclaration", omitXmlDeclaration);
        ProjectModel.addBooleanAttribute(element, "preserveSpace", preserveSpace);
        ProjectModel.addAttribute(element, "xml-stylesheet-type", stylesheetType);
        ProjectModel.addAttribute(element, "xml-stylesheet-href", stylesheetHref);
        ProjectModel.addAttribute(element, "processingInstructions", processingInstructions);
        return element;
    }
}

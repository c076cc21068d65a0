/*
 * Models one XML processing instruction in a project: a name used to find an XmlFormatter, a
 * target, a raw data string and an ordered list of PseudoAttribute entries. parse builds one from
 * saved name/value elements, preferring child Attribute elements and otherwise splitting the saved
 * data string into name=value tokens. toElement writes the target and the joined attributes back.
 * The text form comes from the attribute list, not from the data field.
 */
package com.selverix.transform.gui.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;

import com.selverix.framework.gui.busy.GuiResources;

public class ProcessingInstructionDef
{
    private ProjectModel project;
    private String name;
    private String target;
    private String data;
    /**
     * Public and mutable; parse adds entries directly. Entries with an empty name stay in the list
     * but are skipped when listed, joined or written.
     */
    public List attributes;

    public ProcessingInstructionDef(ProjectModel project, String name)
    {
        this.project = project;
        this.name = name;
        this.target = name;
        this.data = "";
        this.attributes = new ArrayList();
    }

    /**
     * True only for an instruction with no attributes whose target begins with the localized
     * default tab name followed by an underscore.
     */
    private boolean hasDefaultTabName()
    {
        String tab = GuiResources.getDefaultString("piTabDefaultName");
        return ((this.attributes.size() == 0) && (this.target.startsWith(tab + "_")));
    }

    public String getName()
    {
        return name;
    }

    public String getTarget()
    {
        return target;
    }

    public String getData()
    {
        return data;
    }

    public List getValidAttributes()
    {
        List validAttributes = new ArrayList();

        Iterator iter = attributes.iterator();
        PseudoAttribute item;
        while (iter.hasNext())
        {
            item = (PseudoAttribute) iter.next();
            if (!item.hasName())
            {
                continue;
            }
            validAttributes.add(item);
        }
        return validAttributes;
    }

    /**
     * Joins named attributes with single spaces and quotes non-empty values. For example, href
     * with value a.xsl, an unnamed entry and alternate with no value give href="a.xsl" alternate.
     * Values are inserted as stored.
     */
    public String getAttributesString()
    {
        StringBuffer sb = new StringBuffer();
        Iterator iter = attributes.iterator();
        PseudoAttribute item;
        String value;

        while (iter.hasNext())
        {
            item = (PseudoAttribute) iter.next();
            if (item.hasName())
            {
                sb.append(item.getName());
                value = item.getValue();
                if (value.length() > 0)
                {
                    sb.append("=\"").append(value).append("\"");
                }
                sb.append(" ");
            }
        }
        return sb.toString().trim();
    }

    /**
     * Example: target xml-stylesheet with that list gives <?xml-stylesheet href="a.xsl"
     * alternate?>; with no named attributes, a space still precedes ?>.
     */
    public String toPiString()
    {
        return "<?" + this.target + " " + this.getAttributesString() + "?>";
    }

    /**
     * Null, empty or comma-containing names are ignored and the old name is kept.
     */
    public void setName(String name)
    {
        if (name == null || name.length() <= 0 || name.indexOf(',') != -1)
        {
            return;
        }
        this.name = name;
    }

    /**
     * Null, empty and the exact target xml are ignored; the comparison is case-sensitive, so XML
     * is accepted.
     */
    public void setTarget(String target)
    {
        if (target == null || target.length() <= 0 || target.equals("xml"))
        {
            return;
        }
        this.target = target;
    }

    public void setData(String data)
    {
        if (data != null)
        {
            this.data = data;
        }
    }

    /**
     * Invalid only when hasDefaultTabName holds and no formatter lists this name; any attribute or
     * a non-default target makes it valid.
     */
    public boolean isValid()
    {
        return (!hasDefaultTabName() || findFormatter() != null);
    }

    /**
     * Returns the first XmlFormatter, in project list order, whose processing instruction list
     * contains this instruction's name rather than its target; returns null if none does.
     */
    public XmlFormatter findFormatter()
    {
        XmlFormatter formatter;
        List formatters = project.getXmlFormatters();
        Iterator iter = formatters.iterator();

        while (iter.hasNext())
        {
            formatter = (XmlFormatter) iter.next();
            if (formatter.getProcessingInstructionList().contains(name))
            {
                return formatter;
            }
        }
        return null;

    }

    /**
     * Only target and data pairs are read; any other name is skipped. Child Attribute elements of
     * the data element become the attribute list, and the token split below runs only when no
     * entries exist at that point.
     */
    public static ProcessingInstructionDef parse(ProjectModel project, String piName, List attributes)
    {
        String[] pair;
        Element element;
        ProcessingInstructionDef instruction = new ProcessingInstructionDef(project, piName);

        Iterator iter = attributes.iterator();
        Iterator childIter;

        PseudoAttribute item;
        int index, start, end;
        String name, value;
        StringTokenizer st;

        while (iter.hasNext())
        {
            element = (Element) iter.next();
            pair = ProjectModel.readNameValue(element);

            if ("target".equals(pair[0]))
            {
                instruction.setTarget(pair[1]);
            }
            else if ("data".equals(pair[0]))
            {
                instruction.setData(pair[1]);

                childIter = element.getChildren("Attribute", ProjectModel.xmlNamespace).iterator();
                while (childIter.hasNext())
                {
                    item = PseudoAttribute.parse(project, (Element) childIter.next());
                    instruction.attributes.add(item);
                }

                name = pair[0];
                value = pair[1];
                // Without child attribute elements, split the data string into name="value" tokens
                if (instruction.attributes.size() == 0 && value != null && value.length() > 0)
                {
                    st = new StringTokenizer(value);
                    while (st.hasMoreTokens())
                    {
                        item = new PseudoAttribute(project);
                        instruction.attributes.add(item);

                        name = st.nextToken();
                        // Example: version="1.0" gives the name version and the value 1.0, after
                        // one leading and one trailing quote are stripped. A token without =, such
                        // as standalone, gives a name with an empty value.
                        index = name.indexOf('=');
                        if (index == -1)
                        {
                            item.setName(name);
                        }
                        else
                        {
                            value = name.substring(index + 1).trim();
                            item.setName(name.substring(0, index).trim());
                            start = 0;
                            end = value.length();
                            if (value.indexOf('\"') == 0)
                            {
                                start = 1;
                            }
                            // The length test stops a lone quote from being stripped twice: for a
                            // value that is just one quote, start is 1 and end stays 1, giving an
                            // empty value.
                            if (value.length() > start && value.lastIndexOf('\"') == value.length() - 1)
                            {
                                end--;
                            }
                            item.setValue(value.substring(start, end));
                        }
                    }
                }
            }
        }
        return instruction;
    }

    /**
     * The data attribute holds the joined attribute string, not the data field, so text set only
     * through setData is not written.
     */
    public Element toElement()
    {
        Element element = ProjectModel.createPropertiesElement("ProcessingInstruction", this.name);
        ProjectModel.addAttribute(element, "target", this.target);
        Element dataElement = ProjectModel.addAttribute(element, "data", this.getAttributesString());
        // Without a data element, the named attributes are not written as children.
        if (dataElement == null)
        {
            return element;
        }

        Iterator iter = attributes.iterator();
        PseudoAttribute item;
        while (iter.hasNext())
        {
            item = (PseudoAttribute) iter.next();
            if (item.hasName())
            {
                item.writeTo(dataElement);
            }
        }
        return element;
    }
}

/*
 * A trimmed name and value pair used inside a processing instruction; neither part is ever null,
 * so callers can test lengths directly.
 */
package com.selverix.transform.gui.model;

import org.jdom.Element;

public class PseudoAttribute
{
    private String name;
    private String value;

    /**
     * Both fields start empty, so hasName is false until a name is set.
     */
    public PseudoAttribute(ProjectModel project)
    {
        this.name = "";
        this.value = "";
    }

    public String getName()
    {
        return this.name;
    }

    public String getValue()
    {
        return this.value;
    }

    /**
     * Null becomes empty and other input is trimmed, so a name made only of spaces leaves hasName
     * false.
     */
    public void setName(String name)
    {
        if (name == null)
        {
            this.name = "";
        }
        else
        {
            this.name = name.trim();
        }
    }

    public void setValue(String value)
    {
        if (value == null)
        {
            this.value = "";
        }
        else
        {
            this.value = value.trim();
        }
    }

    /**
     * Entries without a name are skipped when ProcessingInstructionDef lists, joins or writes its
     * attributes.
     */
    public boolean hasName()
    {
        return name.length() > 0;
    }

    /**
     * Reads one name/value element through ProjectModel.readNameValue and applies the same null
     * and trim rules.
     */
    public static PseudoAttribute parse(ProjectModel project, Element element)
    {
        PseudoAttribute attribute = new PseudoAttribute(project);

        String[] pair = ProjectModel.readNameValue(element);
        attribute.setName(pair[0]);
        attribute.setValue(pair[1]);
        return attribute;
    }

    public void writeTo(Element element)
    {
        ProjectModel.addOptionalAttribute(element, name, value, true);
    }
}

/*
 * Holds a named XBRL scenario whose body is stored as a string. It is read from and written to a
 * properties element under the single attribute ScenarioXML.
 */
package com.selverix.transform.gui.model;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class XbrlScenario
{
    private ProjectModel project;
    private String name;
    private String scenario;

    /**
     * The scenario starts empty, so hasScenario is false until one is set.
     */
    public XbrlScenario(ProjectModel project, String name)
    {
        this.project = project;
        this.name = name;
        this.scenario = "";
    }

    /**
     * Takes the scenario as given, without the null check that setScenario applies.
     */
    public XbrlScenario(ProjectModel project, String name, String scenario)
    {
        this.project = project;
        this.name = name;
        this.scenario = scenario;
    }

    public String getName()
    {
        return name;
    }

    public String getScenario()
    {
        return scenario;
    }

    /**
     * Null or empty names are ignored, keeping the previous name.
     */
    public void setName(String name)
    {
        if (name == null || name.length() <= 0)
        {
            return;
        }
        this.name = name;
    }

    public void setScenario(String scenario)
    {
        if (scenario != null)
        {
            this.scenario = scenario;
        }
    }

    public boolean hasScenario()
    {
        return scenario.length() > 0;
    }

    /**
     * Only ScenarioXML pairs are used. If several appear, the last one wins, and a null value
     * leaves the earlier text in place.
     */
    public static XbrlScenario parse(ProjectModel project, String name, List attributes)
    {
        XbrlScenario scenario = new XbrlScenario(project, name);

        Iterator iter = attributes.iterator();
        String[] pair;
        while (iter.hasNext())
        {
            pair = ProjectModel.readNameValue((Element) iter.next());
            if ("ScenarioXML".equals(pair[0]))
            {
                scenario.setScenario(pair[1]);
            }
        }
        return scenario;
    }

    public Element toElement()
    {
        Element element = ProjectModel.createPropertiesElement("XBRLScenario", name);
        ProjectModel.addAttribute(element, "ScenarioXML", scenario);
        return element;
    }
}

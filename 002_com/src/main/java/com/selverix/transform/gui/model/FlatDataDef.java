/*
 * Holds one flat text format as public fields: separators, an escape string, a list of record
 * definitions and a list of record sets. load fills an instance from a FlatDataDef element and
 * toElement writes the same shape back, with the records nested under RecordsDef. uniqueName
 * gathers every record and record set name, descending into nested sets, and appends the smallest
 * free number to a candidate. The static helpers supply a default name and turn arbitrary text
 * into an XML-friendly name.
 */
package com.selverix.transform.gui.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * A single flat data definition.
 */
public class FlatDataDef
{
    public String name;
    public String description;
    public String escape;
    public String recSep;
    public String fieldSep;
    public List recordSets; // RecordSet or RecordReference
    public List records; // RecordDef

    public FlatDataDef()
    {
        this.description = "";
        this.escape = "";
        this.recSep = "";
        this.fieldSep = "";
        this.recordSets = new ArrayList();
        this.records = new ArrayList();
        // defaultName(null) yields flat_text, so a new definition starts with that name.
        this.name = defaultName(null);
    }

    public String toString()
    {
        return name;
    }

    public String getDisplayName()
    {
        // load and the constructor replace a missing description with the empty string, so
        // length() never sees null here.
        return (description.length() == 0) ? name : description;
    }

    public void load(Element root)
    {
        this.name = root.getAttributeValue("name");
        this.description = root.getAttributeValue("description");
        if (description == null)
            this.description = "";

        this.escape = root.getAttributeValue("escape");
        if (escape == null)
            this.escape = "";

        this.recSep = root.getAttributeValue("recSep");
        if (recSep == null)
            this.recSep = "";

        this.fieldSep = root.getAttributeValue("fieldSep");
        if (fieldSep == null)
            this.fieldSep = "";

        // Records are read and added before record sets. Entries are appended to the lists already
        // held, so calling load twice on one instance duplicates them.
        Element def = root.getChild("RecordsDef");
        if (def != null)
        {
            Iterator iter = def.getChildren("Record").iterator();
            while (iter.hasNext())
            {
                Element element = (Element) iter.next();
                RecordDef record = new RecordDef(this);
                record.readXml(element);
                records.add(record);
            }
        }

        Iterator iter = root.getChildren("RecordSet").iterator();
        while (iter.hasNext())
        {
            Element element = (Element) iter.next();
            RecordSet recordSet = new RecordSet(this);
            recordSet.readElement(element);
            recordSets.add(recordSet);
        }

    }

    public Element toElement()
    {
        Element root = new Element("FlatDataDef");
        root.setAttribute("name", name);
        // An empty description is left out, and load turns the missing attribute back into the
        // empty string.
        if (description.length() > 0)
            root.setAttribute("description", description);
        root.setAttribute("escape", escape);
        root.setAttribute("recSep", recSep);
        root.setAttribute("fieldSep", fieldSep);

        Iterator iter = recordSets.iterator();
        while (iter.hasNext())
        {
            RecordSet recordSet = (RecordSet) iter.next();
            root.addContent(recordSet.toElement());
        }

        // RecordsDef is written even when there are no records. load finds it with getChild and
        // reads RecordSet children by name, so their order in the element does not matter to load.
        Element rd = new Element("RecordsDef");
        root.addContent(rd);

        Iterator iter1 = records.iterator();
        while (iter1.hasNext())
        {
            RecordDef record = (RecordDef) iter1.next();
            rd.addContent(record.toXml());
        }

        return root;

    }

    /**
     * Creates a unique flat name based on candidate.
     */
    public String uniqueName(String candidate, boolean check)
    {
        Set names = new HashSet();

        Iterator iter = records.iterator();
        while (iter.hasNext())
        {
            names.add(((RecordDef) iter.next()).name);
        }

        collectNames(recordSets, names);

        return uniqueNameFrom(names, candidate, check);
    }

    static void collectNames(List list, Set names)
    {
        Iterator iter = list.iterator();
        while (iter.hasNext())
        {
            String recordName;
            Object item = iter.next();
            // A reference contributes its definition's name. Any other item is cast to RecordSet,
            // whose children are collected recursively before its own name is added.
            if (item instanceof RecordReference)
                recordName = ((RecordReference) item).definition.name;
            else
            {
                RecordSet recordSet = (RecordSet) item;
                collectNames(recordSet.children, names);
                recordName = recordSet.name;
            }
            names.add(recordName);
        }
    }

    static String uniqueNameFrom(Set names, String candidate,
            boolean check)
    {
        // With check true, an unused candidate is returned as is; otherwise a number is always
        // appended. For names {rec, rec1} and candidate rec: rec is taken and rec1 is taken, so
        // rec2 is returned. With check false and no names, rec1 is returned.
        if (check && !names.contains(candidate))
            return candidate;

        int number = 1;
        while (names.contains(candidate + number))
            number++;

        return candidate + number;
    }

    public static String defaultName(String name)
    {
        if (name == null || name.length() == 0)
            name = "flat_text";
        return name;
    }

    /**
     * Fixes the flat name to be XML compatible.
     * Any non-alphanumeric character is replaced with '_' and a leading digit
     * gets a '_' prefix.
     */
    public static String sanitize(String text)
    {
        text = text.trim();
        char[] c = text.toCharArray();
        // Only ASCII letters and digits survive. For example, " 9a-b " trims to 9a-b, becomes
        // 9a_b, then gets a prefix for its leading digit: _9a_b. Accented letters also become '_'.
        for (int index = 0; index < c.length; index++)
        {
            char chr = c[index];
            if ('0' <= chr && chr <= '9')
                ;
            else if ('a' <= chr && chr <= 'z')
                ;
            else if ('A' <= chr && chr <= 'Z')
                ;
            else
                c[index] = '_';
        }
        text = new String(c);
        // Empty input, including text that is blank before trim, also gets the prefix and comes
        // back as _.
        if (c.length == 0 || ('0' <= c[0] && c[0] <= '9'))
            text = "_" + text;
        return text;
    }

    /**
     * Finds a first "on field" to use when generating structure.
     */
    public String findCaseField()
    {
        Iterator iter = records.iterator();
        while (iter.hasNext())
        {
            RecordDef record = (RecordDef) iter.next();
            // Records are scanned in list order and the first non-empty instance wins; null means
            // no record has one.
            if (record.instance.length() > 0)
                return record.instance;
        }
        return null;
    }
}

/*
 * Links one use of a record in a flat data layout to a shared RecordDef and adds per-use flags:
 * description, ignore, index, required and a maximum use count. fromElement either finds the
 * record by its "ref" name among the layout's records, or, with no ref, reads an inline record
 * definition and adds it to the layout. It then reads the flags. toElement always writes a "ref",
 * so inline definitions are written back as references. getTooltip renders the same flags as HTML.
 */
package com.selverix.transform.gui.model;

import java.util.Iterator;

import org.jdom.Element;

import com.selverix.framework.gui.busy.GuiResources;

public class RecordReference {
    public String description;
    public boolean ignored;
    public boolean indexed;
    public boolean required;
    /**
     * Zero is treated as unset: only values above zero are written to XML or shown in the tooltip.
     */
    public int maxUse;
    public RecordDef definition;


    public RecordReference(RecordDef recorddef) {
        description = "";
        ignored = false;
        indexed = false;
        required = false;
        maxUse = 0;
        definition = recorddef;
    }

    /**
     * Copies every field, and the copy shares the same RecordDef instance.
     */
    public RecordReference(RecordReference recordreference) {
        description = "";
        ignored = false;
        indexed = false;
        required = false;
        maxUse = 0;
        definition = recordreference.definition;
        description = recordreference.description;
        ignored = recordreference.ignored;
        indexed = recordreference.indexed;
        required = recordreference.required;
        maxUse = recordreference.maxUse;
    }

    public String toString() {
        return definition.name;
    }

    public String getTooltip() {
        // Builds the HTML in a fixed order: a heading with the record name, then description,
        // ignored, indexed, required and max-use lines, each only when set. For example, with only
        // required set, the result is the heading, one required line and the closing tags.
        String s = (new StringBuffer()).append("<html><em>").append(GuiResources.getDefaultString("flattextWizardToolTipRecordRefReference")).append("</em> <strong>").append(definition.name).append("</strong><blockquote>").toString();
        if (description.length() > 0)
            s = (new StringBuffer()).append(s).append(description).append("<p>").toString();
        if (ignored)
            s = (new StringBuffer()).append(s).append("<em>").append(GuiResources.getDefaultString("flattextWizardToolTipRecordRefIgnored")).append("</em><p>").toString();
        if (indexed)
            s = (new StringBuffer()).append(s).append("<em>").append(GuiResources.getDefaultString("flattextWizardToolTipRecordRefIndexed")).append("</em><p>").toString();
        if (required)
            s = (new StringBuffer()).append(s).append("<em>").append(GuiResources.getDefaultString("flattextWizardToolTipRecordRefRequired")).append("</em><p>").toString();
        if (maxUse > 0)
            s = (new StringBuffer()).append(s).append("<em>").append(GuiResources.getDefaultString("flattextWizardToolTipRecordRefMaxUse")).append(" = </em>").append(maxUse).append("<p>").toString();
        s = (new StringBuffer()).append(s).append("</blockquote></html>").toString();
        return s;
    }

    /**
     * A missing boolean attribute, or any value other than "true" ignoring case, reads as false,
     * except that "req" also reads "M" as true.
     */
    public void readAttributes(Element element) {
        description = element.getAttributeValue("description");
        if (description == null)
            description = "";
        ignored = Boolean.valueOf(element.getAttributeValue("ignore")).booleanValue();
        indexed = Boolean.valueOf(element.getAttributeValue("index")).booleanValue();
        // "req" reads true for "true" in any case or for exactly "M"; "O" and "m" read false.
        required = Boolean.valueOf(element.getAttributeValue("req")).booleanValue() || "M".equals(element.getAttributeValue("req"));
        // A missing or non-numeric maxUse leaves the current value, which is 0 for a fresh
        // reference, because the parse failure is caught.
        try {
            maxUse = Integer.parseInt(element.getAttributeValue("maxUse"));
        } catch (Exception _ex) {
        }
    }

    public static RecordReference fromElement(Element element, FlatDataDef flatdatadef) {
        RecordReference recordreference = null;
        String s = element.getAttributeValue("ref");
        // The first record with a matching name wins; if no record matches, the result is null and
        // no attributes are read.
        if (s != null) {
            Iterator iterator = flatdatadef.records.iterator();
            while (iterator.hasNext()) {
                RecordDef recorddef = (RecordDef) iterator.next();
                if (recorddef.name.equals(s)) {
                    recordreference = new RecordReference(recorddef);
                    break;
                }
            }
        } else {
            // The inline record is appended to the layout's records before the reference is made,
            // so a later element whose ref names it finds it in the search above.
            RecordDef recorddef1 = new RecordDef(flatdatadef);
            recorddef1.readXml(element);
            flatdatadef.records.add(recorddef1);
            recordreference = new RecordReference(recorddef1);
        }
        if (recordreference != null)
            recordreference.readAttributes(element);
        return recordreference;
    }

    public Element toElement() {
        // Flags are written only when set, and readAttributes reads an absent attribute as false
        // or leaves 0, so the same values come back. Required is written as "M", which
        // readAttributes accepts.
        Element element = new Element("Record");
        element.setAttribute("ref", definition.name);
        if (description.length() > 0)
            element.setAttribute("description", description);
        if (ignored)
            element.setAttribute("ignore", String.valueOf(ignored));
        if (indexed)
            element.setAttribute("index", String.valueOf(indexed));
        if (required)
            element.setAttribute("req", required ? "M" : "O");
        if (maxUse > 0)
            element.setAttribute("maxUse", String.valueOf(maxUse));
        return element;
    }
}

/*
 * Defines a composite data element of a segment, holding its component definitions in dictionary
 * order, and uses it to read and write EDI composites. The constructor creates a ComponentElement
 * for each child XML element, passing its zero-based order. readFrom takes the segment element at
 * the given index and applies the composite's own requirement check. It then splits the text on
 * the component delimiter, lets each component parse its piece into a shared attribute list, and
 * adds one ParseNode. writeTo walks the same components in reverse over a DOM child node, builds
 * the text with component delimiters, and appends it with an element delimiter. Both methods
 * return nothing and an index respectively, the latter for the next definition to use.
 */
package com.selverix.transform.dictionary;

import com.selverix.framework.util.xml.IXmlConstants;
import com.selverix.transform.kernel.output.EdiOutput;
import com.selverix.transform.kernel.output.EdiOutputException;
import com.selverix.transform.parser.DataElement;
import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.parser.EdiParseException;
import com.selverix.transform.parser.ParseNode;
import com.selverix.transform.util.EDIToolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CompositeElement implements SefDefinition, Keyed, Container
{
    //foreign references
    private SegmentDef parent;

    private String elementId;
    /**
     * Name of the child node this composite produces in the parse tree and expects to find in
     * writeTo.
     */
    private String elementName;
    private String name;
    private String note;

    private Requirement requirement;

    /**
     * The ComponentElements in dictionary order; a component's position in this list is its index
     * in the split input and decides its attribute name.
     */
    private List components;

    public CompositeElement(SegmentDef parent, Element ces) throws EdiDefinitionException
    {
        super();

        this.parent = parent;

        elementId = ces.getAttributeValue("ID");

        // The ID is required, and a null ID aborts construction with an error that names the
        // segment path.
        if (elementId == null)
            throw new EdiDefinitionException("ERROR", "transform.msg.edi.dictionary.id.null", new String[] {
                    parent.getPath(), "CompositeElement" });

        elementName = EDIToolkit.toElementName(elementId);
        name = ces.getAttributeValue("Name");
        note = ces.getAttributeValue("Note");
        
        String req = ces.getAttributeValue("Req");
        requirement = new Requirement(getDescription(), req);

        components = new ArrayList();

        // A zero-based counter given to each component, matching its index in the components list.
        int order = 0;

        //children -- ComponentElements
        for (Iterator i = ces.getChildren().iterator(); i.hasNext();)
        {
            Element cma = (Element) i.next();

            ComponentElement ce = new ComponentElement(this, cma, order);
            components.add(ce);

            order++;
        }
    }

    @Override
    public String getName()
    {
        return elementId;
    }

    @Override
    public String getElementName()
    {
        return elementName;
    }

    @Override
    public List getChildren()
    {
        return components;
    }

    @Override
    public final String getDescription()
    {
        // For example, a segment path "S" and the ID "C1" give "S/C1", which is used in messages
        // and as the prefix of each component's path.
        return parent.getPath() + "/" + elementId;
    }

    @Override
    public String toString()
    {
        try
        {
            // toString never throws; when the element cannot be built, it returns the exception
            // text instead.
            return EDIToolkit.elementToString(getXmlElement());
        }
        catch (Exception ex)
        {
            return ex.toString();
        }
    }

    @Override
    public Element getXmlElement() throws EdiDefinitionException
    {
        // Builds a template element whose text is the description, with label and required
        // attributes in the template namespace, and three attributes for each component.
        Element dic = new Element(elementName);

        String desc = EDIToolkit.getDescription(name, note);
        
        dic.setAttribute("label", EDIToolkit.getLabel(elementId, desc), IXmlConstants.selverixTemplateNS);
        dic.addContent(desc);
        dic.setAttribute("required", requirement.describe(), IXmlConstants.selverixTemplateNS);

        for (Iterator i = components.iterator(); i.hasNext();)
        {
            ComponentElement ce = (ComponentElement) i.next();

            dic.setAttribute(ce.toAttribute());
            // The label and required attribute names for a component end with that component's
            // element name, so each component gets its own pair.
            dic.setAttribute("label" + ce.getElementName(), EDIToolkit.getLabel(ce.getName(), ce.getDescription()), IXmlConstants.selverixTemplateNS);
            dic.setAttribute("required" + ce.getElementName(), ce.getRequirement().describe(), IXmlConstants.selverixTemplateNS);
        }

        return dic;
    }

    /**
     * Returns the zero-based position of the component with the given ID; with duplicate IDs, the
     * first one wins.
     */
    public int indexOfComponent(String id) throws EdiDefinitionException
    {
        int i = 0;

        for (Iterator j = components.iterator(); j.hasNext(); i++)
        {
            ComponentElement cde = (ComponentElement) j.next();

            if (cde.getName().equals(id))
                return i;
        }

        // An ID that no component has throws instead of returning a sentinel value.
        throw new EdiDefinitionException(null, "transform.msg.edi.dictionary.component.element.not.defined", new String[]
                { id, getDescription() });
    }
    

    /**
     * Parses the segment element at index as this composite, adding one ParseNode to nodeTree when
     * the element has text.
     */
    @Override
    public void readFrom(EDIParser parser, ParseNode nodeTree, List segment, int index) throws EdiDefinitionException,
                                                                                            EdiParseException
    {
        boolean valid = parser.isValidating();
        String cs = parser.getComponentDelimiter();
        int size = segment.size();
        DataElement ce = null;

        if (!valid)
        {
            if (index < size)
                ce = (DataElement) segment.get(index);
        }
        else
        {
            // A missing element keeps the value "", so the requirement check treats missing and
            // empty alike.
            String value = "";
            String line;
            String position;

            if (index < size)
            {
                ce = (DataElement) segment.get(index);
                value = ce.value;
                line = ce.lineNumber + "";
                position = ce.position + "";
            }
            else {
                // With no element at index, errors point at the segment's first element, or at "?"
                // when the segment is empty.
                line = "?";
                position = "?";

                if (segment.size() > 0)
                {
                    DataElement id = (DataElement) segment.get(0);
                    line = id.lineNumber + "";
                    position = id.position + "";
                }
            }

            // The composite-level requirement is checked on the whole raw text before it is split;
            // the default case checks nothing.
            switch (requirement.resolveForSegment(parent, segment, parser, true))
            {
            case Requirement.MANDATORY: //mandatory

                if (value.length() == 0)
                {
                    if (parser.isLenient())
                        parser.addSegmentException(new EdiParseException(parser.systemId, line, position, 0, null,
                                                                         "transform.msg.edi.input.element.manadatory",
                                                                         new String[] { "CompositeElement",
                                                                                       getDescription(), line,
                                                                                       position }));
                    else
                        throw new EdiParseException(parser.systemId, line, position, 0, null,
                                                    "transform.msg.edi.input.element.manadatory", new String[] {
                                                            "CompositeElement", getDescription(), line, position });
                }

                break;

            case Requirement.NOT_USED: //must be empty

                if (value.length() > 0)
                {
                    if (parser.isLenient())
                        parser.addSegmentException(new EdiParseException(parser.systemId, line, position,
                                                                         value.length(), null,
                                                                         "transform.msg.edi.input.element.null",
                                                                         new String[] { "CompositeElement",
                                                                                       getDescription(), value, line,
                                                                                       position }));
                    else
                        throw new EdiParseException(parser.systemId, line, position, value.length(), null,
                                                    "transform.msg.edi.input.element.null", new String[] {
                                                            "CompositeElement", getDescription(), value, line, position });
                }

                break;

            default:
                break;
            }
        }

        // Components are parsed, and their own checks run, only when the composite has text; an
        // absent or empty composite adds no node.
        if (ce != null && ce.value.length() > 0)
        {
            // EDIToolkit.chopElement is given the element and the component delimiter to produce
            // the pieces that each component reads by its index.
            List elements = EDIToolkit.chopElement(ce, cs);
            List attributes = new ArrayList();

            // index is reused as the component counter, so after the loop it equals the number of
            // components.
            index = 0;

            for (Iterator i = components.iterator(); i.hasNext(); index++)
            {
                ComponentElement comp = (ComponentElement) i.next();
                comp.parseValue(parser, attributes, elements, index);
            }

            // The node is added even when lenient mode has collected errors for its components.
            nodeTree.addChild(new ParseNode(elementName, attributes));

            // Surplus pieces are reported only when validating: if the split gives four pieces for
            // three components, the piece at index 3 is the one named.
            if (valid && index < elements.size())
            {
                ce = (DataElement) elements.get(index);

                if (!parser.isLenient())
                    throw new EdiParseException(parser.systemId, ce.lineNumber + "", ce.position + "",
                                                ce.value.length(), null,
                                                "transform.msg.edi.input.more.component.elements", new String[] {
                                                        getDescription(), ce.lineNumber + "", ce.position + "" });
                else
                    parser.addSegmentException(new EdiParseException(parser.systemId, ce.lineNumber + "",
                                                                     ce.position + "", ce.value.length(), null,
                                                                     "transform.msg.edi.input.more.component.elements",
                                                                     new String[] { getDescription(), ce.lineNumber + "",
                                                                                   ce.position + "" }));
            }
        }
    }

    /**
     * Writes this composite from the DOM child at index into buffer, and returns index advanced by
     * one if that child was consumed.
     */
    @Override
    public int writeTo(EdiOutput handler, Node nodeTree, StringBuffer buffer, int index) throws EdiDefinitionException,
                                                                                                EdiOutputException
    {
        boolean valid = handler.isValidating();
        String value = "";

        NodeList children = nodeTree.getChildNodes();
        int size = children.getLength();

        if (index < size)
        {
            Node nc = children.item(index);
            String name = nc.getNodeName();

            // A child with a different name is left for the next definition: index is not advanced
            // and the value stays empty for the requirement check.
            if (name.equals(elementName))
            {
                // A child whose attributes are all null counts as empty but is still consumed.
                if (nc.hasAttributes() && !EDIToolkit.allNullAttributes(nc))
                {
                    int i = 0;
                    StringBuffer temp = new StringBuffer();

                    for (Iterator j = components.iterator(); j.hasNext();)
                    {
                        ComponentElement ce = (ComponentElement) j.next();
                        // i is threaded through the components; each one advances it only when it
                        // consumed a matching attribute.
                        i = ce.writeValue(handler, nc, temp, i);
                    }

                    if (valid)
                    {
                        NamedNodeMap attrs = nc.getAttributes();

                        // Attributes left after every component has had its turn are an error when
                        // validating, and the first unmatched name is reported.
                        if (attrs != null && i < attrs.getLength())
                            throw new EdiOutputException(null, "transform.msg.edi.output.more.nodes", new String[] {
                                    getDescription(), attrs.item(i).getNodeName() });
                    }

                    // writeValue appended one component delimiter after every component, empty
                    // ones included, and the built text and that delimiter are passed to
                    // trimTrailingSeparator.
                    value = handler.trimTrailingSeparator(temp, handler.getComponentDelimiter()).toString();
                }

                index++;
            }
        }

        // The requirement is checked on the final composite text.
        if (valid)
        {
            switch (requirement.resolveForNode(parent, nodeTree, true))
            {
            case Requirement.MANDATORY: //mandatory

                if (value.length() == 0)
                    throw new EdiOutputException(null, "transform.msg.edi.output.element.mandatory", new String[] { getDescription() });

                break;

            case Requirement.NOT_USED: //must be empty
                if (value.length() > 0)
                    throw new EdiOutputException(null, "transform.msg.edi.output.element.null", new String[] {
                            getDescription(), value });
                break;

            default:
                break;
            }
        }

        //compile the EDI string
        buffer.append(value).append(handler.getElementDelimiter());

        // The element delimiter is appended even for an empty composite, which keeps later
        // elements of the segment in place.
        return index;
    }
}

/*
 * Defines one component of a composite element from a dictionary XML element, and uses that
 * definition both to read EDI input and to write EDI output. The constructor derives the attribute
 * name, the requirement and an ElementType whose kind and length come from the Type attribute or
 * from the MinLength/MaxLength attributes. parseValue takes the component at its order from the
 * list the owning composite has already split. It checks the value when the parser validates, then
 * adds an {attribute name, value} pair to a list the caller shares. writeValue does the reverse
 * from a DOM node: it appends the escaped value and a component delimiter, and returns the next
 * attribute position.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.EdiOutput;
import com.selverix.transform.kernel.output.EdiOutputException;
import com.selverix.transform.parser.DataElement;
import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.parser.EdiParseException;
import com.selverix.transform.util.EDIToolkit;

import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ComponentElement implements Keyed
{
    //foreign references
    private CompositeElement parent;

    private String elementId;
    /**
     * Name of the XML attribute that carries this component's value in parse output and that
     * writeValue matches against DOM attributes; it is built from the ID and the component's
     * order.
     */
    private String attributeName;
    private String name;
    private String note;

    private Requirement requirement;
    private ElementType format;

    /**
     * Set only for implied-decimal numeric types such as 9(5)V9(2); decimalDigits then holds the
     * digit count after the V, and parseValue inserts a decimal point using it.
     */
    private boolean variableLength = false;
    private int decimalDigits = 0;

    public ComponentElement(CompositeElement parent, Element cma, int order) throws EdiDefinitionException
    {
        super();
        
        this.parent = parent;
        
        // The ID is required, and a null ID aborts construction with an EdiDefinitionException
        // that names the parent composite.
        elementId = cma.getAttributeValue("ID");
        
        if (elementId == null)
            throw new EdiDefinitionException("ERROR", "transform.msg.edi.dictionary.id.null", new String[] {
                    parent.getDescription(), "ComponentElement" });

        // order is the zero-based position the composite passes while it loops over its children,
        // so it also fixes where parseValue looks in the split list.
        attributeName = EDIToolkit.toAttributeName(elementId, order);
        name = cma.getAttributeValue("Name");
        note = cma.getAttributeValue("Note");
        
        String req = cma.getAttributeValue("Req");
        // The requirement is built from this component's path and the raw Req text, which may be
        // null.
        requirement = new Requirement(getPath(), req);

        String text = cma.getAttributeValue("Type");
        
        //length declared in the Type attribute, 0 if none
        int value = 0;
        
        if (text != null && text.length() > 0)
        {
            // X(n) is turned into an alphanumeric type of at most n characters: "X(10)" gives
            // value 10 and type AN. The brackets must be present, because without them substring
            // gets an end index of -1 and throws.
            if (text.charAt(0) == 'X')
            {
                int bracket1 = text.indexOf("(");
                int bracket2 = text.indexOf(")");
                value = Integer.parseInt(text.substring(bracket1 + 1, bracket2));
                text = "AN";
            }
            else if (text.charAt(0) == '9')
            {
                //a plain "9" stands for a single digit
                if (text.length() == 1)
                    value = 1;
                else
                {
                    int bracket1 = text.indexOf("(");
                    int bracket2 = text.indexOf(")");
                    
                    // A V marks an implied decimal point: "9(5)V9(2)" reads 5 from the first
                    // brackets and 2 from the second, giving a total length of 7 and decimalDigits
                    // 2.
                    if (text.indexOf("V") > -1)
                    {
                        // The search for the second "(" starts at the first ")", so it finds the
                        // bracket that follows the V.
                        int bracket3 = text.indexOf("(", bracket2);
                        int bracket4 = text.indexOf(")", bracket3);
                        int value1 = Integer.parseInt(text.substring(bracket1 + 1, bracket2));
                        int value2 = Integer.parseInt(text.substring(bracket3 + 1, bracket4));
                        value = value1 + value2;
                        
                        //record if a decimal point needs to be inserted to the value
                        //format= [999]V[99]
                        variableLength = true;
                        decimalDigits = value2;
                    }
                    else
                        value = Integer.parseInt(text.substring(bracket1 + 1, bracket2));
                }

                // Every form that starts with 9 becomes the numeric type N.
                text = "N";
            }
        }
        
        int minLength, maxLength;
        
        // value is above zero only when the X or 9 branch ran. Fixed="true", compared without
        // regard to case, makes the length exact; otherwise "X(10)" allows 1 to 10 characters.
        if (value > 0)
        {
            String fixed = cma.getAttributeValue("Fixed");
            
            if ("true".equalsIgnoreCase(fixed))
            {
                minLength = value;
                maxLength = value;
            }
            else
            {
                minLength = 1;
                maxLength = value;
            }
        }
        else
        {
            // Other type codes, or no Type at all, take their bounds from the MinLength and
            // MaxLength attributes, with 1 and Integer.MAX_VALUE passed to EDIToolkit.getInt
            // alongside the text.
            String min = cma.getAttributeValue("MinLength");
            minLength = EDIToolkit.getInt(min, 1);
            String max = cma.getAttributeValue("MaxLength");
            maxLength = EDIToolkit.getInt(max, Integer.MAX_VALUE);
        }

        // text is still null when Type is missing, and any code other than X or 9 is passed on
        // unchanged.
        format = new ElementType(getPath(), text, minLength, maxLength);
    }

    @Override
    public String getName()
    {
        return elementId;
    }

    @Override
    public String getElementName()
    {
        return attributeName;
    }
    
    public final String getPath()
    {
        // For example, a parent description "S/C1" and the ID "E1" give "S/C1@E1", the path used
        // in every error message.
        return parent.getDescription() + "@" + elementId;
    }

    @Override
    public String toString()
    {
        try
        {
            // toString never throws; when the attribute cannot be built, it returns the exception
            // text instead.
            return EDIToolkit.attributeToString(toAttribute());
        }
        catch (Exception ex)
        {
            return ex.toString();
        }
    }

    public Attribute toAttribute() throws EdiDefinitionException
    {
        // The attribute value is the description, or the bare ID when there is no description.
        String value = getDescription();
        
        if (value == null)
            value = elementId;

        return new Attribute(attributeName, value);
    }

    public Requirement getRequirement()
    {
        return requirement;
    }

    public String getDescription()
    {
        return EDIToolkit.getDescription(name, note);
    }
    
    /**
     * Reads the component at index order of the split composite, checks it only when the parser
     * validates, and records a non-empty value in assignments.
     */
    public void parseValue(EDIParser parser, List assignments, List elements, int order) throws EdiDefinitionException,
                                                                                             EdiParseException
    {

        boolean valid = parser.isValidating();
        int size = elements.size();
        // A missing component keeps the value "", so missing and empty components are handled
        // alike by every check below.
        String value = "";

        DataElement element;

        // Without validation, the value is just taken when present, and no location is needed.
        if (!valid)
        {
            if (order < size)
            {
                element = (DataElement) elements.get(order);
                value = element.getValue();
            }
        }
        else
        {
            String line;
            String position;

            if (order < size)
            {
                element = (DataElement) elements.get(order);
                value = element.getValue();
                line = element.lineNumber + "";
                position = element.position + "";
            }
            else
            {
                //component missing: report the location of the first component, if any
                line = "?";
                // With no component at order, errors point at the first component of the
                // composite, or at "?" when the list is empty.
                position = "?";

                if (elements.size() > 0)
                {
                    element = (DataElement) elements.get(0);
                    line = element.lineNumber + "";
                    position = element.position + "";
                }
            }

            // The requirement is resolved on each call against the composite and the split list,
            // and the result decides which check runs. Any result other than MANDATORY or NOT_USED
            // checks nothing here.
            switch (requirement.resolveForSegment(parent, elements, parser, false))
            {
            case Requirement.MANDATORY: //mandatory

                if (value.length() == 0)
                {
                    // In lenient mode the error is collected on the parser and parsing goes on;
                    // otherwise the exception stops parsing.
                    if (parser.isLenient())
                    {
                        parser.addSegmentException(new EdiParseException(parser.systemId, line, position, 0, null,
                                                                         "transform.msg.edi.input.element.manadatory",
                                                                         new String[] { "ComponentElement",
                                                                                       getPath(), line,
                                                                                       position }));
                    }
                    else
                    {
                        throw new EdiParseException(parser.systemId, line, position, 0, null,
                                                    "transform.msg.edi.input.element.manadatory", new String[] {
                                                            "ComponentElement", getPath(), line, position });
                    }
                }

                break;

            case Requirement.NOT_USED: //must be empty

                if (value.length() > 0)
                {
                    if (parser.isLenient())
                    {
                        parser.addSegmentException(new EdiParseException(parser.systemId, line, position,
                                                                         value.length(), null,
                                                                         "transform.msg.edi.input.element.null",
                                                                         new String[] { "ComponentElement",
                                                                                       getPath(), value, line,
                                                                                       position }));
                    }
                    else
                    {
                        throw new EdiParseException(parser.systemId, line, position, value.length(), null,
                                                    "transform.msg.edi.input.element.null", new String[] {
                                                            "ComponentElement", getPath(), value, line, position });
                    }
                }

                break;

            default:
                break;
            }

            // The format check sees the raw text before insertDecimalPoint runs. In lenient mode
            // an invalid value is only reported, and it is still assigned below.
            if (value.length() > 0 && !format.isValid(value, parser.getDecimalSeparator()))
            {
                System.out.println("value is invalid");
                if (!parser.isLenient())
                {
                    throw new EdiParseException(parser.systemId, line, position, value.length(), null,
                                                "transform.msg.edi.input.element.invalid", new String[] {
                                                        "ComponentElement", getPath(), format.toString(), value,
                                                        line, position });
                }
                else
                    parser
                            .addSegmentException(new EdiParseException(parser.systemId, line, position,
                                                                       value.length(), null,
                                                                       "transform.msg.edi.input.element.invalid",
                                                                       new String[] { "ComponentElement",
                                                                                     getPath(), format.toString(),
                                                                                     value, line, position }));
            }
        }

        // An empty value adds no pair, so the resulting parse node has no attribute for that
        // component.
        if (value.length() > 0)
        {
        	//implied decimal format [999]V[99]: insert the decimal point
        	if (variableLength)
        		value = insertDecimalPoint(value);

            assignments.add(new String[] { attributeName, value });
        }
    }

    /**
     * Writes this component's value from the DOM node's attribute at position into buffer, and
     * returns the position the next component should read.
     */
    public int writeValue(EdiOutput handler, Node parent, StringBuffer buffer, int position)
            throws EdiDefinitionException, EdiOutputException
    {
        boolean valid = handler.isValidating();

        String value = "";
        int size = 0;

        NamedNodeMap attrs = parent.getAttributes();
        if (attrs != null)
        {
            size = attrs.getLength();
        }

        // Matching goes by both position and name, so the node's attributes must follow the
        // component order.
        if (attrs != null && position < size)
        {
            Node attr = attrs.item(position);
            String name = attr.getNodeName();

            // On a name mismatch the value stays empty and position is not advanced, so the next
            // component tests the same attribute.
            if (name.equals(attributeName))
            {
                value = attr.getNodeValue();

                if (value == null)
                    value = "";

                // The attribute is consumed only when its name matched.
                position++;
            }
        }

        // When writing there is no lenient mode: every failed check throws.
        if (valid)
        {
            // this.parent is the owning composite, while the parameter parent is the DOM node that
            // holds the attributes.
            switch (requirement.resolveForNode(this.parent, parent, false))
            {
            case Requirement.MANDATORY: //mandatory
                if (value.length() == 0)
                    throw new EdiOutputException(null, "transform.msg.edi.output.element.mandatory",
                                                 new String[] { getPath() });

                break;

            case Requirement.NOT_USED: //must be empty
                if (value.length() > 0)
                    throw new EdiOutputException(null, "transform.msg.edi.output.element.null", new String[] { getPath(),
                                                                                                              value });
                break;

            default:
                break;
            }

            // The output check uses the handler's decimal mark, not the parser's separator.
            if (value.length() > 0 && !format.isValid(value, handler.getDecimalMark()))
                throw new EdiOutputException(null, "transform.msg.edi.output.element.invalid", new String[] { getPath(),
                                                                                                              format.toString(),
                                                                                                              value });
        }

        //compile the EDI string
        buffer.append(handler.escapeValue(value, true)).append(handler.getComponentDelimiter());

        // Empty values still add their delimiter, which keeps later components in their places;
        // CompositeElement deals with the trailing delimiters.
        return position;
    }

	/**
	 * A value shorter than decimalDigits is padded with leading zeros first.
	 */
	private String insertDecimalPoint(String value)
	{
		// Padding keeps the substring indices non-negative: "5" with two decimal digits becomes
		// "05" and then ".05".
		while (value.length() < decimalDigits)
			value = "0" + value;
		//format= [999]V[99]
		String beforeDecimal= value.substring(0, value.length()- decimalDigits);
		String afterDecimal= value.substring(value.length()- decimalDigits, value.length());
		// For example, "12345" with decimalDigits 2 splits into "123" and "45" and gives "123.45".
		return beforeDecimal+ "."+ afterDecimal; 
	}
}

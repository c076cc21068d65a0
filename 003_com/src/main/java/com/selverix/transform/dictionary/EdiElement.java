/*
 * Defines one component element of a composite, built from a dictionary XML element, and uses it
 * to read and write values. The constructor reads ID, Name, Note, Req, Type, MinLength and
 * MaxLength, and builds an EdiRequirement and an ElementType keyed by getPath(). collectElement
 * takes the value at a given index of the parsed components and adds it as an attribute pair.
 * writeElement does the reverse: it consumes one DOM attribute and appends the escaped value
 * followed by a component delimiter. Both methods check requirement and type only when the parser
 * or writer is in validating mode.
 */
package com.selverix.transform.dictionary;

import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.selverix.transform.kernel.output.AbstractEdiWriter;
import com.selverix.transform.kernel.output.EdiWriteException;
import com.selverix.transform.parser.CountedValue;
import com.selverix.transform.parser.EdiInputException;
import com.selverix.transform.parser.EdiParser;
import com.selverix.transform.util.TextUtils;

/*
 * <ComponentElement ID="M720.1" Type="ID" MinLength="3" MaxLength="3"  Req="M" Note="uniqueness=0,600" />
 *  
 */

public class EdiElement implements Identified {
    private String id;
    /**
     * Id combined with the element's order by TextUtils.prefixedName; it is the attribute name on
     * both read and write, so the two sides must agree on it.
     */
    private String uniqueId;
    private String name;  // for error reporting and XML generating
    private String note;  // for xml display, no real effect
    
    private CompositeElement2 owner;
    private EdiRequirement requirement;
    private ElementType valueType;

    /**
     * order is the element's position within its owner and is used only to build uniqueId.
     */
    public EdiElement(CompositeElement2 owner, Element element, int order)
    throws DictionaryException3 {
        this.owner = owner;
     
        // Initialize tag
        id = element.getAttributeValue("ID");
        // ID is the only attribute that must be present; the error names the owner's label and the
        // ComponentElement tag.
        if (id == null)
            throw new DictionaryException3("ERROR", DictionaryException3.MSG_ID_NULL,
                    new String[]{owner.getLabel(), "ComponentElement"});
        
        // Initialize uniqueness
        uniqueId = TextUtils.prefixedName(id, order);
        
        // Initialize name
        name = element.getAttributeValue("Name");
        
        // Initialize note
        note = element.getAttributeValue("Note");
        
        // Initialize requirement
        String reqStr
            = element.getAttributeValue("Req");
        requirement = new EdiRequirement(getPath(), reqStr);
        
        // Initialize value type information
        String typeStr
            = element.getAttributeValue("Type");
        String minLenStr
            = element.getAttributeValue("MinLength");
        // The defaults passed to parseIntOrDefault are 1 for the minimum length and
        // Integer.MAX_VALUE for the maximum.
        int minLen = TextUtils.parseIntOrDefault(minLenStr, 1);
        String maxLenStr
            = element.getAttributeValue("MaxLength");
        int maxLen
            = TextUtils.parseIntOrDefault(maxLenStr, Integer.MAX_VALUE);
        valueType = new ElementType(getPath(), typeStr, minLen, maxLen);
    }
    
    public String getTag() {
        return id;
    }
        
    public String getUniqueId() {
        return uniqueId;
    }

    public String getPath() {
        return owner.getLabel() + "@" + id;
    }
    
    public String toString() {
        try {
            return TextUtils.attributeToString(toAttribute());
        } catch (Exception ex) {
            return ex.toString();
        }
    }
    
    /**
     * Attribute named by uniqueId, whose value is the description from TextUtils.describe, or
     * uniqueId itself when describe returns null.
     */
    public Attribute toAttribute() throws DictionaryException3 {
        String description = TextUtils.describe(name, note);
        if (description == null)
            description = uniqueId;
        return new Attribute(uniqueId, description);
    }
    
    /**
     * index picks which parsed component belongs to this element. An index past the end yields an
     * empty value rather than an error, which leaves any rejection to the requirement check.
     */
    public void collectElement(EdiParser parser, List attributes, List components, int index)
    throws DictionaryException3, EdiInputException {
        // pick one from front 
        boolean validating = parser.isStrict();
        int size = components.size();
        String value = "";
        if (!validating) {
            if (index < size)
                value = ((CountedValue) components.get(index)).getText();
        } else {
            String lineNo, position;
            if (index < size) {
                CountedValue element = (CountedValue) components.get(index);
                value = element.getText();
                // lineNo and position are computed only in strict mode and serve only the error
                // messages.
                lineNo = "" + element.index;
                position = "" + element.occurrence;
            } else {
                // When there is no component at index, errors point at the first component's
                // location, or at ? when the list is empty.
                lineNo = "?";
                position = "?";
                if (components.size() > 0) {
                    CountedValue first = (CountedValue) components.get(0);
                    lineNo = "" + first.index;
                    position = "" + first.occurrence;
                }
            }
            // Requirement code 0 rejects an empty value as mandatory, code 2 rejects a present
            // value, and any other code accepts both.
            switch (requirement.getRequirement(owner, components, parser, false)) {
                case 0:
                    if (value.length() == 0)
                        throw new EdiInputException(null,
                                "transform.msg.edi.input.element.manadatory",
                                new String[] {
                                    "ComponentElement",
                                    getPath(), lineNo, position
                                }
                        );
                    break;
                case 2:
                    if (value.length() > 0)
                        throw new EdiInputException(null,
                                "transform.msg.edi.input.element.null",
                                new String[] {
                                    "ComponentElement",
                                    getPath(), value, lineNo, position
                                }
                        );
                    break;
                default:
                    break;
            }     
            // Type and length checks run only on non-empty values, using the parser's decimal
            // mark.
            if (value.length() > 0 && !valueType.validate(value, parser.getDecimalMark()))
                throw new EdiInputException(null,
                        "transform.msg.edi.input.element.invalid",
                        new String[] {
                             "ComponentElement",
                             getPath(), valueType.toString(), value, lineNo, position
                        }
                    );
        }   
        // Empty values add nothing, so attributes holds only the components that are present, as
        // {uniqueId, value} pairs.
        if (value.length() > 0)
            attributes.add(new String[] {uniqueId, value});
    }
    
    /**
     * index is a position in the node's attribute map. The attribute at that position is consumed
     * only when its name equals uniqueId, so an element absent from the node leaves index
     * unchanged for the next element to try. The returned index is the one to use for the next
     * element.
     */
    public int writeElement(AbstractEdiWriter handler, Node node, StringBuffer output, int index)
    throws DictionaryException3, EdiWriteException {
        boolean validating = handler.isValidating();
        String value = "";
        // Retrieve value
        // Take value from list one by one. if no value, just continue
        NamedNodeMap attrs = node.getAttributes();
        int length = attrs.getLength();
        if (index < length) {
            Node attr = attrs.item(index);
            String attrName = attr.getNodeName();
            if (attrName.equals(uniqueId)) {
                value = attr.getNodeValue();
                if (value == null)
                    value = "";
                ++index;
            }
        }       
        // Validate and output
        if (validating) {
            switch (requirement.getNodeRequirement(owner, node, false)) {
                case 0:
                    if (value.length() == 0)
                        throw new EdiWriteException(null,
                                "transform.msg.edi.output.element.mandatory",
                                new String[] {getPath()}
                        );
                    break;
                case 2:
                    if (value.length() > 0)
                        throw new EdiWriteException(null,
                                "transform.msg.edi.output.element.null",
                                new String[] {getPath(), value}
                        );
                    break;
                default:
                    break;
            }     
            if (value.length() > 0 && !valueType.validate(value, handler.getDecimalMark()))
                throw new EdiWriteException(null,
                        "transform.msg.edi.output.element.invalid",
                        new String[] {getPath(), valueType.toString(), value}
                    );
        }
        // The delimiter is appended even for an empty value, so later components keep their
        // positions in the output.
        output.append(handler.escape(value, true)).append(handler.getComponentDelimiter());
        return index;
    }
}
